package com.pelvara.app.oa.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDetailActivityTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own StandIn;
     * signIn, me and server all act on this one instance.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aColleaguesShareIsReadAndLiked() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        // The post goes out under the second member's token, with userScope holding the signed-in
        // user's id, so the share is addressed to them. The reply is read as the new post's id.
        String id = Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "posts",
                "{\"content\":\"周末爬山，有一起的吗\",\"userScope\":[" + me + "]}").getAsString();

        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/detail?id=" + id)));
        TextView content = detail.findViewById(R.id.textview_work_content);
        StandIn.await("the share's text", () -> "周末爬山，有一起的吗".equals(content.getText().toString()));
        assertEquals("李雷", ((TextView) detail.findViewById(R.id.textview_create_name)).getText().toString());

        Thread.sleep(600);
        detail.findViewById(R.id.btn_like).performClick();
        // The like is checked on the server's stored post, whose likeCount must read "1" after the
        // single click.
        StandIn.await("the like", () -> "1".equals(StandInServer.str(standIn.server().find("posts", "id", id), "likeCount")));
        // The assertion only requires that some like text is shown, not its wording.
        StandIn.await("the like shown", () -> ((TextView) detail.findViewById(R.id.textview_like_content)).getText().length() > 0);
    }

    @Test
    public void theAuthorLabelsTheirShare() throws Exception {
        standIn.signIn();
        // The post is sent under the signed-in user's own access token with an empty userScope, so
        // the user is its author.
        String id = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "posts",
                "{\"content\":\"客户拜访总结\",\"userScope\":[]}").getAsString();
        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/detail?id=" + id)));
        TextView content = detail.findViewById(R.id.textview_work_content);
        StandIn.await("the share loaded", () -> "客户拜访总结".equals(content.getText().toString()));
        View labels = detail.findViewById(R.id.label_view);

        labels.performClick();
        Activity select = StandIn.open(StandIn.startedBy(detail));
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // The list must show exactly three company labels, because the later taps use positions 0
        // and 2.
        StandIn.await("the company's labels", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // RecyclerView creates view holders only after measure and layout. An exact 1080 by 4000
        // size makes room for all three rows, so findViewHolderForAdapterPosition returns a holder
        // for positions 0 and 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Choosing the first and third labels and skipping the second lets the final check see
        // that chosen labels appear and an unchosen one does not.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // the bar's one item, 确定, which the screen adds with no id of its own
        Screen.tap(select, android.view.Menu.NONE);
        StandIn.await("the labels saved", () -> StandInServer.str(standIn.server().find("posts", "id", id), "tags") != null);
        // The assertion below assumes findAll returns the company's labels in the same order the
        // list showed them, so indexes 0 and 2 match the two taps.
        java.util.List<com.google.gson.JsonObject> tags = standIn.server().findAll("tags", "orgId", Account.getInstance().getOrganizationId());
        // The post stores its labels as their ids joined by '#'. For example, label ids 7 and 9
        // give the field "7#9".
        assertEquals(StandInServer.str(tags.get(0), "id") + "#" + StandInServer.str(tags.get(2), "id"), StandInServer.str(standIn.server().find("posts", "id", id), "tags"));
        StandIn.await("the labels shown", () -> Screen.shows(detail, StandInServer.str(tags.get(0), "name"))
                && Screen.shows(detail, StandInServer.str(tags.get(2), "name")) && !Screen.shows(detail, StandInServer.str(tags.get(1), "name")));
    }
}
