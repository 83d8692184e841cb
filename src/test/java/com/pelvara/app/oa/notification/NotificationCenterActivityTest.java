/*
 * Robolectric tests of the notification history screen, run against the StandIn server. Each test
 * signs in, has a joined colleague post items addressed to the signed-in user, marks some of the
 * resulting subject rows read with the user's own token, and then opens the history. The tests
 * cover clearing the read rows, rebuilding the screen after recreation, and paging. rows() counts
 * the inner adapter of the screen's RecyclerView, and listIn() digs the title selector's ListView
 * out of the popup.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theHistoryListsTheReadNotificationsAndClearsThem() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        String token = Colleagues.logIn(standIn, "13900000011");
        Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"新品上线\",\"userScope\":[" + me + "]}");
        Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"客户来访\",\"userScope\":[" + me + "]}");
        Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"还没看\",\"userScope\":[" + me + "]}");
        // The row at index 2 is kept as the one left unread, and the loop below marks indices 0
        // and 1. This only holds if findAll returns the rows in the same order on every call.
        String unread = standIn.server().findAll("subjects", "userId", me).get(2).get("id").getAsString();
        for (int i = 0; i < 2; i++) {
            // The read status is set with the signed-in user's token from Account, not the
            // colleague's, because the subjects belong to the user.
            Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PUT",
                    "subject/chats/" + standIn.server().findAll("subjects", "userId", me).get(i).get("id").getAsString(), "{\"status\":3}");
        }

        Activity history = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/allread")));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // a placeholder row heads the read ones
        StandIn.await("the two read notifications", () -> rows(list) == 3);

        // The clear button must remove only the read rows on the server. The next wait expects
        // exactly one row to survive, and the assertion checks that it is the unread one captured
        // earlier.
        Screen.tap(history, R.id.clear);
        StandIn.await("the read ones cleared", () -> standIn.server().findAll("subjects", "userId", me).size() == 1);
        assertEquals(unread, standIn.server().findAll("subjects", "userId", me).get(0).get("id").getAsString());
        // The condition uses "<= 1" so that it passes whether the adapter ends up empty or keeps
        // only the placeholder row.
        StandIn.await("the list emptied", () -> rows(list) <= 1);
    }

    @Test
    public void theHistoryShowsAgainWhenTheScreenIsTurned() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "posts", "{\"content\":\"新品上线\",\"userScope\":[" + me + "]}");
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PUT",
                "subject/chats/" + standIn.server().findAll("subjects", "userId", me).get(0).get("id").getAsString(), "{\"status\":3}");

        // The activity is built directly, so setup() runs its create, start and resume before
        // recreate() destroys it and builds a new instance.
        ActivityController<NotificationCenterActivity> history = Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        // the system rebuilds the history lists from their saved state
        history.recreate();
        // The view is looked up through history.get() inside the condition, because after
        // recreate() it returns the new activity; a view fetched earlier would belong to the
        // destroyed one.
        StandIn.await("the read notification shown again", () -> rows((RecyclerView) history.get().findViewById(R.id.recycler_view)) == 2);
    }

    @Test
    public void theNextPageOfTheNotificationsAboutMeFollowsTheFirstWithoutAGap() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        String token = Colleagues.logIn(standIn, "13900000011");
        // one more than a page of shares that mention the user, all read
        for (int i = 0; i < 101; i++) {
            Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"周报" + i + "\",\"userScope\":[" + me + "],\"atUser\":[" + me + "]}");
        }
        // A single markallread call marks all 101 subjects read at once, so every share lands in
        // the history.
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PUT", "subject/chats/markallread", "{}");

        Activity history = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/allread")));
        StandIn.awaitReplies();
        // the title's selector switches to the notifications about the user
        history.findViewById(R.id.custom_title).performClick();
        // The click opens a popup whose content holds the choices. listIn finds the ListView in
        // it, and item position 1 is the second choice.
        ListView choices = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        choices.performItemClick(null, 1, 1);
        // Idling the main looper lets the fragment switch commit, so the lookup by tag below finds
        // the fragment's view.
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("history_me_related")
                .getView().findViewById(R.id.recycler_view);
        // the placeholder row heads the first page
        StandIn.await("the first page", () -> rows(list) == 101);
        StandIn.awaitReplies();

        // A large scroll reaches the end of the list, which triggers loading the next page.
        list.scrollBy(0, 100000);
        StandIn.awaitReplies();
        // Of the 101 rows on the first page, one is the placeholder, so 100 notifications were
        // loaded and the next request must start at offset 100. This leaves no item skipped and
        // none repeated.
        assertEquals("100", standIn.server().lastCall("GET", "subject/chats/history").query("offset"));
        // The count is 102: the placeholder plus 100 rows from the first page plus the single
        // remaining share.
        assertEquals(102, rows(list));
    }

    /**
     * Searches depth first, returns the first ListView found, and returns null when the tree holds
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        // Returns -1 before an adapter is set, so every "== n" wait stays false until the list is
        // bound. Counting the inner adapter leaves out the header and footer views of the wrapper.
        return list.getAdapter() == null ? -1 : ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }
}
