package com.jt.heydo.live.live;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.presents.AvAnimatorExecutor1;
import com.jt.heydo.live.presents.AvAnimatorExecutor2;
import com.jt.heydo.presenters.EnterLiveHelper;
import com.jt.heydo.presenters.MemberHelper;
import com.jt.heydo.presenters.RobotHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class AvActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView,
        RobotView, MemberView {
    private EditText et_msg_input;
    private int likeCnt;
    private long liveDuration;
    private LiveEntity liveEntity;
    private List<AvChatEntity> mArrayListChatEntity;
    private ChatMsgListAdapter mChatMsgListAdapter;
    private TIMConversation mConversation;
    private EnterLiveHelper mEnterRoomHelper;
    private HeydoApplication mHeydoApplication;
    private ListView mListViewMsgItems;
    private MemberHelper mMemberHelper;
    private RobotHelper mRobotHelper;
    private UserInfo mSelfUserInfo;
    private View msg_input_container;
    private TextView num_audience;
    private TextView num_ticket;
    private PeriscopeLayout periscope_layout;
    private long room_ticket;
    private long ticket;
    private boolean mIsBottom;
    private String mHostIdentifier;
    private HashMap<String, UserEntity> memberMap;
    private Handler mHandler;
    private int numOfPersonTotal;
    private int numOfAudience;

    private void sendTextMsg() {
        final String msg = et_msg_input.getText().toString();
        et_msg_input.setText("");
        if (msg.length() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendText(msg);
                }
            }).start();
        }
    }

    private void sendText(String msg) {
        if (msg.length() == 0)
            return;
        try {
            byte[] byte_num = msg.getBytes("utf8");
            if (byte_num.length > 160) {
                mHandler.sendEmptyMessage(1);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        final MsgEntity msgEntity = new MsgEntity();
        msgEntity.message = msg;
        msgEntity.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        msgEntity.messageTypeKey = 0;
        msgEntity.nickname = mSelfUserInfo.getUser().getNickname();
        msgEntity.level = mSelfUserInfo.getUser().getLevel_desc();

        if (mSelfUserInfo.getUser().getIs_block_speak() == 1) {
            // a muted user only sees the message locally
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AvChatEntity chatEntity = new AvChatEntity();
                    chatEntity.uid = msgEntity.messageSenderIdKey;
                    chatEntity.user_name = msgEntity.nickname;
                    chatEntity.msg_content = msgEntity.message;
                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_TEXT;
                    chatEntity.level_desc = msgEntity.level;
                    showTextMessage(chatEntity);
                }
            });
        } else {
            String message = msgEntity.toJson();
            TIMMessage Tim = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(message.getBytes());
            elem.setDesc("0");
            if (1 == Tim.addElement(elem)) {
                Toast.makeText(getApplicationContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
            } else {
                mConversation.sendMessage(Tim,
                        new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e("AvActivity", "enter error" + i + ": " + s);
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                                TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                                try {
                                    String content = new String(elem.getData(), "utf-8");
                                    AvChatEntity chatEntity = new AvChatEntity();
                                    chatEntity.uid = msgEntity.messageSenderIdKey;
                                    chatEntity.user_name = msgEntity.nickname;
                                    chatEntity.msg_content = msgEntity.message;
                                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_TEXT;
                                    chatEntity.level_desc = msgEntity.level;
                                    showTextMessage(chatEntity);
                                    msg_input_container.setVisibility(View.GONE);
                                    closeKeybord();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }

    }

    private void showTextMessage(AvChatEntity msgEntity) {
        Log.w("AvActivity", "showTextMessage ");
        if (mArrayListChatEntity.size() >= 300)
            mArrayListChatEntity.remove(0);
        mArrayListChatEntity.add(msgEntity);
        mChatMsgListAdapter.notifyDataSetChanged();
        mListViewMsgItems.setVisibility(View.VISIBLE);
        if (mListViewMsgItems.getCount() > 1) {
            if (mIsBottom)
                mListViewMsgItems.setSelection(0);
            else
                mListViewMsgItems.setSelection(mListViewMsgItems.getCount() - 1);
        }
    }

    private void handleCustomMsg(TIMElem elem) {
        Log.i("AvActivity", " inviteVC handleCustomMsg  ");
        try {
            TIMCustomElem custom = (TIMCustomElem) elem;
            byte[] mu = custom.getData();
            String json = new String(mu, "utf-8");
            Log.e("dev_user", "handle json is" + json);
            MsgEntity msgEntity = Dao.getMsgEntity(json);
            final AvChatEntity chatEntity = new AvChatEntity();
            chatEntity.uid = msgEntity.messageSenderIdKey;
            switch (msgEntity.messageTypeKey) {
                case 0:
                    chatEntity.user_name = msgEntity.nickname;
                    chatEntity.msg_content = msgEntity.message;
                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_TEXT;
                    chatEntity.level_desc = msgEntity.level;
                    showTextMessage(chatEntity);
                    break;
                case 1:
                    int index = msgEntity.likeIndex;
                    periscope_layout.addHeart(index);
                    likeCnt++;
                    if (memberMap.get(msgEntity.messageSenderIdKey) != null && memberMap.get(msgEntity.messageSenderIdKey).getHasPraised() == 0) {
                        chatEntity.user_name = msgEntity.nickname;
                        chatEntity.msg_content = getString(R.string.room_send_praise);
                        chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_PRAISE;
                        chatEntity.level_desc = msgEntity.level;
                        showTextMessage(chatEntity);
                        memberMap.get(msgEntity.messageSenderIdKey).setHasPraised(1);
                    }
                    break;
                case 2:
                    if (msgEntity.animation_type == 1) {
                        AvAnimatorExecutor2.getInstance().addGift(msgEntity);
                    } else {
                        AvAnimatorExecutor1.getInstance().addGift(msgEntity);
                    }
                    ticket += msgEntity.ticket;
                    if (mSelfUserInfo.getIdStatus() == 1) {
                        mSelfUserInfo.getUser().setTicket(msgEntity.ticket + mSelfUserInfo.getUser().getTicket());
                    }

                    room_ticket += msgEntity.ticket;
                    liveEntity.getRoom().setTicket(room_ticket);
                    num_ticket.setText(getString(R.string.total_ticket, String.valueOf(ticket)));
                    // 在列表加入一条消息
                    msgEntity.message = getString(R.string.room_send_gift, msgEntity.giftName);
                    chatEntity.user_name = msgEntity.nickname;
                    chatEntity.msg_content = getString(R.string.room_send_gift, msgEntity.giftName);
                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_GIFT;
                    chatEntity.level_desc = msgEntity.level;
                    showTextMessage(chatEntity);
                    break;
                case 4:
                    UserEntity userEntity = new UserEntity();
                    userEntity.set_uid(msgEntity.messageSenderIdKey);
                    userEntity.setNickname(msgEntity.nickname);
                    userEntity.setLogo_big(msgEntity.logo);
                    userEntity.setLevel_desc(msgEntity.level);
                    onMemberEnter(userEntity);
                    if (mSelfUserInfo.getIdStatus() == 1)
                        mRobotHelper.incRobotWithTrueUser();
                    break;
                case 5:
                    if (msgEntity.messageSenderIdKey.equals(mHostIdentifier)) {
                        numOfPersonTotal = msgEntity.maxCntMembers;
                        liveDuration = msgEntity.liveDuration;
                        likeCnt = msgEntity.likeCnt;
                        if (mSelfUserInfo.getIdStatus() == 1) {
                            closeAfterExitMsg(true, true);
                        } else {
                            closeAfterExitMsg(true, false);
                        }
                    } else {
                        onMemberExit(msgEntity.messageSenderIdKey);
                        if (mSelfUserInfo.getIdStatus() == 1)
                            mRobotHelper.decRobotWithTrueUser();
                    }
                    break;
                case 6:
                    if (msgEntity.uid.equals(mSelfUserInfo.getUser().get_uid())) {
                        mSelfUserInfo.getUser().setIs_block_speak(1);
                    }
                    if (memberMap.get(msgEntity.uid) != null) {
                        memberMap.get(msgEntity.uid).setIs_block_speak(1);
                    }
                    break;
                case 7:
                    if (msgEntity.uid.equals(mSelfUserInfo.getUser().get_uid())) {
                        mSelfUserInfo.getUser().setIs_admin(1);
                        ToastUtil.shortShow(this, "您已被主播设置为管理员");
                    } else {
                        if (memberMap.get(msgEntity.uid) != null) {
                            memberMap.get(msgEntity.uid).setIs_admin(1);
                        }
                    }
                    break;
                case 8:
                    if (msgEntity.uid.equals(mSelfUserInfo.getUser().get_uid())) {
                        mSelfUserInfo.getUser().setIs_admin(0);
                        ToastUtil.shortShow(this, "您已被主播取消管理员权限");

                    } else {
                        if (memberMap.get(msgEntity.uid) != null) {
                            memberMap.get(msgEntity.uid).setIs_admin(0);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("AvActivity", " handleCustomMsg  " + e);
        }

    }

    private void onMemberEnter(UserEntity userEntity) {
        boolean isExist = false;
        numOfPersonTotal++;
        if (memberMap.get(userEntity.get_uid()) != null)
            isExist = true;
        if (!isExist) {
            liveEntity.getRoomMembers().add(userEntity);
            memberMap.put(userEntity.get_uid(), userEntity);
            mMemberHelper.addMember(userEntity);
            numOfAudience++;
            num_audience.setText(String.valueOf(numOfAudience));
        }
        AvChatEntity chatEntity = new AvChatEntity();
        chatEntity.uid = userEntity.get_uid();
        chatEntity.user_name = userEntity.getNickname();
        chatEntity.msg_category = Integer.valueOf(userEntity.getLevel_desc()) < 40 ? AvChatEntity.MSG_Category.MSG_ENTER_LOW : AvChatEntity.MSG_Category.MSG_ENTER_HIGH;
        chatEntity.level_desc = userEntity.getLevel_desc();
        showTextMessage(chatEntity);
    }

    private void onMemberExit(String user_id) {
        UserEntity userEntity = memberMap.get(user_id);
        liveEntity.getRoomMembers().remove(userEntity);
        mMemberHelper.removeMember(userEntity);
        if (memberMap.remove(user_id) != null) {
            numOfAudience--;
            num_audience.setText(String.valueOf(numOfAudience));
        }

    }

    @Override
    public void showInviteDialog() {

    }

    @Override
    public void refreshText(String text, String name) {

    }

    @Override
    public void refreshThumbUp() {

    }

    @Override
    public void refreshUI(String id) {

    }

    @Override
    public boolean showInviteView(String id) {
        return false;
    }

    @Override
    public void cancelInviteView(String id) {

    }

    @Override
    public void cancelMemberView(String id) {

    }

    @Override
    public void memberJoin(String id, String name) {

    }

    @Override
    public void memberQuit(String id, String name) {

    }

    @Override
    public void hideInviteDialog() {

    }

    @Override
    public void pushStreamSucc(TIMAvManager.StreamRes streamRes) {

    }

    @Override
    public void stopStreamSucc() {

    }

    private void sendEnterMsg(UserInfo userInfo) {
        mHeydoApplication.enterPlusPlus();
        MsgEntity entity = new MsgEntity();
        entity.logo = userInfo.getUser().getLogo_big();
        entity.messageSenderIdKey = userInfo.getUser().get_uid();
        entity.nickname = userInfo.getUser().getNickname();
        entity.messageTypeKey = 4;
        entity.uid = userInfo.getUser().getUid();
        entity.level = userInfo.getUser().getLevel_desc();
        String message = entity.toJson();
        Log.e("AvActivity", "onMemberEnter " + message);
        TIMMessage Tim = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(message.getBytes());
        elem.setDesc("0");
        if (1 != Tim.addElement(elem)) {
            mConversation.sendMessage(Tim,
                    new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e("AvActivity", "enter error" + i + ": " + s);
                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                            try {
                                String content = new String(elem.getData(), "utf-8");
                                Log.i("AvActivity", "msgSystem send groupmsg enter  success :" + content);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    private void sendExitMsg(UserInfo userInfo) {
        MsgEntity entity = new MsgEntity();
        entity.messageSenderIdKey = userInfo.getUser().get_uid();
        entity.messageTypeKey = 5;

        if (userInfo.getIdStatus() == 1) {
            entity.maxCntMembers = numOfPersonTotal;
            entity.likeCnt = likeCnt;
            mEnterRoomHelper.stopTiming();
            liveDuration = mEnterRoomHelper.getLiveTime();
            entity.liveDuration = liveDuration;
        }
        String message = entity.toJson();
        final TIMMessage Tim = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(message.getBytes());
        elem.setDesc("0");
        if (1 != Tim.addElement(elem)) {
            if (mConversation == null) {
                closeAfterExitMsg(mSelfUserInfo.getIdStatus() == 1, false);
            } else {
                mConversation.sendMessage(Tim,
                        new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e("AvActivity", "enter error" + i + ": " + s);
                                closeAfterExitMsg(mSelfUserInfo.getIdStatus() == 1, false);
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                                TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                                try {
                                    String content = new String(elem.getData(), "utf-8");
                                    Log.i("AvActivity", "msgSystem send groupmsg enter  success :" + content);
                                    closeAfterExitMsg(mSelfUserInfo.getIdStatus() == 1, false);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    private void sendRobotExitMessage(UserInfo userInfo) {
        MsgEntity entity = new MsgEntity();
        entity.messageSenderIdKey = userInfo.getUser().get_uid();
        entity.messageTypeKey = 5;
        if (userInfo.getIdStatus() == 1) {
            entity.maxCntMembers = numOfPersonTotal;
        }
        String message = entity.toJson();
        final TIMMessage Tim = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(message.getBytes());
        elem.setDesc("0");
        if (1 != Tim.addElement(elem)) {
            if (mConversation != null) {
                mConversation.sendMessage(Tim,
                        new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                                TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                                try {
                                    String content = new String(elem.getData(), "utf-8");
                                    Log.i("AvActivity", "msgSystem send groupmsg enter  success :" + content);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

}
