/*
 * Prepares a live broadcast: shows a blurred copy of a bitmap passed in the "bitmap" extra, lets
 * the user pick friends through IntimateListActivity and shows how many were chosen, and on start
 * opens AvActivity as creator with the typed title. The screen finishes once the broadcast starts,
 * and onDestroy recycles the bitmaps it holds.
 */
package com.jt.heydo.live.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.uitl.BlurUtils;

public class ReleaseLiveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared with IntimateListActivity, which puts the comma-joined ids under it.
     */
    public static final String KEY_FRIENDS_ID = "friends_id";
    private static final int REQUEST_FRIENDS = 1;
    private EditText et_live_title;
    private TextView btn_choose_friends;
    private ImageView blur_iamge_view;
    private Bitmap blurImage;
    private Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_live);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_start_live).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        btn_choose_friends = (TextView) findViewById(R.id.btn_choose_friends);
        btn_choose_friends.setOnClickListener(this);
        et_live_title = (EditText) findViewById(R.id.et_live_title);
        blur_iamge_view = (ImageView) findViewById(R.id.blur_image_view);
        // Without this extra the image view keeps its layout default and both bitmap fields stay
        // null, which onDestroy checks before recycling.
        sourceBitmap = getIntent().getParcelableExtra("bitmap");
        if (sourceBitmap != null) {
            float scale = 0.4f;
            int radius = 4;
            blurImage = BlurUtils.fastblur(sourceBitmap, scale, radius);
            blur_iamge_view.setImageBitmap(blurImage);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close://关闭
                finish();
                break;
            case R.id.btn_start_live://开始直播
                startLive();
                break;
            case R.id.btn_choose_friends://选择好友
                // The reply comes back in onActivityResult under REQUEST_FRIENDS.
                startActivityForResult(new Intent(this, IntimateListActivity.class), REQUEST_FRIENDS);
                break;
            default:
                break;
        }
    }

    private void startLive() {

        Intent intent = new Intent(this, AvActivity.class);
        intent.putExtra("iscreator", true);
        // An empty title is sent as a single space, so "roomname" is never empty. It is stored as
        // a String, which is how AvActivity reads it.
        intent.putExtra("roomname", TextUtils.isEmpty(et_live_title.getText())?" ":et_live_title.getText().toString());
        // The status is set on the shared user info before AvActivity starts, and finish() takes
        // this screen off the back stack so going back does not return here.
        HeydoApplication.instance.getMyselfUserInfo().setIdStatus(1);
        startActivity(intent);
        finish();
    }

    /**
     * IntimateListActivity answers with result code 0 and the chosen ids (comma-joined) in
     * KEY_FRIENDS_ID; closing it without confirming gives no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FRIENDS && data != null) {
            String friendsId = data.getStringExtra(KEY_FRIENDS_ID);
            // Counts the comma-separated ids: "12,34,56" gives 3, and a null or empty string gives
            // 0.
            int count = TextUtils.isEmpty(friendsId) ? 0 : friendsId.split(",").length;
            btn_choose_friends.setText(getString(R.string.live_friends_chosen, count));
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
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }

    /**
     * The bitmaps are recycled only here, after which they can no longer be drawn.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurImage != null) {
            blurImage.recycle();
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
    }
}
