/*
 * Shows the signed-in user's current and total ticket counts and refreshes them from the server.
 * initData takes the cached user info from the application and requests fresh data with
 * REQUEST_GET_USER_INFO. success parses the reply, redraws both counts, then copies the new entity
 * into the cached UserInfo, posts a UserInfoEvent and stores the info back in the application.
 * Returning from any screen launched here, such as the withdraw screen, repeats the request.
 */
package com.jt.heydo.personal.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;

import de.greenrobot.event.EventBus;

public class PersonalIncomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that success and mistake match on; both ignore any other code.
     */
    private final static int REQUEST_GET_USER_INFO = 0x1e;

    /**
     * Application-wide user info; it is updated in place with each accepted reply before being
     * posted and stored back.
     */
    private UserInfo mUserInfo;
    /**
     * Null until the first reply arrives.
     */
    private UserEntity mUserEntity;
    private TextView mPersonIncomeValueView;
    private TextView mPersonTotalIncomeValueView;

    @Override
    protected int findViewById() {
        return R.layout.personal_income_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_user_income);
    }

    @Override
    protected void initView(View rootView) {
        mPersonIncomeValueView = (TextView)rootView.findViewById(R.id.personal_income_value);
        mPersonTotalIncomeValueView = (TextView)rootView.findViewById(R.id.personal_total_income_value);

        rootView.findViewById(R.id.personal_income_withdraw_cash).setOnClickListener(this);
        rootView.findViewById(R.id.personal_income_see_the_withdrawal_record).setOnClickListener(this);
        rootView.findViewById(R.id.personal_income_common_problem).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        loadUserInfo(REQUEST_GET_USER_INFO);
    }

    @Override
    protected void updateUI() {
        // Before the first reply the entity is null, so nothing is drawn and the layout's own text
        // stays.
        if(mUserEntity == null)
            return;

        mPersonIncomeValueView.setText(String.valueOf(mUserEntity.getTicket()));
        mPersonTotalIncomeValueView.setText(String.valueOf(mUserEntity.getTotal_ticket()));
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String reason) {
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                // A failed refresh only closes the progress dialog; the counts keep their previous
                // text.
                closeProgressDialog();
                break;
        }
    }

    @Override
    public void success(int requestCode, String content) {
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                mUserEntity = Dao.getUserInfo(content);
                // A reply that isSucc rejects returns before redrawing, posting or storing
                // anything.
                if (!mUserEntity.isSucc())
                    return;
                updateUI();

                // The cached info is updated before posting, so subscribers such as
                // PersonalInfoActivity receive the new values.
                mUserInfo.setUser(mUserEntity);
                // notify subscribers of the updated user info.
                EventBus.getDefault().post(new Event.UserInfoEvent(mUserInfo));
                // update user in the application.
                HeydoApplication.instance.setMyselfUserInfo(mUserInfo);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever the request or result code, so returning from the withdraw screen
        // (launched below with code 0) brings fresh counts.
        loadUserInfo(REQUEST_GET_USER_INFO);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_income_withdraw_cash:
                Intent intent = new Intent(this, PersonalWithdrawCashActivity.class);
                startActivityForResult(intent, 0x00);
                break;
            case R.id.personal_income_see_the_withdrawal_record:
                LauncherActivity.gotoSpecifiedActivity(this, PersonalWithdrawalRecordActivity.class);
                break;
            case R.id.personal_income_common_problem:
                LauncherActivity.gotoWebViewActivity(this, Const.FcUrls.URL_COMMON_PROBLEM, getString(R.string.income_common_problem));
                break;
        }
    }
}
