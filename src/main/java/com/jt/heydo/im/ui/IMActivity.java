/*
 * Runs a one-to-one chat screen on the Tencent IM SDK: it shows the conversation history with one
 * peer, sends text, gift and flower messages, and refreshes when new messages from that peer
 * arrive. getMessage is the hub. It runs on create, on scroll to the top, after each send and from
 * the message listener, and each time it refetches the newest mLoadMsgNum messages and rebuilds
 * the shared row list from scratch. Paging works by growing that window by 20, guarded by
 * mIsLoading, mBMore and mBNerverLoadMore. The gift panel is built lazily on first open, and
 * giftSelected is shared by the grid cells, the send button, the touch overlay and the back
 * handler. A successful gift or flower send lowers the local diamond balance and reports the send
 * to the server through uploadIMGiftInfo.
 */
package com.jt.heydo.im.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.PublicVariablePool;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.im.adapter.IMChatListAdapter;
import com.jt.heydo.im.entity.IMChatEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.gift.GiftService;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class IMActivity extends BaseActivity implements OnClickListener,
        View.OnLayoutChangeListener {
    /**
     * Besides logging, isTopActivity matches the top activity's class name against this value, so
     * renaming it changes that check.
     */
    private String TAG = "IMActivity";
    /**
     * Values for the "chat_type" extra; only CHATTYPE_C2C leads onInit to open a conversation.
     */
    public static int CHATTYPE_C2C = 0;
    public static int CHATTYPE_GROUP = 1;

    /**
     * Stays null unless the chat type is C2C; getMessage then returns early, while the send paths
     * call it without a check.
     */
    private TIMConversation conversation;

    private int mChatType;
    private View gift_layout;

    private ListView list_chat_record;
    private EditText et_msg_input;

    private UserEntity peerInfo;
    /**
     * Reloads at most once per batch: when this screen is on top and any new message's peer equals
     * peerInfo's uid, it calls getMessage and stops scanning.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            Log.d(TAG, "new messge listnener:" + msgs.size());
            if (isTopActivity()) {
                for (TIMMessage msg : msgs) {
                    if (peerInfo.get_uid().equals(msg.getConversation().getPeer())) {
                        getMessage();
                        break;
                    }
                }
            }
            return false;
        }
    };
    /**
     * Set when a scroll-to-top load starts and cleared in both getMessage callbacks, so only one
     * load-more runs at a time.
     */
    private boolean mIsLoading = false;
    /**
     * Turns false for good once a load-more returns fewer messages than requested, which stops
     * further scroll-to-top loads.
     */
    private boolean mBMore = true;
    private final int MAX_PAGE_NUM = 20;
    /**
     * Size of the window getMessage asks for; it starts at one page and grows by one page per
     * load-more.
     */
    private int mLoadMsgNum = MAX_PAGE_NUM;
    /**
     * Stays true until the first load-more, so a short first history does not switch paging off.
     * Example: 7 messages come back for 20 requested and mBMore stays true; after a scroll the
     * request is 40, 7 come back, 7 < 40 and mBMore becomes false.
     */
    private boolean mBNerverLoadMore = true;
    private IMChatListAdapter imChatListAdapter;
    private List<IMChatEntity> imListChatEntity;
    private View touch_view;
    private UserInfo mSelfUserInfo;
    private ViewPager gift_viewpager;
    public List<GiftEntity> giftEntityList;
    private GiftPagerAdapter giftPagerAdapter;
    private GiftEntity giftSelected;
    private View btn_recharge;
    private TextView btn_gift_send;
    private View bottom_container;
    private final String UNREAD = "0";
    /**
     * Request code that success() matches for the server response to uploadIMGiftInfo.
     */
    private final int REQUEST_UPLOAD_GIFT_SEND_INFO = 1;
    private TextView tv_num_surplus_diamond;
    private SimpleDraweeView img_flower_logo;
    private TextView tv_flower_name;
    private TextView tv_flower_price;
    private TextView btn_send_flower;
    private GiftEntity flowerSendSelected;
    private View btn_close_send_flower;
    private View layout_send_flower;
    /**
     * Set by openFlower to the received flower being opened.
     */
    private MsgEntity flowerReceivedSelected;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        // onInit must run first because it sets peerInfo and conversation, which getMessage needs.
        onInit();
        getMessage();
        // Root-view layout changes are used to detect the soft keyboard opening and closing.
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);

    }

    private void onInit() {
        // Cached user object whose diamond balance the gift and flower paths check and lower.
        mSelfUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        touch_view = findViewById(R.id.touch_view);
        touch_view.setOnClickListener(this);
        bottom_container = findViewById(R.id.bottom_container);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.img_send_gift).setOnClickListener(this);
        et_msg_input = (EditText) findViewById(R.id.et_msg_input);
        list_chat_record = (ListView) findViewById(R.id.list_chat_record);
        imListChatEntity = new ArrayList<IMChatEntity>();
        // The adapter holds the same list object that getMessage clears and refills, so
        // notifyDataSetChanged is enough to show new rows. Its click handler opens the peer's home
        // page.
        imChatListAdapter = new IMChatListAdapter(this, imListChatEntity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherActivity.gotoUserHomeActivityFromIM(IMActivity.this, peerInfo.get_uid());
            }
        });
        list_chat_record.setAdapter(imChatListAdapter);
        list_chat_record.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Log.d(TAG, view.getFirstVisiblePosition() + ":" + mIsLoading + ":" + mBMore);
                        // Loads more only when scrolling stops with the first row visible, no load
                        // is running and more history may exist.
                        if (view.getFirstVisiblePosition() == 0 && mIsLoading == false && mBMore == true) {
                            mBNerverLoadMore = false;
                            mIsLoading = true;
                            // Example: 20 becomes 40, and the whole newest 40 is refetched rather
                            // than only the older 20.
                            mLoadMsgNum += MAX_PAGE_NUM;
                            Log.d(TAG, "num:" + mLoadMsgNum);
                            getMessage();
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //发送消息按钮
        et_msg_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME send action or the Enter key, clears the input after sending,
                // and returns true in every case.
                if (actionId == EditorInfo.IME_ACTION_SEND || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String msg = et_msg_input.getText().toString();
                    sendTextMsg(msg);
                    et_msg_input.setText("");

                }
                return true;
            }
        });

        // A missing extra defaults to a one-to-one chat.
        mChatType = getIntent().getIntExtra("chat_type", CHATTYPE_C2C);
        if (mChatType == CHATTYPE_C2C) {
            TextView im_title_user_name = (TextView) findViewById(R.id.im_title_user_name);
            // A C2C chat reads the peer from the "peer_info" extra; title, conversation and the
            // listener's peer check all depend on it.
            peerInfo = (UserEntity) getIntent().getSerializableExtra("peer_info");
            im_title_user_name.setText(peerInfo.getNickname());
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerInfo.get_uid());
        }
        // When this flag is set, the flower offer panel opens straight away.
        boolean isSendFlower = getIntent().getBooleanExtra("is_send_flower", false);
        if (isSendFlower) {
            showSendFlowerLayout();
        }
        setMessageListener();
        boolean isUnread = getIntent().getBooleanExtra("is_unread", false);
        // Opening an unread chat lowers the app-wide unread count by one and broadcasts so other
        // screens can refresh their badge.
        if (isUnread) {
            HeydoApplication.instance.setmNumOfUnreadMessage(HeydoApplication.instance.getmNumOfUnreadMessage() - 1);
            this.sendBroadcast(new Intent("com.jt.heydo.ACTION_REFRESH_UNREAD_MESSASGE"));
        }
    }

    /**
     * Takes the top activity of the first running task and counts it as this screen when its class
     * name contains TAG, so any class whose name contains "IMActivity" also matches.
     */
    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        boolean ret = cn.getClassName().contains(TAG);
        Log.d(TAG, "is Top Activity:" + ret);
        return ret;
    }

    private void setMessageListener() {
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    /**
     * Fetches the latest window and turns every non-deleted element of every message into its own
     * row. Sending, paging and incoming messages all end here.
     */
    private void getMessage() {
        LogUtil.w(TAG, "get message begin");
        if (conversation == null) {
            Log.e(TAG, "conversation null");
            return;
        }
        // Passing null as the starting message asks for the newest mLoadMsgNum messages.
        conversation.getMessage(mLoadMsgNum, null, new TIMValueCallBack<List<TIMMessage>>() {



            @Override
            public void onError(int code, String desc) {
                LogUtil.e(TAG, "get message failed " + code + desc);
                // Clearing the flag lets a later scroll retry; mLoadMsgNum keeps its larger value.
                mIsLoading = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                Log.d(TAG, "getMessage success:" + msgs.size() + "|" + mLoadMsgNum + "|mIsLoading:" + mIsLoading);
                if (msgs.size() > 0) {
                    // Marks the conversation read whenever anything was fetched.
                    conversation.setReadMessage();
                }
                // Only a load-more can end paging; the first load never sets mBMore to false.
                if (!mBNerverLoadMore && msgs.size() < mLoadMsgNum) {
                    mBMore = false;
                }
                // Rows are rebuilt from scratch each time, so rows from an earlier, smaller window
                // are not kept twice.
                imListChatEntity.clear();
                for (int i = 0; i < msgs.size(); i++) {
                    // msgs come newest first; rows are built oldest first.
                    TIMMessage msg = msgs.get(msgs.size() - 1 - i);
                    for (int j = 0; j < msg.getElementCount(); ++j) {
                        // A message with several elements yields several rows with the same time
                        // and sender; a message with deleted status yields none.
                        if (msg.getElement(j) != null && msg.status() != TIMMessageStatus.HasDeleted) {//处理已删除的消息的显示
                            IMChatEntity entity = new IMChatEntity();
                            entity.setMessage(msg);
                            entity.setElem(msg.getElement(j));
                            entity.setIsSelf(msg.isSelf());
                            entity.setTime(msg.timestamp());
                            entity.setType(msg.getConversation().getType());
                            entity.setStatus(msg.status());
                            // Own messages show the current user's profile and every other message
                            // shows peerInfo, which fits a chat with only two parties.
                            if (msg.isSelf()) {
                                entity.setUserEntity(HeydoApplication.instance
                                        .getMyselfUserInfo().getUser());
                            } else {
                                entity.setUserEntity(peerInfo);
                            }
                            imListChatEntity.add(entity);
                        }
                    }
                }
                // Collections.sort is stable, so rows that share a timestamp (one message's
                // elements, or messages sent within one second) keep the order they were sent in.
                sortByTime(imListChatEntity);
                imChatListAdapter.notifyDataSetChanged();
                //不管有没有消息总是显示list
                list_chat_record.setVisibility(View.VISIBLE);
                // After a load-more the list jumps to row 0 so the view stays at the top;
                // otherwise it scrolls to the newest row. With one row or none, the position is
                // left alone.
                if (list_chat_record.getCount() > 1) {
                    if (mIsLoading) {//用于定位在顶部刷新页面
                        list_chat_record.setSelection(0);
                    } else {
                        list_chat_record.setSelection(list_chat_record.getCount() - 1);
                    }
                }
                // Cleared only after the selection above, because that branch reads it to tell a
                // load-more from a normal refresh.
                mIsLoading = false;
            }
        });
    }

    private void sortByTime(List<IMChatEntity> list) {
        Collections.sort(list, new Comparator<IMChatEntity>() {

            @Override
            public int compare(IMChatEntity lhs, IMChatEntity rhs) {
                // Orders rows by ascending time with direct comparisons, so no subtraction of two
                // long values can overflow an int.
                return (lhs.getTime() < rhs.getTime()) ? -1 : (lhs.getTime() > rhs.getTime()) ? 1 : 0;
            }
        });
    }

    /**
     * Checks connectivity first and only shows a toast when offline. Success and failure both
     * reload the history, so the new or failed message shows its current status.
     */
    private void sendMsgContent(TIMMessage msg) {
        Log.d(TAG, "ready send  msg");
        if (!NetWorkUtil.isConnect(this)) {
            Toast.makeText(
                    getBaseContext(),
                    "网络不可用，请检查网络设置!",
                    Toast.LENGTH_LONG).show();
            return;
        }
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code列表请参见错误码表
                if (code == 85) desc = "消息太长";//提示：消息过长
                else if (code == 6011) {
                    desc = "对方账号不存在或未登陆过！";
                }
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                Toast.makeText(getBaseContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
                getMessage();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {//发送消息成功
                Log.e(TAG, "Send text Msg ok");
                getMessage();
            }

        });


    }

    /**
     * 发送消息
     */
    private void sendTextMsg(String str) {
        // An empty string sends nothing. The limit counts UTF-8 bytes, not characters: 400 Chinese
        // characters at 3 bytes each are 1200 bytes and get rejected.
        if (str.length() == 0) {
            return;
        }
        try {
            byte[] bytes = str.getBytes("utf-8");
            if (bytes.length > 1024) {
                Toast.makeText(getBaseContext(), "消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(str);
        int iRet;
        // A nonzero result from addElement means the element was not added, so nothing is sent.
        if ((iRet = msg.addElement(elem)) != 0) {
            Log.d(TAG, "add element error:" + iRet);
            return;
        }
        sendMsgContent(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_send_gift:
                // Hides the keyboard and input bar before showing the gift panel so they don't
                // cover it.
                closeKeybord();
                et_msg_input.clearFocus();
                showGiftGrid();

                bottom_container.setVisibility(View.GONE);
                break;
            case R.id.touch_view:
                // The overlay works as a dismiss area. It closes the gift panel, clears the
                // selection and redraws only the visible page's grid, which it finds by its
                // position tag, then brings the input bar back.
                touch_view.setVisibility(View.GONE);
                if (gift_layout != null) gift_layout.setVisibility(View.GONE);
                if (giftSelected != null) {
                    giftSelected = null;
                    ((BaseAdapter) ((GridView) gift_viewpager.findViewWithTag(gift_viewpager.getCurrentItem())).getAdapter()).notifyDataSetChanged();
                    if (btn_gift_send != null)
                        btn_gift_send.setSelected(false);
                }
                et_msg_input.clearFocus();
                bottom_container.setVisibility(View.VISIBLE);
                closeKeybord();
                break;
            case R.id.btn_close_send_flower:
                layout_send_flower.setVisibility(View.GONE);
                break;
            case R.id.btn_send_flower:
                sendFlowerMsg();
                layout_send_flower.setVisibility(View.GONE);
                break;
            case R.id.btn_recharge:
                LauncherActivity.gotoTopUpExchangeActivity(this, false);
                break;
            case R.id.btn_gift_send:
                sendGiftMsg();
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A drop of more than 100 px in the root bottom is taken as the keyboard opening, so the
        // list jumps to the newest row and the overlay appears. Example: 1800 to 1100 is a drop of
        // 700. A rise of more than 100 px hides the overlay unless the gift panel still needs it.
        if (oldBottom - bottom > 100) {

            list_chat_record.setSelection(list_chat_record.getCount() - 1);
            touch_view.setVisibility(View.VISIBLE);

        } else if (oldBottom - bottom < -100) {
            if (gift_layout == null || gift_layout.getVisibility() == View.GONE) {
                touch_view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发送礼物消息
     */
    private void sendGiftMsg() {
        // Nothing happens without a selected gift; a price above the current diamond balance only
        // shows a toast.
        if (giftSelected != null) {
            if (giftSelected.getPrice() > mSelfUserInfo.getUser().getDiamond()) {
                ToastUtil.shortShow(this, "您当前余额不足，请充值");
            } else {
                // The gift goes out as a custom element holding the JSON of a MsgEntity with count
                // 1; messageTypeKey 2 marks it apart from the flower message, which uses 9.
                final MsgEntity entity = new MsgEntity();
                entity.animation_type = giftSelected.getAnimation_type();
                entity.cnt = 1;
                entity.giftId = giftSelected.getId();
                entity.giftLogo = giftSelected.getLogo();
                entity.giftName = giftSelected.getName();
                entity.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
                entity.messageTypeKey = 2;
                entity.nickname = mSelfUserInfo.getUser().getNickname();
                entity.ticket = giftSelected.getTicket();
                entity.giftPrice = giftSelected.getPrice();
                final int price = giftSelected.getPrice();//礼物的钻石数
                final String message = entity.toJson();
                Log.e(TAG, "onGiftSend " + message);
                TIMMessage giftMsg = new TIMMessage();
                TIMCustomElem elem = new TIMCustomElem();
                elem.setData(message.getBytes());
                elem.setDesc("0");//自定义消息的描述

                // Only a return of 1 is treated as a failed add here.
                if (1 == giftMsg.addElement(elem)) {
                    Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                } else {
                    conversation.sendMessage(giftMsg, new TIMValueCallBack<TIMMessage>() { //发送消息回调
                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "enter error" + i + ": " + s);
                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {//发送消息成功
                            // Element 0 is the single custom element added above.
                            TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                            try {
                                String text = new String(elem.getData(), "utf-8");
                                Log.i(TAG, "msgSystem send groupmsg enter  success :" + text);
                                // The balance drops only after the IM send succeeds. Example: 100
                                // diamonds and a 30-diamond gift leave 70, shown in the panel
                                // label.
                                long ticket = mSelfUserInfo.getUser().getDiamond();
                                mSelfUserInfo.getUser().setDiamond(ticket - price);
                                tv_num_surplus_diamond.setText(String.valueOf(ticket - price));
                                // The server report follows the IM send; a failed send only logs,
                                // with no report and no deduction.
                                uploadIMGiftInfo(entity);
                                getMessage();

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * 发送礼物消息后上传服务器
     */
    public void uploadIMGiftInfo(MsgEntity entity) {
        // Estimates current server time in seconds as the last server timestamp plus the seconds
        // that have passed locally since then. Example: server 1000, recorded local 990, local now
        // 1005 gives 1015.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put(Const.Params.GIFT_ID, entity.giftId);
        // USER_ID is the peer, meaning the person receiving the gift.
        postParameters.put(Const.Params.USER_ID, peerInfo.get_uid());
        postParameters.put(Const.Params.GUID, Util.getGuid());
        postParameters.put(Const.Params.GIFT_NUM, String.valueOf(entity.cnt));
        // The parameters and time are signed into the URL, and the reply arrives in success()
        // under REQUEST_UPLOAD_GIFT_SEND_INFO.
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_IM_GIFT_SEND_INFO, postParameters, _t_);
        getNewTaskBuilder()
                .setPath(url)
                .setRequestCode(REQUEST_UPLOAD_GIFT_SEND_INFO).build().execute();
    }

    /***
     * 键盘收回
     */
    public void closeKeybord() {
        // Hides the soft keyboard for the input field's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_msg_input.getWindowToken(), 0);
    }

    /**
     * 显示礼物选择界面
     */
    private void showGiftGrid() {

        // With no gift list loaded yet, this only starts a download and returns, so the panel
        // opens on a later tap.
        if (GiftService.getInstance().getGiftList() == null || GiftService.getInstance().getGiftList().size() == 0) {
            GiftService.getInstance().getGiftListFromServer(IMActivity.this);
            return;

        }
        // The panel is built only once; later calls only make it visible again. Its data comes
        // from getNFlowerList, not from the list checked above.
        if (giftEntityList == null) {
            giftEntityList = GiftService.getInstance().getNFlowerList();
            gift_layout = findViewById(R.id.gift_layout);
            gift_viewpager = (ViewPager) findViewById(R.id.gift_viewpager);
            giftPagerAdapter = new GiftPagerAdapter(giftEntityList);
            gift_viewpager.setAdapter(giftPagerAdapter);
            gift_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Changing page clears the selection and redraws the other pages still
                    // attached, so no checkmark stays behind on a neighbouring page.
                    giftSelected = null;
                    btn_gift_send.setSelected(false);
                    for (int i = 0; i < gift_viewpager.getChildCount(); i++) {
                        if (!Integer.valueOf(gift_viewpager.getCurrentItem()).equals(gift_viewpager.getChildAt(i).getTag())) {
                            ((BaseAdapter) ((GridView) gift_viewpager.getChildAt(i)).getAdapter()).notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tv_num_surplus_diamond = (TextView) findViewById(R.id.tv_num_surplus_diamond);
            tv_num_surplus_diamond.setText(String.valueOf(mSelfUserInfo.getUser().getDiamond()));
            final LinearLayout point_container = ((LinearLayout) findViewById(R.id.point_container));
            // Number of dots equals the number of pages: ceil(n / 8). Example: 17 gifts give (16 /
            // 8) + 1 = 3, and an empty list still gives 1.
            int numOfPoint = (giftEntityList.size() - 1) / 8 + 1;
            int size = DeviceUtil.dp_to_px(this, 5);
            int margin = DeviceUtil.dp_to_px(this, 10);
            for (int i = 0; i < numOfPoint; i++) {
                ImageView point = new ImageView(this);
                point.setBackgroundResource(R.drawable.gift_point_bg_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Only the gap between dots gets a margin; the first dot has none.
                if (i != 0) params.leftMargin = margin;
                point_container.addView(point, params);
            }
            // The first dot starts selected; at least one dot always exists because the count is
            // never below 1.
            point_container.getChildAt(0).setSelected(true);

            // A second page listener keeps exactly one dot selected, the one whose index equals
            // the page.
            gift_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < point_container.getChildCount(); i++) {
                        point_container.getChildAt(i).setSelected(i == position ? true : false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            btn_recharge = findViewById(R.id.btn_recharge);
            btn_gift_send = (TextView) findViewById(R.id.btn_gift_send);
            btn_recharge.setOnClickListener(this);
            btn_gift_send.setOnClickListener(this);
        }
        gift_layout.setVisibility(View.VISIBLE);
        // The overlay is shown with the panel so a tap outside it closes the panel.
        touch_view.setVisibility(View.VISIBLE);


    }

    /**
     * Splits the gift list into pages of eight, each a GridView; getCount uses the same formula as
     * the dot count, so dots and pages line up.
     */
    private class GiftPagerAdapter extends PagerAdapter {
        private final int GIFT_PER_PAGE = 8;
        List<GiftEntity> giftList;

        GiftPagerAdapter(List<GiftEntity> giftList) {
            this.giftList = giftList;
        }

        @Override
        public int getCount() {
            return (giftList.size() - 1) / GIFT_PER_PAGE + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view is itself the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = View.inflate(IMActivity.this, R.layout.av_gift_gridview, null);
            GridView giftGridView = (GridView) view.findViewById(R.id.gift_grid);

            // Example: page 2 starts at index 16.
            int start = position * GIFT_PER_PAGE;
            // The end is clamped to the list size, so with 17 gifts page 2 holds index 16 only.
            int end = giftList.size() < (position + 1) * GIFT_PER_PAGE ? giftList.size() : (position + 1) * GIFT_PER_PAGE;
            // Each page's grid gets a sublist view of the shared gift list.
            GiftGridAdapter mAdapter = new GiftGridAdapter(IMActivity.this, giftList.subList(start, end));
            giftGridView.setAdapter(mAdapter);
            // Pages are children in the order they were made, so a page is found by its tag.
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; a page is rebuilt in full if it is made again.
            container.removeView((View) object);
        }
    }

    /**
     * Cells draw and toggle the activity-wide giftSelected, so the selection lives outside the
     * adapter and survives page rebuilds.
     */
    private class GiftGridAdapter extends BaseAdapterNew<GiftEntity> {

        public GiftGridAdapter(Context context, List<GiftEntity> mDatas) {
            super(context, mDatas);
        }

        @Override
        protected int getResourceId(int Position) {
            return R.layout.av_single_gift_layout;
        }

        @Override
        protected void setViewData(View convertView, final int position) {
            final GiftEntity giftEntity = getItem(position);
            ViewHolder.get(convertView, R.id.gift_grid_layout);
            SimpleDraweeView img_gift_logo = ViewHolder.get(convertView, R.id.img_gift_logo);
            TextView tv_gift_name = ViewHolder.get(convertView, R.id.tv_gift_name);
            TextView tv_gift_price = ViewHolder.get(convertView, R.id.tv_gift_price);
            ImageView gift_label = ViewHolder.get(convertView, R.id.gift_label);
            // Clears any background on a recycled cell before the checkmark state is set.
            gift_label.setBackgroundResource(0);

            // The checkmark matches by gift id, not object identity.
            if (giftSelected != null && giftSelected.getId().equals(giftEntity.getId())) {
                gift_label.setImageResource(R.drawable.xuan);

            } else {

                // Clears the mark so a recycled cell does not keep a stale checkmark.
                gift_label.setImageBitmap(null);
            }
            if (giftEntity.getLogo() != null)
                img_gift_logo.setImageURI(Uri.parse(giftEntity.getLogo()));

            tv_gift_name.setText(giftEntity.getName());
            tv_gift_price.setText(String.valueOf(giftEntity.getPrice()));
            // The listener is set again on each bind so it captures the gift this cell now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping another gift selects it and tapping the selected gift clears it;
                    // notifyDataSetChanged redraws only this page's grid.
                    if (giftSelected == null || !giftSelected.getId().equals(giftEntity.getId())) {
                        LogUtil.e("biwei", "onClick " + position);
                        giftSelected = giftEntity;
                        btn_gift_send.setSelected(true);
                        notifyDataSetChanged();
                    } else {
                        giftSelected = null;
                        btn_gift_send.setSelected(false);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        switch (requestCode) {
            case REQUEST_UPLOAD_GIFT_SEND_INFO:
                LogUtil.e("biwei", data);
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        super.mistake(requestCode, status, errorMessage);
    }

    /**
     * 显示sendFlower的布局
     */
    private void showSendFlowerLayout() {
        // The flower panel views are looked up and wired once, on the first call.
        if (layout_send_flower == null) {
            layout_send_flower = findViewById(R.id.layout_send_flower);
            btn_close_send_flower = findViewById(R.id.btn_close_send_flower);
            img_flower_logo = (SimpleDraweeView) findViewById(R.id.img_flower_logo);
            tv_flower_name = (TextView) findViewById(R.id.tv_flower_name);
            tv_flower_price = (TextView) findViewById(R.id.tv_flower_price);
            btn_send_flower = (TextView) findViewById(R.id.btn_send_flower);
            btn_send_flower.setOnClickListener(this);
            btn_close_send_flower.setOnClickListener(this);

        }
        // With no flowers loaded, it starts a download and shows a toast without opening the
        // panel. Otherwise it picks one flower at random: with 3 kinds, an index from 0 to 2.
        int numOfKindOfFlowers = GiftService.getInstance().getFlowerList().size();
        if (numOfKindOfFlowers == 0) {
            GiftService.getInstance().getGiftListFromServer(IMActivity.this);
            ToastUtil.shortShow(this, "获取鲜花失败， 请重试");
        } else {
            int position = new Random().nextInt(numOfKindOfFlowers);
            flowerSendSelected = GiftService.getInstance().getFlowerList().get(position);
            if (flowerSendSelected.getLogo() != null)
                img_flower_logo.setImageURI(Uri.parse(flowerSendSelected.getLogo()));
            tv_flower_name.setText(flowerSendSelected.getName());
            // The price is shown with an "x" in front.
            tv_flower_price.setText("x" + String.valueOf(flowerSendSelected.getPrice()));
            layout_send_flower.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 发送赠送鲜花的消息
     */
    private void sendFlowerMsg() {
        // Sends the flower picked in showSendFlowerLayout. Only the stored balance changes on
        // success; no balance label is updated on this path.
        final MsgEntity entity = new MsgEntity();
        if (flowerSendSelected.getPrice() > mSelfUserInfo.getUser().getDiamond()) {
            ToastUtil.shortShow(this, "您当前余额不足，请充值");
        } else {
            entity.cnt = 1;
            entity.giftId = flowerSendSelected.getId();
            entity.giftLogo = flowerSendSelected.getLogo();
            entity.giftName = flowerSendSelected.getName();
            entity.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
            // 9 marks a flower message, where a gift uses 2; no animation type is set.
            entity.messageTypeKey = 9;
            entity.nickname = mSelfUserInfo.getUser().getNickname();
            entity.ticket = flowerSendSelected.getTicket();
            entity.giftPrice = flowerSendSelected.getPrice();
            final int price = flowerSendSelected.getPrice();//礼物的钻石数
            final String message = entity.toJson();
            TIMMessage flowerMsg = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(message.getBytes());
            elem.setDesc("0");//自定义消息的描述

            // Only a return of 1 from addElement is treated as a failed add.
            if (1 == flowerMsg.addElement(elem)) {
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
            } else {
                conversation.sendMessage(flowerMsg, new TIMValueCallBack<TIMMessage>() { //发送消息回调
                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "enter error" + i + ": " + s);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {//发送消息成功
                        TIMCustomElem elem = (TIMCustomElem) timMessage.getElement(0);
                        try {
                            String text = new String(elem.getData(), "utf-8");
                            Log.e(TAG, "msgSystem send groupmsg enter  success :" + text);
                            // The balance drops only after the IM send succeeds, then the server
                            // gets the report and the history reloads.
                            long ticket = mSelfUserInfo.getUser().getDiamond();
                            mSelfUserInfo.getUser().setDiamond(ticket - price);
                            uploadIMGiftInfo(entity);
                            getMessage();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }


    }

    /**
     * Keeps the received flower and opens OpenFlowerActitivy with the peer's name and the flower's
     * name, logo and ticket value (as a string) as extras.
     */
    public void openFlower(MsgEntity flowerEntity) {
        flowerReceivedSelected = flowerEntity;
        Intent intent = new Intent(this, OpenFlowerActitivy.class);
        intent.putExtra("username", peerInfo.getNickname());
        intent.putExtra("flowername", flowerReceivedSelected.giftName);
        intent.putExtra("flowerlog", flowerReceivedSelected.giftLogo);
        intent.putExtra("flowerticket", String.valueOf(flowerReceivedSelected.ticket));
        startActivity(intent);
    }

    /**
     * Returns -1 because onCreate sets the layout directly with setContentView.
     */
    @Override
    protected int findViewById() {
        return -1;
    }


    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initView(View mView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open gift panel first, with the same cleanup as tapping the overlay
        // except hiding the keyboard; otherwise it leaves the screen as usual.
        if (gift_layout != null && gift_layout.getVisibility() == View.VISIBLE) {
            touch_view.setVisibility(View.GONE);
            gift_layout.setVisibility(View.GONE);
            if (giftSelected != null) {
                giftSelected = null;
                ((BaseAdapter) ((GridView) gift_viewpager.findViewWithTag(gift_viewpager.getCurrentItem())).getAdapter()).notifyDataSetChanged();
                if (btn_gift_send != null)
                    btn_gift_send.setSelected(false);
            }
            et_msg_input.clearFocus();
            bottom_container.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "IMActivity destroyed"+ peerInfo.getNickname());
        // Removing the listener stops later incoming messages from calling getMessage on a
        // destroyed screen.
        TIMManager.getInstance().removeMessageListener(msgListener);
        // Resets the shared peer uid to an empty string once this chat closes.
        PublicVariablePool.IMConversationPeer_UID="";
    }


}
