/*
 * Shows the rooms of followed users, paged 20 at a time from URL_FOLLOWEE_ROOM. loadData builds a
 * signed GET request for page 1 (first display and pull-down) or the adapter's next page
 * (pull-up), and the request code routes the reply in success. A first-page reply replaces the
 * adapter, a next-page reply appends to it, and both decide whether the list may load more.
 * mistake only ends the refresh indicator. The empty view's button asks the tagged HomeFragment to
 * switch to the square. mAttentionsAdapter exists only after a first-page success, and several
 * methods depend on that.
 */
package com.jt.heydo.home.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseFragment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.share.ShareManager;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.home.adapter.AttentionsLivesAdapter;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注
 *
 */
public class AttentionsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "AttentionsFragment";
    /**
     * Request codes tell success whether a reply is a fresh first page or a page to append.
     */
    public static final int REQUEST_GET_ATTENTION_LIST = 0x01;
    public static final int REQUEST_GET_ATTENTION_LIST_ADD_MORE = 0x02;

    private FootLoadingListView mAttentionListview;
    private LinearLayout mEmptyLayout;
    private Button mSendFlowerBtn;
    private boolean isFirstLoad = true;
    private Handler mHandler = new Handler();

    private AttentionsLivesAdapter mAttentionsAdapter;
    /**
     * Passed into every adapter this fragment creates.
     */
    private AttentionsLivesAdapter.IShareAction shareActionImp = new AttentionsLivesAdapter.IShareAction() {
        @Override
        public void share(LiveEntity entity) {
            ShareManager.share(getActivity(), entity.getUser().getLogo_big(), String.format("打开黑洞，你就是引力！", entity.getUser().getNickname()), "%s 在黑洞直播 快来一起看~", String.format("", entity.getRoom().getId()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fc_attention_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the activity exists, so getActivity() is available when
        // success builds the adapter.
        loadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(ViewGroup parent) {
        mAttentionListview = (FootLoadingListView) parent.findViewById(R.id.attentionlistview);
        mEmptyLayout = (LinearLayout) parent.findViewById(R.id.attention_empty_layout);
        // The go-to-square button sits in the empty layout and is handled in onClick.
        parent.findViewById(R.id.attention_go_square).setOnClickListener(this);

        mAttentionListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //顶部刷新
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //底部刷新
                loadData(true);
            }
        });
    }


    /**
     * Can only run after a first page has succeeded, since mAttentionsAdapter is null until then.
     */
    public void clearAttentionList() {
        mAttentionsAdapter.clear();
    }

    public void loadData(boolean isMore){
        // A pull-up before any first page has loaded (its request failed) asks for the first page.
        if (mAttentionsAdapter == null) {
            isMore = false;
        }
        // Estimated server time in seconds: the server timestamp from the last sync plus local
        // seconds elapsed since then. For example, a server time of 1000, a local time of 990 at
        // sync, and a current local time of 1005 give 1000 + 15 = 1015.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis()/1000L-HeydoApplication.instance.getLocalTimeStamp()));
        String gUid = Util.getGuid();

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The map feeds only the signature, so the page put here must equal the page formatted
        // into the path below.
        hashMap.put("page", isMore ? String.valueOf(mAttentionsAdapter.getPage() + 1) : "1");
        hashMap.put("page_count", "20");
        hashMap.put("guid", gUid);

        // Signs the method, the URL template, the parameters and the timestamp; the path then
        // carries page, guid, _t_ and _s_ in that order.
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_FOLLOWEE_ROOM, hashMap, _t_);



        if (isMore) {
            // The next page is the adapter's page + 1; the first page has created mAttentionsAdapter.
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_FOLLOWEE_ROOM, (mAttentionsAdapter.getPage() + 1), gUid, _t_, _s_)).setRequestCode(REQUEST_GET_ATTENTION_LIST_ADD_MORE).setMethod(FProtocol.HttpMethod.GET).build().execute();
        } else {
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_FOLLOWEE_ROOM, 1, gUid, _t_, _s_)).setRequestCode(REQUEST_GET_ATTENTION_LIST).setMethod(FProtocol.HttpMethod.GET).build().execute();
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        // The refresh indicator is stopped before either kind of reply is processed.
        mAttentionListview.onRefreshComplete();

        switch (requestCode) {
            case REQUEST_GET_ATTENTION_LIST: {
                // A first-page reply always builds a new adapter, which drops earlier pages. An
                // empty reply still builds an empty adapter, so the empty view shows and later
                // pull-ups find an adapter.
                ArrayList<LiveEntity> attentions = Dao.getLives(data);
                if (attentions == null || attentions.size() == 0) {
                    mAttentionsAdapter = new AttentionsLivesAdapter(getActivity(), new ArrayList<LiveEntity>(),shareActionImp);
                    mAttentionListview.setAdapter(mAttentionsAdapter);
                    mAttentionListview.setEmptyView(mEmptyLayout);
                    // No rooms means there is no next page to pull.
                    mAttentionListview.setCanAddMore(false);

                } else {
                    mAttentionsAdapter = new AttentionsLivesAdapter(getActivity(), attentions,shareActionImp);
                    mAttentionListview.setAdapter(mAttentionsAdapter);

                    // Fewer rows than the 20 requested per page means this was the last page; a
                    // full page lets the list load more again.
                    mAttentionListview.setCanAddMore(mAttentionsAdapter.getCount() >= 20);

                    mAttentionListview.setEmptyView(mEmptyLayout);
                }


                isFirstLoad = false;
                break;
            }
            case REQUEST_GET_ATTENTION_LIST_ADD_MORE: {
                ArrayList<LiveEntity> attentionsMore = Dao.getLives(data);
                // Only an empty page turns load-more off. A short but non-empty page is appended,
                // and the next pull-up then returns empty and stops further loading.
                if (attentionsMore != null && attentionsMore.size() > 0) {
                    if (mAttentionsAdapter != null) {
                        mAttentionsAdapter.addDatas(attentionsMore);
                    }
                } else {
                    mAttentionListview.setCanAddMore(false);
                }
                break;
            }
        }

    }


    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        super.mistake(requestCode, status, errorMessage);
        // Only ends the refresh. After a failed first page, mAttentionsAdapter stays null, and
        // loadData then turns a pull-up into a page-1 request.
        mAttentionListview.setOnRefreshComplete();

    }


    @Override
    public void
    onClick(View v) {
        switch (v.getId()) {
            case R.id.attention_go_square:
                doFindNewAnchor(true);
                break;
        }
    }


    private void doFindNewAnchor(boolean isScroll) {
        // Finds HomeFragment by the tag "HomeFragment" in the activity's support fragment manager
        // and does nothing if it is absent.
        HomeFragment homeFragment = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HomeFragment");
        if (homeFragment != null) {
            homeFragment.goToSquare(isScroll);
        }
    }


}
