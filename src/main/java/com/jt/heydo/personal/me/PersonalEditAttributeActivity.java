/*
 * Lets the signed-in user edit one profile attribute: nickname, gender, area, signature or
 * portrait. The "attribute_value" extra read in initData picks which one. updateUI shows only the
 * matching layout and fills it from the cached user entity. For the portrait it also starts the
 * gallery or camera intent, requests an upload signature and creates the upload manager; a picked
 * or captured image is cropped, saved to a file and uploaded, and the returned URL becomes the new
 * portrait. Saving clones the user entity, applies the edited field and sends every profile field
 * in one signed update request. On success the user info is replaced and a UserInfoEvent is posted
 * before the screen closes.
 */
package com.jt.heydo.personal.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.LogUtil;
import com.f1llib.utils.NetWorkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.ui.view.SelectHeadPicPopwindow;
import com.jt.heydo.uitl.SignatureGenerator;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the clear button, both gender rows and the portrait view, all
 * wired in initView.
 */
public class PersonalEditAttributeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalEditAttributeActivity.class.getSimpleName();

    /*
     * attributeValue: 16 昵称, 17 性别, 18 地区, 19 签名,
     * 20/21/22 头像 (21 拍照, 22 从相册选取)
     */
    private int attributeValue;
    /**
     * Request codes given to the task builder; success and mistake switch on them to tell the
     * replies apart.
     */
    private static final int REQUEST_UPDATE_USER_INFO = 32;
    private static final int REQUEST_GET_USER_INFO = 33;
    private static final int REQUEST_GET_IMAGE_SIGN = 34;

    /**
     * Length caps used both by the input filters in initEditText and by the checks run before
     * saving; the area field uses a literal 10 instead.
     */
    private static final int MAX_NICKNAME_VALUE = 16;
    private static final int MAX_DESC_VALUE = 32;

    /**
     * Upload callbacks are posted through this handler so fields and views change only on the main
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private View mRootView;
    private RelativeLayout mPersonalAttributeEditLayout;
    private LinearLayout mPersonalAttributeRadioGroupLayout;
    private LinearLayout mPersonalAttributePortraitLayout;
    private RelativeLayout mPersonalAttributeListLayout;

    private EditText mPersonalAttributeEdit;
    private LinearLayout mPersonalAttributeEditClean;
    private RelativeLayout mPersonalAttributeSexManLayout;
    private RelativeLayout mPersonalAttributeSexWomanLayout;
    private ListView mPersonalAttributeAreaListView;
    private SimpleDraweeView mPersonAttributePortrait;

    /**
     * mUserEntity feeds the editors; mNewUserEntity is a clone built by updateAttribute and
     * installed into mUserInfo only once the update request succeeds.
     */
    private UserInfo mUserInfo;
    private UserEntity mUserEntity;
    private UserEntity mNewUserEntity;

    private SelectHeadPicPopwindow mSelectHeadPicPopwindow;

    /**
     * Path of the picture saved in the camera or crop step; delSelectHeadPic removes that file
     * after a successful save.
     */
    private String mSelectHeadPicPath;

    private boolean mIsChangedArea = false;

    /** 头像是否修改过 */
    private boolean mIsChangedLogo = false;

    /**
     * URL that a save sends as logo, poster and big logo; it starts as the current poster and is
     * replaced by each successful upload.
     */
    private String mNewLogUrl;

    /**
     * Cropped bitmap taken from the crop result's "data" extra.
     */
    private Bitmap mBitmap;

    /**
     * Gender at open and the gender currently chosen; isChangeAttribute compares them, and
     * compares mInitEditStr with the editor text the same way.
     */
    private boolean mInitSexIsMan;
    private boolean mNewSexIsMan;
    private String mInitEditStr;

    /**
     * Signature passed as auth to each photo upload task.
     */
    private String mSign = null;


    /**
     * Supplies the layout resource id to BaseActivity rather than returning a view.
     */
    @Override
    protected int findViewById() {
        return R.layout.personal_edit_attribute_activity;
    }


    /**
     * Picks the title from attributeValue; any other value, including the -1 default, gives an
     * empty title.
     */
    @Override
    protected String getActivityTitle() {
        String title = "";
        switch (attributeValue) {
        case 16:
            title = getString(R.string.personal_attribute_nickname);
            break;
        case 17:
            title = getString(R.string.personal_attribute_sex);
            break;
        case 18:
            title = getString(R.string.personal_attribute_area);
            break;
        case 19:
            title = getString(R.string.personal_attribute_desc);
            break;
        case 20:
        case 21:
        case 22:
            title = getString(R.string.personal_attribute_portrait);
            break;
        default:

            break;
        }
        return title;
    }


    /**
     * Binds the four section layouts and their controls, and routes clicks on the clear button,
     * the gender rows and the portrait to onClick.
     */
    @Override
    protected void initView(View view) {
        mRootView = findViewById(R.id.personal_attribute_root_layout);
        mPersonalAttributeEditLayout =
                (RelativeLayout) findViewById(R.id.personal_attribute_edit_layout);
        mPersonalAttributeRadioGroupLayout = (LinearLayout)
                findViewById(R.id.personal_attribute_radio_group_layout);
        mPersonalAttributePortraitLayout =
                (LinearLayout) findViewById(R.id.personal_attribute_portrait_layout);
        mPersonalAttributeListLayout =
                (RelativeLayout) findViewById(R.id.personal_attribute_list_layout);

        mPersonalAttributeEdit = (EditText) findViewById(R.id.personal_edit_attribute_nickname);
        mPersonalAttributeEditClean =
                (LinearLayout) findViewById(R.id.personal_edit_attribute_clean);
        mPersonalAttributeSexManLayout =
                (RelativeLayout) findViewById(R.id.personal_attribute_sex_man);
        mPersonalAttributeSexWomanLayout =
                (RelativeLayout) findViewById(R.id.personal_attribute_sex_woman);
        mPersonalAttributeAreaListView = (ListView) findViewById(android.R.id.list);
        mPersonAttributePortrait =
                (SimpleDraweeView) findViewById(R.id.person_attribute_portrait);

        mPersonalAttributeEditClean.setOnClickListener(this);
        mPersonalAttributeSexManLayout.setOnClickListener(this);
        mPersonalAttributeSexWomanLayout.setOnClickListener(this);
        mPersonAttributePortrait.setOnClickListener(this);
    }


    /**
     * Reads which attribute to edit and keeps the default of -1 when the extra is missing, then
     * takes the cached user info.
     */
    @Override
    protected void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            attributeValue = getIntent()
                    .getExtras()
                    .getInt("attribute_value", -1);
        }
        mUserInfo = HeydoApplication.instance.getMyselfUserInfo();

        // Without user info the screen closes before any layout is chosen, so later methods can
        // use mUserInfo without checking for null.
        if (mUserInfo == null) {
            finish();
            return;
        }
        mUserEntity = mUserInfo.getUser();
        updateUI();
    }


    /**
     * Cancels a pending photo upload and closes the upload manager; the manager exists only after
     * initPortrait has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFileUploadManager != null) {
            if (imgUploadTask != null) {
                mFileUploadManager.cancel(imgUploadTask.getTaskId());
            }
            mFileUploadManager.close();
        }

    }


    /**
     * Runs for attribute values 20 to 22. Value 22 opens the gallery picker; value 21 opens the
     * camera, which writes to the shared image URI, but only when external storage is mounted;
     * value 20 opens neither. Each result comes back to onActivityResult.
     */
    private void initPortrait() {
        if (attributeValue == 22) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, SelectHeadPicPopwindow.REQUEST_CODE_PICK_IMAGE);
        } else if (attributeValue == 21) {
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, SelectHeadPicPopwindow.imageUri);
                startActivityForResult(getImageByCamera, SelectHeadPicPopwindow.REQUEST_CODE_CAPTURE_CAMERA);
            } else {
                ToastUtil.shortShow(this, "请确认已经插入SD卡");
            }
        }

        // Shows the current poster and seeds mNewLogUrl with it, so a save without an upload sends
        // the same picture.
        String posterPath = mUserInfo.getUser()
                .getPoster();
        mNewLogUrl = mUserInfo.getUser()
                .getPoster();
        if (!TextUtils.isEmpty(posterPath)) {
            mPersonAttributePortrait.setImageURI(Uri.parse(posterPath));
        }
        // The Save button runs updateAttribute, which just finishes unless an upload has set
        // mIsChangedLogo.
        getRightTitle().setText(R.string.str_save);
        getRightTitle().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAttribute();
            }
        });
        // The popup object is used later for crop and savePic in onActivityResult.
        mSelectHeadPicPopwindow = new SelectHeadPicPopwindow(this);

        // 请求图片上传签名
        String function = "upload";
        // The current local second serves both as file_id and as the base of the signed time.
        long time = System.currentTimeMillis() / 1000;
        String file_id = time + "";
        // t shifts local time by the server stamp minus the local stamp. For example, local second
        // 1000, server stamp 1010 and local stamp 1000 give t = 1010, while file_id stays "1000".
        long new_time = time + (HeydoApplication.instance.getServerTimeStamp() - HeydoApplication.instance.getLocalTimeStamp());
        String t = String.valueOf(new_time);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guid", Util.getGuid());
        params.put("type", function);
        params.put("file_id", file_id);

        // The signature covers the method, the URL template, the guid, type and file_id
        // parameters, and t.
        String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_IMAGE_SIGN, params, t);

        // The template is filled in the order file_id, guid, t, signature.
        String signUrl = String.format(Const.FcUrls.URL_GET_IMAGE_SIGN, file_id, Util.getGuid(), t, signature);
        // The reply arrives in success under REQUEST_GET_IMAGE_SIGN.
        getNewTaskBuilder().setPath(signUrl).setRequestCode(REQUEST_GET_IMAGE_SIGN).build().execute();
        // 初始化腾讯上传管理对象
        mFileUploadManager = new UploadManager(this, "YOUR_APP_ID", com.tencent.upload.Const.FileType.Photo, "qcloudphoto");
    }

    /**
     * Handles replies from the task builder by request code.
     */
    @Override
    public void success(int requestCode, String responseString) {
        switch (requestCode) {
            case REQUEST_UPDATE_USER_INFO:
                // After a successful save the temporary picture file is deleted, the clone
                // replaces the user entity, and listeners receive the updated info through
                // EventBus before the screen closes.
                delSelectHeadPic();
                mUserInfo.setUser(mNewUserEntity);
                EventBus.getDefault().post(new Event.UserInfoEvent(mUserInfo));
                finish();
                break;
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // The fetched entity is kept only when it reports success, but the current editor
                // is redrawn either way.
                UserEntity entity = Dao.getUserInfo(responseString);
                if (entity.isSucc()) {
                    mUserEntity = entity;
                }
                updateUI();
                break;
            case REQUEST_GET_IMAGE_SIGN:
                // mSign stays null until this reply arrives, and upLoadImg reports a failure while
                // it is empty.
                mSign = Dao.getUploadImageSignInfo(responseString);
                break;
        }
    }


    /**
     * A failed save shows a toast and closes the screen with the user info unchanged; a failed
     * user fetch only redraws from the cached entity. Other request codes, including the signature
     * request, are not handled here, so mSign stays null.
     */
    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String responseString) {
        switch (requestCode) {
            case REQUEST_UPDATE_USER_INFO:
                ToastUtil.shortShow(this, R.string.update_uer_info_fail);
                finish();
                break;
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                updateUI();
                break;
        }
    }


    /**
     * Chooses the editor from attributeValue. Nickname, area and signature share the text editor
     * with different limits, and the three portrait values share one layout; unknown values change
     * nothing.
     */
    @Override
    protected void updateUI() {
        switch (attributeValue) {
        case 16:
            showLayout(mPersonalAttributeEditLayout);
            initEditText(mUserEntity.getNickname(), 16);

            break;
        case 17:
            showLayout(mPersonalAttributeRadioGroupLayout);
            initSex();
            break;
        case 18:
            showLayout(mPersonalAttributeEditLayout);
            initEditText(mUserEntity.getArea(), 18);
            break;
        case 19:
            showLayout(mPersonalAttributeEditLayout);
            initEditText(mUserEntity.getDesc(), 19);
            break;
        case 20:
        case 21:
        case 22:
            showLayout(mPersonalAttributePortraitLayout);
            initPortrait();
            break;
        default:

            break;
        }
    }


    /**
     * Hides all four sections, then shows the given one, so only the passed section is visible
     * afterwards.
     */
    private void showLayout(View view) {
        mPersonalAttributeEditLayout.setVisibility(View.GONE);
        mPersonalAttributeRadioGroupLayout.setVisibility(View.GONE);
        mPersonalAttributeListLayout.setVisibility(View.GONE);
        mPersonalAttributePortraitLayout.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }


    /**
     * Starts both the saved and the chosen gender from the user info, so nothing counts as changed
     * until a row is tapped.
     */
    private void initSex() {
        mInitSexIsMan = false;
        if (mUserInfo != null) {
            mInitSexIsMan = mUserInfo.isMan();
        }
        mNewSexIsMan = mInitSexIsMan;
        updateSexToMan(mInitSexIsMan);
    }


    private void updateSexToMan(boolean isMan) {
        mNewSexIsMan = isMan;
        // Each row's first child gets the selected state, and its third child is visible only on
        // the chosen row; a row with fewer than three children is left as it is.
        if (mPersonalAttributeSexManLayout.getChildAt(2) != null) {
            mPersonalAttributeSexManLayout.getChildAt(0)
                    .setSelected(isMan);
            mPersonalAttributeSexManLayout.getChildAt(2)
                    .setVisibility(isMan ? View.VISIBLE : View.GONE);
        }
        if (mPersonalAttributeSexWomanLayout.getChildAt(2) != null) {
            mPersonalAttributeSexWomanLayout.getChildAt(0)
                    .setSelected(!isMan);
            mPersonalAttributeSexWomanLayout.getChildAt(2)
                    .setVisibility(isMan ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Sets up the text editor for attribute 16, 18 or 19: the Save button, a length filter for
     * that attribute, the starting text, focus and the keyboard.
     */
    private void initEditText(String editStr, int attribute) {
        getRightTitle().setText(R.string.str_save);
        getRightTitle().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAttribute();
            }
        });


        switch (attribute){
            case 16:
                // The filter stops input at the limit; for example, a nickname cannot grow past 16
                // characters while typing.
                mPersonalAttributeEdit.setFilters(new InputFilter[]{new InputFilter
                        .LengthFilter(MAX_NICKNAME_VALUE)});
                break;
            case 18:
                mPersonalAttributeEdit.setFilters(new InputFilter[]{new InputFilter
                        .LengthFilter(10)});
                break;
            case 19:
                mPersonalAttributeEdit.setFilters(new InputFilter[]{new InputFilter
                        .LengthFilter(MAX_DESC_VALUE)});
                break;
        }

        // Stored before setText so that isChangeAttribute compares against the value shown at
        // open.
        mInitEditStr = editStr;
        if (mPersonalAttributeEdit != null) {
            mPersonalAttributeEdit.setText(editStr);
            // With existing text the cursor goes to its end; with empty text the clear button is
            // hidden.
            if (!TextUtils.isEmpty(editStr)) {
                mPersonalAttributeEdit.setSelection(editStr.length());
            } else {
                cleanEditViewVisible(false);
            }

            mPersonalAttributeEdit.setFocusable(true);
            mPersonalAttributeEdit.setFocusableInTouchMode(true);
            mPersonalAttributeEdit.requestFocus();
            // The keyboard opens after 200 ms, from the Timer's own thread, once focus has been
            // requested; the timer then ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    Util.openKeyboard(PersonalEditAttributeActivity.this, mPersonalAttributeEdit);
                    timer.cancel();
                }
            }, 200L);

            // Keeps the clear button visible only while the field holds text.
            mPersonalAttributeEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                @Override
                public void afterTextChanged(Editable s) {
                    cleanEditViewVisible(s.length() > 0);
                }
            });
        }
    }


    /**
     * Empties the field and hides the clear button directly, in addition to the watcher hiding it.
     */
    private void clearEditText() {
        if (mPersonalAttributeEdit != null) {
            mPersonalAttributeEdit.setText("");
            mPersonalAttributeEditClean.setVisibility(View.GONE);
        }
    }


    /**
     * Null-guarded so the call is harmless if the clear button was not found in the layout.
     */
    private void cleanEditViewVisible(boolean isVisible) {
        if (mPersonalAttributeEditClean != null) {
            mPersonalAttributeEditClean.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private UploadManager mFileUploadManager = null;

    /**
     * Save path. No network stops with a toast, and an unchanged value just closes the screen.
     * Otherwise a clone of the user entity gets the edited field and the whole profile is sent.
     */
    private void updateAttribute() {
        if (!checkNetwork()) return;

        if (!isChangeAttribute()) {
            finish();
        } else {
            // Working on a clone leaves mUserInfo untouched until the server accepts the update in
            // success.
            mNewUserEntity = (UserEntity) mUserInfo.getUser()
                    .clone();
            switch (attributeValue) {
            case 16:
                if (!checkNickNameLegal()) {
                    return;
                }
                mNewUserEntity.setNickname(mPersonalAttributeEdit.getText()
                        .toString());
                break;
            case 17:
                mNewUserEntity.setSexIsMan(mNewSexIsMan);
                break;
            case 18:
                // An empty area is sent as a single space rather than an empty string.
                if (TextUtils.isEmpty(mPersonalAttributeEdit.getText()
                        .toString())) {
                    mNewUserEntity.setArea(" ");
                } else {
                    mNewUserEntity.setArea(mPersonalAttributeEdit.getText()
                            .toString());
                }
                break;
            case 19:
                if (!checkDescLegal()) {
                    return;
                }

                // As with the area, an empty signature is sent as a single space.
                if (TextUtils.isEmpty(mPersonalAttributeEdit.getText()
                        .toString())) {
                    mNewUserEntity.setDesc(" ");
                } else {
                    mNewUserEntity.setDesc(mPersonalAttributeEdit.getText()
                            .toString());
                }
                break;
            // All three picture fields get the same URL: the current poster, or the result of the
            // last successful upload.
            case 20:
            case 21:
            case 22:
                mNewUserEntity.setLogo(mNewLogUrl);
                mNewUserEntity.setPoster(mNewLogUrl);
                mNewUserEntity.setLogo_big(mNewLogUrl);
                break;

            default:
                break;
            }
            // Same clock shift as the signature request: local seconds plus the server stamp minus
            // the local stamp.
            long new_time = System.currentTimeMillis()/1000 + (HeydoApplication.instance.getServerTimeStamp() - HeydoApplication.instance.getLocalTimeStamp());
            String t = String.valueOf(new_time);

            // Every profile field is sent, not only the edited one, so the unchanged values come
            // from the cloned entity; gender is encoded as "1" for man and "2" otherwise.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Const.Params.GUID, Util.getGuid());
            params.put(Const.Params.NICK_NAME, mNewUserEntity.getNickname());
            params.put(Const.Params.GENDER, mNewUserEntity.isMan() ? "1" : "2");
            params.put(Const.Params.AREA, mNewUserEntity.getArea());
            params.put(Const.Params.DESC, mNewUserEntity.getDesc());
            params.put(Const.Params.LOGO, mNewUserEntity.getPoster());

            // generateUrl builds the signed request URL from the template, the parameters and t.
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPDATE_USER_INFO, params, t);

            getNewTaskBuilder().setPath(url)
                    .setRequestCode(REQUEST_UPDATE_USER_INFO)
                    .build()
                    .execute();
        }
    }


    /**
     * Shows a no-network toast and returns false when there is no connection.
     */
    private boolean checkNetwork() {
        boolean isConnect = NetWorkUtil.isConnect(this);
        if (!isConnect) {
            ToastUtil.shortShow(this, R.string.str_no_network);
        }
        return isConnect;
    }


    /**
     * Rejects an empty or whitespace-only nickname, such as "   ", and one longer than 16
     * characters, each with its own toast. Returns false when the editor is missing.
     */
    private boolean checkNickNameLegal() {
        boolean isLegal = false;
        if (mPersonalAttributeEdit != null) {
            String str = mPersonalAttributeEdit.getText()
                    .toString();
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
                ToastUtil.shortShow(this, R.string.personal_nickname_empty);
            } else if (str.length() > MAX_NICKNAME_VALUE) {
                ToastUtil.shortShow(this, getString(R.string.personal_nickname_too_long,
                        MAX_NICKNAME_VALUE));
            } else {
                isLegal = true;
            }
        }
        return isLegal;

    }
    /**
     * Only the length is checked; an empty signature passes and is later sent as a space.
     */
    private boolean checkDescLegal() {
        boolean isLegal = false;
        if (mPersonalAttributeEdit != null) {
            String str = mPersonalAttributeEdit.getText()
                    .toString();
            if (str.length() > MAX_DESC_VALUE) {
                ToastUtil.shortShow(this, getString(R.string.personal_desc_too_long,
                        MAX_DESC_VALUE));
            } else {
                isLegal = true;
            }
        }
        return isLegal;

    }
    /**
     * Decides whether anything differs from the values at open. Text counts as changed when it
     * differs from a non-empty start, or when it fills an empty start: start "ab" and now "" gives
     * true, while start "" and now "" gives false. A visible portrait section replaces the text
     * result with mIsChangedLogo. A gender change is also copied into mInitSexIsMan, so a second
     * call sees no change.
     */
    private boolean isChangeAttribute() {
        boolean isChange = false;
        if (mUserInfo == null) {
            return isChange;
        }
        if (mPersonalAttributeEdit != null && mPersonalAttributeEdit.getVisibility() == View.VISIBLE) {
            String s = mPersonalAttributeEdit.getText()
                    .toString();
            if (!TextUtils.isEmpty(mInitEditStr) && !mInitEditStr.equals(s)) {
                isChange = true;
            }
            if (TextUtils.isEmpty(mInitEditStr) && !TextUtils.isEmpty(s)) {
                isChange = true;
            }
        }
        if (mPersonalAttributePortraitLayout != null && mPersonalAttributePortraitLayout.getVisibility() == View.VISIBLE) {
            isChange = mIsChangedLogo;
        }

        if (mPersonalAttributeRadioGroupLayout != null && mPersonalAttributeRadioGroupLayout.getVisibility() == View.VISIBLE) {
            if (mInitSexIsMan != mNewSexIsMan) {
                isChange = true;
                mInitSexIsMan = mNewSexIsMan;
            }
        }


        return isChange;
    }


    /**
     * A gender tap selects that row and saves at once through updateAttribute, without the Save
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.person_attribute_portrait:// 显示头像选择窗口
            showPortraitMenu();
            break;
        case R.id.personal_edit_attribute_clean:// 清除输入框的文字
            clearEditText();
            break;
        case R.id.personal_attribute_sex_woman:
            updateSexToMan(false);
            updateAttribute();
            break;
        case R.id.personal_attribute_sex_man:
            updateSexToMan(true);
            updateAttribute();
            break;
        default:

            break;
        }
    }


    private void showPortraitMenu() {
    }


    /**
     * Chains the picture steps. A gallery pick or a successful camera shot goes to crop, and the
     * crop result is saved to a file, previewed and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("biwei","onActivityResult requestCode = " + requestCode
                + "; resultCode = " + resultCode );
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectHeadPicPopwindow.REQUEST_CODE_PICK_IMAGE) {
            // 从相册选取照片
            if (data != null) {
                Uri path = data.getData();
                mSelectHeadPicPopwindow.crop(path);
            }
        } else if (requestCode == SelectHeadPicPopwindow.REQUEST_CODE_CAPTURE_CAMERA && resultCode == RESULT_OK) {
            // 拍照返回 (a cancelled camera leaves nothing to crop)
            Uri path = SelectHeadPicPopwindow.imageUri;
            // Without a shared image URI, the camera's thumbnail in the "data" extra is saved to a
            // file and that path is cropped instead.
            if (path == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data");
                    mSelectHeadPicPath = mSelectHeadPicPopwindow.savePic(photo);
                    mSelectHeadPicPopwindow.crop((Uri.parse(mSelectHeadPicPath)));
                }
            } else {
                mSelectHeadPicPopwindow.crop(path);
            }
        } else if (requestCode == SelectHeadPicPopwindow.REQUEST_CODE_CROP) {
            // 修剪照片
            if (data == null) {
                return;
            }
            if (data != null) {
                // The crop returns the bitmap in its "data" extra; when it is missing, nothing is
                // saved or uploaded.
                mBitmap = data.getParcelableExtra("data");
                if (mBitmap != null) {
                    mSelectHeadPicPath = mSelectHeadPicPopwindow.savePic(mBitmap);
                    // The preview shows the local file at once; the upload later replaces it with
                    // the returned URL, or with the current poster on failure.
                    mPersonAttributePortrait.setImageURI(Uri.parse("file://" + mSelectHeadPicPath));// 头像
                    LogUtil.e("biwei","mSelectHeadPath is " + mSelectHeadPicPath);
                    uploadHead(mSelectHeadPicPath);
                }
            }
        }
    }

    /**
     * Deletes the saved picture file once a save has succeeded; an empty path deletes nothing.
     */
    private void delSelectHeadPic() {
        if (!TextUtils.isEmpty(mSelectHeadPicPath)) {
            File file = new File(mSelectHeadPicPath);
            file.delete();
        }
    }

    // ==================上传图片
    private void log(String s) {
        // Debug logging under a fixed tag for the upload steps.
        LogUtil.d("ghc---", s);
    }

    /**
     * Most recent upload task, kept so onDestroy can cancel it by task id.
     */
    PhotoUploadTask imgUploadTask = null;
    /**
     * An empty path shows a toast and uploads nothing.
     */
    private void uploadHead(String mFilePath) {
        log("uploadHead mFilePath= " + mFilePath );
        if (TextUtils.isEmpty(mFilePath)) {
            ToastUtil.shortShow(this,"请先选择文件");
            return;
        }
        upLoadImg(mFilePath);
    }


    private void upLoadImg(String mFilePath) {
        // Without a signature nothing can be uploaded: the failure is shown and the preview goes
        // back to the picture that a save keeps.
        if (TextUtils.isEmpty(mSign)) {
            ToastUtil.shortShow(this, "上传结果:失败!");
            if (mNewLogUrl != null) {
                mPersonAttributePortrait.setImageURI(Uri.parse(mNewLogUrl));
            }
            return;
        }
        log("upLoadImg mFilePath " + mFilePath);

       // The progress dialog stays open until a success or failure callback closes it on the main
       // thread.
       showProgressDialog(true);

        imgUploadTask =
                new PhotoUploadTask(mFilePath, new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(final FileInfo result) {

                        log("upload succeed: " + result.url);

                        // Results are handed to the main thread through mMainHandler before any
                        // field or view changes.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Setting this flag is what lets a later save pass
                                // isChangeAttribute, and mNewLogUrl becomes the picture that save
                                // sends.
                                mIsChangedLogo = true;
                                mNewLogUrl = result.url;

                                closeProgressDialog();
                                if (result.url != null) {
                                    mPersonAttributePortrait.setImageURI(Uri.parse(result.url));
                                }
                            }
                        });
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {

                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {

                    }

                    // On failure mIsChangedLogo and mNewLogUrl keep their values, so a save sends
                    // the previous picture, while the preview returns to the current poster.
                    @Override
                    public void onUploadFailed(int errorCode, final String errorMsg) {


                        LogUtil.e("biwei","errorcode is " + errorCode);
                        LogUtil.e("biwei","error message is " + errorMsg);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                closeProgressDialog();

                                ToastUtil.shortShow(PersonalEditAttributeActivity.this, "上传结果:失败!");
                                if (mUserInfo.getUser()
                                        .getPoster() != null) {
                                    mPersonAttributePortrait.setImageURI(
                                            Uri.parse(mUserInfo.getUser()
                                                    .getPoster()));
                                }
                            }
                        });
                    }
                });
        // The task uploads into the named bucket with mSign as its auth, through the manager
        // created in initPortrait.
        imgUploadTask.setBucket("hdlive");
        imgUploadTask.setAuth(mSign);
        mFileUploadManager.upload(imgUploadTask);
    }


    // ==================上传图片结束
}
