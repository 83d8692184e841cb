/*
 * Opens the main screen on its message tab and checks two paths against the server. The first is a
 * new company's empty list together with the mark-all-read request. The second is paging: a
 * colleague's posts fill more than one page, so scrolling to the end must fetch the rest.
 */
package com.pelvara.app.oa.work.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The message-centre tab of the main screen: the notifications of a new company (none),
 * "mark all read" and the next page at the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMessageTabListsTheNotificationsAndMarksThemRead() throws Exception {
        Activity oa = StandIn.open(standIn.signIn().putExtra("initial_tab", OAActivity.TAB_MESSAGE));
        StandIn.await("the notifications", () -> oa.findViewById(R.id.empty_view) != null
                && oa.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // Waiting for the replies before reading the list's visibility keeps a late response from
        // changing it after the check.
        StandIn.awaitReplies();
        assertEquals(View.GONE, oa.findViewById(R.id.recycler).getVisibility());

        oa.findViewById(R.id.tvReadAll).performClick();
        // startsWith lets the request carry anything after the markallread path, and only a PUT
        // counts.
        StandIn.await("mark all read", () -> standIn.server().calls().stream()
                .anyMatch(call -> call.method.equals("PUT") && call.path.startsWith("subject/chats/markallread")));
    }

    @Test
    public void scrollingToTheEndOfTheNotificationsLoadsTheNextPage() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_MESSAGE);
        Colleagues.join(standIn, "李雷", "13900000002");
        String token = Colleagues.logIn(standIn, "13900000002");
        String company = StandInServer.str(standIn.me(), "orgId");
        // a page holds 100 notifications
        for (int i = 0; i <= 100; i++) {
            // i runs from 0 to 100 inclusive, so 101 posts are made: one full page of 100 and one
            // more for the second page. Each post's userScope names the member's orgId.
            Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"分享" + i + "\",\"userScope\":[\"" + company + "\"]}");
        }
        Activity oa = StandIn.open(main);
        RecyclerView list = oa.findViewById(R.id.recycler);
        // Counts come from the inner adapter, so the header and footer rows of
        // HeaderAndFooterRecyclerViewAdapter are left out.
        RecyclerView.Adapter<?> rows = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
        StandIn.await("the first page", () -> rows.getItemCount() == 100);
        // Scrolling far past the list's height reaches its end. After the next page's reply, the
        // 100 rows become 101.
        list.scrollBy(0, 100000);
        StandIn.awaitReplies();
        assertEquals(101, rows.getItemCount());
    }
}
