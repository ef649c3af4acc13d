/*
 * Drives the app end to end under Robolectric through `driver`, asserting on the screens and on
 * the in-process `server` model. Host tests go from the Live tab through ReleaseLiveActivity into
 * AvActivity, then read the room back from the server with `liveRoomOf`. Viewer tests enter room
 * 1001 through `watch`. Other people in the room are `Phone` objects: separate IM sessions joined
 * to the room's group that send room messages with `say` and record what they receive, so a test
 * can check what the app broadcast. Reads of the server's collections here mostly go through
 * `synchronized (server)`, directly or via `onServer`.
 */
package com.jt.heydo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.live.AvActivity;
import com.jt.heydo.live.live.GameOverActivity;
import com.jt.heydo.live.live.IntimateListActivity;
import com.jt.heydo.live.live.ReleaseLiveActivity;
import com.jt.heydo.live.util.RoomSPRecorder;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.user.ContributionRankActivity;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room from the app's start: going live as the host, and watching room 1001 (小鹿,
 * u10001) as a viewer. Other people in the room are further IM sessions of this process (other
 * phones) in the room's group, and the server.
 */
public class LiveRoomTest extends AppTest {

    /** Another phone in the room: an IM session in the group and what it heard there. */
    private class Phone {
        /**
         * Each Phone has its own TIMManager instance, not the app's shared one, so its login and
         * listener stay apart from the app's IM session.
         */
        final TIMManager session = new TIMManager();
        /**
         * Filled by the message listener in arrival order; `last` searches it from the newest end.
         */
        final List<MsgEntity> heard = new ArrayList<>();
        final String uid;
        final String name;
        TIMConversation group;

        /**
         * Logs in as uid, registers the listener that parses each message, then opens the group
         * conversation that `say` sends to. Host tests pass the room's chatId as groupId; viewer
         * tests pass "1001".
         */
        Phone(String uid, String name, String groupId) {
            this.uid = uid;
            this.name = name;
            TIMUser user = new TIMUser();
            user.setIdentifier(uid);
            session.login(1, user, "sig", null);
            session.addMessageListener(list -> {
                for (TIMMessage m : list) {
                    // Each incoming message must carry a custom element first, holding MsgEntity
                    // JSON; its bytes are decoded with the platform charset.
                    heard.add(Dao.getMsgEntity(new String(((TIMCustomElem) m.getElement(0)).getData())));
                }
                return false;
            });
            group = session.getConversation(TIMConversationType.Group, groupId);
        }

        /** Sends a room message of this type as the MsgEntity JSON the room expects. */
        void say(int type, String rest) {
            TIMMessage m = new TIMMessage();
            TIMCustomElem e = new TIMCustomElem();
            // The JSON is built by concatenation, so `rest` must be empty or start with a comma
            // and hold whole fields, and no value may contain a quote. For example, say(0,
            // ",\"message\":\"hi\"") sends {"messageTypeKey":0,...,"logo":"a.png","message":"hi"}.
            e.setData(("{\"messageTypeKey\":" + type + ",\"messageSenderIdKey\":\"" + uid + "\",\"nickname\":\""
                    + name + "\",\"level\":\"16\",\"logo\":\"a.png\"" + rest + "}").getBytes());
            m.addElement(e);
            group.sendMessage(m, null);
            // Gives the app 300 ms of driver time to receive and render the message before the
            // caller asserts.
            driver.run(300);
        }

