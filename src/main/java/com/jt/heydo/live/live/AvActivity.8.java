package com.jt.heydo.live.live;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.DeviceUtil;
import com.f1llib.utils.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.live.entity.LiveInfoEntity;
import com.jt.heydo.live.gift.GiftService;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.presenters.MemberHelper;
import com.jt.heydo.presenters.RobotHelper;
import com.jt.heydo.presenters.viewinface.EnterQuiteRoomView;
import com.jt.heydo.presenters.viewinface.LiveView;
import com.jt.heydo.presenters.viewinface.MemberView;
import com.jt.heydo.presenters.viewinface.RobotView;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Live room screen. Network replies arrive in success and mistake, keyed by request code, and
 * update the room, members, gifts and robots shown here.
 */
public class AvActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        EnterQuiteRoomView, LiveView, RobotView, MemberView {
    private MemberHelper mMemberHelper;
    private RobotHelper mRobotHelper;

    private View gift_layout;
    private ViewPager gift_viewpager;
    public List<GiftEntity> giftEntityList;
    private int giftCnt;
    private GiftPagerAdapter giftPagerAdapter;
    private GiftEntity giftSelected;
    private TextView btn_gift_send;
    private View btn_recharge;//充值
    private Dialog dialog;
    private View member_control_bottom_creator;
    private View member_control_bottom_admin;
    private View member_control_bottom_ordinary;

    private TextView btn_set_admin_creator;
    private TextView btn_block_speak;
    private TextView btn_follow_creator;
    private TextView btn_follow_admin;
    private TextView btn_follow_ordinary;
    private TextView tv_num_surplus_diamond;//剩余钻石数量


    private long streamChannelID;

    private Context ctx;
    String rtmpUrl;
    String hlsUrl;
    private LiveEntity liveEntity;//当前房间信息
    private String sys_info;//广播的系统消息
    private long ticket;//票数
    /**
     * Counts retries for request 5, capped at 3 in mistake.
     */
    private int numOfUploadBypass;//上传重试次数

    private View qav_bottom_bar;
    private TextView num_audience;//观看人数
    private TextView num_ticket;//票数
    private int numOfAudience;//观众人数

    /**
     * Posted 30 minutes after each robot-list reply, to fetch the robots again.
     */
    Runnable getRobotListTask;

