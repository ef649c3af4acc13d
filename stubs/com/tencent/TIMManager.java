// Working replacement for the Tencent IM SDK (in-process, memory only): a session.
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session: getInstance() is the app's; `new TIMManager()` makes another one, e.g. for a test
 * that acts as a second user (another phone) in the same process. login binds the session to an
 * identity, whose conversations it then sees; history is kept in memory only, per identity,
 * also while nobody is logged in as it. Callbacks and listeners run on the main thread.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    // Both guarded by TIMHub.LOCK.
    private String identity;
    private final Set<String> heldGroups = new HashSet<>();
    private volatile TIMUserStatusListener userStatusListener;

    public TIMManager() {
        TIMHub.register(this);
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Fresh phones for a test: every identity's conversations are forgotten, every session logged out. */
    public static void reset() {
        TIMHub.reset();
    }

    public void init(Context context) {
    }

    public void setEnv(int env) {
    }

    public void disableBeaconReport() {
    }

    public void setLogPrintEnable(boolean enable) {
    }

    /** History is memory-only anyway. */
    public void disableStorage() {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /**
     * Binds this session to user.getIdentifier(); an empty identifier or signature is
     * refused. Messages that reached the identity while nobody was logged in as it follow as
     * one batch to the listeners, newest first.
     */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        List<Runnable> out = new ArrayList<>();
        synchronized (TIMHub.LOCK) {
            String id = user == null ? null : user.getIdentifier();
            if (id == null || id.length() == 0) {
                out.add(TIMHub.error(cb, TIMHub.ERR_INVALID, "empty identifier"));
            } else if (userSig == null || userSig.length() == 0) {
                out.add(TIMHub.error(cb, TIMHub.ERR_INVALID, "empty signature"));
            } else {
                if (!id.equals(identity)) {
                    heldGroups.clear();
                }
                identity = id;
                out.add(TIMHub.success(cb));
                TIMHub.Account a = TIMHub.account(id);
                if (!a.pending.isEmpty()) {
                    List<TIMMessage> batch = new ArrayList<>();
                    for (int i = a.pending.size() - 1; i >= 0; i--) {
                        batch.add(a.pending.get(i));
                    }
                    a.pending.clear();
                    out.add(deliveryOf(batch));
                }
            }
        }
        TIMHub.post(out);
    }

    /** Unbinds the session; it leaves the groups it held. */
    public void logout(TIMCallBack cb) {
        synchronized (TIMHub.LOCK) {
            identity = null;
            heldGroups.clear();
        }
        TIMHub.post(TIMHub.success(cb));
    }

    /**
     * Gets or creates the conversation; it is then listed by getConversationCount/ByIndex.
     * Getting a Group conversation also makes this session receive the group's messages.
     * Logged out, the handle belongs to nobody: it lists nothing and cannot send.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String p = peer == null ? "" : peer;
        synchronized (TIMHub.LOCK) {
            if (identity == null) {
                return new TIMConversation(null, type, p);
            }
            TIMHub.Account a = TIMHub.account(identity);
            a.history(type, p, true);
            if (type == TIMConversationType.Group) {
                heldGroups.add(p);
            }
            return a.handle(type, p);
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** All listed conversations of the logged-in identity (C2C, Group and System). */
    public long getConversationCount() {
        synchronized (TIMHub.LOCK) {
            return identity == null ? 0 : TIMHub.account(identity).convs.size();
        }
    }

    /** Newest first: by the latest message sent or received (or creation); null when out of range. */
    public TIMConversation getConversationByIndex(long index) {
        synchronized (TIMHub.LOCK) {
            if (identity == null) {
                return null;
            }
            TIMHub.Account a = TIMHub.account(identity);
            long i = a.convs.size() - 1;
            for (Map.Entry<String, List<TIMMessage>> e : a.convs.entrySet()) {
                if (i-- == index) {
                    String k = e.getKey();
                    int slash = k.indexOf('/');
                    return a.handle(TIMConversationType.valueOf(k.substring(0, slash)), k.substring(slash + 1));
                }
            }
            return null;
        }
    }

    /**
     * Drops the local conversation and its history. Group membership stays: a handle held
     * elsewhere keeps sending and receiving.
     */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (TIMHub.LOCK) {
            if (identity == null) {
                return false;
            }
            return TIMHub.account(identity).convs.remove(TIMHub.key(type, peer == null ? "" : peer)) != null;
        }
    }

    // ---- used by the hub and TIMGroupManager ----

    /** The identity logged in, or null. Call under TIMHub.LOCK. */
    String identity() {
        return identity;
    }

    /** Logs out without a callback. Call under TIMHub.LOCK. */
    void forget() {
        identity = null;
        heldGroups.clear();
    }

    /** Group ids this session receives. Call under TIMHub.LOCK. */
    Set<String> heldGroups() {
        return heldGroups;
    }

    /** A callback that hands `batch` to the listeners present when it runs. */
    Runnable deliveryOf(final List<TIMMessage> batch) {
        return new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : listeners) {
                    l.onNewMessages(new ArrayList<>(batch));
                }
            }
        };
    }
}