        /**
         * Returns the newest heard message of this type, or null if none came; tests wait on a
         * non-null result to know the room sent it.
         */
        MsgEntity last(int type) {
            for (int i = heard.size() - 1; i >= 0; i--) {
                if (heard.get(i).messageTypeKey == type) {
                    return heard.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Looks only in the current activity and returns null when the id is absent, which lets
     * `until` conditions poll for views that appear later.
     */
    private <T extends View> T view(int id) {
        return driver.current().findViewById(id);
    }

    private boolean shows(String text) {
        return driver.texts().contains(text);
    }

    /** Taps the clickable view holding this text, on the screen or in its showing dialog. */
    private void tapText(String text) {
        // A showing dialog is searched first, so its text wins over the same text on the screen
        // behind it; the screen is searched only when the dialog has no match.
        View v = find(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null, text);
        v = v != null ? v : find(driver.current().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + driver.texts(), v);
        // The matching TextView is often inside a clickable row or button, so the loop climbs to
        // the nearest ancestor with a click listener; it relies on one existing.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        driver.run(300);
    }

    /**
     * Depth-first search for the first TextView whose text equals `text` exactly. A view that
     * isn't VISIBLE is skipped with its whole subtree, so hidden rows and dialogs never match.
     */
    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger tap, which (unlike performClick) only clicks a clickable view. */
    private void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1) go through the view's own touch handling, so a view
        // that isn't clickable gives no click, as the mute test needs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        driver.run(300);
    }

    /** A look at the server's state, under its lock. */
    private boolean onServer(BooleanSupplier check) {
        // Holding the server's lock keeps the server from changing the checked collections midway.
        synchronized (server) {
            return check.getAsBoolean();
        }
    }

    /**
     * Returns the first live room hosted by `host`, or null before going live and after the room
     * closes.
     */
    private Model.Room liveRoomOf(String host) {
        synchronized (server) {
            for (Model.Room r : server.rooms.values()) {
                if (r.live && r.hostUid.equals(host)) {
                    return r;
                }
            }
            return null;
        }
    }

    /** Another user's own request to the server (another phone), without a signature. */
    private void serverCall(String uid, String path) throws Exception {
        synchronized (server) {
            // Maps the guid "phone-<uid>" to uid, so the server takes the request as coming from
            // that user.
            server.sessions.put("phone-" + uid, uid);
        }
        // The guid is appended with "&", so `path` must already carry a query. Reading the body to
        // its end makes the request finish before this returns.
        try (InputStream in = new URL(server.url(path + "&guid=phone-" + uid)).openStream()) {
            while (in.read() >= 0) {
            }
        }
    }

    /** The room RoomSPRecorder keeps (read from its own preferences, which outlive one test's app). */
    private String recorded() throws Exception {
        // Reads the private `sp` field of the RoomSPRecorder singleton by reflection; the
        // "room_id" key is null when no room is recorded.
        Field sp = RoomSPRecorder.class.getDeclaredField("sp");
        sp.setAccessible(true);
        return ((SharedPreferences) sp.get(RoomSPRecorder.getInstance())).getString("room_id", null);
    }

    // ---- The host ----

    /** The main screen's Live tab opens ReleaseLiveActivity. */
    private void openRelease(String uid) {
        startLoggedIn(uid);
        ((RadioGroup) view(R.id.rg_fragments)).findViewWithTag(FcMainActivity.LIVE).performClick();
        driver.until("release screen", () -> driver.current() instanceof ReleaseLiveActivity);
    }

    /** From the main screen's Live tab through ReleaseLiveActivity into the room as its host. */
    private Model.Room goLive(String uid, String title) {
        openRelease(uid);
        ((EditText) view(R.id.et_live_title)).setText(title);
        driver.click(R.id.btn_start_live);
        driver.until("live room", () -> driver.current() instanceof AvActivity);
        // Both the room's existence and its group are awaited: the test takes a chatId that
        // differs from the room id as the group being known to the server.
        driver.until("room and group", () -> liveRoomOf(uid) != null && !liveRoomOf(uid).chatId.equals(liveRoomOf(uid).id));
        return liveRoomOf(uid);
    }

    @Test
    public void hostGoesLiveWithTitleGroupAndStream() throws Exception {
        Model.Room room = goLive("u10005", "今晚唱歌");
        assertEquals("今晚唱歌", room.name);
        // Going live records the room, which a later start uses to close it.
        assertEquals(room.id, recorded());
        // The stream pushed through the AV stand-in is reported, and the group carries the room.
        driver.until("stream urls", () -> room.hlsUrl.contains("/room" + room.id + "_"));
        assertTrue(room.rtmpUrl.startsWith("rtmp://"));
        Phone viewer = new Phone("u10004", "大海", room.chatId);
        viewer.say(0, ",\"message\":\"来了\"");
        // Chat lines are shown with a fixed indent of spaces, then "nickname：message".
        assertTrue(driver.texts().toString(), shows("           大海：来了"));
    }

    /**
     * Collects the room's members flagged as robots; each member id must exist in server.users, or
     * the lookup fails.
     */
    private Set<String> robotsIn(Model.Room room) {
        Set<String> robots = new HashSet<>();
        synchronized (server) {
            for (String id : room.members) {
                if (server.users.get(id).robot) {
                    robots.add(id);
                }
            }
        }
        return robots;
    }

    @Test
    public void robotsComeAndGoAndTheRoomIsReported() {
        Model.Room room = goLive("u10005", "");
        Phone viewer = new Phone("u10004", "大海", room.chatId);
        // A real viewer brings three robots along (after 3, 7 and 10 s).
        viewer.say(4, "");
        viewer.say(1, ",\"likeIndex\":2");
        // Ten seconds of driver time cover the robots' entries at 3, 7 and 10 s.
        driver.run(10000);
        driver.until("robots entered", () -> robotsIn(room).size() >= 3);
        // The robots' entries reach the group as type 4 messages the viewer hears.
        assertTrue(viewer.heard.stream().filter(m -> m.messageTypeKey == 4).count() >= 3);
        // Every 15 s the host reports its audience and likes.
        driver.until("room reported", () -> room.loveCount == 1);
        // The real viewer leaves: a robot that came with them goes too.
        Set<String> robots = robotsIn(room);
        // Type 5 is the leave message; the next type 5 the viewer hears comes from a robot.
        viewer.say(5, "");
        driver.until("a robot leaves", () -> viewer.last(5) != null);
        String gone = viewer.last(5).messageSenderIdKey;
        assertTrue(robots.contains(gone));
        driver.until("its exit reported", () -> !onServer(() -> room.members.contains(gone)));
    }

    @Test
    public void hostClosingAsksTellsServerAndShowsSummaryWithRoomRank() throws Exception {
        synchronized (server) {
            // Robots are switched off so the audience and like counts below come only from this
            // one viewer.
            for (Model.User u : server.users.values()) {
                u.robot = false;
            }
        }
        Model.Room room = goLive("u10005", "");
        Phone viewer = new Phone("u10004", "大海", room.chatId);
        // The viewer's enter and gift are also sent to the server directly, since the room rank
        // and the summary's tickets come from the server, while `say` only reaches the room's
        // group.
        serverCall("u10004", "room/enter?room_id=" + room.id);
        viewer.say(4, "");
        viewer.say(1, ",\"likeIndex\":2");
        viewer.say(2, ",\"giftId\":\"3\",\"giftName\":\"么么哒\",\"giftLogo\":\"b.png\",\"ticket\":10,\"cnt\":1");
        // A gift of id 3 with gift_num 1 is what the summary later shows as 10 tickets.
        serverCall("u10004", "gift/send_room?room_id=" + room.id + "&gift_id=3&uid=u10005&gift_num=1");
        // Gives the host's side time to count the entry, like and gift before closing.
        driver.run(1500);
        driver.click(R.id.btn_close);
        // The close confirmation names the number of viewers, here 1.
        assertTrue(shows("有1人正在看您的直播\n确定结束直播吗？"));
        // Choosing to continue must leave the room live on the server.
        tapText("继续直播");
        assertTrue(room.live);
        driver.click(R.id.btn_close);
        tapText("结束直播");
        driver.until("summary", () -> driver.current() instanceof GameOverActivity);
        driver.until("room closed", () -> !room.live);
        // Ending the room clears the recorded room, so the next start has nothing to close.
        assertNull(recorded());
        MsgEntity bye = viewer.last(5);
        // The host's leave message carries the room's totals, which the summary shows as well.
        assertEquals(2, bye.maxCntMembers);
        assertEquals(1, bye.likeCnt);
        assertEquals("2", ((TextView) view(R.id.num_audience_watched)).getText().toString());
        assertEquals("10", ((TextView) view(R.id.num_ticket)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.num_praise)).getText().toString());
        // Only the start of the duration is checked: the room was live for under ten seconds of
        // driver time.
        assertTrue(((TextView) view(R.id.num_hour)).getText().toString().startsWith("00:00:0"));
        // Tapping the tickets earned shows who gave them in this room.
        driver.click(R.id.num_ticket);
        driver.until("room rank", () -> view(R.id.item_ticket) != null);
        assertEquals("大海", ((TextView) view(R.id.item_user_name)).getText().toString());
        assertEquals("10", ((TextView) view(R.id.item_ticket)).getText().toString());
    }

