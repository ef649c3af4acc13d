/*
 * Checks the screens reached from the My tab: the do-not-disturb switch, which must survive a
 * restart and silence pushes; Feedback; About with its version and protocol page; and the
 * device-info screen opened by rapid taps on the version. openFromMyTab logs in, taps the My tab
 * found by its tag, then taps the given row, so each test starts from a fresh login. title reads
 * the header text that every one of these screens shares. A restart inside one test is finishAll
 * followed by another openFromMyTab.
 */
package com.jt.heydo;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jt.heydo.core.base.ui.WebViewActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.setting.AboutActivity;
import com.jt.heydo.personal.setting.CaiDanActivity;
import com.jt.heydo.personal.setting.FeedbackActivity;
import com.jt.heydo.personal.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, About with its device-info screen, Feedback and the web page screen, opened from the My tab. */
public class SettingsTest extends AppTest {

    /**
     * Application context, used by the push helpers and to read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in, opens the My tab and taps its row with this id. */
    private void openFromMyTab(String uid, int row) {
        startLoggedIn(uid);
        // The My tab has no id lookup here; it is found by its tag on the window's decor view. The
        // 300 ms run lets the tab switch finish before the row is tapped.
        driver.current().getWindow().getDecorView().findViewWithTag(FcMainActivity.MY).performClick();
        driver.run(300);
        driver.click(row);
    }

    private String title() {
        return ((TextView) driver.current().findViewById(R.id.center_text)).getText().toString();
    }

    @Test
    public void doNotDisturbIsKeptAcrossStartsAndFeedbackOpens() throws Exception {
        openFromMyTab("u10002", R.id.btn_setting);
        assertTrue(driver.current() instanceof SettingActivity);
        assertEquals("设置", title());
        ImageView sw = (ImageView) driver.current().findViewById(R.id.setting_disturb_btn);
        // The switch's on/off state is its selected flag; it starts off for this user.
        assertFalse(sw.isSelected());
        driver.click(R.id.setting_disturb_btn);
        assertTrue(sw.isSelected());

        // Closing every activity and logging in again shows that the switch state is stored rather
        // than held by the activity.
        driver.finishAll();
        openFromMyTab("u10002", R.id.btn_setting);
        assertTrue(((ImageView) driver.current().findViewById(R.id.setting_disturb_btn)).isSelected());
        // While it is on, a pass-through push is dropped: no receipt, no notification.
        PushShareTest.push(app, "{\"type\":0,\"room_id\":\"1002\",\"title\":\"t\",\"content\":\"c\"}", "t1");
        // The 200 ms run lets the push be handled before its effects are checked through the log
        // tag and PushShareTest.notifications.
        driver.run(200);
        assertTrue(ShadowLog.getLogsForTag("GetuiStandIn").isEmpty());
        assertEquals(0, PushShareTest.notifications(app).size());
        driver.click(R.id.feed_back_layout);
        assertTrue(driver.current() instanceof FeedbackActivity);
        assertEquals("意见反馈", title());
        assertTrue(driver.texts().contains(app.getString(R.string.feedback_content)));
    }

    @Test
    public void aboutShowsVersionAndOpensTheProtocolPage() throws Exception {
        openFromMyTab("u10002", R.id.about_container);
        assertTrue(driver.current() instanceof AboutActivity);
        assertEquals("关于我们", title());
        // Same version name that the device-info screen lists as the app version.
        assertEquals("1.0.0", ((TextView) driver.current().findViewById(R.id.about_version)).getText().toString());

        driver.click(R.id.tv_about_protocol);
        assertTrue(driver.current() instanceof WebViewActivity);
        assertEquals("用户协议", title());
        WebView web = (WebView) driver.current().findViewById(R.id.web_view);
        // The web screen is opened with the protocol URL constant, read back from the web view's
        // shadow.
        assertEquals(Const.FcUrls.URL_PROTOCOL, shadowOf(web).getLastLoadedUrl());
        // The page it loads is the server's protocol page.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>用户服务协议</title>"));
        }
        // Back closes the page and returns to About.
        driver.current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // A full press, down then up, as the hardware back key sends it.
        driver.current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        driver.run(200);
        assertTrue(driver.current() instanceof AboutActivity);
    }

    @Test
    public void sixQuickTapsOnTheVersionOpenTheDeviceInfo() throws Exception {
        openFromMyTab("u10002", R.id.about_container);
        View version = driver.current().findViewById(R.id.app_version_name);
        // Five quick taps, a pause, then five more: the count starts again after the pause.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        // For the count to restart, the screen's window between taps must be shorter than this
        // 1100 ms pause.
        driver.run(1100);
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        driver.run(100);
        // Five taps within the window are not enough.
        assertTrue(driver.current() instanceof AboutActivity);
        // The sixth tap within the window opens the device-info screen.
        version.performClick();
        driver.run(100);
        assertTrue(driver.current() instanceof CaiDanActivity);
        assertEquals("彩蛋", title());
        String info = ((TextView) driver.current().findViewById(R.id.txt_caidan_info)).getText().toString();
        List<String> lines = java.util.Arrays.asList(info.split("\n"));
        assertEquals("设备名称 : " + Build.MANUFACTURER + " " + Build.DEVICE, lines.get(0));
        assertEquals("系统名称 : Android", lines.get(1));
        assertEquals("系统版本 : " + Build.VERSION.RELEASE, lines.get(2));
        assertEquals("应用版本 : 1.0.0", lines.get(4));
        // The IP line may be a dotted IPv4 address or the word null, so both are accepted; the
        // line itself is the failure message.
        assertTrue(lines.get(5), lines.get(5).matches("IP : (\\d+\\.){3}\\d+|IP : null"));
        assertEquals("设备标识 : " + Util.getGuid(), lines.get(6));
        assertEquals("渠道号 : heydo", lines.get(7));
        assertEquals("build流水号 : 100", lines.get(8));
        // OK closes the device-info screen back to About.
        driver.click(R.id.btn_ok);
        assertTrue(driver.current() instanceof AboutActivity);
    }
}
