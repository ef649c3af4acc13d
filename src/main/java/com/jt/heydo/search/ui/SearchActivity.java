/*
 * Account search screen: a non-blank keyword submitted from the keyboard's search action sends one
 * signed GET, and its result replaces the list adapter. Follow toggles in the list call
 * mIFollowAction, which remembers the uid in tempUid, shows a progress dialog and sends a signed
 * follow or unfollow request. success routes each response by request code; follow responses add
 * or remove tempUid in the adapter's followedUser and redraw the list. Because tempUid holds a
 * single uid, the handling assumes only one follow request is in flight at a time.
 */
package com.jt.heydo.search.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f1llib.requestdata.FProtocol;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.base.impl.ImplResponseJudgerDefault;
import com.jt.heydo.core.base.ui.BaseActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.search.adapter.SearchResultAdapter;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView search_cancel;
    private ImageView search_text_delete;
    private EditText search_edit;
    private ListView mListview;
    private String searchKey;
    /**
     * Uid of the most recent follow or unfollow request; read in success to know which row
     * changed, and overwritten by the next request.
     */
    private String tempUid;
    private LinearLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_search);

        search_edit = (EditText) findViewById(R.id.search_edit);
        search_text_delete = (ImageView) findViewById(R.id.search_text_delete);
        search_cancel = (TextView) findViewById(R.id.search_cancel);
        search_text_delete.setOnClickListener(this);
        search_cancel.setOnClickListener(this);

        //添加软键盘搜索事件
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; any other action returns false so the default
                // handling still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Emptiness is checked on the trimmed text but the untrimmed text is stored,
                    // so input " ab " passes and is searched as " ab ".
                    if (!TextUtils.isEmpty(search_edit.getText().toString().trim())) {
                        searchKey = search_edit.getText().toString();
                        loadData(false);
                    } else {
                        Toast.makeText(SearchActivity.this, "搜索内容不能为空", Toast.LENGTH_LONG).show();
                    }
                    // The search action is consumed even when the input is blank and only a toast
                    // is shown.
                    return true;
                }
                return handled;
            }
        });

        mListview = (ListView) findViewById(R.id.listview);
        mEmptyLayout = (LinearLayout) findViewById(R.id.search_empty_layout);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the edit field does
                // not shift as text appears or disappears.
                if (s.length() == 0) {
                    search_text_delete.setVisibility(View.INVISIBLE);
                } else {
                    search_text_delete.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Returning 0 and leaving the hooks below empty is consistent with this screen setting its
     * layout and views directly in onCreate.
     */
    @Override
    protected int findViewById() {
        return 0;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * Only a first-page load (isMore false) sends a request; isMore true does nothing.
     */
    private void loadData(boolean isMore) {
        if (!isMore) {
            // Estimates the current server time in seconds: server timestamp plus the local
            // seconds elapsed since the local timestamp was taken, e.g. server 1000, local 900,
            // now 950 gives 1050.
            String timestamps = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> params = new HashMap<>();
            params.put("keyword", searchKey);
            params.put("guid", Util.getGuid());
            // The signature covers keyword, guid and timestamp. The same values must go into the
            // path below, in the order of the URL_SEARCH placeholders; the keyword goes in
            // URL-encoded (the server decodes it before checking the signature).
            String sign = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_SEARCH, params, timestamps);
            // Closed again in success or mistake, whichever callback arrives.
            showProgressDialog(false);
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_SEARCH, Uri.encode(searchKey), Util.getGuid(), timestamps, sign)).setRequestCode(REQUEST_GET_SEARCH_RESULT_LIST).setMethod(FProtocol.HttpMethod.GET).build().execute();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
            case R.id.search_text_delete:
                // Clearing the text fires afterTextChanged, which hides the clear icon.
                search_edit.setText("");
                break;
        }
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        closeProgressDialog();
        switch (requestCode) {
            case REQUEST_GET_SEARCH_RESULT_LIST:
                // Each search builds a new adapter with isMyFollow false, so follow state starts
                // from each user's own isFollowed flag; a null parse result gets an empty list so
                // the previous results are cleared and the empty view is shown.
                ArrayList<UserEntity> users = Dao.getUsers(data);
                if (null != users) {
                    mSearchResultAdapter = new SearchResultAdapter(this, users, mIFollowAction, false);
                    mListview.setAdapter(mSearchResultAdapter);
                    mListview.setEmptyView(mEmptyLayout);
                } else {
                    mSearchResultAdapter = new SearchResultAdapter(this, new ArrayList<UserEntity>(), mIFollowAction, false);
                    mListview.setAdapter(mSearchResultAdapter);
                    mListview.setEmptyView(mEmptyLayout);
                }
                break;
            case REQUEST_ADD_FOLLOW:
                // Follow responses are ignored if no search has produced an adapter yet.
                if (mSearchResultAdapter != null) {
                    // Adding the uid and then notifying makes the rebind show the unfollow button
                    // and re-enable the toggle.
                    mSearchResultAdapter.followedUser.add(tempUid);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_REMOVE_FOLLOW:
                if (mSearchResultAdapter != null) {
                    // Removing the uid restores the follow button for that row on the next rebind.
                    mSearchResultAdapter.followedUser.remove(tempUid);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        // Only the dialog is closed; followedUser is unchanged and the list is not redrawn, so a
        // toggle the adapter disabled stays disabled until the list is next redrawn.
        super.mistake(requestCode, status, errorMessage);
        closeProgressDialog();
    }

    /**
     * Called by the adapter's toggle; both methods store the uid before sending so success can
     * apply the result to the right row.
     */
    private SearchResultAdapter.IFollowAction mIFollowAction = new SearchResultAdapter.IFollowAction() {
        @Override
        public void addFollow(String uid) {
            tempUid = uid;
            SearchActivity.this.showProgressDialog(false);
            // Same server-time estimate as in loadData, taken fresh for each request.
            String timestamps = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));

            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("follow_id", uid);
            postParams.put("guid", Util.getGuid());
            // follow_id, guid and the timestamp together go into the signed request URL built by
            // SignatureGenerator.
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_ADD_FOLLOW, postParams, timestamps);
            SearchActivity.this.getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_ADD_FOLLOW)
                    .setJudger(ImplResponseJudgerDefault.getInstance()).build().execute();

        }

        @Override
        public void removeFollow(String uid) {
            tempUid = uid;
            SearchActivity.this.showProgressDialog(false);
            String timestamps = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("follow_id", uid);
            postParams.put("guid", Util.getGuid());
            // Same request shape as addFollow, sent to the unfollow URL and tagged with its own
            // request code.
            String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_REMOVE_FOLLOW, postParams, timestamps);
            SearchActivity.this.getNewTaskBuilder().setPath(url).setRequestCode(REQUEST_REMOVE_FOLLOW)
                    .setJudger(ImplResponseJudgerDefault.getInstance()).build().execute();
        }
    };
    
    /**
     * Request codes passed to the task builder and matched in success to tell search results from
     * follow and unfollow responses.
     */
    public static final int REQUEST_GET_SEARCH_RESULT_LIST = 1;
    public static final int REQUEST_GET_SEARCH_RESULT_LIST_ADD_MORE = 2;
    public static final int REQUEST_ADD_FOLLOW = 3;
    public static final int REQUEST_REMOVE_FOLLOW = 4;
    /**
     * Null until the first search result arrives; replaced on every later search.
     */
    private SearchResultAdapter mSearchResultAdapter;
}
