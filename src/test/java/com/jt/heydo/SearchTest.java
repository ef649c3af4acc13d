/*
 * Drives user search end to end through the inherited driver and test server: a logged-in user
 * opens search from Home, and each query goes through the search helper. The test then checks the
 * result list, the per-row follow controls, opening a user's page, the empty view, the clear
 * button and cancel. The row helper turns a nickname into the row's view, so assertions name rows
 * rather than positions. Results arrive asynchronously, so every check after a query waits with
 * driver.until.
 */
package com.jt.heydo;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.user.UserHomeActivity2;
import com.jt.heydo.search.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** User search from the Home tab. */
public class SearchTest extends AppTest {

    @Test
    public void searchListsMatchingUsersFollowsShowsEmptyClearsAndCancels() {
        startLoggedIn("u10005");
        driver.click(R.id.home_search);
        driver.until("search", () -> driver.current() instanceof SearchActivity);
        ListView list = (ListView) driver.current().findViewById(R.id.listview);

        // A query of spaces is rejected with a toast before any result is shown, so the list still
        // has no adapter.
        search("   ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());

        search("小");
        // Two users match; each row's follow controls reflect that user's state on the server.
        driver.until("results", () -> list.getCount() == 2);
        assertEquals(View.VISIBLE, row(list, "小鹿").findViewById(R.id.item_unfollow_text).getVisibility());
        assertEquals(View.GONE, row(list, "小雨").findViewById(R.id.item_user_follow_layout).getVisibility());

        search("10002");
        driver.until("by id", () -> list.getCount() == 1 && "阿杰".equals(((UserEntity) list.getItemAtPosition(0)).getNickname()));
        View follow = row(list, "阿杰").findViewById(R.id.item_user_follow_layout);
        assertEquals(View.VISIBLE, follow.findViewById(R.id.item_follow_btn).getVisibility());
        // Following goes through the server, and the row is looked up again afterwards because its
        // views are rebound when the state changes.
        follow.performClick();
        driver.until("followed", () -> server.isFollowing("u10005", "u10002")
                && row(list, "阿杰").findViewById(R.id.item_unfollow_text).getVisibility() == View.VISIBLE);
        // Tapping the row body, not the follow layout, opens that user's home page; back returns
        // to search for the next query.
        row(list, "阿杰").performClick();
        driver.until("user home", () -> driver.current() instanceof UserHomeActivity2 && driver.texts().contains("ID：10002"));
        driver.current().onBackPressed();
        driver.run(300);

        search("没有这个人");
        driver.until("empty view", () -> list.getCount() == 0
                && driver.current().findViewById(R.id.search_empty_layout).isShown());

        EditText box = (EditText) driver.current().findViewById(R.id.search_edit);
        View clear = driver.current().findViewById(R.id.search_text_delete);
        // The clear button shows while the box has text; after clearing, it is INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, clear.getVisibility());
        driver.click(R.id.search_text_delete);
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        driver.click(R.id.search_cancel);
        driver.until("main screen", () -> driver.current() instanceof FcMainActivity);
    }

    /** Types the query and presses the keyboard's search key. */
    private void search(String query) {
        // The box gets focus both on the view and on the activity's shadow, so the activity
        // reports it as the current focus, as a real tap would.
        EditText box = (EditText) driver.current().findViewById(R.id.search_edit);
        box.requestFocus();
        shadowOf(driver.current()).setCurrentFocus(box);
        box.setText(query);
        // Fires the keyboard's search action straight at the box, which runs the screen's
        // editor-action handling; the 200 ms run lets the posted work proceed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.run(200);
    }

    /**
     * Scans adapter items for a nickname match, then turns the adapter position into a child index
     * by subtracting the first visible position, e.g. item 3 with first visible 1 gives child 2.
     * The 100 ms run lets the list lay out its children first.
     */
    private View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((UserEntity) list.getItemAtPosition(i)).getNickname())) {
                driver.run(100);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // No item with that nickname fails the test.
        throw new AssertionError("no row " + name);
    }
}
