// Stand-in for the UMeng social SDK (sign-in, plain): every sign-in completes with an identity that is stable per platform on this install.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final String PREFS = "umeng_stand_in";
    private static final String KEY_INSTALL_ID = "install_id";
    // The action code passed to the listener for a sign-in.
    private static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /**
     * Signs in on the platform: answers onComplete later on the main thread, with access_token,
     * openid and uid derived from the platform name and a per-install id.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> data = identityFor(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    /** The real SDK reads the platform's answer here; this one answers in doOauthVerify. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private Map<String, String> identityFor(SHARE_MEDIA platform) {
        String name = platform == null ? "none" : platform.name().toLowerCase(Locale.US);
        String id = name + "_" + installId();
        Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", "token_" + id);
        data.put("openid", "openid_" + id);
        data.put("uid", "uid_" + id);
        data.put("expires_in", "7776000");
        return data;
    }

    private synchronized String installId() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTALL_ID, id).commit();
        }
        return id;
    }
}
