/*
 * Checks the layers the screens rely on: the gift list the app fetches after login and splits into
 * flower and non-flower gifts, the follow service's handling of a refusal, and the no-network path
 * of a user-info request. Each test runs against the seeded server and waits on the driver for
 * asynchronous results.
 */
package com.jt.heydo;

import android.net.ConnectivityManager;

import com.jt.heydo.live.gift.GiftService;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.service.FollowService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request plumbing, the gift list and following, which the screens stand on. */
public class FoundationTest extends AppTest {

    @Test
    public void startLoadsGiftListSplitByFlower() {
        startLoggedIn("u10002");
        GiftService gifts = GiftService.getInstance();
        driver.until("gift list", () -> !gifts.getGiftList().isEmpty());
        // The seed holds five gifts, exactly one of them a flower.
        assertEquals(5, gifts.getGiftList().size());
        assertEquals(1, gifts.getFlowerList().size());
        assertEquals("鲜花", gifts.getFlowerList().get(0).getName());
        for (GiftEntity gift : gifts.getNFlowerList()) {
            assertFalse(gift.is_flower());
        }
    }

    @Test
    public void refusedFollowDoesNotReportSuccess() {
        // Nobody is logged in on this device, so the server refuses and the judger says no.
        driver.launch();
        driver.until("main screen", () -> driver.current() instanceof com.jt.heydo.main.FcMainActivity);
        List<Boolean> answers = new ArrayList<>();
        // Only onSuccess records an answer, so a refusal must leave the list empty and the
        // server's follows unchanged.
        FollowService.getInstance().excute(driver.current(), true, "u10003", new FollowService.IFollowCallBack() {
            @Override
            public void onSuccess(boolean isToFollow) {
                answers.add(isToFollow);
            }

            @Override
            public void onFail(boolean isToFollow) {
            }
        });
        // The count is taken before the driver runs, so a follow stored during the run would show
        // up in the comparison.
        int follows = server.follows.size();
        driver.run(1000);
        assertTrue(answers.isEmpty());
        assertEquals(follows, server.follows.size());
    }

    @Test
    public void noNetworkGivesDisconnectAndTheToast() {
        startLoggedIn("u10002");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the request made next must stop before sending and show the
        // no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((com.jt.heydo.core.base.ui.BaseActivity) driver.current()).loadUserInfo(7, "u10002");
        driver.run(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_no_network), ShadowToast.getTextOfLatestToast());
    }
}
