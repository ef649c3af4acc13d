package com.jt.heydo.live.live;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.f1llib.utils.LogUtil;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.presents.AvAnimatorExecutor1;
import com.jt.heydo.live.presents.AvAnimatorExecutor2;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.jt.heydo.uitl.BlurUtils;
import com.jt.heydo.uitl.LevelUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The live room screen. It is the click listener for most of its buttons and dialog controls, so
 * click handling dispatches on view id.
 */
public class AvActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView, RobotView, MemberView {

    private LiveEntity liveEntity;

    private Timer mVideoTimer;
    private Timer mHeartClickTimer;
    private String groupId;

    private QavsdkControl mQavsdkControl;
    private View avView;
    private View praise_view;

    private PeriscopeLayout periscope_layout;

    private SimpleDraweeView hostHead;
    private TextView num_audience, num_ticket;
    private ListView mListViewMsgItems;

    private TIMConversation mConversation;
    private TIMConversation mSystemConversation;
    private List<AvChatEntity> mArrayListChatEntity;
    private ChatMsgListAdapter mChatMsgListAdapter;
    private View qav_top_bar;
    private View qav_bottom_bar;

    private InputMethodManager mInputKeyBoard;
    private EditText et_msg_input;
    private View msg_input_container;
    private View touch_view;

    private PowerManager.WakeLock wakeLock;
    Timer timer;
    TimerTask task;
    private TextView tvTipsMsg;

    private UserInfo mSelfUserInfo;
    private UserEntity mChooseUserEntity;

    private TIMMessageListener msgListener;

    private Handler mHandler;

    private View member_control_botoom_layout;

    private boolean mIsBottom;

    private Dialog roomManageDialog;
    private View share_container;

    private ViewGroup gift_container1, gift_container2;
    private View btn_super_admin_close;

    private TextView dialog_btn_attention;
    private TextView dialog_user_name;
    private View dialog_btn_report;
    private View dialog_btn_close;

    private ImageView dialog_user_gender;
    private TextView dialog_btn_respond;
    private TextView dialog_btn_forbiden;
    private View dialog_btn_setadmin;
    private View dialog_user_level_view;
    private TextView dialog_tv_setadmin;

    private long ticket;
    private ImageView blurImage;
    private Bitmap outBitMap;

    private HashMap<String, UserEntity> memberMap;

    private SimpleDraweeView dialog_user_head;

