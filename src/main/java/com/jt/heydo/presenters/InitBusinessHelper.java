/*
 * Sets up the Tencent IM and AV SDKs and crash reporting through the static initApp, which takes
 * the application Context. The steps run in a fixed order: QAV setup first, then the TIMManager
 * settings (beacon reporting off, environment 0, init, status listener, console logging off, local
 * storage off), and crash handling last. A signature-expiry event from IM logs a warning and goes
 * to refreshSig. A dialog for forced-offline or expired-ticket cases offers logging out or
 * retrying the IM login through a shared static LoginHelper.
 */
package com.jt.heydo.presenters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.utils.CrashHandler;
import com.jt.heydo.personal.me.PersonalInfoActivity;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;

/**
 * 初始化腾讯相关业务
 */
public class InitBusinessHelper {

    // IM SDK AppID（占位，需替换为实际值）
    private static final int SDK_APPID = 0;
    // IM 账号类型（占位，需替换为实际值）
    private static final String ACCOUNT_TYPE = "ACCOUNT_TYPE_PLACEHOLDER";

    /**
     * Static LoginHelper that the dialog's negative button uses to retry the IM login.
     */
    private static LoginHelper mLoginHelper;

    private static String TAG = "InitBusinessHelper";

    private static QavsdkControl mQavsdkControl = null;

    private static String appVer = "1.0";

    /**
     * Called with the application Context; the TIMManager settings follow
     * QavsdkControl.initQavsdk, and the crash handler is set up only after all IM configuration.
     */
    public static void initApp(final Context appContext) {

        QavsdkControl.initQavsdk(appContext);

        // 禁用IM信标服务上报
        TIMManager.getInstance().disableBeaconReport();

        // 设置IM环境
        TIMManager.getInstance().setEnv(0);

        // TIM初始化
        TIMManager.getInstance().init(appContext);
        // 初始化IM用户状态监听
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            // Empty handler, so being pushed offline by another login produces no reaction here.
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
                SxbLog.w(TAG, "onUserSigExpired->entered!");
                // The warning is the only visible trace of the expiry, since control then goes to
                // refreshSig.
                refreshSig();
            }
        });

        //禁止Console Log 信息
        TIMManager.getInstance().setLogPrintEnable(false);

        //禁用IM本地数据存储
        TIMManager.getInstance().disableStorage();

        //初始化crash上报模块
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(appContext);

    }

    /**
     * 重新登录IM
     *
     */
    private static void reLoginIM(final String id, String userSig) {
        // Account type and app ID are set on the user as strings, while login itself takes
        // SDK_APPID as an int; the result is only logged, with no retry on error.
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(SDK_APPID));
        user.setIdentifier(id);
        TIMManager.getInstance().login(SDK_APPID, user, userSig, new TIMCallBack() {//登录IM

            @Override
            public void onError(int code, String desc) {
                SxbLog.e(TAG, "reLoginIM fail ：" + code + "|" + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.i(TAG, "reLoginIM IMLogin succ !");
            }
        });
    }

    private static void refreshSig() {
    }

    // 顶号或者票据过期弹窗
    private void showOfflineAlertDialog(final Context ctx) {
        // Positive button logs the user out; negative button retries the IM login with the uid and
        // sig from the application's cached profile.
        new AlertDialog.Builder(ctx).setTitle(R.string.offline_information_title)
                .setMessage(R.string.offline_information_content)
                .setPositiveButton(R.string.offline_information_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonalInfoActivity.logout();//退登
                    }
                })
                .setNegativeButton(R.string.offline_information_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.e("devtag","negative executed");
                        //尝试重新登录IM
                        mLoginHelper.imLogin(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid(),HeydoApplication.instance.getMyselfUserInfo().getSig());

                    }
                }).create().show();
    }

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private InitBusinessHelper(){

    }
}
