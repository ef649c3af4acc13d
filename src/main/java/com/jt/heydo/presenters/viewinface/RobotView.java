/*
 * Callbacks RobotHelper drives: robot entry and exit, server refill requests, and likes.
 */
package com.jt.heydo.presenters.viewinface;

import com.jt.heydo.data.model_new.UserEntity;

public interface RobotView {
    void onRobotEnter(UserEntity robot);
    void onRobotExit(UserEntity robot);
    void getRobotFromServer();
    void robotSendLike(UserEntity robot);
}
