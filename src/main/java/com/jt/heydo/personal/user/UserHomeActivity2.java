/*
 * Shows another user's profile. It reads the uid from the launching intent and requests that
 * user's info. Once the response is parsed, it fills in the name, description, counts, gender,
 * level and follow state, and uses a blurred copy of the avatar as the page background. Click
 * listeners are attached only after that first successful load, so taps before then do nothing.
 * Follow and unfollow send signed requests, and their success callbacks flip the stored follow
 * flag and the button, which then decides which request the next tap sends.
 */
package com.jt.heydo.personal.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.impl.ImplResponseJudgerDefault;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.uitl.BlurUtils;
import com.jt.heydo.uitl.LevelUtil;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

/**
 * 用户个人信息页面 - 新版本
 */
public class UserHomeActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Target user's uid, taken from the "userphone" intent extra; initData finishes the activity
     * when it is absent.
     */
    private String mUid;
    /**
     * Parsed profile; null until the info request succeeds, after which the follow and unfollow
     * callbacks update its follow flag in place.
     */
    private UserEntity userEntity;

    private TextView tv_num_send_ount;
    private ImageView big_head_bg;
    private SimpleDraweeView head_image;
    private TextView tv_user_name;
    private TextView tv_user_desc;
    private TextView tv_id;
    private TextView tv_nums_fans;//粉丝数
    private TextView tv_nums_followers;//关注数
    private TextView tv_attention_btn;//是否关注
    private ImageView img_attention;
    private ImageView iv_user_gender;
    private View level_view;
    private View btn_im;//私信按钮

    /**
     * Blurred background bitmap, made either in the image pipeline callback or from the default
     * head drawable; kept in a field so onDestroy can recycle it.
     */
    private Bitmap blurBitMap;
    private View user_bottom_bar;

    /**
     * Request codes handed to the task builder and routed back to success to tell the three
     * responses apart.
     */
    private static final int REQUEST_GET_USER_INFO = 32;
    private static final int REQUEST_ADD_FOLLOW = 33;
    private static final int REQUEST_REMOVE_FOLLOW = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home2);
        // initView must run before initData, because initData hides user_bottom_bar and btn_im,
        // which are looked up there.
        initView();
        initData();
    }

    private void initView() {
        tv_num_send_ount = (TextView) findViewById(R.id.num_send_out);
        big_head_bg = (ImageView) findViewById(R.id.big_heah_bg);
        head_image = (SimpleDraweeView) findViewById(R.id.head_image);
        tv_user_name = (TextView) findViewById(R.id.user_name);
        tv_user_desc = (TextView) findViewById(R.id.user_desc);
        tv_id = (TextView) findViewById(R.id.user_id);
        tv_nums_fans = (TextView) findViewById(R.id.user_fans_num);
        tv_nums_followers = (TextView) findViewById(R.id.user_attention_num);
        tv_attention_btn = (TextView) findViewById(R.id.user_home_attention_button);
        img_attention = (ImageView) findViewById(R.id.user_home_attention_img);
        iv_user_gender = (ImageView) findViewById(R.id.user_gender);
        level_view = findViewById(R.id.level_view);
        btn_im = findViewById(R.id.user_home_pm_container);
        user_bottom_bar = findViewById(R.id.user_home_bottom_bar);
    }

    @Override
    protected void initData() {
        if (getIntent().getExtras() != null) {
            mUid = getIntent().getExtras().getString("userphone");
            // When the uid is the signed-in user's own, the bottom bar is hidden.
            if(mUid != null && mUid.equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid())){
                user_bottom_bar.setVisibility(View.GONE);
            }
            //判断是否来自IM
            if ("IM".equals(getIntent().getExtras().getString("from"))) {
                // The message button and its divider are hidden together so no lone divider
                // remains.
                btn_im.setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
            }
        }

        // Covers both a missing extras bundle and a missing uid; without a uid there is nothing to
        // load.
        if (mUid == null) {
            finish();
            return;
        }

        // The response comes back through success under REQUEST_GET_USER_INFO, which parses it and
        // calls refreshUI.
        loadUserInfo(REQUEST_GET_USER_INFO, mUid, true);
    }

    /**
     * Called only from success after userEntity has parsed as non-null, so the fields are read
     * here without null checks.
     */
    private void refreshUI() {
        tv_num_send_ount.setText(getString(R.string.txt_send_out, userEntity.getContribute_ticket()));
        tv_user_name.setText(userEntity.getNickname());
        tv_user_desc.setText(userEntity.getDesc());
        tv_id.setText(getString(R.string.txt_id, userEntity.getUid()));
        tv_nums_fans.setText(getString(R.string.txt_fans, userEntity.getFolloweeCount()));
        tv_nums_followers.setText(getString(R.string.txt_attentions, userEntity.getFollowerCount()));
        if (!TextUtils.isEmpty(userEntity.getLogo_big())) {
            // The drawee loads the avatar for display, while the separate pipeline fetch below
            // decodes the same URI again to get a Bitmap for blurring.
            head_image.setImageURI(Uri.parse(userEntity.getLogo_big()));
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(userEntity.getLogo_big())).setProgressiveRenderingEnabled(true).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            // 取得头像位图后做模糊处理，作为背景
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // CallerThreadExecutor runs this callback on whichever thread delivered the
                    // decoded image, so the blur runs there and only setImageBitmap is posted to
                    // the UI thread.
                    blurBitMap = BlurUtils.fastblur(bitmap, 0.2f, 5);
                    UserHomeActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            big_head_bg.setImageBitmap(blurBitMap);
                        }
                    });

                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // On failure the background stays empty and only a debug log is written.
                    LogUtil.d("tester", "zzzzzonFailureImplzzzzzzzzzzz " + dataSource);
                }
            }, CallerThreadExecutor.getInstance());
        } else {
            // Without an avatar URL, the default head drawable is blurred with the same 0.2 and 5
            // arguments, synchronously on the UI thread.
            blurBitMap = BlurUtils.fastblur(BitmapFactory.decodeResource(getResources(), R.drawable.heydo_default_head), 0.2f, 5);
            big_head_bg.setImageBitmap(blurBitMap);
        }
        // Sets the initial follow state; the follow and unfollow success branches later set the
        // same text and icon pairs.
        if (userEntity.isFollowed()) {
            tv_attention_btn.setText(R.string.has_attention);
            img_attention.setImageResource(R.drawable._41_dui);
        } else {
            tv_attention_btn.setText(R.string.attention);
            img_attention.setImageResource(R.drawable._41_guanzhu);
        }
        // Listeners are registered here rather than in initView, so none of these views react
        // until profile data exists; onClick relies on this when it reads userEntity.
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_goto_live).setOnClickListener(this);
        findViewById(R.id.rank_contribution_container).setOnClickListener(this);
        findViewById(R.id.user_home_attention_container).setOnClickListener(this);
        btn_im.setOnClickListener(this);
        tv_nums_fans.setOnClickListener(this);
        tv_nums_followers.setOnClickListener(this);
        // The gender icon has two cases only: any value other than man shows the female drawable.
        iv_user_gender.setImageResource(userEntity.isMan() ? R.drawable._41_nan : R.drawable._41_nv);
        LevelUtil.setLevelLayout(level_view,userEntity.getLevel_desc());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case is reached only for the views registered in refreshUI.
        switch (v.getId()) {
            case R.id.btn_close://关闭
                finish();
                break;
            case R.id.btn_goto_live:
                gotoLive();
                break;
            case R.id.rank_contribution_container:
                if(userEntity != null){
                    // Passes the total ticket count along with the uid to the contribution list.
                    LauncherActivity.gotoContributeListActivity(this,mUid,userEntity.getTotal_ticket());
                }
                break;
            case R.id.user_home_attention_container://关注
                    // The flag changes only when the server confirms, so a second tap before the
                    // response sends the same request again.
                    if (userEntity.isFollowed()) {
                        removeFollow();
                    } else {
                        addFollow();
                    }
                break;
            case R.id.user_home_pm_container:
                intent = new Intent(this,IMActivity.class);
                // The whole parsed UserEntity goes to the chat screen as the peer, with the
                // one-to-one chat type.
                intent.putExtra("peer_info", userEntity);
                intent.putExtra("chat_type",IMActivity.CHATTYPE_C2C);
                startActivity(intent);
                break;
            case R.id.user_fans_num://看之前粉丝
                // The boolean picks the list: false for the fans count view, true for the
                // attention count view.
                LauncherActivity.gotoFollowActivity(this,false,mUid);
                break;
            case R.id.user_attention_num://看之前关注
                LauncherActivity.gotoFollowActivity(this,true,mUid);
                break;
        }
    }

    private void gotoLive() {

    }

    @Override
    public void success(int requestCode, String data) {
        // The base class handles the response first, then each request code is dispatched here.
        super.success(requestCode, data);
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // A null parse leaves the page unfilled with no listeners attached.
                userEntity = Dao.getUserInfo(data);
                if (userEntity != null) {
                    refreshUI();
                }
                break;
            case REQUEST_ADD_FOLLOW:
                // Records the follow locally, so the next tap on the attention container sends the
                // unfollow request.
                userEntity.setIsFollowed(UserEntity.FollowEnum.FOLLOW.getValue());
                tv_attention_btn.setText(R.string.has_attention);
                img_attention.setImageResource(R.drawable._41_dui);
                break;
            case REQUEST_REMOVE_FOLLOW:
                // Mirror of the follow branch; the next tap sends a follow request.
                userEntity.setIsFollowed(UserEntity.FollowEnum.UNFOLLOW.getValue());
                tv_attention_btn.setText(R.string.attention);
                img_attention.setImageResource(R.drawable._41_guanzhu);
                break;
        }

    }



    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when neither blur path has run, for example when the activity closes before the
        // info request returns.
        if(blurBitMap != null) {
            blurBitMap.recycle();
        }
    }

    public void addFollow() {
        // Estimated server time in seconds: the last known server timestamp plus the local seconds
        // elapsed since it was recorded, e.g. server 1000, recorded locally at 900, now 950 gives
        // 1050.
        String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> postParams = new HashMap<>();
        postParams.put("follow_id", mUid);
        postParams.put("guid", Util.getGuid());
        // generateUrl builds the signed path from the follow URL, the target uid, the guid and
        // that timestamp; success receives the answer under REQUEST_ADD_FOLLOW.
        String path = SignatureGenerator.generateUrl(Const.FcUrls.URL_ADD_FOLLOW,postParams,timestamp);
        this.getNewTaskBuilder()
                .setPath(path)
                .setRequestCode(REQUEST_ADD_FOLLOW)
                .setJudger(ImplResponseJudgerDefault.getInstance())
                .build().execute();
    }

    /**
     * Same signed request as addFollow but against the unfollow URL, answered under
     * REQUEST_REMOVE_FOLLOW.
     */
    public void removeFollow() {
        String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> postParams = new HashMap<>();
        postParams.put("follow_id", mUid);
        postParams.put("guid", Util.getGuid());
        String path = SignatureGenerator.generateUrl(Const.FcUrls.URL_REMOVE_FOLLOW,postParams,timestamp);
        this.getNewTaskBuilder()
                .setPath(path)
                .setRequestCode(REQUEST_REMOVE_FOLLOW)
                .setJudger(ImplResponseJudgerDefault.getInstance())
                .build().execute();
    }
}
