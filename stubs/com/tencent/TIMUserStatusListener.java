// Working replacement for the Tencent IM SDK (in-process, memory only): account status listener.
package com.tencent;

/**
 * Kept by TIMManager; this in-process replacement never forces a user offline and never
 * expires a signature, so neither method is called.
 */
public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
