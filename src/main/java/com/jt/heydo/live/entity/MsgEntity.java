/*
 * A flat live-room message that holds host, gift, like-count, sender and timing fields; toJson
 * turns the whole object into a JSON string with Gson.
 */
package com.jt.heydo.live.entity;

import com.google.gson.Gson;
import com.jt.heydo.core.base.entity.BaseEntity;

public class MsgEntity extends BaseEntity {
    //下播原因
    public String desc;
    public String uid;    //主播uid

    public String nickname;
    public String giftName;
    public String giftId;       //礼物ID
    public String giftLogo;
    public String logo;
    public String level;

    public int ticket;               //ticket_cost
    public int giftPrice;        //礼物代币
    public int cnt;

    public String message;
    public int maxCntMembers;   //视频房间人数
    //座驾相关 BEGIN =========
    public int animation_type = 0;
    //座驾相关 END =========

    public int likeIndex;
    public int likeCnt;              //直播间点赞数
    public String messageSenderIdKey;       //作者的用户ID
    public long timestamp;

    public int messageTypeKey;        //消息类型

    public long liveDuration;     //开播时长,毫秒

    /**
     * Builds a new Gson on each call and writes every non-transient field by its Java field name,
     * including fields inherited from BaseEntity, so renaming a field changes its JSON key.
     */
    public String toJson(){
		Gson gson = new Gson();
		return gson.toJson(this);
    }
}
