/*
 * Logs a user in either by phone number and SMS code or through WeChat, QQ or Sina Weibo OAuth via
 * UMShareAPI. The SMS path first requests a code, which starts a 60-second countdown on the code
 * button and stores the returned SMSEntity; the login button does nothing until that entity
 * exists. The OAuth path collects a token and openid in umAuthListener. Both paths end in a signed
 * request with code REQUEST_LOGIN_BY_THIRD. Its success stores the account, fetches the full user
 * profile and then signs into IM through LoginHelper, which reports back through loginSucc or
 * loginFail.
 */
package com.jt.heydo.personal.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;
import com.igexin.sdk.PushManager;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model.SMSEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.util.RoomSPRecorder;
import com.jt.heydo.presenters.LoginHelper;
import com.jt.heydo.presenters.viewinface.LoginView;
import com.jt.heydo.uitl.SignatureGenerator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：登录界面
 */
public class HeydoLoginActivity extends BaseActivity implements View.OnClickListener, LoginView {

    /**
     * Counts IM login failures reported to loginFail. It is only ever incremented, so at most two
     * retries happen during the life of the screen.
     */
    private int retryTime;

    private TextView btn_get_identity_number;

    private EditText et_user_name;

    private EditText et_password;

    private SMSEntity smsEntity;

    /**
     * Account from the login reply. The user-info reply fills in its user, and loginFail reads its
     * uid and sig for retries.
     */
    private UserInfo mSelfUserInfo;

    /**
     * 倒计时时间
     */
    private long time = 0;

    private UMShareAPI mShareAPI;

