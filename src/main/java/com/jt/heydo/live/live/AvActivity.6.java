package com.jt.heydo.live.live;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.live.presents.AvAnimatorExecutor1;
import com.jt.heydo.live.presents.AvAnimatorExecutor2;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Random;

/**
 * Live room screen. Gifts, likes, admin changes and mutes go to the room through mConversation as
 * JSON messages. One-to-one call signalling goes through testConversation as "&"-delimited
 * strings. Local UI and balance change only inside the send success callbacks.
 */
public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView, RobotView, MemberView {

    private LiveEntity liveEntity; //直播间的模型
    private  String mHostIdentifier;
    private UserInfo mSelfUserInfo; //存储个人信息的模型
    private HeydoApplication mHeydoApplication;

    private TIMConversation mConversation; //主要会话

    private TIMConversation testConversation;//用于1v1的会话




    private TextView btn_gift_send;


    private  GiftEntity giftSelected;
    /**
     * Combo counter for the selected gift. It is 1 for a fresh send and grows while continuous
     * sends stay within 3000 ms of each other.
     */
    private  int giftCnt = 0;
    private  long giftSendTime = 0L; //记录上次送礼的时间
    private long timestamp = 0L; //本轮连击开始的时间

    //连击Button的回调
    private Runnable giftSendBtnTimerTask;

    private PeriscopeLayout periscope_layout;








    private TextView num_ticket;
    /**
     * Room-wide ticket total, written back into liveEntity's room. The separate field ticket is
     * the total shown in num_ticket; both grow by the same amount per confirmed gift.
     */
    private  long room_ticket;

    private long ticket;
    private TextView tv_num_surplus_diamond;



    private int likeCnt;




    //群成员UI有关的变量
    private HashMap<String, UserEntity> memberMap;


    private  TextView dialog_tv_setadmin;
    private  TextView dialog_btn_forbiden;






    /**
     * Sends the selected gift to the room. The balance check uses the local diamond count, which
     * is lowered only after a send succeeds. A tap that lands before an earlier send is confirmed
     * is therefore checked against the balance from before that send.
     */
    private void sendGiftMsg() {
        if (giftSelected == null)
            return;
        if (giftSelected.getPrice() > mSelfUserInfo.getUser().getDiamond()) {
            ToastUtil.shortShow(AvActivity.this, "您当前余额不足，请充值");
            return;
        }
        final long now = System.currentTimeMillis();
        // Continuity 1 marks a combo gift. For all other gifts every send counts as 1.
        if (giftSelected.getContinuity() == 1) {
            // The 3000 ms window is measured from the previous send, not from the start of the
            // combo. A send at 0, 2500 and 5000 ms gives counts 1, 2 and 3, while 0 then 3100 ms
            // gives 1 and 1.
            if (now - giftSendTime < 3000L) {
                giftCnt++;
            } else {
                // A new combo starts here. The start time goes into the message, the combo timer
                // task is scheduled 100 ms later, and the send button is reshaped into the 73 dp
                // combo button.
                giftCnt = 1;
                timestamp = now;
                btn_gift_send.postDelayed(giftSendBtnTimerTask, 100);
                ((RelativeLayout.LayoutParams) btn_gift_send.getLayoutParams()).height = DeviceUtil.dp_to_px(this, 73);
                ((RelativeLayout.LayoutParams) btn_gift_send.getLayoutParams()).width = DeviceUtil.dp_to_px(this, 73);
                btn_gift_send.setLayoutParams(btn_gift_send.getLayoutParams());
                btn_gift_send.setPadding(0, DeviceUtil.dp_to_px(this, 37), 0, 0);
                btn_gift_send.setGravity(Gravity.CENTER_HORIZONTAL);
                btn_gift_send.setShadowLayer(1f, 0f, -2f, 0xff686868);
                btn_gift_send.setBackgroundResource(R.drawable.lianji);
            }
            // This is updated on every combo send so the window keeps sliding. Non-combo gifts
            // leave it untouched.
            giftSendTime = now;
        } else {
            giftCnt = 1;
        }

        final MsgEntity item = new MsgEntity();
        item.animation_type = giftSelected.getAnimation_type();
        item.cnt = giftCnt;
        item.giftId = giftSelected.getId();
        item.logo = mSelfUserInfo.getUser().getLogo_big();
        item.giftLogo = giftSelected.getLogo();
        item.giftName = giftSelected.getName();
        item.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        item.messageTypeKey = 2; //礼物
        item.nickname = mSelfUserInfo.getUser().getNickname();
        item.ticket = giftSelected.getTicket();
        // This is the combo start time, shared by every message of one combo. Non-combo gifts
        // carry whatever start time the last combo left here.
        item.timestamp = timestamp;
        item.level = mSelfUserInfo.getUser().getLevel_desc();

        String content = item.toJson();
        // The price is captured now because the callback may run after giftSelected has changed.
        // The diamonds deducted then match the gift that was sent.
        final int giftPrice = giftSelected.getPrice();

        Log.e("AvActivity", "onGiftSend " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes() uses the platform default charset, which on Android is UTF-8. That matches
        // the "utf-8" decode in the success callback.
        elem.setData(content.getBytes());
        elem.setDesc("0");


        // A return of 1 from addElement is treated as failure and nothing is sent. Any other value
        // goes ahead.
        if (1 == Tim.addElement(elem)) {
            Toast.makeText(getApplicationContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
        } else {

            mConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功
                    // Element 0 is the only element this message carries.
                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "msgSystem send groupmsg enter  success :" + content);

                            // Animation type 1 is played by AvAnimatorExecutor2, and every other
                            // value by AvAnimatorExecutor1.
                            if (item.animation_type == 1) {//动画效果的不同
                                AvAnimatorExecutor2.getInstance().addGift(item);
                            } else {
                                AvAnimatorExecutor1.getInstance().addGift(item);
                            }


                        // The deduction uses the balance at callback time, so gifts confirmed out
                        // of order still subtract each price once. Example: 100 diamonds and two
                        // confirmed 30-diamond gifts leave 40.
                        long diamond = mSelfUserInfo.getUser().getDiamond();
                        mSelfUserInfo.getUser().setDiamond(diamond - giftPrice);
                        tv_num_surplus_diamond.setText(String.valueOf(diamond - giftPrice));
                        ticket += item.ticket;
                        room_ticket += item.ticket;
                        liveEntity.getRoom().setTicket(room_ticket);
                        num_ticket.setText(getString(R.string.total_ticket, ticket));
                        uploadGiftSendInfo(item);
                        AvChatEntity chatEntity = new AvChatEntity();
                        chatEntity.uid = item.messageSenderIdKey;
                        chatEntity.user_name = item.nickname;
                        chatEntity.msg_content = getString(R.string.room_send_gift, item.giftName);
                        chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_GIFT;
                        chatEntity.level_desc = item.level;
                        showTextMessage(chatEntity);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Sends one like on behalf of userEntity. Nothing happens when the room conversation is not
     * set.
     */
    private void sendLikeMsg(final UserEntity userEntity) {//发送点赞
        if (mConversation != null) {
            // The index is in 0..7. The same index goes into the message and into addHeart, so the
            // local heart uses the variant that was sent.
            final int index = new Random().nextInt(8);
            final MsgEntity item = new MsgEntity();
            item.messageTypeKey = 1;
            item.messageSenderIdKey = userEntity.get_uid();
            item.likeIndex = index;
            item.nickname = userEntity.getNickname();
            item.level = userEntity.getLevel_desc();

            String content = item.toJson();
            Log.e("AvActivity", "onGiftSend " + content);
            final TIMMessage Tim = new TIMMessage();
            //添加文本内容
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(content.getBytes());
            elem.setDesc("0");

            if (1 != Tim.addElement(elem))

            {
                mConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                    @Override
                    public void onError(int code, String desc) {//发送消息失败
                        Log.e("AvActivity", "enter error" + code + ": " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                        TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                        try {
                            String content = new String(elem.getData(), "utf-8");
                            LogUtil.e("biwei", "send like success " + content);
                            periscope_layout.addHeart(index);
                            likeCnt++;
                            // The flag is set after the first shown line. Later likes from the
                            // same user only add hearts and a count.
                            if (userEntity.getHasPraised() == 0) {//如果已经点过赞，则不显示
                                AvChatEntity chatEntity = new AvChatEntity();
                                chatEntity.uid = item.messageSenderIdKey;
                                chatEntity.user_name = item.nickname;
                                chatEntity.msg_content = getString(R.string.room_send_praise);
                                chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_PRAISE;
                                chatEntity.level_desc = item.level;
                                showTextMessage(chatEntity);
                                userEntity.setHasPraised(1);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Message type 7 grants admin and 8 revokes it.
     */
    private void sendSetAdminMsg(final boolean isToAdmin, final UserEntity userEntity) {//isToAdmin为true时设为管理员，否则取消管理员
        final MsgEntity item = new MsgEntity();


        item.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        item.messageTypeKey = isToAdmin ? 7 : 8;
        item.nickname = mSelfUserInfo.getUser().getNickname();
        item.uid = userEntity.get_uid();
        String content = item.toJson();
        Log.e("AvActivity", "onGiftSend " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");


        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
        } else

        {

            mConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        LogUtil.e("biwei", "set admin success " + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The target's uid must already be a key in memberMap. Otherwise get returns
                    // null and this line throws inside the callback.
                    memberMap.get(userEntity.get_uid()).setIs_admin(isToAdmin ? 1 : 0);
                    LogUtil.e("Biwei", Thread.currentThread().getName());
                    // The dialog button now offers the reverse action: "cancel admin" after
                    // granting and "set admin" after revoking.
                    if (isToAdmin) {
                        dialog_tv_setadmin.setText(R.string.cancel_admin);
                        dialog_tv_setadmin.setTextColor(0xffcecece);
                    } else {
                        dialog_tv_setadmin.setText(R.string.set_admin);
                        dialog_tv_setadmin.setTextColor(0xff24a4ff);
                    }
                }
            });
        }
    }

    /**
     * Mutes userEntity in the room with message type 6. Admins and the host are skipped silently,
     * with no message and no UI change.
     */
    private void sendBlockSpeakMsg(final UserEntity userEntity) {
        if (userEntity.getIs_admin() == 1) {
            return;
        }
        if(userEntity.get_uid().equals(mHostIdentifier)) {
            return;
        }


        final MsgEntity item = new MsgEntity();
        item.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        item.messageTypeKey = 6;
        item.nickname = mSelfUserInfo.getUser().getNickname();
        item.uid = userEntity.get_uid();
        String content = item.toJson();
        Log.e("AvActivity", "onGiftSend " + content);
        final TIMMessage Tim = new TIMMessage();

        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");


        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
        } else

        {

            mConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        LogUtil.e("biwei", "set admin success " + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // As with admin changes, the uid must already be in memberMap. The button
                    // label is struck through rather than swapped.
                    memberMap.get(userEntity.get_uid()).setIs_block_speak(1);
                    setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
                }
            });
        }
    }

    /**
     * Sends a one-to-one call invitation, code 4, to identifier. The payload is
     * "uid&code&nickname&identifier&" with a trailing "&". A nickname or identifier containing "&"
     * would shift every later field.
     */
    private void sendVCInvitation(String identifier) {
        // This is called before the message is built, so it runs even when addElement fails.
        mHeydoApplication.enterPlusPlus();
        String content = mSelfUserInfo.getUser().get_uid() + "&4&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        Log.d("AvActivity", "inviteVC sendVCInvitation " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");
        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "enter error", Toast.LENGTH_SHORT).show();
        } else

        {
            // testConversation is replaced with a conversation for this peer on every one-to-one
            // send. It always points at the last peer messaged.
            testConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊或群组
                    identifier);       //会话对方用户帐号

            testConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "inviteVC sendVCInvitation send groupmsg enter  success :" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }//并没有改变消息队列
                }
            });
        }
    }

    /**
     * Sends a voice reply in the same delimited format: code 7 when isToStudent, otherwise 8. In
     * the JSON room messages above, 7 and 8 mean admin changes. Only the format, JSON or
     * "&"-delimited, separates the two meanings.
     */
    private void sendVoiceACK(boolean isToStudent, String identifier) {
        mHeydoApplication.enterPlusPlus();
        String content;
        if (isToStudent) {
            content = mSelfUserInfo.getUser().get_uid() + "&7&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        } else {
            content = mSelfUserInfo.getUser().get_uid() + "&8&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        }

        Log.d("AvActivity", "inviteVC sendVCInvitation " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");
        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "enter error", Toast.LENGTH_SHORT).show();
        } else

        {
            testConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊或群组
                    identifier);       //会话对方用户帐号

            testConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "inviteVC sendVCInvitation send groupmsg enter  success :" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }//并没有改变消息队列
                }

            });
        }
    }

    /**
     * Sends a video reply in the delimited format: code 9 when isToStudent, otherwise 10. Codes of
     * two digits still sit between single "&" separators.
     */
    private void sendVideoACK(boolean isToStudent, String identifier) {
        mHeydoApplication.enterPlusPlus();
        String content;
        if (isToStudent) {
            content = mSelfUserInfo.getUser().get_uid() + "&9&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        } else {
            content = mSelfUserInfo.getUser().get_uid() + "&10&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        }

        Log.d("AvActivity", "inviteVC sendVCInvitation " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");
        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "enter error", Toast.LENGTH_SHORT).show();
        } else

        {
            testConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊或群组
                    identifier);       //会话对方用户帐号

            testConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "inviteVC sendVCInvitation send groupmsg enter  success :" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }//并没有改变消息队列
                }

            });
        }
    }

    /**
     * Sends code 11 to identifier. Unlike the other one-to-one sends, a failed addElement here
     * gives no toast and simply sends nothing.
     */
    private void sendCloseVideoMsg(String identifier) {
        //发送关闭视频的消息
        mHeydoApplication.enterPlusPlus();
            String content = mSelfUserInfo.getUser().get_uid() + "&11&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        Log.d("AvActivity", "inviteVC sendVCInvitation " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");
        if (1 != Tim.addElement(elem))
        {
            testConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊或群组
                    identifier);       //会话对方用户帐号

            testConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "inviteVC sendVCInvitation send groupmsg enter  success :" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }//并没有改变消息队列
                }

            });
        }
    }

    //语义理解：回答一个邀请是否可以
    private void anwserVCInvitation(String identifier, boolean anwser) {

        // Code 5 answers the invitation with true and code 6 with false. The reply goes to the
        // inviter's identifier, not to the room.
        mHeydoApplication.enterPlusPlus();
        String content;
        if (anwser) {
            content = mSelfUserInfo.getUser().get_uid() + "&5&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        } else {
            content = mSelfUserInfo.getUser().get_uid() + "&6&" + mSelfUserInfo.getUser().getNickname() + "&" + identifier + "&";  //参数多的用json传,其它格式不要改
        }

        Log.d("AvActivity", "anwserVCInvitation " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");
        if (1 == Tim.addElement(elem))

        {
            Toast.makeText(getApplicationContext(), "enter error", Toast.LENGTH_SHORT).show();
        } else

        {
            testConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,    //会话类型：单聊或群组
                    identifier);       //会话对方用户帐号

            testConversation.sendMessage(Tim, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    Log.e("AvActivity", "enter error" + code + ": " + desc);
                }

                @Override
                public void onSuccess(TIMMessage TIMMessage) {//发送消息成功

                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "anwserVCInvitation send groupmsg enter  success :" + content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }//并没有改变消息队列
                }

            });
        }
    }


    /**
     * Video is closed before the exit message is sent for the current user.
     */
    private void onMemberExit() {
        onCloseVideo();
        sendExitMsg(mSelfUserInfo);
    }

}