    /**
     * Dispatches successful network replies by request code. Codes not listed here are ignored.
     */
    @Override
    public void success(int requestCode, String json) {
        super.success(requestCode, json);
        switch (requestCode) {
            case 1://小助手接口
                LiveInfoEntity liveInfoEntity = Dao.getLiveInfo(json);
                // Only handled when getIdStatus() is 0. With any other status, the response is
                // ignored.
                if (mSelfUserInfo.getIdStatus() == 0) {
                    if (liveInfoEntity.isSucc()) {
                        sys_info = liveInfoEntity.sys_info;
                        mHandler.sendEmptyMessage(1);

                        getRoomMemberInfo(1);//获取房间成员
                        startLive();
                    } else {
                        // Only error 2001 closes the room. Other errors leave the activity open
                        // with no message.
                        if (2001 == liveInfoEntity.getErrCode()) {
                            LogUtil.e("biwei", liveInfoEntity.getError());
                            ToastUtil.shortShow(AvActivity.this, liveInfoEntity.getError());
                            AvActivity.this.finish();
                        }
                    }
                }

                break;
            case 3://获取房间成员
                List<UserEntity> userEntityList = Dao.getRoomMemberInfo(json);
                // Each member is recorded in three places: the helper, the room's member list and
                // memberMap, keyed by uid. Case 4 and case 20 read memberMap.
                mMemberHelper.addMemberLilt(userEntityList);
                //保存liveentity的房间成员
                liveEntity.getRoomMembers().addAll(userEntityList);
                for (int i = 0; i < userEntityList.size(); i++) {
                    memberMap.put(userEntityList.get(i).get_uid(), userEntityList.get(i));
                }

                break;
            case 4://加载更多房间成员
                List<UserEntity> userEntityListMore = Dao.getRoomMemberInfo(json);
                // Drops members already in memberMap (compared with equals()), so a later page
                // does not add them twice to the helper, the room's member list or the map.
                userEntityListMore.removeAll(memberMap.values());
                mMemberHelper.addMemberLilt(userEntityListMore);
                //保存liveentity的房间成员
                liveEntity.getRoomMembers().addAll(userEntityListMore);
                for (int i = 0; i < userEntityListMore.size(); i++) {
                    memberMap.put(userEntityListMore.get(i).get_uid(), userEntityListMore.get(i));
                }
                break;
            case 6://送礼物
                LogUtil.i("AvActivity", "send gift success");
                break;
            case 16://获取更新房间信息
                LiveEntity liveEntityNew = Dao.getLive(json);
                liveEntity.setRoom(liveEntityNew.getRoom());
                liveEntity.setUser(liveEntityNew.getUser());

                ticket = Long.valueOf(liveEntity.getUser().getTotal_ticket());
                num_ticket.setText(String.format(getString(R.string.total_ticket), ticket));

                numOfAudience = liveEntity.getRoom().getMemberCount();
                num_audience.setText(String.valueOf(numOfAudience));

                // The HLS url and share info are refreshed only when getIdStatus() is 0.
                if (mSelfUserInfo.getIdStatus() == 0) {
                    hlsUrl = liveEntity.getRoom().getHls_url();
                    initShareInfo();
                }
                break;
            case 17://创建房间成功后广播通知更新房间列表
                ctx.sendBroadcast(new Intent("com.jt.heydo.ACTION_CREATE_ROOM_NUM_COMPLETE"));

                break;
            case 18://进入房间
                // liveEntity is replaced as a whole here, unlike case 16, which copies only room
                // and user. A room id that isn't a plain integer makes parseInt throw
                // NumberFormatException.
                liveEntity = Dao.getLive(json);
                if (liveEntity.isSucc()) {
                    roomNum = Integer.parseInt(liveEntity.getRoom().getId());
                    startLive();
                    sys_info = liveEntity.getSys_info();
                    mHandler.sendEmptyMessage(1);

                } else {
                    if (2001 == liveEntity.getErrCode()) {
                        ToastUtil.shortShow(AvActivity.this, liveEntity.getError());
                        AvActivity.this.finish();
                    }
                }
                break;
            case 19://提交举报成员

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
            case 20:
                UserEntity userEntity = Dao.getUserInfo(json);
                // Precondition: the uid is either the room owner held in liveEntity or already a
                // key in memberMap. Any other uid makes memberMap.get return null.
                if (userEntity.get_uid().equals(liveEntity.getUser().get_uid())) {
                    // Follow state is kept as the strings "1" and "0".
                    liveEntity.getUser().setIsFollowed(userEntity.isFollowed() ? "1" : "0");
                } else {
                    memberMap.get(userEntity.get_uid()).setIsFollowed(userEntity.isFollowed() ? "1" : "0");
                }
                updateRoomManageDialog(userEntity);
                break;
            case 21://检查是否录制过直播

                try {
                    JSONObject mJSON_Record = new JSONObject(json);
                    String data = mJSON_Record.getString("data");
                    // Only the exact string "true" opens the dialog. A missing "data" key or bad
                    // JSON is caught and printed, and no dialog is shown.
                    if ("true".equals(data)) {
                        showRecordDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23://获取机器人成员
                LinkedList<UserEntity> userEntities = Dao.getRobotList(json);
                if (userEntities != null && userEntities.size() > 0) {
                    mRobotHelper.initRobotList(userEntities);

                    mRobotHelper.startAutoOperation();
                }
                // 30 分钟后再次获取机器人
                mHandler.postDelayed(getRobotListTask, 1800000L);
                break;
            case 24://加载更多机器人
                LinkedList<UserEntity> robot_list_more = Dao.getRobotList(json);
                if (robot_list_more != null && robot_list_more.size() > 0) {
                    mRobotHelper.updateRobotList(robot_list_more);
                }
                break;
        }
    }

    private float getBeautyProgress(int progress) {

        Log.d("shixu", "progress: " + progress);
        // Maps a 0–100 progress to 0–9, e.g. 50 → 4.5 and 100 → 9.0. Inputs outside 0–100 are not
        // clamped.
        float beauty = 9.0F * progress / 100.0F;
        return beauty;
    }

    private void showRecordDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_record)
                .setMessage(R.string.content_record)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String json) {
        super.mistake(requestCode, responseStatus, json);
        switch (requestCode) {
            case 1://获取房间信息失败之后在继续获取成员
                // Members are still fetched when room info fails, so the member list does not
                // depend on this request.
                getRoomMemberInfo(1);
                break;
            case 5://上传直播流url失败时最多重试3次
                // The first failure plus up to 3 retries gives at most 4 uploads in all.
                // numOfUploadBypass is only incremented here, so once it reaches 3, later failures
                // are not retried.
                if (numOfUploadBypass < 3) {
                    numOfUploadBypass++;
                    uploadBypassLive(roomNum, streamChannelID, rtmpUrl, hlsUrl);
                }
                break;
            case 6:
                LogUtil.e("AvActivity", "send gift mistake");
                break;
        }
    }

