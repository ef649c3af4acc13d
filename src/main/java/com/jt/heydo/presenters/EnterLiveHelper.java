package com.jt.heydo.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;

/**
 * 进出直播房间
 * Enters and leaves a live room: the room's IM group (created by the host, joined by a viewer)
 * and the AV room. Results go to the EnterQuiteRoomView, always after the call returns.
 */
public class EnterLiveHelper extends Presenter {

    private static final String TAG = EnterLiveHelper.class.getSimpleName();

    /** Sent once the host's camera picture is up: the room is live. */
    public static final String ACTION_ROOM_CREATE_COMPLETE = "com.jt.heydo.ACTION_ROOM_CREATE_COMPLETE";

    private Context mContext;
    private EnterQuiteRoomView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mIdStatus;
    private int mRoomNum;
    private String mGroupId;
    private boolean mInGroup;
    private boolean mInAvRoom;
    private boolean mRoomLiveNotified;

    // live duration (elapsedRealtime)
    private boolean mTimingStarted;
    private boolean mTimingStopped;
    private long mStartTime;
    private long mStopTime;

    public EnterLiveHelper(Context context, EnterQuiteRoomView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Host (id status 1): creates the room's IM group, stores its id with CurLiveInfo.setChatId,
     * then enters AV room roomNum. Viewer: joins the group CurLiveInfo.getChatId(), then enters.
     * Ends with view.enterRoomComplete(idStatus, isSucc); a viewer is then told the host is
     * already broadcasting (alreadyInLive).
     */
    public void startEnterRoom(int roomNum) {
        mRoomNum = roomNum;
        mIdStatus = HeydoApplication.instance.getMyselfUserInfo().getIdStatus();
        mRoomLiveNotified = false;
        if (mIdStatus == 1) {
            createGroup();
        } else {
            joinGroup();
        }
    }

    private void createGroup() {
        TIMGroupManager.getInstance().createGroup(String.valueOf(mRoomNum), new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "create group failed: " + code + " " + desc);
                enterComplete(false);
            }

            @Override
            public void onSuccess(String groupId) {
                mGroupId = groupId;
                mInGroup = true;
                CurLiveInfo.setChatId(groupId);
                enterAvRoom();
            }
        });
    }

    private void joinGroup() {
        mGroupId = CurLiveInfo.getChatId();
        if (TextUtils.isEmpty(mGroupId)) {
            SxbLog.e(TAG, "no group id for room " + mRoomNum);
            enterComplete(false);
            return;
        }
        TIMGroupManager.getInstance().joinGroup(mGroupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "join group failed: " + code + " " + desc);
                enterComplete(false);
            }

            @Override
            public void onSuccess() {
                mInGroup = true;
                enterAvRoom();
            }
        });
    }

    private void enterAvRoom() {
        final AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            SxbLog.e(TAG, "no AV context");
            enterComplete(false);
            return;
        }
        avContext.enterRoom(mRoomNum, mIdStatus == 1, new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                if (result != AVContext.AV_OK) {
                    SxbLog.e(TAG, "enter AV room failed: " + result + " " + message);
                    enterComplete(false);
                    return;
                }
                mInAvRoom = true;
                avContext.getAudioCtrl().enableSpeaker(true);
                mStartTime = SystemClock.elapsedRealtime();
                mTimingStarted = true;
                mTimingStopped = false;
                enterComplete(true);
            }
        });
    }

    /** Answers the view on a later turn of the main loop. */
    private void enterComplete(final boolean isSucc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.enterRoomComplete(mIdStatus, isSucc);
                String hostId = CurLiveInfo.getHostID();
                if (isSucc && mIdStatus != 1 && !TextUtils.isEmpty(hostId)) {
                    mView.alreadyInLive(new String[]{hostId});
                }
            }
        });
    }

    /** Lets the AV video layer draw into avView; the live room hears when it is ready. */
    public void initAvUILayer(View avView) {
        if (mContext != null) {
            QavsdkControl.getInstance().initAvUILayer(mContext, avView);
        }
    }

    /** The host's picture is up: tells the app once per room (broadcast ACTION_ROOM_CREATE_COMPLETE). */
    public void notifyServerCreateRoom() {
        if (mRoomLiveNotified || mContext == null) {
            return;
        }
        mRoomLiveNotified = true;
        mContext.sendBroadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE));
    }

    /**
     * Leaves the IM group (the host deletes it) and the AV room, then calls
     * view.quiteRoomComplete(idStatus, succ, room) (room: the viewer's CurLiveInfo entity,
     * null for the host).
     */
    public void quiteLive() {
        stopTiming();
        if (!mInGroup) {
            exitAvRoom();
            return;
        }
        mInGroup = false;
        TIMCallBack next = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "leave group failed: " + code + " " + desc);
                exitAvRoom();
            }

            @Override
            public void onSuccess() {
                exitAvRoom();
            }
        };
        if (mIdStatus == 1) {
            TIMGroupManager.getInstance().deleteGroup(mGroupId, next);
        } else {
            TIMGroupManager.getInstance().quitGroup(mGroupId, next);
        }
    }

    private void exitAvRoom() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null || !mInAvRoom) {
            quitComplete(true);
            return;
        }
        avContext.exitRoom(new AVCallback() {
            @Override
            public void onComplete(int result, String message) {
                mInAvRoom = false;
                quitComplete(result == AVContext.AV_OK);
            }
        });
    }

    private void quitComplete(final boolean succ) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.quiteRoomComplete(mIdStatus, succ, mIdStatus == 1 ? null : CurLiveInfo.getLiveEntity());
                }
            }
        });
    }

    /** Stops the live-duration clock (started when the AV room was entered). */
    public void stopTiming() {
        if (mTimingStarted && !mTimingStopped) {
            mStopTime = SystemClock.elapsedRealtime();
            mTimingStopped = true;
        }
    }

    /** Live duration in milliseconds: up to stopTiming, or up to now while running; 0 before entering. */
    public long getLiveTime() {
        if (!mTimingStarted) {
            return 0;
        }
        long end = mTimingStopped ? mStopTime : SystemClock.elapsedRealtime();
        return end - mStartTime;
    }

    @Override
    public void onDestory() {
        mView = null;
        mContext = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
