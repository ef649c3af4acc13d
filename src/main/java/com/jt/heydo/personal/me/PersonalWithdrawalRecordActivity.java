/*
 * Shows the user's withdrawal history: a total amount above a list that loads in pages of 20.
 * initData asks for page 1 behind a progress dialog. On success the total is set and a
 * RecordAdapter is built, or the empty view is shown. When the adapter binds the last row of a
 * full page, it calls loadWithdrawalRecord(true) for the next page, and success appends those
 * rows. mLoadingMore is set by that request and cleared by either of its callbacks, so only one
 * further page is asked for at a time.
 */
package com.jt.heydo.personal.me;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.DateHelper;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.WithDrawRecordEntity;
import com.jt.heydo.data.model_new.WithdrawRecordItemEntity;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;
import java.util.List;

public class PersonalWithdrawalRecordActivity extends BaseActivity {
    /**
     * Request code for page 1; success and mistake use it to tell the first page from further
     * pages.
     */
    private static final int REQUEST_WITHDRAWAL_RECORD = 48;

    private static final int REQUEST_WITHDRAWAL_RECORD_MORE = 49;

    private TextView mWithdrawRecordAmountView;

    private ListView mWithdrawRecordListView;

    private RecordAdapter mAdapter;

    /**
     * Rows per page, sent to the server and reused by the adapter to spot the last row of a full
     * page.
     */
    private static final int DEFAULT_PAGE_COUNT = 20;

    private TextView mWithdrawRecordEmpty;

    /** A further page is on its way; binding the last row again asks for no other. */
    private boolean mLoadingMore;

    @Override
    protected int findViewById() {
        return R.layout.withdrawal_record_activity;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_withdrawal_record);
    }

    @Override
    protected void initView(View view) {
        mWithdrawRecordAmountView = (TextView) findViewById(R.id.withdraw_record_amount_value);
        mWithdrawRecordListView = (ListView) findViewById(R.id.withdraw_record_list);
        mWithdrawRecordEmpty = (TextView) findViewById(R.id.withdraw_record_empty);
    }

    @Override
    protected void initData() {
        loadWithdrawalRecord(false);
    }

    @Override
    public void success(int requestJob, String data) {
        boolean isEmpty=false;
        boolean isEmptyMore=false;
        switch (requestJob){
            case REQUEST_WITHDRAWAL_RECORD:
                closeProgressDialog();
                // If the parsed entity is null, neither the total nor the empty view is touched
                // and the progress dialog just closes.
                WithDrawRecordEntity entity = Dao.getWithdrawRecord(data);
                if (entity != null) {
                    mWithdrawRecordAmountView.setText("¥" + entity.getTotal());
                    List<WithdrawRecordItemEntity> lists = entity.getResults();
                    // Zero items or a null list count as empty; no adapter is created then, so no
                    // row is bound and no further page can be requested.
                    isEmpty = lists == null || lists.size() <= 0;
                    if (!isEmpty) {
                        mAdapter = new RecordAdapter(this,lists);
                        mWithdrawRecordListView.setAdapter(mAdapter);
                    }
                    showEmptyView(isEmpty);
                }
                break;
            case REQUEST_WITHDRAWAL_RECORD_MORE:
                // Cleared before parsing, so a later bind of a page's last row may request again
                // even if this reply was empty.
                mLoadingMore=false;
                WithDrawRecordEntity entityMore = Dao.getWithdrawRecord(data);
                // A null entity is treated like an empty page.
                List<WithdrawRecordItemEntity> listsMore = entityMore != null ? entityMore.getResults() : null;
                isEmptyMore = listsMore == null || listsMore.size() <= 0;
                if (!isEmptyMore) {
                    mAdapter.addDatas(listsMore);
                    // The adapter is kept and extended rather than replaced, so the list keeps its
                    // scroll position.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void showEmptyView(boolean visibility){
        mWithdrawRecordEmpty.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * A first-page failure shows the empty view; a failed further page leaves the list as it is,
     * and binding its last row again asks once more.
     */
    @Override
    public void mistake(int requestJob, FProtocol.NetDataProtocol.ResponseStatus error, String msg) {
        switch (requestJob){
            case REQUEST_WITHDRAWAL_RECORD:
                closeProgressDialog();
                showEmptyView(true);
                break;
            case REQUEST_WITHDRAWAL_RECORD_MORE:
                mLoadingMore=false;
                break;
        }
    }

    /**
     * Only the adapter's row binding passes isMore true, so mAdapter exists whenever its page is
     * read.
     */
    private void loadWithdrawalRecord(final boolean isMore){
        int page=1;
        int requestCode=REQUEST_WITHDRAWAL_RECORD;
        if(isMore){
            // The next page is one past the adapter's getPage().
            page=mAdapter.getPage()+1;
            requestCode=REQUEST_WITHDRAWAL_RECORD_MORE;
            mLoadingMore=true;
        }else{
            // Only the first page shows the dialog; both callbacks close it under
            // REQUEST_WITHDRAWAL_RECORD.
            showProgressDialog(true);
        }
        // Estimates server time in seconds: the server timestamp plus the local seconds passed
        // since the local timestamp, e.g. 1000 + (1005 - 990) = 1015.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> params = new HashMap<>();
        params.put(Const.Params.PAGE,String.valueOf(page));
        params.put(Const.Params.PAGE_COUNT,String.valueOf(DEFAULT_PAGE_COUNT));
        params.put("guid", Util.getGuid());
        // SignatureGenerator builds the full request URL from the base URL, page parameters and
        // this timestamp.
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_WITHDRAWAL_RECORD,params,_t_);
        getNewTaskBuilder().setPath(url)
                .setRequestCode(requestCode).build()
                .execute();
    }

    class RecordAdapter extends BaseAdapterNew<WithdrawRecordItemEntity>{
        public RecordAdapter(Context context, List<WithdrawRecordItemEntity> mDatas) {
            super(context, mDatas);
        }

        @Override
        protected int getResourceId(int Position) {
            return R.layout.withdraw_record_item;
        }

        @Override
        protected void setViewData(View convertView, int position) {
            WithdrawRecordItemEntity entity = getItem(position);
            TextView money = ViewHolder.get(convertView,R.id.withdraw_record_money);
            TextView date = ViewHolder.get(convertView,R.id.withdraw_record_date);
            TextView status = ViewHolder.get(convertView,R.id.withdraw_record_status);

            // The span colours from index 2 to the end of the formatted money text; the first two
            // characters keep the default colour.
            SpannableStringBuilder ss = new SpannableStringBuilder(getString(R.string.money,entity.getMoney()));
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_4)),2,ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            money.setText(ss);
            // Rows whose status matches the fail string get a hard-coded colour; any other status
            // uses font_1.
            if(entity.getStatus().equals(getString(R.string.fail))){
                status.setTextColor(0xFFFD6867);
            }else{
                status.setTextColor(getResources().getColor(R.color.font_1));
            }
            status.setText(entity.getStatus());

            // Withdraw time is in seconds and is multiplied by 1000 into milliseconds for
            // formatting.
            date.setText(DateHelper.getStringFormat2(entity.getWithdraw_time()*1000l));

            // Reaching the last item of a full page requests the next page, unless it is already
            // on its way
            if((position+1)%DEFAULT_PAGE_COUNT==0 && !mLoadingMore){
                loadWithdrawalRecord(true);
            }
        }
    }
}
