package com.jt.heydo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.personal.login.HeydoLoginHelper;
import com.jt.heydo.personal.login.ThirdUserAccount;
import com.jt.heydo.presenters.InitBusinessHelper;
import com.jt.heydo.presenters.LoginHelper;
import com.jt.heydo.presenters.viewinface.LogoutView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

/**
 * The application: sets up Fresco, the Tencent SDKs and push, and holds what the whole app shares:
 * the logged-in account, the server's time, the live-level limit and the unread count.
 */
public class HeydoApplication extends Application {

    public static HeydoApplication instance;

    /** Server time (seconds) from the app init answer, and the local time (seconds) it came. */
    private long serverTimeStamp;
    private long localTimeStamp;
    /** Lowest user level allowed to go live, from the app init answer. */
    private int level_limited;
    private UserInfo myselfUserInfo = new UserInfo();
    /**
     * Conversations with unread messages: counted again on every private message and whenever a
     * screen comes to the front; lowered at once by the screens that clear one (the chat, deleting
     * a conversation).
     */
    private int mNumOfUnreadMessage;
    /** Recounts the unread conversations when a private message arrives, on whatever screen is open. */
    private static final TIMMessageListener UNREAD_COUNTER = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                if (msg.getConversation().getType() == TIMConversationType.C2C) {
                    instance.countUnreadConversations();
                    break;
                }
            }
            return false;
        }
    };
    /** Members who entered the current room. */
    private int enterCount;
    private boolean handleMemberRoomSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        InitBusinessHelper.initApp(this);
        PushManager.getInstance().initialize(this);
        TIMManager.getInstance().addMessageListener(UNREAD_COUNTER);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                countUnreadConversations();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Counts the logged-in user's one-to-one conversations with unread messages and tells the
     * screens that show the count.
     */
    private void countUnreadConversations() {
        int count = 0;
        TIMManager manager = TIMManager.getInstance();
        for (long i = 0; HeydoLoginHelper.getInstance().isLogin() && i < manager.getConversationCount(); i++) {
            TIMConversation conversation = manager.getConversationByIndex(i);
            if (conversation.getType() == TIMConversationType.C2C && conversation.getUnreadMessageNum() > 0) {
                count++;
            }
        }
        mNumOfUnreadMessage = count;
        sendBroadcast(new Intent("com.jt.heydo.ACTION_REFRESH_UNREAD_MESSASGE"));
    }

    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public long getLocalTimeStamp() {
        return localTimeStamp;
    }

    public void setLocalTimeStamp(long localTimeStamp) {
        this.localTimeStamp = localTimeStamp;
    }

    public void setLevel_limited(int level_limited) {
        this.level_limited = level_limited;
    }

    public UserInfo getMyselfUserInfo() {
        return myselfUserInfo;
    }

    public void setMyselfUserInfo(UserInfo myselfUserInfo) {
        this.myselfUserInfo = myselfUserInfo;
    }

    public int getmNumOfUnreadMessage() {
        return mNumOfUnreadMessage;
    }

    public void setmNumOfUnreadMessage(int mNumOfUnreadMessage) {
        this.mNumOfUnreadMessage = mNumOfUnreadMessage;
    }

    public void enterPlusPlus() {
        enterCount++;
    }

    public void setHandleMemberRoomSuccess(boolean handleMemberRoomSuccess) {
        this.handleMemberRoomSuccess = handleMemberRoomSuccess;
    }

    /** The name of the room being shown. */
    public String getRoomName() {
        return CurLiveInfo.getLiveEntity() == null ? "" : CurLiveInfo.getLiveEntity().getRoom().getName();
    }

    /**
     * Clears the local login: the stored user id and third-party account, and signs out of IM and
     * AV. The account object stays, so the logout request can still read its uid.
     */
    public void logout() {
        new LoginHelper(this, (LogoutView) null).imLogout();
        HeydoLoginHelper.getInstance().clearLoginInfo(this);
        getSharedPreferences("third_account", Context.MODE_PRIVATE).edit().clear().apply();
        mNumOfUnreadMessage = 0;
    }

    public void saveThirdAccountToSP(ThirdUserAccount account) {
        getSharedPreferences("third_account", Context.MODE_PRIVATE).edit()
                .putString("user_key", account.user_key)
                .putString("openid", account.openid)
                .putString("source", account.source)
                .apply();
    }
}
