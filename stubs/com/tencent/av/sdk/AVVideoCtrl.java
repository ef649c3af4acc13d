// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; camera switches and beauty level (no picture is captured).
package com.tencent.av.sdk;

/**
 * Every call is accepted and answered with success on the main thread.
 */
public class AVVideoCtrl {

    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    /** Told the camera whose preview runs, each time a camera is turned on or switched. */
    public interface CameraPreviewChangeCallback {
        void onCameraPreviewChangeCallback(int cameraId);
    }

    private volatile boolean cameraOn;
    private volatile CameraPreviewChangeCallback previewCallback;

    AVVideoCtrl() {
    }

    /** Beauty level, 0 to 9. */
    public void inputBeautyParam(float level) {
    }

    public void enableCamera(final int cameraId, final boolean enable, final AVCallback cb) {
        cameraOn = enable;
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onComplete(AVContext.AV_OK, "");
                }
                CameraPreviewChangeCallback p = previewCallback;
                if (enable && p != null) {
                    p.onCameraPreviewChangeCallback(cameraId);
                }
            }
        });
    }

    public void switchCamera(final int cameraId, final AVCallback cb) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onComplete(AVContext.AV_OK, "");
                }
                CameraPreviewChangeCallback p = previewCallback;
                if (cameraOn && p != null) {
                    p.onCameraPreviewChangeCallback(cameraId);
                }
            }
        });
    }

    public void setCameraPreviewChangeCallback(CameraPreviewChangeCallback cb) {
        previewCallback = cb;
    }

    /** Turns the camera off without an answer (the context stops or leaves the room). */
    void cameraOff() {
        cameraOn = false;
    }
}
