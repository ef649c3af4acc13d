package com.jt.heydo.live.live;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.presenters.EnterLiveHelper;
import com.jt.heydo.presenters.LiveHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import com.jt.heydo.service.FollowService;
import com.jt.heydo.ui.widget.periscope.PeriscopeLayout;
import com.jt.heydo.uitl.SignatureGenerator;
import com.jt.heydo.uitl.sxbutils.SxbLog;
import com.tencent.av.utils.PhoneStatusTools;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
		EnterQuiteRoomView, LiveView,RobotView,MemberView{

	private View avView;
	private EnterLiveHelper mEnterRoomHelper;
	private LiveHelper mLiveHelper;
	private PeriscopeLayout  periscope_layout;
	private boolean isInAvRoom;
	private String groupId;

	private int roomNum;
	private UserInfo mSelfUserInfo;
	private View msg_input_container;
	private View touch_view;

	private boolean mRecord = false;

	private int giftCnt;
	private GiftEntity giftSelected;
	private long giftSendTime;

	private View hostLeaveLayout;
    private View hostLeaveHeadCover;
	private ImageView blurImage;
	private ViewGroup gift_container1;
	private View qav_top_bar;
	private View qav_bottom_bar;

	private List<MsgEntity> giftReceivedList;
	private HashMap<String,UserEntity> memberMap;

	private TextView btn_gift_send;
	private ViewGroup gift_container2;

	private EditText et_msg_input;
	private Handler mHandler;
	private Runnable uploadExecutor;
	private Runnable stopRecordTask;

	@Override
	protected int findViewById() {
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

	private void getUserInfo(String uid) {
		// Server time in seconds, advanced by the local seconds elapsed since the stored local
		// stamp. A server stamp of 1000 with a local stamp of 900 and a local clock of 960 gives
		// "1060".
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));
		HashMap<String,String> postParams=new HashMap<>();
		postParams.put("follow_id",uid);
		postParams.put("guid", Util.getGuid());
		postParams.put("need_follow","1");
		String signature = SignatureGenerator.generateSignature("GET",Const.FcUrls.URL_USER_INFO,postParams,timestamp);

		// The format arguments must line up with the placeholders in URL_USER_INFO, and they must
		// carry the same values that were signed above.
		getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_USER_INFO
				,uid,Util.getGuid(),1,timestamp,signature)).setRequestCode(20).build().execute();
	}

	private void replySomeone(UserEntity userEntity) {
		et_msg_input.requestFocus();
		et_msg_input.setVisibility(View.VISIBLE);
		msg_input_container.setVisibility(View.VISIBLE);
		openKeybord();
		touch_view.setVisibility(View.VISIBLE);
		String hintText = "@ "+userEntity.getNickname()+" ";
		SpannableString ss = new SpannableString(hintText);
		// INCLUSIVE_EXCLUSIVE makes text typed after the prefix unstyled. For a nickname "Ann" the
		// text is "@ Ann " and the cursor lands at 6.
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
                // This branches on the value the callback reports, which shadows the outer
                // parameter. A failure leaves the follow state unchanged.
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
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.ROOM_ID, String.valueOf(roomNum));
		hashMap.put(Const.Params.DESC, " ");

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_REPORT,hashMap,timestamp);
		getNewTaskBuilder().setPath(url)
				.setRequestCode(19).build().execute();
    }
	private void setPraisePosition() {
		int width = DeviceUtil.dp_to_px(AvActivity.this,44);
		int height = DeviceUtil.dp_to_px(AvActivity.this,100);
		int screenWidth = DeviceUtil.getWidth(AvActivity.this);
		int screenHeight = DeviceUtil.getHeight(AvActivity.this);
		int viewHeight2 = DeviceUtil.dp_to_px(AvActivity.this,120);
		int viewHeight = DeviceUtil.dp_to_px(AvActivity.this,360);

		int rlr = DeviceUtil.dp_to_px(AvActivity.this,160);
		int rll = width + rlr;
		// Vertical position of the heart area, centred on the 100dp and 44dp sizes. At density 1
		// this is screenHeight - 72; after the shift below it is 288, with a bottom of 332 inside
		// the 360dp view.
		int rlt = (screenHeight - (height + width)/2);
		int rlb = rlt + width;
		int left = DeviceUtil.dp_to_px(AvActivity.this,40);
		int top  = DeviceUtil.dp_to_px(AvActivity.this,120);

		// shift the heart area into the periscope layout's coordinates
		rlt = rlt- (screenHeight - viewHeight);
		rlb = rlb - (screenHeight - viewHeight);
		periscope_layout.setHeartPosition(left,top,rlt,rlb);
	}

	private void showGiftReceiveContainer(MsgEntity msgEntity) {
		int i = indexOfGiftInGiftList(giftReceivedList,msgEntity);

		if (i != -1) {
			// A matched entry only has its count replaced, and it keeps its slot.
			giftReceivedList.get(i).cnt = msgEntity.cnt;
			updateGiftContainer();
		} else {
			giftReceivedList.add(msgEntity);
			updateGiftContainer();
		}
	}

	private void updateGiftContainer() {
		if (giftReceivedList.size()!=0) {
			gift_container1.setVisibility(View.VISIBLE);
		}
		// Only the first two received gifts are shown, in gift_container1 and gift_container2.
		// Later entries stay in the list without being displayed.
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

	private void uploadRoomInfo() {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> hashMap = new HashMap<>();
		hashMap.put("room_id", String.valueOf(roomNum));
		hashMap.put("chat_id", String.valueOf(groupId));
		hashMap.put("guid", Util.getGuid());

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_ROOM_INFO,hashMap,timestamp);
		getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(17).setPostParameters(hashMap).build().execute();
	}

	public void createRoomNum() {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("room_name", getIntent().getStringExtra("roomname"));
		hashMap.put("is_secret", "0");
		hashMap.put("guid", Util.getGuid());

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_CREATE_ROOM,hashMap,timestamp);
		getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET)
				.setRequestCode(18).build().execute();
	}

	private void showHostLeaveLayout() {
        // The ViewStub can be inflated only once and leaves the hierarchy afterwards. The null
        // check keeps later calls from looking it up again.
        if (hostLeaveLayout == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.host_leave_stub);
            viewStub.inflate();

            hostLeaveLayout = findViewById(R.id.host_leave_layout);
            hostLeaveHeadCover = findViewById(R.id.host_leave_head_cover);
        }

        hostLeaveLayout.setVisibility(View.VISIBLE);
        hostLeaveHeadCover.setVisibility(View.VISIBLE);
	}

	private void getRecordAdmission() {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.USER_ID, mSelfUserInfo.getUser().get_uid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_ADMISSION_RECORD,hashMap,timestamp);

		getNewTaskBuilder().setPath(url).setRequestCode(21).build().execute();
	}

	private void uploadRecordFinished(String vid) {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(Const.Params.GUID, Util.getGuid());
		hashMap.put(Const.Params.USER_ID, mSelfUserInfo.getUser().get_uid());
		hashMap.put(Const.Params.VID, vid);

		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_RECORD_FINISHED,hashMap,timestamp);

		getNewTaskBuilder().setPath(url).setRequestCode(22).build().execute();
	}

	private void hideHostLeaveLayout() {
        // If the layout was never inflated this does nothing. INVISIBLE keeps its space in the
        // layout.
        if (hostLeaveLayout != null) {
            hostLeaveLayout.setVisibility(View.INVISIBLE);
            hostLeaveHeadCover.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// Only bottom changes larger than 80 px count as the keyboard hiding or showing, so small
		// layout shifts leave the bars alone.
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

	@Override
	public void enterRoomComplete(int id_status, boolean isSucc) {
		// This is set and the AV UI is initialised even when entry failed, so quitRoom will still
		// proceed.
		isInAvRoom = true;
		//1.主播或者成员初始化AVUI
		mEnterRoomHelper.initAvUILayer(avView);
		mLiveHelper.setCameraPreviewChangeCallback();
		if (isSucc) {
			// groupId must be set before initTIMGroup and uploadRoomInfo use it.
			groupId = CurLiveInfo.getChatId();
			initTIMGroup();

			if (mSelfUserInfo.getIdStatus() == 0) {
				  blurImage.setVisibility(View.GONE);
			sendEnterMsg(mSelfUserInfo);
			} else {
				getRobotListFromServer(false);
				// The upload runs 15000 ms after entering, and only in the non-zero getIdStatus
				// branch.
				mHandler.postDelayed(uploadExecutor,15000);
				pushAction();
			}
			// With id_status 1 the room info is uploaded and recording admission is requested.
			// Every other status sends group message 1 with empty text.
			if (id_status == 1) {
				//2. 主播发消息给app server，存下直播间信息
				SxbLog.i("AvActivity", "createlive enterRoomComplete isSucc" + isSucc);
				uploadRoomInfo();
				getRecordAdmission();
			} else {
				mLiveHelper.sendGroupMessage(1, "");
			}
		}
	}

	@Override
	public void quiteRoomComplete(int id_status, boolean succ, LiveEntity liveinfo) {
		// With getIdStatus 1 the activity stays open here.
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
		for (String id : list) {
			// The own id turns on local video. Every other id is flagged as remote video of type
			// 1.
			if (id.equals(mSelfUserInfo.getUser().get_uid())) {
				QavsdkControl.getInstance().setSelfId(mSelfUserInfo.getUser().get_uid());
				QavsdkControl.getInstance().setLocalHasVideo(true, mSelfUserInfo.getUser().get_uid());
			} else {
				QavsdkControl.getInstance().setRemoteHasVideo(true, id, 1);
			}
		}
	}

	@Override
	public void getRobotFromServer() {
		getRobotListFromServer(true);
	}

	@Override
	public void onRobotEnter(UserEntity userEntity) {
		LogUtil.e("devtag","robot come:"+System.currentTimeMillis()+" id is "+userEntity.get_uid());
		UserInfo userInfo = new UserInfo();
		userInfo.setUser(userEntity);
		// The enter message goes out before the member is added and the server is told.
		sendEnterMsg(userInfo);

		onMemberEnter(userEntity);

		uploadEnterRoom(userEntity.get_uid());
	}

	@Override
	public void onRobotExit(UserEntity userEntity) {
		LogUtil.e("devtag","robot go:"+System.currentTimeMillis()+" id is "+userEntity.get_uid());
		UserInfo userInfo = new UserInfo();
		userInfo.setUser(userEntity);

		sendRobotExitMessage(userInfo);

		onMemberExit(userEntity.get_uid());

		uploadExitRoom(userEntity.get_uid());
	}

	@Override
	public void robotSendLike(UserEntity userEntity) {
		sendLikeMsg(userEntity);
	}

	private void getRobotListFromServer(boolean isMore) {
		String timestamp= String.valueOf(HeydoApplication.instance.getServerTimeStamp()+(System.currentTimeMillis()/1000-HeydoApplication.instance.getLocalTimeStamp()));

		HashMap<String,String> params = new HashMap<>();
		params.put(Const.Params.GUID, Util.getGuid());
		String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_ROBOT_LIST,params,timestamp);
		// Request code 24 marks a fetch with isMore set and 23 one without, so both responses can
		// be told apart.
		getNewTaskBuilder().setPath(url).setRequestCode(isMore?24:23).build().execute();
	}

	@Override
	public void getMemberInfo(int pageCount) {
		getRoomMemberInfo(pageCount);
	}

	@Override
	public void showMemberCtrlDialog(String member_id) {
		showRoomManageDialog(memberMap.get(member_id));
	}

	private void quitRoom() {
		// Does nothing until enterRoomComplete has run. A recording in progress must be confirmed
		// before leaving.
		if (isInAvRoom) {
			if (mRecord) {
				showStopRecordDialog();
			} else {
				quitRoomImpl();
			}
		}
	}

	private void showStopRecordDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.record_unfinish_tip)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The pending stopRecordTask is removed after stopping, so the recording
						// is not stopped a second time after quitting. The negative button only
						// dismisses the dialog and keeps recording.
						stopRecord();
						mHandler.removeCallbacks(stopRecordTask);
						quitRoomImpl();
					}
				})
				.setNegativeButton(R.string.go_on_record, null)
				.show();
	}

	private void quitRoomImpl() {
		if (mSelfUserInfo.getIdStatus() != 1) {
			onMemberExit();
		} else {
			hostCloseAlertDialog();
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
			final GiftEntity giftEntity = (GiftEntity) getItem(position);
			ViewHolder.get(convertView,R.id.gift_grid_layout);
			ImageView gift_label = (ImageView) ViewHolder.get(convertView,R.id.gift_label);
			SimpleDraweeView img_gift_logo = (SimpleDraweeView) ViewHolder.get(convertView,R.id.img_gift_logo);
			TextView tv_gift_name = (TextView) ViewHolder.get(convertView,R.id.tv_gift_name);
			TextView tv_gift_price = (TextView) ViewHolder.get(convertView,R.id.tv_gift_price);
			if (giftEntity.getContinuity() == 1) {
				gift_label.setBackgroundResource(R.drawable.lian);
			}
			else {
                // Views are recycled, so the continuity label and the check mark must be cleared
                // explicitly on every bind.
                gift_label.setBackgroundResource(0);
			}
			// The selection mark replaces the continuity background.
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
					// Tapping the selected gift again deselects it. Choosing a new gift resets
					// giftCnt and giftSendTime.
					if (giftSelected != null && giftSelected.getId().equals(giftEntity.getId())) {
						giftSelected = null;
						btn_gift_send.setSelected(false);
						// Only this page's adapter is refreshed. Other pages each hold their own
						// adapter and keep their old labels until rebound.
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

	private class GiftPagerAdapter extends PagerAdapter {
		List<GiftEntity> giftList;
		/**
		 * Only the first two entries are searched, matching the two gift slots on screen. A match
		 * needs the same sender, the same gift id and a stored count greater than the incoming
		 * one; otherwise -1 is returned and the caller appends a new entry.
		 */
		private final int GIFT_PER_PAGE = 8;

		GiftPagerAdapter(List<GiftEntity> giftList) {
			this.giftList = giftList;
		}

		@Override
		public int getCount() {
			// Ceiling division by 8 pages: 17 gifts give (16/8)+1 = 3 pages, 8 give 1. An empty
			// list still yields one page, because -1/8 is 0 in Java.
			return (giftList.size()-1)/GIFT_PER_PAGE+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//实例化一页,也就是对应的item
			View view = View.inflate(AvActivity.this, R.layout.av_gift_gridview, null);
			GridView giftGridView = (GridView)view.findViewById(R.id.gift_grid);
			int start = position*GIFT_PER_PAGE;
			int end;
			// The last page is clamped to the list size. With 17 gifts, page 2 covers indices 16
			// to 17.
			if (giftList.size()<(position+1)*GIFT_PER_PAGE) {
				end = giftList.size();
			}else {
				end = (position+1)*GIFT_PER_PAGE;
			}
			// subList is a view backed by giftList, so giftList must not be structurally changed
			// while pages exist.
			GiftGridAdapter mAdapter = new GiftGridAdapter(AvActivity.this,giftList.subList(start,end));

			giftGridView.setAdapter(mAdapter);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);//删除页卡
		}

	}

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

	private class ChatTimerTask extends TimerTask {

		@Override
		public void run() {
			// This runs on the timer thread and only posts message 258, so its handling happens on
			// mHandler's thread.
			mHandler.sendEmptyMessage(258);
		}

	}
}
