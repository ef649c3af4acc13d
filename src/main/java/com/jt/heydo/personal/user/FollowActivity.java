/*
 * Shows a paged list of users for the uid in the intent, using the URL_FOLLOWERS endpoint when the
 * is_follow extra is true and URL_FOLLOWEES otherwise, and lets each row follow or unfollow its
 * user. initData reads the extras and asks for page 1, and pulling at the list end asks for the
 * next page. success dispatches on the request code: it builds the adapter, appends rows, or
 * updates the adapter's followedUser set after a follow change. tempUid carries the uid from a
 * follow request to its response. Follow responses also adjust the signed-in user's follower
 * count, which onDestroy broadcasts as a UserInfoEvent.
 */
package com.jt.heydo.personal.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.impl.ImplResponseJudgerDefault;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.search.adapter.SearchResultAdapter;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowActivity extends BaseActivity {

    /**
     * Page size sent as page_count. A page that returns fewer rows than this is taken as the last
     * one and turns off add-more.
     */
    private static final int DEFAULT_PAGE_COUNT = 20;

    /**
     * 请求码 拉取关注列表
     */
    public static final int REQUEST_GET_FOLLOW_RESULT_LIST = 0x41;

    /**
     * 请求码 拉取关注列表 加载更多
     */
    public static final int REQUEST_GET_FOLLOW_RESULT_LIST_ADD_MORE = 0x42;

    /**
     * 请求码 添加关注
     */
    public static final int REQUEST_ADD_FOLLOW = 0x43;

    /**
     * 请求码 移除关注
     */
    public static final int REQUEST_REMOVE_FOLLOW = 0x44;

    private FootLoadingListView mListView;

    private SearchResultAdapter mSearchResultAdapter;

    private TextView mEmptyLayout;


    /**
     * Set from the is_follow extra. It selects the endpoint, the title string and the empty text,
     * and together with mUid it decides whether every row counts as followed.
     */
    private boolean mIsFollow;

    /**
     * Uid whose list is shown, read from the userphone extra. It is sent as the uid parameter and
     * compared with the signed-in uid.
     */
    private String mUid;

    /**
     * Signed-in user entity whose follower count the follow responses change in place.
     */
    private UserEntity userEntity;
    /**
     * Uid of the latest addFollow or removeFollow request, which success reads to update
     * followedUser. It holds only the most recent request's uid.
     */
    private String tempUid;

    /**
     * Callbacks the adapter invokes from a row's follow control. Both send a signed request with
     * follow_id and guid and leave the local update to success.
     */
    private SearchResultAdapter.IFollowAction mIFollowAction = new SearchResultAdapter.IFollowAction() {
        @Override
        public void addFollow(String follow_uid) {
            tempUid = follow_uid;
            showProgressDialog(false);
            // The request time is the server timestamp plus the local seconds elapsed past
            // getLocalTimeStamp; for example, server 1000, local 990 and now 1005 s give ts 1015.
            String ts = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("follow_id", follow_uid);
            paramsMap.put("guid", Util.getGuid());

            String signedUrl = SignatureGenerator.generateUrl(Const.FcUrls.URL_ADD_FOLLOW, paramsMap, ts);
            getNewTaskBuilder()
                    .setPath(signedUrl)
                    .setRequestCode(REQUEST_ADD_FOLLOW)
                    .setJudger(ImplResponseJudgerDefault.getInstance())
                    .build()
                    .execute();
        }

        @Override
        public void removeFollow(String follow_uid) {
            tempUid = follow_uid;
            showProgressDialog(false);
            // Same clock-adjusted timestamp as addFollow.
            String ts = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("follow_id", follow_uid);
            paramsMap.put("guid", Util.getGuid());

            String signedUrl = SignatureGenerator.generateUrl(Const.FcUrls.URL_REMOVE_FOLLOW, paramsMap, ts);
            getNewTaskBuilder()
                    .setPath(signedUrl)
                    .setRequestCode(REQUEST_REMOVE_FOLLOW)
                    .setJudger(ImplResponseJudgerDefault.getInstance())
                    .build()
                    .execute();
        }
    };

    @Override
    protected int findViewById() {
        return R.layout.follow_activity;
    }

    @Override
    protected String getActivityTitle() {
        // Picks user_follows or user_favors by mIsFollow, then fills it with user_for_me when mUid
        // is the signed-in uid and with user_for_ta otherwise. It dereferences mUid, which
        // initData sets from the intent.
        return mIsFollow ?
                mUid.equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid()) ? getString(R.string.user_follows, getString(R.string.user_for_me)) : getString(R.string.user_follows, getString(R.string.user_for_ta)) :
                mUid.equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid()) ? getString(R.string.user_favors, getString(R.string.user_for_me)) : getString(R.string.user_favors, getString(R.string.user_for_ta));
    }

    @Override
    protected void initView(View mContentView) {
        mListView = (FootLoadingListView) findViewById(R.id.listview);
        mEmptyLayout = (TextView) findViewById(R.id.follow_empty);

        // With PULL_FROM_END set, pulling at the end of the list fires onPullUpToRefresh, which
        // appends the next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads page 1, and success then replaces the adapter.
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
    }

    @Override
    protected void initData() {
        // The extras must be read before loadData, which sends mUid and picks the endpoint from
        // mIsFollow.
        if (getIntent() != null) {
            mIsFollow = getIntent().getBooleanExtra("is_follow", false);
            mUid = getIntent().getStringExtra("userphone");
        }
        loadData(false);
        // Assigned after the request is sent; only the follow responses in success read it.
        userEntity = HeydoApplication.instance.getMyselfUserInfo().getUser();
    }

    /**
     * First page (page 1) or the next page. Add-more reads the page from mSearchResultAdapter;
     * before a first-page success has created it, add-more asks for the first page.
     */
    private void loadData(boolean isAddMore) {

        // The defaults describe a first-page load. Add-more changes them only once an adapter
        // exists; for example, adapter page 2 gives page 3.
        int requestCode = REQUEST_GET_FOLLOW_RESULT_LIST;
        int currentPage = 1;
        if (isAddMore && mSearchResultAdapter != null) {
            requestCode = REQUEST_GET_FOLLOW_RESULT_LIST_ADD_MORE;
            currentPage = mSearchResultAdapter.getPage() + 1;
        } else {
            showProgressDialog(true);
        }

        // mIsFollow true picks URL_FOLLOWERS; false keeps URL_FOLLOWEES.
        String baseUrl = Const.FcUrls.URL_FOLLOWEES;
        if( mIsFollow ) {
            baseUrl = Const.FcUrls.URL_FOLLOWERS;
        }
        showProgressDialog(false);

        String ts = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + ((System.currentTimeMillis() / 1000) - HeydoApplication.instance.getLocalTimeStamp()));

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("guid", Util.getGuid());
        paramsMap.put("page", String.valueOf(currentPage));
        paramsMap.put("page_count", String.valueOf(DEFAULT_PAGE_COUNT));
        paramsMap.put("uid", mUid);
        paramsMap.put("need_follow_relation", "1");

        // The signature covers the GET method, the URL template and every entry in paramsMap, so
        // the map must hold the same values that are placed into the URL.
        String signature = SignatureGenerator.generateSignature("GET", baseUrl, paramsMap, ts);

        // String.format fills the template by position with uid, page, page size, the literal 1,
        // guid, ts and signature, so the argument order must match the placeholders in baseUrl.
        getNewTaskBuilder()
                .setPath(String.format(baseUrl, mUid, currentPage, DEFAULT_PAGE_COUNT, 1, Util.getGuid(), ts, signature))
                .setRequestCode(requestCode)
                .setMethod(FProtocol.HttpMethod.GET)
                .build()
                .execute();
    }

    @Override
    public void success(int requestCode, String content) {
        // Runs for every request code, so the dialog and the pull indicator end for whichever
        // request finished.
        super.success(requestCode, content);
        closeProgressDialog();
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        switch (requestCode) {
            case REQUEST_GET_FOLLOW_RESULT_LIST:
                ArrayList<UserEntity> userEntityList = Dao.getUsers(content);
                if (userEntityList != null) {
                    // isMyFollowList tells the adapter whether every row starts as followed.
                    mSearchResultAdapter = new SearchResultAdapter(this, userEntityList, mIFollowAction, isMyFollowList());
                    mListView.setAdapter(mSearchResultAdapter);
                    // A short first page, such as 7 of 20 rows, means there is nothing more to
                    // load.
                    if (userEntityList.size() < DEFAULT_PAGE_COUNT) {
                        mListView.setCanAddMore(false);
                    }
                } else {
                    mSearchResultAdapter = new SearchResultAdapter(this, new ArrayList<UserEntity>(), mIFollowAction, mIsFollow);
                    mListView.setAdapter(mSearchResultAdapter);
                }
                // Set after every first-page result, so an empty list shows the empty text.
                showEmpty();
                break;
            case REQUEST_GET_FOLLOW_RESULT_LIST_ADD_MORE:
                ArrayList<UserEntity> moreEntityList = Dao.getUsers(content);
                if (moreEntityList != null) {
                    // The adapter seeds its followed set from the first page only.
                    for (UserEntity user : moreEntityList) {
                        // On my own list every row is followed; otherwise the row's isFollowed
                        // flag decides.
                        if (isMyFollowList() || user.isFollowed()) {
                            mSearchResultAdapter.followedUser.add(user.get_uid());
                        }
                    }
                    mSearchResultAdapter.addDatas(moreEntityList);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
                // A null result also stops add-more, so the same page is not asked for again on
                // each pull.
                if (moreEntityList == null || moreEntityList.size() < DEFAULT_PAGE_COUNT) {
                    mListView.setCanAddMore(false);
                }
                break;

            case REQUEST_ADD_FOLLOW:
                if(mSearchResultAdapter != null){
                    // Marks the row's user as followed so the adapter redraws it. The response
                    // carries no uid, so tempUid supplies it.
                    mSearchResultAdapter.followedUser.add(tempUid);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
                // The follower count is stored as a string and parsed with Integer.valueOf, so it
                // must be a decimal integer; for example, "5" becomes "6".
                int favors = Integer.valueOf(userEntity.getFollowerCount());
                favors++;
                userEntity.setFollowerCount(String.valueOf(favors));
                break;

            case REQUEST_REMOVE_FOLLOW:
                if(mSearchResultAdapter != null){
                    mSearchResultAdapter.followedUser.remove(tempUid);
                    mSearchResultAdapter.notifyDataSetChanged();

                }
                // Same parse as for add; for example, "6" becomes "5".
                int favorsLeft = Integer.valueOf(userEntity.getFollowerCount());
                favorsLeft--;
                userEntity.setFollowerCount(String.valueOf(favorsLeft));
                break;

        }
    }

    /**
     * Only my own following list has every row followed; other lists carry my relation in each
     * row's isFollowed.
     */
    private boolean isMyFollowList() {
        return mIsFollow && mUid.equals(HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid());
    }

    /**
     * The text is chosen from mIsFollow, and the TextView becomes the list's empty view, which the
     * list shows while its adapter is empty.
     */
    private void showEmpty() {
        int resId = R.string.favor_empty;
        if (mIsFollow) {
            resId = R.string.follow_empty;
        }
        mEmptyLayout.setText(resId);
        mListView.setEmptyView(mEmptyLayout);
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String message) {
        // Only ends the dialog and the pull indicator. The list and the add-more state stay as
        // they were, so the user can pull again.
        super.mistake(requestCode, responseStatus, message);
        closeProgressDialog();
        if (mListView != null) {
            mListView.onRefreshComplete();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Broadcasts the signed-in user info, whose follower count the follow responses may have
        // changed. On one's own page, UserHomeActivity takes the event to refresh its follower
        // count.
        EventBus.getDefault().post(new Event.UserInfoEvent(HeydoApplication.instance.getMyselfUserInfo()));
    }
}
