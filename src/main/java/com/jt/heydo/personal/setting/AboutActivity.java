/*
 * Shows the app's version on an about screen and opens the platform protocol page in a web view
 * when its entry is tapped. Tapping the version entry quickly several times in a row opens
 * CaiDanActivity. The tap-streak state lives in two fields that onClick reads and updates on each
 * tap.
 */
package com.jt.heydo.personal.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.f1llib.utils.DeviceUtil;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAboutVersionTextView;
    /**
     * Time of the previous tap on the version entry, in epoch milliseconds; 0 makes the next tap
     * start a new streak.
     */
    private long lastClickTime;
    /**
     * Length of the current streak of version taps, each within a second of the one before.
     */
    private int numOfClickOnAbout;

    @Override
    protected int findViewById() {
        return R.layout.about_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_about);
    }

    @Override
    protected void initView(View view) {
        mAboutVersionTextView = (TextView) view.findViewById(R.id.about_version);
        findViewById(R.id.tv_about_protocol).setOnClickListener(this);
        findViewById(R.id.app_version_name).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        String versionStr;
        try {
            versionStr = DeviceUtil.getAppVersionName(this);
        } catch (Exception e) {
            // If the version lookup throws, this fixed fallback is displayed instead.
            versionStr = "1.0.0";
            e.printStackTrace();
        }

        mAboutVersionTextView.setText(versionStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_version_name:
                long current = System.currentTimeMillis();
                // A tap under 1000 ms after the previous one extends the streak; a slower one
                // restarts it at 1. For example, taps at 0, 400, 800, 1200, 1600 and 2000 ms reach
                // a count of 6.
                if (current - lastClickTime < 1000) {
                    ++numOfClickOnAbout;
                } else {
                    numOfClickOnAbout = 1;
                }
                lastClickTime = current;
                if (numOfClickOnAbout == 6) {
                    // Clearing the timestamp forces the next tap to start over at 1, so another
                    // CaiDanActivity needs six new quick taps.
                    lastClickTime = 0;
                    startActivity(new Intent(AboutActivity.this, CaiDanActivity.class));
                }
                break;
            case R.id.tv_about_protocol:
                gotoProtocol();
                break;
            default:
                break;
        }
    }

    /**
     * 进入平台协议
     */
    private void gotoProtocol() {
        String url = Const.FcUrls.URL_PROTOCOL;
        String title = getString(R.string.about_protocol);
        LauncherActivity.gotoWebViewActivity(this, url, title);
    }
}
