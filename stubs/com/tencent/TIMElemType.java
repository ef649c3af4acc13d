// Working replacement for the Tencent IM SDK (in-process, memory only): kinds of message element.
package com.tencent;

/**
 * Only Text and Custom elements can be built here; the other kinds exist so that callers can
 * test for them.
 */
public enum TIMElemType {
    Text,
    Custom,
    Image,
    File,
    Sound,
    GroupTips,
    Video
}
