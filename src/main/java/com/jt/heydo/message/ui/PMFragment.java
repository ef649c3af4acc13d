/*
 * Shows the private-message conversation list, built from the IM SDK's local conversations plus
 * user info fetched in one batch HTTP request. loadRecentContent resets all state and asks every
 * conversation for recent messages asynchronously. Each callback, success or error, raises
 * cNumhandled and calls processC2Cmsg, which sends one signed request once all conversations are
 * counted. success then joins the returned users with the kept messages and unread counts into
 * PMEntity rows. The message listener updates rows in place and reloads everything when a message
 * comes from a peer not yet listed.
 */
package com.jt.heydo.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.PublicVariablePool;
import com.jt.heydo.R;
import com.jt.heydo.core.base.ui.BaseFragment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.message.adapter.PMAdapter;
import com.jt.heydo.message.entity.PMEntity;
import com.jt.heydo.uitl.SignatureGenerator;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.lesports.glivesports.widget.footloadinglistview.PullToRefreshBase;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMFragment extends BaseFragment {

    private final String TAG = "PMFragment";
    private static final int ADD_NEW_CONVERSATION = 1;
    private View rootView;
    private FootLoadingListView listView;
    private PMAdapter pmAdapter;
    /**
     * Row list shown by the adapter; the adapter holds this same object, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<PMEntity> pmEntityList;
    private List<String> contact_uids;
    private HashMap<String, UserEntity> contact_userInfo;
    private List<TIMMessage> msg_list;
    /**
     * Matches the case in success, which is the only request this fragment handles.
     */
    private final int REQUESTCODE_GET_BATCH_USER_INFO = 1;
    /**
     * Replaced with a fresh list by each loadRecentContent call.
     */
    private List<Long> unreadMessageNumberList = new ArrayList<>();
    private View empty_layout;
    private TextView no_content_hint;
    /**
     * Set when the context menu opens and read when its delete item is chosen.
     */
    private int tempPosistion;
    /**
     * Number of conversations the SDK reported at the start of the latest reload; processC2Cmsg
     * compares cNumhandled against it.
     */
    private long conversation_num;
    private long cNumhandled;

    @Override
    public String getTitle() {
        return HeydoApplication.instance.getString(R.string.message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view and its adapter are cached, so a repeated onCreateView returns the
        // same view and rows instead of rebuilding them.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_message, null);
            listView = (FootLoadingListView) rootView.findViewById(R.id.listview);
            PMAdapter.MenuOperator menuOperator = new PMAdapter.MenuOperator() {
                @Override
                public void openMenu(int position, View view) {
                    // The row view is registered on demand, so the menu opens for the row that
                    // asked for it; the position is kept for onContextItemSelected.
                    registerForContextMenu(view);
                    getActivity().openContextMenu(view);
                    tempPosistion = position;
                }
            };
            pmEntityList = new ArrayList<>();
            pmAdapter = new PMAdapter(getActivity(), pmEntityList, menuOperator);
            listView.setAdapter(pmAdapter);
            // Pull-to-refresh is off, so the list changes only through loadRecentContent, the
            // listener, success and row deletion.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);

            empty_layout = rootView.findViewById(R.id.empty_layout);
            no_content_hint = (TextView) rootView.findViewById(R.id.no_content_hint);
        }
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.pm_conversation_list_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                deleteConversation(tempPosistion);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Position indexes pmEntityList and also contact_uids, msg_list and unreadMessageNumberList,
     * so all four must still be aligned when this runs.
     */
    private void deleteConversation(int position) {
        // The conversation is deleted in the SDK and its user dropped from the map before the uid
        // is removed from the list below.
        TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, contact_uids.get(position));
        contact_userInfo.remove(contact_uids.get(position));
        if (pmEntityList.get(position).getNumOfUnReadMessage() > 0) {
            // The application-wide count drops by one whenever the removed row had any unread
            // messages, and the broadcast tells receivers to refresh it.
            HeydoApplication.instance.setmNumOfUnreadMessage(HeydoApplication.instance.getmNumOfUnreadMessage() - 1);
            getActivity().sendBroadcast(new Intent("com.jt.heydo.ACTION_REFRESH_UNREAD_MESSASGE"));
        }
        // Every list loses the same index, keeping rows and their parallel data paired.
        pmEntityList.remove(position);
        contact_uids.remove(position);
        msg_list.remove(position);
        unreadMessageNumberList.remove(position);
        pmAdapter.notifyDataSetChanged();
    }

    @Override
    public void success(int requestCode, String data) {
        super.success(requestCode, data);
        switch (requestCode) {
            case REQUESTCODE_GET_BATCH_USER_INFO:
                // A null or empty parse leaves the list without rows until the next reload.
                List<UserEntity> list = Dao.getUsers(data);
                if (list == null || list.size() == 0) return;

                for (int i = 0; i < list.size(); i++) {
                    // Users are keyed by uid, so a duplicate uid in the reply overwrites the
                    // earlier entry.
                    contact_userInfo.put(list.get(i).get_uid(), list.get(i));
                }
                // Row i pairs contact_uids, msg_list and unreadMessageNumberList at the same
                // index. A contact the server returned no user for gets no row and leaves those
                // lists too, so the indexes stay shared.
                for (int i = 0; i < contact_uids.size(); i++) {
                    if (contact_userInfo.get(contact_uids.get(i)) == null) {
                        contact_uids.remove(i);
                        msg_list.remove(i);
                        unreadMessageNumberList.remove(i);
                        // Stepping back keeps the element that shifted into index i from being
                        // skipped; with uids a, b, c and users for a and c, b is removed at i = 1,
                        // i returns to 0, and the loop next reads c at 1.
                        i--;
                        continue;
                    }
                    PMEntity pmEntity = new PMEntity();
                    pmEntity.setUserEntity(contact_userInfo.get(contact_uids.get(i)));
                    pmEntity.setMessage(msg_list.get(i));
                    pmEntity.setNumOfUnReadMessage(unreadMessageNumberList.get(i));
                    pmEntityList.add(pmEntity);
                }
                pmAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void mistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
        // Only delegates, so on failure no rows are built and the list stays empty.
        super.mistake(requestCode, status, errorMessage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, once the views from onCreateView exist, and the listener is
        // registered right after.
        loadRecentContent();
        TIMManager.getInstance().addMessageListener(msgListener);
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
        // The cached root view is detached so a later onCreateView can hand it to a new container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Pairs with the registration in onActivityCreated.
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the list from the IM conversations. Each conversation answers asynchronously, and
     * only C2C conversations with at least one undeleted message end up in msg_list and
     * unreadMessageNumberList, in callback order.
     */
    public void loadRecentContent() {
        // Fresh lists per reload; callbacks from a previous reload would still write into whatever
        // lists are current.
        contact_uids = new ArrayList<>();
        contact_userInfo = new HashMap<>();
        msg_list = new ArrayList<>();
        unreadMessageNumberList = new ArrayList<>();
        conversation_num = TIMManager.getInstance().getConversationCount();
        LogUtil.e(TAG, "conversation num is " + conversation_num);
        Log.d(TAG, "loadRecentContent begin:" + conversation_num);
        pmEntityList.clear();
        // Reset so processC2Cmsg fires once, when this reload's callbacks have all arrived.
        cNumhandled = 0;

        // With no conversations the loop below does nothing and processC2Cmsg is never called, so
        // only the empty layout is shown.
        if (conversation_num == 0) {
            listView.setVisibility(View.INVISIBLE);
            empty_layout.setVisibility(View.VISIBLE);
            no_content_hint.setText(R.string.im_no_content);
        } else {
            listView.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }

        for (long i = 0; i < conversation_num; ++i) {
            final TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            Log.e(TAG, "loadRecentContent:" + i + ":" + conversation.getType() + ":" + conversation.getUnreadMessageNum());
            // The unread count is read before the asynchronous fetch and stored with the message
            // if this conversation gets a row.
            final long numOfUnreadMessage = conversation.getUnreadMessageNum();
            // Asks for five messages; the callback may arrive after later conversations'
            // callbacks, so list order follows callback order.
            conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "get msgs failed");
                    // Errors still count as handled, or the total would never reach
                    // conversation_num and no request would be sent.
                    cNumhandled++;
                    processC2Cmsg();
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    cNumhandled++;
                    if (msgs.size() < 1) {
                        LogUtil.e(TAG, "useless Message");
                        // A conversation with no messages is removed from the SDK and gets no row.
                        TIMManager.getInstance().deleteConversation(conversation.getType(), conversation.getPeer());
                        processC2Cmsg();
                    } else {
                        TIMMessage msg_tmp = null;
                        // The first message not marked deleted becomes the row's preview.
                        for (TIMMessage msg : msgs) {
                            if (msg.status() != TIMMessageStatus.HasDeleted) {
                                msg_tmp = msg;
                                break;
                            }
                        }
                        // System and Group conversations are deleted from the SDK and never get
                        // rows.
                        if (conversation.getType() == TIMConversationType.System) {
                            TIMManager.getInstance().deleteConversation(conversation.getType(), conversation.getPeer());
                            LogUtil.e(TAG, "System Message");
                            processC2Cmsg();
                        } else if (conversation.getType() == TIMConversationType.Group) {
                            TIMManager.getInstance().deleteConversation(conversation.getType(), conversation.getPeer());
                            LogUtil.e(TAG, "GroupMessage Message");
                            processC2Cmsg();
                        } else {
                            // A conversation whose fetched messages are all deleted has no
                            // preview and no row.
                            if (msg_tmp != null) {
                                msg_list.add(msg_tmp);
                                unreadMessageNumberList.add(numOfUnreadMessage);
                            }
                            processC2Cmsg();
                        }
                    }
                }
            });

        }
    }

    // Requests the contacts' user info once every conversation has been handled.
    private void processC2Cmsg() {
        // Called by every callback but acts only on the last one; with three conversations, the
        // third callback makes the count 3 and sends the request.
        if (cNumhandled == conversation_num) {
            LogUtil.e(TAG, "msg_list length is " + msg_list.size());
            // Uids come from each kept message's peer in msg_list order, so contact_uids index i
            // matches msg_list and unreadMessageNumberList index i.
            for (int i = 0; i < msg_list.size(); i++) {
                TIMMessage msg_tmp = msg_list.get(i);
                TIMConversation conversation = msg_tmp.getConversation();
                String uid = conversation.getPeer();
                contact_uids.add(uid);
            }
            String uids = convertToString(contact_uids);
            // No kept C2C messages means no request and no rows.
            if (uids.length() == 0) return;
            // Estimates the current server time in seconds: server time at sync plus local seconds
            // elapsed since; server 1000, local 990 and now 1005 give 1015.
            String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
            HashMap<String, String> params = new HashMap<>();
            params.put("guid", Util.getGuid());
            params.put("uids", uids);
            // The signature covers the method, the URL template, guid, uids and the timestamp,
            // which are then formatted into the path.
            String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_BATCH_USER_INFO, params, _t_);
            // The reply comes back through success with this request code.
            getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_BATCH_USER_INFO, uids, Util.getGuid(), _t_, _s_)).setMethod(FProtocol.HttpMethod.GET).setRequestCode(REQUESTCODE_GET_BATCH_USER_INFO).build().execute();
        }
    }

    private void ProcessC2CMsg(TIMMessage msg) {

    }

    /**
     * Joins with commas and no trailing comma: a, b gives "a,b", an empty list gives "".
     */
    private String convertToString(List<String> strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i == strings.size() - 1) {
                stringBuilder.append(strings.get(i));
            } else {
                stringBuilder.append(strings.get(i) + ",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * For each incoming message, finds the kept conversation with the same peer, replaces its
     * preview and raises its unread count unless that peer equals
     * PublicVariablePool.IMConversationPeer_UID.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            LogUtil.e(TAG, "list size is " + list.size());
            boolean isHasNew = false;
            for (int i = 0; i < list.size(); i++) {
                TIMMessage msg = list.get(i);
                LogUtil.e(TAG, "msg_list size is " + msg_list.size());
                boolean isExist = false;
                for (int j = 0; j < msg_list.size(); j++) {
                    TIMMessage msg_tmp = msg_list.get(j);
                    if (msg_tmp.getConversation().getPeer().equals(msg.getConversation().getPeer())) {
                        msg_list.set(j, msg);
                        // Rows exist only after success has run, so a matched index may still lack
                        // a row.
                        if (j < pmEntityList.size()) {
                            pmEntityList.get(j).setMessage(msg_list.get(j));
                            if (!msg.getConversation().getPeer().equals(PublicVariablePool.IMConversationPeer_UID)) {
                                pmEntityList.get(j).setNumOfUnReadMessage(pmEntityList.get(j).getNumOfUnReadMessage() + 1);
                            }
                        } else if (!msg.getConversation().getPeer().equals(PublicVariablePool.IMConversationPeer_UID)) {
                            // The row is not built yet (its user info has not come back); it is
                            // built from msg_list and this count.
                            unreadMessageNumberList.set(j, unreadMessageNumberList.get(j) + 1);
                        }
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // One message from a peer with no kept conversation is enough to rebuild the
                    // whole list after this loop.
                    isHasNew = true;
                }
            }
            LogUtil.e(TAG, Thread.currentThread().getName());
            // Redraws even when only previews or counts changed in existing rows.
            pmAdapter.notifyDataSetChanged();
            if (isHasNew) {
                loadRecentContent();
            }
            return false;
        }
    };

}
