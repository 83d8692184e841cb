/*
 * Two tests of a colleague's detail page, reached by picking him in the contact book. The first
 * checks the profile header and the mobile number, which arrives later. It checks the dial and SMS
 * intents built from that number, the feed tab listing the one post the colleague wrote for the
 * signed-in user, and the chat link carrying his id. The second builds the page with an
 * ActivityController, recreates it, and checks that the container then holds a single child, so
 * the profile is not added twice.
 */
package com.lanritor.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserContactDetailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aColleaguesPageShowsTheProfileAndFeedAndCallsTextsOrChats() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // Logs in as the colleague to post as him. userScope holds the signed-in user's id, so the
        // feed tab later counts exactly one item.
        String token = Colleagues.logIn(standIn, "13900000011");
        Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"周报已发\",\"userScope\":[" + standIn.me().get("id").getAsString() + "]}");
        Activity book = StandIn.open(new Intent(App.context, ContactBookActivity.class));
        Colleagues.pick(book, "李雷");
        // The detail page, opened from the intent the pick started.
        Activity page = StandIn.open(StandIn.startedBy(book));

        assertEquals("李雷", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        assertEquals("工程师", ((TextView) page.findViewById(R.id.user_title)).getText().toString());
        TextView mobile = page.findViewById(R.id.detail_phone);
        // Unlike the name and title, which are asserted at once, the number is awaited.
        StandIn.await("the mobile number", () -> "13900000011".equals(mobile.getText().toString()));

        page.findViewById(R.id.mobile_btn).performClick();
        // getNextStartedActivity takes the dial intent off the queue, so the next call returns the
        // SMS intent.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The tel: URI is built from the same number shown in detail_phone.
        assertEquals("tel:13900000011", call.getDataString());
        page.findViewById(R.id.messag_btn).performClick();
        assertEquals("smsto:13900000011", shadowOf(page).getNextStartedActivity().getDataString());

        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The feed view may not exist until the tab is selected, hence the null check.
        StandIn.await("the colleague's feed", () -> {
            RecyclerView feed = page.findViewById(R.id.pull_refresh_list);
            // The adapter wraps the feed, and the count comes from its inner adapter, so header
            // and footer rows are not counted.
            return feed != null && feed.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter
                    && ((HeaderAndFooterRecyclerViewAdapter) feed.getAdapter()).getInnerAdapter().getItemCount() == 1;
        });

        page.findViewById(R.id.send_btn).performClick();
        Intent chat = StandIn.startedBy(page);
        // Only the part before the first '&' is compared, so any further query parameters are not
        // checked.
        assertEquals("wbg://chat/chatroom?id=" + li, chat.getDataString().split("&")[0]);
    }

    @Test
    public void aColleaguesPageTurnedSidewaysShowsOneProfile() throws Exception {
        standIn.signIn();
        Colleagues.join(standIn, "李雷", "13900000011");
        Activity book = StandIn.open(new Intent(App.context, ContactBookActivity.class));
        Colleagues.pick(book, "李雷");
        // setup drives the page through create, start and resume; the controller is kept so the
        // page can be recreated.
        ActivityController<UserContactDetailActivity> page = Robolectric.buildActivity(UserContactDetailActivity.class, StandIn.startedBy(book)).setup();
        // recreate rebuilds the activity, and page.get() then returns the new instance.
        page.recreate();
        StandIn.await("the profile", () -> "李雷".equals(((TextView) page.get().findViewById(R.id.user_name)).getText().toString()));
        // After recreation, the container must hold one child, not one per creation.
        assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.container)).getChildCount());
    }
}
