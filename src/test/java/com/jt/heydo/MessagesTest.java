/*
 * Robolectric tests that drive the messages tab and the new-fans list through the shared `driver`
 * and the in-process `server` from AppTest. ChatTest's `phone` and `send` make other users post IM
 * messages to u10001 before or after login, and the tests then read each list row with `row()` and
 * the home unread badge with `badge()`. All helpers look up views on `driver.current()`, so they
 * only work once the expected screen is on top. `clickIn` runs the looper for 300 ms after each
 * click so that its effects land before the next assertion.
 */
package com.jt.heydo;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.live.entity.MsgEntity;
import com.lesports.glivesports.widget.footloadinglistview.FootLoadingListView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Model;

import static com.jt.heydo.ChatTest.find;
import static com.jt.heydo.ChatTest.phone;
import static com.jt.heydo.ChatTest.send;
import static com.jt.heydo.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list (Home's 消息, PMFragment) and new fans (InfoActivity). */
public class MessagesTest extends AppTest {

    @Test
    public void conversationsNewestFirstWithPreviewAndUnreadAndOpeningOneClearsItsCountAndTheTotal() {
        // Two texts from u10002 give that conversation an unread count of 2.
        TIMManager jie = phone("u10002");
        send(jie, "u10001", text("在吗"));
        send(jie, "u10001", text("你好呀"));
        // A gift travels as a custom element holding MsgEntity JSON; with type key 2 and a gift
        // name, its preview is asserted below as 送给你 followed by the name.
        MsgEntity gift = new MsgEntity();
        gift.messageTypeKey = 2;
        gift.giftName = "么么哒";
        gift.messageSenderIdKey = "u10004";
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(gift.toJson().getBytes());
        send(phone("u10004"), "u10001", elem);
        startLoggedIn("u10001");
        // The badge counts conversations with unread messages, not messages: three unread messages
        // from two peers show "2".
        driver.until("badge 2", () -> "2".equals(badge()));
        clickText("消息");
        driver.until("rows", () -> rows().getCount() == 2);
        // Rows are newest first, so u10004's gift, sent last, is row 0; a fourth entry appears
        // only while the row's unread view is visible.
        assertEquals(Arrays.asList("大海", "送给你么么哒", "刚刚", "1"), row(0));
        assertEquals(Arrays.asList("阿杰", "你好呀", "刚刚", "2"), row(1));

        // Opening the chat and coming back clears that row's count, so its list has three entries,
        // and the badge drops from 2 to 1.
        clickText("你好呀");
        assertTrue(driver.current() instanceof IMActivity);
        driver.current().onBackPressed();
        driver.run(300);
        assertEquals("1", badge());
        assertEquals(Arrays.asList("阿杰", "你好呀", "刚刚"), row(1));

        // A new peer reloads the list; the conversation just read stays read.
        send(phone("u10005"), "u10001", text("hi"));
        // The new peer's row goes on top, and u10002's row keeps no count even though the whole
        // list is rebuilt.
        driver.until("3 rows", () -> rows().getCount() == 3);
        assertEquals(Arrays.asList("小雨", "hi", "刚刚", "1"), row(0));
        assertEquals(Arrays.asList("大海", "送给你么么哒", "刚刚", "1"), row(1));
        assertEquals(Arrays.asList("阿杰", "你好呀", "刚刚"), row(2));
        assertEquals("2", badge());
    }

    @Test
    public void longPressDeletesAConversationAndLowersTheTotal() {
        send(phone("u10002"), "u10001", text("在吗"));
        send(phone("u10004"), "u10001", text("hi"));
        startLoggedIn("u10001");
        clickText("消息");
        driver.until("rows", () -> rows().getCount() == 2);
        // Row 0 is u10004's conversation, the newest, so after deletion only u10002's row remains
        // and the IM manager holds one conversation.
        rows().getChildAt(0).performLongClick();
        driver.run(300);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertEquals(1, rows().getCount());
        assertEquals("阿杰", row(0).get(0));
        assertEquals("1", badge());
        assertEquals(1, TIMManager.getInstance().getConversationCount());
    }

    @Test
    public void rowsKeepTheirOwnUserAndCountMessagesThatComeBeforeTheUsers() {
        send(phone("u10002"), "u10001", text("在吗"));
        // The latest peer is one the server has no user for: no row.
        send(phone("u99999"), "u10001", text("hi"));
        startLoggedIn("u10001");
        clickText("消息");
        driver.until("rows", () -> rows().getCount() == 1);
        assertEquals(Arrays.asList("阿杰", "在吗", "刚刚", "1"), row(0));

        // A new peer reloads the list, and 阿杰 writes again while the users are on their way.
        synchronized (server) {
            send(phone("u10004"), "u10001", text("你好"));
            shadowOf(Looper.getMainLooper()).idle();
            send(phone("u10002"), "u10001", text("还在吗"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        driver.until("rows again", () -> rows().getCount() == 2);
        assertEquals(Arrays.asList("大海", "你好", "刚刚", "1"), row(0));
        assertEquals(Arrays.asList("阿杰", "还在吗", "刚刚", "2"), row(1));
    }

    @Test
    public void newFansWithTimesAndFollowBackButtons() {
        startLoggedIn("u10001");
        clickText("新粉丝");
        // u10001's fans come from the server's starting data; the third one is already followed
        // back.
        driver.until("fans", () -> rows().getCount() == 3);
        assertEquals(Arrays.asList("阿杰", "30分钟前关注了你", "关注"), row(0));
        assertEquals(Arrays.asList("小雨", "1小时前关注了你", "关注"), row(1));
        assertEquals("已关注", row(2).get(2));

        // The follow button is looked up in the live child view, because its text changes in place
        // once the server answers.
        TextView jie = (TextView) rows().getChildAt(0).findViewById(R.id.item_unfollow_text);
        jie.performClick();
        driver.until("followed back", () -> "已关注".equals(jie.getText().toString()));
        assertTrue(server.isFollowing("u10001", "u10002"));
        // Row 2's button already reads 已关注, so clicking it unfollows and the text returns to 关注.
        TextView hai = (TextView) rows().getChildAt(2).findViewById(R.id.item_unfollow_text);
        hai.performClick();
        driver.until("unfollowed", () -> "关注".equals(hai.getText().toString()));
        assertFalse(server.isFollowing("u10001", "u10004"));
    }

    @Test
    public void newFansComeInPagesOfTwenty() {
        // A fresh user with 25 followers whose follow values rise with i, so the newest, 粉丝24, is
        // listed first.
        Model.User me = server.newUser("新主播");
        for (int i = 0; i < 25; i++) {
            server.follows.add(new Model.Follow(server.newUser("粉丝" + i)._uid, me._uid, 1700000000L + i));
        }
        startLoggedIn(me._uid);
        clickText("新粉丝");
        // The first page holds 20 rows (粉丝24 down to 粉丝5); selecting the last one loads the
        // remaining 5, ending with 粉丝0 at index 24.
        driver.until("first page", () -> rows().getCount() == 20);
        assertEquals("粉丝24", row(0).get(0));
        rows().setSelection(19);
        driver.until("second page", () -> rows().getCount() == 25);
        assertEquals("粉丝0", row(24).get(0));
    }

    @Test
    public void noNewFansShowsTheEmptyView() {
        // u10003 has no fans in the server's data.
        startLoggedIn("u10003");
        clickText("新粉丝");
        driver.until("empty view", () -> find(driver.current().getWindow().getDecorView(), "还没有新粉丝") != null);
    }

    // ---- helpers ----

    private String badge() {
        TextView badge = (TextView) driver.current().findViewById(R.id.home_unread_badge);
        // Returns null rather than text when the badge is not shown, so a hidden badge never
        // equals any count.
        return badge.isShown() ? badge.getText().toString() : null;
    }

    private ListView rows() {
        // Both the conversation list and the fan list use the view id listview; getRefreshableView
        // unwraps the ListView inside it.
        return ((FootLoadingListView) driver.current().findViewById(R.id.listview)).getRefreshableView();
    }

    /** What row i shows: name, message or follow time, time, unread count, follow button. */
    private List<String> row(int i) {
        // Asking the adapter for a fresh view, with no convertView, builds any row, including ones
        // scrolled off screen such as row 24.
        View row = rows().getAdapter().getView(i, null, rows());
        List<String> texts = new ArrayList<>();
        // The order is fixed: name, description, time, unread count, follow button. Absent or
        // hidden views are skipped, so the list's length varies by row.
        for (int id : new int[]{R.id.tv_name, R.id.tv_info_desc, R.id.tv_time, R.id.num_unread, R.id.item_unfollow_text}) {
            TextView text = (TextView) row.findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private void clickText(String text) {
        clickIn(driver.current().getWindow().getDecorView(), text);
    }

    private void clickIn(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " on " + driver.texts(), view != null);
        // Climbs from the matched text to the nearest ancestor with a click listener, but stops at
        // a direct child of an AdapterView, because list rows are clicked through the list rather
        // than through a listener of their own.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Gives the click's handlers, and any screen it starts, time to run before the caller
        // asserts.
        driver.run(300);
    }
}
