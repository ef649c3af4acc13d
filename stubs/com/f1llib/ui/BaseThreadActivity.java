// Replacement for the project's private com.f1llib library: a support FragmentActivity that sends
// requests and receives their answers in success/mistake on the main thread, none after onDestroy.
package com.f1llib.ui;

import android.support.v4.app.FragmentActivity;

import com.f1llib.requestdata.ExecutorTask;
import com.f1llib.requestdata.FProtocol;

public class BaseThreadActivity extends FragmentActivity implements ScreenRequests.Screen {

    private boolean destroyed;

    public ExecutorTask.Builder getNewTaskBuilder() {
        return ScreenRequests.builder(this, this);
    }

    @Override
    public boolean isGone() {
        return destroyed;
    }

    @Override
    public void success(int requestCode, String data) {
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
