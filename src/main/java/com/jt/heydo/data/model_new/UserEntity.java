/*
 * Holds one user's profile under the JSON key names and turns stored codes into what the UI needs:
 * the gender code into text or a boolean, and the follow flag into a boolean through FollowEnum.
 * Identity rests on _uid alone: equals and hashCode both use it, so two objects with the same _uid
 * but different nicknames compare equal and collapse to one entry in a HashSet, and two objects
 * whose _uid is null are equal too. clone gives a separate object whose fields can be edited
 * without touching the original's.
 */
package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

import java.io.Serializable;

/**
 * A user profile. Also the whole body of the profile reply, so it carries BaseEntity's status
 * next to the user fields. Two users are equal when their _uid is.
 */
public class UserEntity extends BaseEntity implements Serializable, Cloneable {

    /**
     * Values of is_followed.
     */
    public enum FollowEnum {
        /**
         * isFollowed compares only against FOLLOW's value, so any other string, including null,
         * reads as not followed.
         */
        FOLLOW("1"), UNFOLLOW("0");

        private final String value;

        FollowEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Internal id: IM identifier and push alias. */
    private String _uid;
    /** Public id shown to users. */
    private String uid;
    private String nickname;
    private String logo;
    /** Avatar URL. */
    private String logo_big;
    /** Portrait / live cover URL. */
    private String poster;
    private String area;
    private String desc;
    /** "1" man, "2" woman. */
    private String gender;
    /** Level as a decimal integer. */
    private String level_desc;
    private long diamond;
    private long ticket;
    /**
     * These two counts stay raw strings, unlike diamond and ticket, which are parsed as longs.
     */
    private String total_ticket;
    private String contribute_ticket;
    /** Shown as the fans count. */
    private String followee_count;
    /** Shown as the following count. */
    private String follower_count;
    /** "1" or "0", see FollowEnum. */
    private String is_followed;
    private int is_admin;
    private int is_block_speak;
    private int has_praised;

    public String get_uid() {
        return _uid;
    }

    public void set_uid(String _uid) {
        this._uid = _uid;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo_big() {
        return logo_big;
    }

    public void setLogo_big(String logo_big) {
        this.logo_big = logo_big;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The gender as display text (the JSON holds the code "1" or "2").
     */
    public String getGender() {
        // Example: "1" gives "男", "2" gives "女", and null or any other code gives "", so callers
        // get empty text, never null.
        if ("1".equals(gender)) {
            return "男";
        }
        if ("2".equals(gender)) {
            return "女";
        }
        return "";
    }

    /**
     * True only for "1"; a null or unknown code also gives false, so !isMan() does not mean the
     * user is a woman.
     */
    public boolean isMan() {
        return "1".equals(gender);
    }

    public void setSexIsMan(boolean isMan) {
        // Writes only "1" or "2", so once this has been called getGender never returns "".
        this.gender = isMan ? "1" : "2";
    }

    public String getLevel_desc() {
        return level_desc;
    }

    public void setLevel_desc(String level_desc) {
        this.level_desc = level_desc;
    }

    public long getDiamond() {
        return diamond;
    }

    public void setDiamond(long diamond) {
        this.diamond = diamond;
    }

    public long getTicket() {
        return ticket;
    }

    public void setTicket(long ticket) {
        this.ticket = ticket;
    }

    public String getTotal_ticket() {
        return total_ticket;
    }

    public String getContribute_ticket() {
        return contribute_ticket;
    }

    public String getFolloweeCount() {
        return followee_count;
    }

    public void setFolloweeCount(String followeeCount) {
        this.followee_count = followeeCount;
    }

    public String getFollowerCount() {
        return follower_count;
    }

    public void setFollowerCount(String followerCount) {
        this.follower_count = followerCount;
    }

    public boolean isFollowed() {
        // The constant is the receiver of equals, so a null is_followed returns false instead of
        // throwing.
        return FollowEnum.FOLLOW.getValue().equals(is_followed);
    }

    public void setIsFollowed(String isFollowed) {
        // Takes the raw string; pass FollowEnum.FOLLOW.getValue() or UNFOLLOW.getValue() to keep
        // the "1"/"0" codes that isFollowed reads.
        this.is_followed = isFollowed;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getIs_block_speak() {
        return is_block_speak;
    }

    public void setIs_block_speak(int is_block_speak) {
        this.is_block_speak = is_block_speak;
    }

    public int getHasPraised() {
        return has_praised;
    }

    public void setHasPraised(int hasPraised) {
        this.has_praised = hasPraised;
    }

    /**
     * Shallow copy; every field is a String or a primitive.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only when the class lacks Cloneable, which this class
            // implements, so the path cannot be reached and clone needs no throws clause.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclass instances with the same _uid, and gives false for null.
        if (!(o instanceof UserEntity)) {
            return false;
        }
        String other = ((UserEntity) o)._uid;
        // Null-aware comparison: two null ids are equal, and a null id never equals a non-null
        // one.
        return _uid == null ? other == null : _uid.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal _uid gives an equal hash, and a null _uid hashes to 0.
        return _uid == null ? 0 : _uid.hashCode();
    }
}
