package com.jt.heydo.data.model;

/**
 * Reply to the SMS code request; both values are sent back with the phone login. The fields are
 * read directly, so they are public and named as the JSON keys.
 */
public class SMSEntity {
    public String user_key;
    public String openId;
}