    private void showGiftGrid() {
        touch_view.setVisibility(View.VISIBLE);

        // With no cached gifts, this only starts a server fetch and returns. touch_view is already
        // visible, but the grid is not shown until a later call finds the list filled.
        if (GiftService.getInstance().getGiftList() == null || GiftService.getInstance()
                .getGiftList().size() == 0) {
            GiftService.getInstance().getGiftListFromServer(AvActivity.this);
        } else {
            if (giftEntityList == null) {
                // giftEntityList doubles as the "already built" flag. A ViewStub can be inflated
                // only once, so this setup must run exactly once.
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

                        // A page change clears the chosen gift and count. It refreshes the grids
                        // on the other pages so no stale highlight stays there. Every ViewPager
                        // child must be a GridView backed by a BaseAdapter for these casts.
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
                // Ceiling division, one page per 8 gifts: 17 gifts give (16 / 8) + 1 = 3 dots and
                // 8 gifts give 1. Java truncates -1 / 8 to 0, so an empty list still gives 1 dot,
                // which keeps getChildAt(0) below from returning null.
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
                // The first page is the one shown first, so its dot starts selected.
                point_container.getChildAt(0).setSelected(true);
                gift_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Dot index matches page index, so exactly one dot is selected.
                        for (int j = 0; j < point_container.getChildCount(); j++) {
                            point_container.getChildAt(j).setSelected(j == i);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // The page listener above uses btn_gift_send, but it only fires on a page change,
                // which comes after this assignment.
                btn_gift_send = (TextView) findViewById(R.id.btn_gift_send);

                findViewById(R.id.btn_recharge).setOnClickListener(this);
                btn_gift_send.setOnClickListener(this);
            }
            // Reached both on the first build and on later calls that reuse the built grid.
            gift_layout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Does nothing until the gift grid has been inflated. Otherwise it resets the selection like a
     * page change, but refreshes every page.
     */
    private void hideGiftGrid() {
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

    /**
     * Tapping one's own entry does nothing. The panel is picked by role in a fixed order: creator
     * (status 1) first, then admin, then ordinary. hideMemberBottomLayout must test in the same
     * order.
     */
    private void showMemberBottomLayout(final UserEntity userEntity) {
        if (!mSelfUserInfo.getUser().get_uid().equals(userEntity.get_uid())) {
            qav_bottom_bar.setVisibility(View.GONE);

            //获取user信息
            if (!userEntity.isFollowed()) {
                // Fetched only when not yet followed. The reply arrives as request 20, which
                // updates the follow state and the dialog.
                getUserInfo(userEntity.get_uid());
            }
            if (mSelfUserInfo.getIdStatus() == 1) {//creator
                // Each role's ViewStub is inflated on first use only. Later calls reuse the
                // inflated panel and just rebind its texts and listeners to the new member.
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
                        // The current admin flag decides the action: 0 sends set-admin, anything
                        // else sends cancel-admin.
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
                        // A block is sent only when the member isn't already blocked.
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
                // The report button appears only for the host. The follow button's left margin
                // shrinks from 72dp to 27dp to make room for it.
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

    /**
     * Also hides touch_view and brings back the bottom bar. Panels that were never inflated are
     * skipped.
     */
    private void hideMemberBottomLayout() {
        touch_view.setVisibility(View.GONE);
        qav_bottom_bar.setVisibility(View.VISIBLE);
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

    /**
     * A non-null panel means its branch in showMemberBottomLayout has run, so the matching follow
     * button field is set too.
     */
    private void updateMemberBottom() {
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

    private View touch_view;
    private UserInfo mSelfUserInfo;
    private int roomNum;

    private Handler mHandler;

    /**
     * Keyed by member uid. Cases 3 and 4 fill it, and case 20 looks members up here.
     */
    private HashMap<String, UserEntity> memberMap;//房间成员
    private String mHostIdentifier;

}
