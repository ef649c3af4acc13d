package com.jt.heydo.message.entity;

import com.jt.heydo.data.model_new.UserEntity;
import com.tencent.TIMMessage;

/**
 * A private-message conversation row: the peer, the newest message and the unread count.
 */
public class PMEntity {
    private UserEntity user_entity;
    /** An IM SDK object, not JSON. */
    private transient TIMMessage message;
    private long num_of_unread_message;

    public UserEntity getUserEntity() {
        return user_entity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.user_entity = userEntity;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public long getNumOfUnReadMessage() {
        return num_of_unread_message;
    }

    public void setNumOfUnReadMessage(long numOfUnReadMessage) {
        this.num_of_unread_message = numOfUnReadMessage;
    }
}
