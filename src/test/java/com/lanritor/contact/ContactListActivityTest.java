/*
 * Tests the flat member list reached from a chat group's info page. The test creates a group of
 * two colleagues through the server API and adds them with Colleagues.addressBook. It then opens
 * ChatGroupInfoActivity for that group and follows the transfer-owner entry into the list, then
 * into the list's search screen. names joins each Contact row's full name with a trailing comma,
 * so one string answers both count and membership checks.
 */
package com.lanritor.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.ChatGroupInfoActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMembersOfAGroupAreListedFlatAndFoundBySearch() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        // The ids go into the userIds array without quotes, so they must read as JSON numbers. The
        // reply to POST chats carries the new groupId.
        String groupId = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "chats",
                "{\"fullname\":\"项目群\",\"userIds\":[" + li + "," + han + "]}").getAsJsonObject().get("groupId").getAsString();
        Colleagues.addressBook(li, han, groupId);
        // Both extras are passed as strings; the page loads the group named by group_id.
        Activity info = StandIn.open(new Intent(App.context, ChatGroupInfoActivity.class)
                .putExtra("group_id", groupId).putExtra("target_type", "1"));
        // Waits for the transfer entry to turn visible before clicking it, so the click acts on
        // the loaded page.
        StandIn.await("the owner's settings", () -> info.findViewById(R.id.transfer_owner).getVisibility() == View.VISIBLE);
        // the flat list of the members but the owner (transfer the group)
        info.findViewById(R.id.transfer_owner).performClick();
        // The member list is the activity the transfer click started.
        Activity members = StandIn.open(StandIn.startedBy(info));
        ListView list = members.findViewById(R.id.mListView);
        // split drops trailing empty strings, so "李雷,韩梅梅," gives two parts and the count means
        // exactly two Contact rows. An empty list gives [""], length 1. The trailing comma in
        // contains stops one name matching as the prefix of another.
        StandIn.await("the two members", () -> names(list).split(",").length == 2
                && names(list).contains("李雷,") && names(list).contains("韩梅梅,"));

        Screen.tap(members, R.id.search);
        // The list's search screen, opened from the intent the search tap started.
        Activity search = StandIn.open(StandIn.startedBy(members));
        ((EditText) search.findViewById(R.id.search_view)).setText("韩");
        ListView results = search.findViewById(R.id.mListView);
        // Exact equality with "韩梅梅," means one Contact row and no other.
        StandIn.await("the one found", () -> "韩梅梅,".equals(names(results)));
    }

    /**
     * Same flattening as the book test: one "fullName," per Contact row, and "" when there is no
     * adapter.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Contact) {
                names.append(((Contact) adapter.getItem(i)).getFullName()).append(',');
            }
        }
        return names.toString();
    }
}
