/*
 * Drives the app as a logged-in user through user homes, follower and following lists, the
 * contribution rank and the level screen. It checks shown texts, view visibility, the server's
 * follow records and posted EventBus events. Each test logs in, opens the my tab with myTab and
 * moves on by clicks, waiting at each step with screen or driver.until for the expected activity
 * and text. Tests that add users or follows do so inside synchronized (server) before logging in.
 * row finds a user's row by nickname through position, scrolls to it and returns the visible
 * child.
 */
package com.jt.heydo;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.f1llib.utils.DeviceUtil;
import com.jt.heydo.data.event.Event;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.message.entity.InfoEntity;
import com.jt.heydo.personal.user.ContributionRankActivity;
import com.jt.heydo.personal.user.FollowActivity;
import com.jt.heydo.personal.user.UserHomeActivity2;
import com.jt.heydo.personal.user.UserLevelActivity;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User home, fans and following, contribution rank and level. */
public class UserTest extends AppTest {

    @Test
    public void userHomeShowsProfileFollowsAndOpensChatListsAndRank() {
        // On the my tab, the following count opens the viewer's own following list, where 小鹿
        // (u10001) is one row.
        startLoggedIn("u10005");
        myTab();
        driver.click(R.id.user_attention_num);
        click(row(list(R.id.listview), "小鹿"));
        screen(UserHomeActivity2.class, "ID：10001");
        // texts() is matched by whole entries in any order: the counts show as "关注 1" and "粉丝 3",
        // and "已关注" marks that the viewer follows this user.
        assertTrue(driver.texts().containsAll(Arrays.asList("小鹿", "每晚八点不见不散~", "关注 1", "粉丝 3", "已关注")));

        // The first click unfollows and the second follows again, so the page ends in the relation
        // it started with; each step checks both the label and the server record.
        driver.click(R.id.user_home_attention_container);
        // Both parts are needed: "关注" alone is an entry distinct from "关注 1", and "已关注" must be
        // gone.
        driver.until("unfollowed", () -> driver.texts().contains("关注") && !driver.texts().contains("已关注"));
        assertFalse(server.isFollowing("u10005", "u10001"));
        driver.click(R.id.user_home_attention_container);
        driver.until("followed", () -> driver.texts().contains("已关注"));
        assertTrue(server.isFollowing("u10005", "u10001"));

        driver.click(R.id.user_home_pm_container);
        IMActivity chat = screen(IMActivity.class, "小鹿");
        // The chat gets the peer as a serialized UserEntity under "peer_info", and its uid must be
        // this home's user.
        assertEquals("u10001", ((UserEntity) chat.getIntent().getSerializableExtra("peer_info")).get_uid());
        back();
        // Seen from another user's home, the lists are titled "TA的粉丝" and "TA的关注"; here row only
        // waits until the named row appears.
        driver.click(R.id.user_fans_num);
        screen(FollowActivity.class, "TA的粉丝");
        row(list(R.id.listview), "阿杰");
        back();
        driver.click(R.id.user_attention_num);
        screen(FollowActivity.class, "TA的关注");
        row(list(R.id.listview), "大海");
        back();
        driver.click(R.id.rank_contribution_container);
        screen(ContributionRankActivity.class, "1,800");
    }

    @Test
    public void userHomeHidesMessageFromChatAndBarOnOwnPage() {
        startLoggedIn("u10005");
        // A second TIMManager logged in as u10001 sends a C2C text to u10005 before the chat
        // opens, so the chat shows an incoming message whose sender head can be tapped.
        TIMManager peer = new TIMManager();
        TIMUser lu = new TIMUser();
        lu.setIdentifier("u10001");
        peer.login(0, lu, "sig", null);
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("晚上好");
        message.addElement(text);
        peer.getConversation(TIMConversationType.C2C, "u10005").sendMessage(message, null);
        myTab();
        driver.click(R.id.user_attention_num);
        click(row(list(R.id.listview), "小鹿"));
        screen(UserHomeActivity2.class, "ID：10001");
        driver.click(R.id.user_home_pm_container);
        screen(IMActivity.class, "晚上好");
        // A home opened from the chat's sender head hides the private message button and its
        // divider, but keeps the bottom bar.
        driver.click(R.id.left_user_head);
        screen(UserHomeActivity2.class, "ID：10001");
        assertEquals(View.GONE, driver.current().findViewById(R.id.user_home_pm_container).getVisibility());
        assertEquals(View.GONE, driver.current().findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.user_home_bottom_bar).getVisibility());

