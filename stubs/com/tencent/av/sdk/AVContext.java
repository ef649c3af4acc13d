// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; the AV engine of one logged-in user, and the room it is in.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * start/stop and enterRoom/exitRoom always succeed (entering needs a started context). Answers
 * come on the main thread.
 */
public class AVContext {

    public static final int AV_OK = 0;
    /** enterRoom on a context that is not started (own code of this stand-in). */
    public static final int AV_ERR_NOT_STARTED = 1;

    private final String identifier;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private volatile boolean started;
    private volatile AVRoom room;

    public AVContext(Context context, int sdkAppId, String accountType, String identifier, String userSig) {
        this.identifier = identifier;
    }

    /** Starts the engine; returns AV_OK. */
    public int start() {
        started = true;
        return AV_OK;
    }

    /** Stops the engine; a room it was in is left without an answer. */
    public void stop() {
        started = false;
        room = null;
        videoCtrl.cameraOff();
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Enters room roomId, as its host (broadcaster) or as a viewer. getRoom() is set at once. */
    public void enterRoom(int roomId, boolean host, final AVCallback cb) {
        final int result;
        if (started) {
            room = new AVRoom(roomId);
            result = AV_OK;
        } else {
            result = AV_ERR_NOT_STARTED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onComplete(result, result == AV_OK ? "" : "context not started");
                }
            }
        });
    }

    /** Leaves the room (succeeds also when in none); the camera goes off. */
    public void exitRoom(final AVCallback cb) {
        room = null;
        videoCtrl.cameraOff();
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onComplete(AV_OK, "");
                }
            }
        });
    }

    /** The room entered, or null. */
    public AVRoom getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    /** Runs r on the main thread (inline when there is no main looper). */
    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
