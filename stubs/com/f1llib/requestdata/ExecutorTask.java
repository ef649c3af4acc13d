// Replacement for the project's private com.f1llib library: one HTTP request, sent on a worker
// thread, its answer handed to the callback on the main thread.
package com.f1llib.requestdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorTask {

    private static final String TAG = "ExecutorTask";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final Context context;
    private final IResponseCallBack callBack;
    private final String path;
    private final int requestCode;
    private final FProtocol.HttpMethod method;
    private final HashMap<String, String> postParameters;
    private final IResponseJudger judger;

    private ExecutorTask(Builder builder) {
        context = builder.context;
        callBack = builder.callBack;
        path = builder.path;
        requestCode = builder.requestCode;
        method = builder.method;
        postParameters = builder.postParameters;
        judger = builder.judger;
    }

    public FProtocol.HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, String> getPostParameters() {
        return postParameters;
    }

    public void execute() {
        if (!NetWorkUtil.isConnect(context)) {
            deliver(false, FProtocol.NetDataProtocol.ResponseStatus.LOAD_NET_DISCONNENT, "network disconnected");
            return;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = send();
                    if (judger == null || judger.judge(body)) {
                        deliver(true, null, body);
                    } else {
                        deliver(false, FProtocol.NetDataProtocol.ResponseStatus.LOAD_ERROR, body);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, path + " failed: " + e);
                    deliver(false, FProtocol.NetDataProtocol.ResponseStatus.LOAD_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private String send() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod(method.toValue());
        // GET requests carry every parameter in the path already; only POST sends a form body.
        if (method == FProtocol.HttpMethod.POST) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : postParameters.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new java.io.IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return bytes.toString("UTF-8");
    }

    private void deliver(final boolean ok, final FProtocol.NetDataProtocol.ResponseStatus status, final String data) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.resultDataSuccess(requestCode, data);
                } else {
                    callBack.resultDataMistake(requestCode, status, data);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final IResponseCallBack callBack;
        private String path;
        private int requestCode;
        private FProtocol.HttpMethod method = FProtocol.HttpMethod.GET;
        private HashMap<String, String> postParameters = new HashMap<String, String>();
        private IResponseJudger judger;

        Builder(Context context, IResponseCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setMethod(FProtocol.HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setPostParameters(HashMap<String, String> postParameters) {
            this.postParameters = postParameters;
            return this;
        }

        public Builder setJudger(IResponseJudger judger) {
            this.judger = judger;
            return this;
        }

        public ExecutorTask build() {
            return new ExecutorTask(this);
        }
    }
}
