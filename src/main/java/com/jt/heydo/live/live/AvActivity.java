/*
 * Drives one live room from entry to exit. On create, the host asks the server for a new room,
 * while an audience member takes the room from CurLiveInfo and reports its entry. Either success
 * reply leads to startLive, which enters the AV room; enterRoomComplete then opens the chat group
 * and, for the host, starts streaming, robot fetching and periodic room reports. Incoming group
 * messages run through msgListener, refreshChat2 and handleCustomMsg, which update the chat list,
 * the counters and memberMap, the uid-keyed member table that dialogs, gifts and exits also read.
 * Leaving runs quitRoom, quitRoomImpl, sendExitMsg and closeAfterExitMsg, which reports to the
 * server, may open GameOverActivity, and finishes.
 */
package com.jt.heydo.live.live;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.DeviceUtil;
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
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.share.ShareManager;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model.MemberInfo;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.entity.LiveInfoEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.gift.GiftService;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.live.presents.AvAnimatorExecutor1;
import com.jt.heydo.live.presents.AvAnimatorExecutor2;
import com.jt.heydo.live.util.RoomSPRecorder;
import com.jt.heydo.presenters.EnterLiveHelper;
import com.jt.heydo.presenters.LiveHelper;
import com.jt.heydo.presenters.MemberHelper;
import com.jt.heydo.presenters.RobotHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.service.FollowService;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.jt.heydo.uitl.BlurUtils;
import com.jt.heydo.uitl.LevelUtil;
import com.jt.heydo.uitl.SignatureGenerator;
import com.jt.heydo.uitl.Utils;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVView;
import com.tencent.av.utils.PhoneStatusTools;
import com.umeng.socialize.bean.SHARE_MEDIA;
import de.greenrobot.event.EventBus;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Live audio/video room screen, for both the host and the audience. It handles the room's buttons,
 * the stream push and recording requests, sharing, and the exit sequence. In the branches below,
 * getIdStatus() == 1 marks the host (see the contribute-list branch).
 *
 * It is the click listener for most of its buttons and dialog controls, so click handling
 * dispatches on view id.
 *
 * Gifts, likes, admin changes and mutes go to the room through mConversation as JSON messages.
 * One-to-one call signalling goes through testConversation as "&"-delimited strings. Local UI and
 * balance change only inside the send success callbacks.
 *
 * Network replies arrive in success and mistake, keyed by request code, and update the room,
 * members, gifts and robots shown here.
 */
