/*
 * Alert-style activity that shows an update prompt built from intent extras and, on confirm,
 * starts UpdateService with the APK URL. When the force extra is true, it offers a single update
 * button and ignores outside touches and the back key. Otherwise a second button records the
 * ignore date through UpdateHelper.
 */
package com.jt.heydo.core.update.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.f1llib.utils.NetWorkUtil;
import com.jt.heydo.R;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.update.UpdateHelper;
import com.jt.heydo.core.update.service.UpdateService;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.ui.widget.FcAlertActivity;

public class UpdateActivity extends FcAlertActivity implements
		DialogInterface.OnClickListener {

	private boolean Force = false;

	private String ApkUrl;

	private String VersionName;

	private String ChangeLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startIntent = getIntent();
		if (startIntent != null) {
			Force = startIntent.getBooleanExtra("force", false);
			ApkUrl = startIntent
					.getStringExtra(Const.FcUrls.KEY_UPDATE_URL);
			VersionName = startIntent.getStringExtra("version_name");
			ChangeLog = startIntent.getStringExtra("change_log");
		}

		setFinishOnTouchOutside(!Force);

		TextView txtChgLog = new TextView(this);
		txtChgLog.setPadding(40, 20, 40, 20);
		// With no change log the custom text view is not attached, leaving only the title and
		// content text.
		if (!TextUtils.isEmpty(ChangeLog)) {
			txtChgLog.setText(ChangeLog);
			mAlertParams.customView = txtChgLog;
		}

		mAlertParams.onClickListener = this;

		// set text
		mAlertParams.titleText = getString(R.string.update_new_version_checked);
		mAlertParams.contentText = String.format(
				getString(R.string.can_update), VersionName)
				+ "\n"
				+ getString(R.string.better_feel);
		if (Force) {
			mAlertParams.btn_text = new String[] { getString(R.string.update_update) };
		} else {
			mAlertParams.btn_text = new String[] {
					getString(R.string.update_update),
					getString(R.string.update_ignore) };
		}
		// set color
		mAlertParams.btnColors = new int[] { 0xFF518EF1, 0xFF000000 };

		// Failures while building the alert are printed and not rethrown.
		try {
			setupAlert();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Force && KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// An empty URL or a missing connection keeps the activity open. Only a started download
		// closes it.
		case DialogInterface.BUTTON_POSITIVE:
			// start install
			if (!TextUtils.isEmpty(ApkUrl)) {
				// Check network
				if (!NetWorkUtil.isConnect(this)) {
					ToastUtil.shortShow(this, R.string.str_no_network);
				} else {
					startService(new Intent().setClass(getApplicationContext(),
							UpdateService.class).putExtra(
							Const.FcUrls.KEY_UPDATE_URL, ApkUrl));
					finish();
				}
			}
			break;
		// Recording the ignore date makes UpdateHelper skip automatic prompts for the next day.
		case DialogInterface.BUTTON_NEGATIVE:
			// ignore
			UpdateHelper.updateIgnoreDate();
			finish();
			break;

		default:
			break;
		}

	}

}
