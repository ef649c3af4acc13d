// Stand-in for the Tencent AV SDK (a device and renderer): push and record requests succeed with made-up URLs and file ids.
package com.tencent.av;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every request succeeds, answered on the main thread. A push answers an RTMP (encode 5) and an
 * HLS (encode 1) address on the host of System property "heydo.base_url", plus a channel id.
 */
public class TIMAvManager {

    private static final TIMAvManager INSTANCE = new TIMAvManager();

    private long seq = 1000;

    private TIMAvManager() {
    }

    public static TIMAvManager getInstance() {
        return INSTANCE;
    }

    public enum SDKType {
        Normal
    }

    public enum StreamEncode {
        HLS_AND_RTMP
    }

    /** The room a request is about. */
    public class RoomInfo {
        private int roomId;
        private int relationId;

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }
    }

    public class StreamParam {
        private String channelName;
        private SDKType sdkType = SDKType.Normal;
        private StreamEncode encode = StreamEncode.HLS_AND_RTMP;

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setSdkType(SDKType sdkType) {
            this.sdkType = sdkType;
        }

        public void setEncode(StreamEncode encode) {
            this.encode = encode;
        }
    }

    /**
     * Its values are stored but never read in this stub.
     */
    public class RecordParam {
        private String filename;
        private int classId;
        private boolean transCode;
        private boolean screenShot;
        private boolean waterMark;
        private SDKType sdkType = SDKType.Normal;

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public void setTransCode(boolean transCode) {
            this.transCode = transCode;
        }

        public void setSreenShot(boolean screenShot) {
            this.screenShot = screenShot;
        }

        public void setWaterMark(boolean waterMark) {
            this.waterMark = waterMark;
        }

        public void setSdkType(SDKType sdkType) {
            this.sdkType = sdkType;
        }
    }

    /** One address of a pushed stream: encode 5 = RTMP, 1 = HLS. */
    public static class LiveUrl {
        private final int encode;
        private final String url;

        LiveUrl(int encode, String url) {
            this.encode = encode;
            this.url = url;
        }

        public int getEncode() {
            return encode;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class StreamRes {
        private final List<LiveUrl> urls;
        private final long chnlId;
        private final long taskId;

        StreamRes(List<LiveUrl> urls, long chnlId, long taskId) {
            this.urls = urls;
            this.chnlId = chnlId;
            this.taskId = taskId;
        }

        public List<LiveUrl> getUrls() {
            return urls;
        }

        public long getChnlId() {
            return chnlId;
        }

        public long getTaskId() {
            return taskId;
        }
    }

    public void requestMultiVideoStreamerStart(RoomInfo room, StreamParam param,
                                               final TIMValueCallBack<StreamRes> cb) {
        long chnl = next();
        long task = next();
        String stream = "room" + (room == null ? 0 : room.roomId) + "_" + chnl;
        URI base = URI.create(System.getProperty("heydo.base_url", "http://localhost:18089/"));
        String host = base.getHost() == null ? "localhost" : base.getHost();
        String port = base.getPort() > 0 ? ":" + base.getPort() : "";
        List<LiveUrl> urls = new ArrayList<>();
        urls.add(new LiveUrl(5, "rtmp://" + host + "/live/" + stream));
        urls.add(new LiveUrl(1, "http://" + host + port + "/" + stream + ".m3u8"));
        final StreamRes res = new StreamRes(Collections.unmodifiableList(urls), chnl, task);
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(res);
                }
            }
        });
    }

    public void requestMultiVideoStreamerStop(RoomInfo room, List<Long> channelIds, TIMCallBack cb) {
        // Stops nothing and always succeeds; room and channel ids are ignored.
        answer(cb);
    }

    public void requestMultiVideoRecorderStart(RoomInfo room, RecordParam param, TIMCallBack cb) {
        // Records nothing; room and param are ignored and success is answered.
        answer(cb);
    }

    /** Answers a list with one file id. */
    public void requestMultiVideoRecorderStop(RoomInfo room, final TIMValueCallBack<List<String>> cb) {
        // A made-up id such as record_7_1003; no recorded file stands behind it.
        final List<String> files = Collections.singletonList(
                "record_" + (room == null ? 0 : room.roomId) + "_" + next());
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(files);
                }
            }
        });
    }

    private synchronized long next() {
        return ++seq;
    }

    private static void answer(final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
