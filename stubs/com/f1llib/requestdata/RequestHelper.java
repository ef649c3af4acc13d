// Replacement for the project's private com.f1llib library: sends requests for any Context and
// answers an IResponseCallBack (which may be null) on the main thread.
package com.f1llib.requestdata;

import android.content.Context;

import com.f1llib.interfaces.IResponseCallBack;

public class RequestHelper {

    private final Context context;
    private final IResponseCallBack callBack;

    public RequestHelper(Context context, IResponseCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public ExecutorTask.Builder getNewTaskBuilder() {
        return new ExecutorTask.Builder(context, callBack);
    }
}
