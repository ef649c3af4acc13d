/*
 * One chat-list row: sender name, text, uid, a level value that defaults to "1", and a category
 * that ChatMsgListAdapter switches on to style the row.
 */
package com.jt.heydo.live.entity;

import com.jt.heydo.core.base.entity.BaseEntity_1;

public class AvChatEntity extends BaseEntity_1 {
	public MSG_Category msg_category;
	public String user_name;
	public String msg_content;
	public String level_desc = "1";
	public String uid;

	public static enum MSG_Category {
		MSG_TEXT,
		MSG_PRAISE,
		MSG_GIFT,
		MSG_SYSTEM,
		MSG_ENTER_LOW,
		MSG_ENTER_HIGH
	}
}
