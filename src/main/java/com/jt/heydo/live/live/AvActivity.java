package com.jt.heydo.live.live;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.data.model.MemberInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.presenters.EnterLiveHelper;
import com.jt.heydo.presenters.LiveHelper;
import com.jt.heydo.presenters.MemberHelper;
import com.jt.heydo.presenters.RobotHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.tencent.TIMConversation;
import com.tencent.TIMMessageListener;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Live audio/video room screen.
 */
public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView, RobotView, MemberView {

	private static final String TAG = "AvActivity";
	public static final int MAX_TIMEOUT = 5000;
	private static final int TIMER_INTERVAL = 1000;
	
	private EditText filenameEditText;
	private EditText tagEditText;
	private EditText classEditText;
	private CheckBox trancodeCheckBox;
	private CheckBox screenshotCheckBox;
	private CheckBox watermarkCheckBox;


	/**
	 * Both flags are static, so they outlive this screen. A later AvActivity in the same process
	 * starts with whatever the previous one left, unless it resets them.
	 */
	private static boolean LEVAE_MODE = false;
	private static boolean hasPullMemberList = false;

	private View praise_view;
	EditText pushCodeInput;
	EditText pushClassInput;
	EditText pushfileNameInput;
	EditText pushInfoInput;
	private ArrayAdapter spinnerAdapter;

	private boolean mIsPaused=false;  
	private boolean mIsClicked=false;

	private boolean mIsSuccess = false;
	private boolean mpush = false;
	private boolean mRecord = false;

	private TIMConversation testConversation;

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
	private View btn_super_admin_close;

	private Button mButtonSendMsg;
	private ImageButton mButtonPraise;
	private UserEntity mChooseUserEntity;
	private TextView mPraiseNum;
	private TextView mClockTextView;
	private TextView tvTipsMsg;

	private boolean mChecked;
	private int StreamType;
	private int StreamTypeCode;

	private QavsdkControl mQavsdkControl;
	/**
	 * Each java.util.Timer owns a thread that keeps running until cancel() is called. This timer,
	 * mChatTimer, mHeartClickTimer and timer all need cancelling when the activity ends, or their
	 * tasks keep firing after the screen is gone.
	 */
	private Timer mVideoTimer;
	private long second;
	private int mMemberVideoCount;
	private AVView[] mRequestViewList;
	private String[] mRequestIdentifierList;
	private UserInfo mSelfUserInfo;
	private int stop;


	private static final int  CLOSEVIDEOSEND = 11; // 关闭发送
	private static final int  YES_I_JOIN = 5; // 直接接受连麦
	private static final int  NO_I_REFUSE = 6; // 拒绝连麦
	private static final int  VIDEOCHAT_INVITE = 4; // 邀请连麦
	private static final int  MUTEVOICE = 7; // 关闭语音
	private static final int  UNMUTEVOICE = 8; // 打开语音
	private static final int  MUTEVIDEO = 9; // 关闭视频
	private static final int  UNMUTEVIDEO = 10; // 打开视频
	private static final int  ERROR_MESSAGE_TOO_LONG = 1; // 聊天内容过长
	private static final int  ERROR_ACCOUNT_NOT_EXIT = 2; // 账号不存在
	private static final int MAX_REQUEST_VIEW_COUNT=3;
	/**
	 * PRIASE_MSG, MSG_SHOW_SYS_INFO and ERROR_MESSAGE_TOO_LONG all equal 1, so they cannot be told
	 * apart if they pass through one Handler or one switch.
	 */
	private static final int PRIASE_MSG = 1;
	private static final String[] SDKtype = {"\u666e\u901a\u5f00\u53d1SDK\u4e1a\u52a1",
			"\u666e\u901a\u7269\u8054\u7f51\u6444\u50cf\u5934SDK\u4e1a\u52a1",
			"\u6ee8\u6d77\u6444\u50cf\u5934SDK\u4e1a\u52a1"};
	private static final int  slength = 43;
	private Timer mHeartClickTimer;


	private String tags;
	private String classId;

	/**
	 * The handler codes 256 to 267 are each used once. A new code should take an unused value,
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

	private static final int REMOVE_CHAT_ITEM_TIMER_TASK = 258;
	private static final int UPDAT_WALL_TIME_TIMER_TASK = 257;
	private static final int REFRESH_CHAT=256;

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
	private int mOnOffCameraErrorCode = 0;
	private int mSwitchCameraErrorCode = 0;
	private static final int MSG_SHOW_SYS_INFO = 1;

	private ProgressDialog mDialogInit = null;
	private ProgressDialog mDialogAtOnCamera = null;
	private ProgressDialog mDialogAtOffCamera = null;
	private ProgressDialog mDialogAtSwitchFrontCamera = null;
	private ProgressDialog mDialogAtSwitchBackCamera = null;
	private ProgressDialog mDialogAtDestroy = null;



	private Context ctx;

	private static final String UNREAD = "0";// 没有消息阅读

	private HeydoApplication mHeydoApplication;

	private List<AvChatEntity> mArrayListChatEntity;
	private ListView mListViewMsgItems;
	private Timer mChatTimer;
	/**
	 * A TimerTask can be scheduled only once. Scheduling this ChatTimerTask again, or scheduling
	 * any task on a cancelled Timer, throws IllegalStateException, so each schedule needs a new
	 * task, and a new Timer after cancel().
	 */
	private ChatTimerTask mChatTimerTask;

	private EditText et_msg_input;
	private View msg_input_container;


	private TIMConversation mConversation;
	private View hostLeaveHeadCover;


	private boolean FormalEnv;
	private View hostLeaveLayout;
	private ChatMsgListAdapter mChatMsgListAdapter;
	private EditText mEditTextInputMsg;
	private InputMethodManager mInputKeyBoard;
	private TIMConversation mSystemConversation;
	private int mLoadMsgNum;// 一次拉取群历史消息数目
	private boolean mIsBottom;

	/**
	 * Every acquire() needs a matching release(), or the wake lock keeps the device awake after
	 * this screen closes.
	 */
	private PowerManager.WakeLock wakeLock;
	private String videoRecordId = "";

	private long streamChannelID;
	private long room_ticket;
	private int roomNum;
	private long time;
	private long timestamp;

	private String filename;

	private String sys_info;
	OrientationEventListener mOrientationEventListener;
	int mRotationAngle;

	TIMAvManager.RecordParam mRecordParam;
	TIMAvManager.StreamParam mStreamParam;
	String hlsUrl;
	String rtmpUrl;
	private int numOfPush;


	/**
	 * MAX_PAGE_NUM is a blank final, like PAGE_COUNT and the message types below. The compiler
	 * rejects any constructor that leaves it unassigned, and it cannot change afterwards.
	 */
	private final int MAX_PAGE_NUM;
	private View touch_view;
	private TextView tv_num_surplus_diamond;
	private View btn_recharge;

	private Dialog mVideoMemberInfoDialog;

	private int numOfPersonTotal;
	private boolean isInAvRoom;
	private String mRecvIdentifier;

	private View share_container;
	private View gift_layout;
	private TextView btn_block_speak;
	private TextView btn_set_admin_creator;
	private TextView btn_follow_creator;
	private TextView btn_follow_admin;
	private TextView btn_follow_ordinary;




	private int shareIndex;
	private String shareUrl;
	private String[] shareTitle;
	private String[] shareContent;
	private ImageView blurImage;
	private Bitmap outBitMap;
	private View avView;
	private View img_audience_praise;
	private View qav_top_bar;
	private View qav_bottom_bar;
	private boolean showTips;
	private LiveEntity liveEntity;
	private LiveHelper mLiveHelper;
	private RobotHelper mRobotHelper;
	private EnterLiveHelper mEnterRoomHelper;
	private MemberHelper mMemberHelper;

	private int groupForPush;
	private String groupId;
	private String mHostIdentifier;
	/**
	 * Boxed Booleans start as null. Reading either one as a boolean before it is assigned throws
	 * NullPointerException.
	 */
	private Boolean OpenVoice;
	private Boolean OpenVideo;
	private MemberInfo hostMember;
	private int mMaskViewCount;
	private HashMap<String, Integer> viewIndex;
	private String backGroundId;

	private HashMap<String, UserEntity> memberMap;
	private TextView num_audience;
	private int numOfAudience;

	private TIMMessageListener msgListener;
	private Handler mHandler;
	private BroadcastReceiver connectionReceiver;
	private BroadcastReceiver mBroadcastReceiver;
	private Runnable uploadExecutor;
	private Runnable stopRecordTask;
	private Runnable giftSendBtnTimerTask;
	Timer timer;
	TimerTask task;
	Runnable getRobotListTask;

	ArrayList<MemberInfo> mMemberList;
	ArrayList<MemberInfo> mNormalMemberList;
	ArrayList<MemberInfo> mVideoMemberList;
	public List<GiftEntity> giftEntityList;
	private PeriscopeLayout periscope_layout;
	private TextView num_ticket;
	private int numOfUploadBypass;


	private GiftPagerAdapter giftPagerAdapter;
	private ViewPager gift_viewpager;
	private TextView btn_gift_send;
	private GiftEntity giftSelected;
	private long giftSendTime;
	private Dialog inviteDialog;
	private Dialog roomManageDialog;
	private Dialog dialog;
	private long ticket;
	private long liveDuration;
	private int likeCnt;
	private int giftCnt;
	private SimpleDraweeView hostHead;
	private int praiseNum;
	private List<MsgEntity> giftReceivedList;
	private ViewGroup gift_container1;
	private ViewGroup gift_container2;
	private View member_control_botoom_layout;
	private View member_control_bottom_ordinary;
	private View member_control_bottom_admin;
	private View member_control_bottom_creator;

	// The final fields below are set in the constructor.
	private final int PAGE_COUNT;

	// ======================== FCMessageType start =======================
	private final int FCMessageTypeDefault;
	/**
	 * Like FCMessageTypeDefault, these message types are blank finals set in the constructor, not
	 * compile-time constants, so they also cannot serve as switch case labels.
	 */
	private final int FCMessageTypeLike; // 点赞
	private final int FCMessageTypeGift; // 送礼物
	private final int FCMessageTypeNotice; // 通知消息
	private final int FCMessageTypeAddUser; // 添加用户
	private final int FCMessageTypeDeleteUser; // 删除用户
	private final int FCMessageTypeUserUnSpeak; // 禁言
	private final int FCMessageTypeUserSetAdmin; // 设为管理员
	private final int FCMessageTypeUserUnSetAdmin; // 取消管理员


	// ======================== FCMessageType end =======================

	private class ChatTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's own background thread, so it only posts REMOVE_CHAT_ITEM_TIMER_TASK
		 * and leaves the chat list to the handler. mHandler must be set before this task is
		 * scheduled, or the post throws NullPointerException on the timer thread.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(REMOVE_CHAT_ITEM_TIMER_TASK);
		}
	}

	/**
	 * These request codes are blank finals, so they are not compile-time constants and cannot be
	 * used as switch case labels; compare them with if/else instead. Every constructor must assign
	 * each of them exactly once, and their values should stay distinct so that a reply can be
	 * matched to its request.
	 */
	private final int REQUESTCODE_ENTER_ROOM;
	private final int REQUESTCODE_EXIT_ROOM;
	private final int REQUESTCODE_GET_ROOM_MEMBER;
	private final int REQUESTCODE_GET_ROOM_MEMBER_MORE;
	private final int REQUESTCODE_REPORT;
	private final int REQUEST_UPLOAD_BYPASS_LIVE;
	private final int REQUEST_UPLOAD_GIFT_SEND_INFO;
	private final int REQUEST_UPLOAD_SET_ADMIN;
	private final int REQUEST_UPLOAD_UNSET_ADMIN;
	private final int REQUEST_UPLOAD_CLOSE_ROOM;
	private final int REQUEST_GET_ROOM_INFO;
	private final int REQUESTCODE_UPLOAD_ROOM;
	private final int REQUESTCODE_CREATE_ROOM;
	private final int REQUESTCODE_GET_USER_INFO;
	private final int REQUESTCODE_GET_RECORD_ADMISSION;
	private final int REQUESTCODE_UPLOAD_RECORD_FINISHED;


	private final int REQUESTCODE_GET_ROBOT_LIST; // 虚拟主播列表
	private final int REQUESTCODE_GET_ROBOT_LIST_MORE; // 虚拟主播列表

}
