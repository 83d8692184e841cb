/*
 * Checks that the all-notifications list and the read-history screen each show the first history
 * page the other one cached. One read notification is set up, then the all list, the history and
 * the all list again are opened in turn. shown() reads the visible type-list fragment's items
 * directly.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryCacheTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAllListAndTheHistoryShareTheirCachedFirstPage() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "posts", "{\"content\":\"新品上线\",\"userScope\":[" + me + "]}");
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PUT",
                "subject/chats/" + standIn.server().findAll("subjects", "userId", me).get(0).get("id").getAsString(), "{\"status\":3}");

        // what the workbench's notification button opens caches the first page of the history
        Activity all = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/unread?type=all")));
        // As in the history, the count expected here is one more than the single notification
        // posted.
        StandIn.await("the read notification in the all list", () -> shown(all) == 2);
        // Finishing each screen before opening the next means the next screen can only get the
        // page from the cache or the server.
        all.finish();

        // the history reads that cached page with its own model, then the other way round
        Activity history = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/allread")));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        StandIn.await("the read notification in the history", () -> list.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == 2);
        StandIn.awaitReplies();
        history.finish();

        Activity again = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/unread?type=all")));
        // The count is asserted before and again after the pending replies land. This checks that
        // the cached page shows at once and that the server's reply leaves it unchanged.
        assertEquals(2, shown(again));
        StandIn.awaitReplies();
        assertEquals(2, shown(again));
    }

    /**
     * Takes the first visible NotificationCenterTypeListFragment, and returns -1 when there is
     * none so that an equality wait keeps waiting.
     */
    private static int shown(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationCenterTypeListFragment && fragment.isVisible()) {
                return ((NotificationCenterTypeListFragment) fragment).getNotifications().size();
            }
        }
        return -1;
    }
}
