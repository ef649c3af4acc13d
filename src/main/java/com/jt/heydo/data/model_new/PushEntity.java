package com.jt.heydo.data.model_new;

/**
 * Custom content of a push message (PushReceiver, parsed with a plain Gson). Type 0 is shown as a
 * notification.
 */
public class PushEntity {
    private int type;
    private String room_id;
    private String title;
    private String content;

    public int getType() {
        return type;
    }

    public String getRoomId() {
        return room_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
