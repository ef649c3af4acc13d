/*
 * Plain holder with getters only, no setters and no constructor, so its private fields are filled
 * only from outside by reflection, such as a JSON parser, and otherwise stay null.
 */
package com.jt.heydo.personal.login;

/**
 * An account as UserCenter.saveUserInfo stores it: the profile and two service tokens.
 */
public class UserAccount {

    private UserProfile userProfile;
    private String ossToken;
    private String tvToken;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getOssToken() {
        return ossToken;
    }

    public String getTvToken() {
        return tvToken;
    }

    /**
     * Static nested class, so a parser can create it without an outer UserAccount instance.
     */
    public static class UserProfile {
        private String userID;
        private String username;
        private String avatarUrl;
        private String nickname;

        public String getUserID() {
            return userID;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
