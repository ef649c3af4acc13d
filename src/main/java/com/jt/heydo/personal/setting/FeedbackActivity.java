/*
 * Shows a feedback screen with only its layout and title; it wires no views and loads no data.
 */
package com.jt.heydo.personal.setting;

import android.os.Bundle;
import android.view.View;

import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int findViewById() {
        return  R.layout.feedback_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_feedback);
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }
}
