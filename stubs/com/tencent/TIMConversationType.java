// Working replacement for the Tencent IM SDK (in-process, memory only): kinds of conversation.
package com.tencent;

public enum TIMConversationType {
    /** One-to-one chat; the peer is the other user's identifier. */
    C2C,
    /** Group chat; the peer is the group id. */
    Group,
    /** System notices; the peer is "". */
    System
}
