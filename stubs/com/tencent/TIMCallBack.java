// Working replacement for the Tencent IM SDK (in-process, memory only): result of a call that returns nothing.
package com.tencent;

/**
 * Answered on the main thread.
 */
public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
