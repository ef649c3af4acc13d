/*
 * Drives the login flows from the app's start and checks the results on the server model, in the
 * push manager's alias, in the AV context and in the broadcasts sent. `openSheet` reaches the
 * quick-login sheet through the My tab of a logged-out app, and `openPhoneLogin` goes from there
 * to the phone login screen. Before each test the push manager's alias is cleared by reflection,
 * so alias checks only see this test's login.
 */
package com.jt.heydo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.jt.heydo.core.base.ui.WebViewActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.login.HeydoLoginActivity;
import com.jt.heydo.personal.login.HeydoLoginFootActivity;
import com.jt.heydo.personal.me.PersonalInfoActivity;

import com.tencent.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick login, phone login and logout, from the app's start. */
public class LoginTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noAliasYet() {
        // The push manager is a singleton that outlives one test's app, so its alias is reset
        // here.
        ReflectionHelpers.setField(PushManager.getInstance(), "alias", null);
    }

    @Test
    public void quickLoginRunsThePostLoginChainAndTheNextStartIsLoggedIn() {
        openSheet();
        driver.click(R.id.login_weibo);
        driver.until("sheet closed", () -> driver.current() instanceof FcMainActivity);
        Model.User me = server.sessionUser(Util.getGuid());
        // Source "2" is what the server records for a login through the weibo button.
        assertEquals("2", me.source);
        assertEquals(me.nickname, HeydoApplication.instance.getMyselfUserInfo().getUser().getNickname());
        assertEquals(me._uid, ReflectionHelpers.getField(PushManager.getInstance(), "alias"));
        // The push client registers asynchronously, so its uid on the server is awaited before
        // comparing.
        driver.until("client id", () -> pushUid() != null);
        assertEquals(me._uid, pushUid());
        assertEquals(me._uid, QavsdkControl.getInstance().getAVContext().getIdentifier());
        assertTrue(broadcast("com.jt.heydo.LOGIN"));

        driver.finishAll();
        // A fresh start must come up logged in, showing the user's nickname on the My tab without
        // the login sheet.
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        tab(FcMainActivity.MY);
        driver.until("my tab", () -> driver.texts().contains(me.nickname));
        assertTrue(driver.current() instanceof FcMainActivity);
    }

    @Test
    public void withoutNetworkTheSheetToastsAndSendsNothing() {
        openSheet();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sheet refuses with a toast and creates no user and no
        // session.
        shadowOf(cm).setActiveNetworkInfo(null);
        int users = server.users.size();
        driver.click(R.id.login_weixin);
        driver.run(1000);
        assertEquals(app.getString(R.string.no_available_net), ShadowToast.getTextOfLatestToast());
        assertEquals(users, server.users.size());
        assertNull(server.sessionUser(Util.getGuid()));
        assertTrue(driver.current() instanceof HeydoLoginFootActivity);
    }

    @Test
    public void phoneButtonOpensPhoneLoginWhoseWeiboButtonLogsIn() {
        openPhoneLogin();
        driver.click(R.id.login_weibo);
        driver.until("logged in", () -> driver.current() instanceof FcMainActivity);
        assertEquals(app.getString(R.string.login_successed), ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.sessionUser(Util.getGuid()).source);
    }

    @Test
    public void phoneLoginAsksForACodeCountsDownAndLogsIn() {
        Activity login = openPhoneLogin();
        EditText phone = login.findViewById(R.id.et_user_name);
        TextView ask = login.findViewById(R.id.btn_get_identity_number);
        // A ten-digit number is refused on the client with a tip, and no code is sent.
        phone.setText("1380000000");
        driver.click(R.id.btn_get_identity_number);
        assertEquals(app.getString(R.string.sms_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(server.smsCodes.isEmpty());

        phone.setText("13800000001");
        driver.click(R.id.btn_get_identity_number);
        driver.until("sms code", () -> server.smsCodes.containsKey("13800000001"));
        driver.run(300);
        // During the countdown the button shows the seconds left, 59 after the first tick, and has
        // no click listener.
        assertEquals(app.getString(R.string.identity_number_retry, 59), ask.getText().toString());
        assertFalse(ask.hasOnClickListeners());
        // After 60 s the button shows its normal text and can be clicked again.
        driver.run(60000);
        assertEquals(app.getString(R.string.get_identity_number), ask.getText().toString());
        assertTrue(ask.hasOnClickListeners());

        ((EditText) login.findViewById(R.id.et_password)).setText(server.smsCodes.get("13800000001"));
        driver.click(R.id.btn_login);
        driver.until("logged in", () -> driver.current() instanceof FcMainActivity);
        assertEquals(app.getString(R.string.login_successed), ShadowToast.getTextOfLatestToast());
        assertEquals("u10001", server.sessions.get(Util.getGuid()));
        assertEquals("u10001", app.getSharedPreferences("local_data", 0).getString("userphone", ""));
        assertEquals("u10001", QavsdkControl.getInstance().getAVContext().getIdentifier());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        Activity login = openPhoneLogin();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("13800000002");
        driver.click(R.id.btn_get_identity_number);
        driver.until("sms code", () -> server.smsCodes.containsKey("13800000002"));
        driver.run(300);
        ((EditText) login.findViewById(R.id.et_password)).setText("0000000");
        driver.click(R.id.btn_login);
        driver.until("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.sessionUser(Util.getGuid()));
        assertTrue(driver.current() instanceof HeydoLoginActivity);
    }

    @Test
    public void protocolLinkOpensTheServersProtocolPage() throws Exception {
        openPhoneLogin();
        driver.click(R.id.txt_protocol);
        assertTrue(driver.current() instanceof WebViewActivity);
        assertTrue(driver.texts().contains(app.getString(R.string.about_protocol)));
        WebView web = driver.current().findViewById(R.id.web_view);
        assertEquals(Const.FcUrls.URL_PROTOCOL, shadowOf(web).getLastLoadedUrl());
        // The protocol address is also fetched directly; it must answer 200 with an HTML page.
        HttpURLConnection page = (HttpURLConnection) new URL(Const.FcUrls.URL_PROTOCOL).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void logoutTellsTheServerAndMyAndLiveAskForLoginAgain() {
        startLoggedIn("u10003");
        driver.until("alias", () -> "u10003".equals(ReflectionHelpers.getField(PushManager.getInstance(), "alias")));
        tab(FcMainActivity.MY);
        driver.click(R.id.edit_self_info_container);
        assertTrue(driver.current() instanceof PersonalInfoActivity);
        driver.click(R.id.person_logout_rl);
        // Logout is awaited until the server drops this device's session; the IM identity, the AV
        // context, the alias and the saved phone are all cleared.
        driver.until("server told", () -> !server.sessions.containsKey(Util.getGuid()));
        assertTrue(driver.current() instanceof FcMainActivity);
        assertNull(ReflectionHelpers.getField(PushManager.getInstance(), "alias"));
        driver.until("IM and AV signed out", () -> !QavsdkControl.getInstance().hasAVContext());
        assertNull(ReflectionHelpers.getField(TIMManager.getInstance(), "identity"));
        assertEquals("", app.getSharedPreferences("local_data", 0).getString("userphone", ""));
        assertTrue(broadcast("com.jt.heydo.LOGOUT"));

        tab(FcMainActivity.HOME);
        // After logout, both the My and the Live tab open the login sheet; whole_layout is clicked
        // to close it.
        tab(FcMainActivity.MY);
        assertTrue(driver.current() instanceof HeydoLoginFootActivity);
        driver.click(R.id.whole_layout);
        tab(FcMainActivity.LIVE);
        assertTrue(driver.current() instanceof HeydoLoginFootActivity);

        driver.finishAll();
        // A fresh start after logout stays logged out.
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        tab(FcMainActivity.MY);
        assertTrue(driver.current() instanceof HeydoLoginFootActivity);
    }

    /** From a logged-out start, the My tab opens the quick-login sheet. */
    private void openSheet() {
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        tab(FcMainActivity.MY);
        assertTrue(driver.current() instanceof HeydoLoginFootActivity);
    }

    private Activity openPhoneLogin() {
        openSheet();
        driver.click(R.id.login_phone);
        assertTrue(driver.current() instanceof HeydoLoginActivity);
        return driver.current();
    }

    private void tab(String tag) {
        // Tabs are found by tag in the current screen's tab group, then given 300 ms to switch.
        driver.current().findViewById(R.id.rg_fragments).findViewWithTag(tag).performClick();
        driver.run(300);
    }

    private String pushUid() {
        // Returns the uid of the push client registered for this device's guid, or null while none
        // is registered.
        synchronized (server) {
            Model.PushClient c = server.pushClients.get(Util.getGuid());
            return c == null ? null : c.uid;
        }
    }

    private boolean broadcast(String action) {
        // Searches every broadcast the application has sent so far, not only the latest one.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
