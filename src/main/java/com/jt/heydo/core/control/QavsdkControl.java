package com.jt.heydo.core.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the AV SDK context of the logged-in user (started after the IM login, stopped on logout
 * or when the main screen goes) and the state of the video layer of the live room: whose
 * pictures are shown in it.
 */
public class QavsdkControl {

    private static final String TAG = "QavsdkControl";

    /** Sent once the video layer can show pictures; the host then opens camera and mic. */
    public static final String ACTION_SURFACE_CREATED = "com.jt.heydo.ACTION_SURFACE_CREATED";

    private static QavsdkControl instance;

    private Context mContext;
    private int mSdkAppId;
    private String mAccountType;
    private String mIdentifier;
    private String mUserSig;
    private AVContext mAVContext;

    // video layer
    private View mVideoLayer;
    private String mSelfId;
    private boolean mLocalHasVideo;
    /** Members whose camera picture is shown, with their source type. */
    private final Map<String, Integer> mRemoteVideos = new LinkedHashMap<>();
    private boolean mPaused;

    private QavsdkControl() {
    }

    /** One-time set-up with the application context. */
    public static void initQavsdk(Context appContext) {
        getInstance().mContext = appContext.getApplicationContext();
    }

    public static synchronized QavsdkControl getInstance() {
        if (instance == null) {
            instance = new QavsdkControl();
        }
        return instance;
    }

    /** Who the next startContext logs in as. */
    public void setAvConfig(int sdkAppId, String accountType, String identifier, String userSig) {
        mSdkAppId = sdkAppId;
        mAccountType = accountType;
        mIdentifier = identifier;
        mUserSig = userSig;
    }

    /** Starts a context for the configured user; a running one for another user is replaced. */
    public void startContext() {
        if (mAVContext != null) {
            if (mIdentifier != null && mIdentifier.equals(mAVContext.getIdentifier())) {
                return;
            }
            stopContext();
        }
        AVContext context = new AVContext(mContext, mSdkAppId, mAccountType, mIdentifier, mUserSig);
        if (context.start() == AVContext.AV_OK) {
            mAVContext = context;
        } else {
            SxbLog.e(TAG, "AV context did not start");
        }
    }

    /** Stops the context (if any) and forgets the video layer's members. */
    public void stopContext() {
        if (mAVContext != null) {
            mAVContext.stop();
            mAVContext = null;
        }
        clearVideoMembers();
    }

    public boolean hasAVContext() {
        return mAVContext != null;
    }

    /** The running context, or null. */
    public AVContext getAVContext() {
        return mAVContext;
    }

    // ------------------------------------------------------------ video layer

    /**
     * Takes `layer` as the place the pictures go and tells the live room that it is ready
     * (broadcast ACTION_SURFACE_CREATED).
     */
    public void initAvUILayer(Context context, View layer) {
        mVideoLayer = layer;
        context.sendBroadcast(new Intent(ACTION_SURFACE_CREATED));
    }

    public void setSelfId(String id) {
        mSelfId = id;
    }

    /** Shows or hides the own camera picture. */
    public void setLocalHasVideo(boolean hasVideo, String id) {
        if (id != null && !id.equals(mSelfId)) {
            mSelfId = id;
        }
        mLocalHasVideo = hasVideo;
    }

    /** Shows or hides the camera picture of member `id`. */
    public void setRemoteHasVideo(boolean hasVideo, String id, int videoSrcType) {
        if (id == null) {
            return;
        }
        if (hasVideo) {
            mRemoteVideos.put(id, videoSrcType);
        } else {
            mRemoteVideos.remove(id);
        }
    }

    public void closeMemberView(String id) {
        if (id != null && id.equals(mSelfId)) {
            mLocalHasVideo = false;
        } else {
            mRemoteVideos.remove(id);
        }
    }

    /** Forgets every picture and the layer. */
    public void clearVideoMembers() {
        mLocalHasVideo = false;
        mRemoteVideos.clear();
        mVideoLayer = null;
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onDestroy() {
        clearVideoMembers();
    }

    /**
     * State of the room and the video layer as "key:value" lines; "" when in no room.
     */
    public String getQualityTips() {
        AVRoom room = mAVContext == null ? null : mAVContext.getRoom();
        if (room == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("roomId:").append(room.getRoomId()).append('\n');
        sb.append("selfId:").append(mSelfId).append('\n');
        sb.append("localVideo:").append(mLocalHasVideo ? "on" : "off").append('\n');
        sb.append("remoteVideos:").append(mRemoteVideos.size()).append('\n');
        sb.append("paused:").append(mPaused).append('\n');
        return sb.toString();
    }
}
