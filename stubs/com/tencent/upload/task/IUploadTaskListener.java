// Working replacement for the Tencent cloud upload SDK (sends files to the app server): what an upload task reports.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

/**
 * Called on the manager's worker thread, not on the main thread.
 */
public interface IUploadTaskListener {

    void onUploadSucceed(FileInfo result);

    /** errorCode: the HTTP status of a refusal, or a negative code (see UploadManager). */
    void onUploadFailed(int errorCode, String msg);

    void onUploadProgress(long totalSize, long sendSize);

    void onUploadStateChange(ITask.TaskState state);
}
