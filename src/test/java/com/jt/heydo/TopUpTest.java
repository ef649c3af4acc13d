/*
 * Tests diamond top-up for user u10001, whose balance starts at 5000. openTopUp logs in, taps the
 * My tab and its account row, then waits for four package rows and the balance. openPay taps a
 * row's price to open the pay screen, and back finishes the current screen and waits for a given
 * one. Payments are checked through the server's order list and the messages logged under the
 * WeChat log tag. Also tested: package rows, the feedback link, the pay screen text, the balance
 * reloading on return, and the two refusals, a missing package and a WeChat that cannot pay.
 */
package com.jt.heydo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.pay.ui.PayActivity;
import com.jt.heydo.personal.me.TopUpExchangeActivity;
import com.jt.heydo.personal.setting.FeedbackActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Top-up packages and the pay screen, opened from the "Me" tab's diamond row. */
public class TopUpTest extends AppTest {

    @Test
    public void topUpShowsBalanceAndPackagesOpensPayAndFeedbackAndReloadsOnReturn() {
        Activity topUp = openTopUp();
        ListView list = (ListView) topUp.findViewById(R.id.pay_list);
        assertEquals(4, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        // Reads laid-out children, not adapter items, relying on openTopUp having waited for all
        // four rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(rowText(list, i, R.id.diamond_value_and_diamond) + "/" + rowText(list, i, R.id.pay_value));
        }
        assertEquals("[60钻石/6元, 300钻石/30元, 980钻石/98元, 2980钻石/298元]", rows.toString());

        driver.click(R.id.tv_recharge_feedback);
        driver.until("feedback", () -> driver.current() instanceof FeedbackActivity);
        back(topUp);

        openPay(list, 1);
        assertEquals("300", text(R.id.diamon_num));
        assertEquals("30元", text(R.id.money));
        assertEquals("30元 确定支付", text(R.id.pay_btn));
        // The server balance changes while the pay screen is open; seeing 5300 after returning
        // shows the top-up screen reloads rather than keeping 5000.
        synchronized (server) {
            server.user("u10001").diamond = 5300;
        }
        back(topUp);
        driver.until("reloaded balance", () -> "5300".equals(text(R.id.personal_balance_value)));
    }

    @Test
    public void payAsksForAnOrderAndWeChatLeavesItUnpaid() {
        Activity topUp = openTopUp();
        openPay((ListView) topUp.findViewById(R.id.pay_list), 0);
        // Clears logs so weChatLog holds only this payment's messages.
        ShadowLog.clear();
        driver.click(R.id.pay_btn);
        driver.until("order", () -> server.payOrders.size() == 1);
        Model.PayOrder order = server.payOrders.get(0);
        // The 6 元 package gives an amount of 6 × 100 = 600.
        assertEquals(600, order.amount);
        assertEquals("60钻石", order.goodName);
        assertEquals("1", order.tradeType);
        // WeChat receives the order id as prepayid and reports it unpaid, so the balance must not
        // change.
        driver.until("handed to WeChat", () -> weChatLog().contains("prepayid=" + order.id));
        assertTrue(weChatLog().contains("unpaid"));

        back(topUp);
        driver.run(500);
        assertEquals("5000", text(R.id.personal_balance_value));
        assertEquals(5000, server.user("u10001").diamond);
    }

    @Test
    public void payStopsWithoutAPackageOrAWeChatThatCanPay() {
        Activity topUp = openTopUp();
        // Opened the way the top-up list opens it, but without a package.
        topUp.startActivityForResult(new Intent(topUp, PayActivity.class), 0);
        // Without a package the pay screen toasts and closes, returning to top-up.
        driver.until("toast", () -> "商品信息出错".equals(ShadowToast.getTextOfLatestToast()));
        driver.run(200);
        assertEquals(topUp, driver.current());

        openPay((ListView) topUp.findViewById(R.id.pay_list), 0);
        // Lowers the WeChat level for this one click only; the finally restores it for later code.
        WXAPIFactory.installedLevel = 0x21000000;
        try {
            ShadowLog.clear();
            driver.click(R.id.pay_btn);
            driver.run(500);
        } finally {
            WXAPIFactory.installedLevel = 0x22000001;
        }
        assertEquals("您手机中的微信不支持支付", ShadowToast.getTextOfLatestToast());
        // Refused before any order is made or anything is sent to WeChat.
        assertTrue(server.payOrders.isEmpty());
        assertEquals("", weChatLog());
    }

    // ---- helpers ----

    private Activity openTopUp() {
        startLoggedIn("u10001");
        ((RadioButton) driver.current().findViewById(R.id.rg_fragments).findViewWithTag(FcMainActivity.MY)).performClick();
        driver.run(300);
        driver.click(R.id.account_container);
        driver.until("top-up", () -> driver.current() instanceof TopUpExchangeActivity);
        Activity topUp = driver.current();
        ListView list = (ListView) topUp.findViewById(R.id.pay_list);
        // Waits for four laid-out rows, not just adapter items, because the tests tap and read
        // child views.
        driver.until("packages", () -> list.getChildCount() == 4);
        driver.until("balance", () -> "5000".equals(text(R.id.personal_balance_value)));
        return topUp;
    }

    private Activity openPay(ListView list, int row) {
        // The row index is a child index, and the price view is what opens the pay screen.
        list.getChildAt(row).findViewById(R.id.pay_value).performClick();
        driver.until("pay", () -> driver.current() instanceof PayActivity);
        return driver.current();
    }

    private void back(Activity to) {
        driver.current().finish();
        driver.until("back", () -> driver.current() == to);
    }

    /**
     * Joins every message under the tag with no separator; with none, the result is empty.
     */
    private static String weChatLog() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXStandIn")) {
            b.append(item.msg);
        }
        return b.toString();
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    /**
     * Reads a text view inside the row at that child index.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
