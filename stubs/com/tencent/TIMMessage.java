// Working replacement for the Tencent IM SDK (in-process, memory only): a message.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of elements. Once sent it belongs to the sender's history (isSelf() true); each
 * receiver gets its own copy (isSelf() false) in its own history.
 */
public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();
    // Written by the hub under its lock, read from any thread.
    private volatile long timestamp = System.currentTimeMillis() / 1000L;
    private volatile TIMMessageStatus status = TIMMessageStatus.Sending;
    private volatile boolean self = true;
    private volatile boolean read = true;
    private volatile String sender;
    private volatile TIMConversation conversation;

    /**
     * Appends an element. Returns 0 on success, 1 for a null element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        synchronized (elements) {
            elements.add(elem);
        }
        return 0;
    }

    /** The element at index i, or null when there is none. */
    public TIMElem getElement(int i) {
        synchronized (elements) {
            return i >= 0 && i < elements.size() ? elements.get(i) : null;
        }
    }

    public int getElementCount() {
        synchronized (elements) {
            return elements.size();
        }
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** True when the logged-in user sent it. */
    public boolean isSelf() {
        return self;
    }

    /** Send time in seconds. */
    public long timestamp() {
        return timestamp;
    }

    /** The conversation that holds it; null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    // ---- used by the hub ----

    List<TIMElem> elementsCopy() {
        synchronized (elements) {
            return new ArrayList<>(elements);
        }
    }

    int payloadSize(TIMElemType type) {
        int size = 0;
        for (TIMElem e : elementsCopy()) {
            if (e.getType() == type) {
                size += e.payloadSize();
            }
        }
        return size;
    }

    /** Marks it sent by `sender` at `seconds`, held in `conv`. */
    void markSent(String sender, long seconds, TIMConversation conv) {
        this.sender = sender;
        this.timestamp = seconds;
        this.conversation = conv;
        this.status = TIMMessageStatus.SendSucc;
        this.self = true;
        this.read = true;
    }

    void markFailed() {
        this.status = TIMMessageStatus.SendFail;
    }

    /** The unread copy a receiver stores in `conv`. */
    TIMMessage copyFor(TIMConversation conv) {
        TIMMessage m = new TIMMessage();
        for (TIMElem e : elementsCopy()) {
            m.elements.add(e.copy());
        }
        m.sender = sender;
        m.timestamp = timestamp;
        m.conversation = conv;
        m.status = TIMMessageStatus.SendSucc;
        m.self = false;
        m.read = false;
        return m;
    }

    String sender() {
        return sender;
    }

    boolean isRead() {
        return read;
    }

    void setRead() {
        read = true;
    }
}
