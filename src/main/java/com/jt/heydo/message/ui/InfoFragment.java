/*
 * Fetches the follow-notification list from the server page by page and shows it through
 * InfoAdapter in a pull-to-refresh list. loadData sends a signed GET for one page of PAGE_COUNT
 * items, and the reply comes back through success with a request code that separates a first-page
 * load from a next-page load. A first page replaces the adapter, while a later page is appended to
 * it. The pull modes are switched from the size of each reply, so pulling up is offered only while
 * full pages arrive. The root view is inflated once and kept across view re-creations.
 */
package com.jt.heydo.message.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseFragment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.message.adapter.InfoAdapter;
import com.jt.heydo.message.entity.InfoEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls so the list, its listeners and the first load are set up only
     * once; onDestroy detaches it from its parent.
     */
    private View rootView;
    private FootLoadingListView listView;

    /**
     * Assigned on each first-page reply. loadData(true) reads its page, which is safe only because
     * pull-up is not enabled until a full first page has arrived.
     */
    private InfoAdapter infoAdapter;
    private View emptyLayout;
    private List<InfoEntity> infoEntityList;

    @Override
    public String getTitle(){
        return (HeydoApplication.instance.getString(R.string.new_fanse));
    }

    /**
     * The request codes let success tell a first-page reply from a next-page reply.
     */
    private final int REQUESTCODE_GET_INFORMATION = 1;
    private final int REQUESTCODE_GET_INFORMATION_MORE = 2;
    /**
     * Sent as the count parameter and compared with each reply's size to decide whether more pages
     * may exist.
     */
    private final int PAGE_COUNT = 20;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_message,null);
            listView = (FootLoadingListView) rootView.findViewById(R.id.listview);
            // Both pulls stay off until the first reply sets a mode.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            loadData(false);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    loadData(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                    loadData(true);
                }
            });

            emptyLayout = View.inflate(getActivity(), R.layout.fc_empty_layout, null);
            ((TextView) emptyLayout.findViewById(R.id.no_content_hint)).setText(R.string.information_no_result_hint);
        }
        return (rootView);
    }

    public void loadData(boolean isMore) {

        int page = 1;
        if (isMore) {
            page = infoAdapter.getPage() + 1;
        }

        // Estimates the current server time in seconds: the server timestamp plus the local
        // seconds elapsed since it was recorded. With a server stamp of 5000, a local stamp of
        // 4990 and a local clock of 5020, the result is 5000 + 30 = 5030.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<>();
        params.put("guid", Util.getGuid());
        params.put("page", String.valueOf(page));
        params.put("count", PAGE_COUNT+"");

        // The signature covers the method, the URL template, the guid, page and count parameters,
        // and the time. The path is then built by formatting the template with the page, guid,
        // time and signature.
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_INFO_LIST, params, _t_);
        if (!isMore) {
            // A refresh always asks for page 1; a load-more asks for the page after the adapter's
            // current one.
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_INFO_LIST, 1, Util.getGuid(), _t_, _s_)).setRequestCode(REQUESTCODE_GET_INFORMATION).setMethod(FProtocol.HttpMethod.GET).build().execute();
        } else {
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_INFO_LIST, infoAdapter.getPage() + 1, Util.getGuid(), _t_, _s_)).setRequestCode(
                    REQUESTCODE_GET_INFORMATION_MORE).
                    setMethod(FProtocol.HttpMethod.GET).build().execute();
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        // The refresh indicator is stopped before the reply is handled, whichever request it
        // answers.
        listView.setOnRefreshComplete();
        switch (requestCode) {
            case REQUESTCODE_GET_INFORMATION:
                // A null parse result becomes an empty list, so the adapter and the size check
                // still work and the empty layout is shown.
                infoEntityList = Dao.getInfoList(data);
                if (infoEntityList == null) {
                    infoEntityList = new ArrayList<>();
                }
                // A new adapter replaces the old one on every first-page reply, which restarts
                // paging from that page.
                infoAdapter = new InfoAdapter(getActivity(), infoEntityList);

                listView.setAdapter(infoAdapter);

                listView.setEmptyView(emptyLayout);
                // Fewer items than PAGE_COUNT, e.g. 12 of 20, means the end of the list, so only
                // pull-down is enabled; a full page also lets the end of the list load more.
                if (infoEntityList.size() < PAGE_COUNT) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                break;
            case REQUESTCODE_GET_INFORMATION_MORE:
                // Next-page items are appended to the existing adapter. A short reply, such as 7
                // of 20, turns pull-up off, while a full page of 20 leaves both pulls on.
                List<InfoEntity> infosMore = Dao.getInfoList(data);
                if (infosMore == null) {
                    infosMore = new ArrayList<>();
                }
                infoAdapter.addDatas(infosMore);
                infoAdapter.notifyDataSetChanged();
                if (infosMore.size() < PAGE_COUNT) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        super.mistake(requestCode, status, errorMessage);
        // An error only stops the refresh indicator; the shown data and the pull mode are left as
        // they were.
        listView.setOnRefreshComplete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The kept root view must be removed from its old parent, because Android does not allow a
        // view that still has a parent to be added to another one.
        if (rootView != null && rootView.getParent() !=null){
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
