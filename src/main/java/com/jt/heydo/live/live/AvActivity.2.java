package com.jt.heydo.live.live;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model.MemberInfo;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.AvChatEntity;
import com.jt.heydo.live.entity.MsgEntity;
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
import com.jt.heydo.uitl.SignatureGenerator;
import com.jt.heydo.uitl.Utils;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,EnterQuiteRoomView,LiveView,RobotView,MemberView {

    private Context ctx;
    private HeydoApplication mHeydoApplication;
    private QavsdkControl mQavsdkControl;
    private UserInfo mSelfUserInfo;
    private boolean mIsPaused = false;
    private boolean mIsSuccess = false;
    private int mOnOffCameraErrorCode = 0;

    private ProgressDialog mDialogAtDestroy = null;

    private String backGroundId;
    private int groupForPush;
    private LiveEntity liveEntity;
    private long time;

    private int roomNum;
    private String groupId;
    private LiveHelper mLiveHelper;
    private EnterLiveHelper mEnterRoomHelper;
    private RobotHelper mRobotHelper;
    private MemberHelper mMemberHelper;
    private int likeCnt;

    private int praiseNum;
    private String sys_info;

    private TextView btn_gift_send;

    private TextView tvTipsMsg;
    private static boolean LEVAE_MODE = false;
    private static boolean hasPullMemberList = false;

    private final int MAX_PAGE_NUM = 10;

    private Bitmap outBitMap;

    private int mLoadMsgNum = 10;

    private TIMConversation mConversation;

    private boolean mIsBottom = false;

    private boolean FormalEnv = true;

    private String mRecvIdentifier = "";

    private String mHostIdentifier = "";

    // ------------------------------------ 横屏修改参数 ----------------------------------------------------

    OrientationEventListener mOrientationEventListener = null;

    int mRotationAngle = 0;

    // ------------------------------------ 横屏修改参数 ----------------------------------------------------

    // --------------------------摄像头操作------------------------

    private boolean mChecked = false;

    private int StreamType = 2;
    private int StreamTypeCode = 2;

    private long second = 0;

    // --------------------------视频界面排--------------------------------

    private int mMemberVideoCount = 0;
    private AVView[] mRequestViewList = null;
    private String[] mRequestIdentifierList = null;
    private int stop = 1;

    private MemberInfo hostMember = new MemberInfo();

    TIMAvManager.StreamParam mStreamParam;



    private long giftSendTime;//送礼按钮被按下的时间

    // --------------------------视频界面排--------------------------------

    private Boolean OpenVoice = false;
    private Boolean OpenVideo = false;

    private int mMaskViewCount = 0;
    private HashMap<String ,Integer> viewIndex = new HashMap<>();
    private HashMap<String ,UserEntity> memberMap = new HashMap<>();

    ArrayList<MemberInfo> mVideoMemberList;

    String hlsUrl = "";
    String rtmpUrl = "";
    private String filename = "";
    private String tags = "";
    private String classId = "";

    private final int REQUESTCODE_ENTER_ROOM = 1;
    private final int REQUESTCODE_EXIT_ROOM = 2;
    private final int REQUESTCODE_GET_ROOM_MEMBER = 3;
    private final int REQUESTCODE_GET_ROOM_MEMBER_MORE = 4;
    private final int REQUEST_UPLOAD_BYPASS_LIVE = 5;
    private final int REQUEST_UPLOAD_GIFT_SEND_INFO = 6;
    private final int REQUEST_UPLOAD_SET_ADMIN = 7;
    private final int REQUEST_UPLOAD_UNSET_ADMIN = 8;
    private final int REQUEST_UPLOAD_CLOSE_ROOM = 9;
    private final int REQUEST_GET_ROOM_INFO = 16;
    private final int REQUESTCODE_UPLOAD_ROOM = 17;
    private final int REQUESTCODE_CREATE_ROOM = 18;
    private final int REQUESTCODE_REPORT = 19;
    private final int REQUESTCODE_GET_USER_INFO = 20;
    private final int REQUESTCODE_GET_RECORD_ADMISSION = 21;
    private final int REQUESTCODE_UPLOAD_RECORD_FINISHED = 22;
    private final int REQUESTCODE_GET_ROBOT_LIST = 23;
    private final int REQUESTCODE_GET_ROBOT_LIST_MORE = 24;
    private final int PAGE_COUNT = 30;
    private final int FCMessageTypeDefault = 0;
    private final int FCMessageTypeLike = 1;
    private final int FCMessageTypeGift = 2;
    private final int FCMessageTypeNotice = 3;
    private final int FCMessageTypeAddUser = 4;
    private final int FCMessageTypeDeleteUser = 5;
    private final int FCMessageTypeUserUnSpeak = 6;
    private final int FCMessageTypeUserSetAdmin = 7;
    private final int FCMessageTypeUserUnSetAdmin = 8;

    private int numOfPersonTotal = 1;
    private int numOfAudience = 0;
    private List<MsgEntity> giftReceivedList = new ArrayList<>();


    @Override
    public void showVideoView(boolean isLocal, String id) {

        SxbLog.i("AvActivity", "showVideoView " + id);
        LogUtil.e("trace","showed");
        if (isLocal) {
            SxbLog.i("AvActivity", "showVideoView host :" + mSelfUserInfo.getUser().get_uid());
            QavsdkControl.getInstance().setSelfId(mSelfUserInfo.getUser().get_uid());
            QavsdkControl.getInstance().setLocalHasVideo(true, mSelfUserInfo.getUser().get_uid());

            if (mSelfUserInfo.getIdStatus() == 1){
                mEnterRoomHelper.notifyServerCreateRoom();
            }

        } else {
            QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
        }
    }

    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            Log.e("trace","onNewMessagesGet  "+list.size());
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
                case 1:
                    if (mConversation != null && !TextUtils.isEmpty(sys_info)) {
                        AvChatEntity chatEntity = new AvChatEntity();
                        chatEntity.msg_category = AvChatEntity.MSG_Category.MSG_SYSTEM;
                        chatEntity.user_name = getString(R.string.text_live_msg);
                        chatEntity.msg_content = sys_info;

                        showTextMessage(chatEntity);
                    }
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

            Log.e("AvActivity", "WL_DEBUG netinfo mobile = " + mobNetInfo.isConnected()
                    + ", wifi = " + wifiNetInfo.isConnected());

            int netType = Util.getNetWorkType(ctx);
            Log.e("AvActivity", "WL_DEBUG connectionReceiver getNetWorkType = " + netType);

            if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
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
            hashMap.put("love_count", String.valueOf(likeCnt));
            hashMap.put("ticket", String.valueOf(liveEntity.getRoom().getTicket()));
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_INFO_PERIODIC, hashMap, timestamp);
            getNewTaskBuilder().setPath(url).build().execute();
            mHandler.postDelayed(this, 15000L);
        }
    };

    private Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    // 送礼按钮倒计时，结束后恢复按钮样式
    private Runnable giftSendBtnTimerTask = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            if (time - giftSendTime < 3000L) {
                btn_gift_send.setText(String.valueOf(30L - (time - giftSendTime) / 100L));
                btn_gift_send.postDelayed(this, 100L);
            } else {
                btn_gift_send.setText(R.string.send);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_gift_send.getLayoutParams();
                params.height = DeviceUtil.dp_to_px(AvActivity.this, 29);
                params.width = DeviceUtil.dp_to_px(AvActivity.this, 67);
                btn_gift_send.setLayoutParams(params);
                btn_gift_send.setPadding(0, 0, 0, 0);
                btn_gift_send.setShadowLayer(1.0F, 1.0F, 1.0F, getResources().getColor(R.color.black));
                btn_gift_send.setGravity(17);
                btn_gift_send.setBackgroundResource(R.drawable.av_gift_send_btn_background_selector);
            }
        }
    };

    Runnable getRobotListTask = new Runnable() {
        @Override
        public void run() {
            getRobotListFromServer(true);
            mHandler.postDelayed(this, 1800000L);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("AvActivity", "WL_DEBUG onCreate start");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ctx=this;
        setContentView(R.layout.av_activity);
        registerBroadcastReceiver();


        mHeydoApplication = ((HeydoApplication) getApplication());
        mSelfUserInfo = mHeydoApplication.getMyselfUserInfo();
        mQavsdkControl = QavsdkControl.getInstance();

        mLiveHelper = new LiveHelper(this,this);
        mEnterRoomHelper = new EnterLiveHelper(this,this);
        mRobotHelper = new RobotHelper(this,this);
        mMemberHelper = new MemberHelper(this,(RecyclerView)findViewById(R.id.member_recycleview),this);

        backGroundId = CurLiveInfo.getHostID();

//      创建/获取 房间模块
        if (mSelfUserInfo.getIdStatus() == 1) {
            createRoomNum();
        }else {
            roomNum = CurLiveInfo.getRoomNum();
            groupId = CurLiveInfo.getChatId();
            liveEntity = CurLiveInfo.getLiveEntity();
            blurBackground();
            uploadEnterRoom(mSelfUserInfo.getUser().get_uid());
        }

    }

    private void startLive(){

        if (mQavsdkControl.getAVContext() == null) {
            ToastUtil.shortShow(this,"启动失败 请退出重试");
            this.finish();
            return;
        }


//      进入房间模块
        mEnterRoomHelper.startEnterRoom(roomNum);

        mVideoMemberList = new ArrayList<>();
        groupForPush = roomNum;
        mRecvIdentifier = "" + roomNum;
        mHostIdentifier = liveEntity.getUser().get_uid();

        Log.d("AvActivity", "onCreate mHostIdentifier" + mHostIdentifier);

        if (mSelfUserInfo.getIdStatus() != 1){
            praiseNum = CurLiveInfo.getAdmires();
        }

        mIsSuccess = false;
        mRequestIdentifierList = new String[3];
        mRequestViewList = new AVView[3];
        liveEntity.setRoomMembers(new ArrayList<UserEntity>());

        initView();

        // 设置旋转角度监听
        registerOrientationListener();

        // 美颜效果
        mQavsdkControl.getAVContext().getVideoCtrl().inputBeautyParam(8.0F);

        mStreamParam = TIMAvManager.getInstance().new StreamParam();


//    点赞与显示列表
        setPraisePosition();

        getRoomInfo();

        RoomSPRecorder.getInstance().record(this, String.valueOf(roomNum), groupId, mSelfUserInfo.getIdStatus() == 1);

    }


    /**
     * 房主模式下开启麦克风
     * */
    @Override
    protected void onStart() {
        super.onStart();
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
        LEVAE_MODE = false;

        mQavsdkControl.onResume();

        Log.i("AvActivity", "onResume switchCamera!! ");
        if (mOnOffCameraErrorCode != 0) {
            showDialog(2);
        }
        startOrientationListener();

        Utils.hideSoftKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;

        mQavsdkControl.onPause();

        Log.i("AvActivity", "onPause switchCamera!! ");

        if (mOnOffCameraErrorCode != 0) {
            showDialog(4);
        }

        stopOrientationListener();

    }

    @Override
    protected void onStop() {
        super.onStop();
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

        EventBus.getDefault().post(
                new Event.UserInfoEvent(mSelfUserInfo));

        Log.d("AvActivity", "WL_DEBUG onDestroy");

        Util.switchWaitingDialog(ctx, mDialogAtDestroy,
                9, false);

        TIMManager.getInstance().removeMessageListener(msgListener);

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


    private void registerBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.jt.heydo.ACTION_SURFACE_CREATED");
        filter.addAction("com.jt.heydo.ACTION_CAMERA_OPEN_IN_LIVE");
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, connectionFilter);
    }





    private boolean showTips = false;

    Timer timer = new Timer();

    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showTips) {
                        if (tvTipsMsg != null) {
                            String strTips = mQavsdkControl.getQualityTips();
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

}
