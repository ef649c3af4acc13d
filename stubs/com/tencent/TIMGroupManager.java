// Working replacement for the Tencent IM SDK (in-process, memory only): live-room groups.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts for the session TIMManager.getInstance(). A session that creates or joins a group
 * receives the group's messages until it quits, logs out, or the group is deleted. Any group id
 * can be joined (ids may come from the app server). Answers come on the main thread; the only
 * error is not being logged in.
 */
public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Creates a live-room group named `name` and joins it; answers the new group id. */
    public void createGroup(String name, final TIMValueCallBack<String> cb) {
        List<Runnable> out = new ArrayList<>();
        synchronized (TIMHub.LOCK) {
            TIMManager session = TIMManager.getInstance();
            if (session.identity() == null) {
                out.add(TIMHub.error(cb, TIMHub.ERR_NOT_LOGGED_IN, "not logged in"));
            } else {
                final String groupId = TIMHub.newGroupId();
                session.heldGroups().add(groupId);
                out.add(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onSuccess(groupId);
                        }
                    }
                });
            }
        }
        TIMHub.post(out);
    }

    /** Joins the group: from now on its messages reach this session. */
    public void joinGroup(String groupId, TIMCallBack cb) {
        Runnable answer;
        synchronized (TIMHub.LOCK) {
            TIMManager session = TIMManager.getInstance();
            if (session.identity() == null) {
                answer = TIMHub.error(cb, TIMHub.ERR_NOT_LOGGED_IN, "not logged in");
            } else if (groupId == null || groupId.length() == 0) {
                answer = TIMHub.error(cb, TIMHub.ERR_INVALID, "empty group id");
            } else {
                session.heldGroups().add(groupId);
                answer = TIMHub.success(cb);
            }
        }
        TIMHub.post(answer);
    }

    /** Leaves the group (also one only held through getConversation); unknown ids succeed. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        Runnable answer;
        synchronized (TIMHub.LOCK) {
            TIMManager session = TIMManager.getInstance();
            if (session.identity() == null) {
                answer = TIMHub.error(cb, TIMHub.ERR_NOT_LOGGED_IN, "not logged in");
            } else {
                session.heldGroups().remove(groupId);
                answer = TIMHub.success(cb);
            }
        }
        TIMHub.post(answer);
    }

    /** Dissolves the group: no session receives its messages any more. Histories stay. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        Runnable answer;
        synchronized (TIMHub.LOCK) {
            if (TIMManager.getInstance().identity() == null) {
                answer = TIMHub.error(cb, TIMHub.ERR_NOT_LOGGED_IN, "not logged in");
            } else {
                TIMHub.dropGroup(groupId);
                answer = TIMHub.success(cb);
            }
        }
        TIMHub.post(answer);
    }
}
