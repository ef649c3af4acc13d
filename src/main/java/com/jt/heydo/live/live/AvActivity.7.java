package com.jt.heydo.live.live;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.model.MemberInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.uitl.SignatureGenerator;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.av.utils.PhoneStatusTools;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AvActivity extends BaseActivity
		implements  View.OnClickListener, View.OnLayoutChangeListener, EnterQuiteRoomView, LiveView, RobotView, MemberView {

	private QavsdkControl mQavsdkControl;
	private int roomNum;


	private boolean mIsClicked = false;
	private int mOnOffCameraErrorCode = 0;
	private int mSwitchCameraErrorCode = 0;

	private ProgressDialog mDialogInit = null;
	private ProgressDialog mDialogAtOnCamera = null;
	private ProgressDialog mDialogAtOffCamera = null;
	private ProgressDialog mDialogAtSwitchFrontCamera = null;
	private ProgressDialog mDialogAtSwitchBackCamera = null;
	private ProgressDialog mDialogAtDestroy = null;

	OrientationEventListener mOrientationEventListener;

	private UserInfo mSelfUserInfo;
	private LiveEntity liveEntity;
	private Dialog dialog;
	private HashMap<String, Integer> viewIndex;
	private int numOfAudience;
	private Handler mHandler;
	private TIMConversation mConversation;
	/***************************************重力感应类************************************************************/
	class VideoOrientationEventListener extends OrientationEventListener {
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

	private void sendCloseMsg() {
		// The text is built on the calling thread, so mSelfUserInfo and its user must be non-null
		// here.
		String msg = "轻轻地“" + mSelfUserInfo.getUser().getNickname() + "”离开了";
		// The send runs off the UI thread. Results go back only through mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (msg.length() != 0) {
					try {
						byte[] byte_num = msg.getBytes("utf8");
						// The limit is 160 UTF-8 bytes, not characters. A CJK character takes 3
						// bytes, so the nickname has less room than its character count suggests.
						// When the text is too long, only message 1 is posted and nothing is sent.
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
					// If the element cannot be added, the send is dropped without posting anything
					// to mHandler.
					if (Nmsg.addElement(elem) != 0) {// 将elem添加到消息
						return;
					}
					mConversation.sendMessage(Nmsg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调
								@Override
								public void onError(int code, String desc) {// 发送消息失败
									//错误码code和错误描述desc，可用于定位请求失败原因
									if (code == 85) {
										mHandler.sendEmptyMessage(1);
									} else if (code == 6011) {
										mHandler.sendEmptyMessage(2);
									}

									Log.e("AvActivity", "send message failed. code: " + code + " errmsg: " + desc);
									mHandler.sendEmptyMessage(261);
								}


								@Override
								public void onSuccess(TIMMessage Nmsg) {//发送消息成功
									Log.e("AvActivity", "Send text Msg ok");
									mHandler.sendEmptyMessage(261);
								}
							}
					);
				}
			}
		}).start();
	}


	/*******************************************对话框*********************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		ProgressDialog progressDialog = null;
		// Progress dialogs are kept in fields so they can be dismissed later. Error dialogs (2, 4,
		// 6, 8) get their message in onPrepareDialog. Unknown ids return null.
		switch (id) {
			case 0:
				progressDialog = Util.newProgressDialog(this, R.string.interface_initialization);
				mDialogInit = progressDialog;
				dialog = progressDialog;
				break;
			case 1:
				progressDialog = Util.newProgressDialog(this, R.string.at_on_camera);
				mDialogAtOnCamera = progressDialog;
				dialog = progressDialog;
				break;
			case 2:
				dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
				break;
			case 3:
				progressDialog = Util.newProgressDialog(this, R.string.at_off_camera);
				mDialogAtOffCamera = progressDialog;
				dialog = progressDialog;
				break;
			case 4:
				dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
				break;
			case 5:
				progressDialog = Util.newProgressDialog(this, R.string.at_switch_front_camera);
				mDialogAtSwitchFrontCamera = progressDialog;
				dialog = progressDialog;
				break;
			case 6:
				dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
				break;
			case 7:
				progressDialog = Util.newProgressDialog(this, R.string.at_switch_back_camera);
				mDialogAtSwitchBackCamera = progressDialog;
				dialog = progressDialog;
				break;
			case 8:
				dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
				break;
			case 9:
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
		// This runs on every showing, while onCreateDialog runs once per id, so the error code is
		// read fresh each time. Ids 2 and 4 share mOnOffCameraErrorCode, and 6 and 8 share
		// mSwitchCameraErrorCode.
		switch (id) {
			case 2:
			case 4:
				((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix)
						+ mOnOffCameraErrorCode);
				break;
			case 6:
			case 8:
				((AlertDialog) dialog).setMessage(getString(R.string.error_code_prefix)
						+ mSwitchCameraErrorCode);
				break;
		}
	}

	void registerOrientationListener() {
		// The listener is created once and reused. start and stop do nothing until it exists.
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

	private void hostCloseAlertDialog(){
		dialog = new Dialog(AvActivity.this, R.style.dialog);
		dialog.setContentView(R.layout.exit_dialog);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
		Button exitOk = (Button) dialog.findViewById(R.id.btn_exit_ok);
		Button exitCancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
		// The count shown is numOfAudience at the moment the dialog is built; it does not update
		// while the dialog is open.
		messageTextView.setText("有" + numOfAudience + "人正在看您的直播\n确定结束直播吗？");
		exitOk.setText("结束直播");
		exitCancel.setText("继续直播");
		exitOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video is closed before the exit message is sent.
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
		// Orientation tracking is paused while the dialog is up. Only the cancel path restarts it,
		// and ending the live leaves it stopped.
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

	/**********************************************按键事件**************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// One back press after a click only clears mIsClicked; the next one quits the
				// room. Returning false leaves the key to default handling.
				if (mIsClicked == true) {
					mIsClicked = false;
					break;
				}
				quitRoom();
				break;
		}
		return false;
	}


	/************************************************判断当前Activity是否在栈顶**********************************************************/
	private boolean isTopActivity() {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked. Any class name containing
		// "AvActivity" counts as a match.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().contains("AvActivity")) {
			isTop = true;
		}
		return isTop;
	}
	/***********************************************QOS************************************************/
	private String praseString(String video) {
		if (video.length() == 0)
			return "";
		String result = "";
		String[] splitItems = video.split("\\n");
		for (int i = 0; i < splitItems.length; i++) {
			// Blank or one-character lines are skipped before splitting on ':'.
			if (splitItems[i].length() < 2)
				continue;
			String[] tokens = splitItems[i].split(":");
			// This skips every key whose length equals that of "mainVideoSendSmallViewQua" (25
			// characters), not only that exact name.
			if (tokens[0].length() == "mainVideoSendSmallViewQua".length()) {
				continue;
			} else {
				if (tokens[0].endsWith("BigViewQua"))
					tokens[0] = "mainVideoSendViewQua";
				if (tokens[0].endsWith("BigViewQos"))
					tokens[0] = "mainVideoSendViewQos";
				result += (tokens[0] + ":" + "\n\t\t");
				// Value tokens are joined with their colons dropped. For example,
				// "xBigViewQos:10:20" becomes "mainVideoSendViewQos:\n\t\t1020\n\n".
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
		// A new formatter is made on each call, using 24-hour local time.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); //设置时间显示格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**************************************查询MemberInfo*************************************************/
	public MemberInfo findMemberInfo(ArrayList<MemberInfo> list, String id) {
		Log.d("AvActivity", "findMemberInfo id" + id);
		MemberInfo info = null;
		String identifier = id;
		Log.d("AvActivity", "findMemberInfo identifier " + identifier);
		for (MemberInfo tmp : list) {
			// Members are matched by phone, and the first match wins. The result is null when none
			// matches. The list and each member's phone must be non-null.
			if (tmp.getUserPhone().equals(identifier)) {
				info = tmp;
				break;
			}
		}
		return info;
	}


	private void closeVideoMemberByHost(String identifer) {
		// The index entry is removed before the close message and the view teardown.
		viewIndexRemove(identifer);
		sendCloseVideoMsg(identifer);
		mQavsdkControl.closeMemberView(identifer);
	}


	private void viewIndexRemove(String identifer) {
		// A null map or an absent key is ignored.
		if (viewIndex != null) {
			String id = identifer;
			if (viewIndex.containsKey(id)) {
				viewIndex.remove(id);
			}
		}
	}



	/**************************************************网络请求*****************************************************/
	/*房间信息*/
	private void getRoomInfo() {
		// Estimated server time in seconds: the server timestamp plus the local seconds elapsed
		// since it was recorded. getLocalTimeStamp must therefore be in seconds. For example,
		// server 1000, local record 990 and local now 995 give 1005. The same formula is repeated
		// in every request below.
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		hashMap.put(Const.Params.GUID, Util.getGuid());
		// The signature covers these parameter values. The formatted path below must carry the
		// same room, guid and timestamp, in the order the format string expects.
		String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_ROOM_INFO, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(String.format(Const.FcUrls.URL_GET_ROOM_INFO, roomNum, Util.getGuid(), String.valueOf(_t_), _s_))
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(16)
				.build().execute();
	}


	/*进入房间*/
	private void uploadEnterRoom(String user_id) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("guid", Util.getGuid());
		hashMap.put(Const.Params.USER_ID, user_id);
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_ENTER_ROOM, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(1)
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
		// No method is set here, so the builder's default applies. The same holds for the bypass
		// and close-room requests.
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(2)
				.build().execute();
	}


	/*成员信息*/
	private void getRoomMemberInfo(int pageCount) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("guid", Util.getGuid());
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("page", String.valueOf(pageCount));
		hashMap.put("page_count", String.valueOf(30));
		String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_ROOM_MEMBER_INFO, hashMap, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(String.format(Const.FcUrls.URL_GET_ROOM_MEMBER_INFO, roomNum, pageCount, 30, Util.getGuid(), String.valueOf(_t_), _s_))
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(pageCount <= 1 ? 3 : 4)
				.build().execute();
	}



	/*上传直播信息*/
	private void uploadBypassLive(int room_id, long channel_id, String rtmpUrl, String hlsUrl) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put("room_id", String.valueOf(room_id));
		postParameters.put("channel_id", String.valueOf(channel_id));
		postParameters.put("rtmp_url", rtmpUrl);
		postParameters.put("hls_url", hlsUrl);
		postParameters.put(Const.Params.GUID, Util.getGuid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_BYPASS_LIVE, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(5)
				.build().execute();
	}


	
	/*上报礼物赠送信息*/
	private void uploadGiftSendInfo(MsgEntity msgEntity) {
		long _t_ = HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp());
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		postParameters.put(Const.Params.GIFT_ID, msgEntity.giftId);
		// The user id sent is the live entity's user, not the sender. The gift count is always 1.
		postParameters.put(Const.Params.USER_ID, liveEntity.getUser().get_uid());
		postParameters.put(Const.Params.GUID, Util.getGuid());
		postParameters.put(Const.Params.GIFT_NUM, "1");
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_GIFT_SEND_INFO, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(6)
				.build().execute();
	}
	
	
	
	/*设置或去除管理员*/
	private void uploadAdminInfo(boolean isToAdmin, String userId) {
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
		HashMap<String, String> postParameters = new HashMap<>();
		postParameters.put(Const.Params.GUID, Util.getGuid());
		postParameters.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_CLOSE_ROOM, postParameters, String.valueOf(_t_));
		getNewTaskBuilder()
				.setPath(url)
				.setRequestCode(9)
				.build().execute();
	}
	


}
