/*
 * Shows the signed-in user's level and a bar of experience progress toward the next level.
 * initData takes the user from the application object and, if it has a level id, requests
 * next-level info. success parses the response, and updateUI writes the current grade back into
 * the shared user, broadcasts it on EventBus, stores it in the application and sizes the bar. The
 * two request codes close the progress dialog on both success and failure.
 */
package com.jt.heydo.personal.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.DeviceUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.NextLevelEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.uitl.SignatureGenerator;
import com.jt.heydo.uitl.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 等级
 */
public class UserLevelActivity extends BaseActivity {

    private View level_total;//总长度
    /**
     * Filled part of the bar; updateUI sets its width in pixels and makes it visible.
     */
    private View level_current;//当前经验长度
    private TextView level;//等级

    /**
     * The application-wide user info, changed in place and republished whenever the level changes.
     */
    private UserInfo mUserInfo;
    private UserEntity mUserEntity;
    private NextLevelEntity mNextLevelEntity;

    private static final int REQUEST_GET_USER_INFO = 20;
    private static final int REQUEST_GET_NEXT_LEVEL_INFO = 21;

    @Override
    protected int findViewById() {
        return R.layout.user_level_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_user_level);
    }

    @Override
    protected void initView(View rootView) {
        level_total = findViewById(R.id.level_total);
        level_current = findViewById(R.id.level_current);
        level = (TextView) findViewById(R.id.level);
    }

    @Override
    protected void initData() {
        mUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        mUserEntity = mUserInfo.getUser();
        loadNexLevelInfo();
    }

    /**
     * Failures only dismiss the progress dialog; the bar keeps whatever state it had.
     */
    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                break;
            case REQUEST_GET_NEXT_LEVEL_INFO:
                closeProgressDialog();
                break;
        }
    }

    @Override
    public void success(int requestCode, String data) {
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // On a successful user refresh, the new profile replaces the shared one,
                // next-level info is reloaded for its level id, and the change is broadcast.
                mUserEntity = Dao.getUserInfo(data);
                if (mUserEntity.isSucc()) {
                    updateUI();
                    mUserInfo.setUser(mUserEntity);
                    loadNexLevelInfo();
                    EventBus.getDefault().post(new Event.UserInfoEvent(mUserInfo));
                    HeydoApplication.instance.setMyselfUserInfo(mUserInfo);
                    level.setText(getString(R.string.level, mUserEntity.getLevel_desc()));
                }
                break;
            case REQUEST_GET_NEXT_LEVEL_INFO:
                closeProgressDialog();
                mNextLevelEntity = Dao.getNextLevelInfo(data);
                if (mNextLevelEntity.isSucc()) {
                    updateUI();
                }
                break;
        }
    }

    private void loadNexLevelInfo() {
        // Reads the user stored inside mUserInfo, whose level_desc updateUI overwrites with the
        // current grade.
        String levelId = mUserInfo.getUser().getLevel_desc();
        // With no level id there is nothing to ask for, so no request is sent and no progress shown.
        if (TextUtils.isEmpty(levelId)) return;
        showProgressDialog(true);
        String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        params.put("level_id", levelId);
        // The signature covers the method, the URL template, the guid and level id, and the
        // timestamp; the same timestamp string is then placed into the URL.
        String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_NEXT_LEVEL_INFO, params, timestamp);
        // The format arguments fill the template in order: level id, guid, timestamp, signature.
        getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_NEXT_LEVEL_INFO,
                levelId,
                Util.getGuid(),
                timestamp,
                signature)).setRequestCode(REQUEST_GET_NEXT_LEVEL_INFO)
                .build().execute();
    }

    @Override
    protected void updateUI() {
        // The grade reported by the server replaces level_desc, so the shared user and later
        // next-level requests use it.
        int grade = mNextLevelEntity.getCurrentLevelInfo().getGrade();
        mUserInfo.getUser().setLevel_desc(String.valueOf(grade));
        EventBus.getDefault().post(new Event.UserInfoEvent(mUserInfo));
        HeydoApplication.instance.setMyselfUserInfo(mUserInfo);
        level.setText(getString(R.string.level, grade));
        level_current.setVisibility(View.VISIBLE);
        // Track width in pixels is the screen width minus 85dp.
        int width = DeviceUtil.getWidth(this) - DeviceUtil.dp_to_px(this, 85);

        if (mNextLevelEntity != null) {
            long curValueMax = mNextLevelEntity.getNextLevelInfo().getExperience();
            long curValueMin = mNextLevelEntity.getCurrentLevelInfo().getExperience();
            long curValue = mNextLevelEntity.getCurrent_experience();
            // Fraction of the way from the current level's threshold to the next one: with a width
            // of 600px, thresholds 100 and 300 and experience 150, the bar is 600*50/200 = 150px.
            int blueBarwidth = (int) (width * (curValue - curValueMin) / (curValueMax - curValueMin));
            // A floor of 20dp keeps the filled bar visible at the very start of a level.
            if (blueBarwidth < Utils.dip2px(this, 20.0f)) {
                blueBarwidth = Utils.dip2px(this, 20.0f);
            }
            ViewGroup.LayoutParams params = level_current.getLayoutParams();
            params.width = blueBarwidth;
            level_current.setLayoutParams(params);
        }
    }


}
