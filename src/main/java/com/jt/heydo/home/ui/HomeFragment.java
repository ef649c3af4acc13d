/*
 * Runs the home screen: three tabs switch between a paged, pull-to-refresh list of square rooms
 * kept in this fragment and two child fragments created lazily in a container below it. The square
 * list is fetched by a signed GET whose timestamp is estimated from the server time; the reply
 * comes back through success or mistake, and its request code decides whether the list is rebuilt
 * from page one or extended. A receiver registered in onActivityCreated and removed in onDestroy
 * reloads the square when a room is created and refreshes the unread badge for the other action;
 * onResume refreshes the badge as well.
 */
package com.jt.heydo.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.jt.heydo.core.utils.LauncherActivity;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.home.adapter.SquareLivesAdapter;
import com.jt.heydo.message.ui.PMFragment;
import com.jt.heydo.personal.login.HeydoLoginHelper;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页: the square of live rooms, the followed hosts' rooms (AttentionsFragment) and the
 * conversations (PMFragment), with the entries to new fans and search.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes tell success which way to handle the reply: 1 builds a new adapter, 2 appends
     * to the current one.
     */
    private static final int REQUEST_SQUARE = 1;
    private static final int REQUEST_SQUARE_MORE = 2;
    /** Rooms per page: whole rows of three. */
    private static final int PAGE_COUNT = 21;
    /**
     * Tags by which showChild finds child fragments already added, so it shows them again instead
     * of adding a second copy.
     */
    private static final String TAG_ATTENTION = "attention";
    private static final String TAG_MESSAGE = "message";

    private TextView mAttentionTab;
    private TextView mSquareTab;
    private TextView mMessageTab;
    private TextView mUnreadBadge;
    private FootLoadingListView mSquareListView;
    private View mChildContainer;
    private SquareLivesAdapter mSquareAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only two actions, so the else branch handles the unread-message
            // action.
            if ("com.jt.heydo.ACTION_CREATE_ROOM_NUM_COMPLETE".equals(intent.getAction())) {
                loadSquare(false);
            } else {
                showUnread();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fc_home_fragment, container, false);
        mAttentionTab = (TextView) rootView.findViewById(R.id.home_tab_attention);
        mSquareTab = (TextView) rootView.findViewById(R.id.home_tab_square);
        mMessageTab = (TextView) rootView.findViewById(R.id.home_tab_message);
        mUnreadBadge = (TextView) rootView.findViewById(R.id.home_unread_badge);
        mSquareListView = (FootLoadingListView) rootView.findViewById(R.id.square_list_view);
        mChildContainer = rootView.findViewById(R.id.home_child_container);
        mAttentionTab.setOnClickListener(this);
        mSquareTab.setOnClickListener(this);
        mMessageTab.setOnClickListener(this);
        rootView.findViewById(R.id.home_new_fans).setOnClickListener(this);
        rootView.findViewById(R.id.home_search).setOnClickListener(this);
        // Pulling down reloads page one and replaces the list; pulling up asks for the next page.
        mSquareListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSquare(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSquare(true);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has found the views, because the receiver calls
        // loadSquare and showUnread, which touch them.
        IntentFilter filter = new IntentFilter("com.jt.heydo.ACTION_REFRESH_UNREAD_MESSASGE");
        filter.addAction("com.jt.heydo.ACTION_CREATE_ROOM_NUM_COMPLETE");
        getActivity().registerReceiver(mReceiver, filter);
        // No scroll is needed because the list is still empty at this point.
        goToSquare(false);
        loadSquare(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUnread();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver from the same activity it was registered on in onActivityCreated.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /** Shows the square; with isScroll it also scrolls back to its first row. */
    public void goToSquare(boolean isScroll) {
        selectTab(mSquareTab);
        mChildContainer.setVisibility(View.GONE);
        mSquareListView.setVisibility(View.VISIBLE);
        if (isScroll) {
            mSquareListView.getRefreshableView().smoothScrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tab_square:
                goToSquare(true);
                break;
            case R.id.home_tab_attention:
                showChild(mAttentionTab, TAG_ATTENTION);
                break;
            case R.id.home_tab_message:
                showChild(mMessageTab, TAG_MESSAGE);
                break;
            case R.id.home_new_fans:
                // New fans needs a signed-in user; search opens without one.
                if (checkLogin()) {
                    LauncherActivity.gotoInfoActivity(getActivity());
                }
                break;
            case R.id.home_search:
                LauncherActivity.gotoSearchActivity(getActivity());
                break;
        }
    }

    private boolean checkLogin() {
        if (!HeydoLoginHelper.getInstance().isLogin()) {
            // Shows the login layout and returns false so the caller stops before opening
            // anything.
            HeydoLoginHelper.getInstance().showLoginLayout(getActivity());
            return false;
        }
        return true;
    }

    /** Shows the followed rooms or the conversations, made the first time they are shown. */
    private void showChild(TextView tab, String tag) {
        if (!checkLogin()) {
            return;
        }
        selectTab(tab);
        mSquareListView.setVisibility(View.GONE);
        mChildContainer.setVisibility(View.VISIBLE);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides each other child that exists, leaving the requested one as the only one visible in
        // the container.
        for (String other : new String[]{TAG_ATTENTION, TAG_MESSAGE}) {
            Fragment fragment = manager.findFragmentByTag(other);
            if (fragment != null && !other.equals(tag)) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            // Created only the first time; later switches show the same instance, so its views and
            // loaded data survive tab changes.
            fragment = TAG_ATTENTION.equals(tag) ? new AttentionsFragment() : new PMFragment();
            transaction.add(R.id.home_child_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of the change not being restored with that state.
        transaction.commitAllowingStateLoss();
    }

    private void selectTab(TextView tab) {
        // Comparing references leaves exactly the given tab selected.
        mAttentionTab.setSelected(tab == mAttentionTab);
        mSquareTab.setSelected(tab == mSquareTab);
        mMessageTab.setSelected(tab == mMessageTab);
    }

    private void showUnread() {
        int unread = HeydoApplication.instance.getmNumOfUnreadMessage();
        mUnreadBadge.setText(String.valueOf(unread));
        // Hidden when the count is zero or below, so an empty badge never shows.
        mUnreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    private void loadSquare(boolean isMore) {
        // Example: with the adapter on page 2, a pull-up asks for page 3; a refresh, or a pull-up
        // before any adapter exists, asks for page 1.
        int page = isMore && mSquareAdapter != null ? mSquareAdapter.getPage() + 1 : 1;
        // Estimated server time in seconds: the server time stored earlier plus the local seconds
        // passed since. Example: server 1000, local 990 stored, local now 995, gives 1000 + (995 -
        // 990) = 1005.
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("page_count", String.valueOf(PAGE_COUNT));
        params.put("guid", Util.getGuid());
        // The signature covers the method, the URL template, these three parameters and _t_; the
        // same values are formatted into the path below, so a parameter added in one place must be
        // added in the other.
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_SQUARE_ROOM, params, _t_);
        // Arguments fill the template's placeholders in order: page, page count, guid, time,
        // signature.
        getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_SQUARE_ROOM, page, PAGE_COUNT, Util.getGuid(), _t_, _s_))
                .setRequestCode(isMore ? REQUEST_SQUARE_MORE : REQUEST_SQUARE).build().execute();
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        // Stops the refresh indicator before parsing, so it ends even when the reply holds no
        // rooms.
        mSquareListView.onRefreshComplete();
        ArrayList<LiveEntity> lives = Dao.getLives(data);
        if (requestCode == REQUEST_SQUARE) {
            // A first page replaces the whole list; a null parse becomes an empty list, so rooms
            // from an older load are not left on screen.
            mSquareAdapter = new SquareLivesAdapter(getActivity(), lives == null ? new ArrayList<LiveEntity>() : lives);
            mSquareListView.setAdapter(mSquareAdapter);
        } else if (lives != null && !lives.isEmpty()) {
            mSquareAdapter.addDatas(lives);
        }
        // Example: 21 rooms returned leaves pull-up loading on; 20, or a null list, turns it off
        // as the last page.
        mSquareListView.setCanAddMore(lives != null && lives.size() >= PAGE_COUNT);
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        super.mistake(requestCode, status, errorMessage);
        // On failure only the indicator stops; the adapter and its rooms stay as they were.
        mSquareListView.onRefreshComplete();
    }
}
