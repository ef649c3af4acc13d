// Stand-in for the Tencent AV SDK (a device and renderer): accepts every call and shows no video; the room a context is in.
package com.tencent.av.sdk;

public class AVRoom {

    private final long roomId;

    AVRoom(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }
}
