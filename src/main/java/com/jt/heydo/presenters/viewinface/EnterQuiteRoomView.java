/*
 * Callbacks reporting room entry and exit results, and identifier arrays of members already
 * present, joining or leaving a live session.
 */
package com.jt.heydo.presenters.viewinface;

import com.jt.heydo.data.model_new.LiveEntity;

public interface EnterQuiteRoomView extends MvpView{


    void enterRoomComplete(int result, boolean isSucc);

    void alreadyInLive(String[] identifierArray);

    void memberJoinLive(String[] identifierArray);// 成员加入直播

    void memberQuiteLive(String[] identifierArray);// 成员退出直播

    void quiteRoomComplete(int result, boolean isSucc, LiveEntity ent);
}