    @Test
    public void roomRankShowsAGiverWithoutLogoAndLoadsOnAfterAFullReload() {
        Model.Room room = goLive("u10005", "");
        synchronized (server) {
            // A giver with no logo must still get a row in the rank.
            server.user("u10004").logo_big = null;
            room.contributions.put("u10004", 10L);
        }
        driver.click(R.id.btn_close);
        tapText("结束直播");
        driver.until("summary", () -> driver.current() instanceof GameOverActivity);
        driver.click(R.id.num_ticket);
        driver.until("room rank", () -> shows("大海"));
        // Hidden and shown again after more gifts: a full first page lets the list load the rest.
        driver.click(R.id.img_back_btn);
        synchronized (server) {
            for (int i = 0; i < 24; i++) {
                // With the earlier giver this gives 25 givers, more than the list shows on its
                // first load.
                room.contributions.put(server.newUser("送礼" + i)._uid, 5L);
            }
        }
        driver.click(R.id.num_ticket);
        ListView list = ((FootLoadingListView) view(R.id.contribution_list_view)).getRefreshableView();
        // Each poll scrolls one list height, which reaches the list's end and makes it load the
        // next page, until all 25 rows are there.
        driver.until("second page", () -> {
            list.scrollListBy(list.getHeight());
            return list.getCount() == 25;
        });
    }

