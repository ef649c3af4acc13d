// Working replacement for the Tencent IM SDK (in-process, memory only): listener for incoming messages.
package com.tencent;

import java.util.List;

/**
 * Hears the messages other users send to the logged-in user: a batch with index 0 the newest,
 * on the main thread. The return value is ignored.
 */
public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
