// Working replacement for the Tencent IM SDK (in-process, memory only): state of a message.
package com.tencent;

public enum TIMMessageStatus {
    /** Built, not sent yet. */
    Sending,
    /** Sent and stored (also every received message). */
    SendSucc,
    /** Refused by sendMessage; not stored. */
    SendFail,
    /** Deleted; callers skip such messages. Nothing here deletes single messages. */
    HasDeleted
}
