// Working replacement for the Tencent IM SDK (in-process, memory only): one part of a message.
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();

    /** A copy for the receiver's history, so that sender and receiver never share an element. */
    abstract TIMElem copy();

    /** Payload size in bytes, for the message size limits. */
    abstract int payloadSize();
}
