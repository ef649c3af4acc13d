// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; a view slot of a room member (callers only keep arrays of it).
package com.tencent.av.sdk;

public class AVView {
}
