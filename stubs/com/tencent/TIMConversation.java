// Working replacement for the Tencent IM SDK (in-process, memory only): a conversation handle.
package com.tencent;

import java.util.List;

/**
 * Names one conversation (type and peer) of one identity; its history lives in the hub. The
 * handle keeps working after deleteConversation: sending through it, or receiving in it, lists
 * the conversation again.
 */
public class TIMConversation {

    private final String identity;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(String identity, TIMConversationType type, String peer) {
        this.identity = identity;
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    /**
     * Stores the message in this history and delivers a copy to the other side: for C2C to the
     * peer user, for Group to every other user's session that holds the group. The callback
     * gets the same message back, or 85 when it is too long.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMHub.send(this, msg, cb);
    }

    /**
     * The newest `count` messages (sent and received), newest first; with `last` only those
     * older than it. Answered on the main thread.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        TIMHub.history(this, count, last, cb);
    }

    /** Marks every received message read. */
    public void setReadMessage() {
        TIMHub.markRead(this, null);
    }

    /** Marks received messages read up to and including `msg`. */
    public void setReadMessage(TIMMessage msg) {
        if (msg == null) {
            TIMHub.markRead(this, null);
        } else {
            TIMHub.markRead(this, msg);
        }
    }

    /** Received messages not read yet. */
    public long getUnreadMessageNum() {
        return TIMHub.unread(this);
    }

    /** C2C: the other user's identifier; Group: the group id; System: "". */
    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The identity whose conversation this is; null for one got while logged out. */
    String identity() {
        return identity;
    }
}
