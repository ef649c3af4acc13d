package com.jt.heydo.data.event;

import com.jt.heydo.data.model_new.UserInfo;

/**
 * Event types posted on the EventBus.
 */
public class Event {

    /**
     * Posted after the signed-in account has changed; subscribers redraw from getUserInfo().
     */
    public static class UserInfoEvent {
        private UserInfo userInfo;

        public UserInfoEvent(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
