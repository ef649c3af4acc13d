// Stand-in for the UMeng social SDK (share, plain): a share always succeeds; the listeners hear onResult on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Setters only store values and return the builder; open shows no share panel and share starts no
 * platform app, unlike the UMeng SDK, and the title, text, image and link go nowhere, while a
 * missing platform gives each non-null listener onError instead.
 */
public class ShareAction {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<UMShareListener> listeners = new ArrayList<UMShareListener>();
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private UMImage media;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        if (list != null) {
            listeners.addAll(Arrays.asList(list));
        }
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        listeners.add(listener);
        return this;
    }

    /** The share panel: the first platform of the display list is taken as the user's choice. */
    public void open() {
        finish(displayList.length > 0 ? displayList[0] : null);
    }

    /** Shares straight to the platform set by setPlatform. */
    public void share() {
        finish(platform);
    }

    private void finish(final SHARE_MEDIA chosen) {
        final List<UMShareListener> targets = new ArrayList<UMShareListener>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UMShareListener listener : targets) {
                    if (listener == null) {
                        continue;
                    }
                    if (chosen == null) {
                        listener.onError(null, new IllegalStateException("no platform to share to"));
                    } else {
                        listener.onResult(chosen);
                    }
                }
            }
        });
    }
}
