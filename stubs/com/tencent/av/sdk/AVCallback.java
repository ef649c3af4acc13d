// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; answer of an asynchronous AV call.
package com.tencent.av.sdk;

/**
 * Answered on the main thread; result 0 (AVContext.AV_OK) is success.
 */
public interface AVCallback {

    void onComplete(int result, String message);
}
