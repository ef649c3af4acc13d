/*
 * Hosts the follow-notification screen: it inflates activity_news_fans, takes its title from the
 * new_fanse string, and places an InfoFragment into new_fans_layout during initData.
 */
package com.jt.heydo.message.ui;

import android.view.View;

import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;

/**
 * 我的通知
 */

public class InfoActivity extends BaseActivity {
    @Override
    protected int findViewById() {
        return R.layout.activity_news_fans;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.new_fanse);
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        getSupportFragmentManager().beginTransaction().replace(R.id.new_fans_layout, new InfoFragment()).commit();
    }
}
