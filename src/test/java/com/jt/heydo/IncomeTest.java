/*
 * Tests the income flow reached from the Me tab: the income screen and its three links, the
 * withdrawal form's checks with its confirm-and-submit sequence, and the paged withdrawal records.
 * Tests change the server's users and withdrawals inside blocks synchronized on the server, then
 * wait through the driver for the screens to reload. Helpers open a screen by clicking a view and
 * waiting for the activity class, go back by finishing the current activity and read texts by view
 * id.
 */
package com.jt.heydo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jt.heydo.core.base.ui.WebViewActivity;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.data.model_new.WithdrawRecordItemEntity;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.me.PersonalIncomeActivity;
import com.jt.heydo.personal.me.PersonalWithdrawCashActivity;
import com.jt.heydo.personal.me.PersonalWithdrawalRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Income, withdrawal and the withdrawal records, opened from the "Me" tab. */
public class IncomeTest extends AppTest {

    @Test
    public void incomeShowsTicketsOpensItsRowsAndReloadsOnReturn() throws Exception {
        Activity income = openIncome("u10001");
        // The total differs from the current tickets, which openIncome has already matched to the
        // server's value.
        assertEquals("1800", text(R.id.personal_total_income_value));

        open(R.id.personal_income_common_problem, WebViewActivity.class);
        WebView page = (WebView) driver.current().findViewById(R.id.web_view);
        assertEquals(Const.FcUrls.URL_COMMON_PROBLEM, shadowOf(page).getLastLoadedUrl());
        assertTrue(driver.texts().contains(str(R.string.income_common_problem)));
        // Besides checking the loaded URL, the test fetches the page straight from that URL to
        // check its body. The \A delimiter makes the scanner return the whole stream as one token.
        try (InputStream in = new URL(Const.FcUrls.URL_COMMON_PROBLEM).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("提现"));
        }
        back(income);

        open(R.id.personal_income_see_the_withdrawal_record, PersonalWithdrawalRecordActivity.class);
        back(income);

