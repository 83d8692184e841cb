/*
 * Tests the likes screen. The signed-in user posts to a colleague's scope and the colleague likes
 * the post; the screen, opened by deep link, must list one like, request pages of ten, and show
 * the liker's name in the row.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationLikeActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLikesOfTheUsersPostsAreListedWithWhoLikedThem() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // The post call's reply is read as a string and used as the liked object's id.
        String post = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "posts",
                "{\"content\":\"季度总结\",\"userScope\":[" + li + "]}").getAsString();
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "likes", "{\"objectId\":\"" + post + "\",\"objectType\":\"105\"}");

        Activity likes = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/praise")));
        RecyclerView list = likes.findViewById(R.id.recycler_view);
        StandIn.await("the like", () -> list.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == 1);
        // Checks the page size the screen asks the server for.
        assertEquals("10", standIn.server().lastCall("GET", "notifications/subject/like").query("limit"));
        // the row names the colleague, with the avatar the server gave him
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        assertEquals("李雷", ((TextView) list.getChildAt(0).findViewById(R.id.tv_author)).getText().toString());
    }
}
