// Working replacement for the Tencent IM SDK (in-process, memory only): result of a call that returns a value.
package com.tencent;

/**
 * Answered on the main thread.
 */
public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T t);
}
