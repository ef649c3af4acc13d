// Stand-in for the Getui push SDK (push service, plain): keeps the client id and alias, tells the app its client id as PushReceiver's broadcast.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String RECEIVER = "com.jt.heydo.core.receiver.PushReceiver";
    // The "action" extra of the broadcast that carries the client id.
    private static final int ACTION_CLIENT_ID = 10002;

    private static PushManager instance;

    private String clientId;
    private String alias;
    // The application the client id was last told to (a new one is a new process of the app).
    private Context clientIdSentTo;
    private final List<String> feedback = new ArrayList<String>();

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the service: the client id (made once per install) reaches the app's PushReceiver
     * as action 10002, once per process of the app.
     */
    public synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == clientIdSentTo) {
            return;
        }
        clientIdSentTo = app;
        clientId = loadClientId(context);
        Intent intent = new Intent().setClassName(context, RECEIVER);
        intent.putExtra("action", ACTION_CLIENT_ID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.length() == 0) {
            return false;
        }
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    /** Records the receipt of a message (taskid, messageid, actionId). */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
        feedback.add(taskid + "/" + messageid + "/" + actionId);
        Log.d("GetuiStandIn", "feedback " + taskid + "/" + messageid + "/" + actionId);
        return true;
    }

    private static String loadClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        return id;
    }
}