        open(R.id.personal_income_withdraw_cash, PersonalWithdrawCashActivity.class);
        // Changing the tickets while the withdraw form is open shows that the income screen
        // reloads when it comes back, not only on its first open.
        synchronized (server) {
            server.user("u10001").ticket = 900;
        }
        back(income);
        driver.until("reloaded tickets", () -> "900".equals(text(R.id.personal_income_value)));
    }

    @Test
    public void confirmedWithdrawalIsRecordedTakesTicketsAndClosesTheForm() {
        Activity income = openIncome("u10001");
        // This user holds 1200 tickets and the form offers at most 120 yuan, which is ten tickets
        // to a yuan.
        openWithdraw("120元");
        assertEquals("1200", text(R.id.personal_withdraw_current_ticket));

        driver.click(R.id.personal_withdraw_protocol);
        AlertDialog instruction = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(instruction.isShowing());
        assertEquals(str(R.string.withdraw_instruction_content), shadowOf(instruction).getMessage().toString());
        // Dismissing the instruction dialog makes the confirmation the next latest dialog.
        instruction.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fill("50", "lu@example.com", "王小鹿");
        driver.click(R.id.personal_withdraw);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.withdrawal_info_title), shadowOf(confirm).getTitle().toString());
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("50", "lu@example.com", "王小鹿")));
        // Nothing reaches the server before the confirmation is accepted.
        assertTrue(server.withdrawals.isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A progress dialog can come between the confirmation and the result. The wait passes over
        // both to reach the result dialog.
        driver.until("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.withdrawal_result_ok_desc), shadowOf(done).getMessage().toString());
        synchronized (server) {
            assertEquals(1, server.withdrawals.size());
            Model.Withdrawal w = server.withdrawals.get(0);
            assertEquals("u10001", w.uid);
            assertEquals("50", w.money);
            assertEquals("lu@example.com", w.alipayAccount);
            assertEquals("王小鹿", w.name);
            // 50 yuan at ten tickets each takes 500 of the 1200, leaving 700.
            assertEquals(700, server.user("u10001").ticket);
        }
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.until("back on income", () -> driver.current() == income);
        driver.until("tickets taken", () -> "700".equals(text(R.id.personal_income_value)));
    }

    @Test
    public void badWithdrawalFormsGetTheirMessageAndSendNothing() {
        openIncome("u10002");
        // 26 yuan is this user's most, so 27 is one over it, and 9 falls under the minimum of 10
        // that is formatted into the message.
        openWithdraw("26元");
        String[][] cases = {
                {"", "a@b.c", "阿杰", str(R.string.withdrawal_value_empty)},
                {"9", "a@b.c", "阿杰", driver.current().getString(R.string.withdrawal_value_too_less, 10)},
                {"27", "a@b.c", "阿杰", str(R.string.withdrawal_value_too_much)},
                {"20", "", "阿杰", str(R.string.withdrawal_address_empty)},
                {"20", "a@b.c", "", str(R.string.withdrawal_name_empty)},
        };
        for (String[] c : cases) {
            // Clearing dialogs first makes a null latest dialog prove that no confirmation opened
            // for this case.
            ShadowAlertDialog.reset();
            fill(c[0], c[1], c[2]);
            driver.click(R.id.personal_withdraw);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertNull(c[3], ShadowAlertDialog.getLatestAlertDialog());
        }
        assertTrue(server.withdrawals.isEmpty());

        // The tickets went elsewhere after the form loaded: the server refuses and the form stays.
        synchronized (server) {
            // 20 yuan needs 200 tickets, which the server no longer finds, so it refuses after the
            // confirmation.
            server.user("u10002").ticket = 0;
        }
        fill("20", "a@b.c", "阿杰");
        driver.click(R.id.personal_withdraw);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.until("refusal", () -> "提现失败:映票不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.withdrawals.isEmpty());
        assertTrue(driver.current() instanceof PersonalWithdrawCashActivity);
    }

    @Test
    public void recordsShowTotalNewestFirstFailedInRedAndLoadTheNextPage() {
        // Times are in seconds. Withdrawal i is 26 - i hours old, so the 25th, worth 35, is the
        // newest, and the 24th, worth 34, is the failed one.
        long now = System.currentTimeMillis() / 1000;
        synchronized (server) {
            for (int i = 1; i <= 25; i++) {
                Model.Withdrawal w = new Model.Withdrawal();
                w.uid = "u10001";
                w.money = String.valueOf(10 + i);
                w.withdraw_time = now - 3600 * (26 - i);
                w.status = i == 24 ? "失败" : "成功";
                server.withdrawals.add(w);
            }
        }
        openIncome("u10001");
        open(R.id.personal_income_see_the_withdrawal_record, PersonalWithdrawalRecordActivity.class);
        driver.until("total", () -> text(R.id.withdraw_record_amount_value).startsWith("¥"));
        // 11 + ... + 35 less the failed 34.
        assertEquals("¥" + (25 * 46 / 2 - 34), text(R.id.withdraw_record_amount_value));
        assertEquals(View.GONE, driver.current().findViewById(R.id.withdraw_record_empty).getVisibility());

        ListView list = (ListView) driver.current().findViewById(R.id.withdraw_record_list);
        driver.until("rows", () -> list.getChildCount() > 1);
        // The first page holds 20 of the 25 rows, newest first.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("提现¥35", rowText(list, 0, R.id.withdraw_record_money));
        assertEquals("成功", rowText(list, 0, R.id.withdraw_record_status));
        TextView failed = (TextView) list.getChildAt(1).findViewById(R.id.withdraw_record_status);
        assertEquals("失败", failed.getText().toString());
        assertEquals(0xFFFD6867, failed.getCurrentTextColor());

        // Scrolled away and back before the next page comes, the last row asks for it once.
        synchronized (server) {
            // The test holds the server's monitor across the three scrolls to keep the second page
            // from arriving in between. Each scroll gets 100 ms of main-looper time.
            for (int row : new int[] {19, 0, 19}) {
                list.setSelection(row);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        driver.until("second page", () -> list.getAdapter().getCount() == 25);
        // Another half second must bring no second load: the count stays 25, and the last item is
        // the oldest withdrawal, worth 11.
        driver.run(500);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("11", ((WithdrawRecordItemEntity) list.getAdapter().getItem(24)).getMoney());
    }

    @Test
    public void noRecordsShowsTheEmptyView() {
        // This user has no withdrawals, so the empty view shows and the total reads zero.
        openIncome("u10005");
        open(R.id.personal_income_see_the_withdrawal_record, PersonalWithdrawalRecordActivity.class);
        View empty = driver.current().findViewById(R.id.withdraw_record_empty);
        driver.until("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("¥0", text(R.id.withdraw_record_amount_value));
    }

    // ---- helpers ----

    private Activity openIncome(String uid) {
        startLoggedIn(uid);
        ((RadioButton) driver.current().findViewById(R.id.rg_fragments).findViewWithTag(FcMainActivity.MY)).performClick();
        driver.run(300);
        Activity income = open(R.id.bonus_container, PersonalIncomeActivity.class);
        // Waits until the income screen shows the server's current ticket count for this user.
        String ticket = String.valueOf(server.user(uid).ticket);
        driver.until("tickets", () -> ticket.equals(text(R.id.personal_income_value)));
        return income;
    }

    private void openWithdraw(String most) {
        open(R.id.personal_income_withdraw_cash, PersonalWithdrawCashActivity.class);
        driver.until("most yuan", () -> most.equals(text(R.id.personal_withdraw_current_cash)));
    }

    private Activity open(int id, Class<? extends Activity> screen) {
        driver.click(id);
        driver.until(screen.getSimpleName(), () -> screen.isInstance(driver.current()));
        return driver.current();
    }

    private void back(Activity to) {
        driver.current().finish();
        // finish only schedules the close, so the wait lasts until the given activity is current
        // again.
        driver.until("back", () -> driver.current() == to);
    }

    private void fill(String amount, String account, String name) {
        ((EditText) driver.current().findViewById(R.id.personal_withdraw_cash)).setText(amount);
        ((EditText) driver.current().findViewById(R.id.personal_withdraw_pay_account)).setText(account);
        ((EditText) driver.current().findViewById(R.id.personal_withdraw_name)).setText(name);
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // Reads a laid-out row by child index, so only rows the list has on screen can be read.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String str(int id) {
        // Strings resolve through the current activity, so a screen must be open.
        return driver.current().getString(id);
    }
}
