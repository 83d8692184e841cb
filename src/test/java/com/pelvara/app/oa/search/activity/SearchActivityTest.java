/*
 * One test seeds an announcement written by the signed-in user and scoped to a colleague, and a
 * post written by that colleague and scoped to the user, both containing the search word. The
 * general search screen must then return two result groups. The per-type screen, opened with type
 * 4 and a members filter, must send that filter to the server and return no hits for the colleague
 * but one for the user.
 */
package com.pelvara.app.oa.search.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theSearchGroupsTheHitsByKindAndOneKindFiltersByAuthor() throws Exception {
        standIn.signIn();
        // The user's id is read from the server so the colleague's post can be scoped to it.
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "announcements",
                "{\"title\":\"周报提交通知\",\"content\":\"每周五提交\",\"userScope\":[" + li + "]}");
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "posts",
                "{\"content\":\"本周周报已提交\",\"userScope\":[" + me + "]}");

        Activity search = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://work/search")));
        ((EditText) search.findViewById(R.id.search_view)).setText("周报");
        // Setting the text starts the search, and the result groups appear in this list.
        ListView groups = search.findViewById(R.id.listview);
        StandIn.await("an announcement group and a share group", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // Groups come in the order of their docTypeId, "4" first and then "6".
        assertEquals("4", ((SearchResultGroupModel) groups.getAdapter().getItem(0)).docTypeId);
        assertEquals("6", ((SearchResultGroupModel) groups.getAdapter().getItem(1)).docTypeId);

        Activity byAuthor = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://work/searchbytype?type=4&text=周报&members=" + li)));
        ListView hits = ((RefreshableListView) byAuthor.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        StandIn.await("the search by author", () -> standIn.server().lastCall("GET", "search/type") != null);
        // The members value reaches the server as fromIds with a space after the id.
        assertEquals(li + " ", standIn.server().lastCall("GET", "search/type").query("fromIds"));
        // The colleague wrote only a post, so the type 4 search filtered by them finds nothing.
        StandIn.await("no announcement of that author", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == 0);

        Activity mine = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://work/searchbytype?type=4&text=周报&members=" + me)));
        ListView found = ((RefreshableListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Filtering by the signed-in user finds the one announcement they wrote.
        StandIn.await("the user's announcement", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
    }
}
