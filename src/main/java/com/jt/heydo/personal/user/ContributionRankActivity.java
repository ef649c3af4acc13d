/*
 * Shows a paged contribution ranking for a user, with the total ticket count passed in the intent
 * shown at the top. onCreate inflates the layout itself, then initData picks the user and requests
 * page 1. The success callback builds a new adapter for a first page or appends to it for later
 * pages. Pull-up-to-load stays enabled only while the server returns full pages. The logged-in
 * user is removed from every page before display, and each request carries a time value and
 * signature that SignatureGenerator computes from the request parameters.
 */
package com.jt.heydo.personal.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.uitl.SignatureGenerator;
import com.jt.heydo.uitl.Utils;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用户/主播--贡献榜
 */
public class ContributionRankActivity extends BaseActivity {
    private static final int REQUEST_CONTRIBUTE_TICKET_RANK = 0x30;
    private static final int REQUEST_CONTRIBUTE_TICKET_RANK_MORE = 0x31;
    FootLoadingListView mLiveListView;
    ContributionRankAdapter mContributionRankAdapter;
    /**
     * Page size sent to the server and used to decide whether another page may exist.
     */
    private static final int PAGE_COUNT = 20;
    //	当前登录用户
    private UserInfo mUserInfo;

    //页面用户
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contribution_rank_activity);
        initView();
        initData();
    }

    private void initView() {
        mLiveListView = (FootLoadingListView) findViewById(R.id.contribution_list_view);
        mLiveListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
        String total_ticket = getIntent().getStringExtra("total_ticket");
        TextView totalTicketTextView = (TextView) findViewById(R.id.num_ticket);
        totalTicketTextView.setText(Utils.decimalFormat(total_ticket));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int findViewById() {
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.contribute_list_title);
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        mUserInfo = HeydoApplication.instance.getMyselfUserInfo();
        // Without a logged-in user there is nothing to rank against, so the screen closes before
        // any request is made.
        if (mUserInfo == null) {
            finish();
            return;
        }
        // The target user comes from the "userphone" extra; when it is absent or empty, the
        // ranking is for the logged-in user.
        userId = getIntent().getStringExtra("userphone");
        if (TextUtils.isEmpty(userId)) {
            userId = mUserInfo.getUser().get_uid();
        }
        loadData(false);
    }

    /**
     * Removes the logged-in user from the list in place, through the iterator so that removal
     * during traversal is allowed.
     */
    private void filterSelf(ArrayList<UserEntity> users) {
        Iterator<UserEntity> iterator = users.iterator();
        while (iterator.hasNext()) {
            UserEntity user = iterator.next();
            if (user.get_uid().equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        mLiveListView.onRefreshComplete();
        switch (requestCode) {
            case REQUEST_CONTRIBUTE_TICKET_RANK:
                ArrayList<UserEntity> users = Dao.getContributionRankList(data);
                if (users == null) {
                    users = new ArrayList<UserEntity>();
                }
                // The size is taken before filtering, so paging follows what the server sent. For
                // example, 20 entries that include the current user still count as a full page and
                // keep pull-up enabled; 19 entries disable it.
                int sent = users.size();
                filterSelf(users);
                // A first-page response replaces the adapter, so pull-down refresh discards
                // earlier pages.
                mContributionRankAdapter = new ContributionRankAdapter(this, users);
                mLiveListView.setAdapter(mContributionRankAdapter);
                if (sent < PAGE_COUNT) {
                    mLiveListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
            case REQUEST_CONTRIBUTE_TICKET_RANK_MORE:
                ArrayList<UserEntity> moreUser = Dao.getContributionRankList(data);
                if (moreUser == null) {
                    moreUser = new ArrayList<UserEntity>();
                }
                int sentMore = moreUser.size();
                filterSelf(moreUser);
                // Later pages are appended to the existing adapter, which must exist from a
                // first-page response.
                mContributionRankAdapter.addDatas(moreUser);
                mContributionRankAdapter.notifyDataSetChanged();
                if (sentMore < PAGE_COUNT) {
                    mLiveListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String messages) {
        super.mistake(requestCode, status, messages);
        mLiveListView.setOnRefreshComplete();
    }

    @Override
    protected void updateUI() {

    }

    private void loadData(boolean isMore) {
        int page = 1;
        if (isMore) {
            // The next page number is derived from the adapter's page count, so loading more needs
            // the adapter created by a first-page success.
            page = mContributionRankAdapter.getPage() + 1;
        }

        // Estimates the current server time in seconds as the last server timestamp plus seconds
        // elapsed locally since then. For example, server 1000, local stamp 900 and local now 950
        // give 1050.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp()
                + (System.currentTimeMillis() / 1000 - HeydoApplication.instance
                .getLocalTimeStamp()));

        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        params.put("page", String.valueOf(page));
        params.put("page_count", String.valueOf(PAGE_COUNT));
        params.put("uid", userId);
        // The signature covers the method, URL template, parameters and time value, so these must
        // match what goes into the path below.
        String _s_ = SignatureGenerator.generateSignature("GET",
                Const.FcUrls.URL_CONTRIBUTE_TICKET_RANK_USER, params, _t_);

        // The path fills the URL template with uid, page, page size, guid, time and signature in
        // this order; the request code tells success whether to replace or append.
        getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_CONTRIBUTE_TICKET_RANK_USER, userId, page, PAGE_COUNT, Util.getGuid(), _t_, _s_))
                .setRequestCode(isMore ? REQUEST_CONTRIBUTE_TICKET_RANK_MORE : REQUEST_CONTRIBUTE_TICKET_RANK).build().execute();
    }
}
