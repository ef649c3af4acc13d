/*
 * Gives each screen a shared base: onCreate wraps the subclass layout in a common frame with a
 * title bar, then runs the initView and initData hooks before filling in the title. One progress
 * dialog is created on first use and reused, hidden between uses and dismissed in onDestroy. A
 * logout receiver is registered from onCreate to onDestroy. The loadUserInfo overloads send a
 * signed GET request for a user's profile, and a lost connection reported through mistake shows a
 * no-network toast.
 */
package com.jt.heydo.core.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.ui.BaseThreadActivity;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.widget.FcProgressDialog;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.GlobalNoNetToastUtils;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public abstract class BaseActivity extends BaseThreadActivity {
	private static final String BASETAG = BaseActivity.class.getSimpleName();

	private TextView mRightText;

	protected FcProgressDialog progressDialog;
	/**
	 * Once set through the listener overload, this listener stays attached on later
	 * showProgressDialog calls until another listener replaces it.
	 */
	private DialogInterface.OnCancelListener mCancelListener;

	private View mTitleLayout;
	private TextView mTitle;
	private ImageView mLeftBack;

	/*
	 * 是否左上角显示返回按钮
	 */
	protected boolean openBack() {
		return true;
	}

	public boolean isHasFragment = false;

	/*
	 * 是否显示标题栏
	 */
	protected boolean openSimpleTitle(){
		return true;
	}
	/* 页面显示的标题 */
	protected abstract String getActivityTitle();

	protected abstract void initData();

	/**
	 * Returns the layout resource of the screen; onCreate builds the framed layout only when it is
	 * above zero.
	 */
	protected abstract int findViewById();

	protected abstract void initView(View rootView);

	protected void updateUI() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resId = findViewById();
		// With zero or a negative id nothing is inflated and the title fields stay null, so
		// getRightTitle then throws; the logout receiver is still registered.
		if (resId > 0) {
			setContentView(R.layout.base_activity);
			ViewGroup viewGroup= ((ViewGroup) findViewById(R.id.root_layout));
			// The subclass layout becomes a child of root_layout, and that container, not the
			// inflated view, is what initView receives.
			LayoutInflater.from(this).inflate(resId, viewGroup);
			// Must run before setActivityTitle, which dereferences the fields it fills.
			initTitle();
			initView(viewGroup);
			initData();
			setActivityTitle();
		}
		registerLogoutBroadcast();
	}

	private void initTitle() {
		mTitleLayout = findViewById(R.id.simple_title_bar);
		mTitle = (TextView) findViewById(R.id.center_text);
		mLeftBack = (ImageView) findViewById(R.id.img_back_btn);
		mRightText = (TextView) findViewById(R.id.right_text);
	}

	/**
	 * 标题栏的动态设置
	 */
	void setActivityTitle() {
		if (!openSimpleTitle()) {
			mTitleLayout.setVisibility(View.GONE);
		} else {
			final String title = getActivityTitle();
			mTitle.setText(title);
			// INVISIBLE hides the back button but keeps its space in the bar, unlike the GONE used
			// for the whole bar.
			mLeftBack.setVisibility(openBack() ? View.VISIBLE : View.INVISIBLE);
			mLeftBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Shows the right-hand text of the title bar and returns it for the caller to fill; throws
	 * when mRightText is null, as it is when onCreate skipped initTitle.
	 */
	protected TextView getRightTitle() throws IllegalArgumentException {
		if (mRightText == null) {
			throw new IllegalArgumentException("please open simple title first");
		}
		mRightText.setVisibility(View.VISIBLE);
		return mRightText;
	}

	@Override
	protected void onResume() {
		LogUtil.d(BASETAG, getClass().getSimpleName() + " onResume() invoked!!");
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtil.d(BASETAG, getClass().getSimpleName() + " onPause() invoked!!");
		super.onPause();
	}
	public void closeProgressDialog() {
		if (progressDialog != null) {
			// hide keeps the instance for the next show; only onDestroy dismisses it.
			progressDialog.hide();
		}
	}

	public void showProgressDialog() {
		showProgressDialog(true);
	}

	public void showProgressDialog(
			DialogInterface.OnCancelListener onCancelListener) {
		mCancelListener = onCancelListener;
		showProgressDialog(true);
	}

	public void showProgressDialog(boolean canalbe) {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new FcProgressDialog(this);
			}
			progressDialog.setCancelable(canalbe);
			// The stored listener is null until the listener overload has been called.
			progressDialog.setOnCancelListener(mCancelListener);
			progressDialog.show();
		}
	}
	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
        unregisterLogoutBroadcast();
		super.onDestroy();
	}

    private LogoutReceiver mLogoutReceiver;
    void registerLogoutBroadcast() {
        mLogoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jt.heydo.LOGOUT");
        registerReceiver(mLogoutReceiver, filter);
    }

    void unregisterLogoutBroadcast() {
        if (mLogoutReceiver != null) {
            unregisterReceiver(mLogoutReceiver);
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jt.heydo.LOGOUT".equals(action)) {
            }
        }

    }
	public void loadUserInfo(int requestCode) {
		// Requests the profile of the user held by the application; the chained getters are
		// dereferenced without null checks.
		loadUserInfo(requestCode, HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid());
	}

	public void loadUserInfo(int requestCode, final String userId, boolean needFollow) {
		// A null or empty userId sends no request.
		if (!TextUtils.isEmpty(userId)) {
			// Estimated server time in seconds: server stamp plus local seconds elapsed since the
			// local stamp. Example: server 1000, local stamp 990, local now 995 gives 1005.
			final String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("uid", userId);
			paramsMap.put("guid", Util.getGuid());
			paramsMap.put("need_follow", needFollow ? "1" : "0");
			// The signature covers the method, the unformatted URL template, the parameter map and
			// the timestamp; the same timestamp string goes into the path so both agree.
			final String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_USER_INFO_AND_CHECK_FOLLOW, paramsMap, timestamp);
			// Fills the template in the order uid, guid, follow flag, timestamp, signature, and
			// tags the task with requestCode.
			getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_USER_INFO_AND_CHECK_FOLLOW,
					userId, Util.getGuid(), needFollow ? 1 : 0, timestamp, signature))
					.setRequestCode(requestCode)
					.build()
					.execute();
		}
	}

	public void loadUserInfo(int requestCode, final String userId) {
		if (!TextUtils.isEmpty(userId)) {
			final String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("uid", userId);
			paramsMap.put("guid", Util.getGuid());
			// Never asks for follow status, matching the 0 written into the path.
			paramsMap.put("need_follow", "0");
			final String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_USER_INFO, paramsMap, timestamp);
			getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_USER_INFO,
					userId, Util.getGuid(), 0, timestamp, signature))
					.setRequestCode(requestCode)
					.build()
					.execute();
		}
	}
	@Override
	public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus errStatus,
	                    String errMsg) {
		super.mistake(requestCode, errStatus, errMsg);
		// After the base handling, only a lost connection also shows the global no-network toast.
		if (errStatus == FProtocol.NetDataProtocol.ResponseStatus.LOAD_NET_DISCONNENT) {
			GlobalNoNetToastUtils.showNoNetWorkUtils(this);
		}
	}
}
