/*
 * Shows one user's profile for the uid in the userphone extra, with a follow toggle for other
 * users and links to the contribution list, two follow lists and direct messaging. onCreate builds
 * the views; initData then decides whether the page is one's own, fills the labels, starts the
 * profile fetch and registers on EventBus. success and mistake dispatch on the request code. The
 * profile result replaces mUserInfoClone and updateUI renders it, while follow and unfollow
 * results edit mUserInfoClone's followee count and followed flag locally before re-rendering. A
 * UserInfoEvent received between initData and onDestroy refreshes the follower count on one's own
 * page.
 */
package com.jt.heydo.personal.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.impl.ImplResponseJudgerDefault;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.uitl.LevelUtil;
import com.jt.heydo.uitl.SignatureGenerator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes local to this activity; success and mistake switch on them.
     */
    private static final int REQUEST_GET_USER_INFO = 0x20;
    private static final int REQUEST_ADD_FOLLOW = 0x21;
    private static final int REQUEST_REMOVE_FOLLOW = 0x22;

    private SimpleDraweeView mUserPortraitView;
    private TextView mUserNickNameView;
    private TextView mUserIDView;
    private TextView mUserAreaView;
    private TextView mUserDescView;
    private TextView mUserContributeView;
    private TextView mUserContributeRank;
    private TextView mUserFavorsView;
    private TextView mUserFollowsView;
    private TextView mUserLevel;
    private ImageView mUserLevelImage;
    private ViewGroup mUserLevelLayout;

    private TextView mUserContributeDescView;
    private TextView mUserFavorsDescView;
    private TextView mUserFollowsDescView;

    /**
     * The follow container and the button are both hidden on one's own page.
     */
    private FrameLayout mAddFollowLayout;

    private TextView mFollowBtn;

    /**
     * Uid of the profile shown, read from the userphone extra. It is sent as follow_id and passed
     * to the list screens.
     */
    private String mUid;

    /**
     * 判断当前用户是不是自己，决定是否显示关注
     */
    private boolean mIsSelf;

    /**
     * Starts as a clone of the signed-in user. It is later replaced by the fetched profile or, on
     * one's own page, by a UserInfoEvent, and it is what updateUI renders.
     */
    private UserEntity mUserInfoClone;
    /**
     * Shared signed-in user entity. Counts from the user's own fetched profile are copied into it.
     */
    private UserEntity userEntity;

    @Override
    protected int findViewById() {
        // Returns -1 instead of a layout id; onCreate sets user_home_activity itself.
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_user_home);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_home_activity);
        // initView must run before initData, which writes labels into the views that initView
        // finds.
        initView();
        initData();
    }

    @Override
    protected void initView(View mContentView) {
    }

    protected void initView() {
        mUserPortraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        mUserNickNameView = (TextView) findViewById(R.id.user_nick_name);
        mUserIDView = (TextView) findViewById(R.id.user_id);
        mUserAreaView = (TextView) findViewById(R.id.user_area);
        mUserDescView = (TextView) findViewById(R.id.user_desc);
        mUserContributeView = (TextView) findViewById(R.id.user_contribute);
        mUserContributeRank = (TextView) findViewById(R.id.user_contribute_rank);
        mUserFavorsView = (TextView) findViewById(R.id.user_favors);
        mUserFollowsView = (TextView) findViewById(R.id.user_follows);
        mUserContributeDescView = (TextView) findViewById(R.id.user_contribute_top_desc);
        mUserFavorsDescView = (TextView) findViewById(R.id.user_favors_desc);
        mUserFollowsDescView = (TextView) findViewById(R.id.user_follows_desc);
        mUserLevel = (TextView) findViewById(R.id.level_text);
        mUserLevelImage = (ImageView) findViewById(R.id.level_image);
        mUserLevelLayout = (ViewGroup) findViewById(R.id.level_layout);

        mAddFollowLayout = (FrameLayout) findViewById(R.id.add_follow_layout);
        mFollowBtn = (TextView) findViewById(R.id.add_follow);

        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.user_contribute_top_layout).setOnClickListener(this);
        findViewById(R.id.user_favors_layout).setOnClickListener(this);
        findViewById(R.id.user_follows_layout).setOnClickListener(this);
        findViewById(R.id.direct_msg).setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getIntent().getExtras() != null) {
            mUid = getIntent().getExtras().getString("userphone");
        }

        if (mUid == null) {
            finish();
        }

        // mIsSelf compares this clone's uid with mUid. On another user's page the clone still
        // holds the signed-in user's data until the fetch succeeds.
        mUserInfoClone = (UserEntity) HeydoApplication.instance.getMyselfUserInfo().getUser().clone();
        mIsSelf = mUserInfoClone.get_uid().equals(mUid);

        userEntity = HeydoApplication.instance.getMyselfUserInfo().getUser();

        // One word, user_for_me or user_for_ta, is filled into all three section labels.
        int resId = R.string.user_for_ta;
        if (mIsSelf) {
            resId = R.string.user_for_me;
        }
        String resStr = getString(resId);
        mUserContributeDescView.setText(getString(R.string.user_contribute_top, resStr));
        mUserFavorsDescView.setText(getString(R.string.user_favors, resStr));
        mUserFollowsDescView.setText(getString(R.string.user_follows, resStr));

        mAddFollowLayout.setVisibility(mIsSelf ? View.GONE : View.VISIBLE);
        mFollowBtn.setVisibility(!mIsSelf ? View.VISIBLE : View.GONE);

        // The third argument is true only on another user's page.
        loadUserInfo(REQUEST_GET_USER_INFO, mUid, !mIsSelf);
        // Registered after the fetch starts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void updateUI() {
        String portraitPath = mUserInfoClone.getPoster();
        // An empty poster leaves the previous image in place and closes the progress dialog.
        if (!TextUtils.isEmpty(portraitPath)) {
            mUserPortraitView.setImageURI(Uri.parse(portraitPath));
        } else {
            closeProgressDialog();
        }

        mUserNickNameView.setText(mUserInfoClone.getNickname());

        Drawable drawable = getResources().getDrawable(mUserInfoClone.isMan() ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mUserNickNameView.setCompoundDrawables(null, null, drawable, null);

        mUserIDView.setText(getString(R.string.my_user_id, mUserInfoClone.getUid()));
        mUserAreaView.setText(mUserInfoClone.getArea());


        // An empty desc keeps whatever text the view already had.
        if (!TextUtils.isEmpty(mUserInfoClone.getDesc())) {
            mUserDescView.setText(mUserInfoClone.getDesc());
        }
        // setLevel parses level_desc as an integer, so it must hold digits.
        setLevel(mUserLevelLayout,mUserLevelImage,mUserLevel, mUserInfoClone.getLevel_desc());

        mUserContributeRank.setText(mUserInfoClone.getTotal_ticket());
        // Concatenation passes a String, so setText never treats the value as a resource id.
        mUserContributeView.setText(mUserInfoClone.getContribute_ticket() + "");
        // mUserFavorsView shows the followee count, and mUserFollowsView shows the follower count.
        mUserFavorsView.setText(mUserInfoClone.getFolloweeCount());
        mUserFollowsView.setText(mUserInfoClone.getFollowerCount());


        // The button label follows isFollowed, which onClick also reads to choose between remove
        // and add.
        mFollowBtn.setText(mUserInfoClone.isFollowed() ? R.string.remove_follow : R.string.add_follow);
    }

    /**
     * The parameters shadow the fields of the same names, and updateUI passes those fields.
     * Integer.valueOf throws NumberFormatException for a non-numeric level_desc.
     */
    private void setLevel(ViewGroup mUserLevelLayout,ImageView mUserLevelImage,TextView mUserLevel, String level_desc){
        mUserLevel.setText(level_desc+"");
        mUserLevelImage.setImageResource(LevelUtil.getLevelDrawableRes(Integer.valueOf(level_desc)));
        mUserLevelLayout.setBackgroundResource(LevelUtil.getLevelBackColor(Integer.valueOf(level_desc)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.add_follow:
                // Decided from the local flag, which success flips after each follow response.
                if (mUserInfoClone.isFollowed()) {
                    removeFollow();
                } else {
                    addFollow();
                }
                break;

            case R.id.user_contribute_top_layout:
                LauncherActivity.gotoContributeListActivity(this, mUid, mUserInfoClone.getTotal_ticket());
                break;
            case R.id.user_favors_layout:
                // The two list layouts differ only in the boolean passed with mUid.
                LauncherActivity.gotoFollowActivity(this, false, mUid);
                break;
            case R.id.user_follows_layout:
                LauncherActivity.gotoFollowActivity(this, true, mUid);
                break;
            case R.id.direct_msg:
                if (mUserInfoClone != null) {
                    Intent intent = new Intent(this, IMActivity.class);
                    // The whole displayed entity goes to IMActivity as peer_info.
                    intent.putExtra("peer_info", mUserInfoClone);
                    intent.putExtra("chat_type", IMActivity.CHATTYPE_C2C);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String responseString) {
        // A failed fetch of one's own profile still renders, using the current mUserInfoClone
        // (initially the clone of the signed-in user); another user's page is not filled with it.
        closeProgressDialog();
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                if (mIsSelf) {
                    updateUI();
                }
                break;
        }
    }

    @Override
    public void success(int requestCode, String result) {
        closeProgressDialog();
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                // This local shadows the field; this.userEntity below is the shared signed-in
                // entity.
                UserEntity userEntity = Dao.getUserInfo(result);
                // On a failed result, mUserInfoClone keeps its previous value and updateUI still
                // renders it.
                if (userEntity.isSucc()) {
                    mUserInfoClone = userEntity;
                    if (mIsSelf) {
                        // Only counts from one's own fetched profile are copied into the shared
                        // entity.
                        this.userEntity.setFollowerCount(mUserInfoClone.getFollowerCount());
                        this.userEntity.setFolloweeCount(mUserInfoClone.getFolloweeCount());
                    }
                }
                updateUI();
                break;
            case REQUEST_ADD_FOLLOW:
                // A digits-only count grows by one, so "12" becomes "13"; any other text resets to
                // 0.
                int followeesAfterAdd = TextUtils.isDigitsOnly(mUserInfoClone.getFolloweeCount()) ? Integer.valueOf(mUserInfoClone.getFolloweeCount()) + 1 : 0;
                mUserInfoClone.setFolloweeCount(followeesAfterAdd+"");
                mUserInfoClone.setIsFollowed(UserEntity.FollowEnum.FOLLOW.getValue());
                updateUI();
                break;
            case REQUEST_REMOVE_FOLLOW:
                int followeesAfterRemove = TextUtils.isDigitsOnly(mUserInfoClone.getFolloweeCount()) ? Integer.valueOf(mUserInfoClone.getFolloweeCount()) - 1 : 0;
                // Clamped so that "0" stays 0 instead of becoming -1.
                if(followeesAfterRemove <0){
                    followeesAfterRemove = 0;
                }
                mUserInfoClone.setFolloweeCount(followeesAfterRemove+"");
                mUserInfoClone.setIsFollowed(UserEntity.FollowEnum.UNFOLLOW.getValue());
                updateUI();
                break;

        }
    }

    public void addFollow() {
        showProgressDialog(true);
        // The request time is the server timestamp plus the local seconds elapsed past
        // getLocalTimeStamp; for example, 1000 + (1005 - 990) = 1015.
        String ts = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // follow_id is the page's uid. No local state changes until success.
        paramsMap.put("follow_id", mUid);
        paramsMap.put("guid", Util.getGuid());

        String signedUrl = SignatureGenerator.generateUrl(Const.FcUrls.URL_ADD_FOLLOW, paramsMap, ts);
        getNewTaskBuilder()
                .setPath(signedUrl)
                .setRequestCode(REQUEST_ADD_FOLLOW)
                .setJudger(ImplResponseJudgerDefault.getInstance())
                .build()
                .execute();
    }

    public void removeFollow() {
        showProgressDialog(true);
        // Same clock-adjusted timestamp as addFollow.
        String ts = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("follow_id", mUid);
        paramsMap.put("guid", Util.getGuid());

        String signedUrl = SignatureGenerator.generateUrl(Const.FcUrls.URL_REMOVE_FOLLOW, paramsMap, ts);
        getNewTaskBuilder()
                .setPath(signedUrl)
                .setRequestCode(REQUEST_REMOVE_FOLLOW)
                .setJudger(ImplResponseJudgerDefault.getInstance())
                .build()
                .execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event.UserInfoEvent event) {
        // The event carries the signed-in user, so only one's own page takes it.
        UserInfo userInfo = event.getUserInfo();
        if (userInfo != null && mIsSelf) {
            mUserInfoClone = userInfo.getUser();
            updateDataForBus();
        }
    }

    /**
     * Updates only the follower count view; the other views keep their earlier values until the
     * next updateUI.
     */
    private void updateDataForBus() {
        mUserFollowsView.setText(mUserInfoClone.getFollowerCount());
    }
}
