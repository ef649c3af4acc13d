// Replacement for the project's private com.f1llib library: a support Fragment that sends requests
// and receives their answers in success/mistake on the main thread, none once it is destroyed.
package com.f1llib.ui;

import android.support.v4.app.Fragment;

import com.f1llib.requestdata.ExecutorTask;
import com.f1llib.requestdata.FProtocol;

public class BaseThreadFragment extends Fragment implements ScreenRequests.Screen {

    private boolean destroyed;

    public ExecutorTask.Builder getNewTaskBuilder() {
        return ScreenRequests.builder(getActivity(), this);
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
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
