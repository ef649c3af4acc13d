/*
 * Handles login in two stages: an IM login through TIMManager and then, only on success,
 * configuring and starting the AV context through QavsdkControl, after which the LoginView hears
 * of success. Logout runs the other way: IM logout, then stopping the AV context in both the error
 * and success callbacks. The constructor chosen decides which view, if any, gets callbacks; the
 * other stays null and every callback checks for null first. onDestory drops the view and context
 * references so late SDK callbacks reach no view.
 */
package com.jt.heydo.presenters;

import android.content.Context;

import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.presenters.viewinface.LoginView;
import com.jt.heydo.presenters.viewinface.LogoutView;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

/**
 * 登录（包含登录IM、启动avSDK）与退出
 */
public class LoginHelper extends Presenter{

    // IM SDK AppID（占位，需替换为实际值）
    private static final int SDK_APPID = 0;
    // IM 账号类型（占位，需替换为实际值）
    private static final String ACCOUNT_TYPE = "ACCOUNT_TYPE_PLACEHOLDER";

    private Context mContext;
    private LoginView mLoginView;
    private LogoutView mLogoutView;
    private static final String TAG = LoginHelper.class.getSimpleName();


    private int RoomId = -1;

    /**
     * With this constructor neither view is set, so login and logout results are only logged.
     */
    public LoginHelper(Context context) {
        mContext = context;
    }

    public LoginHelper(Context context, LoginView loginView) {
        mContext = context;
        mLoginView = loginView;
    }

    public LoginHelper(Context context, LogoutView logoutView) {
        mContext = context;
        mLogoutView = logoutView;
    }

    /**
     * Im登录
     *
     * @param id
     * @param userSig
     */
    public void imLogin(final String id, final String userSig) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APPID));
        user.setIdentifier(id);
        // On error only the view is told; startAVSDK runs solely from onSuccess, so the AV context
        // never starts without a successful IM login.
        TIMManager.getInstance().login(SDK_APPID, user, userSig, new TIMCallBack() {//登录IM

            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "IMLogin fail ：" + code + " msg " + desc);
                LogUtil.e("devtag","IMLogin fail ：" + code + " msg " + desc);
                if(mLoginView!=null)
                    mLoginView.loginFail();
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "keypath IMLogin succ !");
                startAVSDK(id, userSig);
            }
        });
    }

    /**
     * Im退出登录
     *
     */
    public void imLogout() {
        // The AV context stops whether the IM logout succeeds or fails; the view hears which.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "IMLogout fail ：" + code + " msg " + desc);
                stopAVSDK();
                if(mLogoutView!=null)
                    mLogoutView.logoutFail();
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "IMLogout succ !");
                stopAVSDK();
                if(mLogoutView!=null)
                    mLogoutView.logoutSucc();
            }
        });
    }

    /**
     * 初始化avSDK
     */
    private void startAVSDK(String id, String userSig)
    {
        // The uid and sig are the ones the IM login used: the cached profile may not have
        // arrived yet.
        QavsdkControl.getInstance().setAvConfig(SDK_APPID,
                ACCOUNT_TYPE,
                id,
                userSig);
        // Started after setAvConfig so the context runs with the credentials just set; loginSucc
        // is sent only once both stages are done.
        QavsdkControl.getInstance().startContext();
        if(mLoginView!=null)
            mLoginView.loginSucc();
    }

    /**
     * Public, and also called from both logout callbacks.
     */
    public void stopAVSDK(){
        QavsdkControl.getInstance().stopContext();
    }

    @Override
    public void onDestory() {
        // After this, pending SDK callbacks find null views and skip notifying them.
        mLoginView = null;
        mLogoutView = null;
        mContext = null;
    }
}
