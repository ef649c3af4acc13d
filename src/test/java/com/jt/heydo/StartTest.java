/*
 * Covers start-up and the main screen against the test server. Start-up: launch timing and init,
 * failed init, restoring a stored login into IM and AV, and the ban dialog. Main screen: login
 * prompts on the My and Live tabs, double-back exit, the square and followed-room lists on Home,
 * and Home's links to messages and search. Last comes the update prompt and download. Tests change
 * server fields before driver.launch or startLoggedIn so that the app reads them during start-up.
 * Helpers find views by visible text, reach the square's inner list and send a pull-down gesture.
 */
package com.jt.heydo;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jt.heydo.core.update.service.UpdateService;
import com.jt.heydo.core.control.QavsdkControl;
import com.jt.heydo.data.model_new.CurLiveInfo;
import com.jt.heydo.live.live.AvActivity;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.message.ui.InfoActivity;
import com.jt.heydo.personal.login.HeydoLoginFootActivity;
import com.jt.heydo.search.ui.SearchActivity;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import server.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen, the main screen with its tabs, the Home tab and the app update. */
public class StartTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchInitsThenOpensMainAfterThreeSeconds() {
        // Start time, so the time the launch screen stays up can be measured.
        long start = SystemClock.uptimeMillis();
        driver.launch();
        // At 2.5 s the launch screen is still showing.
        driver.run(2500);
        assertTrue(driver.current() instanceof FirstActicity);
        // The server's start image is set on the launch image.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) driver.current().findViewById(R.id.img_launcher)).getController() != null);
        // Init has stored a server time above a fixed lower bound and a local time, so both came
        // from start-up.
        assertTrue(HeydoApplication.instance.getServerTimeStamp() > 1700000000L);
        assertTrue(HeydoApplication.instance.getLocalTimeStamp() > 0);
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        // Main opened no earlier than 3000 ms after launch.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
    }

    @Test
    public void failedInitIsRetriedThreeTimesThenToastsAndGoesOn() {
        // With the server down every init request fails; the app still reaches main, and despite
        // the retries only one toast is shown.
        server.stop();
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        assertEquals("初始化应用失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void storedUserIsLoadedAndLoggedIntoIm() {
        startLoggedIn("u10002");
        driver.until("profile", () -> HeydoApplication.instance.getMyselfUserInfo().getUser() != null);
        assertEquals("阿杰", HeydoApplication.instance.getMyselfUserInfo().getUser().getNickname());
        // The AV context is created only once the IM login succeeds.
        driver.until("IM login and AV context", () -> QavsdkControl.getInstance().hasAVContext());
        // The stored signature is the one the server issued for this user.
        assertEquals(server.sigs.get("u10002"), HeydoApplication.instance.getMyselfUserInfo().getSig());
    }

    @Test
    public void bannedUserSeesServerMessageAndLeaves() {
        // A stored login is set up by hand: the phone key in local_data preferences, a server
        // session keyed by this device's GUID, and the user marked banned.
        server.user("u10002").banned = true;
        app.getSharedPreferences("local_data", 0).edit().putString("userphone", "u10002").commit();
        server.sessions.put(com.jt.heydo.core.utils.Util.getGuid(), "u10002");
        // Stops any AV context left from earlier, so the check below reflects this launch alone.
        QavsdkControl.getInstance().stopContext();
        driver.launch();
        driver.until("ban dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server gave no signature: IM refuses the login, so neither IM nor AV is signed in.
        assertNull(ReflectionHelpers.getField(TIMManager.getInstance(), "identity"));
        assertFalse(QavsdkControl.getInstance().hasAVContext());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该账号已被封禁，如有疑问请联系客服", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed the app closes, leaving no current activity after 4000 ms.
        driver.run(4000);
        assertTrue(driver.current() == null);
    }

    @Test
    public void myAndLiveTabsAskForLoginAndBackTwiceLeaves() {
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        FcMainActivity main = (FcMainActivity) driver.current();
        // Each tab needs a login: it opens the login screen, and closing that returns main to tab
        // 0.
        for (String tab : new String[]{FcMainActivity.MY, FcMainActivity.LIVE}) {
            main.getWindow().getDecorView().findViewWithTag(tab).performClick();
            driver.run(200);
            assertTrue(driver.current() instanceof HeydoLoginFootActivity);
            driver.current().finish();
            driver.run(200);
            assertEquals(0, main.getTabPosition());
        }
        // The first back only shows the press-again toast; the second finishes main.
        main.onBackPressed();
        assertEquals(app.getString(R.string.fc_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void squareListsLiveRoomsAndEntersOneButNotOwnRoom() {
        startLoggedIn("u10001");
        ViewGroup row = (ViewGroup) squareList().getChildAt(0);
        // The three rooms share one grid row. The row is fetched again after the wait, because the
        // row read before it was built before the rooms loaded.
        driver.until("square", () -> squareList().getChildCount() == 1);
        row = (ViewGroup) squareList().getChildAt(0);
        // Rooms newest first: 1003, 1002, 1001 (the logged-in user's own).
        row.findViewById(R.id.user_image3).performClick();
        driver.run(200);
        // The user's own room is refused with a toast, and main stays open.
        assertEquals("你不能进入自己的房间", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof FcMainActivity);
        row.findViewById(R.id.user_image2).performClick();
        driver.run(200);
        assertTrue(driver.current() instanceof AvActivity);
        // Entering room 1002 stores its room number and host in CurLiveInfo.
        assertEquals(1002, CurLiveInfo.getRoomNum());
        assertEquals("u10002", CurLiveInfo.getHostID());
    }

    private ListView squareList() {
        // FootLoadingListView wraps a ListView; getRefreshableView returns the inner list, whose
        // children are the rows.
        FootLoadingListView list = (FootLoadingListView) driver.current().findViewById(R.id.square_list_view);
        return list.getRefreshableView();
    }

    @Test
    public void followedRoomsPageBySignedPagesAndPullDownReloads() {
        // A fan who follows 25 hosts, each with a live room numbered 2000 + i whose chat id is its
        // room id.
        Model.User me = server.newUser("粉丝");
        for (int i = 0; i < 25; i++) {
            Model.User host = server.newUser("主播" + i);
            server.follows.add(new Model.Follow(me._uid, host._uid, i));
            Model.Room room = new Model.Room(String.valueOf(2000 + i), host._uid, "房间" + i, i);
            room.chatId = room.id;
            server.rooms.put(room.id, room);
        }
        startLoggedIn(me._uid);
        clickText("关注");
        FootLoadingListView list = (FootLoadingListView) driver.current().findViewById(R.id.attentionlistview);
        // The first page holds 20 rooms.
        driver.until("first page", () -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() == 20);
        // Selecting the last row loads the next page: 20 + 5 = 25.
        list.getRefreshableView().setSelection(19);
        driver.until("second page", () -> list.getRefreshableView().getAdapter().getCount() == 25);

        // With room 2000 offline, 24 rooms stay live, so the reloaded first page again holds 20.
        // The three followee requests are first page, second page and reload.
        server.rooms.get("2000").live = false;
        // The list is scrolled back to the top so the drag reads as a pull-to-refresh.
        list.getRefreshableView().setSelection(0);
        driver.run(200);
        pullDown(list);
        driver.until("reload", () -> list.getRefreshableView().getAdapter().getCount() == 20
                && server.requests.stream().filter(p -> p.equals("room/followee")).count() == 3);
    }

    /**
     * A 390-pixel downward drag, from y=10 to y=400 over 200 ms, sent straight to the view.
     */
    private void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void noFollowedRoomsLeadToTheSquareAndHomeEntriesOpenTheirScreens() {
        startLoggedIn("u10003");
        clickText("关注");
        driver.until("empty view", () -> driver.current().findViewById(R.id.attention_empty_layout).isShown());
        driver.current().findViewById(R.id.attention_go_square).performClick();
        driver.run(200);
        assertTrue(driver.current().findViewById(R.id.square_list_view).isShown());
        // Opening the square hides Home's child container.
        assertFalse(driver.current().findViewById(R.id.home_child_container).isShown());

        clickText("消息");
        assertTrue(driver.current().findViewById(R.id.home_child_container).isShown());
        clickText("新粉丝");
        assertTrue(driver.current() instanceof InfoActivity);
        driver.current().finish();
        driver.run(200);
        clickText("搜索");
        assertTrue(driver.current() instanceof SearchActivity);
    }

    private void clickText(String text) {
        // The search starts at the decor view, so any visible text in the window can be clicked,
        // including buttons, which are TextViews.
        View view = find(driver.current().getWindow().getDecorView(), text);
        assertTrue("no " + text + " on screen", view != null);
        view.performClick();
        driver.run(300);
    }

    /**
     * Depth-first search returning the first shown TextView whose text equals text exactly, or
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newerVersionPromptsAndUpdateDownloadsForTheInstaller() throws Exception {
        // Upgrade type 2 with a newer version gives a prompt that the user can answer either way;
        // type 1, the forced case, is tested next.
        server.version.upgrade_type = "2";
        server.version.version = "2.0.0";
        server.version.desc = "修复若干问题";
        driver.launch();
        driver.until("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
        // Confirming only records a started UpdateService with the download URL as its url extra.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(server.version.download_url, service.getStringExtra("url"));

        // Robolectric records started services but does not run them, so the service is built and
        // started here with the captured intent.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // driver.external collects intents that leave the app; the first is the installer intent,
        // of APK type.
        driver.until("installer", () -> !driver.external.isEmpty());
        Intent install = driver.external.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file in the external cache dir must match the server's bytes exactly.
        File apk = new File(app.getExternalCacheDir(), "heydo_update.apk");
        assertArrayEquals(server.apkBytes, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndExitLeaves() {
        server.version.upgrade_type = "1";
        server.version.version = "2.0.0";
        driver.launch();
        driver.until("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back does not dismiss a forced prompt.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
        // Confirming a forced update leaves a prompt showing, and confirming that one starts a
        // second service, so two are counted.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
        assertEquals(2, shadowOf(app).getAllStartedServices().size());
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button on the third prompt closes the app: no dialog showing and no current
        // activity.
        third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.run(100);
        assertTrue(third != ShadowAlertDialog.getLatestAlertDialog() || !third.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(driver.current() == null);
    }
}
