// Replacement for the project's private com.f1llib library: a support Fragment that sends requests
// and receives their answers in success/mistake on the main thread, none once it is destroyed.
package com.f1llib.ui;

import android.support.v4.app.Fragment;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.requestdata.ExecutorTask;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;

public class BaseThreadFragment extends Fragment {

    private boolean destroyed;

    public ExecutorTask.Builder getNewTaskBuilder() {
        return new RequestHelper(getActivity(), new IResponseCallBack() {
            @Override
            public void resultDataSuccess(int requestCode, String data) {
                if (!destroyed) {
                    success(requestCode, data);
                }
            }

            @Override
            public void resultDataMistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
                if (!destroyed) {
                    mistake(requestCode, status, message);
                }
            }
        }).getNewTaskBuilder();
    }

    public void success(int requestCode, String data) {
    }

    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
