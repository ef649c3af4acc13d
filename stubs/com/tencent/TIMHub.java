// Working replacement for the Tencent IM SDK (in-process, memory only): the hub holding every identity's conversations.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * All state sits behind one lock. Callbacks are collected under the lock and posted to the
 * main thread after it is released, in the order they were collected.
 */
final class TIMHub {

    /** sendMessage: the message is too long. */
    static final int ERR_TOO_LONG = 85;
    /** The session is not logged in (own code of this replacement). */
    static final int ERR_NOT_LOGGED_IN = -1;
    /** Bad argument, e.g. a null message or an empty identifier (own code of this replacement). */
    static final int ERR_INVALID = -2;

    /** Text limit per message in UTF-8 bytes, the one IMActivity announces ("最多1024个字符"). */
    static final int MAX_TEXT_BYTES = 1024;
    /** Custom data limit per message; the app's JSON payloads stay well below it. */
    static final int MAX_CUSTOM_BYTES = 8 * 1024;

    static final Object LOCK = new Object();

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Set<TIMManager> SESSIONS =
            Collections.newSetFromMap(new WeakHashMap<TIMManager, Boolean>());
    private static int groupSeq;

    private TIMHub() {
    }

    /** One identity's local data. */
    static final class Account {
        final String id;
        /**
         * Listed conversations, the one with the latest message (or creation) last, each with its
         * history (oldest first).
         */
        final LinkedHashMap<String, List<TIMMessage>> convs = new LinkedHashMap<>();
        /** One stable handle per (type, peer); it survives deleteConversation. */
        final Map<String, TIMConversation> handles = new HashMap<>();
        /** Received while no session was logged in as this identity (oldest first). */
        final List<TIMMessage> pending = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }

        TIMConversation handle(TIMConversationType type, String peer) {
            String k = key(type, peer);
            TIMConversation h = handles.get(k);
            if (h == null) {
                h = new TIMConversation(id, type, peer);
                handles.put(k, h);
            }
            return h;
        }

        /** Adds a message to the history and moves the conversation to the end: the most recent. */
        void store(TIMConversationType type, String peer, TIMMessage m) {
            List<TIMMessage> h = history(type, peer, true);
            convs.remove(key(type, peer));
            convs.put(key(type, peer), h);
            h.add(m);
        }

