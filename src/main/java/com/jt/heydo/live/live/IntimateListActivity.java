/*
 * Shows a paged list of UserEntity rows for the current user, lets rows be tapped to mark or
 * unmark them, then hands the marked uids back to the caller as one comma-joined string. loadData
 * builds a signed GET for a page of PER_PAGE_COUNT rows, and success routes the reply by request
 * code: page 1 builds a new adapter, later pages are appended to it. The marks live in
 * idsSelected, which the adapter reads on each bind and its row clicks change, so they outlive
 * page reloads. The confirm button turns the set into the result extra; the close button just
 * finishes.
 */
package com.jt.heydo.live.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.f1llib.adapter.BaseAdapterNew;
import com.f1llib.adapter.ViewHolder;
import com.f1llib.requestdata.FProtocol;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class IntimateListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that success uses to tell a first-page reply (replace the list) from a
     * next-page reply (append).
     */
    private final int REQUESTCODE_GET_INTIMATE_LIST = 0x1;
    private final int REQUESTCODE_GET_INTIMATE_LIST_MORE = 0x2;
    private final int PER_PAGE_COUNT = 20;//每页加载人数
    private IntimateListAdapter intimateListAdapter;
    private FootLoadingListView footLoadingListView;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimate_list);
        initView();
        // userId must be set before the first loadData, since both request branches put it in the
        // signed params and the path.
        userId = HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid();
        loadData(false);
    }

    private void initView() {
        footLoadingListView = (FootLoadingListView) findViewById(R.id.listview);
        // Only pull-up is enabled, so a pull asks for the next page; that path needs
        // intimateListAdapter, which exists only after a first-page reply.
        footLoadingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        footLoadingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
        View btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        View confirm_button = findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(this);
    }

    /**
     * isMore false requests page 1; true requests the page after the adapter's getPage(). The
     * values put in the map are the ones formatted into the path, and the signature is computed
     * from that map, the unformatted URL template and the timestamp.
     */
    private void loadData(boolean isMore) {
        // Estimates current server time in seconds as the server stamp plus the local seconds
        // elapsed since the local stamp was taken; a server stamp of 5000 saved at local second
        // 4990 and read at local second 4995 gives 5005.
        String timestamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        if (!isMore) {
            HashMap<String, String> peopleNowParams = new HashMap<>();
            peopleNowParams.put(Const.Params.USER_ID, userId);
            peopleNowParams.put(Const.Params.PAGE, "1");
            peopleNowParams.put(Const.Params.PAGE_COUNT, String.valueOf(PER_PAGE_COUNT));
            peopleNowParams.put(Const.Params.GUID, Util.getGuid());
            String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_INIMATE_LIST, peopleNowParams, timestamp);
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_INIMATE_LIST, userId, 1, PER_PAGE_COUNT, Util.getGuid(), timestamp, signature))
                    .setMethod(FProtocol.HttpMethod.GET)
                    .setRequestCode(REQUESTCODE_GET_INTIMATE_LIST)
                    .build().execute();
        } else {
            // If getPage() reports 2, this asks for page 3.
            int page = intimateListAdapter.getPage();
            HashMap<String, String> peopleNowParams = new HashMap<>();
            peopleNowParams.put(Const.Params.USER_ID, userId);
            peopleNowParams.put(Const.Params.PAGE, String.valueOf(page + 1));
            peopleNowParams.put(Const.Params.PAGE_COUNT, String.valueOf(PER_PAGE_COUNT));
            peopleNowParams.put(Const.Params.GUID, Util.getGuid());
            String signature = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_INIMATE_LIST, peopleNowParams, timestamp);
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_INIMATE_LIST, userId, page + 1, PER_PAGE_COUNT, Util.getGuid(), timestamp, signature))
                    .setMethod(FProtocol.HttpMethod.GET)
                    .setRequestCode(REQUESTCODE_GET_INTIMATE_LIST_MORE)
                    .build().execute();
        }
    }


    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        // Releases the list's loading footer before handling the reply; mistake does the same for
        // failed requests.
        footLoadingListView.onRefreshComplete();
        switch (requestCode) {
            case REQUESTCODE_GET_INTIMATE_LIST://我的好友
                List<UserEntity> userEntities = Dao.getFriends(data);
                // A first-page reply replaces the adapter, dropping earlier pages; marks in
                // idsSelected are kept because the set is not reset.
                intimateListAdapter = new IntimateListAdapter(this, userEntities);
                footLoadingListView.setAdapter(intimateListAdapter);
                // More pages are offered only after a full page: 20 rows allows another pull-up,
                // 12 rows does not.
                footLoadingListView.setCanAddMore(userEntities.size() >= PER_PAGE_COUNT);
                break;
            case REQUESTCODE_GET_INTIMATE_LIST_MORE://我的好友加载更多
                List<UserEntity> userEntitiesMore = Dao.getFriends(data);
                // Appends to the adapter built by the first-page reply; notifyDataSetChanged
                // redraws the rows.
                intimateListAdapter.addDatas(userEntitiesMore);
                intimateListAdapter.notifyDataSetChanged();
                // Each appended page decides again whether further pages are offered.
                footLoadingListView.setCanAddMore(userEntitiesMore.size() >= PER_PAGE_COUNT);
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String errBody) {
        super.mistake(requestCode, responseStatus, errBody);
        footLoadingListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close://关闭
                finish();
                break;
            case R.id.confirm_button://确认
                Intent intent = new Intent();
                // Marked uids joined with commas; an empty set gives an empty string.
                String ids = hashSetToString(idsSelected);
                intent.putExtra(ReleaseLiveActivity.KEY_FRIENDS_ID, ids);
                // The ids travel in the KEY_FRIENDS_ID extra either way, and closing with
                // btn_close sets no result.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Joins the items with commas in the set's iteration order, which HashSet does not fix, so
     * {"7","9"} gives "7,9" or "9,7".
     */
    private String hashSetToString(HashSet<String> hashSet) {
        Iterator<String> iterator = hashSet.iterator();
        StringBuilder sbs = new StringBuilder();
        while (iterator.hasNext()) {
            sbs.append(iterator.next()).append(",");
        }
        // drop the trailing separator, if any
        if (sbs.length() > 0) {
            sbs.deleteCharAt(sbs.length()-1);
        }
        return sbs.toString();
    }

    /**
     * Uids of marked rows. It belongs to the activity, not the adapter, so replacing the adapter
     * on a page-1 reload keeps the marks; a uid is held at most once.
     */
    HashSet<String> idsSelected = new HashSet<>();

    /**
     * Binds each UserEntity to an intimate_list_item row and lets a tap toggle that user's uid in
     * idsSelected; getPage and addDatas come from BaseAdapterNew.
     */
    private class IntimateListAdapter extends BaseAdapterNew<UserEntity> {

        public IntimateListAdapter(Context context, List<UserEntity> mDatas) {
            super(context, mDatas);
        }

        @Override
        protected int getResourceId(int Position) {
            return R.layout.intimate_list_item;
        }

        @Override
        protected void setViewData(View convertView, int Position) {
            //@+id/img_user_head @+id/tv_user_name
            SimpleDraweeView img_user_head = ViewHolder.get(convertView, R.id.img_user_head);
            TextView tv_user_name = ViewHolder.get(convertView, R.id.tv_user_name);
            View friend_label = ViewHolder.get(convertView, R.id.friend_label);
            TextView tv_star_level = ViewHolder.get(convertView, R.id.tv_star_level);
            final UserEntity userEntity = getItem(Position);
            String imgUrl = userEntity.getLogo_big();
            // A null URL clears the image, so a recycled row shows no earlier friend's head.
            if (imgUrl != null) {
                img_user_head.setImageURI(Uri.parse(imgUrl));
            } else {
                img_user_head.setImageURI((Uri) null);
            }
            tv_user_name.setText(userEntity.getNickname());
            tv_star_level.setText(userEntity.getLevel_desc());
            // Rows are recycled, so the mark is set from idsSelected on every bind.
            friend_label.setVisibility(idsSelected.contains(userEntity.get_uid()) ? View.VISIBLE : View.INVISIBLE);
            // A new listener is set on every bind so a recycled row toggles the user it now shows;
            // it flips friend_label directly rather than calling notifyDataSetChanged.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!idsSelected.contains(userEntity.get_uid())){
                        idsSelected.add(userEntity.get_uid());
                        friend_label.setVisibility(View.VISIBLE);
                    }else{
                        idsSelected.remove(userEntity.get_uid());
                        friend_label.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }



    /**
     * The layout is set in onCreate through setContentView, so these BaseActivity hooks return -1
     * or null and do nothing.
     */
    @Override
    protected int findViewById() {
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }

    /**
     * These lifecycle overrides only defer to BaseActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
