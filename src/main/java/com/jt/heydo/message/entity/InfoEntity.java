package com.jt.heydo.message.entity;

import com.jt.heydo.data.model_new.UserEntity;

/**
 * A "new follower" notice: who followed me, when, and whether I follow them back.
 */
public class InfoEntity {
    private UserEntity user;
    private boolean is_followed;
    /** Seconds. */
    private long followed_at;

    public UserEntity getUser() {
        return user;
    }

    public boolean is_followed() {
        return is_followed;
    }

    public void setIs_followed(boolean is_followed) {
        this.is_followed = is_followed;
    }

    public long getFollowed_at() {
        return followed_at;
    }
}
