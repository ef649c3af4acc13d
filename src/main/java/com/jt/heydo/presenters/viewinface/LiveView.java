package com.jt.heydo.presenters.viewinface;

import com.tencent.av.TIMAvManager;

/**
 * Member callbacks receive both the identifier and a display name.
 */
public interface LiveView extends MvpView {

    /**
     * 有成员加入
     *
     * @param identifier
     */
    void memberJoin(String identifier, String name);// 成员加入直播

    /**
     * 有成员退出
     *
     * @param identifier
     */
    void memberQuit(String identifier, String name);// 成员退出直播

    /**
     * 刷新成员头像及昵称
     */
    void refreshUI(String id);

    void refreshText(String text, String account);


    /**
     * 显示Video画面
     *
     * @param isVideoLand
     * @param device
     */
    void showVideoView(boolean isVideoLand, String device);

    /**
     * 显示邀请
     */
    boolean showInviteView(String name);

    /**
     * 取消某个用户的参与
     */
    void cancelInviteView(String num);

    /**
     * 显示房主连麦时小头像上的取消按钮
     */
    void cancelMemberView(String num);

    /**
     * 显示邀请对话框
     */
    void showInviteDialog();


    /**
     * 隐藏邀请对话框
     */
    void hideInviteDialog();


    /**
     * 准备退出直播
     */
    void readyToQuit();


    /**
     * 刷新点赞
     */
    void refreshThumbUp();


    /**
     * 推流成功
     * @param streamRes
     */
    void pushStreamSucc(TIMAvManager.StreamRes streamRes);


    /**
     * 结束推流
     */
    void stopStreamSucc();


}