    private LoginHelper mLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound by the no-argument initView below, not by the empty initView(View)
        // override.
        setContentView(R.layout.activity_heydo_login);
        initView();
        mShareAPI = UMShareAPI.get(this);
        mLoginHelper = new LoginHelper(this, this);
    }

    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }

    private void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_get_identity_number = (TextView) findViewById(R.id.btn_get_identity_number);
        //第一次的點擊监听，点击后在倒计时设置成 有效
        btn_get_identity_number.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
        findViewById(R.id.txt_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_get_identity_number://获取验证码
                getIdentityNumber();
                break;
            case R.id.btn_login://手机验证登录
                if (smsEntity != null) {
                    loginByMsg(smsEntity);
                }
                break;
            case R.id.txt_protocol:
                LauncherActivity.gotoWebViewActivity(this, Const.FcUrls.URL_PROTOCOL, getString(R.string.about_protocol));
                break;
            case R.id.login_weixin: //微信登录
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq: // qq登录
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weibo:// 新浪登录
                login(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    /**
     * 点击后就不能再击打。
     */
    private void startCutdowmTimer(long interval) {
        // 60000 ms becomes 60. The task is posted at once, so the first tick shows 59 and the last
        // tick, 59 seconds later, reaches 0. The click listener is removed until then, so no
        // second code request can start during the countdown.
        time = interval / 1000;
        btn_get_identity_number.post(cutdownTask);
        btn_get_identity_number.setOnClickListener(null);
    }

    private Runnable cutdownTask = new Runnable() {

        @Override
        public void run() {
            time--;
            // At 0 the original label and this activity's listener come back; this is the only
            // place the button becomes clickable again. Otherwise the remaining seconds are shown
            // and the task reschedules itself one second later.
            if (time == 0) {
                btn_get_identity_number.setText(R.string.get_identity_number);
                //回复监听
                btn_get_identity_number.setOnClickListener(HeydoLoginActivity.this);
            } else {
                btn_get_identity_number.setText(getString(R.string.identity_number_retry, time));
                btn_get_identity_number.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 获得手机验证码
     */
    private void getIdentityNumber() {
        // 电话号码长度不是11的情况下
        if (et_user_name.getText().length() != 11) {
            // Only the length is checked, so any 11-character input passes.
            ToastUtil.shortShow(this, R.string.sms_tip);
        } else {
            // Focus moves to the code field, and the countdown starts before the server has
            // replied.
            et_password.requestFocus();
            //倒计时60s
            startCutdowmTimer(1000 * 60);
            //请求服务器返回 手机验证码
            String phone = et_user_name.getText().toString();
            // This local string is distinct from the countdown field of the same name. It holds
            // estimated server time in seconds: the server stamp plus the local seconds elapsed
            // since the local stamp.
            String time = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Const.Params.PHONE, phone);
            map.put(Const.Params.GUID, Util.getGuid());
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_SMS_IDENTITY_NUMBER, map, time);
            getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_GET_SMS_INDENTY_NUMBER)
                    .build().execute();
        }
    }

    private void loginByMsg(SMSEntity smsEntity) {
        // 电话号码长度不是11的情况下
        if (et_user_name.getText().length() != 11) {
            ToastUtil.shortShow(this, R.string.sms_tip);
            return;
        }
        // 验证码接口
        String phone = et_user_name.getText().toString();
        String smscode = et_password.getText().toString().toUpperCase();
        String time = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Const.Params.GUID, Util.getGuid());
        map.put(Const.Params.PHONE, phone);
        map.put(Const.Params.SMSCODE, smscode);
        // SMS login reuses the login endpoint and request code of the OAuth path. It uses source
        // "4" and takes user_key and openId from the SMS reply.
        map.put(Const.Params.SOURCE, "4");
        map.put(Const.Params.USER_KEY, smsEntity.user_key);
        map.put(Const.Params.OPEN_ID, smsEntity.openId);
        map.put(Const.Params.PLATFORM, "android");
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_LOGIN, map, time);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_LOGIN_BY_THIRD)
                .build().execute();
    }

    private void login(SHARE_MEDIA mode) {
        // Without a connection no dialog is shown and OAuth is not started.
        if (!checkNet()) {
            return;
        }

        showProgressDialog();
        // The result returns through umAuthListener. onActivityResult must forward results to
        // mShareAPI for this flow to complete.
        mShareAPI.doOauthVerify(this, mode, umAuthListener);
    }

    private boolean checkNet() {
        if (!NetWorkUtil.isConnect(this)) {
            Toast.makeText(this, R.string.no_available_net, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void loginByThird(ThirdUserAccount thirdUserAccount) {
        String user_key = thirdUserAccount.user_key;
        String openid = thirdUserAccount.openid;
        String source = thirdUserAccount.source;
        String time = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Const.Params.GUID, Util.getGuid());
        map.put(Const.Params.USER_KEY, user_key);
        map.put(Const.Params.OPEN_ID, openid);
        map.put(Const.Params.SOURCE, source);
        map.put(Const.Params.PLATFORM, "android");
        // Unlike the other requests, this one also sends the parameter map as POST parameters
        // alongside the signed URL.
        String path = SignatureGenerator.generateUrl(Const.FcUrls.URL_LOGIN, map, time);
        getNewTaskBuilder().
                setPath(path).
                setRequestCode(REQUEST_LOGIN_BY_THIRD).
                setPostParameters(map).
                build().execute();
    }

    @Override
    public void success(int requestCode, String string) {
        super.success(requestCode, string);
        switch (requestCode) {
            case REQUEST_LOGIN_BY_THIRD:
                // Handles replies from both SMS and OAuth login. On success the account becomes
                // the app's current user and the profile is requested under REQUEST_GET_USER_INFO.
                // The client id is then uploaded, and a "com.jt.heydo.LOGIN" broadcast notifies
                // other components. A failure with error code 2001 shows the server's message;
                // other failures show nothing.
                mSelfUserInfo = Dao.getUserAccount(string);
                closeProgressDialog();
                if (mSelfUserInfo.isSucc()) {
                    HeydoApplication.instance.setMyselfUserInfo(mSelfUserInfo);
                    loadUserInfo(REQUEST_GET_USER_INFO, mSelfUserInfo.getUser().get_uid());
                    RoomSPRecorder.getInstance().report(this);

                    uploadClientId();
                    Intent intent = new Intent();
                    intent.setAction("com.jt.heydo.LOGIN");
                    sendBroadcast(intent);
                    ToastUtil.shortShow(this, R.string.login_successed);
                } else if (2001 == mSelfUserInfo.getErrCode()) {
                    ToastUtil.shortShow(this, mSelfUserInfo.getError());
                }
                break;
            case REQUEST_GET_SMS_INDENTY_NUMBER://获得手机验证码
                // Storing this entity is what enables the login button. Each reply replaces any
                // earlier entity with whatever Dao returns.
                smsEntity = Dao.getSmsEntity(string);
                break;
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // With the profile loaded, the push alias and IM login use its uid. The IM result
                // comes back through loginSucc or loginFail, and the screen stays open until then.
                UserEntity userEntity = Dao.getUserInfo(string);
                if (userEntity.isSucc()) {
                    mSelfUserInfo.setUser(userEntity);
                    PushManager.getInstance().bindAlias(this, userEntity.get_uid());
                    mLoginHelper.imLogin(userEntity.get_uid(), HeydoApplication.instance.getMyselfUserInfo().getSig());
                    HeydoLoginHelper.getInstance().writeUserInfoToSp(this, userEntity.get_uid());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseCode, String failedCause) {
        super.mistake(requestCode, responseCode, failedCause);
    }

    /**
     * 向盒嘀服务器上传填充好的client_id
     */
    private void uploadClientId() {
        // The client id is read from the "need_upload" preferences; when it is empty nothing is
        // sent.
        String client_id = getSharedPreferences("need_upload", MODE_PRIVATE).getString("client_id", "");

        if (!TextUtils.isEmpty(client_id)) {
            String time = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Const.Params.GUID, Util.getGuid());
            map.put("client_id", client_id);
            map.put("platform", "0"); // 0：安卓
            map.put("osver", Build.VERSION.RELEASE);
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_PUSH_INFO, map, time);
            // Sent as GET with platform "0", while the login requests send platform "android".
            getNewTaskBuilder().
                    setPath(url).
                    setMethod(FProtocol.HttpMethod.GET).
                    build().execute();
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each provider maps to a source code: Sina "2" with uid as openid, QQ "3" and WeChat
            // "5". Any other platform leaves the account fields unset. The account is saved before
            // login is attempted.
            LogUtil.e("login_debug", "data keys = " + data.keySet());
            ThirdUserAccount account = new ThirdUserAccount();
            if (SHARE_MEDIA.SINA == platform) {
                account.source = "2";
                account.user_key = data.get("access_token");
                account.openid = data.get("uid");
            } else if (SHARE_MEDIA.QQ == platform) {
                account.source = "3";
                account.user_key = data.get("access_token");
                account.openid = data.get("openid");
            } else if (SHARE_MEDIA.WEIXIN == platform) {
                account.source = "5";
                account.user_key = data.get("access_token");
                account.openid = data.get("openid");
            }

            HeydoApplication.instance.saveThirdAccountToSP(account);
            loginByThird(account);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel only close the dialog shown in login(); no message is shown.
            closeProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            closeProgressDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginSucc() {
        LogUtil.e("login_debug", "login successed");
        finish();
    }

    @Override
    public void loginFail() {
        // The first and second failures retry the IM login with the stored uid and sig; the third
        // closes the screen.
        retryTime++;
        if (retryTime < 3) {
            mLoginHelper.imLogin(mSelfUserInfo.getUser().get_uid(), mSelfUserInfo.getSig());
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //退出时移除Runnable
        btn_get_identity_number.removeCallbacks(cutdownTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog still showing when the screen returns to the foreground.
        closeProgressDialog();
    }

    /**
     * These request codes route replies in success. SMS and OAuth login share
     * REQUEST_LOGIN_BY_THIRD.
     */
    private static final int REQUEST_LOGIN_BY_THIRD = 1;
    private static final int REQUEST_GET_SMS_INDENTY_NUMBER = 2;
    private static final int REQUEST_GET_USER_INFO = 3;
}
