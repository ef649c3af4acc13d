package com.jt.heydo.core.base.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jt.heydo.R;

/**
 * Shows the page of the "web_view_url" extra under the "web_view_title" extra; back goes back in
 * the page's history, then closes.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int findViewById() {
        return R.layout.web_view_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getIntent().getStringExtra("web_view_title");
    }

    @Override
    protected void initView(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
