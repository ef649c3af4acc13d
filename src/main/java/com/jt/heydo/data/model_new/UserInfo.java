package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

/**
 * The signed-in account: the login reply (status, user, IM/AV signature) plus the client-side
 * role in the current room.
 */
public class UserInfo extends BaseEntity {
    private UserEntity user;
    private String sig;
    /** 1 host, 0 audience; set by the client, never read from JSON. */
    private transient int idStatus;

    public UserInfo() {
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    /**
     * The user's gender; false while no user is set.
     */
    public boolean isMan() {
        return user != null && user.isMan();
    }
}
