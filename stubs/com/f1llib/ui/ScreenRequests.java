// Replacement for the project's private com.f1llib library: requests of a screen (activity or
// fragment), whose answers reach its success/mistake on the main thread while it is not destroyed.
package com.f1llib.ui;

import android.content.Context;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.requestdata.ExecutorTask;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;

final class ScreenRequests {

    interface Screen {
        boolean isGone();

        void success(int requestCode, String data);

        void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage);
    }

    static ExecutorTask.Builder builder(Context context, final Screen screen) {
        return new RequestHelper(context, new IResponseCallBack() {
            @Override
            public void resultDataSuccess(int requestCode, String data) {
                if (!screen.isGone()) {
                    screen.success(requestCode, data);
                }
            }

            @Override
            public void resultDataMistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
                if (!screen.isGone()) {
                    screen.mistake(requestCode, status, message);
                }
            }
        }).getNewTaskBuilder();
    }

    private ScreenRequests() {
    }
}
