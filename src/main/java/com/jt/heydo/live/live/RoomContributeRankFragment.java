/*
 * Shows the ranked RoomContributeEntity rows for one room in a pull-to-refresh list, loaded
 * PAGE_COUNT rows at a time with signed GET requests for the room id taken from the "roomId"
 * argument. Page 1 is requested when the activity is created, on each resume and whenever the
 * fragment is shown again; each page-1 reply rebuilds the adapter, so these reloads replace rows
 * rather than add them. Later pages are appended, and the pull mode is switched by whether the
 * last reply filled a page. The back button hides the fragment instead of removing it.
 */
package com.jt.heydo.live.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseFragment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.live.RoomContributeAdapter;
import com.jt.heydo.live.entity.RoomContributeEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomContributeRankFragment extends BaseFragment implements View.OnClickListener {

    private static final int PAGE_COUNT = 20;
    /**
     * Holds the rows loaded so far; its getPage() sets the next page number in loadData.
     */
    RoomContributeAdapter mContributionRankAdapter;

    /**
     * Read from the arguments in onActivityCreated; Bundle.getInt gives 0 if "roomId" is absent.
     */
    private int room_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View rootView;
    FootLoadingListView mLiveListView;
    /**
     * Request codes that success uses to tell a replace (page 1) from an append (later page).
     */
    private static final int REQUEST_CONTRIBUTE_TICKET_RANK = 0x30;
    private static final int REQUEST_CONTRIBUTE_TICKET_RANK_MORE = 0x31;
    private TextView tv_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the view is recreated, so listeners and
        // the initial mode are set only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_room_contribute, null);
            tv_title = (TextView) rootView.findViewById(R.id.center_text);
            rootView.findViewById(R.id.img_back_btn).setOnClickListener(this);
            tv_title.setText(R.string.contribute_rank);
            mLiveListView = (FootLoadingListView) rootView.findViewById(R.id.contribution_list_view);
            // Pull-up waits for a full first page, whose adapter the later pages are added to.
            mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be set before the activity is created, since getArguments() is used here
        // without a null check.
        Bundle bundle = getArguments();
        room_id = bundle.getInt("roomId");
        loadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            loadData(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back_btn:
                // Hiding keeps the fragment and its view; onHiddenChanged reloads page 1 when it
                // is shown again.
                getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
                break;
        }
    }

    private void loadData(boolean isMore) {
        // Next page is getPage() + 1 when appending, else 1; if getPage() reports 3, the request
        // is for page 4. The path below computes the same value again.
        int page = isMore?mContributionRankAdapter.getPage() + 1:1;//对应列表的页码
        // Server time estimate: server stamp plus the local seconds elapsed since the local stamp
        // was taken.
        String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        params.put("page", String.valueOf(page));//对应列表的页码
        params.put("page_count", String.valueOf(PAGE_COUNT));
        params.put("room_id", String.valueOf(room_id));
        // The signature covers the map's values, which match the ones formatted into the path,
        // plus the unformatted URL template and the timestamp.
        String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_ROOM_CONTRIBUTE_TICKET_RANK, params, timestamp);
        if(isMore){//加载更多
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_ROOM_CONTRIBUTE_TICKET_RANK, room_id, mContributionRankAdapter.getPage() + 1, PAGE_COUNT, Util.getGuid(), timestamp, signature))
                    .setRequestCode(REQUEST_CONTRIBUTE_TICKET_RANK_MORE).build().execute();
        }else{
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_ROOM_CONTRIBUTE_TICKET_RANK, room_id, 1, PAGE_COUNT, Util.getGuid(), timestamp, signature))
                    .setRequestCode(REQUEST_CONTRIBUTE_TICKET_RANK).build().execute();
        }
    }


    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        mLiveListView.onRefreshComplete();
        switch (requestCode) {
            case REQUEST_CONTRIBUTE_TICKET_RANK://初始化贡献榜
                ArrayList<RoomContributeEntity> rankListRoom = Dao.getRoomContributeRankList(data);
                // A null parse result becomes an empty list so the adapter and the size check
                // below still work.
                if (rankListRoom == null) {
                    rankListRoom = new ArrayList<>();
                }
                mContributionRankAdapter = new RoomContributeAdapter(getActivity(), rankListRoom);
                mLiveListView.setAdapter(mContributionRankAdapter);
                // Fewer rows than PAGE_COUNT means this is the last page, so pull-up is turned
                // off. For example, 13 rows against 20 leaves only pull-down refresh; a full page
                // turns pull-up on again.
                if (rankListRoom.size() < PAGE_COUNT) {//已经没有更多
                    mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mLiveListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                return;
            case REQUEST_CONTRIBUTE_TICKET_RANK_MORE://加载更多贡献榜
                ArrayList<RoomContributeEntity> rankListRoomMore = Dao.getRoomContributeRankList(data);
                if (rankListRoomMore == null) {//没有数据
                    rankListRoomMore = new ArrayList<RoomContributeEntity>();
                }
                // Rows are appended to the page-1 adapter; a short page turns pull-up off, and a
                // full one leaves the mode as it is.
                mContributionRankAdapter.addDatas(rankListRoomMore);
                mContributionRankAdapter.notifyDataSetChanged();
                if (rankListRoomMore.size() < PAGE_COUNT) {//已经没有更多
                    mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                return;
            default:
                return;
        }
    }
}
