/*
 * Tests for favourites. Two tests collect a colleague's chat message through its long-press menu
 * and check the server's favorites table. The first then removes the favourite from the collection
 * list, and the second checks that the listed picture loads at its small size. Two more insert
 * favourites with no message object straight into the table and check how the list treats object
 * types "108" and "107". The helpers find a message's adapter position, tap a dialog entry by its
 * text, and lay out a RecyclerView so that its rows exist.
 */
package com.pelvara.app.oa.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.ChatPictureTest;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.ImageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aChatMessageIsCollectedListedAndRemoved() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.say(standIn, li, me, "2", "会议纪要：周五前提交");
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        ListView messages = room.findViewById(R.id.listview);
        StandIn.await("the message", () -> position(messages, "会议纪要：周五前提交") >= 0);
        // getView builds the message's row on its own, and the long press on its text view brings
        // up the action dialog that choose reads.
        messages.getAdapter().getView(position(messages, "会议纪要：周五前提交"), null, messages)
                .findViewById(R.id.textview_chat_content).performLongClick();
        choose(room.getString(R.string.message_action_collection));
        StandIn.await("the favourite", () -> standIn.server().table("favorites").size() == 1);
        JsonObject favorite = standIn.server().table("favorites").get(0);
        // The favourite records the colleague, the message's sender, as objectCreatedById.
        assertEquals(li, StandInServer.str(favorite, "objectCreatedById"));

        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/collection")));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The inner adapter is counted, so the wrapper's header and footer rows are left out.
        StandIn.await("the favourite listed", () -> rows.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount() == 1);
        row(rows, 0).performLongClick();
        choose("删除");
        StandIn.await("the favourite removed", () -> standIn.server().table("favorites").isEmpty());
        // The DELETE request's path ends with the id of the favourite that was removed.
        assertTrue(standIn.server().lastCall("DELETE", "favorites/{id}").path.endsWith(StandInServer.str(favorite, "id")));
    }

    @Test
    public void aColleaguesPictureIsCollectedAndItsFavouriteLoads() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String id = ChatPictureTest.sendPicture(standIn, Colleagues.logIn(standIn, "13900000011"), li, standIn.me().get("id").getAsString());
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        ListView messages = room.findViewById(R.id.listview);
        StandIn.await("the picture", () -> ChatPictureTest.picture(messages) != null);
        ((View) ChatPictureTest.picture(messages).getParent().getParent()).performLongClick();
        choose(room.getString(R.string.message_action_collection));
        StandIn.await("the favourite", () -> standIn.server().table("favorites").size() == 1);

        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/collection")));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        StandIn.await("the favourite listed", () -> rows.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount() == 1);
        // The listed favourite must ask for the small-size variant of the file URL and get a
        // decodable image from it.
        assertTrue(ChatPictureTest.loads(row(rows, 0).findViewById(R.id.imageview_collection_picture),
                ImageUtil.getImageUrl(NetConstants.getFileUrl(id), ImageUtil.ImageType.IAMGAE_SMALL)));
    }

    @Test
    public void aTextFavouriteWithoutItsMessageOpens() throws Exception {
        standIn.signIn();
        favorite("108");
        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/collection")));
        // The favourite of type "108" is opened from the list, and its detail text is expected to
        // be empty.
        row(listed(list), 0).performClick();
        Activity text = StandIn.open(StandIn.startedBy(list));
        assertEquals("", ((TextView) text.findViewById(R.id.message_collection_detail)).getText().toString());
    }

    @Test
    public void aFavouriteOfAKindTheAppDoesNotKnowIsListedAsNotSupported() throws Exception {
        standIn.signIn();
        favorite("107");
        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/collection")));
        // A type "107" favourite shows the not_support_collection_type text in its links field.
        assertEquals(list.getString(R.string.not_support_collection_type),
                ((TextView) row(listed(list), 0).findViewById(R.id.textview_collection_links)).getText().toString());
    }

    /**
     * A favourite of that object type for the signed-in user, as the back-end holds it, without a
     * message object.
     */
    private void favorite(String type) {
        // The record goes straight into the server's favorites table for the signed-in user. Its
        // object id is "1" and its creation time is the current milliseconds as a string.
        JsonObject favorite = new JsonObject();
        favorite.addProperty("userId", standIn.me().get("id").getAsString());
        favorite.addProperty("favoriteObjectType", type);
        favorite.addProperty("favoriteObjectId", "1");
        favorite.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        standIn.server().insert("favorites", favorite);
    }

    private static RecyclerView listed(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The wait ends only when exactly one favourite is listed, so the callers suit a table
        // with one row.
        StandIn.await("the favourite listed", () -> rows.getAdapter() != null
                && ((HeaderAndFooterRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter().getItemCount() == 1);
        return rows;
    }

    private static int position(ListView list, String text) {
        // The adapter may still be null, and then the loop does not run. Items without chatContent
        // are skipped, and -1 means no message has that text.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMessage && ((ChatMessage) item).chatContent != null && text.equals(((ChatMessage) item).chatContent.text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the entry of that text in the list dialog on screen.
     */
    static void choose(String text) {
        MaterialDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // The last MaterialDialog among the dialogs shown is the one used.
            dialog = shown instanceof MaterialDialog ? (MaterialDialog) shown : dialog;
        }
        int position = dialog.getItems().indexOf(text);
        // The dialog's item callback is called directly with a new View, as if the entry had been
        // tapped. If the text is absent, indexOf gives -1 and that value is passed on.
        dialog.onItemSelected(dialog, new View(dialog.getContext()), position, text, false);
    }

    static View row(RecyclerView list, int position) {
        // The list is laid out at 1080 by 4000 pixels so that view holders exist. The position
        // asked for must fall within that area to have one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
