/*
 * Drives a screen that either lists top-up packages to buy or, when started with the from_exchange
 * extra, shows exchange labels. initData always requests the user's info and then loads either the
 * exchange list or the pay list, each behind a progress dialog. Every successful reply stores its
 * result and calls updateUI, which sets the balance and rebuilds the package adapter from
 * mTopUpList. Tapping a price opens PayActivity for a result, and its return reloads user info. A
 * successful user-info reply is written into the app-wide UserInfo and posted on EventBus.
 */
package com.jt.heydo.personal.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.view.ListViewForInner;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.ExchangeEntity;
import com.jt.heydo.data.model_new.TopUpPackageEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.pay.ui.PayActivity;
import com.jt.heydo.uitl.SignatureGenerator;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class TopUpExchangeActivity extends BaseActivity {
    /**
     * The three request codes route replies to matching cases in success and mistake.
     */
    private static final int REQUEST_GET_PAY_LIST = 31;

    private static final int REQUEST_GET_EXCHANGE_LIST = 32;

    private static final int REQUEST_GET_USER_INFO = 30;

    private List<TopUpPackageEntity> mTopUpList = null;

    private List<ExchangeEntity> mExchangeList = null;

    private UserEntity mUserEntity;

    private TextView mPersonalBalanceView;

    private TextView mPersonalBalanceDescView;

    private TextView mPayDescView;
    /**
     * Set once in initData; it chooses the labels, which list is loaded, whether the balance is
     * shown and what a price tap does.
     */
    private boolean mIsFromExchange = false;

    private UserInfo mUserInfo;

    private ListViewForInner mTopUpPackageList;

    private TextView mRechargeFeedback;
    @Override
    protected int findViewById() {
        return R.layout.pay_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_pay);
    }

    @Override
    protected void initView(View view) {
        mPersonalBalanceView = (TextView) findViewById(R.id.personal_balance_value);
        mPersonalBalanceDescView = (TextView) findViewById(R.id.personal_balance_desc);
        mPayDescView = (TextView) findViewById(R.id.pay_desc);
        mTopUpPackageList = (ListViewForInner) findViewById(R.id.pay_list);
        mRechargeFeedback = (TextView)findViewById(R.id.tv_recharge_feedback);
        // Underlines the feedback link text.
        mRechargeFeedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        mUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        // Without the extra, the screen stays in top-up mode.
        if(getIntent() != null && getIntent().getExtras() != null){
            mIsFromExchange = getIntent().getExtras().getBoolean("from_exchange",false);
        }
        // The user request is sent in both modes, so its reply and the list reply can arrive in
        // either order; updateUI is run after each.
        loadUserInfo(REQUEST_GET_USER_INFO);
        if(mIsFromExchange){
            mPersonalBalanceDescView.setText(R.string.personal_exchange_desc);
            mPayDescView.setText(R.string.exchange_desc);
            // Clears the balance view's drawables in exchange mode.
            mPersonalBalanceView.setCompoundDrawables(null,null,null,null);
            loadExchangeList();
        }else {
            loadPayList();
        }

        mRechargeFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherActivity.gotoFeedbackActivity(TopUpExchangeActivity.this);
            }
        });
    }

    @Override
    public void mistake(int requestJob, FProtocol.NetDataProtocol.ResponseStatus error, String msg) {
        // The base handling runs first; each of the three requests then only closes its progress
        // dialog.
        super.mistake(requestJob, error, msg);

        switch (requestJob){
            case REQUEST_GET_EXCHANGE_LIST:
                closeProgressDialog();
                break;
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
            break;
            case REQUEST_GET_PAY_LIST:
                closeProgressDialog();
                break;
        }
    }

    @Override
    public void success(int requestJob, String data) {
        switch(requestJob){
            case REQUEST_GET_EXCHANGE_LIST:
                closeProgressDialog();
                mExchangeList = Dao.getExchangeList(data);
                updateUI();
                break;
            case REQUEST_GET_USER_INFO:
                closeProgressDialog();
                // mUserEntity is stored even when isSucc is false, so a later list reply's
                // updateUI may still show its diamond count.
                mUserEntity = Dao.getUserInfo(data);
                if(mUserEntity.isSucc()){
                    updateUI();
                    // The fresh user is set on the app-wide UserInfo, announced to EventBus
                    // subscribers and stored back in HeydoApplication.
                    mUserInfo.setUser(mUserEntity);
                    EventBus.getDefault().post(new Event.UserInfoEvent(mUserInfo));
                    HeydoApplication.instance.setMyselfUserInfo(mUserInfo);
                }
                break;
            case REQUEST_GET_PAY_LIST:
                closeProgressDialog();
                mTopUpList = Dao.getTopUpPackageList(data);
                updateUI();
                break;
            default:
                break;
        }
    }

    private void loadExchangeList(){
        showProgressDialog(true);
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("guid", Util.getGuid());
        // The URL template itself is signed, then filled in with guid, timestamp and signature in
        // that order by String.format.
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_EXCHANGE_LIST, hashMap, _t_);
        getNewTaskBuilder()
                .setPath(String.format(Const.FcUrls.URL_GET_EXCHANGE_LIST, Util.getGuid(), _t_,_s_))
                .setRequestCode(REQUEST_GET_EXCHANGE_LIST).build()
                .execute();
    }

    private void loadPayList(){
        showProgressDialog(true);
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put(Const.Params.GUID, Util.getGuid());
        hashMap.put(Const.Params.PLATFORM, "1");
        // Unlike the exchange request, the signed URL here comes straight from generateUrl.
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_GET_PAY_LIST,hashMap,_t_);
        getNewTaskBuilder()
                .setPath(url)
                .setRequestCode(REQUEST_GET_PAY_LIST).build()
                .execute();
    }

    @Override
    protected void updateUI() {
        // The balance shows the diamond count, but only in top-up mode.
        if(mUserEntity!=null&&!mIsFromExchange){
            mPersonalBalanceView.setText(mUserEntity.getDiamond()+"");
        }

        // A new adapter is made on every call, so each reply rebinds the whole list; before the
        // list arrives the adapter reports zero rows.
        TopUpPackageAdapter adapter = new TopUpPackageAdapter(this);
        if(mTopUpList!=null){
            adapter.setData(mTopUpList,mIsFromExchange);
        }
        if(mExchangeList!=null){

        }
        mTopUpPackageList.setAdapter(adapter);
        // The feedback link appears only after the first successful reply.
        mRechargeFeedback.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // User info is reloaded after any returning activity, whatever the result code, so the
        // balance reflects a completed payment.
        loadUserInfo(REQUEST_GET_USER_INFO);
    }

    /**
     * Binds each top-up package to a row with its diamond amount and a clickable price.
     */
    private class TopUpPackageAdapter extends BaseAdapter {
        private List<TopUpPackageEntity> topUpList;
        private Context mContext;
        private boolean isFromChange;
        /**
         * Non-whole prices are shown with two decimals.
         */
        private DecimalFormat format = new DecimalFormat("#0.00");

        public TopUpPackageAdapter(Context context){
            mContext = context;
        }

        public void setData(List<TopUpPackageEntity> topUpList,boolean isFromChange){
            this.topUpList = topUpList;
            this.isFromChange = isFromChange;
        }

        @Override
        public int getCount() {
            // Before setData the count is 0, so getView is never reached with a null list.
            return topUpList!=null?topUpList.size():0;
        }

        @Override
        public Object getItem(int i) {
            return topUpList!=null?topUpList.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and their views are cached in the tag; recycled rows reuse
            // them.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.top_up_package_item,null);
                viewHolder = new ViewHolder();
                viewHolder.diamond_and_diamond = (TextView) convertView.findViewById(R.id.diamond_value_and_diamond);
                viewHolder.pay = (TextView) convertView.findViewById(R.id.pay_value);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TopUpPackageEntity entity = (TopUpPackageEntity) getItem(i);
            viewHolder.diamond_and_diamond.setText(getString(R.string.diamond,entity.getDiamon()));
            // Money is in cents; whole amounts are shown without decimals
            float fValue = entity.getMoney()/100f;
            String strValue;
            // For example, 600 cents gives 6.0 and prints "6", 650 gives "6.50", and 50 is below
            // 1.0 and gives "0.50".
            if (fValue >= 1.0f && entity.getMoney() % 100 ==0) {
                strValue = String.valueOf((int) fValue);
            } else {
                strValue = format.format(fValue);
            }
            viewHolder.pay.setText(getString(R.string.yuan,strValue));
            // A new listener is set on every bind, so a recycled row always acts on the package it
            // currently shows.
            viewHolder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isFromChange){
                        goToTicket(entity);
                    }else{
                        gotoPay(entity);
                    }
                }
            });
            return convertView;
        }

        private void goToTicket(TopUpPackageEntity entity){
            // Exchange mode only shows a short toast with the package money.
            ToastUtil.shortShow(mContext, "开发中票房兑换 "+entity.getMoney());
        }

        private void gotoPay(TopUpPackageEntity entity){
            Intent intent = new Intent(TopUpExchangeActivity.this, PayActivity.class);
            intent.putExtra("good_entity", entity);
            // Request code 0 is not checked; onActivityResult reloads user info for any return.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Caches row views for TopUpPackageAdapter; getView fills diamond_and_diamond and pay.
     */
    private class ViewHolder{
        private TextView diamond;
        private TextView diamond_and_diamond;
        private TextView pay;
    }



}