        List<TIMMessage> history(TIMConversationType type, String peer, boolean create) {
            String k = key(type, peer);
            List<TIMMessage> h = convs.get(k);
            if (h == null && create) {
                h = new ArrayList<>();
                convs.put(k, h);
            }
            return h;
        }
    }

    static String key(TIMConversationType type, String peer) {
        return type.name() + "/" + peer;
    }

    static Account account(String id) {
        Account a = ACCOUNTS.get(id);
        if (a == null) {
            a = new Account(id);
            ACCOUNTS.put(id, a);
        }
        return a;
    }

    /** Forgets every identity's data and logs every session out. */
    static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            for (TIMManager s : SESSIONS) {
                s.forget();
            }
        }
    }

    static void register(TIMManager session) {
        synchronized (LOCK) {
            SESSIONS.add(session);
        }
    }

    /** Sessions logged in as `id`. Call under LOCK. */
    static List<TIMManager> sessionsOf(String id) {
        List<TIMManager> out = new ArrayList<>();
        for (TIMManager s : SESSIONS) {
            if (id.equals(s.identity())) {
                out.add(s);
            }
        }
        return out;
    }

    static String newGroupId() {
        synchronized (LOCK) {
            groupSeq++;
            return "group_" + System.currentTimeMillis() + "_" + groupSeq;
        }
    }

    /** Every session stops holding the group. */
    static void dropGroup(String groupId) {
        synchronized (LOCK) {
            for (TIMManager s : SESSIONS) {
                s.heldGroups().remove(groupId);
            }
        }
    }

    // ---------------------------------------------------------------- messages

    static void send(TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        List<Runnable> out = new ArrayList<>();
        synchronized (LOCK) {
            String me = conv.identity();
            if (me == null) {
                out.add(error(cb, ERR_NOT_LOGGED_IN, "not logged in"));
            } else if (msg == null || msg.getElementCount() == 0) {
                out.add(error(cb, ERR_INVALID, "empty message"));
            } else if (msg.payloadSize(TIMElemType.Text) > MAX_TEXT_BYTES
                    || msg.payloadSize(TIMElemType.Custom) > MAX_CUSTOM_BYTES) {
                msg.markFailed();
                out.add(error(cb, ERR_TOO_LONG, "message too long"));
            } else {
                Account sender = account(me);
                msg.markSent(me, System.currentTimeMillis() / 1000L, conv);
                sender.store(conv.getType(), conv.getPeer(), msg);
                if (cb != null) {
                    out.add(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(msg);
                        }
                    });
                }
                if (conv.getType() == TIMConversationType.C2C) {
                    deliverC2C(me, conv.getPeer(), msg, out);
                } else if (conv.getType() == TIMConversationType.Group) {
                    deliverGroup(me, conv.getPeer(), msg, out);
                }
            }
        }
        post(out);
    }

    /** Stores a copy with the peer (conversation peer = sender) and hands it to the peer's sessions. */
    private static void deliverC2C(String me, String peer, TIMMessage msg, List<Runnable> out) {
        if (peer.length() == 0 || peer.equals(me)) {
            return;
        }
        Account pa = account(peer);
        TIMMessage copy = msg.copyFor(pa.handle(TIMConversationType.C2C, me));
        pa.store(TIMConversationType.C2C, me, copy);
        List<TIMManager> targets = sessionsOf(peer);
        if (targets.isEmpty()) {
            pa.pending.add(copy);
        }
        for (TIMManager s : targets) {
            out.add(s.deliveryOf(Collections.singletonList(copy)));
        }
    }

    /** One copy per receiving identity, handed to every other session holding the group. */
    private static void deliverGroup(String me, String groupId, TIMMessage msg, List<Runnable> out) {
        Map<String, TIMMessage> copies = new HashMap<>();
        for (TIMManager s : SESSIONS) {
            String id = s.identity();
            if (id == null || id.equals(me) || !s.heldGroups().contains(groupId)) {
                continue;
            }
            TIMMessage copy = copies.get(id);
            if (copy == null) {
                Account ra = account(id);
                copy = msg.copyFor(ra.handle(TIMConversationType.Group, groupId));
                ra.store(TIMConversationType.Group, groupId, copy);
                copies.put(id, copy);
            }
            out.add(s.deliveryOf(Collections.singletonList(copy)));
        }
    }

    /** Newest `count` messages older than `last` (all when null), newest first. */
    static void history(TIMConversation conv, int count, TIMMessage last,
                        final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (LOCK) {
            List<TIMMessage> h = conv.identity() == null ? null
                    : account(conv.identity()).history(conv.getType(), conv.getPeer(), false);
            if (h != null) {
                int start = h.size() - 1;
                if (last != null) {
                    start = h.indexOf(last) - 1;
                }
                for (int i = start; i >= 0 && result.size() < count; i--) {
                    result.add(h.get(i));
                }
            }
        }
        if (cb != null) {
            post(Collections.<Runnable>singletonList(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(result);
                }
            }));
        }
    }

    /** Marks received messages read: all, or those up to and including `upTo`. */
    static void markRead(TIMConversation conv, TIMMessage upTo) {
        synchronized (LOCK) {
            if (conv.identity() == null) {
                return;
            }
            List<TIMMessage> h = account(conv.identity()).history(conv.getType(), conv.getPeer(), false);
            if (h == null) {
                return;
            }
            int end = h.size() - 1;
            if (upTo != null) {
                end = h.indexOf(upTo);
                if (end < 0) {
                    // Not in this history (e.g. deleted meanwhile): go by time.
                    for (int i = 0; i < h.size(); i++) {
                        if (h.get(i).timestamp() <= upTo.timestamp()) {
                            end = i;
                        }
                    }
                }
            }
            for (int i = 0; i <= end; i++) {
                h.get(i).setRead();
            }
        }
    }

    static long unread(TIMConversation conv) {
        synchronized (LOCK) {
            if (conv.identity() == null) {
                return 0;
            }
            List<TIMMessage> h = account(conv.identity()).history(conv.getType(), conv.getPeer(), false);
            long n = 0;
            if (h != null) {
                for (TIMMessage m : h) {
                    if (!m.isSelf() && !m.isRead()) {
                        n++;
                    }
                }
            }
            return n;
        }
    }

    // ---------------------------------------------------------------- main thread

    static Runnable error(final TIMValueCallBack<?> cb, final int code, final String desc) {
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        };
    }

    static Runnable error(final TIMCallBack cb, final int code, final String desc) {
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        };
    }

    static Runnable success(final TIMCallBack cb) {
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        };
    }

    /** Runs the callbacks on the main thread, in order (inline when there is no main looper). */
    static void post(List<Runnable> callbacks) {
        Looper main = Looper.getMainLooper();
        Handler handler = main == null ? null : new Handler(main);
        for (Runnable r : callbacks) {
            if (handler == null) {
                r.run();
            } else {
                handler.post(r);
            }
        }
    }

    static void post(Runnable r) {
        post(Collections.singletonList(r));
    }
}
