package com.jt.heydo.live.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.share.ShareManager;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.util.RoomSPRecorder;
import com.jt.heydo.presenters.EnterLiveHelper;
import com.jt.heydo.presenters.LiveHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Live room screen for both the host and the audience. It handles the room's buttons, the stream
 * push and recording requests, sharing, and the exit sequence. In the branches below,
 * getIdStatus() == 1 marks the host (see the contribute-list branch).
 */
public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        EnterQuiteRoomView, LiveView, RobotView, MemberView {
    /**
     * Static, so the value is shared by every instance of this screen. It is passed to
     * GameOverActivity as "leave_mode".
     */
    private static boolean LEVAE_MODE = false;
    private Handler mHandler;
    TIMAvManager.StreamParam mStreamParam;
    private ArrayAdapter spinnerAdapter;
    private boolean mpush = false;
    private static final String[] SDKtype = {"普通开发SDK业务", "普通物联网摄像头SDK业务", "滨海摄像头SDK业务"};
    private long streamChannelID = 0;
    private boolean mRecord = false;
    private UserInfo mSelfUserInfo;
    TIMAvManager.RecordParam mRecordParam;
    EditText pushfileNameInput;
    EditText pushInfoInput;
    private View share_container;
    private LiveHelper mLiveHelper;
    private EnterLiveHelper mEnterRoomHelper;
    private boolean mIsSuccess = false;
    private Timer mVideoTimer;
    private Timer mHeartClickTimer;
    Timer timer;
    private String shareUrl;
    private String[] shareTitle;
    private String[] shareContent;
    private int numOfPush;
    private int shareIndex;
    private ListView mListViewMsgItems;
    private View qav_bottom_bar;
    private HeydoApplication mHeydoApplication;
    private CheckBox watermarkCheckBox;
    private CheckBox screenshotCheckBox;
    private CheckBox trancodeCheckBox;
    private EditText filenameEditText;
    private EditText tagEditText;
    private EditText classEditText;
    private String classId;
    private String filename;
    private String tags;
    private Dialog dialog;//弹出框,不是窗口,而是弹出一个对话框
    private View msg_input_container;
    private Dialog roomManageDialog;
    private EditText et_msg_input;
    private UserEntity mChooseUserEntity;
    private PowerManager.WakeLock wakeLock;
    private int groupForPush;
    private long room_ticket;
    private int likeCnt;
    private String videoRecordId = "";
    private long liveDuration;
    private int roomNum;
    private LiveEntity liveEntity;
    private View touch_view;
    private QavsdkControl mQavsdkControl;
    private long ticket;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击直播界面上的关闭按钮
            case R.id.btn_close:
                // This is the user-initiated exit path. closeAfterExitMsg handles the exit that
                // follows an exit message.
                quitRoom();//主动退出的
                break;
            // 点击直播界面空白区域
            case R.id.touch_view:
                // Tapping the blank overlay returns the screen to its default layout. It hides the
                // keyboard, input, gift grid, member panel and share panel, then restores the
                // bottom bar and the message list.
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
                // Only users whose idStatus is 0 can send a like. The host (1) and any other
                // status get no action.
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
                LauncherActivity.gotoUserHomeActivity(AvActivity.this, mChooseUserEntity.get_uid());
                break;
            // 点击弹出框关注按钮
            case R.id.dialog_btn_attention:
                // Toggles the follow state: the current isFollowed() value is inverted and sent.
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
                // Toggles admin rights: true (grant) is sent when the chosen user is not currently
                // an admin (is_admin != 1), and false (revoke) otherwise.
                sendSetAdminMsg(mChooseUserEntity.getIs_admin() != 1, mChooseUserEntity);
                break;
            // 点击留言按钮
            case R.id.btn_message:
                et_msg_input.setVisibility(View.VISIBLE);
                msg_input_container.setVisibility(View.VISIBLE);
                touch_view.setVisibility(View.VISIBLE);
                // Focus is requested before the keyboard opens so that typing goes into the
                // message field.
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
                // The host cannot open the manage dialog on itself.
                if (mSelfUserInfo.getIdStatus() != 1) {
                    showRoomManageDialog(liveEntity.getUser());
                }
                break;
            case R.id.num_ticket_container:
                // With no tickets, a hint dialog is shown and the method returns before the
                // contribute list is opened.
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
                    // Audience members see the host's list. Nothing happens while liveEntity is
                    // still null.
                    if (null != liveEntity) {
                        LauncherActivity.gotoContributeListActivity(this, liveEntity.getUser().get_uid(), String.valueOf(ticket));
                    }
                }
                break;
            case R.id.share_weixin:
                // nextInt(3) yields 0 to 2, matching the three-entry title and content arrays
                // built in initShareInfo.
                shareIndex = new Random().nextInt(3);
                // Sharing happens only once an RTMP URL is known. Otherwise the room info is
                // requested, and in both cases the share panel closes.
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

    /**
     * Builds the share link from the HLS URL. For example, host "abc.cdn.net" with path
     * "/xyz.m3u8" gives firstParam "abc" and sendParam "xyz". Nothing is set when hlsUrl is empty,
     * so the share arrays stay as they were. liveEntity must be non-null here.
     */
    private void initShareInfo() {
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

    private Runnable stopRecordTask;

    /**
     * 显示超级管理员关闭提醒框
     */
    private void showSuperAdminDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.title_super_admin_close_dialog)
                .setMessage(R.string.content_super_admin_close_dialog)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit message carries only the host's uid, which tells the receiver
                        // which room owner the close is for.
                        UserInfo userInfo = new UserInfo();
                        UserEntity userEntity = new UserEntity();
                        userEntity.set_uid(liveEntity.getUser().get_uid());
                        userInfo.setUser(userEntity);
                        sendExitMsg(userInfo);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    String hlsUrl;
    String rtmpUrl;

    private int numOfPersonTotal;
    /**
     * mStreamParam must already exist (it is created in setParamAndPush), or this throws.
     */
    private void pushAction() {
        LogUtil.e("AvActivity", "start pushAction");
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        int roomid = roomNum;
        roomInfo.setRoomId(roomid);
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
                        // hlsUrl must be assigned before initShareInfo, which reads the field
                        // rather than a parameter.
                        hlsUrl = avUrl.getUrl();
                        LogUtil.e("streamlog", "hls is " + avUrl.getUrl());
                        liveEntity.getRoom().setHls_url(avUrl.getUrl());
                        initShareInfo();
                    }
                }
                LogUtil.e("AvActivity", "channelid is " + String.valueOf(streamChannelID));
                LogUtil.e("AvActivity", "roomid is " + roomNum);
                // Runs after the loop with whichever URLs were found. A URL type missing from the
                // response keeps the field's previous value.
                uploadBypassLive(roomNum, streamChannelID, rtmpUrl, hlsUrl);
            }
        });
    }

    /**
     * Only the single channel id saved by the last successful push is stopped.
     */
    private void stopPushAction(TIMAvManager.RoomInfo roominfo) {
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
                // mpush is cleared only on success. After an error it stays true and the user is
                // asked to try again.
                mpush = false;
            }
        });
    }

    /**
     * filename, tags and classId must be non-null, because their length() is read.
     */
    private void setRecordParam() {
        mRecordParam = TIMAvManager.getInstance().new RecordParam();
        if (filename.length() > 0) {
            filenameEditText.setText(filename);
        }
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
                if (classId.equals("")) {
                    Toast.makeText(getApplicationContext(), "classID can not be empty", Toast.LENGTH_LONG).show();
                } else {
                    mRecordParam.setClassId(Integer.parseInt(classId));
                    mRecordParam.setTransCode(trancodeCheckBox.isChecked());
                    mRecordParam.setSreenShot(screenshotCheckBox.isChecked());
                    mRecordParam.setWaterMark(watermarkCheckBox.isChecked());
                    // Set classId must be numeric, since it is parsed with Integer.parseInt.
                    mHandler.sendEmptyMessage(262);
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
        // Orientation changes are paused while the dialog is open. Both the OK and Cancel handlers
        // restart them.
        stopOrientationListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void startRecord() {
        // This is a no-op while a recording is already active.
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
                    // mRecord becomes true only after the server confirms, so stopRecord does
                    // nothing until then.
                    mRecord = true;
                    Log.i("AvActivity", "begin to record");
                    LogUtil.e("streamlog", "开始录制");
                }
            });

            // 30分钟后执行停止录制任务
            mHandler.postDelayed(stopRecordTask, 1800000L);
        }
    }

    /**
     * This method creates mStreamParam, which pushAction depends on.
     */
    private void setParamAndPush(TIMAvManager.RoomInfo roominfo) {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.push_param);
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SDKtype);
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
        stopOrientationListener();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void stopRecord() {
        // Stopping is attempted only after a confirmed start.
        if (mRecord) {
            int roomid = roomNum;
            TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
            roomInfo.setRelationId(groupForPush);
            roomInfo.setRoomId(roomid);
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
                    // The first returned file id is stored and reported as the room's recording.
                    videoRecordId = files.get(0);
                    uploadRecordFinished(videoRecordId);
                    LogUtil.e("streamlog", "结束录制");
                }
            });
            // This log runs as soon as the request is sent, before the callback reports the
            // result.
            Log.d("AvActivity", "Record success");
        }
    }

    private void onCloseVideo() {
        stopOrientationListener();
        // The three timers are cancelled only when mIsSuccess is set.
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
        // The order here matters. The quit is started first, the screen lock is dropped, the
        // server is told, local room state is cleared, and only then does the screen finish.
        quiteLivePassively();
        // The isHeld check is needed because releasing a reference-counted wake lock that is not
        // held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (mSelfUserInfo.getIdStatus() == 1) {
            // The host returns result 10000 to the caller and reports the room as closed.
            setResult(10000);
            uploadCloseRoom();
        } else {
            uploadExitRoom(mSelfUserInfo.getUser().get_uid());
            // Per-room flags (admin, muted, liked) are reset so they do not carry into the next
            // room for this user object.
            mSelfUserInfo.getUser().setIs_admin(0);
            mSelfUserInfo.getUser().setIs_block_speak(0);
            mSelfUserInfo.getUser().setHasPraised(0);
        }
        RoomSPRecorder.getInstance().clear(this);
        if (isShowReport) {
            // liveEntity must be non-null here, because the host's uid, logo and name are read for
            // the summary screen.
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
        // This only prepares the quit. The room is left in readyToQuit once the helper calls back.
        mLiveHelper.perpareQuitRoom(false);
    }

    @Override
    public void readyToQuit() {
        // This is a callback from LiveHelper after perpareQuitRoom, and it completes the exit
        // through the enter/quit helper.
        mEnterRoomHelper.quiteLive();
    }
}
