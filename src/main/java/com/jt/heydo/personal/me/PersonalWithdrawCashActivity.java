/*
 * Lets the user withdraw ticket income as cash to an Alipay account. initData draws cached values
 * and starts two requests: a user-info refresh and a ticket-to-money rate. An accepted user
 * refresh triggers another rate request with the new ticket count, and an accepted rate reply sets
 * mMaxWithdrawalValue. Tapping withdraw runs the amount, account and name checks, each storing its
 * validated text in a field; a confirmation dialog then shows those fields and its OK button sends
 * the withdrawal. A successful withdrawal shows a dialog whose OK finishes the screen.
 */
package com.jt.heydo.personal.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.RateMoneyEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.WithdrawEntity;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public class PersonalWithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes routed by success and mistake.
     */
    private final static int REQUEST_GET_USER_INFO = 0x40;
    private final static int REQUEST_WITHDRAW = 0x41;
    private final static int REQUEST_TICKET_RATE_MONEY = 0x42;

    /**
     * Inclusive lower bound used by checkWithdrawalAmountLegal and shown in its toast.
     */
    private final static int WITHDRAW_MIN_VALUE = 10; // in RMB.

    private TextView mCurrentTicketView;
    private TextView mCurrentCashView;
    private TextView mWithdrawalBtn;
    private EditText mWithdrawalEditText;
    private EditText mIpayEditText;
    private EditText mWithdrawalNameEditText;

    private UserEntity mUserEntity;

    /**
     * Inclusive upper bound for the amount, taken from the rate reply's money as an int; it is 0
     * until that reply is accepted, so before then any amount of at least 10 is rejected as too
     * much.
     */
    private int mMaxWithdrawalValue;

    /**
     * Validated inputs written by the check methods and read by the confirm dialog and withdrawal;
     * they keep the last accepted values.
     */
    String mAlipayAccount = "";
    String mAlipayName = "";
    String mWithdrawAmount = "";

    @Override
    protected int findViewById() {
        return R.layout.personal_withdraw_cash_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_withdraw_cash);
    }

    @Override
    protected void initView(View rootView) {
        mCurrentTicketView = (TextView) findViewById(R.id.personal_withdraw_current_ticket);
        mCurrentCashView = (TextView) findViewById(R.id.personal_withdraw_current_cash);
        mWithdrawalEditText = (EditText) findViewById(R.id.personal_withdraw_cash);
        mIpayEditText = (EditText) findViewById(R.id.personal_withdraw_pay_account);
        mWithdrawalNameEditText = (EditText) findViewById(R.id.personal_withdraw_name);

        findViewById(R.id.personal_withdraw).setOnClickListener(this);
        findViewById(R.id.personal_withdraw_protocol).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUserEntity = HeydoApplication.instance.getMyselfUserInfo().getUser();
        String uid = mUserEntity.get_uid();
        // Uses the uid of the cached entity to request fresh user info.
        loadUserInfo(REQUEST_GET_USER_INFO, uid);
        loadTicketRateMoney();
        // Draws the cached ticket count and the current maximum (0 at first) while both requests
        // are pending.
        updateUI();
    }

    private void withdrawalAndCheckLegal() {
        // && stops at the first failing check, so only one toast shows and the later fields are
        // not stored.
        if (checkWithdrawalAmountLegal() && checkAlipayAccountLegal() && checkWithdrawalNameLegal()) {
            showWithdrawAlertDialog();
        }
    }

    private void showWithdrawAlertDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.withdrawal_info_body, null);
        ((TextView) view.findViewById(R.id.withdraw_info_amount)).setText(mWithdrawAmount);
        ((TextView) view.findViewById(R.id.withdraw_info_account)).setText(mAlipayAccount);
        ((TextView) view.findViewById(R.id.withdraw_info_name)).setText(mAlipayName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                withdrawal();
            }
        });
        // Give up only closes the dialog; only OK submits.
        builder.setNegativeButton(R.string.str_give_up, null);
        builder.setTitle(R.string.withdrawal_info_title);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * withdrawn money.
     */
    private void withdrawal() {
        // The progress dialog is closed in both the REQUEST_WITHDRAW success and mistake branches.
        showProgressDialog(false);
        String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        // Fill-in type and platform are fixed values sent as given.
        params.put(Const.Params.FILL_IN_TYPE, "0");
        params.put(Const.Params.ALIPAY_ACCOUNT, mAlipayAccount);
        params.put(Const.Params.NAME, mAlipayName);
        params.put(Const.Params.MONEY, mWithdrawAmount);
        params.put(Const.Params.PLATFORM, "1");
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_WITHDRAW, params, timeStamp);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_WITHDRAW).build().execute();
    }


    private void loadTicketRateMoney() {
        // Nothing to rate without a user entity.
        if (mUserEntity == null)
            return;

        String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        // Rates the ticket count held at call time, so the call made after a user refresh uses the
        // fresh count.
        params.put(Const.Params.TICKET, ""+mUserEntity.getTicket());
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_TICKET_RATE_MONEY, params, timeStamp);
        getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_TICKET_RATE_MONEY).build().execute();
    }

    private boolean checkWithdrawalAmountLegal() {
        boolean result = false;
        if (mWithdrawalEditText != null) {
            String curValue = mWithdrawalEditText.getText().toString();
            // Empty input gets its own toast.
            if (TextUtils.isEmpty(curValue)) {
                ToastUtil.shortShow(this, R.string.withdrawal_value_empty);
            } else if (TextUtils.isDigitsOnly(curValue)) {
                int iCurValue;
                try {
                    // Digit strings beyond int range, e.g. "3000000000", throw here and are
                    // reported as too much.
                    iCurValue = Integer.valueOf(curValue);
                } catch (NumberFormatException e) {
                    // too many digits for an int
                    ToastUtil.shortShow(this, R.string.withdrawal_value_too_much);
                    return false;
                }
                // Accepted range is 10 through mMaxWithdrawalValue inclusive; with a max of 25, 9
                // is too small, 26 too much and 25 passes.
                if (iCurValue < WITHDRAW_MIN_VALUE) {
                    ToastUtil.shortShow(this, getString(R.string.withdrawal_value_too_less, WITHDRAW_MIN_VALUE));
                } else if (iCurValue > mMaxWithdrawalValue) {
                    ToastUtil.shortShow(this, R.string.withdrawal_value_too_much);
                } else {
                    // Stores the original text, so "010" passes as 10 but is sent and shown as
                    // "010".
                    mWithdrawAmount = curValue;
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean checkAlipayAccountLegal() {
        boolean result = false;
        if (mIpayEditText != null) {
            String payAccount = mIpayEditText.getText().toString();
            if (TextUtils.isEmpty(payAccount)) {
                ToastUtil.shortShow(this, R.string.withdrawal_address_empty);
            } else {
                mAlipayAccount = payAccount;
                result = true;
            }
        }
        return result;
    }

    private boolean checkWithdrawalNameLegal() {
        boolean result = false;
        if (mWithdrawalNameEditText != null) {
            String payName = mWithdrawalNameEditText.getText().toString();
            if (TextUtils.isEmpty(payName)) {
                ToastUtil.shortShow(this, R.string.withdrawal_name_empty);
            } else {
                mAlipayName = payName;
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void updateUI() {
        // Shows the entity's ticket count and the maximum cash through the yuan format string.
        mCurrentTicketView.setText("" + mUserEntity.getTicket());
        mCurrentCashView.setText(getString(R.string.withdraw_yuan, mMaxWithdrawalValue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_withdraw:
                withdrawalAndCheckLegal();
                break;
            case R.id.personal_withdraw_protocol:
                showWithdrawProtocolDialog();
                break;
        }
    }

    @Override
    public void success(int requestCode, String content) {
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                UserEntity userEntity = Dao.getUserInfo(content);
                // A rejected reply keeps the cached entity and, unlike the failure branch in
                // mistake, makes no rate request.
                if (!userEntity.isSucc()) {
                    return;
                }
                mUserEntity = userEntity;
                updateUI();
                // Re-rates with the refreshed ticket count; this reply may arrive before or after
                // the one from initData.
                loadTicketRateMoney();
                break;
            case REQUEST_WITHDRAW:
                closeProgressDialog();
                WithdrawEntity withdrawEntity = Dao.getWithdrawResult(content);
                // Both outcomes of the parsed result go through showWithdrawResult.
                showWithdrawResult(withdrawEntity.isSucc(), withdrawEntity.getDesc());
                break;
            case REQUEST_TICKET_RATE_MONEY:
                RateMoneyEntity rateMoneyEntity = Dao.getTicketRateMoney(content);
                if (rateMoneyEntity.isSucc()) {
                    // The cast truncates, e.g. 12.9 gives a maximum of 12.
                    mMaxWithdrawalValue = (int) rateMoneyEntity.getMoney();
                    updateUI();
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String reason) {
        // A failed rate request has no case here, so the maximum keeps its previous value.
        switch (requestCode) {
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // IF get user's information fail, also display UI.
                updateUI();
                // Still requests the rate, using the cached ticket count.
                loadTicketRateMoney();
                break;
            case REQUEST_WITHDRAW:
                closeProgressDialog();
                // The network failure reason is shown in the failure toast.
                showWithdrawResult(false, reason);
                break;
        }
    }

    private void showWithdrawResult(boolean isSuccess, String errorMsg) {
        if (isSuccess) {
            showWithdrawResultWithDialog();
        } else {
            // The toast prefixes either the server's desc or the network reason.
            ToastUtil.shortShow(this, "提现失败:" + errorMsg);
        }
    }

    /**
     * 显示 "提现成功" Dialog
     */
    private void showWithdrawResultWithDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When launched from PersonalIncomeActivity, finishing triggers its
                // onActivityResult reload.
                PersonalWithdrawCashActivity.this.finish();
            }
        });
        builder.setMessage(R.string.withdrawal_result_ok_desc);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * show the protocol of withdraw cash to user.
     */
    private void showWithdrawProtocolDialog() {
        // Static text only; OK just dismisses.
        new AlertDialog.Builder(this).setTitle(R.string.withdraw_instruction)
                .setMessage(R.string.withdraw_instruction_content)
                .setPositiveButton(R.string.str_ok, null).create().show();
    }
}
