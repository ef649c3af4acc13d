/*
 * Shows the end-of-live summary. onCreate reads the audience, praise, duration, room number,
 * ticket count and host name and logo from Intent extras and fills the views. It fetches the host
 * logo through Fresco to build a blurred background, or blurs a default head when there is no
 * logo. When the current user's getIdStatus() is 0, it shows close and personal-page buttons and
 * requests the host's info, whose followee count replaces the ticket figure. Otherwise the passed
 * ticket count is shown, and tapping it opens the room contribution rank fragment. Network replies
 * come back through success, where the request code identifies the call.
 */
package com.jt.heydo.live.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.jt.heydo.core.base.impl.ImplResponseJudgerDefault;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.DateHelper;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.uitl.BlurUtils;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public class GameOverActivity extends BaseActivity implements View.OnClickListener{
private UserInfo mSelfUserInfo;
    private String uid;
    /**
     * Tracks the follow state as last confirmed by a successful add-follow or remove-follow reply.
     */
    boolean isFollowedHost;


    private TextView btn_follow_host;

    /**
     * Request codes given to the task builder and switched on in success to tell the replies
     * apart.
     */
    private final int REQUESTCODE_ADD_FOLLOW = 1;
    private final int REQUESTCODE_REMOVE_FOLLOW = 2;
    private final int REQUESTCODE_REQUEST_HOST_INFO = 3;

    private TextView num_ticket;
    /**
     * Room number from the "roomnum" extra, passed to the rank fragment as "roomId".
     */
    private int roomNum;
    private long ticket_num;

    /**
     * Tag used to find a rank fragment that was already added instead of adding a second one.
     */
    private final String FRAGMENT_ROOM_CONTRIBUTE = "fragment_room_contribute";

    private ImageView img_blur_background;
    /**
     * Kept so onDestroy can recycle the blurred bitmap.
     */
    private Bitmap blurBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);
        mSelfUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        Intent intent = getIntent();
        uid = intent.getStringExtra("hostid");
        // getIntExtra returns an int, which is widened to long here; a missing extra shows 0.
        long numAudience = intent.getIntExtra("audcount", 0);
        // 观众人数
        TextView num_audience_watched = (TextView) this.findViewById(R.id.num_audience_watched);
        num_audience_watched.setText(String.valueOf(numAudience));
        roomNum = intent.getIntExtra("roomnum", 0);
        ticket_num = intent.getLongExtra("ticket_num", 0);
        num_ticket = (TextView) this.findViewById(R.id.num_ticket);
        // 点赞数

        TextView num_praise = (TextView) this.findViewById(R.id.num_praise);
        num_praise.setText(String.valueOf(intent.getIntExtra("praisenum", 0)));
        // 观看总时长
        TextView num_time = (TextView) this.findViewById(R.id.num_hour);
        // Duration in milliseconds, formatted by DateHelper.formatTimeHMS.
        long milliSecond = intent.getLongExtra("time", 0);
        LogUtil.e("DebugTag","live time is "+milliSecond);
        num_time.setText(DateHelper.formatTimeHMS(milliSecond));
        View btn_gotoHome = this.findViewById(R.id.btn_back);
        btn_gotoHome.setOnClickListener(this);
        TextView host_name = (TextView) this.findViewById(R.id.host_name);
        host_name.setText(getIntent().getStringExtra("host_name"));
        String hostLogoUrl = intent.getStringExtra("host_logo");
        SimpleDraweeView host_logo = (SimpleDraweeView) this.findViewById(R.id.host_logo);
        img_blur_background = (ImageView) this.findViewById(R.id.img_blur_background);
        // With a logo URL the drawee loads it directly, while a separate pipeline fetch produces
        // the Bitmap to blur.
        if (hostLogoUrl != null) {
            host_logo.setImageURI(Uri.parse(hostLogoUrl));
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(hostLogoUrl))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,this);

            // CallerThreadExecutor runs the callback on whichever thread delivers the result, so
            // the view update below is posted with runOnUiThread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            // You can use the bitmap in only limited ways
                            // No need to do any cleanup.
                            blurBitmap = BlurUtils.fastblur(bitmap, 0.4f, 4);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_blur_background.setImageBitmap(blurBitmap);
                                }
                            });
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                            // A failure is only logged, and img_blur_background gets no bitmap.
                            LogUtil.d("ImageTag", "zzzzzonFailureImplzzzzzzzzzzz " + dataSource);
                        }
                    },
                    CallerThreadExecutor.getInstance());
        } else {
            // Without a URL the bundled default head is decoded and blurred synchronously on the
            // UI thread.
            blurBitmap = BlurUtils.fastblur(BitmapFactory.decodeResource(getResources(), R.drawable.heydo_default_head), 1.0f, 2);
            img_blur_background.setImageBitmap(blurBitmap);
        }
        // The "super" extra adds an informational dialog; its OK button has no listener and only
        // closes the dialog.
        if (intent.getBooleanExtra("super", false)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.txt_closed_by_super)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }

        // A getIdStatus() of 0 switches to the second layout: the back button is hidden in favour
        // of close and personal-page buttons, the alternative label reads total fans, and
        // num_ticket later shows the followee count from requestUserInfo.
        if (mSelfUserInfo.getIdStatus() == 0) {
            View btn_goto_personal = this.findViewById(R.id.btn_goto_personal);
            btn_goto_personal.setVisibility(View.VISIBLE);
            btn_goto_personal.setOnClickListener(this);
            View btn_close = this.findViewById(R.id.btn_close);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(this);
            host_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhubo, 0);
            btn_gotoHome.setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.tv_alternative)).setText(R.string.txt_total_fans);
            // 用户信息请求
            requestUserInfo(uid);
        } else {
            // Every other user sees the ticket count passed in the Intent; tapping it shows who
            // gave them in this room.
            num_ticket.setText(String.valueOf(ticket_num));
            num_ticket.setOnClickListener(this);
        }

    }

    /**
     * Returns 0 to the base-class hook; the layout is set by setContentView in onCreate instead,
     * and initView and initData stay empty.
     */
    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // blurBitmap can still be null if the Fresco fetch never delivered or failed.
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
    }


    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initView(View mContentView) {

    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and back both just finish the activity.
            case R.id.btn_close:
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_goto_personal:
                LauncherActivity.gotoUserHomeActivity(this, uid);
                break;
            // num_ticket gets this listener only in the else branch of onCreate.
            case R.id.num_ticket:
                showRoomContribute();
                break;
        }
    }

    /** The room's contribution rank over the summary; its back button hides it again. */
    private void showRoomContribute() {
        // Looks the fragment up by tag first, so repeated taps show the same fragment again
        // instead of stacking new ones on android.R.id.content.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_ROOM_CONTRIBUTE);
        if (fragment == null) {
            fragment = new RoomContributeRankFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("roomId", roomNum);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_ROOM_CONTRIBUTE).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Builds a signed URL from follow_id, guid and the estimated server time through generateUrl
     * and sends it with REQUESTCODE_ADD_FOLLOW; the reply lands in success.
     */
    private void followHost() {
        // 关注主播
        // 获取当前的时间戳
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp()
                + (System.currentTimeMillis() / 1000 - HeydoApplication
                .instance.getLocalTimeStamp()));
        // 获取签名signature
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("follow_id", uid);
        postParams.put("guid", Util.getGuid());
        String url = SignatureGenerator.generateUrl(
                Const.FcUrls.URL_ADD_FOLLOW, postParams, _t_);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUESTCODE_ADD_FOLLOW).setJudger(ImplResponseJudgerDefault.getInstance()).build().execute();
    }

    /**
     * Same request shape as followHost, but against URL_REMOVE_FOLLOW with
     * REQUESTCODE_REMOVE_FOLLOW.
     */
    private void removeFollowHost() {

        // 取消关注
        // 获取当前的时间戳
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp()
                + (System.currentTimeMillis() / 1000 - HeydoApplication
                .instance.getLocalTimeStamp()));
        // 获取签名signature
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("follow_id", uid);
        postParams.put("guid", Util.getGuid());
        String url = SignatureGenerator.generateUrl(
                Const.FcUrls.URL_REMOVE_FOLLOW, postParams, _t_);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUESTCODE_REMOVE_FOLLOW).setJudger(ImplResponseJudgerDefault.getInstance()).build().execute();
    }

    /**
     * Signs uid, guid, need_follow=1 and the estimated server time _t_, then formats the same
     * values into URL_USER_INFO. _t_ is the stored server seconds plus the local seconds since the
     * stored local time; for example, 5000 + (3020 − 3000) = 5020.
     */
    private void requestUserInfo(String uid) {
        // 获取当前的时间戳
        String _t_ = String.valueOf(HeydoApplication.instance
                .getServerTimeStamp()
                + (System.currentTimeMillis() / 1000 - HeydoApplication
                .instance.getLocalTimeStamp()));


        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("uid", uid);
        postParams.put("guid", Util.getGuid());
        postParams.put("need_follow", "1");
        // 获取签名signature
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_USER_INFO, postParams,_t_);
        // The literal 1 mirrors need_follow in the signed params; keep them equal so the URL and
        // the signature describe the same request.
        getNewTaskBuilder().setPath(
                String.format(Const.FcUrls.URL_USER_INFO,
                        uid,
                        Util.getGuid(),
                        1,
                        _t_,
                        _s_
                )).setRequestCode(REQUESTCODE_REQUEST_HOST_INFO).build().execute();
    }


    @Override
    public void success(int requestCode, String result) {
        super.success(requestCode, result);
        switch (requestCode){
            case REQUESTCODE_ADD_FOLLOW:
                btn_follow_host.setText(R.string.has_followed);
                isFollowedHost = true;
                break;
            case REQUESTCODE_REMOVE_FOLLOW:
                btn_follow_host.setText(R.string.follow_host);
                isFollowedHost = false;
            case REQUESTCODE_REQUEST_HOST_INFO:
                // Parses the host reply with Dao.getUserInfo and writes the followee count into
                // num_ticket, whose label was switched to total fans in onCreate.
                UserEntity userEntity = Dao.getUserInfo(result);
                num_ticket.setText(String.valueOf(userEntity.getFolloweeCount()));
                break;
        }
    }

    /**
     * Only delegates to the base class; failures get no handling specific to this screen.
     */
    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String errorMessage) {
        super.mistake(requestCode, responseStatus, errorMessage);
    }
}
