/*
 * Drives the private chat screen under Robolectric, with the peer played by a second TIMManager
 * instance logged in as another user. That instance sends texts and custom gift elements over C2C
 * conversations. Each test logs in through the base class, reaches the chat by clicking visible
 * texts, then checks list rows, toasts and the balances the server records. Helpers find views by
 * their shown text, climb to a clickable ancestor or to a list row, build rows straight from the
 * adapter and fake a vertical drag with touch events. Most waits go through the driver's until, so
 * asynchronous loads can finish.
 */
package com.jt.heydo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jt.heydo.im.ui.IMActivity;
import com.jt.heydo.im.ui.OpenFlowerActitivy;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.personal.me.TopUpExchangeActivity;
import com.jt.heydo.personal.user.UserHomeActivity2;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Private chat (IMActivity); the peer acts from a second phone (its own IM session). */
public class ChatTest extends AppTest {

    /** A finger uses the phone. */
    @Before
    public void touchMode() {
        // Puts the instrumentation in touch mode before each test, so views behave as under touch
        // input rather than key navigation.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void chatFromUserHomeShowsPeerNameLastMessagesWithTimeAndOlderAtTheTop() {
        // The peer's phone sends all 25 messages before the app starts, so they are already
        // waiting when the chat opens.
        TIMManager jie = phone("u10002");
        for (int i = 0; i < 25; i++) {
            send(jie, "u10004", text("消息" + i));
        }
        startLoggedIn("u10004");
        clickText("关注");
        driver.until("followed rooms", () -> find(driver.current().getWindow().getDecorView(), "阿杰") != null);
        // rowOf climbs from the peer's name to its list row, and the click goes to that row's
        // avatar view.
        rowOf("阿杰").findViewById(R.id.attention_item_user_logo).performClick();
        driver.run(300);
        assertTrue(driver.current() instanceof UserHomeActivity2);
        driver.until("profile", () -> driver.current().findViewById(R.id.user_home_pm_container).isShown());
        driver.click(R.id.user_home_pm_container);
        assertTrue(driver.current() instanceof IMActivity);
        assertEquals("阿杰", ((TextView) driver.current().findViewById(R.id.im_title_user_name)).getText().toString());
        ListView list = chatList();
        // Only the newest 20 of the 25 messages load first, so rows 0 to 19 hold messages 5 to 24.
        driver.until("last 20", () -> list.getCount() == 20);
        // Sent within one second, shown in the order sent; the first row carries the time.
        assertTrue(rowTexts(0).get(0).matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        assertEquals("消息5", rowTexts(0).get(1));
        assertEquals(Arrays.asList("消息24"), rowTexts(19));
        // The list sits scrolled to its bottom, with the newest message as the last visible row.
        assertEquals(19, list.getLastVisiblePosition());
        // Each drag pulls down from y=50 to y=350 at the top to bring in older messages. Up to
        // five drags are tried, stopping as soon as the count leaves 20, so a slow load gets
        // another pull.
        for (int i = 0; i < 5 && list.getCount() == 20; i++) {
            drag(list, 50, 350);
        }
        // After the older page arrives, all 25 are listed and row 0 holds message 0.
        assertEquals(25, list.getCount());
        assertEquals("消息0", rowTexts(0).get(1));
    }

    @Test
    public void textFromNewFanRowReachesPeerEmptyAndTooLongAreNotSentAndPeerReplyShows() {
        TIMManager jie = phone("u10002");
        List<String> received = new ArrayList<>();
        // Keeps the text of the first element of each batch the peer receives, so the list shows
        // what reached the peer, in order.
        jie.addMessageListener(msgs -> received.add(((TIMTextElem) msgs.get(0).getElement(0)).getText()));
        openChatFromNewFans("u10001", "阿杰");
        EditText input = (EditText) driver.current().findViewById(R.id.et_msg_input);
        // Sending while the input is still empty must send nothing; the single row checked later
        // confirms that.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // 342 copies of this character take 1026 bytes in UTF-8, above the 1024 the expected toast
        // names.
        input.setText(new String(new char[342]).replace('\0', '长'));
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        driver.run(300);
        assertEquals("消息太长，最多1024个字符", ShadowToast.getTextOfLatestToast());
        input.setText("你好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Only the third send, a short text, produces a row, and it shows on the right as the
        // user's own message.
        driver.until("sent", () -> chatList().getCount() == 1);
        assertEquals("你好", rowText(0, R.id.right_text_chat_item));
        assertEquals(Arrays.asList("你好"), received);

        // The peer's reply arrives while the chat is open and lands as row 1, on the left.
        send(jie, "u10001", text("在的"));
        driver.until("reply", () -> chatList().getCount() == 2);
        assertEquals("在的", rowText(1, R.id.left_text_chat_item));
        // Read while open: no unread badge back on Home.
        driver.current().finish();
        driver.run(300);
        // The two finishes close the chat and then the new-fans screen, which leaves the main
        // screen with its badge.
        driver.current().finish();
        driver.run(300);
        assertFalse(driver.current().findViewById(R.id.home_unread_badge).isShown());
    }

    @Test
    public void giftPanelRefusesCostlierGiftAndSendsOneThatThePeerIsCreditedFor() {
        // Adds gifts 6 to 18, all priced 1 except gift 18 at 9999. The panel then needs three
        // pages, and the last page holds a gift far above the 5000 balance.
        for (int i = 6; i <= 18; i++) {
            server.gifts.add(new Model.Gift(String.valueOf(i), "礼物" + i, server.url("files/gift-2.png"), i == 18 ? 9999 : 1, 1, 0, 0, false));
        }
        openChatFromNewFans("u10001", "阿杰");
        driver.click(R.id.img_send_gift);
        assertTrue(driver.current().findViewById(R.id.gift_layout).isShown());
        assertEquals("5000", ((TextView) driver.current().findViewById(R.id.tv_num_surplus_diamond)).getText().toString());
        ViewPager pager = (ViewPager) driver.current().findViewById(R.id.gift_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third page without animation. The half second of running lets that page
        // bind before its gift text is searched.
        pager.setCurrentItem(2, false);
        driver.run(500);
        clickText("礼物18");
        driver.click(R.id.btn_gift_send);
        assertEquals("您当前余额不足，请充值", ShadowToast.getTextOfLatestToast());
        // Back closes the panel and clears the choice on the page shown.
        driver.current().onBackPressed();
        assertFalse(driver.current().findViewById(R.id.gift_layout).isShown());
        assertFalse(driver.current().findViewById(R.id.btn_gift_send).isSelected());

        driver.click(R.id.img_send_gift);
        pager.setCurrentItem(0, false);
        driver.run(500);
        // This seeded gift costs 10 diamonds, as the balance drop from 5000 to 4990 shows.
        clickText("么么哒");
        driver.click(R.id.btn_gift_send);
        driver.until("gift row", () -> chatList().getCount() == 1);
        assertEquals("赠送礼物：么么哒", rowText(0, R.id.right_gift_desc));
        assertEquals("4990", ((TextView) driver.current().findViewById(R.id.tv_num_surplus_diamond)).getText().toString());
        // The server records the spend asynchronously, so the test waits for its diamond count
        // first. Afterwards the peer's tickets are 270, while the sender's own 1200 stay as they
        // were.
        driver.until("report", () -> server.user("u10001").diamond == 4990);
        assertEquals(270, server.user("u10002").ticket);
        assertEquals(1200, server.user("u10001").ticket);

        // The recharge button on the panel leads to the top-up screen.
        driver.click(R.id.btn_recharge);
        assertTrue(driver.current() instanceof TopUpExchangeActivity);
    }

    @Test
    public void peerFlowerOpensItsDetailScreenAndPeerAvatarOpensTheirHome() {
        // The flower travels as a custom element whose data is this entity's JSON. Its logo is a
        // URL on the test server.
        MsgEntity flower = new MsgEntity();
        flower.messageTypeKey = 9;
        flower.giftName = "鲜花";
        flower.giftId = "1";
        flower.giftLogo = server.url("files/gift-1.png");
        flower.ticket = 1;
        flower.messageSenderIdKey = "u10002";
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(flower.toJson().getBytes());
        send(phone("u10002"), "u10001", elem);
        openChatFromNewFans("u10001", "阿杰");
        driver.until("flower row", () -> chatList().getCount() == 1);
        // Clicking the row's flower prompt opens the detail screen, which must show the gift name
        // and x1.
        clickText("送你一朵花，点击查看");
        assertTrue(driver.current() instanceof OpenFlowerActitivy);
        assertTrue(driver.texts().containsAll(Arrays.asList("鲜花", "x1")));
        driver.click(R.id.img_close_btn);
        assertTrue(driver.current() instanceof IMActivity);

        // Row 0 is on screen here, so getChildAt reaches it; the peer's avatar sits in the row's
        // left-side layout.
        chatList().getChildAt(0).findViewById(R.id.left_user_head).performClick();
        driver.run(300);
        assertTrue(driver.current() instanceof UserHomeActivity2);
        driver.until("peer's home", () -> driver.texts().contains("阿杰"));
        // Opened from a chat row, the peer's home keeps its private-message entry hidden.
        assertFalse(driver.current().findViewById(R.id.user_home_pm_container).isShown());
    }

    // ---- helpers ----

    /** A second phone logged in as uid. */
    static TIMManager phone(String uid) {
        // Each TIMManager instance is a session of its own, apart from the app's. The peer can
        // therefore send while the app stays logged in as the user. The login passes no callback.
        TIMManager phone = new TIMManager();
        TIMUser user = new TIMUser();
        user.setIdentifier(uid);
        phone.login(0, user, "sig", null);
        return phone;
    }

    static void send(TIMManager phone, String to, TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // Sends over a one-to-one conversation addressed to the receiver's id, with no callback.
        phone.getConversation(TIMConversationType.C2C, to).sendMessage(msg, null);
    }

    static TIMTextElem text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }

    /**
     * Logs in as me, opens the new-fans screen, waits until the fan's name shows and clicks it;
     * the click must land in the chat.
     */
    private void openChatFromNewFans(String me, String fan) {
        startLoggedIn(me);
        clickText("新粉丝");
        driver.until("fans", () -> find(driver.current().getWindow().getDecorView(), fan) != null);
        clickText(fan);
        assertTrue(driver.current() instanceof IMActivity);
    }

    private void drag(View view, int fromY, int toY) {
        long t = android.os.SystemClock.uptimeMillis();
        // Sends a down event, then ten moves 50 ms apart, each a tenth of the way, then an up at
        // 600 ms. From 50 to 350 the moves go to 80, 110, and so on up to 350.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, android.view.MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
        // Half a second lets the list react, including any load the drag starts.
        driver.run(500);
    }

    private ListView chatList() {
        return (ListView) driver.current().findViewById(R.id.list_chat_record);
    }

    private View row(int i) {
        // Builds the row fresh from the adapter with no recycled view, so rows off screen can be
        // read too. The result is a new view, not the one on screen.
        return chatList().getAdapter().getView(i, null, chatList());
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /** The texts row i of the chat shows. */
    private List<String> rowTexts(int i) {
        List<String> texts = new ArrayList<>();
        collect(row(i), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Skips invisible or gone views along with all their children, and leaves out empty texts.
        // The list thus holds only what shows, in the order of the view tree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list row that shows this text. */
    private View rowOf(String text) {
        View view = find(driver.current().getWindow().getDecorView(), text);
        // Climbs from the matched text until the parent is a list, so the returned view is the row
        // itself.
        while (!(view.getParent() instanceof android.widget.AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the shown text, or the nearest ancestor that takes clicks. */
    private void clickText(String text) {
        View view = find(driver.current().getWindow().getDecorView(), text);
        // If the text is missing, the failure message lists the texts the screen does show.
        assertTrue("no " + text + " on " + driver.texts(), view != null);
        // Climbs to the first ancestor with a click listener, and stops at the top of the view
        // tree if none has one.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.run(300);
    }

    static View find(View view, String text) {
        // Matches only shown, non-editable text views with exactly this text. The search goes
        // depth first, so the first match in child order wins.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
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
}
