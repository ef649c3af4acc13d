/*
 * Shows a read-only text report of device, system and app details, gathered once when the view is
 * set up, with a button that closes the screen. initData is empty because all content is built in
 * initView.
 */
package com.jt.heydo.personal.setting;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.uitl.ChannelUtil;
import com.jt.heydo.uitl.NetWorkUtils;
import com.jt.heydo.uitl.Utils;

public class CaiDanActivity extends BaseActivity {

    private TextView mTxtCaidan;

    @Override
    protected int findViewById() {
        return R.layout.activity_caidan;
    }

    @Override
    protected String getActivityTitle() {
        return "彩蛋";
    }

    @Override
    protected void initView(View view) {
        mTxtCaidan = (TextView) findViewById(R.id.txt_caidan_info);
        String info = getCaidanDetails();
        mTxtCaidan.setText(info);
        // The confirm button only finishes the activity.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private String getCaidanDetails() {
        // Concatenating with "" turns a null result into the text "null" rather than passing null
        // on.
        String sAndroidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String modelName = Build.MANUFACTURER + " " + Build.DEVICE;
        String systemName = "Android";
        String systemVersion = Build.VERSION.RELEASE;
        String appVersion = Utils.getLeVersionName(this);
        String ips = "" + NetWorkUtils.getIPAddress(this);
        String deviceMark = "" + Utils.getAppUniqueToken(this);
        String channel = ChannelUtil.getChannel(this);
        String buildSerial = "" + Utils.getAppMetaData(this, "FC_BUILD");
        String talkDataId = "";
        StringBuilder sb = new StringBuilder();
        // Each detail goes on its own labelled line separated by "\n"; the last line has no
        // trailing newline.
        sb.append("设备名称 : ").append(modelName).append("\n")
                .append("系统名称 : ").append(systemName).append("\n")
                .append("系统版本 : ").append(systemVersion).append("\n")
                .append("设备Android id : ").append(sAndroidId).append("\n")
                .append("应用版本 : ").append(appVersion).append("\n")
                .append("IP : ").append(ips).append("\n")
                .append("设备标识 : ").append(deviceMark).append("\n")
                .append("渠道号 : ").append(channel).append("\n")
                .append("build流水号 : ").append(buildSerial).append("\n")
                .append("talkdata : ").append(talkDataId);
        return sb.toString();
    }

}
