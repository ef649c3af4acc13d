/*
 * Launch screen that requests app initialization data, stores server time and settings, refreshes
 * the logged-in user's profile and signature, then opens the main screen. One Runnable on the
 * handler does the handoff. onCreate schedules it for three seconds, and a successful init
 * response reposts it so the total wait stays near three seconds. A forbidden-account response or
 * onDestroy cancels it. Responses are routed by request code in success and mistake, so each
 * request code constant must stay distinct.
 */
package com.jt.heydo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.f1llib.requestdata.FProtocol;
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.AppInitialEntity;
import com.jt.heydo.data.model_new.SigRefresh;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.live.util.RoomSPRecorder;
import com.jt.heydo.personal.login.HeydoLoginHelper;
import com.jt.heydo.presenters.LoginHelper;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public class FirstActicity extends BaseActivity {
    private final int REQUESTCODE_APP_INITAL = 16;
    private final int REQUEST_GET_USER_INFO = 17;
    private final int REQUEST_REFRESH_SIG = 18;
    private Handler handler = new Handler();
    SimpleDraweeView img_launcher;
    private long startTime;
    private LoginHelper mLoginHelper;
    /**
     * Reads versionInfo only when it runs, so it passes whatever the init response stored, or null
     * if none arrived first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LauncherActivity.gotoMainActivity(FirstActicity.this, versionInfo);
            finish();

        }
    };
    private AppInitialEntity.VersionInfo versionInfo;
    String _uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        img_launcher= (SimpleDraweeView) findViewById(R.id.img_launcher);
        // An empty stored id means nobody is logged in, so the profile and signature requests
        // after init are skipped.
        _uid=HeydoLoginHelper.getInstance().getUserIdFromSp(this);
		appInit();
		startTime = System.currentTimeMillis();
        // Fallback handoff in case the init response never arrives; a later success removes and
        // reposts it.
        handler.postDelayed(runnable, 3000);
        mLoginHelper = new LoginHelper(this);
    }




    private void appInit() {
        getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_APP_INITAL,Util.getGuid())).setRequestCode(REQUESTCODE_APP_INITAL).build().execute();
    }





    /**
     * Returns 0; the layout is already set with setContentView in onCreate.
     */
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
    /**
     * Counts init retries made in mistake and is reset to zero once the limit is reached.
     */
    private int initRetries;

    @Override
    public void success(int requestCode, String data) {
        switch (requestCode) {
            case REQUESTCODE_APP_INITAL:
                PublicVariablePool.isAppInit = true;
                // Cancels the fallback from onCreate so the handoff is posted once, below.
                handler.removeCallbacks(runnable);

                // Local clock in seconds when the server timestamp is stored; refreshSig pairs the
                // two to derive its _t_ value.
                HeydoApplication.instance.setLocalTimeStamp(System.currentTimeMillis()/1000);
                AppInitialEntity entity = Dao.getAppInitial(data);
                HeydoApplication.instance.setServerTimeStamp(entity.getSystem_timestamp());
                HeydoApplication.instance.setLevel_limited(entity.getaSwitch().getLive_level());
                versionInfo = entity.getVersion_info();

				// Keeps the splash up about three seconds in total: a response at 1200 ms posts
				// the handoff for 1800 ms, one at 3500 ms posts it for 500 ms.
				long currentTime = System.currentTimeMillis();
				if (currentTime - startTime > 3000) {
					handler.postDelayed(runnable, 500);
				} else {
					handler.postDelayed(runnable, startTime + 3000 - currentTime);
				}

				if (!TextUtils.isEmpty(_uid)){
					loadUserInfo(REQUEST_GET_USER_INFO, _uid);
					refreshSig();
				}
                if (!TextUtils.isEmpty(entity.getStart_image().getImage())){
                    img_launcher.setImageURI(Uri.parse(entity.getStart_image().getImage()));
                }
                break;
            case REQUEST_GET_USER_INFO:
                UserEntity userEntity = Dao.getUserInfo(data);
                if (userEntity.isSucc()) {
                    HeydoApplication.instance.getMyselfUserInfo().setUser(userEntity);
                    PushManager.getInstance().bindAlias(this, userEntity.get_uid());
                    RoomSPRecorder.getInstance().report(this);
                }else if(2001 == userEntity.getErrCode()){
					// Error code 2001 shows the server's message and cancels the handoff;
					// dismissing the dialog finishes this activity instead.
					showForbiddenDialog(userEntity.getError());
                    handler.removeCallbacks(runnable);
				}
                break;
			case REQUEST_REFRESH_SIG:
				// Stores the fresh signature and passes it with the saved user id to imLogin.
				SigRefresh sigRefresh = Dao.getSigRefresh(data);
				HeydoApplication.instance.getMyselfUserInfo().setSig(sigRefresh.getSig());
				mLoginHelper.imLogin(_uid, HeydoApplication.instance.getMyselfUserInfo().getSig());
				break;
        }

    }


	/**
	 * Builds _t_ from the stored server timestamp and the seconds elapsed locally since then, and
	 * signs the refresh URL with the GUID parameter and that value.
	 */
	private void refreshSig(){
		String _t_=HeydoApplication.instance.getServerTimeStamp()+((System.currentTimeMillis()/1000)-HeydoApplication.instance.getLocalTimeStamp()) + "";
		HashMap<String,String> params=new HashMap<>();
		params.put(Const.Params.GUID, Util.getGuid());
		String url= SignatureGenerator.generateUrl(Const.FcUrls.URL_SIG_REFRESH,params, _t_);
		getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_REFRESH_SIG).build().execute();
	}

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMsg) {
        switch (requestCode) {
            case REQUESTCODE_APP_INITAL:
                // At most three retries follow the first attempt; after that a toast appears and
                // the counter resets, while the fallback handoff from onCreate still fires.
                if (initRetries < 3) {
                    initRetries++;
                    appInit();
                } else {
                    ToastUtil.shortShow(this, "初始化应用失败，请重试");
                   initRetries=0;
                }
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending handoff from opening the main screen after this activity is gone.
        handler.removeCallbacks(runnable);
    }

	/**
	 * Any dismissal, the OK button included, finishes this activity.
	 */
	private void showForbiddenDialog(String errorMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMsg).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		}).setPositiveButton(R.string.str_ok,null).show();
	}
}