    @Test
    public void hostSetsAndUnsetsAdminAndMutes() {
        Model.Room room = goLive("u10005", "");
        Phone viewer = new Phone("u10004", "大海", room.chatId);
        viewer.say(4, "");
        RecyclerView strip = view(R.id.member_recycleview);
        driver.until("strip", () -> strip.getChildCount() > 0);
        // The first avatar in the strip is the viewer who just entered; clicking it opens that
        // member's card.
        strip.getChildAt(0).findViewById(R.id.member_head_image).performClick();
        driver.run(300);
        assertTrue(shows("大海"));
        // Type 7 announces a new admin, type 8 an admin removed, and type 6 a mute, each with the
        // member's uid.
        tapText("设为管理员");
        assertEquals("u10004", viewer.last(7).uid);
        driver.until("admin on server", () -> onServer(() -> room.admins.contains("u10004")));
        tapText("禁言");
        // While the member is an admin, the mute tap sends no type 6 message.
        assertNull(viewer.last(6));
        tapText("取消管理员");
        assertEquals("u10004", viewer.last(8).uid);
        driver.until("admin off on server", () -> !onServer(() -> room.admins.contains("u10004")));
        // After the admin role is removed, the same mute tap does send a type 6 message naming the
        // member.
        tapText("禁言");
        assertEquals("u10004", viewer.last(6).uid);
    }

    @Test
    public void tapOnTheAvatarOfAViewerWhoJustLeftOpensNothing() {
        Model.Room room = goLive("u10005", "");
        Phone viewer = new Phone("u10004", "大海", room.chatId);
        viewer.say(4, "");
        RecyclerView strip = view(R.id.member_recycleview);
        driver.until("strip", () -> strip.getChildCount() > 0);
        // The avatar view is held across the viewer's leave, so the click goes to a row whose
        // member is gone.
        View avatar = strip.getChildAt(0).findViewById(R.id.member_head_image);
        viewer.say(5, "");
        // The leave message empties the strip's adapter within `say`'s 300 ms.
        assertEquals(0, strip.getAdapter().getItemCount());
        avatar.performClick();
        driver.run(300);
        assertFalse(shows("设为管理员"));
    }

