/*
 * Shows and edits the signed-in user's profile (portrait, nickname, gender, area, description) and
 * offers logout. initData takes the cached UserInfo, fills the views through updateData and
 * registers with EventBus, so later UserInfoEvents, such as the one PersonalIncomeActivity posts,
 * replace the cached info and redraw. Portrait, nickname, area and description edits go to an
 * editor screen through LauncherActivity. Gender is picked in a bottom dialog and sent to the
 * server only when it differs from the stored value; the stored gender is toggled once the server
 * accepts. The static logout path clears local state, notifies the server and broadcasts a logout
 * intent.
 */
package com.jt.heydo.personal.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.igexin.sdk.PushManager;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.uitl.SignatureGenerator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;

/**
 * the personal info for current user.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the gender upload, matched in success.
     */
    private final static int REQUEST_UPDATE_USER_INFO = 0x01;

    private Dialog editPortraitDialog;
    private Dialog editGenderDialog;
    private SimpleDraweeView mPersonPortrait;
    private TextView mPersonNickName;
    private TextView mPersonSex;
    private TextView mPersonArea;
    private TextView mPersonDesc;
    /**
     * Shared instance from the application; replaced whenever a UserInfoEvent with non-null info
     * arrives.
     */
    private UserInfo mPersonUserInfo;
    private ImageView gender_dialog_iv_male;
    private ImageView gender_dialog_iv_female;

    /**
     * True while the gender picked in the dialog differs from the stored one; set by the two
     * gender rows and cleared once an upload is sent.
     */
    private boolean gender_isChanged = false;

    @Override
    protected int findViewById() {
        return R.layout.personal_info_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_personal_info);
    }

    @Override
    protected void initView(View rootView) {
        mPersonPortrait = (SimpleDraweeView) findViewById(R.id.person_portrait);
        mPersonNickName = (TextView) findViewById(R.id.person_nickname);
        mPersonSex = (TextView) findViewById(R.id.person_sex);
        mPersonArea = (TextView) findViewById(R.id.person_area);
        mPersonDesc = (TextView) findViewById(R.id.person_desc);

        findViewById(R.id.person_info_portrait_rl).setOnClickListener(this);
        findViewById(R.id.person_info_nickname_rl).setOnClickListener(this);
        findViewById(R.id.person_info_sex_rl).setOnClickListener(this);
        findViewById(R.id.person_info_area_rl).setOnClickListener(this);
        findViewById(R.id.person_info_desc_rl).setOnClickListener(this);
        findViewById(R.id.person_logout_rl).setOnClickListener(this);

        // updateData writes into the gender icons that initGenderDialog looks up, so the dialogs
        // must be built before the first updateData call.
        initEditPortraitDialog();
        initGenderDialog();
    }

    @Override
    protected void initData() {
        mPersonUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        updateData();
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void updateData() {
        String portraitPath = mPersonUserInfo.getUser().getLogo_big();
        if (!TextUtils.isEmpty(portraitPath))
            mPersonPortrait.setImageURI(Uri.parse(portraitPath));
        mPersonNickName.setText(mPersonUserInfo.getUser().getNickname());
        mPersonSex.setText(mPersonUserInfo.getUser().getGender());
        mPersonDesc.setText(mPersonUserInfo.getUser().getDesc());
        // An empty area shows the app name instead.
        mPersonArea.setText(TextUtils.isEmpty(mPersonUserInfo.getUser().getArea()) ? getString(R.string.app_name) : mPersonUserInfo.getUser().getArea());

        // Marks the stored gender's icons as selected in the gender dialog, resetting any earlier
        // unsent pick.
        gender_dialog_iv_male.setImageResource(
                mPersonUserInfo.getUser().isMan() ? R.drawable._24_nan_xuan : R.drawable._24_nan_weixuan
        );
        gender_dialog_iv_female.setImageResource(
                mPersonUserInfo.getUser().isMan() ? R.drawable._24_nv_weixuan : R.drawable._24_nv_xuan
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_dialog_btn_finish:
                // uploadUserInfo sends only if gender_isChanged is set; the dialog closes either
                // way.
                uploadUserInfo();
                editGenderDialog.dismiss();
                break;
            case R.id.gender_dialog_male_container:
                // Picking male counts as a change only when the stored user is not a man; the last
                // row tapped decides, e.g. female then male on a stored male user leaves it false.
                gender_isChanged = !mPersonUserInfo.getUser().isMan();
                gender_dialog_iv_male.setImageResource(R.drawable._24_nan_xuan);
                gender_dialog_iv_female.setImageResource(R.drawable._24_nv_weixuan);
                break;
            case R.id.gender_dialog_female_container:
                gender_isChanged = mPersonUserInfo.getUser().isMan();
                gender_dialog_iv_male.setImageResource(R.drawable._24_nan_weixuan);
                gender_dialog_iv_female.setImageResource(R.drawable._24_nv_xuan);
                break;
            case R.id.dialog_btn_choose_from_album:
                // Each editor entry passes its own integer to the shared launcher; the two
                // portrait choices also close the dialog.
                LauncherActivity.gotoPersonalEditAttributeActivity(this, 22);
                editPortraitDialog.dismiss();
                break;
            case R.id.dialog_btn_take_pictures:
                LauncherActivity.gotoPersonalEditAttributeActivity(this, 21);
                editPortraitDialog.dismiss();
                break;
            case R.id.dialog_btn_cancel:
                editPortraitDialog.dismiss();
                break;
            case R.id.person_info_portrait_rl:
            case R.id.person_portrait:
                editPortraitDialog.show();
                break;
            case R.id.person_info_nickname_rl:
                LauncherActivity.gotoPersonalEditAttributeActivity(this, 16);
                break;
            case R.id.person_info_sex_rl:
                editGenderDialog.show();
                break;
            case R.id.person_info_area_rl:
                LauncherActivity.gotoPersonalEditAttributeActivity(this, 18);
                break;
            case R.id.person_info_desc_rl:
                LauncherActivity.gotoPersonalEditAttributeActivity(this, 19);
                break;
            case R.id.person_logout_rl:
                // Clears the session through the static logout, then closes this screen.
                logout();
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String reason) {
        super.mistake(requestCode, status, reason);
    }

    @Override
    public void success(int requestCode, String content) {
        super.success(requestCode, content);
        switch (requestCode) {
            case REQUEST_UPDATE_USER_INFO:
                // 当成功地从服务器修改个人信息后,再更新本地个人信息
                mPersonUserInfo.getUser().setSexIsMan(!mPersonUserInfo.getUser().isMan());
                // Toggling gives the picked gender because an upload is sent only when the pick
                // differs from the stored one; the reply content is not read.
                mPersonSex.setText(mPersonUserInfo.getUser().getGender());
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(Event.UserInfoEvent event) {
        UserInfo userInfo = event.getUserInfo();
        // A null payload is ignored and the current info stays.
        if (userInfo == null)
            return;
        mPersonUserInfo = userInfo;
        updateData();
    }

    /**
     * Static and uses only the application instance, so it needs no activity; the order is local
     * logout, server request, then broadcast.
     */
    public static void logout() {
        HeydoApplication.instance.logout();
        logoutForServer();
        sendLogoutBroadcast();
    }

    /**
     * 退出登录,向服务器注销当前账户.
     */
    private static void logoutForServer() {
        // Unbinds the push alias for the uid read from the application's cached user info.
        PushManager.getInstance().unBindAlias(HeydoApplication.instance, HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid(), true);
        // Estimates server time in seconds as the stored server timestamp plus the seconds elapsed
        // since the local timestamp was recorded, e.g. server 1000, local 900, now 950 gives 1050;
        // the same formula signs each request in these screens.
        String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put(Const.Params.GUID, Util.getGuid());
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_LOGOUT, params, timeStamp);
        // Built with a null second argument and no request code, so success and mistake here never
        // see its reply.
        new RequestHelper(HeydoApplication.instance, null).getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET).build().execute();
    }

    /**
     * 发送退出登录广播
     */
    private static void sendLogoutBroadcast() {
        // Receivers registered for this action string react to the logout.
        Intent intent = new Intent("com.jt.heydo.LOGOUT");
        HeydoApplication.instance.sendBroadcast(intent);
    }

    /**
     * edit avatar dialog(dialog_edit_head.xml).
     */
    private void initEditPortraitDialog() {
        // init view.
        editPortraitDialog = new Dialog(this, R.style.Bottom_Dialog);
        editPortraitDialog.setContentView(R.layout.dialog_edit_head);

        // init listener.
        editPortraitDialog.findViewById(R.id.dialog_btn_choose_from_album).setOnClickListener(this);
        editPortraitDialog.findViewById(R.id.dialog_btn_take_pictures).setOnClickListener(this);
        editPortraitDialog.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);

        // This params is used to relative position of window.
        WindowManager.LayoutParams params = editPortraitDialog.getWindow().getAttributes();
        // Stretches the bottom-styled dialog to full width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        editPortraitDialog.getWindow().setAttributes(params);
    }

    /**
     * edit gender dialog(dialog_edit_gender.xml).
     */
    private void initGenderDialog() {
        // init view.
        editGenderDialog = new Dialog(this, R.style.Bottom_Dialog);
        editGenderDialog.setContentView(R.layout.dialog_edit_gender);

        // This params is used to relative position of window.
        WindowManager.LayoutParams params = editPortraitDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        editGenderDialog.getWindow().setAttributes(params);
        // Tapping outside closes the dialog without uploading; gender_isChanged keeps its value
        // until the next row tap or upload.
        editGenderDialog.setCanceledOnTouchOutside(true);

        // init listener.
        editGenderDialog.findViewById(R.id.gender_dialog_btn_finish).setOnClickListener(this);
        editGenderDialog.findViewById(R.id.gender_dialog_male_container).setOnClickListener(this);
        editGenderDialog.findViewById(R.id.gender_dialog_female_container).setOnClickListener(this);

        // These are the icons that updateData and the gender row clicks redraw.
        gender_dialog_iv_male = (ImageView) editGenderDialog.findViewById(R.id.gender_dialog_iv_male);
        gender_dialog_iv_female = (ImageView) editGenderDialog.findViewById(R.id.gender_dialog_iv_female);
    }

    private void uploadUserInfo() {
        // Nothing is sent when the pick matches the stored gender.
        if (gender_isChanged) {
            String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> params = new HashMap<>();
            params.put(Const.Params.GUID, Util.getGuid());
            // All other profile fields are resent with their stored values, with the poster sent
            // as LOGO.
            params.put(Const.Params.NICK_NAME, mPersonUserInfo.getUser().getNickname());
            // Sends the opposite of the stored gender, which is the picked one: a stored man sends
            // "2", otherwise "1".
            params.put(Const.Params.GENDER, mPersonUserInfo.getUser().isMan() ? "2" : "1");
            params.put(Const.Params.AREA, mPersonUserInfo.getUser().getArea());
            params.put(Const.Params.DESC, mPersonUserInfo.getUser().getDesc());
            params.put(Const.Params.LOGO, mPersonUserInfo.getUser().getPoster());
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPDATE_USER_INFO, params, timeStamp);
            getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_UPDATE_USER_INFO).build().execute();
            // Cleared when the request is sent, before any reply, so a second Finish tap does not
            // resend.
            gender_isChanged = false;
        }
    }
}
