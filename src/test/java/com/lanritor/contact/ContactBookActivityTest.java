/*
 * Robolectric tests of the contact book screen, run against the server behind the StandIn rule.
 * Each test signs in, adds colleagues with Colleagues.join, opens ContactBookActivity and acts on
 * its views. StandIn.await then polls until the screen or the server reaches the expected state.
 * The first test follows a pick to the detail intent and a search to its filtered list. The second
 * checks the screen both before and after its first sync is answered. The private names helper
 * turns a list's Contact rows into one comma-joined string that both tests search.
 */
package com.lanritor.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactBookActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theContactTabListsTheColleaguesOpensOneAndFindsAnotherBySearch() throws Exception {
        standIn.signIn();
        // join returns the colleague's id as a String; the detail intent's extra is later compared
        // against it.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.join(standIn, "韩梅梅", "13900000012");
        // the screen the main page's contact tab starts
        Activity book = StandIn.open(new Intent(App.context, ContactBookActivity.class));

        Colleagues.pick(book, "李雷");
        // Only the intent the pick started is checked here; the detail activity is never opened.
        Intent detail = StandIn.startedBy(book);
        assertEquals(UserContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The picked row must hand its colleague's id to the detail page under INTENT_USER, equal
        // to the value join returned.
        assertEquals(li, detail.getSerializableExtra(UserContactDetailActivity.INTENT_USER));

        Screen.tap(book, R.id.search);
        // The search is a separate activity, opened from the intent that the search tap started.
        Activity search = StandIn.open(StandIn.startedBy(book));
        ((EditText) search.findViewById(R.id.search_view)).setText("韩");
        ListView results = search.findViewById(R.id.mListView);
        // Typing does not fill the list at once, so the result is polled for.
        StandIn.await("the search result", () -> names(results).contains("韩梅梅"));
        // This runs only after the positive wait has passed, so it checks a filtered list rather
        // than an empty adapter that would pass trivially.
        assertTrue(!names(results).contains("李雷"));
    }

    @Test
    public void theDirectoryOpenedBeforeTheFirstSyncAnswersShowsTheMembersOnceItHas() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000011");
        Activity book;
        // The stand-in answers one call at a time (StandInServer.answer holds its lock): the sync
        // the book starts waits while the test holds it.
        synchronized (standIn.server()) {
            // Opened inside the block, so the sync the book starts is issued but not answered yet.
            book = StandIn.open(new Intent(App.context, ContactBookActivity.class));
            // The placeholder must appear while the sync is held, which shows the book draws
            // before any members arrive.
            StandIn.await("暂无部门", () -> Screen.shows(book, "暂无部门"));
        }
        // Outside the block the server can answer, and the member row is awaited.
        StandIn.await("the members", () -> names((ListView) book.findViewById(R.id.mListView)).contains("李雷"));
        assertTrue(Screen.shows(book, "李雷"));
        // Once the members are shown, the placeholder is gone.
        assertTrue(!Screen.shows(book, "暂无部门"));
    }

    /**
     * Walks the adapter rows and appends getFullName plus a trailing comma for each Contact item,
     * skipping rows of other types. For example, two contacts give "李雷,韩梅梅,".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        Adapter adapter = list.getAdapter();
        // With the null check in the loop condition, a list without an adapter yields "" instead
        // of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Contact) {
                names.append(((Contact) adapter.getItem(i)).getFullName()).append(',');
            }
        }
        return names.toString();
    }
}
