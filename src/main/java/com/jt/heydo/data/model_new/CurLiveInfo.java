/*
 * Keeps the room being entered (host id, name and avatar, room number, counts, IM group id, the
 * room's LiveEntity and a request counter) in static fields, so the process holds one copy at a
 * time and each setter overwrites the value left by the previous room. Until a setter runs, the
 * String and entity fields read as null and the ints as 0.
 */
package com.jt.heydo.data.model_new;

/**
 * The room being entered, set by FcMainActivity before it starts AvActivity.
 */
public class CurLiveInfo {
    private static String hostID;
    private static String hostName;
    private static String hostAvator;
    private static int roomNum;
    private static int members;
    private static int admires;
    private static String chatId;
    private static LiveEntity liveEntity;
    /**
     * A plain int with no bounds check in its getter or setter; callers own any counting done with
     * it.
     */
    private static int currentRequestCount;

    public static String getHostID() {
        return hostID;
    }

    public static void setHostID(String hostID) {
        CurLiveInfo.hostID = hostID;
    }

    public static void setHostName(String hostName) {
        CurLiveInfo.hostName = hostName;
    }

    public static void setHostAvator(String hostAvator) {
        CurLiveInfo.hostAvator = hostAvator;
    }

    public static int getRoomNum() {
        return roomNum;
    }

    public static void setRoomNum(int roomNum) {
        CurLiveInfo.roomNum = roomNum;
    }

    public static void setMembers(int members) {
        CurLiveInfo.members = members;
    }

    public static int getAdmires() {
        return admires;
    }

    public static void setAdmires(int admires) {
        CurLiveInfo.admires = admires;
    }

    public static String getChatId() {
        return chatId;
    }

    public static void setChatId(String chatId) {
        CurLiveInfo.chatId = chatId;
    }

    public static LiveEntity getLiveEntity() {
        return liveEntity;
    }

    /**
     * Stores the reference itself, so later changes to that entity, such as members added to its
     * list, show through getLiveEntity.
     */
    public static void setLiveEntity(LiveEntity liveEntity) {
        CurLiveInfo.liveEntity = liveEntity;
    }

    public static int getCurrentRequestCount() {
        return currentRequestCount;
    }

    public static void setCurrentRequestCount(int currentRequestCount) {
        CurLiveInfo.currentRequestCount = currentRequestCount;
    }
}
