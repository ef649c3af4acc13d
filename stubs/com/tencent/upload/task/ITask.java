// Working replacement for the Tencent cloud upload SDK (sends files to the app server): an upload task.
package com.tencent.upload.task;

public interface ITask {

    enum TaskState {
        WAITING,
        SENDING,
        SUCCEED,
        FAILED,
        CANCELED
    }

    /** Unique in the process. */
    int getTaskId();
}