    private void blurBackground() {
        blurImage = (ImageView) findViewById(R.id.back_blur);
        // Without a big logo no request is made and the blur background stays empty.
        if (liveEntity.getUser().getLogo_big() != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(liveEntity.getUser().getLogo_big()))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            LogUtil.d("dev_tag", "aaaaaaaaaaaaa " + imageRequest);

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            LogUtil.d("dev_tag", "bbbbbbbbbbbbbbb " + dataSource);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    LogUtil.d("dev_tag", "zzzzzzzzzzzzzzzz " + bitmap);
                    outBitMap = BlurUtils.fastblur(bitmap, 0.2f, 3);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            blurImage.setImageBitmap(outBitMap);
                        }
                    });

                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    LogUtil.d("dev_tag", "zzzzzonFailureImplzzzzzzzzzzz " + dataSource);
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Needs liveEntity, mSelfUserInfo, mHandler, mQavsdkControl, timer and task to be set before
     * it runs; it dereferences each of them.
     */
    private void initView() {

        avView = findViewById(R.id.av_video_layer_ui);

        praise_view = findViewById(R.id.praise_layout);
        periscope_layout = (PeriscopeLayout) findViewById(R.id.periscope_layout);

        praise_view.setOnClickListener(this);

        findViewById(R.id.av_screen_layout).addOnLayoutChangeListener(this);

        qav_top_bar = findViewById(R.id.qav_top_bar);
        qav_top_bar.setVisibility(View.VISIBLE);

        ImageView big_gift_container = (ImageView) findViewById(R.id.big_gift_container);
        // The animator executors are singletons, so each new screen must hand them its own
        // containers.
        AvAnimatorExecutor2.getInstance().setView(big_gift_container);

        gift_container1 = (ViewGroup) findViewById(R.id.gift_container1);
        gift_container2 = (ViewGroup) findViewById(R.id.gift_container2);

        AvAnimatorExecutor1.getInstance().setViewGroup(gift_container1, gift_container2);

        qav_bottom_bar = findViewById(R.id.qav_bottom_bar);

        member_control_botoom_layout = findViewById(R.id.member_control_botoom_layout);

        hostHead = (SimpleDraweeView) findViewById(R.id.host_head);
        if (liveEntity.getUser().getLogo_big() != null) {
            hostHead.setImageURI(Uri.parse(liveEntity.getUser().getLogo_big()));
        }
        hostHead.setOnClickListener(this);

        TextView host_name = (TextView) findViewById(R.id.host_name);
        host_name.setText(liveEntity.getUser().getNickname());

        num_audience = (TextView) findViewById(R.id.num_audience);
        ticket = liveEntity.getUser().getTicket();
        num_ticket = (TextView) findViewById(R.id.num_ticket);
        // ticket is a long, so the total_ticket format must take an integer argument.
        num_ticket.setText(String.format(getString(R.string.total_ticket), ticket));

        findViewById(R.id.num_ticket_container).setOnClickListener(this);

        mListViewMsgItems = (ListView) findViewById(R.id.im_msg_items);

        View btn_switch = findViewById(R.id.btn_switch);
        View btn_gift = findViewById(R.id.btn_gift);
        // An id status of 1 marks the host: the host gets the switch button and no gift button,
        // and other users get the reverse.
        if (mSelfUserInfo.getIdStatus() == 1) {
            btn_switch.setVisibility(View.VISIBLE);
            btn_gift.setVisibility(View.GONE);
        } else {
            btn_switch.setVisibility(View.GONE);
            btn_gift.setVisibility(View.VISIBLE);
        }

        btn_switch.setOnClickListener(this);
        btn_gift.setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        findViewById(R.id.btn_message).setOnClickListener(this);

        et_msg_input = (EditText) findViewById(R.id.et_msg_input);
        et_msg_input.setOnClickListener(this);
        et_msg_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions other than "send" arrive without a key event
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendTextMsg();
                }
                // Every editor action is consumed, including ones that do not send.
                return true;
            }
        });
        View btn_send_msg = findViewById(R.id.btn_send_msg);
        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMsg();
            }
        });

        msg_input_container = findViewById(R.id.msg_input_container);
        touch_view = findViewById(R.id.touch_view);
        touch_view.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        // The host's mic is switched on 2000 ms later through mHandler. Everyone else is muted at
        // once.
        if (mSelfUserInfo.getIdStatus() == 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
                }
            }, 2000);
        } else {
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
        }

        // The wake lock is only created here; the screen stays on only while it is held.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");

        mInputKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both timers are daemon timers, so they never keep the process alive on their own.
        mVideoTimer = new Timer(true);
        mHeartClickTimer = new Timer(true);

        tvTipsMsg = (TextView) findViewById(R.id.qav_tips_msg);
        tvTipsMsg.setTextColor(Color.GREEN);
        // A TimerTask can be scheduled only once, so initView must not run twice with the same
        // task. The first tick comes after 1000 ms, then one every 1000 ms.
        timer.schedule(task, 1000, 1000);

        share_container = findViewById(R.id.share_container);
        initShareLayout();

        initRoomManageDialog();

        btn_super_admin_close = findViewById(R.id.btn_super_admin_close);
        btn_super_admin_close.setOnClickListener(this);
    }

    private void initShareLayout() {
        View share_close_btn = findViewById(R.id.btn_share_close);
        View share_weixin = findViewById(R.id.share_weixin);
        View share_pengyouquan = findViewById(R.id.share_pengyouquan);
        View share_qzone = findViewById(R.id.share_qzone);
        View share_qq = findViewById(R.id.share_qq);

        share_close_btn.setOnClickListener(this);

        share_weixin.setOnClickListener(this);
        share_pengyouquan.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_qq.setOnClickListener(this);
    }

    /**
     * The dialog is built once and reused; showRoomManageDialog refills its fields for each user.
     */
    private void initRoomManageDialog() {
        roomManageDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.av_room_manage_dialog, null);
        roomManageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        roomManageDialog.setContentView(view);
        WindowManager.LayoutParams lp = roomManageDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        roomManageDialog.getWindow().setAttributes(lp);
        // Tapping outside dismisses the dialog without any action.
        roomManageDialog.setCanceledOnTouchOutside(true);
        dialog_user_name = (TextView) view.findViewById(R.id.dialog_user_name);
        dialog_btn_report = view.findViewById(R.id.dialog_btn_report);
        dialog_btn_close = view.findViewById(R.id.dialog_btn_close);
        dialog_btn_attention = (TextView) view.findViewById(R.id.dialog_btn_attention);
        dialog_btn_respond = (TextView) view.findViewById(R.id.dialog_btn_respond);
        dialog_btn_forbiden = (TextView) view.findViewById(R.id.dialog_btn_forbiden);
        dialog_user_head = (SimpleDraweeView) view.findViewById(R.id.dialog_user_head);
        dialog_user_gender = (ImageView) view.findViewById(R.id.dialog_user_gender);
        dialog_tv_setadmin = (TextView) view.findViewById(R.id.dialog_txt_set_admin);
        dialog_btn_setadmin = view.findViewById(R.id.dialog_btn_set_admin);

        dialog_user_level_view = view.findViewById(R.id.dialog_level_view);

        dialog_btn_attention.setOnClickListener(this);
        dialog_btn_close.setOnClickListener(this);
        dialog_btn_setadmin.setOnClickListener(this);
        dialog_btn_forbiden.setOnClickListener(this);
        dialog_btn_respond.setOnClickListener(this);
        dialog_btn_report.setOnClickListener(this);
        dialog_user_name.setOnClickListener(this);
        dialog_user_head.setOnClickListener(this);
    }

    /**
     * Does nothing for a null user or for the viewer's own uid, so the dialog never opens on
     * oneself. The chosen user is kept in mChooseUserEntity for the dialog's click handlers.
     */
    private void showRoomManageDialog(UserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        if (mSelfUserInfo.getUser().get_uid().equals(userEntity.get_uid())) {
            return;
        }

        mChooseUserEntity = userEntity;

        if (userEntity.getLogo_big() != null) {
            dialog_user_head.setImageURI(Uri.parse(userEntity.getLogo_big()));
        }
        dialog_user_name.setText(userEntity.getNickname());

        LevelUtil.setLevelLayout(dialog_user_level_view, userEntity.getLevel_desc());

        dialog_user_gender.setImageResource(userEntity.isMan() ? R.drawable._41_nan : R.drawable._41_nv);

        // The host may toggle admin and block-speak for anyone. A non-host always sees set-admin
        // struck through and unclickable, and may toggle block-speak only if they are an admin.
        // Blue 0xff24a4ff marks an available action and grey 0xffcecece a struck-through one.
        if (mSelfUserInfo.getIdStatus() == 1) {
            dialog_btn_setadmin.setClickable(true);
            if (userEntity.getIs_admin() == 0) {
                dialog_tv_setadmin.setText(R.string.set_admin);
                dialog_tv_setadmin.setTextColor(0xff24a4ff);
            } else {
                dialog_tv_setadmin.setText(R.string.cancel_admin);
                dialog_tv_setadmin.setTextColor(0xffcecece);
            }

            if (userEntity.getIs_block_speak() == 0) {
                dialog_btn_forbiden.setText(R.string.block_speak);
                dialog_btn_forbiden.setTextColor(0xff24a4ff);
            } else {
                // The block button stays clickable here; only its look changes.
                setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
            }
        } else {
            setStrokeThoughSpan(dialog_tv_setadmin, getString(R.string.set_admin));
            dialog_btn_setadmin.setClickable(false);
            if (mSelfUserInfo.getUser().getIs_admin() == 1) {
                if (userEntity.getIs_block_speak() == 0) {
                    dialog_btn_forbiden.setText(R.string.block_speak);
                    dialog_btn_forbiden.setTextColor(0xff24a4ff);
                } else {
                    setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
                }
            } else {
                setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
            }
        }

        //加载用户信息数据
        loadUserInfo(20, userEntity.get_uid(), true);

        // The follow button text is set in updateRoomManageDialog, not here, so it keeps its last
        // value until that runs.
        roomManageDialog.show();
    }

    /**
     * The strike covers the whole string and the text turns grey. Callers that later show the
     * normal label must set the colour again, as showRoomManageDialog does.
     */
    private void setStrokeThoughSpan(TextView tv, String content) {
        Spannable spanStrikethrough = new SpannableString(content);
        StrikethroughSpan stSpan = new StrikethroughSpan();
        spanStrikethrough.setSpan(stSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setTextColor(0xffcecece);
        tv.setText(spanStrikethrough);
    }

    private void updateRoomManageDialog(UserEntity userEntity) {
        if (!userEntity.isFollowed()) {
            dialog_btn_attention.setText(R.string.plus_follow);
        } else {
            dialog_btn_attention.setText(R.string.cancel_follow);
        }
        dialog_user_gender.setImageResource(userEntity.isMan() ? R.drawable._41_nan : R.drawable._41_nv);
    }

    private void updateDialogFollowStatus(boolean isFollow) {
        dialog_btn_attention.setText(isFollow ? R.string.cancel_follow : R.string.plus_follow);
    }

    private void initTIMGroup() {
        Log.d("AvActivity", "initTIMGroup chatId" + groupId);
        if (groupId != null) {
            mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
            Log.d("AvActivity", "initTIMGroup mConversation" + mConversation);
        }
        mSystemConversation = TIMManager.getInstance().getConversation(TIMConversationType.System, "");
        mArrayListChatEntity = new LinkedList<AvChatEntity>();
        mChatMsgListAdapter = new ChatMsgListAdapter(this, mArrayListChatEntity);
        mListViewMsgItems.setAdapter(mChatMsgListAdapter);
        // The adapter starts on an empty list, so this jump to the last row only matters once the
        // list has items.
        if (mListViewMsgItems.getCount() > 1) {
            mListViewMsgItems.setSelection(mListViewMsgItems.getCount() - 1);
        }

        mListViewMsgItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only senders present in memberMap open the manage dialog, so memberMap must be
                // set before messages can be tapped.
                if (memberMap.get(mArrayListChatEntity.get(position).uid) != null) {
                    showRoomManageDialog(memberMap.get(mArrayListChatEntity.get(position).uid));
                }
            }
        });

        mListViewMsgItems.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // mIsBottom is updated only when scrolling stops, so positions seen
                        // mid-fling are ignored.
                        if ((view.getLastVisiblePosition() == (view.getCount() - 1))) {
                            mIsBottom = true;
                        } else {
                            mIsBottom = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The listener is added to the global TIMManager, so it outlives this screen unless it is
        // removed.
        TIMManager.getInstance().addMessageListener(msgListener);

        mHandler.sendEmptyMessage(1);
    }

    private void refreshChat2(List<TIMMessage> msg) {
        Log.w("AvActivity", "refreshChat 0000 " + msg);
        List<TIMMessage> tlist = msg;
        if (tlist.size() > 0) {
            mConversation.setReadMessage(tlist.get(0));
            Log.d("AvActivity", "refreshChat readMessage " + tlist.get(0).timestamp());
        }
        // Index 0 is treated as the newest message: it becomes the read mark, and this loop walks
        // back from the last index so custom elements are handled oldest first. An empty list
        // marks nothing and skips the loop.
        for (int i = tlist.size() - 1; i >= 0; i--) {

            Log.d("AvActivity", "refreshChat 2222curMsg");
            TIMMessage currMsg = tlist.get(i);
            for (int j = 0; j < currMsg.getElementCount(); j++) {
                if (currMsg.getElement(j) != null) {
                    TIMElem elem = currMsg.getElement(j);
                    TIMElemType type = elem.getType();
                    Log.i("AvActivity", "refreshChat2 type " + type);
                    // Only custom elements from group conversations reach handleCustomMsg; every
                    // other element type is logged and dropped here.
                    if (type == TIMElemType.Custom
                            && currMsg.getConversation().getType() == TIMConversationType.Group) {
                        handleCustomMsg(elem);
                    }
                }
            }
        }
    }

    public void closeKeybord() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from et_msg_input, so the input must be attached to a window for the
        // keyboard to hide.
        imm.hideSoftInputFromWindow(et_msg_input.getWindowToken(), 0);
    }

    /**
     * showSoftInput and toggleSoftInput are both called with SHOW_FORCED to bring up the keyboard
     * for et_msg_input.
     */
    public void openKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_msg_input, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