    @Test
    public void recordingIsOfferedAndItsEndReported() {
        synchronized (server) {
            // Only a host with recordAdmission set is offered recording after going live.
            server.user("u10005").recordAdmission = true;
        }
        Model.Room room = goLive("u10005", "");
        driver.until("record offer", () -> shows("是否录制本次直播？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.run(500);
        driver.click(R.id.btn_close);
        assertTrue(shows("录制还没有结束，确定要退出吗？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.until("record finished", () -> server.records.size() == 1);
        // The reported record's text starts with "record_<room id>_".
        assertTrue(server.records.get(0).text.startsWith("record_" + room.id + "_"));
        assertEquals("u10005", server.records.get(0).uid);
        tapText("结束直播");
        driver.until("summary", () -> driver.current() instanceof GameOverActivity);
    }

    @Test
    public void friendPickerReturnsTheChosenFriends() {
        synchronized (server) {
            // Each new user follows u10001 and is followed back, making 23 mutual friends for the
            // picker.
            for (int i = 0; i < 23; i++) {
                Model.User fan = server.newUser("好友" + i);
                server.follows.add(new Model.Follow("u10001", fan._uid, i));
                server.follows.add(new Model.Follow(fan._uid, "u10001", i));
            }
        }
        openRelease("u10001");
        driver.click(R.id.btn_choose_friends);
        driver.until("friends", () -> driver.current() instanceof IntimateListActivity && shows("好友22"));
        tapText("好友22");
        // Tapping the same friend twice unchooses it, so only one friend stays chosen.
        tapText("好友21");
        tapText("好友21");
        // Scrolled on, the rows shown again for other friends carry no mark.
        ListView list = ((FootLoadingListView) view(R.id.listview)).getRefreshableView();
        // Scrolling one height makes the list reuse its rows for other friends; a mark kept on a
        // reused row would fail the check below.
        list.scrollListBy(list.getHeight());
        driver.run(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean chosen = ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString().equals("好友22");
            assertEquals(chosen, row.findViewById(R.id.friend_label).getVisibility() == View.VISIBLE);
        }
        // At its end the list loads the second page: the last friends can be reached.
        driver.until("second page", () -> {
            list.scrollListBy(list.getHeight());
            return shows("好友0");
        });
        driver.click(R.id.confirm_button);
        driver.until("back", () -> driver.current() instanceof ReleaseLiveActivity);
        // The release screen's button shows the count of chosen friends.
        assertEquals("已选择1位好友", ((TextView) view(R.id.btn_choose_friends)).getText().toString());
    }

    @Test
    public void hostRoomLeftByAKilledAppIsClosedOnNextStart() {
        Model.Room room = goLive("u10005", "");
        // Finishing every activity leaves the room live on the server, as a killed app would.
        driver.finishAll();
        assertTrue(room.live);
        // On the next start the app closes the room it had recorded.
        driver.launch();
        driver.until("room closed", () -> !room.live);
        assertNull(liveRoomOf("u10005"));
    }

    // ---- The viewer ----

    @Test
    public void viewerRoomLeftByAKilledAppIsExitedOnNextStart() {
        watch("u10004");
        driver.finishAll();
        // Finishing activities alone doesn't report the exit; the next start does.
        assertTrue(onServer(() -> server.room("1001").members.contains("u10004")));
        driver.launch();
        driver.until("exit reported", () -> !onServer(() -> server.room("1001").members.contains("u10004")));
        // A viewer's exit must leave the host's room live.
        assertTrue(server.room("1001").live);
    }

    /** Starts the app and opens room 1001 from the Home tab's square (the newest room comes first). */
    private Phone watch(String uid) {
        // The host's Phone joins group "1001" before the app enters, so it hears the viewer's
        // enter message.
        Phone host = new Phone("u10001", "小鹿", "1001");
        startLoggedIn(uid);
        // Waits for the square on the Home tab to be filled before tapping the tile.
        driver.until("square", () -> view(R.id.user_image3) != null);
        view(R.id.user_image3).performClick();
        driver.until("entered", () -> host.last(4) != null);
        // The room's own ticket count arrives with the room info.
        driver.until("room info", () -> shows("票数：1800"));
        return host;
    }

    @Test
    public void viewerEntersAndLeaves() throws Exception {
        Phone host = watch("u10004");
        assertTrue(onServer(() -> server.room("1001").members.contains("u10004")));
        assertEquals("大海", host.last(4).nickname);
        // Entering a room as a viewer records it too.
        assertEquals("1001", recorded());
        assertTrue(shows("直播消息：欢迎来到直播间！请文明发言，禁止发布违法违规内容。"));
        // Leaving without the host ending the room goes straight back, with no summary.
        driver.click(R.id.btn_close);
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        assertEquals("u10004", host.last(5).messageSenderIdKey);
        // The exit reaches the server after the screen has gone back, so it is awaited.
        driver.until("exit reported", () -> !onServer(() -> server.room("1001").members.contains("u10004")));
        // Leaving clears the recorded room.
        assertNull(recorded());
    }

    @Test
    public void memberStripPagesThroughTheAudienceAndOpensCards() {
        synchronized (server) {
            for (int i = 0; i < 64; i++) {
                // Adds 64 new members to room 1001 before the viewer enters.
                server.room("1001").members.add(server.newUser("观众" + i)._uid);
            }
        }
        watch("u10004");
        RecyclerView strip = view(R.id.member_recycleview);
        // The strip first loads 30 members, then grows a page at a time as it is scrolled to its
        // end: 60, then 66, which is the 64 added plus two members already there.
        driver.until("page 1", () -> strip.getAdapter().getItemCount() == 30);
        for (int n : new int[]{60, 66}) {
            strip.smoothScrollToPosition(strip.getAdapter().getItemCount() - 1);
            driver.until(n + " members", () -> strip.getAdapter().getItemCount() == n);
        }
        // Back at the start, the first avatar opens that member's card.
        strip.scrollToPosition(0);
        driver.run(300);
        strip.getChildAt(0).findViewById(R.id.member_head_image).performClick();
        driver.run(500);
        assertTrue(driver.texts().toString(), shows("小雨"));
        assertTrue(shows("+ 关注"));
    }

    @Test
    public void chatReachesTheRoomAndTooLongIsRefused() {
        Phone host = watch("u10004");
        host.say(0, ",\"message\":\"大家好\"");
        assertTrue(shows("           小鹿：大家好"));
        driver.click(R.id.btn_message);
        ((EditText) view(R.id.et_msg_input)).setText("主播好");
        driver.click(R.id.btn_send_msg);
        driver.until("heard", () -> host.last(0) != null);
        assertEquals("主播好", host.last(0).message);
        assertTrue(shows("           大海：主播好"));
        driver.click(R.id.btn_message);
        ((EditText) view(R.id.et_msg_input)).setText(new String(new char[60]).replace("\0", "好"));
        driver.click(R.id.btn_send_msg);
        driver.run(500);
        assertEquals("聊天内容过长", ShadowToast.getTextOfLatestToast());
        // The host's last chat message is still the earlier one, proving the long text never went
        // out.
        assertEquals("主播好", host.last(0).message);
        // Exactly one system line must be in the chat; the refused send adds no second one.
        assertEquals(1, driver.texts().stream().filter(t -> t.startsWith("直播消息：")).count());
    }

    @Test
    public void chatListStaysAtTheNewestLine() {
        Phone host = watch("u10004");
        ListView list = view(R.id.im_msg_items);
        for (int i = 0; i < 20; i++) {
            // Twenty messages fill more than the list's height, so it can be scrolled away from
            // the end.
            host.say(0, ",\"message\":\"第" + i + "条\"");
        }
        // Scrolled to the top and back down, the list must still follow the newest line.
        list.setSelection(0);
        driver.run(300);
        list.smoothScrollToPosition(list.getCount() - 1);
        driver.run(2000);
        host.say(0, ",\"message\":\"最新\"");
        driver.run(300);
        // The last visible row must be the last item after the new message arrives.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    @Test
    public void likesShowHeartsAndTellTheRoom() {
        Phone host = watch("u10004");
        ViewGroup hearts = view(R.id.periscope_layout);
        List<View> shown = new ArrayList<>();
        // Counts every heart view added to the hearts layout, since hearts are added and later
        // removed.
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        driver.click(R.id.praise_layout);
        assertEquals(1, shown.size());
        assertEquals("大海", host.last(1).nickname);
        assertTrue(shows("           大海  点了一个赞"));
        // Each tap floats a heart and sends a like, but the chat shows a line for the first like
        // only.
        driver.click(R.id.praise_layout);
        assertEquals(2, shown.size());
        assertEquals(2, host.heard.stream().filter(m -> m.messageTypeKey == 1).count());
        assertEquals(1, driver.texts().stream().filter(t -> t.endsWith("点了一个赞")).count());
        // Another viewer's like floats a heart here too.
        new Phone("u10005", "小雨", "1001").say(1, ",\"likeIndex\":3");
        // A like from another phone in the group adds a third heart here.
        assertEquals(3, shown.size());
    }

    private void pickGift(String name) {
        GridView grid = view(R.id.gift_grid);
        // Clicks every cell whose name matches, then sends; if no cell matches, send is still
        // clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_gift_name)).getText().toString().equals(name)) {
                grid.getChildAt(i).performClick();
            }
        }
        driver.click(R.id.btn_gift_send);
    }

    @Test
    public void giftsCheckAndTakeTheBalanceAndReachTheHost() {
        // User u10003 has 300 diamonds when the gift panel opens.
        Phone host = watch("u10003");
        driver.click(R.id.btn_gift);
        assertEquals("300", ((TextView) view(R.id.tv_num_surplus_diamond)).getText().toString());
        pickGift("宾利");
        // An expensive gift is refused on the client: a toast and no gift message to the host.
        assertEquals("您当前余额不足，请充值", ShadowToast.getTextOfLatestToast());
        assertNull(host.last(2));
        pickGift("棒棒糖");
        driver.until("gift reported", () -> server.giftSends.size() == 1);
        assertEquals("棒棒糖", host.last(2).giftName);
        // The chosen gift costs 2: the balance goes from 300 to 298, and the server adds 2 to the
        // room's contribution for the sender.
        assertEquals("298", ((TextView) view(R.id.tv_num_surplus_diamond)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.gift_container1).getVisibility());
        synchronized (server) {
            assertEquals(298, server.user("u10003").diamond);
            // The host's tickets on the server come to 1202 after the gift.
            assertEquals(1202, server.user("u10001").ticket);
            assertEquals(Long.valueOf(2), server.room("1001").contributions.get("u10003"));
        }
        // Touching the room closes the gift panel, showing the updated count 1800 + 2 = 1802.
        driver.click(R.id.touch_view);
        assertTrue(shows("票数：1802"));
        assertTrue(shows("           糖糖：送了一个棒棒糖"));
    }

    @Test
    public void giftsFromOthersUpdateTicketsAndChatAndPlay() {
        watch("u10004");
        Phone other = new Phone("u10005", "小雨", "1001");
        other.say(2, ",\"giftId\":\"3\",\"giftName\":\"么么哒\",\"giftLogo\":\"b.png\",\"ticket\":10,\"cnt\":1");
        // A gift of 10 tickets from another phone raises the count from 1800 to 1810 and adds a
        // chat line.
        assertTrue(driver.texts().toString(), shows("票数：1810"));
        assertTrue(shows("           小雨：送了一个么么哒"));
        assertEquals(View.VISIBLE, view(R.id.gift_container1).getVisibility());
        ImageView big = view(R.id.big_gift_container);
        assertNull(big.getDrawable());
        // A gift with animation_type 1 plays in the big image view; its 500 tickets take the count
        // from 1810 to 2310.
        other.say(2, ",\"giftId\":\"4\",\"giftName\":\"宾利\",\"giftLogo\":\"b.png\",\"ticket\":500,\"cnt\":1,\"animation_type\":1");
        assertTrue(shows("票数：2310"));
        assertNotNull(big.getDrawable());
        // The car has played through: it ends shrunk to 0.3, not turned over.
        assertEquals(0.3f, big.getScaleX(), 0.01f);
    }

    /** Leaves room 1001 for Home and enters it again. */
    private void reenter() {
        driver.click(R.id.btn_close);
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        view(R.id.user_image3).performClick();
        // Re-entering waits for both the room screen and the room's ticket count of 1800.
        driver.until("room info", () -> driver.current() instanceof AvActivity && shows("票数：1800"));
    }

    @Test
    public void giftBannersStartAfreshInTheNextRoom() {
        watch("u10004");
        Phone other = new Phone("u10005", "小雨", "1001");
        String kiss = ",\"giftId\":\"3\",\"giftName\":\"么么哒\",\"giftLogo\":\"b.png\",\"ticket\":10,\"cnt\":1";
        other.say(2, kiss);
        // Two gifts one second apart take both banners; after another second the upper banner has
        // gone while the lower one stays.
        driver.run(1000);
        other.say(2, kiss);
        driver.run(1000);
        // Left after the upper banner went while the lower one stayed: two gifts take both banners.
        assertEquals(View.GONE, view(R.id.gift_container1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gift_container2).getVisibility());
        reenter();
        other.say(2, kiss);
        // In the room entered again, two gifts must again fill both banners.
        other.say(2, kiss);
        assertEquals(View.VISIBLE, view(R.id.gift_container1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gift_container2).getVisibility());
    }

    @Test
    public void hostCardFollowsAndReports() {
        watch("u10003");
        driver.click(R.id.host_head);
        driver.until("card", () -> shows("+ 关注"));
        assertTrue(shows("小鹿"));
        tapText("+ 关注");
        driver.until("followed", () -> shows("取消关注"));
        // Following from the host's card is recorded on the server for u10003 following u10001.
        assertTrue(server.isFollowing("u10003", "u10001"));
        driver.click(R.id.host_head);
        tapText("举报");
        driver.until("thanks", () -> shows("感谢您的举报，我们会尽快处理。"));
        // The report names the room it was sent from.
        assertEquals("1001", server.reports.get(0).roomId);
    }

    @Test
    public void onlyTheHostOrAnAdminCanMute() {
        Phone host = watch("u10004");
        Phone yu = new Phone("u10005", "小雨", "1001");
        RecyclerView strip = view(R.id.member_recycleview);
        driver.until("strip", () -> strip.getChildCount() > 0);
        strip.getChildAt(0).findViewById(R.id.member_head_image).performClick();
        driver.run(300);
        // The card dialog found here is the one whose mute button is touched both times below.
        Dialog card = ShadowDialog.getLatestDialog();
        // A plain viewer's mute touch sends nothing to the group.
        touch(card.findViewById(R.id.dialog_btn_forbiden));
        assertNull(yu.last(6));
        // The host's type 7 message naming this viewer makes it an admin, with a toast.
        host.say(7, ",\"uid\":\"u10004\"");
        assertEquals("您已被主播设置为管理员", ShadowToast.getTextOfLatestToast());
        strip.getChildAt(0).findViewById(R.id.member_head_image).performClick();
        driver.run(300);
        touch(card.findViewById(R.id.dialog_btn_forbiden));
        // As an admin, the same touch mutes the member shown on the card.
        assertEquals("u10005", yu.last(6).uid);
    }

    @Test
    public void aWifiOnlyDeviceStaysInTheRoomAsItsNetworkChanges() {
        watch("u10004");
        // Removing the mobile network's info and broadcasting the change must not make the room
        // screen leave.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.run(300);
        assertTrue(driver.current() instanceof AvActivity);
    }

    @Test
    public void contributionRankOfTheHostOpens() {
        watch("u10004");
        driver.click(R.id.num_ticket_container);
        driver.until("rank", () -> driver.current() instanceof ContributionRankActivity);
    }

    @Test
    public void shareIsReportedToTheServer() {
        watch("u10004");
        driver.click(R.id.btn_share);
        driver.click(R.id.share_weixin);
        driver.until("share reported", () -> server.shares.size() == 1);
        assertEquals("u10004", server.shares.get(0).uid);
    }

    @Test
    public void hostClosingEndsTheRoomForTheViewer() throws Exception {
        Phone host = watch("u10004");
        // The room is closed on the server first, then the host's leave message brings its totals.
        serverCall("u10001", "room/close?room_id=1001");
        host.say(5, ",\"maxCntMembers\":7,\"likeCnt\":3,\"liveDuration\":65000");
        driver.until("summary", () -> driver.current() instanceof GameOverActivity);
        assertEquals("7", ((TextView) view(R.id.num_audience_watched)).getText().toString());
        assertEquals("3", ((TextView) view(R.id.num_praise)).getText().toString());
        // A liveDuration of 65000 ms is shown as 00:01:05.
        assertEquals("00:01:05", ((TextView) view(R.id.num_hour)).getText().toString());
        driver.until("exit reported", () -> !onServer(() -> server.room("1001").members.contains("u10004")));
        // Back on Home, the ended room's tile is refused with the server's message.
        driver.click(R.id.btn_back);
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
        view(R.id.user_image3).performClick();
        // Tapping the ended room's tile shows the server's refusal as a toast and stays on the
        // main screen.
        driver.until("refused", () -> "直播已结束".equals(ShadowToast.getTextOfLatestToast()));
        driver.until("main screen again", () -> driver.current() instanceof FcMainActivity);
    }
}