public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView, RobotView, MemberView {

	private static final String TAG = "AvActivity";
	public static final int MAX_TIMEOUT = 5000;
	private static final int TIMER_INTERVAL = 1000;
	
	/**
	 * Fields of the recording form that setRecordParam fills and reads. It dereferences all six,
	 * so each one has to refer to a view before setRecordParam runs.
	 */
	private EditText filenameEditText;
	private EditText tagEditText;
	private EditText classEditText;
	private CheckBox trancodeCheckBox;
	private CheckBox screenshotCheckBox;
	private CheckBox watermarkCheckBox;


	/**
	 * Both flags are static, so they outlive this screen. A later AvActivity in the same process
	 * starts with whatever the previous one left, unless it resets them. LEVAE_MODE is passed to
	 * GameOverActivity as "leave_mode".
	 */
	private static boolean LEVAE_MODE = false;
	/**
	 * Cleared in onStop together with the application's member-room flag, but only when an AV
	 * context exists at that moment.
	 */
	private static boolean hasPullMemberList = false;

	/**
	 * The tap area for likes, bound in initView. Its click sends a like only when the user's id
	 * status is 0, so a tap by the host does nothing.
	 */
	private View praise_view;
	/**
	 * Inputs of the push-parameter dialog. setParamAndPush binds pushfileNameInput, filled with
	 * the application's room name, and pushInfoInput from that dialog's layout.
	 */
	EditText pushCodeInput;
	EditText pushClassInput;
	EditText pushfileNameInput;
	EditText pushInfoInput;
	/**
	 * Rebuilt over the SDKtype labels each time setParamAndPush opens its dialog.
	 */
	private ArrayAdapter spinnerAdapter;

	/**
	 * True between onPause and the next onResume.
	 */
	private boolean mIsPaused=false;  
	/**
	 * When true, the next release of the back key only clears it and does not leave the room. The
	 * following back press then goes on to quitRoom.
	 */
	private boolean mIsClicked=false;

	/**
	 * Reset to false in startLive. onCloseVideo cancels the three timers only while this is true.
	 */
	private boolean mIsSuccess = false;
	/**
	 * Set when the streamer start succeeds in pushAction, and cleared only when stopPushAction's
	 * request succeeds.
	 */
	private boolean mpush = false;
	/**
	 * Set only after the recorder start succeeds and cleared only after the stop succeeds.
	 * startRecord does nothing while it is true, stopRecord acts only while it is true, and
	 * quitRoom asks for confirmation to stop recording while it is true.
	 */
	private boolean mRecord = false;

	/**
	 * One-to-one conversation that each call-signalling sender reassigns to its current target id
	 * just before sending, so it holds the target of the last such send.
	 */
	private TIMConversation testConversation;

	/**
	 * Controls of the member dialog, bound once in initRoomManageDialog. showRoomManageDialog
	 * refreshes their text, colour and clickability on every opening, and their click handlers act
	 * on mChooseUserEntity.
	 */
	private View dialog_btn_setadmin;
	private TextView dialog_btn_forbiden;
	private TextView dialog_btn_attention;
	private TextView dialog_btn_respond;
	private View dialog_btn_report;
	private View dialog_btn_close;
	private TextView dialog_tv_setadmin;
	private SimpleDraweeView dialog_user_head;
	private TextView dialog_user_name;
	private ImageView dialog_user_gender;
	private View dialog_user_level_view;
	/**
	 * Bound in initView. Its click asks for confirmation and then, through showSuperAdminDialog,
	 * sends an exit message in the host's name, which closes the room for everyone who receives
	 * it.
	 */
	private View btn_super_admin_close;

	private Button mButtonSendMsg;
	private ImageButton mButtonPraise;
	/**
	 * The member the dialog was last opened for. showRoomManageDialog sets it before showing the
	 * dialog, and the dialog's profile, follow, reply, mute and admin clicks all act on it, so it
	 * is null until the dialog first opens.
	 */
	private UserEntity mChooseUserEntity;
	private TextView mPraiseNum;
	private TextView mClockTextView;
	/**
	 * Receives quality text from the one-second task in field task, which clears it on each tick
	 * while showTips is false.
	 */
	private TextView tvTipsMsg;

    // --------------------------摄像头操作------------------------

    private boolean mChecked = false;
    private int StreamType = 2;
    private int StreamTypeCode = 2;

	/**
	 * Process-wide AV control shared with the helpers. onResume, onPause and onDestroy forward to
	 * it, and startLive finishes the screen when it holds no AV context.
	 */
	private QavsdkControl mQavsdkControl;
	/**
	 * Daemon timer created in initView. onCloseVideo cancels it, together with mHeartClickTimer
	 * and timer, but only when mIsSuccess is true.
	 */
	private Timer mVideoTimer;
    private long second = 0;

    // --------------------------视频界面排--------------------------------

    private int mMemberVideoCount = 0;
    /**
     * Both request arrays get MAX_REQUEST_VIEW_COUNT slots in startLive.
     */
    private AVView[] mRequestViewList = null;
    private String[] mRequestIdentifierList = null;
	/**
	 * The user's own profile, taken from the application. getIdStatus() picks the host or audience
	 * path throughout, and the user object inside it has its diamond, ticket, admin, mute and
	 * praise values changed while in the room.
	 */
	private UserInfo mSelfUserInfo;
    private int stop = 1;

    // --------------------------视频界面排--------------------------------


	private static final int  CLOSEVIDEOSEND = 11; // 关闭发送
	/**
	 * The call-signalling senders write these numbers into their "&"-delimited payloads as literal
	 * text, for example "&11&" in sendCloseVideoMsg and "&5&" or "&6&" in anwserVCInvitation.
	 * Changing a constant here therefore leaves the payloads unchanged.
	 */
	private static final int  YES_I_JOIN = 5; // 直接接受连麦
	private static final int  NO_I_REFUSE = 6; // 拒绝连麦
	private static final int  VIDEOCHAT_INVITE = 4; // 邀请连麦
	private static final int  MUTEVOICE = 7; // 关闭语音
	private static final int  UNMUTEVOICE = 8; // 打开语音
	private static final int  MUTEVIDEO = 9; // 关闭视频
	private static final int  UNMUTEVIDEO = 10; // 打开视频
	/**
	 * mHandler turns this code into a toast. sendText posts it from its worker thread when a
	 * message exceeds 160 UTF-8 bytes, so the toast still runs on the main thread.
	 */
	private static final int  ERROR_MESSAGE_TOO_LONG = 268; // 聊天内容过长
	private static final int  ERROR_ACCOUNT_NOT_EXIT = 2; // 账号不存在
	/**
	 * Slot count of the two request arrays allocated in startLive.
	 */
	private static final int MAX_REQUEST_VIEW_COUNT=3;
	/**
	 * PRIASE_MSG and MSG_SHOW_SYS_INFO both equal 1, so they cannot be told apart if they pass
	 * through one Handler or one switch.
	 */
	private static final int PRIASE_MSG = 1;
	/**
	 * Labels that spinnerAdapter offers in the push-parameter dialog.
	 */
	private static final String[] SDKtype = {"\u666e\u901a\u5f00\u53d1SDK\u4e1a\u52a1",
			"\u666e\u901a\u7269\u8054\u7f51\u6444\u50cf\u5934SDK\u4e1a\u52a1",
			"\u6ee8\u6d77\u6444\u50cf\u5934SDK\u4e1a\u52a1"};
	private static final int  slength = 43;
	/**
	 * Created as a daemon timer in initView and cancelled with mVideoTimer in onCloseVideo.
	 */
	private Timer mHeartClickTimer;


    /**
     * Remembered between recording forms. setRecordParam prefills the fields from these values and
     * stores the typed values back when OK is pressed.
     */
    private String tags = "";
    /**
     * Parsed with Integer.parseInt when recording starts, so it must hold digits only. An empty
     * value is refused with a toast before any parsing.
     */
    private String classId = "";

	/**
	 * The handler codes 256 to 268 are each used once. A new code should take an unused value,
	 * since a Handler tells messages apart only by this number.
	 */
	private static final int  IM_HOST_LEAVE = 263; // 主播离开

	private static final int  START_RECORD = 262; // 启动录制

	private static final int  GET_ROOM_INFO = 264; // 获取房间信息

	private static final int  REFRESH_PRAISE = 265; // 刷新点赞

	public static final int  MSG_CREATEROOM_TIMEOUT = 266; // 获取IMRoomID超时

	public static final int  MSG_CREATEROOM_SERVER_OK = 267; // 创建房间成功

	private static final int  CLOSE_VIDEO = 261; // 结束直播

	private static final int MEMBER_EXIT_COMPLETE = 260;

	private static final int UPDAT_MEMBER = 259;

	/**
	 * Posted to mHandler by ChatTimerTask from its timer thread.
	 */
	private static final int REMOVE_CHAT_ITEM_TIMER_TASK = 258;
	private static final int UPDAT_WALL_TIME_TIMER_TASK = 257;
	private static final int REFRESH_CHAT=256;

	/**
	 * Ids handed to showDialog. onCreateDialog builds the dialog for each id and keeps the
	 * progress dialogs in the mDialog fields, while onPrepareDialog fills in the text of the
	 * failure dialogs.
	 */
	private static final int DIALOG_INIT = 0;
	private static final int DIALOG_AT_ON_CAMERA = 1;
	private static final int DIALOG_ON_CAMERA_FAILED = 2;
	private static final int DIALOG_AT_OFF_CAMERA = 3;
	private static final int DIALOG_OFF_CAMERA_FAILED = 4;
	private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
	private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
	private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
	private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;
	private static final int DIALOG_DESTROY = 9;
	/**
	 * A non-zero value makes onResume show the camera-on failure dialog and onPause the camera-off
	 * one; onPrepareDialog appends the code to the message.
	 */
	private int mOnOffCameraErrorCode = 0;
	/**
	 * Appended by onPrepareDialog to the front- and back-camera switch failure messages.
	 */
	private int mSwitchCameraErrorCode = 0;
	/**
	 * mHandler turns this code into a system chat line that holds sys_info.
	 */
	private static final int MSG_SHOW_SYS_INFO = 1;

	/**
	 * Each progress dialog is stored here by onCreateDialog when it is first built. onDestroy
	 * passes mDialogAtDestroy to Util.switchWaitingDialog with false.
	 */
	private ProgressDialog mDialogInit = null;
	private ProgressDialog mDialogAtOnCamera = null;
	private ProgressDialog mDialogAtOffCamera = null;
	private ProgressDialog mDialogAtSwitchFrontCamera = null;
	private ProgressDialog mDialogAtSwitchBackCamera = null;
	private ProgressDialog mDialogAtDestroy = null;



	private Context ctx;

	private static final String UNREAD = "0";// 没有消息阅读

	private HeydoApplication mHeydoApplication;

	/**
	 * Chat entries shown in the message list. initTIMGroup creates it as a LinkedList, so
	 * showTextMessage and the list adapter depend on initTIMGroup having run. showTextMessage
	 * keeps it at no more than 300 entries.
	 */
	private List<AvChatEntity> mArrayListChatEntity;
	private ListView mListViewMsgItems;
	private Timer mChatTimer;
	private ChatTimerTask mChatTimerTask;

	private EditText et_msg_input;
	private View msg_input_container;


	/**
	 * Group conversation of this room, created in initTIMGroup only when groupId is non-null.
	 * sendLikeMsg, sendExitMsg and sendRobotExitMessage check it for null; the text, gift, admin
	 * and mute senders use it directly and so need it set.
	 */
	private TIMConversation mConversation;
	private View hostLeaveHeadCover;


    private boolean FormalEnv = true;
	private View hostLeaveLayout;
	private ChatMsgListAdapter mChatMsgListAdapter;
	private EditText mEditTextInputMsg;
	private InputMethodManager mInputKeyBoard;
	private TIMConversation mSystemConversation;
    private int mLoadMsgNum = 10;// 一次拉取群历史消息数目
    /**
     * Updated each time scrolling comes to rest: true when the last row is visible, false
     * otherwise.
     */
    private boolean mIsBottom = false;

	/**
	 * Screen-bright wake lock created in initView. closeAfterExitMsg releases it only if it is
	 * held at that moment.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * The first file id returned when the recorder stops, reported to the server by
	 * uploadRecordFinished.
	 */
	private String videoRecordId = "";

    /**
     * Channel id from the streamer-start reply. stopPushAction stops exactly this channel, and
     * uploadBypassLive reports it.
     */
    private long streamChannelID = 0;
	/**
	 * Tickets received during this broadcast, added from each incoming gift message and from each
	 * of the user's own successful gifts. It is written into the room entity and passed to
	 * GameOverActivity as "ticket_num".
	 */
	private long room_ticket;
	/**
	 * Room number: from the create-room reply for the host, from CurLiveInfo for the audience. It
	 * serves as the AV room id, as the push and recording relation id, and in every server
	 * request.
	 */
	private int roomNum;
	private long time;
    /**
     * Set only when a new combo starts, so every gift message of one combo carries the same value.
     */
    private long timestamp = 0L; //本轮连击开始的时间

    private String filename = "";

	/**
	 * Welcome text from the enter-room or create-room reply. It is shown as a system chat line
	 * once the group conversation exists.
	 */
	private String sys_info;

    // ------------------------------------ 横屏修改参数 ----------------------------------------------------

    OrientationEventListener mOrientationEventListener = null;
    int mRotationAngle = 0;

    // ------------------------------------ 横屏修改参数 ----------------------------------------------------

	TIMAvManager.RecordParam mRecordParam;
	/**
	 * Created in startLive and configured by pushAction. setParamAndPush swaps in a fresh
	 * instance.
	 */
	TIMAvManager.StreamParam mStreamParam;
    /**
     * Filled from the streamer reply for the host and from the room-info reply for the audience.
     * initShareInfo builds the share link from a non-empty hlsUrl.
     */
    String hlsUrl = "";
    String rtmpUrl = "";
	/**
	 * Counts streamer-start retries. Nothing here resets it, so over the whole life of the screen
	 * pushAction retries at most three times after failures.
	 */
	private int numOfPush;


	/**
	 * MAX_PAGE_NUM is final and set where it is declared, like PAGE_COUNT and the message
	 * types below, so it cannot change afterwards.
	 */
    private final int MAX_PAGE_NUM = 10;
	/**
	 * Full-screen layer shown while the keyboard, gift grid, share panel or a member panel is
	 * open. Tapping it closes all of them and brings back the bottom bar and the chat list.
	 */
	private View touch_view;
	/**
	 * Bound when showGiftGrid first builds the grid, and null before that. The success path of
	 * sendGiftMsg writes the new diamond balance into it.
	 */
	private TextView tv_num_surplus_diamond;
	private View btn_recharge;

	private Dialog mVideoMemberInfoDialog;

    /**
     * Starts at 1 and grows on every enter event, including repeats for a member already known.
     * The host's exit message carries it, receivers copy it, and it reaches GameOverActivity as
     * "audcount".
     */
    private int numOfPersonTotal = 1;
	/**
	 * Set by enterRoomComplete whether or not entry succeeded. Until then quitRoom does nothing,
	 * so back and close taps are ignored.
	 */
	private boolean isInAvRoom;
    private String mRecvIdentifier = "";

	private View share_container;
	private View gift_layout;
	private TextView btn_block_speak;
	private TextView btn_set_admin_creator;
	private TextView btn_follow_creator;
	private TextView btn_follow_admin;
	private TextView btn_follow_ordinary;




	/**
	 * Random index from 0 to 2 that picks matching entries of shareTitle and shareContent.
	 */
	private int shareIndex;
	/**
	 * Built by initShareInfo from hlsUrl, and null until that has run with a non-empty URL.
	 */
	private String shareUrl;
	/**
	 * Three entries each, indexed by shareIndex; shareContent entries include the host's nickname.
	 */
	private String[] shareTitle;
	private String[] shareContent;
	private ImageView blurImage;
	/**
	 * Blurred copy of the host's picture. onDestroy recycles it if it exists and is not yet
	 * recycled.
	 */
	private Bitmap outBitMap;
	/**
	 * Layer handed to initAvUILayer once the AV room has been entered.
	 */
	private View avView;
	private View img_audience_praise;
	private View qav_top_bar;
	private View qav_bottom_bar;
    /**
     * While false, the one-second task clears tvTipsMsg instead of showing quality text.
     */
    private boolean showTips = false;
	/**
	 * Room and host data: from CurLiveInfo for the audience, from the create-room reply for the
	 * host, and refreshed by the room-info reply. Its room-member list is kept in step with
	 * memberMap by the enter, exit and member-page paths.
	 */
	private LiveEntity liveEntity;
	private LiveHelper mLiveHelper;
	private RobotHelper mRobotHelper;
	private EnterLiveHelper mEnterRoomHelper;
	private MemberHelper mMemberHelper;

	/**
	 * Equals roomNum. It is used as the relation id for streaming and recording.
	 */
	private int groupForPush;
	/**
	 * Chat group id, taken again from CurLiveInfo when entry succeeds. Incoming messages are
	 * ignored while it is null.
	 */
	private String groupId;
    /**
     * Host user id. An exit message from this id closes the room on every receiving client, and
     * sendBlockSpeakMsg refuses to mute this id.
     */
    private String mHostIdentifier = "";
	/**
	 * Boxed Booleans, set to false here. Assigning null to either one makes a later read of it
	 * as a boolean throw NullPointerException.
	 */
    private Boolean OpenVoice = false;
    private Boolean OpenVideo = false;
    private MemberInfo hostMember = new MemberInfo();
    /**
     * Reset in onDestroy.
     */
    private int mMaskViewCount = 0;
    /**
     * Entries are removed by viewIndexRemove when the host closes a member's video.
     */
    private HashMap<String ,Integer> viewIndex = new HashMap<>();
	private String backGroundId;

    //群成员UI有关的变量
    private HashMap<String ,UserEntity> memberMap = new HashMap<>();
	/**
	 * Displays numOfAudience; every change to that count rewrites this text.
	 */
	private TextView num_audience;
    /**
     * Incremented only when an entering uid is new to memberMap and decremented only when a
     * leaving uid was in it, so repeated events are not counted twice. The room-info reply
     * overwrites it, uploadExecutor reports it, and the host's exit dialog shows it.
     */
    private int numOfAudience = 0;

    /**
     * Registered in initTIMGroup and removed in onDestroy.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            Log.e("trace","onNewMessagesGet  "+list.size());
            // Messages that arrive while another screen is on top, or before a group id exists,
            // are dropped rather than kept for later.
            if (isTopActivity()) {
                if (groupId != null) {
                    refreshChat2(list);
                }
            }
            return false;
        }
    };

    //主线程Handler
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_SYS_INFO:
                    // Both server replies post this code before initTIMGroup runs. When it is
                    // handled while mConversation is still null nothing shows; initTIMGroup posts
                    // it again once the conversation exists, and that pass shows the text.
                    if (mConversation != null && !TextUtils.isEmpty(sys_info)) {
                        AvChatEntity chatEntity = new AvChatEntity();
                        chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_SYSTEM;
                        chatEntity.user_name = getString(R.string.text_live_msg);
                        chatEntity.msg_content = sys_info;

                        showTextMessage(chatEntity);
                    }
                    break;
                case ERROR_MESSAGE_TOO_LONG:
                    ToastUtil.shortShow(AvActivity.this, R.string.live_msg_too_long);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    // ------------------------------------ 测试网络参数 ----------------------------------------------------

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A device without a mobile radio, e.g. a wifi-only tablet, has no mobile network info.
            Log.e("AvActivity", "WL_DEBUG netinfo mobile = " + (mobNetInfo != null && mobNetInfo.isConnected())
                    + ", wifi = " + wifiNetInfo.isConnected());

            int netType = Util.getNetWorkType(ctx);
            Log.e("AvActivity", "WL_DEBUG connectionReceiver getNetWorkType = " + netType);

            // Connectivity counts as lost only when neither mobile nor wifi is connected; a
            // missing mobile entry counts as not connected.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
                Log.e("AvActivity", "WL_DEBUG connectionReceiver no network = ");
            }
        }
    };
    // ------------------------------------ 测试网络参数 ----------------------------------------------------
    // ------------------------------------ 广播接收参数 ----------------------------------------------------
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("AvActivity", "onReceive action = " + action);

            if (action.equals("com.jt.heydo.ACTION_SURFACE_CREATED")) {

                // 开启本地音频
                if (mSelfUserInfo.getIdStatus() == 1) {
                    mLiveHelper.openCameraAndMic();
                }
            } else if (action.equals("com.jt.heydo.ACTION_CAMERA_OPEN_IN_LIVE")) {
                // Each id is compared with the user's own uid. On a match only the local video is
                // shown and the method returns with the shared count unchanged. Without a match
                // every id adds one to the count: two other users' ids raise a count of 1 to 3.
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                for (String id : ids) {
                    if (id.equals(mSelfUserInfo.getUser().get_uid())) {
                        showVideoView(true, id);
                        return;
                    }
                }
                int requestCount = CurLiveInfo.getCurrentRequestCount();
                CurLiveInfo.setCurrentRequestCount(requestCount + ids.size());
            }

        }
    };

    // 定时上报房间人数、点赞数
    private Runnable uploadExecutor = new Runnable() {
        @Override
        public void run() {
            String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp()
                    + (System.currentTimeMillis() / 1000L - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(Const.Params.GUID, Util.getGuid());
            hashMap.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
            hashMap.put("member_count", String.valueOf(numOfAudience));
            // Reports every like counted so far in likeCnt and the current audience, together with
            // the room entity's ticket total.
            hashMap.put("love_count", String.valueOf(likeCnt));
            hashMap.put("ticket", String.valueOf(liveEntity.getRoom().getTicket()));
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_INFO_PERIODIC, hashMap, timestamp);
            getNewTaskBuilder().setPath(url).build().execute();
            mHandler.postDelayed(this, 15000L);
        }
    };

    /**
     * Posted 30 minutes after startRecord. showStopRecordDialog removes it when the host stops
     * recording on the way out.
     */
    private Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    //连击Button的回调
    // 送礼按钮倒计时，结束后恢复按钮样式
    private Runnable giftSendBtnTimerTask = new Runnable() {
        @Override
        public void run() {
            // Runs every 100 ms while less than 3 s have passed since giftSendTime and shows the
            // tenths of a second left: 1250 ms elapsed gives 30 − 12 = 18. Each combo tap moves
            // giftSendTime, so the count restarts from 30; after 3 s without a tap the small send
            // button comes back.
            long time = System.currentTimeMillis();
            if (time - giftSendTime < 3000L) {
                btn_gift_send.setText(String.valueOf(30L - (time - giftSendTime) / 100L));
                btn_gift_send.postDelayed(this, 100L);
            } else {
                // Restores the size, padding, shadow, gravity and background that sendGiftMsg
                // changed when the combo began.
                btn_gift_send.setText(R.string.send);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_gift_send.getLayoutParams();
                params.height = DeviceUtil.dp_to_px(AvActivity.this, 29);
                params.width = DeviceUtil.dp_to_px(AvActivity.this, 67);
                btn_gift_send.setLayoutParams(params);
                btn_gift_send.setPadding(0, 0, 0, 0);
                btn_gift_send.setShadowLayer(1.0F, 1.0F, 1.0F, getResources().getColor(R.color.black));
                btn_gift_send.setGravity(Gravity.CENTER);
                btn_gift_send.setBackgroundResource(R.drawable.av_gift_send_btn_background_selector);
            }
        }
    };

    /**
     * java.util.Timer for the quality task. onCloseVideo may cancel it, and a cancelled Timer
     * accepts no new tasks, so it is scheduled once, in initView.
     */
    Timer timer = new Timer();

    /**
     * Fires on the timer thread and hops to the UI thread, because it changes view text.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showTips) {
                        if (tvTipsMsg != null) {
                            String strTips = mQavsdkControl.getQualityTips();
                            // praseString drops some lines and renames others before display; an
                            // empty result leaves the previous text in place.
                            strTips = praseString(strTips);
                            if (!TextUtils.isEmpty(strTips)) {
                                tvTipsMsg.setText(strTips);
                            }
                        }
                    } else {
                        tvTipsMsg.setText("");
                    }
                }
            });
        }
    };

    /**
     * Fetches more robots every 30 minutes. The first robot-list reply posts it, each run reposts
     * itself, and onDestroy removes it for the host.
     */
    Runnable getRobotListTask = new Runnable() {
        @Override
        public void run() {
            getRobotListFromServer(true);
            mHandler.postDelayed(this, 1800000L);
        }
    };


	ArrayList<MemberInfo> mMemberList;
	ArrayList<MemberInfo> mNormalMemberList;
	ArrayList<MemberInfo> mVideoMemberList;
	/**
	 * Also marks whether the gift grid has been built: showGiftGrid inflates the grid only while
	 * this is null.
	 */
	public List<GiftEntity> giftEntityList;
	private PeriscopeLayout periscope_layout;
	private TextView num_ticket;
	/**
	 * Counts retries of uploadBypassLive after failed replies. Nothing resets it, so at most three
	 * retries happen over the screen's life.
	 */
	private int numOfUploadBypass;


	private GiftPagerAdapter giftPagerAdapter;
	private ViewPager gift_viewpager;
	private TextView btn_gift_send;
	/**
	 * Gift chosen in the grid. It is cleared when the user taps it again, changes page or closes
	 * the grid, and sendGiftMsg does nothing while it is null.
	 */
	private GiftEntity giftSelected;
    /**
     * Zeroed whenever a gift is picked, so the first tap on a newly picked gift always starts a
     * combo.
     */
    private  long giftSendTime = 0L; //记录上次送礼的时间
	private Dialog inviteDialog;
	private Dialog roomManageDialog;
	private Dialog dialog;
	private long ticket;
	private long liveDuration;
	/**
	 * Counts every like seen here, own and incoming. uploadExecutor reports it, the host's exit
	 * message carries it, and receivers copy it before closing.
	 */
	private int likeCnt;
    /**
     * Position within the current combo, written into each gift message as cnt. Gifts without
     * combo support always send 1.
     */
    private  int giftCnt = 0;
	private SimpleDraweeView hostHead;
	private int praiseNum;
    /**
     * Received gifts for the two small containers. indexOfGiftInGiftList and updateGiftContainer
     * look only at the first two entries.
     */
    private List<MsgEntity> giftReceivedList = new ArrayList<>();
	private ViewGroup gift_container1;
	private ViewGroup gift_container2;
	/**
	 * Bottom member panels, one per role, inflated from ViewStubs on first use. Each stays null
	 * until showMemberBottomLayout inflates it.
	 */
	private View member_control_botoom_layout;
	private View member_control_bottom_ordinary;
	private View member_control_bottom_admin;
	private View member_control_bottom_creator;

    /**
     * Number of members asked for per page by getRoomMemberInfo.
     */
    private final int PAGE_COUNT = 30;

	// ======================== FCMessageType start =======================
    private final int FCMessageTypeDefault = 0;
    private final int FCMessageTypeLike = 1; // 点赞
    private final int FCMessageTypeGift = 2; // 送礼物
    private final int FCMessageTypeNotice = 3; // 通知消息
    private final int FCMessageTypeAddUser = 4; // 添加用户
    private final int FCMessageTypeDeleteUser = 5; // 删除用户
    private final int FCMessageTypeUserUnSpeak = 6; // 禁言
    private final int FCMessageTypeUserSetAdmin = 7; // 设为管理员
    private final int FCMessageTypeUserUnSetAdmin = 8; // 取消管理员


	// ======================== FCMessageType end =======================

	private class ChatTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(REMOVE_CHAT_ITEM_TIMER_TASK);
		}
	}

	/**
	 * Request codes of the network calls, used by the requests and by success/mistake. Their
	 * values should stay distinct so that a reply can be matched to its request.
	 */
    private final int REQUESTCODE_ENTER_ROOM = 1;
    private final int REQUESTCODE_EXIT_ROOM = 2;
    private final int REQUESTCODE_GET_ROOM_MEMBER = 3;
    private final int REQUESTCODE_GET_ROOM_MEMBER_MORE = 4;
    private final int REQUESTCODE_REPORT = 19;
    private final int REQUEST_UPLOAD_BYPASS_LIVE = 5;
    private final int REQUEST_UPLOAD_GIFT_SEND_INFO = 6;
    private final int REQUEST_UPLOAD_SET_ADMIN = 7;
    private final int REQUEST_UPLOAD_UNSET_ADMIN = 8;
    private final int REQUEST_UPLOAD_CLOSE_ROOM = 9;
    private final int REQUEST_GET_ROOM_INFO = 16;
    private final int REQUESTCODE_UPLOAD_ROOM = 17;
    private final int REQUESTCODE_CREATE_ROOM = 18;
    private final int REQUESTCODE_GET_USER_INFO = 20;
    private final int REQUESTCODE_GET_RECORD_ADMISSION = 21;
    private final int REQUESTCODE_UPLOAD_RECORD_FINISHED = 22;


    private final int REQUESTCODE_GET_ROBOT_LIST = 23; // 虚拟主播列表
    private final int REQUESTCODE_GET_ROBOT_LIST_MORE = 24; // 虚拟主播列表

    /**
     * Both paths end in a server request whose success reply calls startLive, so room entry never
     * starts directly in onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("AvActivity", "WL_DEBUG onCreate start");
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole stay in the room.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ctx=this;
        setContentView(R.layout.av_activity);
        // Registered before any request is made, so the surface and camera broadcasts cannot
        // arrive unheard; onDestroy unregisters both receivers.
        registerBroadcastReceiver();


        mHeydoApplication = ((HeydoApplication) getApplication());
        mSelfUserInfo = mHeydoApplication.getMyselfUserInfo();
        mQavsdkControl = QavsdkControl.getInstance();

        mLiveHelper = new LiveHelper(this,this);
        mEnterRoomHelper = new EnterLiveHelper(this,this);
        mRobotHelper = new RobotHelper(this,this);
        // Gets the member RecyclerView; further member pages come back through getMemberInfo.
        mMemberHelper = new MemberHelper(this,(RecyclerView)findViewById(R.id.member_recycleview),this);

        backGroundId = CurLiveInfo.getHostID();

//      创建/获取 房间模块
        if (mSelfUserInfo.getIdStatus() == 1) {
            // The create-room reply sets liveEntity and roomNum and then calls startLive.
            createRoomNum();
        }else {
            roomNum = CurLiveInfo.getRoomNum();
            groupId = CurLiveInfo.getChatId();
            liveEntity = CurLiveInfo.getLiveEntity();
            // blurBackground reads liveEntity, so it has to follow the CurLiveInfo reads above.
            blurBackground();
            // Reports the user's own entry; the REQUESTCODE_ENTER_ROOM reply then loads the first
            // member page and calls startLive.
            uploadEnterRoom(mSelfUserInfo.getUser().get_uid());
        }

    }

    /**
     * 房主模式下开启麦克风
     * */
    @Override
    protected void onStart() {
        super.onStart();
        // The AV context may not exist yet on the first start; initView also turns the microphone
        // on after a 2 s delay for the host.
        if (mSelfUserInfo.getIdStatus() == 1 && mQavsdkControl.hasAVContext()) {

            AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext()
                    .getAudioCtrl();


            avAudioCtrl.enableMic(true);
            OpenVoice = true;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        mIsPaused = false;
        // LEVAE_MODE is reset to false on every resume.
        LEVAE_MODE = false;

        mQavsdkControl.onResume();

        Log.i("AvActivity", "onResume switchCamera!! ");
        // A camera error code left from earlier shows its failure dialog again on each resume.
        if (mOnOffCameraErrorCode != 0) {
            showDialog(DIALOG_ON_CAMERA_FAILED);
        }
        // Does nothing until startLive has created the listener.
        startOrientationListener();

        // Hides any keyboard left open when the screen returns.
        Utils.hideSoftKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;

        mQavsdkControl.onPause();

        Log.i("AvActivity", "onPause switchCamera!! ");

        if (mOnOffCameraErrorCode != 0) {
            showDialog(DIALOG_OFF_CAMERA_FAILED);
        }

        stopOrientationListener();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mutes the microphone for both roles; onStart turns it back on only for the host. The
        // application's member flag and hasPullMemberList are cleared in the same branch, so only
        // when an AV context exists.
        if (mQavsdkControl.hasAVContext()) {

            AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext()
                    .getAudioCtrl();
            avAudioCtrl.enableMic(false);
            OpenVoice = false;
            mHeydoApplication.setHandleMemberRoomSuccess(false);
            hasPullMemberList = false;
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the AV state, receivers, listeners and animators; each step below undoes
        // something set up in onCreate, initView or enterRoomComplete.
        super.onDestroy();

        mMaskViewCount = 0;
        mQavsdkControl.clearVideoMembers();
        mQavsdkControl.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }

        // Posts the self info, whose diamond and ticket values may have changed here, to EventBus
        // subscribers.
        EventBus.getDefault().post(
                new Event.UserInfoEvent(mSelfUserInfo));

        Log.d("AvActivity", "WL_DEBUG onDestroy");

        Util.switchWaitingDialog(ctx, mDialogAtDestroy,
                DIALOG_DESTROY, false);

        // Stops group messages from reaching this screen once it is gone.
        TIMManager.getInstance().removeMessageListener(msgListener);

        // The two animator singletons were handed views of this screen in initView, so they are
        // cleared here.
        AvAnimatorExecutor1.getInstance().clear();
        AvAnimatorExecutor2.getInstance().clear();

        if (outBitMap!=null && !outBitMap.isRecycled()) {
            outBitMap.recycle();
        }
        //如果是房主，取消轮询任务
        if (mSelfUserInfo.getIdStatus() == 1) {
            mRobotHelper.onDestory();
            mHandler.removeCallbacks(getRobotListTask);
            mHandler.removeCallbacks(uploadExecutor);
        }
    }

	/*******************************************对话框*********************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		// ProgressDialog extends AlertDialog, so both kinds of dialog fit in this one variable. An
		// unknown id returns null.
		AlertDialog dialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
			case DIALOG_INIT:
				progressDialog = Util.newProgressDialog(this, R.string.interface_initialization);
				mDialogInit = progressDialog;
				dialog = progressDialog;
				break;
			case DIALOG_AT_ON_CAMERA:
				progressDialog = Util.newProgressDialog(this, R.string.at_on_camera);
				mDialogAtOnCamera = progressDialog;
				dialog = progressDialog;
				break;
			case DIALOG_ON_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
				break;
			case DIALOG_AT_OFF_CAMERA:
				progressDialog = Util.newProgressDialog(this, R.string.at_off_camera);
				mDialogAtOffCamera = progressDialog;
				dialog = progressDialog;
				break;
			case DIALOG_OFF_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
				break;
			case DIALOG_AT_SWITCH_FRONT_CAMERA:
				progressDialog = Util.newProgressDialog(this, R.string.at_switch_front_camera);
				mDialogAtSwitchFrontCamera = progressDialog;
				dialog = progressDialog;
				break;
			case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
				break;
			case DIALOG_AT_SWITCH_BACK_CAMERA:
				progressDialog = Util.newProgressDialog(this, R.string.at_switch_back_camera);
				mDialogAtSwitchBackCamera = progressDialog;
				dialog = progressDialog;
				break;
			case DIALOG_SWITCH_BACK_CAMERA_FAILED:
				dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
				break;
			case DIALOG_DESTROY:
				progressDialog = Util.newProgressDialog(this, R.string.at_close_room);
				mDialogAtDestroy = progressDialog;
				dialog = progressDialog;
				break;
			default:
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so the message reflects the error code at that moment.
		switch (id) {
			case DIALOG_ON_CAMERA_FAILED:
			case DIALOG_OFF_CAMERA_FAILED:
				((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix)
						+ mOnOffCameraErrorCode);
				break;
			case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
			case DIALOG_SWITCH_BACK_CAMERA_FAILED:
				((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix)
						+ mSwitchCameraErrorCode);
				break;
		}
	}

	/**********************************************按键事件**************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// super.onKeyUp is not called, so the platform's back handling through onBackPressed is
		// skipped; leaving goes only through quitRoom. Returning false reports the key as not
		// handled.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mIsClicked == true) {
					mIsClicked = false;
					break;
				}
				quitRoom();
				break;
		}
		return false;
	}

	@Override
	protected int findViewById() {
		// This screen sets its own layout in onCreate and builds its views in the private
		// initView() once the room data exists.
		return -1;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected void initView(View mRootView) {

	}

	@Override
	protected void initData() {

	}

	public void createRoomNum() {
		// Server time plus the local seconds elapsed since the two stamps were stored, as in
		// uploadExecutor; the same value is passed to the signature.
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		// The room name comes from the "roomname" intent extra; is_secret is always "0" here.
		hashMap.put("room_name", getIntent().getStringExtra("roomname"));
		hashMap.put("is_secret", "0");
		hashMap.put("guid", Util.getGuid());

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_CREATE_ROOM,hashMap,timestamp);
		// The reply arrives in success as REQUESTCODE_CREATE_ROOM.
		getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(REQUESTCODE_CREATE_ROOM).build().execute();
	}

    private void startLive(){

        // Without an AV context the room cannot be entered, so the screen shows a toast and
        // closes.
        if (mQavsdkControl.getAVContext() == null) {
            ToastUtil.shortShow(this,"启动失败 请退出重试");
            this.finish();
            return;
        }


//      进入房间模块
        mEnterRoomHelper.startEnterRoom(roomNum);

        mVideoMemberList = new ArrayList<>();
        // Both are derived from the room number: room 1234 gives relation id 1234 and identifier
        // "1234".
        groupForPush = roomNum;
        mRecvIdentifier = "" + roomNum;
        mHostIdentifier = liveEntity.getUser().get_uid();

        Log.d("AvActivity", "onCreate mHostIdentifier" + mHostIdentifier);

        if (mSelfUserInfo.getIdStatus() != 1){
            // Only the audience takes the starting like count from CurLiveInfo.
            praiseNum = CurLiveInfo.getAdmires();
        }

        mIsSuccess = false;
        mRequestIdentifierList = new String[MAX_REQUEST_VIEW_COUNT];
        mRequestViewList = new AVView[MAX_REQUEST_VIEW_COUNT];
        // A new empty list replaces the room members. For the audience the first member page was
        // requested just before startLive, and its reply adds to this new list.
        liveEntity.setRoomMembers(new ArrayList<UserEntity>());

        // Runs once per screen, because startLive is reached once from the create-room or
        // enter-room reply.
        initView();

        // 设置旋转角度监听
        registerOrientationListener();

        // 美颜效果
        mQavsdkControl.getAVContext().getVideoCtrl().inputBeautyParam(8.0F);

        // pushAction, called from enterRoomComplete, configures this instance, so it has to exist
        // first.
        mStreamParam = TIMAvManager.getInstance().new StreamParam();


//    点赞与显示列表
        setPraisePosition();

        // The reply refreshes room data, ticket total and audience count, and for the audience the
        // HLS URL used for sharing.
        getRoomInfo();

        // Stored room details are removed again in closeAfterExitMsg.
        RoomSPRecorder.getInstance().record(this, String.valueOf(roomNum), groupId, mSelfUserInfo.getIdStatus() == 1);

    }

    private void registerBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.jt.heydo.ACTION_SURFACE_CREATED");
        filter.addAction("com.jt.heydo.ACTION_CAMERA_OPEN_IN_LIVE");
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, connectionFilter);
    }

    /**
     * Fetches the host's large picture through Fresco. The callback runs on the delivering thread
     * because of CallerThreadExecutor, so the blurred result is set on the view from the UI
     * thread. On failure the background stays unchanged.
     */
    private void blurBackground() {
        blurImage = (ImageView) findViewById(R.id.back_blur);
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
                    // Fresco hands this bitmap over only for the duration of the callback, so the
                    // blur runs here and only the blurred copy is kept.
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
     * Binds the room views once room data exists; it reads liveEntity and the AV context, and
     * startLive has checked the latter.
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
        // Gifts with animation_type 1 play in this large view through AvAnimatorExecutor2.
        AvAnimatorExecutor2.getInstance().setView(big_gift_container);

        gift_container1 = (ViewGroup) findViewById(R.id.gift_container1);
        gift_container2 = (ViewGroup) findViewById(R.id.gift_container2);

        // Other gifts play in these two containers through AvAnimatorExecutor1.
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
        // Starting ticket count from the host entity; the room-info reply replaces it with the
        // host's total.
        ticket = liveEntity.getUser().getTicket();
        num_ticket = (TextView) findViewById(R.id.num_ticket);
        num_ticket.setText(String.format(getString(R.string.total_ticket), ticket));

        findViewById(R.id.num_ticket_container).setOnClickListener(this);

        mListViewMsgItems = (ListView) findViewById(R.id.im_msg_items);

        View btn_switch = findViewById(R.id.btn_switch);
        View btn_gift = findViewById(R.id.btn_gift);
        // The host sees the camera switch and no gift button; the audience sees the opposite.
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
                // IME actions other than "send" arrive without a key event; a hardware Enter
                // comes down and up and sends once, on the down
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendTextMsg();
                }
                // Returning true consumes every editor action, including those that do not send.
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

        // The host's microphone turns on 2 s later; the audience is muted at once.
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

        // Created here but not acquired; closeAfterExitMsg releases it only if it is held.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");

        mInputKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Daemon timers, so they do not keep the process alive.
        mVideoTimer = new Timer(true);
        mHeartClickTimer = new Timer(true);

        tvTipsMsg = (TextView) findViewById(R.id.qav_tips_msg);
        tvTipsMsg.setTextColor(Color.GREEN);
        // The quality task first runs after 1 s and then every second.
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

    private void initRoomManageDialog() {
        // Built once and reused; showRoomManageDialog refills its contents before each showing.
        roomManageDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.av_room_manage_dialog, null);
        roomManageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        roomManageDialog.setContentView(view);
        WindowManager.LayoutParams lp = roomManageDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        roomManageDialog.getWindow().setAttributes(lp);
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

    private void initTIMGroup() {
        // Called only from a successful enterRoomComplete. Without a group id, no group
        // conversation is created and the senders that use it directly cannot work.
        Log.d("AvActivity", "initTIMGroup chatId" + groupId);
        if (groupId != null) {
            mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
            Log.d("AvActivity", "initTIMGroup mConversation" + mConversation);
        }
        // The system conversation has an empty peer id.
        mSystemConversation = TIMManager.getInstance().getConversation(TIMConversationType.System, "");
        // The chat list starts empty for each screen; showTextMessage appends to it from now on.
        mArrayListChatEntity = new LinkedList<AvChatEntity>();
        mChatMsgListAdapter = new ChatMsgListAdapter(this, mArrayListChatEntity);
        mListViewMsgItems.setAdapter(mChatMsgListAdapter);
        if (mListViewMsgItems.getCount() > 1) {
            mListViewMsgItems.setSelection(mListViewMsgItems.getCount() - 1);
        }

        mListViewMsgItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries without a uid known to memberMap, such as system lines, open no dialog.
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

        // From here incoming messages reach refreshChat2 through msgListener.
        TIMManager.getInstance().addMessageListener(msgListener);

        mHandler.sendEmptyMessage(MSG_SHOW_SYS_INFO);
    }

	private void setPraisePosition() {
		// Computes where floating hearts start inside the periscope layout. With 3 px per dp and a
		// 1920 px screen: width 132, height 300, rlt = 1920 − 432/2 = 1704 and rlb = 1836. The
		// shift by 1920 − 1080 gives 864 and 996, passed with left 120 and top 360.
		int width = DeviceUtil.dp_to_px(AvActivity.this,44);
		int height = DeviceUtil.dp_to_px(AvActivity.this,100);
		int screenWidth = DeviceUtil.getWidth(AvActivity.this);
		int screenHeight = DeviceUtil.getHeight(AvActivity.this);
		int viewHeight2 = DeviceUtil.dp_to_px(AvActivity.this,120);
		int viewHeight = DeviceUtil.dp_to_px(AvActivity.this,360);

		int rlr = DeviceUtil.dp_to_px(AvActivity.this,160);
		int rll = width + rlr;
		int rlt = (screenHeight - (height + width)/2);
		int rlb = rlt + width;
		int left = DeviceUtil.dp_to_px(AvActivity.this,40);
		int top  = DeviceUtil.dp_to_px(AvActivity.this,120);

		// shift the heart area into the periscope layout's coordinates
		rlt = rlt- (screenHeight - viewHeight);
		rlb = rlb - (screenHeight - viewHeight);
		periscope_layout.setHeartPosition(left,top,rlt,rlb);
	}

	void registerOrientationListener() {
		// Creates the listener once from the application context; enabling is left to
		// startOrientationListener.
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new VideoOrientationEventListener( super.getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
		}
	}

	void startOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.enable();
		}
	}

	void stopOrientationListener() {
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	@Override
	public void enterRoomComplete(int id_status, boolean isSucc) {
		// Set before the success check, so quitRoom works even after a failed entry.
		isInAvRoom = true;
		//1.主播或者成员初始化AVUI
		mEnterRoomHelper.initAvUILayer(avView);
		mLiveHelper.setCameraPreviewChangeCallback();
		if (isSucc) {
			// The group id may only be known now, so it is read again before the conversation is
			// opened.
			groupId = CurLiveInfo.getChatId();
			initTIMGroup();

			// The first choice reads the user's own status, while the second below reads the
			// id_status argument; they are decided independently.
			if (mSelfUserInfo.getIdStatus() == 0) {
				  blurImage.setVisibility(View.GONE);
			sendEnterMsg(mSelfUserInfo);
			} else {
				getRobotListFromServer(false);
				// Room reports start 15 s after entry and repeat every 15 s from then on.
				mHandler.postDelayed(uploadExecutor,15000);
				pushAction();
			}
			if (id_status == 1) {
				//2. 主播发消息给app server，存下直播间信息
				SxbLog.i("AvActivity", "createlive enterRoomComplete isSucc" + isSucc);
				uploadRoomInfo();
				getRecordAdmission();
			} else {
				// Audience members send group message 1 through LiveHelper after entering.
				mLiveHelper.sendGroupMessage(1, "");
			}
		}
	}

	@Override
	public void quiteRoomComplete(int id_status, boolean succ, LiveEntity liveinfo) {
		// Only the audience finishes here; the host finishes in closeAfterExitMsg.
		if (mSelfUserInfo.getIdStatus() != 1)
			finish();
	}

	@Override
	public void memberQuiteLive(String[] list) {
	}

	@Override
	public void memberJoinLive(String[] list) {

	}

	@Override
	public void alreadyInLive(String[] list) {
		// Each id already in the room is marked as having video: the user's own id as local video,
		// others as remote video of type 1.
		for (String id : list) {
			if (id.equals(mSelfUserInfo.getUser().get_uid())) {
				QavsdkControl.getInstance().setSelfId(mSelfUserInfo.getUser().get_uid());
				QavsdkControl.getInstance().setLocalHasVideo(true, mSelfUserInfo.getUser().get_uid());
			} else {
				QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
			}
		}
	}

    @Override
    public void showVideoView(boolean isLocal, String id) {

        SxbLog.i("AvActivity", "showVideoView " + id);
        LogUtil.e("trace","showed");
        if (isLocal) {
            SxbLog.i("AvActivity", "showVideoView host :" + mSelfUserInfo.getUser().get_uid());
            QavsdkControl.getInstance().setSelfId(mSelfUserInfo.getUser().get_uid());
            QavsdkControl.getInstance().setLocalHasVideo(true, mSelfUserInfo.getUser().get_uid());

            if (mSelfUserInfo.getIdStatus() == 1){
                // Only the host tells the server that the room is ready, once its own video is
                // shown.
                mEnterRoomHelper.notifyServerCreateRoom();
            }

        } else {
            QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
        }
    }

    @Override
    public void readyToQuit() {
        // Starts leaving the AV room through EnterLiveHelper.
        mEnterRoomHelper.quiteLive();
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

    /**
     * Member joins and quits arrive instead as group messages in handleCustomMsg, which updates
     * memberMap and the counters.
     */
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

	@Override
	public void getRobotFromServer() {
		// Requests with the "more" request code, so the reply updates the robot list instead of
		// restarting robots.
		getRobotListFromServer(true);
	}

	@Override
	public void onRobotEnter(UserEntity userEntity) {
		// A robot is handled like a member: an enter message is sent in its name, it is added
		// locally, and its entry is reported to the server.
		LogUtil.e("devtag","robot come:"+System.currentTimeMillis()+" id is "+userEntity.get_uid());
		UserInfo userInfo = new UserInfo();
		userInfo.setUser(userEntity);
		sendEnterMsg(userInfo);

		onMemberEnter(userEntity);

		uploadEnterRoom(userEntity.get_uid());
	}

	@Override
	public void onRobotExit(UserEntity userEntity) {
		LogUtil.e("devtag","robot go:"+System.currentTimeMillis()+" id is "+userEntity.get_uid());
		UserInfo userInfo = new UserInfo();
		userInfo.setUser(userEntity);

		// Mirrors onRobotEnter: exit message in the robot's name, local removal, and a server
		// report.
		sendRobotExitMessage(userInfo);

		onMemberExit(userEntity.get_uid());

		uploadExitRoom(userEntity.get_uid());
	}

	@Override
	public void robotSendLike(UserEntity userEntity) {
		sendLikeMsg(userEntity);
	}

	@Override
	public void getMemberInfo(int pageCount) {
		getRoomMemberInfo(pageCount);
	}

	@Override
	public void showMemberCtrlDialog(String member_id) {
		// A uid not in memberMap gives null, which showRoomManageDialog ignores.
		showRoomManageDialog(memberMap.get(member_id));
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击直播界面上的关闭按钮
            case R.id.btn_close:
                quitRoom();//主动退出的
                break;
            // 点击直播界面空白区域
            case R.id.touch_view:
                // Closes every overlay at once and restores the bottom bar and chat list.
                touch_view.setVisibility(View.GONE);
                et_msg_input.clearFocus();
                closeKeybord();
                msg_input_container.setVisibility(View.GONE);
                hideGiftGrid();
                qav_bottom_bar.setVisibility(View.VISIBLE);
                hideMemberBottomLayout();
                share_container.setVisibility(View.GONE);
                mListViewMsgItems.setVisibility(View.VISIBLE);
                break;
            // 点赞
            case R.id.praise_layout:
                // Only the audience can like; a host tap is ignored.
                if (mSelfUserInfo.getIdStatus() == 0) {
                    sendLikeMsg(mSelfUserInfo.getUser());
                }
                break;
            // 点击超级管理员关闭按钮
            case R.id.btn_super_admin_close:
                showSuperAdminDialog();//显示弹窗
                break;
            // 点击充值按钮
            case R.id.btn_recharge:
                LauncherActivity.gotoTopUpExchangeActivity(AvActivity.this, false);
                break;
            // 点击礼物发送按钮
            case R.id.btn_gift_send:
                sendGiftMsg();
                break;
            // 点击举报按钮
            case R.id.dialog_btn_report:
                report();
                break;
            // 点击弹出框关闭按钮
            case R.id.dialog_btn_close:
                roomManageDialog.dismiss();
                break;
            // 点击弹出框用户头像和昵称
            case R.id.dialog_user_head:
            case R.id.dialog_user_name:
                // mChooseUserEntity was set by showRoomManageDialog before the dialog opened.
                LauncherActivity.gotoUserHomeActivity(AvActivity.this, mChooseUserEntity.get_uid());
                break;
            // 点击弹出框关注按钮
            case R.id.dialog_btn_attention:
                // Toggles the follow state from the member's current state.
                followSomeone(mChooseUserEntity, !mChooseUserEntity.isFollowed());
                break;
            // 点击弹出框回应按钮
            case R.id.dialog_btn_respond:
                replySomeone(mChooseUserEntity);
                roomManageDialog.dismiss();
                break;
            // 点击弹出框禁言按钮
            case R.id.dialog_btn_forbiden:
                sendBlockSpeakMsg(mChooseUserEntity);
                break;
            // 点击弹出框设置管理员按钮
            case R.id.dialog_btn_set_admin:
                // Anyone not currently admin (is_admin other than 1) becomes admin; an admin loses
                // the role.
                sendSetAdminMsg(mChooseUserEntity.getIs_admin() != 1, mChooseUserEntity);
                break;
            // 点击留言按钮
            case R.id.btn_message:
                et_msg_input.setVisibility(View.VISIBLE);
                msg_input_container.setVisibility(View.VISIBLE);
                touch_view.setVisibility(View.VISIBLE);
                et_msg_input.requestFocus();
                openKeybord();
                break;
            // 点击摄像头切换按钮
            case R.id.btn_switch:
                mLiveHelper.switchCamera();
                break;
            // 点击送礼按钮
            case R.id.btn_gift:
                showGiftGrid();
                // INVISIBLE keeps the list's space in the layout while the gift grid shows.
                mListViewMsgItems.setVisibility(View.INVISIBLE);
                qav_bottom_bar.setVisibility(View.GONE);
                break;
            // 点击分享按钮
            case R.id.btn_share:
                share_container.setVisibility(View.VISIBLE);
                touch_view.setVisibility(View.VISIBLE);
                qav_bottom_bar.setVisibility(View.GONE);
                break;
            // 点击主播头像
            case R.id.host_head:
                // Hosts do not open the dialog on their own picture.
                if (mSelfUserInfo.getIdStatus() != 1) {
                    showRoomManageDialog(liveEntity.getUser());
                }
                break;
            case R.id.num_ticket_container:
                // With no tickets there is no ranking to show, so a notice appears and the click
                // ends here.
                if (0 == ticket) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.contribute_rank)
                            .setMessage(R.string.no_ticket_hint)
                            .setPositiveButton("确定", null).create().show();
                    return;
                }

                if (mSelfUserInfo.getIdStatus() == 1) {
                    //主播
                    LauncherActivity.gotoContributeListActivity(this, mSelfUserInfo.getUser().get_uid(), String.valueOf(ticket));
                } else {
                    if (null != liveEntity) {
                        LauncherActivity.gotoContributeListActivity(this, liveEntity.getUser().get_uid(), String.valueOf(ticket));
                    }
                }
                break;
            case R.id.share_weixin:
                // Sharing needs the room's RTMP URL. Without it this tap only requests room info,
                // whose reply replaces the room data; the user has to tap again to share.
                shareIndex = new Random().nextInt(3);
                if (!TextUtils.isEmpty(liveEntity.getRoom().getRtmp_url())) {
                    ShareManager.share(SHARE_MEDIA.WEIXIN, this, liveEntity.getUser().getLogo_big(),
                            shareTitle[shareIndex], shareContent[shareIndex], shareUrl);
                } else {
                    getRoomInfo();
                }
                share_container.setVisibility(View.GONE);
                qav_bottom_bar.setVisibility(View.VISIBLE);
                break;
            case R.id.share_pengyouquan:
                shareIndex = new Random().nextInt(3);
                if (!TextUtils.isEmpty(liveEntity.getRoom().getRtmp_url())) {
                    // This target gets title and content joined into the title.
                    ShareManager.share(SHARE_MEDIA.WEIXIN_CIRCLE, this, liveEntity.getUser().getLogo_big(),
                            shareTitle[shareIndex] + shareContent[shareIndex], shareContent[shareIndex], shareUrl);
                } else {
                    getRoomInfo();
                }
                share_container.setVisibility(View.GONE);
                qav_bottom_bar.setVisibility(View.VISIBLE);
                break;
            case R.id.share_qzone:
                shareIndex = new Random().nextInt(3);
                if (!TextUtils.isEmpty(liveEntity.getRoom().getRtmp_url())) {
                    ShareManager.share(SHARE_MEDIA.QZONE, this, liveEntity.getUser().getLogo_big(),
                            shareTitle[shareIndex], shareContent[shareIndex], shareUrl);
                } else {
                    getRoomInfo();
                }
                share_container.setVisibility(View.GONE);
                qav_bottom_bar.setVisibility(View.VISIBLE);
                break;
            case R.id.share_qq:
                shareIndex = new Random().nextInt(3);
                if (!TextUtils.isEmpty(liveEntity.getRoom().getRtmp_url())) {
                    ShareManager.share(SHARE_MEDIA.QQ, this, liveEntity.getUser().getLogo_big(),
                            shareTitle[shareIndex], shareContent[shareIndex], shareUrl);
                } else {
                    getRoomInfo();
                }
                share_container.setVisibility(View.GONE);
                qav_bottom_bar.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_share_close:
                share_container.setVisibility(View.GONE);
                touch_view.setVisibility(View.GONE);
                qav_bottom_bar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// A rise or fall of more than 80 px in the bottom edge is taken as the keyboard closing or
		// opening: bottom 1000 to 1800 counts as closed, 1800 to 1000 as open. The threshold is in
		// raw pixels, not dp.
		if (bottom - oldBottom > 80) {
			// 键盘隐藏
			msg_input_container.setVisibility(View.GONE);
			qav_bottom_bar.setVisibility(View.VISIBLE);
			qav_top_bar.setVisibility(View.VISIBLE);
		} else if (bottom - oldBottom < -80) {
			// 键盘弹出
			qav_bottom_bar.setVisibility(View.GONE);
			qav_top_bar.setVisibility(View.GONE);
		}
	}

    private void refreshChat2(List<TIMMessage> msg) {
        Log.w("AvActivity", "refreshChat 0000 " + msg);
        List<TIMMessage> tlist = msg;
        // Marks the batch read up to its first message.
        if (tlist.size() > 0) {
            mConversation.setReadMessage(tlist.get(0));
            Log.d("AvActivity", "refreshChat readMessage " + tlist.get(0).timestamp());
        }
        // Walks from the last index down to 0, so entries display in the reverse of list order.
        for (int i = tlist.size() - 1; i >= 0; i--) {

            Log.d("AvActivity", "refreshChat 2222curMsg");
            TIMMessage currMsg = tlist.get(i);
            for (int j = 0; j < currMsg.getElementCount(); j++) {
                if (currMsg.getElement(j) != null) {
                    TIMElem elem = currMsg.getElement(j);
                    TIMElemType type = elem.getType();
                    Log.i("AvActivity", "refreshChat2 type " + type);
                    // Only custom elements in group conversations are handled; plain text
                    // elements, such as those sendCloseMsg sends, are skipped.
                    if (type == TIMElemType.Custom
                            && currMsg.getConversation().getType() == TIMConversationType.Group) {
                        handleCustomMsg(elem);
                    }
                }
            }
        }
    }

    private void handleCustomMsg(TIMElem elem) {
        Log.i("AvActivity", " inviteVC handleCustomMsg  ");
        // Any exception, including a missing field in the JSON, is caught and logged, so one bad
        // message is dropped without affecting the rest.
        try {
            TIMCustomElem custom = (TIMCustomElem) elem;
            String json = new String(custom.getData(), "utf-8");
            Log.e("dev_user", "handle json is" + json);
            MsgEntity msgEntity = Dao.getMsgEntity(json);
            final AvChatEntity chatEntity = new AvChatEntity();
            // Every entry keeps the sender id, so clicking its line opens that sender's dialog.
            chatEntity.uid = msgEntity.messageSenderIdKey;
            switch (msgEntity.messageTypeKey) {
                case FCMessageTypeDefault:
                    chatEntity.user_name = msgEntity.nickname;
                    chatEntity.msg_content = msgEntity.message;
                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_TEXT;
                    chatEntity.level_desc = msgEntity.level;
                    showTextMessage(chatEntity);
                    break;
                case FCMessageTypeLike:
                    // Every like adds a heart with the sender's index, which sendLikeMsg draws
                    // from 0 to 7, and counts in likeCnt. A chat line appears only for a member's
                    // first like, tracked by hasPraised in memberMap; senders not in memberMap get
                    // a heart but no line.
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
                case FCMessageTypeGift:
                    // animation_type 1 plays in the large view, anything else in the two small
                    // containers.
                    if (msgEntity.animation_type == 1) {
                        AvAnimatorExecutor2.getInstance().addGift(msgEntity);
                    } else {
                        AvAnimatorExecutor1.getInstance().addGift(msgEntity);
                    }
                    // The screen total and the room total both grow by the gift's tickets: 100
                    // plus a 5-ticket gift shows 105. Only the host also adds them to its own
                    // user.
                    ticket += msgEntity.ticket;
                    if (mSelfUserInfo.getIdStatus() == 1) {
                        mSelfUserInfo.getUser().setTicket(msgEntity.ticket + mSelfUserInfo.getUser().getTicket());
                    }

                    room_ticket += msgEntity.ticket;
                    liveEntity.getRoom().setTicket(room_ticket);
                    num_ticket.setText(getString(R.string.total_ticket, ticket));
                    // 在列表加入一条消息
                    msgEntity.message = getString(R.string.room_send_gift, msgEntity.giftName);
                    chatEntity.user_name = msgEntity.nickname;
                    chatEntity.msg_content = getString(R.string.room_send_gift, msgEntity.giftName);
                    chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_GIFT;
                    chatEntity.level_desc = msgEntity.level;
                    showTextMessage(chatEntity);
                    break;
                case FCMessageTypeAddUser:
                    // The new member is built only from the message fields: id, nickname, picture
                    // and level.
                    UserEntity userEntity = new UserEntity();
                    userEntity.set_uid(msgEntity.messageSenderIdKey);
                    userEntity.setNickname(msgEntity.nickname);
                    userEntity.setLogo_big(msgEntity.logo);
                    userEntity.setLevel_desc(msgEntity.level);
                    onMemberEnter(userEntity);
                    if (mSelfUserInfo.getIdStatus() == 1)
                        mRobotHelper.incRobotWithTrueUser();
                    break;
                case FCMessageTypeDeleteUser:
                    // An exit message from the host closes the room on every client. The host
                    // receives one in its own name only through showSuperAdminDialog, so it closes
                    // as a super-admin close.
                    if (msgEntity.messageSenderIdKey.equals(mHostIdentifier)) {
                        // The host's final numbers are copied so GameOverActivity shows them.
                        numOfPersonTotal = msgEntity.maxCntMembers;
                        liveDuration = msgEntity.liveDuration;
                        likeCnt = msgEntity.likeCnt;
                        if (mSelfUserInfo.getIdStatus() == 1) {
                            closeAfterExitMsg(true, true);
                        } else {
                            closeAfterExitMsg(true, false);
                        }
                    } else {
                        // Another sender's exit only removes that member; the host also tells the
                        // robot helper.
                        onMemberExit(msgEntity.messageSenderIdKey);
                        if (mSelfUserInfo.getIdStatus() == 1)
                            mRobotHelper.decRobotWithTrueUser();
                    }
                    break;
                case FCMessageTypeUserUnSpeak:
                    // A mute always sets the flag to 1, both for the user's own profile and for
                    // the member entry; no message type here clears it.
                    if (msgEntity.uid.equals(mSelfUserInfo.getUser().get_uid())) {
                        mSelfUserInfo.getUser().setIs_block_speak(1);
                    }
                    if (memberMap.get(msgEntity.uid) != null) {
                        memberMap.get(msgEntity.uid).setIs_block_speak(1);
                    }
                    break;
                case FCMessageTypeUserSetAdmin:
                    // Admin changes for the user arrive with a toast; for others only memberMap is
                    // updated.
                    if (msgEntity.uid.equals(mSelfUserInfo.getUser().get_uid())) {
                        mSelfUserInfo.getUser().setIs_admin(1);
                        ToastUtil.shortShow(this, "您已被主播设置为管理员");
                    } else {
                        if (memberMap.get(msgEntity.uid) != null) {
                            memberMap.get(msgEntity.uid).setIs_admin(1);
                        }
                    }
                    break;
                case FCMessageTypeUserUnSetAdmin:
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

    private void showTextMessage(AvChatEntity msgEntity) {
        Log.w("AvActivity", "showTextMessage ");
        // Keeps at most 300 entries: at 300 the oldest is removed before the new one is added, so
        // the size stays 300. Removing the head of a LinkedList is cheap.
        if (mArrayListChatEntity.size() >= 300)
            mArrayListChatEntity.remove(0);
        mArrayListChatEntity.add(msgEntity);
        mChatMsgListAdapter.notifyDataSetChanged();
        mListViewMsgItems.setVisibility(View.VISIBLE);
        // Scrolls to the newest entry after every addition.
        if (mListViewMsgItems.getCount() > 1) {
            mListViewMsgItems.setSelection(mListViewMsgItems.getCount() - 1);
        }
    }

    private void onMemberEnter(UserEntity userEntity) {
        boolean isExist = false;
        // Grows even when the uid is already known, so repeated enter events all count.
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
        // The level text is parsed as an integer: "39" gives the low entry style, "40" the high
        // one. Non-numeric text throws NumberFormatException, which handleCustomMsg catches when
        // it is the caller.
        chatEntity.msg_category = Integer.valueOf(userEntity.getLevel_desc()) < 40 ? AvChatEntity.MSG_Category.MSG_ENTER_LOW : AvChatEntity.MSG_Category.MSG_ENTER_HIGH;
        chatEntity.level_desc = userEntity.getLevel_desc();
        showTextMessage(chatEntity);
    }

    private void onMemberExit(String user_id) {
        // The uid may be unknown, in which case null goes to the list and the helper; the count
        // falls only when memberMap really held the uid.
        UserEntity userEntity = memberMap.get(user_id);
        liveEntity.getRoomMembers().remove(userEntity);
        mMemberHelper.removeMember(userEntity);
        if (memberMap.remove(user_id) != null) {
            numOfAudience--;
            num_audience.setText(String.valueOf(numOfAudience));
        }

    }

    private void sendTextMsg() {
        // Reads and clears the input on the UI thread, then sends off it; empty input sends
        // nothing.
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
            // The limit is 160 UTF-8 bytes: 160 ASCII letters pass, while 54 CJK characters at 3
            // bytes each make 162 and are refused.
            byte[] byte_num = msg.getBytes("utf8");
            if (byte_num.length > 160) {
                mHandler.sendEmptyMessage(ERROR_MESSAGE_TOO_LONG);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        final MsgEntity msgEntity = new MsgEntity();
        msgEntity.message = msg;
        msgEntity.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        msgEntity.messageTypeKey = FCMessageTypeDefault;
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
            // Sent as a custom element holding JSON, which handleCustomMsg on receivers decodes.
            String message = msgEntity.toJson();
            TIMMessage Tim = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(message.getBytes());
            elem.setDesc("0");
            // A return of 1 from addElement is taken as failure and nothing is sent.
            if (1 == Tim.addElement(elem)) {
                Toast.makeText(getApplicationContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
            } else {
                // The sender's own line, and the closing of the input, happen only after the send
                // succeeds.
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

    private void sendEnterMsg(UserInfo userInfo) {
        // Bumps the application's enter counter before building the message.
        mHeydoApplication.enterPlusPlus();
        MsgEntity entity = new MsgEntity();
        entity.logo = userInfo.getUser().getLogo_big();
        entity.messageSenderIdKey = userInfo.getUser().get_uid();
        entity.nickname = userInfo.getUser().getNickname();
        entity.messageTypeKey = FCMessageTypeAddUser;
        entity.uid = userInfo.getUser().getUid();
        // Receivers build the new member from logo, nickname, uid and level, so all of them go
        // into the message.
        entity.level = userInfo.getUser().getLevel_desc();
        String message = entity.toJson();
        Log.e("AvActivity", "onMemberEnter " + message);
        TIMMessage Tim = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(message.getBytes());
        elem.setDesc("0");
        // The send's result is only logged; callers that need the member in their own list call
        // onMemberEnter themselves.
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
        entity.messageTypeKey = FCMessageTypeDeleteUser;

        // Only a host exit carries the final member and like counts and the live duration. Timing
        // stops before the duration is read, so the value is final.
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
            // Whether there is no conversation, the send fails or it succeeds, the screen goes on
            // to closeAfterExitMsg, which shows the report only for a host.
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
        // Same message type as a member exit, but sending only the robot's id; a failure is
        // ignored and nothing closes.
        MsgEntity entity = new MsgEntity();
        entity.messageSenderIdKey = userInfo.getUser().get_uid();
        entity.messageTypeKey = FCMessageTypeDeleteUser;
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

    private void sendGiftMsg() {
        // Nothing happens without a selected gift or when the gift costs more diamonds than the
        // user has.
        if (giftSelected == null)
            return;
        if (giftSelected.getPrice() > mSelfUserInfo.getUser().getDiamond()) {
            ToastUtil.shortShow(AvActivity.this, "您当前余额不足，请充值");
            return;
        }
        final long now = System.currentTimeMillis();
        // Combo gifts within 3 s of the previous tap continue the combo: taps at 0 s, 1 s and 2.5
        // s give cnt 1, 2 and 3. A tap at 6 s starts a new combo at 1, enlarges the button and
        // starts its countdown.
        if (giftSelected.getContinuity() == 1) {
            if (now - giftSendTime < 3000L) {
                giftCnt++;
            } else {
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
            // Moved on every combo tap, so the 3 s window counts from the latest tap.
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
        item.messageTypeKey = FCMessageTypeGift; //礼物
        item.nickname = mSelfUserInfo.getUser().getNickname();
        // Each message carries one gift's tickets, so every tap adds its tickets once on every
        // client.
        item.ticket = giftSelected.getTicket();
        item.timestamp = timestamp;
        item.level = mSelfUserInfo.getUser().getLevel_desc();

        String content = item.toJson();
        // Captured now, because the selection may change before the send finishes.
        final int giftPrice = giftSelected.getPrice();

        Log.e("AvActivity", "onGiftSend " + content);
        final TIMMessage Tim = new TIMMessage();
        //添加文本内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(content.getBytes());
        elem.setDesc("0");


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
                    TIMCustomElem elem = (TIMCustomElem) TIMMessage.getElement(0);
                    try {
                        String content = new String(elem.getData(), "utf-8");
                        Log.i("AvActivity", "msgSystem send groupmsg enter  success :" + content);

                            if (item.animation_type == 1) {//动画效果的不同
                                AvAnimatorExecutor2.getInstance().addGift(item);
                            } else {
                                AvAnimatorExecutor1.getInstance().addGift(item);
                            }


                        // Diamonds, tickets, the server report and the chat line all change only
                        // when the send succeeds: a balance of 100 and a price of 30 leave 70.
                        long diamond = mSelfUserInfo.getUser().getDiamond();
                        mSelfUserInfo.getUser().setDiamond(diamond - giftPrice);
                        tv_num_surplus_diamond.setText(String.valueOf(diamond - giftPrice));
                        ticket += item.ticket;
                        room_ticket += item.ticket;
                        liveEntity.getRoom().setTicket(room_ticket);
                        num_ticket.setText(getString(R.string.total_ticket, ticket));
                        // The report names the host as recipient and always sends a count of 1.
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

    private void sendLikeMsg(final UserEntity userEntity) {//发送点赞
        // Without a group conversation the like is dropped silently.
        if (mConversation != null) {
            // The heart index is chosen once and sent, so every client draws the same heart.
            final int index = new Random().nextInt(8);
            final MsgEntity item = new MsgEntity();
            item.messageTypeKey = FCMessageTypeLike;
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
                            // The heart and the count appear only after the send succeeds.
                            periscope_layout.addHeart(index);
                            likeCnt++;
                            if (userEntity.getHasPraised() == 0) {//如果已经点过赞，则不显示
                                AvChatEntity chatEntity = new AvChatEntity();
                                chatEntity.uid = item.messageSenderIdKey;
                                chatEntity.user_name = item.nickname;
                                chatEntity.msg_content = getString(R.string.room_send_praise);
                                chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_PRAISE;
                                chatEntity.level_desc = item.level;
                                showTextMessage(chatEntity);
                                // The flag lives on the entity passed in; for the user's own likes
                                // closeAfterExitMsg resets it on leaving.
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

    private void sendSetAdminMsg(final boolean isToAdmin, final UserEntity userEntity) {//isToAdmin为true时设为管理员，否则取消管理员
        // Sent in the user's own name with the target's id in uid; receivers match that uid
        // against their own.
        final MsgEntity item = new MsgEntity();


        item.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        item.messageTypeKey = isToAdmin ? FCMessageTypeUserSetAdmin : FCMessageTypeUserUnSetAdmin;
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
                    // After success the target's memberMap entry, the server and the dialog label
                    // are updated, so the target has to be in memberMap.
                    memberMap.get(userEntity.get_uid()).setIs_admin(isToAdmin ? 1 : 0);
                    uploadAdminInfo(isToAdmin, userEntity.get_uid());
                    LogUtil.e("Biwei", Thread.currentThread().getName());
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

    private void sendBlockSpeakMsg(final UserEntity userEntity) {
        // Admins and the host cannot be muted; such taps end here without a message.
        if (userEntity.getIs_admin() == 1) {
            return;
        }
        if(userEntity.get_uid().equals(mHostIdentifier)) {
            return;
        }


        final MsgEntity item = new MsgEntity();
        item.messageSenderIdKey = mSelfUserInfo.getUser().get_uid();
        item.messageTypeKey = FCMessageTypeUserUnSpeak;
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

                    // The member is marked muted and the button is struck through only after
                    // success.
                    memberMap.get(userEntity.get_uid()).setIs_block_speak(1);
                    setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
                }
            });
        }
    }

	private void sendCloseMsg() {
		// Sent as a plain text element, which receivers' refreshChat2 does not handle.
		String msg = "轻轻地“" + mSelfUserInfo.getUser().getNickname() + "”离开了";
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (msg.length() != 0) {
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

					final TIMMessage Nmsg = new TIMMessage();
					TIMTextElem elem = new TIMTextElem();
					elem.setText(msg);
					if (Nmsg.addElement(elem) != 0) {// 将elem添加到消息
						return;
					}
					// Whether the send fails or succeeds, CLOSE_VIDEO is posted afterwards.
					mConversation.sendMessage(Nmsg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调
								@Override
								public void onError(int code, String desc) {// 发送消息失败
									//错误码code和错误描述desc，可用于定位请求失败原因
									if (code == 85) {
										mHandler.sendEmptyMessage(1);
									} else if (code == 6011) {
										mHandler.sendEmptyMessage(ERROR_ACCOUNT_NOT_EXIT);
									}

									Log.e("AvActivity", "send message failed. code: " + code + " errmsg: " + desc);
									mHandler.sendEmptyMessage(CLOSE_VIDEO);
								}


								@Override
								public void onSuccess(TIMMessage Nmsg) {//发送消息成功
									Log.e("AvActivity", "Send text Msg ok");
									mHandler.sendEmptyMessage(CLOSE_VIDEO);
								}
							}
					);
				}
			}
		}).start();
	}

    private void sendVCInvitation(String identifier) {
        mHeydoApplication.enterPlusPlus();
        // Payload layout: sender id, code, nickname, target id, each followed by "&": uid "u1",
        // nickname "Ann" and target "u2" give "u1&4&Ann&u2&". A nickname containing "&" adds a
        // field, shifting the target for any reader that splits on "&".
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
            // Sent one-to-one to the target, not to the room group.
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

    private void sendVoiceACK(boolean isToStudent, String identifier) {
        mHeydoApplication.enterPlusPlus();
        String content;
        // true sends code 7, false code 8, in the same layout as sendVCInvitation.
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

    private void sendVideoACK(boolean isToStudent, String identifier) {
        mHeydoApplication.enterPlusPlus();
        String content;
        // true sends code 9, false code 10, in the same layout.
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

    private void sendCloseVideoMsg(String identifier) {
        //发送关闭视频的消息
        mHeydoApplication.enterPlusPlus();
            // Code 11 in the same layout; when addElement fails nothing is sent and no toast
            // shows.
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

        mHeydoApplication.enterPlusPlus();
        String content;
        // true sends code 5, false code 6, in the same layout.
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

    private void showRoomManageDialog(UserEntity userEntity) {
        // Nothing opens for an unknown member or for the user's own entry.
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

        // The host can toggle admin and mute. Others see the admin action struck through and
        // disabled, and can mute only when they are admin themselves.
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
                setStrokeThoughSpan(dialog_btn_forbiden, getString(R.string.block_speak));
            }
        } else {
            setStrokeThoughSpan(dialog_tv_setadmin, getString(R.string.set_admin));
            dialog_btn_setadmin.setClickable(false);
            dialog_btn_forbiden.setClickable(mSelfUserInfo.getUser().getIs_admin() == 1);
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
        loadUserInfo(REQUESTCODE_GET_USER_INFO, userEntity.get_uid(), true);

        roomManageDialog.show();
    }

    private void setStrokeThoughSpan(TextView tv, String content) {
        // Strikes the whole text through and greys it.
        Spannable spanStrikethrough = new SpannableString(content);
        StrikethroughSpan stSpan = new StrikethroughSpan();
        spanStrikethrough.setSpan(stSpan, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setTextColor(0xffcecece);
        tv.setText(spanStrikethrough);
    }

    private void updateRoomManageDialog(UserEntity userEntity) {
        // Called with the user-info reply, so the follow label shows the server's state.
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

    private void showMemberBottomLayout(final UserEntity userEntity) {
        // Nothing opens for the user's own entry.
        if (!mSelfUserInfo.getUser().get_uid().equals(userEntity.get_uid())) {
            qav_bottom_bar.setVisibility(View.GONE);

            //获取user信息
            if (!userEntity.isFollowed()) {
                getUserInfo(userEntity.get_uid());
            }
            // Each role has its own panel; each is inflated on first use, and its listeners are
            // bound again on every opening with this member.
            if (mSelfUserInfo.getIdStatus() == 1) {//creator
                if (member_control_bottom_creator == null) {
                    ViewStub creatorStub = (ViewStub) findViewById(R.id.member_creater_layout);
                    creatorStub.inflate();

                    member_control_bottom_creator = findViewById(R.id.member_control_bottom_creator);
                    findViewById(R.id.icon_close_memeber_bottom_creator).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMemberBottomLayout();
                        }
                    });

                }

                TextView tv_member_user_name_creator = (TextView) findViewById(R.id.tv_member_user_name_creator);
                tv_member_user_name_creator.setText(userEntity.getNickname());

                SimpleDraweeView img_member_user_head_creator = (SimpleDraweeView) findViewById(R.id.img_member_user_head_creator);
                if (userEntity.getLogo_big() != null) {
                    img_member_user_head_creator.setImageURI(Uri.parse(userEntity.getLogo_big()));
                }

                findViewById(R.id.btn_reply_creator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replySomeone(userEntity);
                    }
                });

                btn_set_admin_creator = (TextView) findViewById(R.id.btn_set_admin_creator);
                if (userEntity.getIs_admin() == 0) {
                    btn_set_admin_creator.setText(R.string.set_admin);
                } else {
                    btn_set_admin_creator.setText(R.string.cancel_admin);
                }

                btn_set_admin_creator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userEntity.getIs_admin() == 0) {
                            sendSetAdminMsg(true, userEntity);
                        } else {
                            sendSetAdminMsg(false, userEntity);
                        }
                    }
                });

                btn_follow_creator = (TextView) findViewById(R.id.btn_follow_creator);

                if (userEntity.isFollowed()) {
                    btn_follow_creator.setText(R.string.has_followed);
                    btn_follow_creator.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.guanzhu_selected_3x), null, null);
                } else {
                    btn_follow_creator.setText(R.string.plus_follow);
                    btn_follow_creator.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.live_guanzhu_normal), null, null);
                }

                btn_follow_creator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followSomeone(userEntity, !userEntity.isFollowed());
                    }
                });
                member_control_bottom_creator.setVisibility(View.VISIBLE);

            } else if (mSelfUserInfo.getUser().getIs_admin() == 1) {//admin
                if (member_control_bottom_admin == null) {

                    ViewStub creatorStub = (ViewStub) findViewById(R.id.member_admin_layout);
                    creatorStub.inflate();

                    member_control_bottom_admin = findViewById(R.id.member_control_bottom_admin);
                    findViewById(R.id.icon_close_memeber_bottom_admin).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMemberBottomLayout();
                        }
                    });

                }

                TextView tv_member_user_name_admin = (TextView) findViewById(R.id.tv_member_user_name_admin);
                tv_member_user_name_admin.setText(userEntity.getNickname());

                btn_block_speak = (TextView) findViewById(R.id.btn_block_speak);

                if (userEntity.getIs_block_speak() == 1) {
                    btn_block_speak.setText(R.string.cancel_block_speak);
                } else {
                    btn_block_speak.setText(R.string.block_speak);
                }

                btn_block_speak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userEntity.getIs_block_speak() == 0) {
                            sendBlockSpeakMsg(userEntity);
                        }
                    }
                });

                SimpleDraweeView img_member_user_head_admin = (SimpleDraweeView) findViewById(R.id.img_member_user_head_admin);
                if (userEntity.getLogo_big() != null) {
                    img_member_user_head_admin.setImageURI(Uri.parse(userEntity.getLogo_big()));
                }

                findViewById(R.id.btn_reply_admin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replySomeone(userEntity);
                    }
                });

                btn_follow_admin = (TextView) findViewById(R.id.btn_follow_admin);

                btn_follow_admin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followSomeone(userEntity, !userEntity.isFollowed());
                    }
                });
                member_control_bottom_admin.setVisibility(View.VISIBLE);

            } else {
                if (member_control_bottom_ordinary == null) {
                    //inflate普通成员viewStub
                    ViewStub ordinaryStub = (ViewStub) findViewById(R.id.member_ordinary_layout);
                    ordinaryStub.inflate();

                    member_control_bottom_ordinary = findViewById(R.id.member_control_bottom_ordinary);
                    findViewById(R.id.icon_close_memeber_bottom_ordinary).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideMemberBottomLayout();
                        }
                    });
                }
                TextView tv_member_user_name_ordinary = (TextView) findViewById(R.id.tv_member_user_name_ordinary);
                tv_member_user_name_ordinary.setText(userEntity.getNickname());

                SimpleDraweeView img_member_user_head_ordinary = (SimpleDraweeView) findViewById(R.id.img_member_user_head_ordinary);
                if (userEntity.getLogo_big() != null) {
                    img_member_user_head_ordinary.setImageURI(Uri.parse(userEntity.getLogo_big()));
                }

                findViewById(R.id.btn_reply_ordinary).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replySomeone(userEntity);
                    }
                });

                btn_follow_ordinary = (TextView) findViewById(R.id.btn_follow_ordinary);
                btn_follow_ordinary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followSomeone(userEntity, !userEntity.isFollowed());
                    }
                });

                TextView btn_report_ordinary = (TextView) findViewById(R.id.btn_report_ordinary);
                // For the host the report action shows and the follow button moves to a 27 dp
                // margin; for others report hides and the margin is 72 dp.
                if (userEntity.get_uid().equals(mHostIdentifier)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_follow_ordinary.getLayoutParams();
                    layoutParams.leftMargin = DeviceUtil.dp_to_px(AvActivity.this, 27);
                    btn_follow_ordinary.setLayoutParams(layoutParams);

                    btn_report_ordinary.setVisibility(View.VISIBLE);
                    btn_report_ordinary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(AvActivity.this)
                                    .setTitle(R.string.kindly_reminder)
                                    .setMessage(R.string.report_message)
                                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            report();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    });
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_follow_ordinary.getLayoutParams();
                    layoutParams.leftMargin = DeviceUtil.dp_to_px(AvActivity.this, 72);
                    btn_follow_ordinary.setLayoutParams(layoutParams);

                    btn_report_ordinary.setVisibility(View.GONE);
                }

                member_control_bottom_ordinary.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hideMemberBottomLayout() {
        touch_view.setVisibility(View.GONE);
        qav_bottom_bar.setVisibility(View.VISIBLE);
        // Picks the panel by the role at the time of hiding.
        if (mSelfUserInfo.getIdStatus() == 1) {
            if (member_control_bottom_creator != null) {
                member_control_bottom_creator.setVisibility(View.GONE);
            }
        } else if (mSelfUserInfo.getUser().getIs_admin() == 1) {
            if (member_control_bottom_admin != null) {
                member_control_bottom_admin.setVisibility(View.GONE);
            }
        } else {
            if (member_control_bottom_ordinary != null) {
                member_control_bottom_ordinary.setVisibility(View.GONE);
            }
        }

    }

    private void updateMemberBottom() {
        // Marks every panel inflated so far as followed.
        if (member_control_bottom_creator != null) {
            btn_follow_creator.setText(R.string.has_followed);
            btn_follow_creator.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.guanzhu_selected_3x), null, null);

        }
        if (member_control_bottom_admin != null) {
            btn_follow_admin.setText(R.string.has_followed);
            btn_follow_admin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.guanzhu_selected_3x), null, null);

        }
        if (member_control_bottom_ordinary != null) {
            btn_follow_ordinary.setText(R.string.has_followed);
            btn_follow_ordinary.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.guanzhu_selected_3x), null, null);

        }
    }

	private void replySomeone(UserEntity userEntity) {
		et_msg_input.requestFocus();
		et_msg_input.setVisibility(View.VISIBLE);
		msg_input_container.setVisibility(View.VISIBLE);
		openKeybord();
		touch_view.setVisibility(View.VISIBLE);
		// Prefills "@ nick " in grey with the cursor at its end: nickname "Bo" gives "@ Bo " with
		// the cursor at 5. The span is exclusive at its end, so typed text keeps the default
		// colour.
		String hintText = "@ "+userEntity.getNickname()+" ";
		SpannableString ss = new SpannableString(hintText);
		ss.setSpan(new ForegroundColorSpan(Color.DKGRAY),0,hintText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		et_msg_input.setText(ss);
		et_msg_input.setSelection(hintText.length());
		hideMemberBottomLayout();
		touch_view.setVisibility(View.VISIBLE);
	}

    private void followSomeone(final UserEntity userEntity, final boolean isToFollow) {
        FollowService.getInstance().
				excute(AvActivity.this, isToFollow, userEntity.get_uid(), new FollowService.IFollowCallBack() {
            @Override
            public void onSuccess(boolean isToFollow) {
                // Only success changes the entity and the dialog label; failure changes nothing.
                if (isToFollow) {
                    userEntity.setIsFollowed(UserEntity.FollowEnum.FOLLOW.getValue());

                    updateDialogFollowStatus(true);
                } else {
                    userEntity.setIsFollowed(UserEntity.FollowEnum.UNFOLLOW.getValue());
                    updateDialogFollowStatus(false);
                }
            }

            @Override
            public void onFail(boolean isToFollow) {

            }
        });
    }

    private void report() {
		// Reports the room, not a member, with a single space as description.
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		hashMap.put(Const.Params.DESC, " ");

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_REPORT,hashMap,timestamp);
		getNewTaskBuilder().setPath(url)
				.setRequestCode(REQUESTCODE_REPORT).build().execute();
    }

    private void showGiftGrid() {
        touch_view.setVisibility(View.VISIBLE);

        // Without a loaded gift list it only requests one, and the grid shows on a later tap.
        if (GiftService.getInstance().getGiftList() == null || GiftService.getInstance()
                .getGiftList().size() == 0) {
            GiftService.getInstance().getGiftListFromServer(AvActivity.this);
        } else {
            // The pager and dots are built only the first time.
            if (giftEntityList == null) {
                giftEntityList = GiftService.getInstance().getNFlowerList();
                ViewStub viewStub = (ViewStub) findViewById(R.id.gift_stub);
                viewStub.inflate();

                gift_layout = findViewById(R.id.gift_layout);
                gift_viewpager = (ViewPager) findViewById(R.id.gift_viewpager);
                giftPagerAdapter = new GiftPagerAdapter(giftEntityList);
                gift_viewpager.setAdapter(giftPagerAdapter);
                gift_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                        // Changing page clears the selection and combo and redraws the other
                        // pages, so no selection mark stays on them.
                        giftSelected = null;
                        btn_gift_send.setSelected(false);
                        giftCnt = 0;
                        for (int j = 0; j < gift_viewpager.getChildCount(); j++) {
                            if (j != gift_viewpager.getCurrentItem()) {
                                ((BaseAdapter) ((GridView) gift_viewpager.getChildAt(j))
                                        .getAdapter()).notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                tv_num_surplus_diamond = (TextView) findViewById(R.id.tv_num_surplus_diamond);
                tv_num_surplus_diamond.setText(String.valueOf(mSelfUserInfo.getUser().getDiamond()));

                // 每页 8 个礼物，每页一个指示点
                final LinearLayout point_container = (LinearLayout) findViewById(R.id.point_container);
                // One dot per page of 8: 17 gifts give (17 − 1) / 8 + 1 = 3, the same count
                // GiftPagerAdapter reports.
                int numOfPoint = (giftEntityList.size() - 1) / 8 + 1;
                int size = DeviceUtil.dp_to_px(this, 5);
                int margin = DeviceUtil.dp_to_px(this, 10);
                for (int i = 0; i < numOfPoint; i++) {
                    ImageView point = new ImageView(AvActivity.this);
                    point.setBackgroundResource(R.drawable.gift_point_bg_selector);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            size, size);
                    if (i != 0) {
                        layoutParams.leftMargin = margin;
                    }
                    point_container.addView(point, layoutParams);
                }
                // The first page starts selected.
                point_container.getChildAt(0).setSelected(true);
                gift_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        for (int j = 0; j < point_container.getChildCount(); j++) {
                            point_container.getChildAt(j).setSelected(j == i);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // sendGiftMsg and giftSendBtnTimerTask use this button, so both depend on the grid
                // having been built.
                btn_gift_send = (TextView) findViewById(R.id.btn_gift_send);

                findViewById(R.id.btn_recharge).setOnClickListener(this);
                btn_gift_send.setOnClickListener(this);
            }
            gift_layout.setVisibility(View.VISIBLE);
        }


    }

    private void hideGiftGrid() {
        // Closing the grid also clears selection and combo and redraws every page.
        if (gift_layout != null) {
            gift_layout.setVisibility(View.GONE);
            giftSelected = null;
            btn_gift_send.setSelected(false);
            giftCnt = 0;
            for (int j = 0; j < gift_viewpager.getChildCount(); j++) {
                ((BaseAdapter) ((GridView) gift_viewpager.getChildAt(j)).getAdapter())
                        .notifyDataSetChanged();
            }
        }
    }

	private void showGiftReceiveContainer(MsgEntity msgEntity) {
		// A match needs the same sender and gift among the first two entries, and a stored count
		// greater than the new one. Stored 5 with incoming 3 matches and becomes 3; incoming 6
		// does not match and is appended.
		int i = indexOfGiftInGiftList(giftReceivedList,msgEntity);

		if (i != -1) {
			giftReceivedList.get(i).cnt = msgEntity.cnt;
			updateGiftContainer();
		} else {
			giftReceivedList.add(msgEntity);
			updateGiftContainer();
		}
	}

	private void updateGiftContainer() {
		// Shows the first entry, and the second if there is one; each sender is looked up in
		// memberMap.
		if (giftReceivedList.size()!=0) {
			gift_container1.setVisibility(View.VISIBLE);
		}
		String user_id1 = giftReceivedList.get(0).messageSenderIdKey;
		UserEntity userEntity1 = memberMap.get(user_id1);
		if (userEntity1.getLogo_big() != null) {
			((SimpleDraweeView) gift_container1.findViewById(R.id.user_head)).setImageURI(Uri.parse(userEntity1.getLogo_big()));
		}
		((TextView) gift_container1.findViewById(R.id.user_name)).setText(userEntity1.getNickname());
		((TextView) gift_container1.findViewById(R.id.gift_name)).setText(giftReceivedList.get(0).giftName);
		((SimpleDraweeView) gift_container1.findViewById(R.id.img_gift_logo)).setImageURI(Uri.parse(giftReceivedList.get(0).giftLogo));
		((TextView)gift_container1.findViewById(R.id.tv_gift_count)).setText(String.valueOf(giftReceivedList.get(0).cnt));

		if (giftReceivedList.size()>1) {
			gift_container2.setVisibility(View.VISIBLE);
			String user_id2 = giftReceivedList.get(1).messageSenderIdKey;
			UserEntity userEntity2 = memberMap.get(user_id2);
			if (userEntity2.getLogo_big() != null) {
				((SimpleDraweeView) gift_container2.findViewById(R.id.user_head)).setImageURI(Uri.parse(userEntity2.getLogo_big()));
			}
			((TextView) gift_container2.findViewById(R.id.user_name)).setText(userEntity2.getNickname());
			((TextView) gift_container2.findViewById(R.id.gift_name)).setText(giftReceivedList.get(1).giftName);
			((SimpleDraweeView)gift_container2.findViewById(R.id.img_gift_logo)).setImageURI(Uri.parse(giftReceivedList.get(1).giftLogo));
			((TextView)gift_container2.findViewById(R.id.tv_gift_count)).setText(String.valueOf(giftReceivedList.get(1).cnt));
		}

	}

	private int indexOfGiftInGiftList(List<MsgEntity> giftList,MsgEntity msgEntity) {
		int index = -1;
		// Only the first two entries are searched; -1 means no match.
		for (int i = 0;i<2 && i<giftList.size();i++) {
			if (giftList.get(i).messageSenderIdKey.equals(msgEntity.messageSenderIdKey)) {
				if (giftList.get(i).giftId.equals(msgEntity.giftId)) {
					if (giftList.get(i).cnt > msgEntity.cnt) {
						index = i;
						break;
					}
				}

			}

		}
		return index;
	}

    private void initShareInfo() {
        // Builds the share link from the HLS URL's first host label and the first path segment
        // before a dot: a host of the form a.b.c gives a, and a path /p.q gives p. An empty URL
        // leaves earlier share data unchanged.
        if (!TextUtils.isEmpty(hlsUrl)) {
            Uri hls_uri = Uri.parse(hlsUrl);
            String firstParam = hls_uri.getHost().split("\\.")[0];
            String sendParam = hls_uri.getPath().substring(1).split("\\.")[0];
            shareUrl = String.format(Const.FcUrls.URL_SHARE, firstParam, sendParam);
            shareTitle = new String[]{getString(R.string.share_title_1), getString(R.string.share_title_2), getString(R.string.share_title_3)};
            shareContent = new String[]{
                    getString(R.string.share_content_1, liveEntity.getUser().getNickname()),
                    getString(R.string.share_content_2, liveEntity.getUser().getNickname()),
                    getString(R.string.share_content_3, liveEntity.getUser().getNickname())
            };
            LogUtil.e("streamlog", "shareUrl is " + shareUrl);
        }
    }

    private void pushAction() {
        LogUtil.e("AvActivity", "start pushAction");
        // Asks for both HLS and RTMP output of this room, linked to groupForPush.
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(roomNum);
        roomInfo.setRelationId(groupForPush);
        mStreamParam.setChannelName("111");
        mStreamParam.setSdkType(TIMAvManager.SDKType.Normal);
        mStreamParam.setEncode(TIMAvManager.StreamEncode.HLS_AND_RTMP);

        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, mStreamParam, new TIMValueCallBack<TIMAvManager.StreamRes>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e("AvActivity", "url error " + i + " : " + s);
                // 最多重试3次
                if (numOfPush < 3) {
                    numOfPush++;
                    pushAction();
                }
            }

            @Override
            public void onSuccess(TIMAvManager.StreamRes streamRes) {
                List<TIMAvManager.LiveUrl> liveUrls = streamRes.getUrls();
                streamChannelID = streamRes.getChnlId();
                LogUtil.e("streamlog1", "ChannelId is " + streamChannelID);
                long taskId = streamRes.getTaskId();
                LogUtil.e("AvActivity", "taskId is " + taskId);
                mpush = true;
                LogUtil.e("AvActivity", "" + liveUrls.size());
                int length = liveUrls.size();
                for (int i = 0; i < length; i++) {
                    TIMAvManager.LiveUrl avUrl = liveUrls.get(i);
                    // 5: RTMP, 1: HLS
                    if (avUrl.getEncode() == 5) {
                        rtmpUrl = avUrl.getUrl();
                        LogUtil.e("streamlog", "rtmp is " + avUrl.getUrl());
                        liveEntity.getRoom().setRtmp_url(avUrl.getUrl());
                    } else if (avUrl.getEncode() == 1) {
                        hlsUrl = avUrl.getUrl();
                        LogUtil.e("streamlog", "hls is " + avUrl.getUrl());
                        liveEntity.getRoom().setHls_url(avUrl.getUrl());
                        initShareInfo();
                    }
                }
                LogUtil.e("AvActivity", "channelid is " + String.valueOf(streamChannelID));
                LogUtil.e("AvActivity", "roomid is " + roomNum);
                // A failed upload is retried from mistake up to three times.
                uploadBypassLive(roomNum, streamChannelID, rtmpUrl, hlsUrl);
            }
        });
    }

    private void stopPushAction(TIMAvManager.RoomInfo roominfo) {
        // Stops only the channel recorded by the last successful start.
        Log.d("AvActivity", "Push stop Id " + streamChannelID);
        List<Long> myList = new ArrayList<>();
        myList.add(streamChannelID);
        TIMAvManager.getInstance().requestMultiVideoStreamerStop(roominfo, myList, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("AvActivity", "url stop error " + i + " : " + s);
                Toast.makeText(getApplicationContext(), "stop stream error,try again " + i + " : " + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                mpush = false;
            }
        });
    }

    private void setParamAndPush(TIMAvManager.RoomInfo roominfo) {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.push_param);
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SDKtype);
        // A fresh stream parameter replaces the one configured by pushAction.
        mStreamParam = TIMAvManager.getInstance().new StreamParam();
        pushfileNameInput = (EditText) dialog.findViewById(R.id.push_filename);
        pushfileNameInput.setText("" + mHeydoApplication.getRoomName());
        pushInfoInput = (EditText) dialog.findViewById(R.id.push_info);

        Button button = (Button) dialog.findViewById(R.id.btn_record_ok);
        Button recordCancel = (Button) dialog.findViewById(R.id.btn_record_cancel);
        recordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOrientationListener();
                dialog.dismiss();
            }
        });
        // Orientation tracking pauses while the dialog shows; cancel restarts it.
        stopOrientationListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void setRecordParam() {
        mRecordParam = TIMAvManager.getInstance().new RecordParam();
        if (filename.length() > 0) {
            filenameEditText.setText(filename);
        }
        // The room name written next replaces any remembered file name in the field.
        filenameEditText.setText(mHeydoApplication.getRoomName());
        if (tags.length() > 0) {
            tagEditText.setText(tags);
        }
        if (classId.length() > 0) {
            classEditText.setText(classId);
        }
        Button recordOk = (Button) dialog.findViewById(R.id.btn_record_ok);
        recordOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filename = filenameEditText.getText().toString();
                mRecordParam.setFilename(filename);
                tags = tagEditText.getText().toString();
                classId = classEditText.getText().toString();
                Log.d("AvActivity", "onClick classId " + classId);
                // An empty class id is refused; a non-empty one must parse as an integer.
                if (classId.equals("")) {
                    Toast.makeText(getApplicationContext(), "classID can not be empty", Toast.LENGTH_LONG).show();
                } else {
                    mRecordParam.setClassId(Integer.parseInt(classId));
                    mRecordParam.setTransCode(trancodeCheckBox.isChecked());
                    mRecordParam.setSreenShot(screenshotCheckBox.isChecked());
                    mRecordParam.setWaterMark(watermarkCheckBox.isChecked());
                    // Recording is started by posting START_RECORD to mHandler.
                    mHandler.sendEmptyMessage(START_RECORD);
                    startOrientationListener();
                    dialog.dismiss();
                }
            }
        });
        Button recordCancel = (Button) dialog.findViewById(R.id.btn_record_cancel);
        recordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOrientationListener();
                dialog.dismiss();
            }
        });
        stopOrientationListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void startRecord() {
        // A recording already running is left alone.
        if (mRecord) {
        } else {
            mRecordParam = TIMAvManager.getInstance().new RecordParam();
            //设置是否开启截图
            mRecordParam.setSreenShot(true);
            //设置是否使用水印
            mRecordParam.setWaterMark(true);
            //设置录制类型
            mRecordParam.setSdkType(TIMAvManager.SDKType.Normal);
            //设置是否开启转码
            mRecordParam.setTransCode(true);

            //设置录制文件名字
            mRecordParam.setFilename(mSelfUserInfo.getUser().getNickname());
            // The room id comes from the AV context, while stopRecord uses roomNum.
            int roomid = (int) mQavsdkControl.getAVContext().getRoom().getRoomId();
            Log.i("AvActivity", "roomid: " + roomid);
            Log.i("AvActivity", "groupid: " + groupForPush);
            TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
            roomInfo.setRelationId(groupForPush);//自定义关联ID
            roomInfo.setRoomId(roomid);
            TIMAvManager.getInstance().requestMultiVideoRecorderStart(roomInfo, mRecordParam, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e("streamlog", "Record error" + i + " : " + s);
                }

                @Override
                public void onSuccess() {
                    mRecord = true;
                    Log.i("AvActivity", "begin to record");
                    LogUtil.e("streamlog", "开始录制");
                }
            });

            // 30分钟后执行停止录制任务
            mHandler.postDelayed(stopRecordTask, 1800000L);
        }
    }

    private void stopRecord() {
        // Only a running recording is stopped; the first returned file id is reported to the
        // server.
        if (mRecord) {
            TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
            roomInfo.setRelationId(groupForPush);
            roomInfo.setRoomId(roomNum);
            TIMAvManager.getInstance().requestMultiVideoRecorderStop(roomInfo, new TIMValueCallBack<List<String>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e("AvActivity", "stop record error " + i + " : " + s);
                    Toast.makeText(getApplicationContext(), "录制失败，请重新录制", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess(List<String> files) {
                    mRecord = false;
                    for (String file : files) {
                        Log.d("AvActivity", "stopRecord onSuccess file  " + file);
                    }
                    videoRecordId = files.get(0);
                    uploadRecordFinished(videoRecordId);
                    LogUtil.e("streamlog", "结束录制");
                }
            });
            Log.d("AvActivity", "Record success");
        }
    }

    private void showRecordDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_record)
                .setMessage(R.string.content_record)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recording starts only after the host confirms.
                        startRecord();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

	private void showStopRecordDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.record_unfinish_tip)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming stops recording, cancels the automatic stop and continues
						// leaving; the negative button keeps recording and stays.
						stopRecord();
						mHandler.removeCallbacks(stopRecordTask);
						quitRoomImpl();
					}
				})
				.setNegativeButton(R.string.go_on_record, null)
				.show();
	}

	private void getRecordAdmission() {
		// A reply whose data is "true" opens the recording prompt.
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.USER_ID, mSelfUserInfo.getUser().get_uid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_ADMISSION_RECORD,hashMap,timestamp);

		getNewTaskBuilder().setPath(url).setRequestCode(REQUESTCODE_GET_RECORD_ADMISSION).build().execute();
	}

	private void uploadRecordFinished(String vid) {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.USER_ID, mSelfUserInfo.getUser().get_uid());
		hashMap.put(Const.Params.VID, vid);

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_RECORD_FINISHED,hashMap,timestamp);

		getNewTaskBuilder().setPath(url).setRequestCode(REQUESTCODE_UPLOAD_RECORD_FINISHED).build().execute();
	}

	private void quitRoom() {
		// Does nothing before enterRoomComplete; while recording it asks to stop first.
		if (isInAvRoom) {
			if (mRecord) {
				showStopRecordDialog();
			} else {
				quitRoomImpl();
			}
		}
	}

	private void quitRoomImpl() {
		// The audience leaves at once; the host confirms first.
		if (mSelfUserInfo.getIdStatus() != 1) {
			onMemberExit();
		} else {
			hostCloseAlertDialog();
		}
	}

	private void hostCloseAlertDialog(){
		dialog = new Dialog(AvActivity.this, R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
		Button exitOk = (Button) dialog.findViewById(R.id.btn_exit_ok);
		Button exitCancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
		// Shows the current audience count from numOfAudience.
		messageTextView.setText("有" + numOfAudience + "人正在看您的直播\n确定结束直播吗？");
		exitOk.setText("结束直播");
		exitCancel.setText("继续直播");
		exitOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit stops timers, then sends the exit message, whose outcome closes the screen.
				onCloseVideo();
				sendExitMsg(mSelfUserInfo);
				dialog.dismiss();
			}
		});
		exitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrientationListener();
				dialog.dismiss();
			}
		});
		// Orientation tracking pauses while the dialog shows; only cancel restarts it.
		stopOrientationListener();
		dialog.show();
	}

	private void memberCloseAlertDialog(){
		dialog = new Dialog(AvActivity.this, R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
		Button exitOk = (Button) dialog.findViewById(R.id.btn_exit_ok);
		Button exitCancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
		messageTextView.setText("确认退出吗？");
		exitOk.setText("结束观看");
		exitCancel.setText("继续观看");
		exitOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMemberExit();
				dialog.dismiss();
			}
		});
		exitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrientationListener();
				dialog.dismiss();
			}
		});
		stopOrientationListener();
		dialog.show();
	}

    /**
     * 显示超级管理员关闭提醒框
     */
    private void showSuperAdminDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.title_super_admin_close_dialog)
                .setMessage(R.string.content_super_admin_close_dialog)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit message goes out in the host's name, so receivers treat it as
                        // the host leaving and close the room.
                        UserInfo userInfo = new UserInfo();
                        UserEntity userEntity = new UserEntity();
                        userEntity.set_uid(liveEntity.getUser().get_uid());
                        userInfo.setUser(userEntity);
                        sendExitMsg(userInfo);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    private void onMemberExit() {
        // Same order as the host's exit: timers first, then the exit message.
        onCloseVideo();
        sendExitMsg(mSelfUserInfo);
    }

    private void onCloseVideo() {
        stopOrientationListener();
        // Timers are cancelled only when mIsSuccess is true.
        if (mIsSuccess) {
            mVideoTimer.cancel();
            timer.cancel();
            mHeartClickTimer.cancel();
        }

    }

    /**
     * @param isShowReport        退出时是否跳转到游戏Over页面
     * @param isCloseBySuperAdmin 是否由超级管理员关闭
     */
    private void closeAfterExitMsg(boolean isShowReport, boolean isCloseBySuperAdmin) {
        // Starts leaving the AV room before local state is reset.
        quiteLivePassively();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The host returns result 10000 and closes the room on the server. Audience members report
        // their exit and clear their admin, mute and praise flags so the next room starts clean.
        if (mSelfUserInfo.getIdStatus() == 1) {
            setResult(10000);
            uploadCloseRoom();
        } else {
            uploadExitRoom(mSelfUserInfo.getUser().get_uid());
            mSelfUserInfo.getUser().setIs_admin(0);
            mSelfUserInfo.getUser().setIs_block_speak(0);
            mSelfUserInfo.getUser().setHasPraised(0);
        }
        RoomSPRecorder.getInstance().clear(this);
        // GameOverActivity gets the room, host and final numbers.
        if (isShowReport) {
            startActivity(new Intent(this, GameOverActivity.class).putExtra("roomnum", roomNum)
                    .putExtra("leave_mode", LEVAE_MODE).putExtra("hostid", liveEntity.getUser().get_uid())
                    .putExtra("audcount", numOfPersonTotal)
                    .putExtra("host_logo", liveEntity.getUser().getLogo_big())
                    .putExtra("host_name", liveEntity.getUser().getNickname())
                    .putExtra("ticket_num", room_ticket).putExtra("praisenum", likeCnt)
                    .putExtra("time", liveDuration).putExtra("super", isCloseBySuperAdmin));
        }
        finish();
    }

    /**
     * 准备退出房间
     */
    private void quiteLivePassively() {
        // Tells LiveHelper to prepare leaving, passing false.
        mLiveHelper.perpareQuitRoom(false);
    }

    @Override
    public void success(int requestCode, String json) {
        super.success(requestCode, json);
        switch (requestCode) {
            // Only the audience acts. Success shows the welcome text, loads member page 1 and
            // calls startLive; error 2001 shows its text and closes; other errors stay.
            case REQUESTCODE_ENTER_ROOM://小助手接口
                LiveInfoEntity liveInfoEntity = Dao.getLiveInfo(json);
                if (mSelfUserInfo.getIdStatus() == 0) {
                    if (liveInfoEntity.isSucc()) {
                        sys_info = liveInfoEntity.sys_info;
                        mHandler.sendEmptyMessage(MSG_SHOW_SYS_INFO);

                        getRoomMemberInfo(1);//获取房间成员
                        startLive();
                    } else {
                        if (2001 == liveInfoEntity.getErrCode()) {
                            LogUtil.e("biwei", liveInfoEntity.getError());
                            ToastUtil.shortShow(AvActivity.this, liveInfoEntity.getError());
                            AvActivity.this.finish();
                        }
                    }
                }

                break;
            case REQUESTCODE_GET_ROOM_MEMBER://获取房间成员
                // First page: each member goes into the list, the helper and memberMap, keyed by
                // uid.
                List<UserEntity> userEntityList = Dao.getRoomMemberInfo(json);
                mMemberHelper.addMemberList(userEntityList);
                //保存liveentity的房间成员
                liveEntity.getRoomMembers().addAll(userEntityList);
                for (int i = 0; i < userEntityList.size(); i++) {
                    memberMap.put(userEntityList.get(i).get_uid(), userEntityList.get(i));
                }

                break;
            case REQUESTCODE_GET_ROOM_MEMBER_MORE://加载更多房间成员
                List<UserEntity> userEntityListMore = Dao.getRoomMemberInfo(json);
                // Members equal to ones already known, as UserEntity.equals decides, are dropped
                // before adding.
                userEntityListMore.removeAll(memberMap.values());
                mMemberHelper.addMemberList(userEntityListMore);
                //保存liveentity的房间成员
                liveEntity.getRoomMembers().addAll(userEntityListMore);
                for (int i = 0; i < userEntityListMore.size(); i++) {
                    memberMap.put(userEntityListMore.get(i).get_uid(), userEntityListMore.get(i));
                }
                break;
            case REQUEST_UPLOAD_GIFT_SEND_INFO://送礼物
                LogUtil.i("AvActivity", "send gift success");
                break;
            case REQUEST_GET_ROOM_INFO://获取更新房间信息
                // Replaces room and host data, then updates ticket total and audience count; the
                // audience also takes the HLS URL and rebuilds the share data.
                LiveEntity liveEntityNew = Dao.getLive(json);
                liveEntity.setRoom(liveEntityNew.getRoom());
                liveEntity.setUser(liveEntityNew.getUser());

                ticket = Long.valueOf(liveEntity.getUser().getTotal_ticket());
                num_ticket.setText(String.format(getString(R.string.total_ticket), ticket));

                numOfAudience = liveEntity.getRoom().getMemberCount();
                num_audience.setText(String.valueOf(numOfAudience));

                if (mSelfUserInfo.getIdStatus() == 0) {
                    hlsUrl = liveEntity.getRoom().getHls_url();
                    initShareInfo();
                }
                break;
            case REQUESTCODE_UPLOAD_ROOM://创建房间成功后广播通知更新房间列表
                // Tells other screens that a room was created.
                ctx.sendBroadcast(new Intent("com.jt.heydo.ACTION_CREATE_ROOM_NUM_COMPLETE"));

                break;
            case REQUESTCODE_CREATE_ROOM://进入房间
                // On success the server room id becomes roomNum and startLive runs; error 2001
                // shows its text and closes.
                liveEntity = Dao.getLive(json);
                if (liveEntity.isSucc()) {
                    roomNum = Integer.parseInt(liveEntity.getRoom().getId());
                    startLive();
                    sys_info = liveEntity.getSys_info();
                    mHandler.sendEmptyMessage(MSG_SHOW_SYS_INFO);

                } else {
                    if (2001 == liveEntity.getErrCode()) {
                        ToastUtil.shortShow(AvActivity.this, liveEntity.getError());
                        AvActivity.this.finish();
                    }
                }
                break;
            case REQUESTCODE_REPORT://提交举报成员

                new AlertDialog.Builder(this)
                        .setMessage(R.string.thank_report)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            case REQUESTCODE_GET_USER_INFO:
                // The follow state goes to the host entity or the member's memberMap entry, then
                // the dialog label updates.
                UserEntity userEntity = Dao.getUserInfo(json);
                if (userEntity.get_uid().equals(liveEntity.getUser().get_uid())) {
                    liveEntity.getUser().setIsFollowed(userEntity.isFollowed() ? "1" : "0");
                } else {
                    memberMap.get(userEntity.get_uid()).setIsFollowed(userEntity.isFollowed() ? "1" : "0");
                }
                updateRoomManageDialog(userEntity);
                break;
            case REQUESTCODE_GET_RECORD_ADMISSION://检查是否录制过直播

                try {
                    // Only the data value "true" opens the prompt; parse errors are printed.
                    JSONObject mJSON_Record = new JSONObject(json);
                    String data = mJSON_Record.getString("data");
                    if ("true".equals(data)) {
                        showRecordDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_GET_ROBOT_LIST://获取机器人成员
                // A non-empty list starts the robots; the 30-minute refetch is posted either way.
                LinkedList<UserEntity> userEntities = Dao.getRobotList(json);
                if (userEntities != null && userEntities.size() > 0) {
                    mRobotHelper.initRobotList(userEntities);

                    mRobotHelper.startAutoOperation();
                }
                // 30 分钟后再次获取机器人
                mHandler.postDelayed(getRobotListTask, 1800000L);
                break;
            case REQUESTCODE_GET_ROBOT_LIST_MORE://加载更多机器人
                LinkedList<UserEntity> robot_list_more = Dao.getRobotList(json);
                if (robot_list_more != null && robot_list_more.size() > 0) {
                    mRobotHelper.updateRobotList(robot_list_more);
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String json) {
        super.mistake(requestCode, responseStatus, json);
        switch (requestCode) {
            case REQUESTCODE_ENTER_ROOM://获取房间信息失败之后在继续获取成员
                // A failed enter reply still loads member page 1, but startLive does not run.
                getRoomMemberInfo(1);
                break;
            case REQUEST_UPLOAD_BYPASS_LIVE://上传直播流url失败时最多重试3次
                // Up to three retries over the screen's life.
                if (numOfUploadBypass < 3) {
                    numOfUploadBypass++;
                    uploadBypassLive(roomNum, streamChannelID, rtmpUrl, hlsUrl);
                }
                break;
            case REQUEST_UPLOAD_GIFT_SEND_INFO:
                LogUtil.e("AvActivity", "send gift mistake");
                break;
        }
    }

	/**************************************************网络请求*****************************************************/
	/*房间信息*/
	private void getRoomInfo() {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		hashMap.put(Const.Params.GUID, Util.getGuid());
		// The signature covers the parameters, and the URL template receives room, guid, time and
		// signature in that order.
		String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_ROOM_INFO, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(String.format(Const.FcUrls.URL_GET_ROOM_INFO, roomNum, Util.getGuid(), String.valueOf(_t_), _s_))
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(REQUEST_GET_ROOM_INFO)
				.build().execute();
	}

	/*进入房间*/
	private void uploadEnterRoom(String user_id) {
		// Takes any uid, so it serves both the user's own entry and robots.
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("guid", Util.getGuid());
		hashMap.put(Const.Params.USER_ID, user_id);
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_ENTER_ROOM, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(REQUESTCODE_ENTER_ROOM)
				.build().execute();
	}

	/*退出房间*/
	private void uploadExitRoom(String user_id) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("guid", Util.getGuid());
		hashMap.put(Const.Params.USER_ID, user_id);
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_EXIT_ROOM, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(REQUESTCODE_EXIT_ROOM)
				.build().execute();
	}

	/*成员信息*/
	private void getRoomMemberInfo(int pageCount) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("guid", Util.getGuid());
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("page", String.valueOf(pageCount));
		hashMap.put("page_count", String.valueOf(PAGE_COUNT));
		String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_ROOM_MEMBER_INFO, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(String.format(Const.FcUrls.URL_GET_ROOM_MEMBER_INFO, roomNum, pageCount, PAGE_COUNT, Util.getGuid(), String.valueOf(_t_), _s_))
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(pageCount <= 1 ? REQUESTCODE_GET_ROOM_MEMBER : REQUESTCODE_GET_ROOM_MEMBER_MORE)
				.build().execute();
	}

	/*上传直播信息*/
	private void uploadBypassLive(int room_id, long channel_id, String rtmpUrl, String hlsUrl) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		// Reports the room's channel and both stream URLs.
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put("room_id", String.valueOf(room_id));
		postParameters.put("channel_id", String.valueOf(channel_id));
		postParameters.put("rtmp_url", rtmpUrl);
		postParameters.put("hls_url", hlsUrl);
		postParameters.put(Const.Params.GUID, Util.getGuid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_BYPASS_LIVE, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(REQUEST_UPLOAD_BYPASS_LIVE)
				.build().execute();
	}

	/*上报礼物赠送信息*/
	private void uploadGiftSendInfo(MsgEntity msgEntity) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		postParameters.put(Const.Params.GIFT_ID, msgEntity.giftId);
		// The user id sent is the host, the gift's recipient.
		postParameters.put(Const.Params.USER_ID, liveEntity.getUser().get_uid());
		postParameters.put(Const.Params.GUID, Util.getGuid());
		postParameters.put(Const.Params.GIFT_NUM, "1");
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_GIFT_SEND_INFO, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(REQUEST_UPLOAD_GIFT_SEND_INFO)
				.build().execute();
	}

	/*设置或去除管理员*/
	private void uploadAdminInfo(boolean isToAdmin, String userId) {
		// POSTs to the set or unset URL; no timestamp or signature is added here.
		if (isToAdmin){
			getNewTaskBuilder()
					.setPath(String.format(Const.FcUrls.URL_UPLOAD_SET_ADMIN_INFO, roomNum, userId, Util.getGuid()))
					.setMethod(FProtocol.HttpMethod.POST)
					.setRequestCode(6)
					.build().execute();
		}else{
			getNewTaskBuilder()
					.setPath(String.format(Const.FcUrls.URL_UPLOAD_UNSET_ADMIN_INFO, roomNum, userId, Util.getGuid()))
					.setMethod(FProtocol.HttpMethod.POST)
					.setRequestCode(6)
					.build().execute();

		}
	}

	/*关闭房间*/
	private void uploadCloseRoom(){
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		// Tells the server the room is closed.
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put(Const.Params.GUID, Util.getGuid());
		postParameters.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_CLOSE_ROOM, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(REQUEST_UPLOAD_CLOSE_ROOM)
				.build().execute();
	}

	private void uploadRoomInfo() {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put("room_id", String.valueOf(roomNum));
		// String.valueOf turns a null groupId into the text "null".
		hashMap.put("chat_id", String.valueOf(groupId));
		hashMap.put("guid", Util.getGuid());

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_INFO,hashMap,timestamp);
		getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(REQUESTCODE_UPLOAD_ROOM).setPostParameters(hashMap).build().execute();
	}

	private void getUserInfo(String uid) {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));
		HashMap<String,String> postParams=new HashMap<>();
		postParams.put("uid",uid);
		postParams.put("guid", Util.getGuid());
		// need_follow is 1, so the reply includes the follow state.
		postParams.put("need_follow","1");
		String signature = SignatureGenerator.generateSignature("GET",Const.FcUrls.URL_USER_INFO,postParams,timestamp);

		getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_USER_INFO
				,uid,Util.getGuid(),1,timestamp,signature)).setRequestCode(REQUESTCODE_GET_USER_INFO).build().execute();
	}

	private void getRobotListFromServer(boolean isMore) {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> params = new HashMap<>();
		params.put(Const.Params.GUID, Util.getGuid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_ROBOT_LIST,params,timestamp);
		// false gives the first-list code, which starts robots; true gives the "more" code, which
		// only updates them.
		getNewTaskBuilder().setPath(url).setRequestCode(isMore?REQUESTCODE_GET_ROBOT_LIST_MORE:REQUESTCODE_GET_ROBOT_LIST).build().execute();
	}

    public void closeKeybord() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_msg_input.getWindowToken(), 0);
    }

    public void openKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard and then also toggles it forced on.
        imm.showSoftInput(et_msg_input, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	/************************************************判断当前Activity是否在栈顶**********************************************************/
	private boolean isTopActivity() {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// From API 21 getRunningTasks reports only the caller's own tasks. Any class whose name
		// contains "AvActivity" counts as top.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().contains("AvActivity")) {
			isTop = true;
		}
		return isTop;
	}

	/***********************************************QOS************************************************/
	private String praseString(String video) {
		// Each line is split at colons. Lines under 2 characters, and any name exactly 25
		// characters long, are dropped. Names ending in BigViewQua or BigViewQos are renamed, and
		// the rest are joined without colons: "abcBigViewQos:fps:15" gives "mainVideoSendViewQos:"
		// then a newline, two tabs and "fps15".
		if (video.length() == 0)
			return "";
		String result = "";
		String[] splitItems = video.split("\\n");
		for (int i = 0; i < splitItems.length; i++) {
			if (splitItems[i].length() < 2)
				continue;
			String[] tokens = splitItems[i].split(":");
			if (tokens[0].length() == "mainVideoSendSmallViewQua".length()) {
				continue;
			} else {
				if (tokens[0].endsWith("BigViewQua"))
					tokens[0] = "mainVideoSendViewQua";
				if (tokens[0].endsWith("BigViewQos"))
					tokens[0] = "mainVideoSendViewQos";
				result += (tokens[0] + ":" + "\n\t\t");
				for (int j = 1; j < tokens.length; j++) {
					result += tokens[j];
				}
				result += "\n\n";
			}
		}
		return result;
	}

	public void showVideoMemberInfo(String identifer) {

	}

	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); //设置时间显示格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**************************************查询MemberInfo*************************************************/
	public MemberInfo findMemberInfo(ArrayList<MemberInfo> list, String id) {
		Log.d("AvActivity", "findMemberInfo id" + id);
		MemberInfo info = null;
		String identifier = id;
		Log.d("AvActivity", "findMemberInfo identifier " + identifier);
		for (MemberInfo tmp : list) {
			if (tmp.getUserPhone().equals(identifier)) {
				info = tmp;
				break;
			}
		}
		return info;
	}

	private void closeVideoMemberByHost(String identifer) {
		// Removes the index, tells the member, then closes its view.
		viewIndexRemove(identifer);
		sendCloseVideoMsg(identifer);
		mQavsdkControl.closeMemberView(identifer);
	}

	private void viewIndexRemove(String identifer) {
		if (viewIndex != null) {
			String id = identifer;
			if (viewIndex.containsKey(id)) {
				viewIndex.remove(id);
			}
		}
	}

    private float getBeautyProgress(int progress) {

        Log.d("shixu", "progress: " + progress);
        // Maps progress 0 to 100 onto 0 to 9: 50 gives 4.5.
        return 9.0F * progress / 100.0F;
    }

	private void showHostLeaveLayout() {
        // Inflated on first use, then only shown or hidden.
        if (hostLeaveLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.host_leave_stub);
            viewStub.inflate();

            hostLeaveLayout = findViewById(R.id.host_leave_layout);
            hostLeaveHeadCover = findViewById(R.id.host_leave_head_cover);
        }

        hostLeaveLayout.setVisibility(View.VISIBLE);
        hostLeaveHeadCover.setVisibility(View.VISIBLE);
	}

	private void hideHostLeaveLayout() {
        if (hostLeaveLayout != null) {
            hostLeaveLayout.setVisibility(View.INVISIBLE);
            hostLeaveHeadCover.setVisibility(View.INVISIBLE);
        }
	}

	/***************************************重力感应类************************************************************/
	class VideoOrientationEventListener extends OrientationEventListener {
		/**
		 * Records whether the device is a tablet; the last orientation starts at -25.
		 */
		boolean mbIsTablet = false;
		int mLastOrientation = -25;

		public VideoOrientationEventListener(Context context, int rate) {
			super(context, rate);
			mbIsTablet = PhoneStatusTools.isTablet(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {

		}
	}

	private class GiftGridAdapter extends BaseAdapterNew<GiftEntity>{
		public GiftGridAdapter(Context mContext, List<GiftEntity> mDatas) {
			super(mContext, mDatas);
		}

		@Override
		protected int getResourceId(int Position) {
			return R.layout.av_single_gift_layout;
		}

		@Override
		protected void setViewData(View convertView, final int position) {
			// Each view shows one gift of the page's sublist.
			final GiftEntity giftEntity = getItem(position);
			ViewHolder.get(convertView,R.id.gift_grid_layout);
			ImageView gift_label = ViewHolder.get(convertView,R.id.gift_label);
			SimpleDraweeView img_gift_logo = ViewHolder.get(convertView,R.id.img_gift_logo);
			TextView tv_gift_name = ViewHolder.get(convertView,R.id.tv_gift_name);
			TextView tv_gift_price = ViewHolder.get(convertView,R.id.tv_gift_price);
			// Combo gifts get a label, which the selected mark below replaces.
			if (giftEntity.getContinuity() == 1) {
				gift_label.setBackgroundResource(R.drawable.lian);
			}
			else {
                gift_label.setBackgroundResource(0);
			}
			// Selection is matched by id, so it holds across pages' separate sublists.
			if (giftSelected != null && giftSelected.getId().equals(giftEntity.getId())) {
				gift_label.setImageResource(R.drawable.xuan);
				gift_label.setBackgroundResource(0);
			} else {
				gift_label.setImageBitmap(null);
			}
			if (giftEntity.getLogo()!= null) {
				img_gift_logo.setImageURI(Uri.parse(giftEntity.getLogo()));
			}
			tv_gift_name.setText(giftEntity.getName());
			tv_gift_price.setText(String.valueOf(giftEntity.getPrice()));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.e("devtag","onClick "+position);
					// Tapping the selected gift clears it; picking another zeros combo count and
					// time. Only this page redraws; others redraw on page change.
					if (giftSelected != null && giftSelected.getId().equals(giftEntity.getId())) {
						giftSelected = null;
						btn_gift_send.setSelected(false);
						notifyDataSetChanged();
					} else {
						giftSelected = giftEntity;
						btn_gift_send.setSelected(true);
						giftCnt = 0;
						giftSendTime = 0;
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Splits the gifts into pages of 8: 17 gifts give 3 pages, the third covering index 16 to 17.
	 * An empty list still gives one page, since -1 / 8 is 0.
	 */
	private class GiftPagerAdapter extends PagerAdapter {
		List<GiftEntity> giftList;
		private final int GIFT_PER_PAGE = 8;

		GiftPagerAdapter(List<GiftEntity> giftList) {
			this.giftList = giftList;
		}

		@Override
		public int getCount() {
			return (giftList.size()-1)/GIFT_PER_PAGE+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//实例化一页,也就是对应的item
			View view = View.inflate(AvActivity.this, R.layout.av_gift_gridview, null);
			GridView giftGridView = (GridView)view.findViewById(R.id.gift_grid);
			int start = position*GIFT_PER_PAGE;
			int end;
			// The last page ends at the list size.
			if (giftList.size()<(position+1)*GIFT_PER_PAGE) {
				end = giftList.size();
			}else {
				end = (position+1)*GIFT_PER_PAGE;
			}
			GiftGridAdapter mAdapter = new GiftGridAdapter(AvActivity.this,giftList.subList(start,end));

			giftGridView.setAdapter(mAdapter);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager drops it.
			container.removeView((View) object);//删除页卡
		}

	}
}
