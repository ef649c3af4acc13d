// Working replacement for the Tencent cloud upload SDK (sends files to the app server): runs upload tasks.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one at a time on a worker thread. Each file is the body of
 * POST &lt;base&gt;upload?bucket=..&amp;sign=..&amp;file=&lt;file name&gt;, base being System property
 * "heydo.base_url" (default http://localhost:18089/); the server answers 200 with
 * {"url":"..."} or an HTTP error. The listener hears the outcome on the worker thread.
 */
public class UploadManager {

    /** The file does not exist or cannot be read. */
    public static final int ERR_NO_FILE = -1;
    /** No connection, or it broke. */
    public static final int ERR_NETWORK = -2;
    /** 200 without a "url" in the answer. */
    public static final int ERR_BAD_REPLY = -3;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "upload-worker");
            t.setDaemon(true);
            return t;
        }
    });
    /** Tasks not finished yet, by id; the value is the open connection once sending. */
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private static final class Job {
        volatile boolean canceled;
        volatile HttpURLConnection connection;
    }

    /**
     * All four arguments are ignored in this stub, unlike the real SDK, which uses the app id to
     * reach its cloud storage; here every file goes to the app server at heydo.base_url instead.
     */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    /** Queues the task; false when the manager is closed or the task is not a PhotoUploadTask. */
    public boolean upload(ITask task) {
        if (closed || !(task instanceof PhotoUploadTask)) {
            return false;
        }
        final PhotoUploadTask photo = (PhotoUploadTask) task;
        final Job job = new Job();
        jobs.put(photo.getTaskId(), job);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(photo, job);
                } finally {
                    jobs.remove(photo.getTaskId());
                }
            }
        });
        return true;
    }

    /** Stops a waiting or running task; its listener then hears only CANCELED. */
    public boolean cancel(int taskId) {
        Job job = jobs.get(taskId);
        if (job == null) {
            return false;
        }
        job.canceled = true;
        HttpURLConnection c = job.connection;
        if (c != null) {
            c.disconnect();
        }
        return true;
    }

    /** Cancels every task and stops the worker. */
    public void close() {
        closed = true;
        for (Integer id : jobs.keySet()) {
            cancel(id);
        }
        worker.shutdown();
    }

    private void send(PhotoUploadTask task, Job job) {
        IUploadTaskListener l = task.getListener();
        if (l == null) {
            l = new SilentListener();
        }
        if (job.canceled) {
            l.onUploadStateChange(ITask.TaskState.CANCELED);
            return;
        }
        File file = task.getFilePath() == null ? null : new File(task.getFilePath());
        if (file == null || !file.isFile() || !file.canRead()) {
            l.onUploadStateChange(ITask.TaskState.FAILED);
            l.onUploadFailed(ERR_NO_FILE, "file not found: " + task.getFilePath());
            return;
        }
        l.onUploadStateChange(ITask.TaskState.SENDING);
        HttpURLConnection c = null;
        try {
            String base = System.getProperty("heydo.base_url", "http://localhost:18089/");
            if (!base.endsWith("/")) {
                base += "/";
            }
            // Bucket and sign travel as plain query parameters to this app server rather than to
            // the cloud service the real SDK uploads to, and the file is sent as the whole raw
            // request body.
            URL url = new URL(base + "upload?bucket=" + enc(task.getBucket())
                    + "&sign=" + enc(task.getAuth()) + "&file=" + enc(file.getName()));
            c = (HttpURLConnection) url.openConnection();
            job.connection = c;
            if (job.canceled) {
                throw new IOException("canceled");
            }
            long total = file.length();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            c.setFixedLengthStreamingMode(total);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = c.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    l.onUploadProgress(total, sent);
                }
            } finally {
                in.close();
                out.close();
            }
            int code = c.getResponseCode();
            if (code != 200) {
                String body = read(c.getErrorStream());
                l.onUploadStateChange(ITask.TaskState.FAILED);
                l.onUploadFailed(code, body.length() > 0 ? body : "HTTP " + code);
                return;
            }
            String body = read(c.getInputStream());
            String address = null;
            try {
                address = new JSONObject(body).optString("url", null);
            } catch (Exception e) {
                // not JSON: handled below
            }
            if (address == null || address.length() == 0) {
                l.onUploadStateChange(ITask.TaskState.FAILED);
                l.onUploadFailed(ERR_BAD_REPLY, "no url in answer: " + body);
                return;
            }
            FileInfo info = new FileInfo();
            info.url = address;
            l.onUploadStateChange(ITask.TaskState.SUCCEED);
            l.onUploadSucceed(info);
        } catch (IOException e) {
            if (job.canceled) {
                l.onUploadStateChange(ITask.TaskState.CANCELED);
            } else {
                l.onUploadStateChange(ITask.TaskState.FAILED);
                l.onUploadFailed(ERR_NETWORK, String.valueOf(e));
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static final class SilentListener implements IUploadTaskListener {
        @Override
        public void onUploadSucceed(FileInfo result) {
        }

        @Override
        public void onUploadFailed(int errorCode, String msg) {
        }

        @Override
        public void onUploadProgress(long totalSize, long sendSize) {
        }

        @Override
        public void onUploadStateChange(ITask.TaskState state) {
        }
    }
}
