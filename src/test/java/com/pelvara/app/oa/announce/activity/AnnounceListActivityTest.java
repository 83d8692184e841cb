package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.views.items.EditableItemView;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnnounceListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAdministratorPublishesATypedAnnouncementThatTheListShows() throws Exception {
        standIn.signIn();
        // join returns the colleague's id, and that id is the only reader the scope may hold.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // the main page has synced the address book (it tells the user's roles)
        Colleagues.addressBook(li);
        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://announce/list")));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The add button must be visible, since newAnnouncement taps it.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility());

        Activity create = newAnnouncement(list, "年会通知", "本周五晚六点，三楼大厅");

        Screen.tap(create, R.id.next_step);
        // Publishing goes through the network, so the test waits until the server table holds
        // exactly one row.
        StandIn.await("the announcement published", () -> standIn.server().table("announcements").size() == 1);
        JsonObject announcement = standIn.server().table("announcements").get(0);
        assertEquals("年会通知", StandInServer.str(announcement, "title"));
        // userScope is compared as JSON text, so the scope must be an array holding just that id,
        // written unquoted.
        assertEquals("[" + li + "]", announcement.get("userScope").toString());
        // The first of the three type rows is expected to carry this type name.
        assertEquals("通知", StandInServer.str(announcement, "annTypeName"));
        // The list wraps its adapter in a header-and-footer adapter, so the count checked is the
        // inner adapter's, which leaves out header and footer rows.
        StandIn.await("the list refreshed", () -> rows.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount() == 1);
    }

    /** Opens the create screen from the list's button and fills it for 李雷, with the first type. */
    private static Activity newAnnouncement(Activity list, String title, String content) {
        list.findViewById(R.id.fab).performClick();
        // startedBy gives the intent the list started, and opening it builds the create screen.
        Activity create = StandIn.open(StandIn.startedBy(list));
        ((EditableItemView) create.findViewById(R.id.item_title)).setContent(title);
        ((MultiLineEditableItemView) create.findViewById(R.id.item_content)).setContent(content);

        create.findViewById(R.id.item_type).performClick();
        // The type intent is kept because receiveResult needs it to match the answer to the create
        // screen's request.
        Intent pickType = StandIn.startedBy(create);
        Activity types = StandIn.open(pickType);
        RecyclerView typeRows = types.findViewById(R.id.recycler_view);
        // Waits until all three types have loaded before tapping the first one.
        StandIn.await("the announcement types", () -> typeRows.getAdapter() != null && typeRows.getAdapter().getItemCount() == 3);
        row(typeRows, 0).performClick();
        // Robolectric does not pass a finished screen's result back by itself, so the type
        // screen's result code and intent are handed to the create screen here.
        shadowOf(create).receiveResult(pickType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        create.findViewById(R.id.item_scope).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(create));
        // pick selects the named colleague in the picker, and mSelectOk confirms the selection
        // back to the create screen.
        Colleagues.pick(picker, "李雷");
        picker.findViewById(R.id.mSelectOk).performClick();
        return create;
    }

    /**
     * Measures and lays out the recycler at a fixed 1080 by 4000 pixels so that its holders get
     * created and bound; without this layout pass, findViewHolderForAdapterPosition finds no
     * holder for the position.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aReceiptSwitchedOnAtTheSwitchItselfIsAskedOfTheReaders() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li);
        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://announce/list")));
        Activity create = newAnnouncement(list, "消防演练", "周三下午两点");
        // the user flips the receipt switch itself, not its row
        create.findViewById(R.id.item_receipt).findViewById(R.id.sc_date).performClick();
        Screen.tap(create, R.id.next_step);
        StandIn.await("the announcement published", () -> standIn.server().table("announcements").size() == 1);
        // Flipping only the switch still has to switch the flag on, and the server stores it as
        // "1".
        assertEquals("1", StandInServer.str(standIn.server().table("announcements").get(0), "receiptRequired"));
    }
}
