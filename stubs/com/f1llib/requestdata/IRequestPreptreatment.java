// Replacement for the project's private com.f1llib library: a hook that may change a task before it is sent.
package com.f1llib.requestdata;

public interface IRequestPreptreatment {

    void preprogress(ExecutorTask task);
}
