package com.jt.heydo.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 直播控制
 * Camera and mic of the live room, and commands to the room's group.
 */
public class LiveHelper extends Presenter {

    private static final String TAG = LiveHelper.class.getSimpleName();

    /** Sent with the "ids" whose camera is on; the live room then shows their pictures. */
    public static final String ACTION_CAMERA_OPEN_IN_LIVE = "com.jt.heydo.ACTION_CAMERA_OPEN_IN_LIVE";

    /**
     * Commands travel as room messages of type CMD_BASE + cmd, outside the room's chat types
     * 0-8, so the room's message handling passes over them.
     */
    private static final int CMD_BASE = 100;

    private Context mContext;
    private LiveView mLiveView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCamera = AVVideoCtrl.FRONT_CAMERA;
    private boolean mCameraOn;

    public LiveHelper(Context context, LiveView liveView) {
        mContext = context;
        mLiveView = liveView;
    }

    /** Host: mic on and camera on; once the camera runs, ACTION_CAMERA_OPEN_IN_LIVE with the own id. */
    public void openCameraAndMic() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            SxbLog.e(TAG, "openCameraAndMic: no AV context");
            return;
        }
        avContext.getAudioCtrl().enableMic(true);
        avContext.getVideoCtrl().enableCamera(mCamera, true, new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                if (result != AVContext.AV_OK) {
                    SxbLog.e(TAG, "camera failed: " + result + " " + message);
                    return;
                }
                mCameraOn = true;
                if (mContext != null) {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(self().get_uid());
                    mContext.sendBroadcast(new Intent(ACTION_CAMERA_OPEN_IN_LIVE).putStringArrayListExtra("ids", ids));
                }
            }
        });
    }

    /** Front to back camera and back again; only while the camera is on. */
    public void switchCamera() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null || !mCameraOn) {
            return;
        }
        final int next = mCamera == AVVideoCtrl.FRONT_CAMERA ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        avContext.getVideoCtrl().switchCamera(next, new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                if (result == AVContext.AV_OK) {
                    mCamera = next;
                } else {
                    SxbLog.e(TAG, "switch camera failed: " + result + " " + message);
                }
            }
        });
    }

    /** Keeps track of the camera whose preview runs. */
    public void setCameraPreviewChangeCallback() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            return;
        }
        avContext.getVideoCtrl().setCameraPreviewChangeCallback(new AVVideoCtrl.CameraPreviewChangeCallback() {
            @Override
            public void onCameraPreviewChangeCallback(int cameraId) {
                mCamera = cameraId;
            }
        });
    }

    /**
     * Turns camera and mic off, then calls view.readyToQuit(). The flag is kept for the callers;
     * both values close the same way.
     */
    public void perpareQuitRoom(boolean bPurpose) {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            readyToQuit();
            return;
        }
        avContext.getAudioCtrl().enableMic(false);
        if (!mCameraOn) {
            readyToQuit();
            return;
        }
        avContext.getVideoCtrl().enableCamera(mCamera, false, new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                mCameraOn = false;
                if (mLiveView != null) {
                    mLiveView.readyToQuit();
                }
            }
        });
    }

    private void readyToQuit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLiveView != null) {
                    mLiveView.readyToQuit();
                }
            }
        });
    }

    /**
     * Sends command `cmd` with `param` to the room's group (CurLiveInfo.getChatId()) as a custom
     * message of type CMD_BASE + cmd.
     */
    public void sendGroupMessage(int cmd, String param) {
        String groupId = CurLiveInfo.getChatId();
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        UserEntity me = self();
        MsgEntity entity = new MsgEntity();
        entity.messageTypeKey = CMD_BASE + cmd;
        entity.messageSenderIdKey = me.get_uid();
        entity.nickname = me.getNickname();
        entity.message = param;
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(entity.toJson().getBytes(Charset.forName("UTF-8")));
        elem.setDesc("0");
        TIMMessage msg = new TIMMessage();
        if (msg.addElement(elem) != 0) {
            return;
        }
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId)
                .sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        SxbLog.e(TAG, "group command failed: " + code + " " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        SxbLog.i(TAG, "group command sent");
                    }
                });
    }

    private static UserEntity self() {
        return HeydoApplication.instance.getMyselfUserInfo().getUser();
    }

    @Override
    public void onDestory() {
        mLiveView = null;
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