        driver.click(R.id.user_fans_num);
        // 小雨 is the logged-in viewer (ID 10005), so this is her own page, where the whole bottom
        // bar is gone.
        click(row(list(R.id.listview), "小雨"));
        screen(UserHomeActivity2.class, "ID：10005");
        assertEquals(View.GONE, driver.current().findViewById(R.id.user_home_bottom_bar).getVisibility());
    }

    @Test
    public void ownListsShowEmptyTextsFollowStateAndTellTheAppOnLeaving() {
        startLoggedIn("u10005");
        myTab();
        driver.click(R.id.user_fans_num);
        screen(FollowActivity.class, "我的粉丝");
        driver.until("empty text", () -> driver.texts().contains("还没有粉丝"));
        back();
        Events events = new Events();
        // The subscriber is registered only while the following list is open and is removed in
        // finally, so a failed assertion cannot leave it on the default bus.
        EventBus.getDefault().register(events);
        try {
            driver.click(R.id.user_attention_num);
            screen(FollowActivity.class, "我的关注");
            View lu = row(list(R.id.listview), "小鹿");
            assertTrue(followed(lu));
            // The row's follow layout toggles the follow; the wait needs both the server record
            // and the row's label to change.
            click(lu.findViewById(R.id.item_user_follow_layout));
            driver.until("unfollowed", () -> !server.isFollowing("u10005", "u10001") && !followed(row(list(R.id.listview), "小鹿")));
            back();
            // Leaving the list posts exactly one UserInfoEvent, and it carries the new count "0".
            assertEquals(Arrays.asList("0"), events.got);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // The my tab then shows the lowered count, and the list, when opened again, shows only its
        // empty text.
        driver.until("my count", () -> driver.texts().contains("关注 0"));
        driver.click(R.id.user_attention_num);
        driver.until("empty text", () -> driver.texts().contains("还没有关注任何人"));
    }

    @Test
    public void anotherUsersListsShowMyRelationPageAndOpenHomes() {
        List<String> fans = new ArrayList<>();
        // Adds 22 users who follow u10001, plus u10005 following the first of them, so 小鹿's fans
        // list runs past one page.
        synchronized (server) {
            for (int i = 1; i <= 22; i++) {
                String uid = server.newUser("粉丝" + i)._uid;
                server.follows.add(new server.Model.Follow(uid, "u10001", 100 + i));
                fans.add(uid);
            }
            server.follows.add(new server.Model.Follow("u10005", fans.get(0), 200));
        }
        startLoggedIn("u10005");
        myTab();
        driver.click(R.id.user_attention_num);
        click(row(list(R.id.listview), "小鹿"));
        screen(UserHomeActivity2.class, "ID：10001");

        driver.click(R.id.user_attention_num);
        screen(FollowActivity.class, "TA的关注");
        View hai = row(list(R.id.listview), "大海");
        assertFalse(followed(hai));
        click(hai.findViewById(R.id.item_user_follow_layout));
        driver.until("followed", () -> server.isFollowing("u10005", "u10004") && followed(row(list(R.id.listview), "大海")));
        back();

        driver.click(R.id.user_fans_num);
        screen(FollowActivity.class, "TA的粉丝");
        ListView list = list(R.id.listview);
        // With the three existing fans there are 25 rows: a first page of 20, and selecting the
        // last loaded row (19) loads the other 5.
        driver.until("first page", () -> list.getCount() == 20);
        list.setSelection(19);
        driver.until("second page", () -> list.getCount() == 25);
        // 粉丝1 is followed because of the seed and 大海 because of the click above, while 阿杰 is not
        // followed; the viewer's own row has no follow button.
        assertTrue(followed(row(list, "粉丝1")));
        assertTrue(followed(row(list, "大海")));
        assertFalse(followed(row(list, "阿杰")));
        assertEquals(View.GONE, row(list, "小雨").findViewById(R.id.item_user_follow_layout).getVisibility());
        click(row(list, "大海"));
        screen(UserHomeActivity2.class, "ID：10004");
    }

    @Test
    public void contributionRankListsGiversTopThreeMarkedAndPaged() {
        synchronized (server) {
            // Gives 小鹿 23 new givers with contributions 1 to 23, all below 大海 (1260) and the
            // viewer.
            Map<String, Long> toLu = server.userContributions.get("u10001");
            for (int i = 1; i <= 23; i++) {
                toLu.put(server.newUser("送礼" + i)._uid, (long) i);
            }
        }
        // The viewer, 小雨, is second on 小鹿's rank: taken out of the first page, the rest still pages.
        startLoggedIn("u10005");
        myTab();
        driver.click(R.id.user_attention_num);
        click(row(list(R.id.listview), "小鹿"));
        screen(UserHomeActivity2.class, "ID：10001");
        driver.click(R.id.rank_contribution_container);
        screen(ContributionRankActivity.class, "1,800");
        ListView list = ((FootLoadingListView) driver.current().findViewById(R.id.contribution_list_view)).getRefreshableView();
        // With 25 givers and the viewer left out, there are 24 rows: 19 on the first page and 5
        // more after the scroll.
        driver.until("first page", () -> list.getCount() == 19);
        assertEquals("大海", ((UserEntity) list.getItemAtPosition(0)).getNickname());
        assertEquals("1260", ((TextView) row(list, "大海").findViewById(R.id.item_ticket)).getText().toString());
        assertEquals("送礼23", ((UserEntity) list.getItemAtPosition(1)).getNickname());
        // Positions 0 to 2 are the marked top three and have no rank number; from position 3 the
        // number is position + 1, so 送礼21 at position 3 shows "4".
        assertEquals("", ((TextView) row(list, "送礼22").findViewById(R.id.rank_num)).getText().toString());
        assertEquals("4", ((TextView) row(list, "送礼21").findViewById(R.id.rank_num)).getText().toString());
        list.setSelection(18);
        driver.until("second page", () -> list.getCount() == 24);
        assertEquals("送礼1", ((UserEntity) list.getItemAtPosition(23)).getNickname());
        click(row(list, "大海"));
        screen(UserHomeActivity2.class, "ID：10004");
    }

    @Test
    public void levelShowsGradeAndProgressToTheNextLevel() {
        startLoggedIn("u10004");
        myTab();
        driver.click(R.id.level_container);
        Activity level = screen(UserLevelActivity.class, "当前等级：16级");
        // Experience 2500 between grade 16 (2400) and grade 17 (2720).
        int width = DeviceUtil.getWidth(level) - DeviceUtil.dp_to_px(level, 85);
        // Progress is 2500 - 2400 = 100 of the 2720 - 2400 = 320 between the grades, applied to
        // the screen width less 85dp; multiplying first keeps int precision, so a 1000-px track
        // gives 100000 / 320 = 312.
        assertEquals(width * 100 / 320, level.findViewById(R.id.level_current).getLayoutParams().width);
    }

    /** Collects the UserInfoEvents posted while registered. */
    public static class Events {
        /** The following count each event carried when it was posted. */
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(Event.UserInfoEvent event) {
            got.add(event.getUserInfo().getUser().getFollowerCount());
        }
    }

    private void myTab() {
        ((RadioGroup) driver.current().findViewById(R.id.rg_fragments)).findViewWithTag(FcMainActivity.MY).performClick();
        driver.until("my tab", () -> driver.current().findViewById(R.id.level_container) != null
                && driver.current().findViewById(R.id.level_container).isShown());
    }

    private <T extends Activity> T screen(Class<T> type, String text) {
        // The label names the activity and text being awaited; once the condition holds, current()
        // is cast to the requested type.
        driver.until(type.getSimpleName() + " " + text, () -> type.isInstance(driver.current()) && driver.texts().contains(text));
        return type.cast(driver.current());
    }

    private ListView list(int id) {
        // The app's lists are FootLoadingListView wrappers, and the rows live in the inner
        // ListView.
        return ((FootLoadingListView) driver.current().findViewById(id)).getRefreshableView();
    }

    /** The row of this user, scrolled into view as a user would. */
    private View row(ListView list, String name) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the position it found.
        int[] at = {-1};
        driver.until("row " + name, () -> (at[0] = position(list, name)) >= 0);
        // Scrolls the row into view and lets the list lay out; ListView children cover only the
        // visible rows, so the child index is the position minus the first visible one.
        list.setSelection(at[0]);
        driver.run(100);
        return list.getChildAt(at[0] - list.getFirstVisiblePosition());
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items are either an InfoEntity that wraps a user or a UserEntity itself; the first
            // nickname match wins, and -1 means the name is not loaded yet.
            UserEntity user = item instanceof InfoEntity ? ((InfoEntity) item).getUser() : (UserEntity) item;
            if (name.equals(user.getNickname())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean followed(View row) {
        // A row counts as followed when its unfollow text is visible.
        return row.findViewById(R.id.item_unfollow_text).getVisibility() == View.VISIBLE;
    }

    private void click(View view) {
        // Each action is followed by a fixed driver run, 200 for a click and 300 for back, so the
        // app can react before the next step.
        view.performClick();
        driver.run(200);
    }

    private void back() {
        driver.current().onBackPressed();
        driver.run(300);
    }
}
