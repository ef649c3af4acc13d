/*
 * Tests for what the app registers besides its screens: pass-through pushes broadcast to
 * PushReceiver, the push client id upload, sharing through ShareManager, a WeChat refresh
 * broadcast, the Weibo callback activity and the default uncaught-exception handler. Results are
 * read from log tags, the shadow notification manager, toasts, files and lists on the in-process
 * server. `push` and `notifications` are static and take the Application, so they work without an
 * instance of this class.
 */
package com.jt.heydo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jt.heydo.core.receiver.PushReceiver;
import com.jt.heydo.core.share.ShareManager;
import com.jt.heydo.core.utils.CrashHandler;
import com.jt.heydo.core.utils.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push (client id and pass-through messages), sharing, WeChat registration, the Weibo callback and crash records. */
public class PushShareTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A pass-through push as the Getui service hands it to PushReceiver. */
    static void push(Application app, String payload, String taskId) throws Exception {
        // The explicit class sends the broadcast straight to PushReceiver; the message id is
        // derived from the task id, and the feedback log echoes both.
        Intent intent = new Intent().setClass(app, PushReceiver.class);
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.getBytes("UTF-8"));
        intent.putExtra("taskid", taskId);
        intent.putExtra("messageid", "m-" + taskId);
        app.sendBroadcast(intent);
    }

    static ShadowNotificationManager notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int feedbacks() {
        // Each acknowledged push writes one line under this tag.
        return ShadowLog.getLogsForTag("GetuiStandIn").size();
    }

    @Test
    public void passThroughPushIsAcknowledgedAndShownAndItsNotificationOpensTheApp() throws Exception {
        startLoggedIn("u10002");
        push(app, "{\"type\":0,\"room_id\":\"1002\",\"title\":\"阿杰开播了\",\"content\":\"快来看直播\"}", "t1");
        driver.run(200);
        // The feedback line carries the task id and message id of push t1, followed by 90001.
        assertEquals("feedback t1/m-t1/90001", ShadowLog.getLogsForTag("GetuiStandIn").get(0).msg);
        // The notification id is the room id's hashCode, so a later push for the same room would
        // replace it.
        Notification n = notifications(app).getNotification("1002".hashCode());
        assertEquals("阿杰开播了", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来看直播", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Another type is acknowledged but not shown.
        push(app, "{\"type\":1,\"room_id\":\"1003\",\"title\":\"x\",\"content\":\"y\"}", "t2");
        driver.run(200);
        assertEquals(2, feedbacks());
        assertEquals(1, notifications(app).size());

        // The notification relaunches the app from its launch screen.
        driver.finishAll();
        n.contentIntent.send();
        driver.follow();
        assertTrue(driver.current() instanceof FirstActicity);
        assertEquals(Intent.ACTION_MAIN, driver.current().getIntent().getAction());
    }

    @Test
    public void clientIdIsUploadedWithTheLoggedInUser() {
        startLoggedIn("u10003");
        // The client id is stored in the need_upload preferences once the app has started.
        String cid = app.getSharedPreferences("need_upload", Context.MODE_PRIVATE).getString("client_id", null);
        assertTrue(cid != null);
        driver.until("client id upload", () -> {
            synchronized (server) {
                // The server keys push clients by the device guid from Util.getGuid.
                return server.pushClients.containsKey(Util.getGuid());
            }
        });
        Model.PushClient client = server.pushClients.get(Util.getGuid());
        assertEquals(cid, client.clientId);
        assertEquals("u10003", client.uid);
        assertEquals("0", client.platform);
    }

    @Test
    public void sharesReportTheirResultAndTellTheServer() {
        startLoggedIn("u10002");
        Activity main = driver.current();
        // A share through the panel shows 分享成功 and records a share with text share for the
        // logged-in user.
        ShareManager.share(main, "http://x/a.png", "标题", "内容", "http://x/s");
        driver.until("share reported", () -> {
            synchronized (server) {
                return server.shares.size() == 1;
            }
        });
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("share", server.shares.get(0).text);
        assertEquals("u10002", server.shares.get(0).uid);
        // A direct share to one platform reports success only to the server.
        ShareManager.share(SHARE_MEDIA.QQ, main, "http://x/a.png", "标题", "内容", "http://x/s");
        driver.until("second share", () -> {
            synchronized (server) {
                return server.shares.size() == 2;
            }
        });
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void weChatRefreshRegistersAndWeiboReturnsToItsCallback() {
        driver.launch();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        driver.run(100);
        // The refresh broadcast makes the app register with its WeChat app id, as logged under
        // this tag.
        assertEquals("registered WX_APP_ID_PLACEHOLDER", ShadowLog.getLogsForTag("WXStandIn").get(0).msg);

        // This implicit intent must resolve to WBShareActivity, which is exported and finishes as
        // soon as it starts.
        Intent back = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(back, 0);
        assertEquals(WBShareActivity.class.getName(), info.activityInfo.name);
        assertTrue(info.activityInfo.exported);
        Activity callback = driver.start(back.setClassName(app, info.activityInfo.name));
        assertTrue(callback instanceof WBShareActivity);
        assertTrue(callback.isFinishing());
    }

    @Test
    public void uncaughtErrorIsRecorded() throws Exception {
        driver.launch();
        // Launching the app installs CrashHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance());
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker-1");
        t.start();
        t.join();
        // The thread's uncaught exception leaves exactly one file under files/crash, beginning
        // with the thread name and containing the exception and its message.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(text, text.startsWith("thread: worker-1"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
    }
}
