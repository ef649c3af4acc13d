/*
 * Shows the signed-in user's own profile page: the view fields are filled from the application's
 * cached user info, and a server request keeps that info current. Views are bound in initView
 * before refreshData first writes into them from initData, so that order must hold. Each time the
 * page becomes visible, onResume or onHiddenChanged starts loadUserInfo. Its reply reaches
 * success, which stores the new user in the application and calls refreshData again. The header
 * picture is fetched through Fresco's image pipeline and blurred into the background view. onClick
 * sends each tapped row to its own screen through LauncherActivity.
 */
package com.jt.heydo.personal.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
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
import com.jt.heydo.core.base.ui.BaseFragment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.uitl.BlurUtils;
import com.jt.heydo.uitl.LevelUtil;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

/**
 * Implements the click listener itself, so every registered row and counter shares the single
 * onClick switch.
 */
public class MyFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Tags the profile request so success can pick out its reply from any other request that
     * BaseFragment delivers.
     */
    private static final int REQUESTCODE_LOAD_USERINFO = 1;

    private TextView tv_num_send_ount;
    private ImageView big_head_bg;
    private SimpleDraweeView head_image;
    private TextView tv_user_name;
    private TextView tv_user_desc;
    private TextView tv_id;
    private TextView tv_nums_fans;
    private TextView tv_nums_followers;
    private TextView tv_num_account;
    private TextView tv_num_bonus;
    private TextView tv_level;
    private ImageView iv_user_gender;
    private View level_view;

    /**
     * Holds the user info that refreshData and onClick read; it is assigned from the application
     * in initData, onResume and onHiddenChanged.
     */
    private UserInfo userInfo;

    /**
     * Keeps the latest blurred background so onDestroy can recycle it; each call to refreshData
     * replaces it.
     */
    private Bitmap blurBitMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_fragment2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view inflated in onCreateView, so the lookups in initView find
        // their children here.
        initView(getView());
        initData();
    }

    private void initView(View view){
        tv_num_send_ount = (TextView) view.findViewById(R.id.num_send_out);
        big_head_bg = (ImageView) view.findViewById(R.id.big_heah_bg);
        head_image = (SimpleDraweeView) view.findViewById(R.id.head_image);
        tv_user_name = (TextView) view.findViewById(R.id.user_name);
        tv_user_desc = (TextView) view.findViewById(R.id.user_desc);
        tv_id = (TextView) view.findViewById(R.id.user_id);
        tv_nums_fans = (TextView) view.findViewById(R.id.user_fans_num);
        tv_nums_followers = (TextView) view.findViewById(R.id.user_attention_num);
        tv_num_account = (TextView) view.findViewById(R.id.num_account);
        tv_num_bonus = (TextView) view.findViewById(R.id.num_bonus);
        tv_level = (TextView) view.findViewById(R.id.level_num);
        iv_user_gender = (ImageView) view.findViewById(R.id.user_gender);
        level_view = view.findViewById(R.id.level_view);//新的等级栏

        // This is the same root as the view parameter; listeners are set only when it is non-null.
        View rootview = getView();
        if(rootview != null) {
            rootview.findViewById(R.id.btn_setting).setOnClickListener(this);
            rootview.findViewById(R.id.account_container).setOnClickListener(this);
            rootview.findViewById(R.id.bonus_container).setOnClickListener(this);
            rootview.findViewById(R.id.level_container).setOnClickListener(this);
            rootview.findViewById(R.id.rank_contribution_container).setOnClickListener(this);
            rootview.findViewById(R.id.edit_self_info_container).setOnClickListener(this);
            rootview.findViewById(R.id.about_container).setOnClickListener(this);
            tv_nums_fans.setOnClickListener(this);
            tv_nums_followers.setOnClickListener(this);
        }
    }

    private void initData(){

        // refreshData calls userInfo.getUser() with no null check, so the application must already
        // hold the user info when the view is created.
        userInfo = HeydoApplication.instance.getMyselfUserInfo();
        refreshData();
    }

    private void refreshData(){
        UserEntity userEntity = userInfo.getUser();
        // Every text is built from a formatted string resource, so numbers such as the uid are
        // inserted by getString rather than concatenated.
        tv_num_send_ount.setText(getString(R.string.txt_send_out,userEntity.getContribute_ticket()));
        tv_user_name.setText(userEntity.getNickname());
        tv_user_desc.setText(userEntity.getDesc());
        tv_id.setText(getString(R.string.txt_id, userEntity.getUid()));
        tv_nums_fans.setText(getString(R.string.txt_fans, userEntity.getFolloweeCount()));
        tv_nums_followers.setText(getString(R.string.txt_attentions, userEntity.getFollowerCount()));
        tv_num_account.setText(String.valueOf(userEntity.getDiamond()));
        tv_num_bonus.setText(String.valueOf(userEntity.getTotal_ticket()));
        tv_level.setText(getString(R.string.txt_level_desc,userEntity.getLevel_desc()));
        // With a big logo URL, the header is loaded from the network and a blurred copy of the
        // same image goes into the background. Without one, the bundled default head is blurred
        // and set synchronously.
        if(userEntity.getLogo_big() != null) {
            head_image.setImageURI(Uri.parse(userEntity.getLogo_big()));
            // A second decoded fetch of the same URI is needed because SimpleDraweeView gives no
            // Bitmap that could be blurred.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(userEntity.getLogo_big()))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();

            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

            // Because of CallerThreadExecutor, these callbacks run on whatever thread delivers the
            // result, which may not be the UI thread, and maybe after the fragment has left its
            // activity. So the view update is posted to the view itself.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // Both branches blur with the same arguments, so the network and default
                    // backgrounds are treated alike.
                    blurBitMap = BlurUtils.fastblur(bitmap,0.2f,5);
                    big_head_bg.post(new Runnable() {
                        @Override
                        public void run() {
                            big_head_bg.setImageBitmap(blurBitMap);
                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    LogUtil.d("dev_beta", "zzzzzonFailureImplzzzzzzzzzzz "+dataSource);
                }
            }, CallerThreadExecutor.getInstance());

        }else{
            // This branch runs on the calling thread, so the view can be set directly with no
            // post.
            blurBitMap = BlurUtils.fastblur(BitmapFactory.decodeResource(getResources(),R.drawable.
                    heydo_default_head),0.2f,5);
            big_head_bg.setImageBitmap(blurBitMap);
        }

        // The gender icon has only two states; any user for whom isMan() is false gets the second
        // drawable.
        iv_user_gender.setImageResource(userEntity.isMan()? R.drawable._41_nan:R.drawable._41_nv);
        LevelUtil.setLevelLayout(level_view,userEntity.getLevel_desc());
    }

    @Override
    public void onClick(View v) {
        // An id with no case here does nothing; only views registered in initView reach this
        // method.
        switch (v.getId()) {
            case R.id.rank_contribution_container:
                // The contribution list receives the uid and the total ticket count, both read
                // from the current userInfo when the tap happens.
                LauncherActivity.gotoContributeListActivity(getActivity(), userInfo.getUser().get_uid(),
                        userInfo.getUser().getTotal_ticket());
                break;
            case R.id.level_container:
                LauncherActivity.gotoUserLevelActivity(getActivity());
                break;
            case R.id.btn_setting:
                LauncherActivity.gotoSettingActivity(getActivity());
                break;
            case R.id.account_container:
                LauncherActivity.gotoTopUpExchangeActivity(getActivity(),false);
                break;
            case R.id.bonus_container:
                LauncherActivity.gotoPersonalIncomeActivity(getActivity());
                break;
            case R.id.edit_self_info_container:
                LauncherActivity.gotoPersonalInfoActivity(getActivity());
                break;
            case R.id.about_container:
                LauncherActivity.gotoAboutActivity(getActivity());
                break;
            case R.id.user_fans_num:
                // Both counters open the same follow screen; the boolean alone picks which list is
                // shown, false for the fans counter and true for the attention counter.
                LauncherActivity.gotoFollowActivity(getActivity(), false, userInfo.getUser().get_uid());
                break;
            case R.id.user_attention_num:
                LauncherActivity.gotoFollowActivity(getActivity(), true, userInfo.getUser().get_uid());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the bitmap held last is recycled; blurred bitmaps created by earlier refreshes are
        // not tracked here.
        if(blurBitMap != null ){
            blurBitMap.recycle();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        userInfo = HeydoApplication.instance.getMyselfUserInfo();

        // While the fragment is hidden it does not load; onHiddenChanged does the load when it is
        // shown again.
        if(!isHidden()){
            loadUserInfo(userInfo.getUser().get_uid());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 每次切换到myfragment刷新信息界面
        if(!hidden){
            LogUtil.e("dev_alpha", "myFragment no hidden");
            // Shows the cached data at once, then asks the server for fresh data, which
            // refreshData draws again in success.
            userInfo = HeydoApplication.instance.getMyselfUserInfo();
            refreshData();
            loadUserInfo(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid());
        }
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo(String uid) {
        // An empty or null uid sends no request, so the page keeps its cached data.
        if (!TextUtils.isEmpty(uid)) {
            // Estimates the current server time in seconds by adding the seconds passed locally
            // since the stored local stamp to the stored server stamp. For example, server 5000,
            // local 4000 and a current local time of 4030 give 5030.
            String storeTimestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() +
                    (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> parames = new HashMap<>();
            parames.put("uid", uid);
            parames.put("guid", Util.getGuid());
            //默认不包含关注信息
            parames.put("need_follow", "0");
            // The signature covers the same uid, guid, need_follow and timestamp values that
            // String.format places into the request path, so the two must change together.
            String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_USER_INFO, parames, storeTimestamp);

            getNewTaskBuilder()
                    .setPath(String.format(Const.FcUrls.URL_USER_INFO, uid, Util.getGuid(), 0, storeTimestamp, signature))
                    .setRequestCode(REQUESTCODE_LOAD_USERINFO)
                    .build().execute();
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        switch (requestCode){
            case REQUESTCODE_LOAD_USERINFO:
                // The reply is parsed and written into the application's user info, so other
                // screens also see the updated user.
                UserEntity userEntity = Dao.getUserInfo(data);
                HeydoApplication.instance.getMyselfUserInfo().setUser(userEntity);
                LogUtil.e("dev_alpha","level is"+userInfo.getUser().getLevel_desc());
                // refreshData reads the userInfo field, not the new userEntity directly.
                refreshData();
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus statusCode, String
            message) {
        // On failure the page keeps showing the cached data; there is no retry.
        super.mistake(requestCode, statusCode, message);
        LogUtil.e("dev_alpha","userInfo failed");
    }
}
