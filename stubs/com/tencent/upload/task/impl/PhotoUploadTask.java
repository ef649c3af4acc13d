// Working replacement for the Tencent cloud upload SDK (sends files to the app server): uploads one picture.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file path, the bucket and the signature to send it with, and the listener to tell.
 */
public class PhotoUploadTask implements ITask {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private final int taskId = SEQ.incrementAndGet();
    private final String filePath;
    private final IUploadTaskListener listener;
    private volatile String bucket = "";
    private volatile String auth = "";

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket == null ? "" : bucket;
    }

    public void setAuth(String auth) {
        this.auth = auth == null ? "" : auth;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getAuth() {
        return auth;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
