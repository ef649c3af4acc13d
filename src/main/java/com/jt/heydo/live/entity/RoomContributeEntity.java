/*
 * One entry of a room contribution list: a UserEntity and the ticket total tied to it, exposed
 * through plain getters and setters.
 */
package com.jt.heydo.live.entity;

import com.jt.heydo.core.base.entity.BaseEntity;
import com.jt.heydo.data.model_new.UserEntity;

public class RoomContributeEntity extends BaseEntity {
    private int room_contribute_ticket;
    private UserEntity user;

    public int getRoom_contribute_ticket() {
        return room_contribute_ticket;
    }

    public void setRoom_contribute_ticket(int room_contribute_ticket) {
        this.room_contribute_ticket = room_contribute_ticket;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
