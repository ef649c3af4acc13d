/*
 * Callbacks to show a member-control dialog and fetch member info.
 */
package com.jt.heydo.presenters.viewinface;

public interface MemberView {


    void showMemberCtrlDialog(String name);


    void getMemberInfo(int kickoutImgViewId);
}
