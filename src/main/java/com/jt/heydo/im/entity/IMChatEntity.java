/*
 * Holds one chat message's display data: the Tencent IM message, its element, the sender flag, the
 * time, the status, the conversation type and the user to show. IMChatListAdapter reads getElem,
 * isSelf, getTime and getUserEntity to pick and fill a row. The element is private behind
 * accessors, while the other fields are public and can also be read directly.
 */
package com.jt.heydo.im.entity;

import com.jt.heydo.core.base.entity.BaseEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public class IMChatEntity extends BaseEntity {

    public  TIMConversationType type; //当前会话类型
    /**
     * Decides whether the adapter uses the right-hand (sent) or left-hand (received) layout; its
     * setter is named setIsSelf.
     */
    public boolean isSelf;//当前信息是否为自己发送
    public  UserEntity userEntity;
    public  int imType = 0;
    /**
     * The adapter compares this between neighbouring entries to decide whether to show a time
     * header.
     */
    public long time;//聊天时间
    public  TIMMessageStatus status;//状态
    public  TIMMessage message;

    public enum ChatType{
        TEXT,GIFT,FLOWER
    }

    public ChatType chatType;

    public GiftEntity giftEntity;



    /**
     * Must be set before the entity reaches the adapter, which dereferences it to choose the row
     * type.
     */
    private TIMElem elem;




    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }




    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    public boolean isSelf() {
        return isSelf;
    }

    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }
    public TIMMessageStatus getStatus() {
        return status;
    }

    public void setStatus(TIMMessageStatus status) {
        this.status = status;
    }





    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMElem getElem() {
        return elem;
    }

    public void setElem(TIMElem elem) {
        this.elem = elem;
    }
}
