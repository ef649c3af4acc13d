/*
 * Shows a settings screen with a do-not-disturb toggle and an entry that opens the feedback
 * screen. The toggle's state is stored as a boolean in the "setting" shared preferences. initData
 * restores the saved state into the button's selected flag, and each tap flips that flag and
 * writes it back.
 */
package com.jt.heydo.personal.setting;

import android.view.View;
import android.widget.ImageView;

import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.utils.LauncherActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView doNotDisturbButton;

    @Override
    protected int findViewById() {
        return R.layout.setting_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_setting);
    }

    @Override
    protected void initView(View view) {
        doNotDisturbButton = (ImageView) view.findViewById(R.id.setting_disturb_btn);
        doNotDisturbButton.setOnClickListener(this);
        view.findViewById(R.id.feed_back_layout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        boolean isDisturb = getIsNotDisturb();
        doNotDisturbButton.setSelected(isDisturb);
    }


    private void setIsNotDisturb(boolean isDisturb) {
        // commit writes synchronously, so the stored value is updated before the click handler
        // returns.
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("is_disturb", isDisturb).commit();
    }

    private boolean getIsNotDisturb() {
        // Defaults to false when nothing has been saved yet.
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("is_disturb", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_disturb_btn:
                // The selected state is flipped first, and the next line saves the new state, so
                // the stored value always matches what is shown.
                doNotDisturbButton.setSelected(!doNotDisturbButton.isSelected());
                setIsNotDisturb(doNotDisturbButton.isSelected());
                break;
            case R.id.feed_back_layout:
                LauncherActivity.gotoFeedbackActivity(this);
                break;
        }
    }
}
