package com.jt.heydo.data.model;

/**
 * A member of a video room, looked up by identifier (AvActivity.findMemberInfo). Not parsed from
 * JSON.
 */
public class MemberInfo {
    private String userPhone;

    public String getUserPhone() {
        return userPhone;
    }
}
