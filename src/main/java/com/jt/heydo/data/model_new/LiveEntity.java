package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A live room with its host. Items of the live lists, and the whole body of the room reply.
 */
public class LiveEntity extends BaseEntity {
    /** The host. */
    private UserEntity user;
    private Room room;
    /** Empty, not null, when the JSON has no such key: AvActivity adds members to it. */
    private List<UserEntity> room_members = new ArrayList<UserEntity>();
    /** System notice shown on entering the room. */
    private String sys_info;

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public List<UserEntity> getRoomMembers() {
        return room_members;
    }

    public void setRoomMembers(List<UserEntity> roomMembers) {
        this.room_members = roomMembers;
    }

    public String getSys_info() {
        return sys_info;
    }

    /**
     * The room itself.
     */
    public static class Room {
        /** Numeric room id (AV room number). */
        private String id;
        /** Title. */
        private String name;
        private int member_count;
        private int love_count;
        /** IM group id. */
        private String chat_id;
        private String hls_url;
        private String rtmp_url;
        private long ticket;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getMemberCount() {
            return member_count;
        }

        public int getLoveCount() {
            return love_count;
        }

        public String getChatId() {
            return chat_id;
        }

        public String getHls_url() {
            return hls_url;
        }

        public void setHls_url(String hls_url) {
            this.hls_url = hls_url;
        }

        public String getRtmp_url() {
            return rtmp_url;
        }

        public void setRtmp_url(String rtmp_url) {
            this.rtmp_url = rtmp_url;
        }

        public long getTicket() {
            return ticket;
        }

        public void setTicket(long ticket) {
            this.ticket = ticket;
        }
    }
}
