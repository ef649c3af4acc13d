/*
 * Shows a full-screen quick-login chooser that starts third-party OAuth for QQ, WEIXIN or SINA
 * through the Umeng share API, or hands off to phone login. When OAuth completes, the token and
 * open id are packed into a ThirdUserAccount, saved, and posted in a signed login request.
 * success() then chains a user-info request, routing each response by its request code. The second
 * response stores the uid, binds the push alias and starts IM login through LoginHelper, whose
 * loginSucc callback closes the activity.
 */
package com.jt.heydo.personal.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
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
 * 快速登录入口
 */
public class HeydoLoginFootActivity extends BaseActivity implements View.OnClickListener, LoginView {

    /**
     * Request codes that success() switches on to tell the login response from the user-info
     * response.
     */
    private static final int REQUEST_LOGIN_BY_THIRD = 1;
    private static final int REQUEST_GET_SMS_INDENTY_NUMBER = 2;
    private static final int REQUEST_GET_USER_INFO = 3;
    private UMShareAPI mShareAPI = null;
    /**
     * Set from the login response and later given the UserEntity from the user-info response, so
     * the user-info branch depends on the login branch having run first.
     */
    private UserInfo mSelfUserInfo;
    private LoginHelper mLoginHelper;

    /**
     * onCreate sets the layout itself with setContentView.
     */
    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window fill the screen; a tap on whole_layout that does not land on a button
        // finishes the activity (see onClick).
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_heydo_login_foo_layout);
        findViewById(R.id.whole_layout).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        mLoginHelper = new LoginHelper(this, this);
        // Created here because login() and onActivityResult both use it.
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_weixin:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weibo:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.whole_layout:
                finish();
                break;
            case R.id.login_phone:
                // Phone login opens another screen and closes this one.
                LauncherActivity.gotoHeydoLoginActivity(this);
                finish();
                break;
        }
    }

    /**
     * Returns false and shows a long toast when there is no connection, so login() starts neither
     * the dialog nor OAuth.
     */
    private boolean checkNet() {
        if (!NetWorkUtil.isConnect(HeydoLoginFootActivity.this)) {
            Toast.makeText(HeydoLoginFootActivity.this, R.string.no_available_net, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    private void login(SHARE_MEDIA meida) {
        if (checkNet()) {
            // This dialog is closed again in onError, onCancel, both success branches, loginSucc
            // and onResume.
            showProgressDialog();
            mShareAPI.doOauthVerify(this, meida, umAuthListener);
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtil.e("biwei", "data keys = " + map.keySet());
            ThirdUserAccount thirdUserAccount = new ThirdUserAccount();
            // Each platform gives the open id under a different key: SINA uses "uid", while QQ and
            // WEIXIN use "openid". The source codes sent to the server are "2", "3" and "5". Any
            // other platform leaves all three fields null.
            if (SHARE_MEDIA.SINA == share_media) {
                thirdUserAccount.source = "2";
                thirdUserAccount.user_key = map.get("access_token");
                thirdUserAccount.openid = map.get("uid");
            } else if (SHARE_MEDIA.QQ == share_media) {
                thirdUserAccount.source = "3";
                thirdUserAccount.user_key = map.get("access_token");
                thirdUserAccount.openid = map.get("openid");
            } else if (SHARE_MEDIA.WEIXIN == share_media) {
                thirdUserAccount.source = "5";
                thirdUserAccount.user_key = map.get("access_token");
                thirdUserAccount.openid = map.get("openid");
            }
            // The account is stored on the application before the server login request is made.
            HeydoApplication.instance.saveThirdAccountToSP(thirdUserAccount);
            loginByThird(thirdUserAccount);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            closeProgressDialog();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            closeProgressDialog();
        }
    };

    /**
     * 第三方登录
     */
    private void loginByThird(ThirdUserAccount account) {
        String user_key = account.user_key;
        String openid = account.openid;
        String source = account.source;
        String path;
        HashMap<String, String> postParameters;

        // Estimates the current server time from the clock drift since the stamps were recorded.
        // For example, if the server stamp was 1000 when the local stamp was 990 and the local
        // clock now reads 1050 s, the drift is 60 and the timestamp is 1060.
        long localTimeDiff = (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()); //和本地时间的差值
        long nowServerTime = HeydoApplication.instance.getServerTimeStamp() + localTimeDiff;
        String timeStamp = String.valueOf(nowServerTime);
        postParameters = new HashMap<>();
        postParameters.put(Const.Params.USER_KEY, user_key);
        postParameters.put(Const.Params.OPEN_ID, openid);
        postParameters.put(Const.Params.SOURCE, source);
        postParameters.put(Const.Params.PLATFORM, "android");
        postParameters.put(Const.Params.GUID, Util.getGuid());
        path = Const.FcUrls.URL_LOGIN;
        // The signed URL is built from the parameter map, so every parameter is put into the map
        // before this call.
        path = SignatureGenerator.generateUrl(path, postParameters, timeStamp);

        // The response comes back to success() with REQUEST_LOGIN_BY_THIRD.
        getNewTaskBuilder().setPath(path).setRequestCode(REQUEST_LOGIN_BY_THIRD).setPostParameters(postParameters).build().execute();
    }

    @Override
    public void success(int requestCode, String result) {
        super.success(requestCode, result);
        switch (requestCode) {
            case REQUEST_LOGIN_BY_THIRD: {
                mSelfUserInfo = Dao.getUserAccount(result);
                closeProgressDialog();
                // If the server reports failure, the dialog is already closed and the activity
                // stays open for another try.
                if (mSelfUserInfo.isSucc()) {
                    HeydoApplication.instance.setMyselfUserInfo(mSelfUserInfo);
                    // The user-info response returns to success() as REQUEST_GET_USER_INFO.
                    loadUserInfo(REQUEST_GET_USER_INFO, mSelfUserInfo.getUser().get_uid());
                    RoomSPRecorder.getInstance().report(this);
                    uploadClientId();
                    // Tells other components of the app that a login has succeeded.
                    sendBroadcast(new Intent("com.jt.heydo.LOGIN"));
                }
                break;
            }

            case REQUEST_GET_USER_INFO: {
                closeProgressDialog();
                UserEntity userEntity = Dao.getUserInfo(result);
                if (userEntity.isSucc()) {
                    mSelfUserInfo.setUser(userEntity);
                    PushManager.getInstance().bindAlias(HeydoLoginFootActivity.this, userEntity.get_uid()); //关联个推别名
                    // Uses the sig from the user info stored at the login step. LoginHelper
                    // answers through loginSucc or loginFail.
                    mLoginHelper.imLogin(userEntity.get_uid(), HeydoApplication.instance.getMyselfUserInfo().getSig());
                    // This makes HeydoLoginHelper.isLogin report true for the rest of the process.
                    HeydoLoginHelper.getInstance().writeUserInfoToSp(this, userEntity.get_uid()); //将用户登陆的uid存在本地
                }
                break;
            }
        }
    }

    /**
     * Sends the push client id saved in the "need_upload" preferences. An empty or missing id
     * skips the request. The request is a signed GET with no request code set, so success() has no
     * branch for its response.
     */
    private void uploadClientId() {
        SharedPreferences sharedPreferences = getSharedPreferences("need_upload", Context.MODE_PRIVATE);
        String clientId = sharedPreferences.getString("client_id", "");
        if (!TextUtils.isEmpty(clientId)) {
            long localTimeDiff = (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()); //和本地时间的差值
            long nowServerTime = HeydoApplication.instance.getServerTimeStamp() + localTimeDiff;
            String timeStamp = String.valueOf(nowServerTime);
            HashMap<String, String> postParameters = new HashMap<>();
            String path = Const.FcUrls.URL_UPLOAD_PUSH_INFO;
            postParameters.put(Const.Params.GUID, Util.getGuid());
            postParameters.put("client_id", clientId);
            postParameters.put("platform", "0");
            postParameters.put("osver", Build.VERSION.RELEASE);
            path = SignatureGenerator.generateUrl(path, postParameters, timeStamp);
            getNewTaskBuilder().setPath(path).setMethod(FProtocol.HttpMethod.GET).build().execute();
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String mistakecode) {
        super.mistake(requestCode, responseStatus, mistakecode);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public void loginSucc() {
        closeProgressDialog();
        LogUtil.e("biwei", "Login Successed");
        finish();
    }

    @Override
    public void loginFail() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so Umeng can deliver the OAuth outcome to umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any dialog still showing is closed whenever the screen comes back to the foreground.
        closeProgressDialog();
    }
}
