/*
 * A colleague writes a post visible to the signed-in user and comments on it. On the post's detail
 * screen the test copies that comment to the clipboard, replies to it, and deletes the reply
 * again, checking the server's comments and the list at each step. row lays out the list and finds
 * a comment's row by its text, and longPress calls the long-click listener on that row. menuItem
 * and find look up an entry of the latest popup window by its text, depth first.
 */
package com.pelvara.app.oa.comment.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aCommentIsCopiedRepliedToAndTheReplyDeleted() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String token = Colleagues.logIn(standIn, "13900000011");
        // userScope lists the signed-in user, and the reply's value is the new post's id.
        String id = Colleagues.api(standIn, token, "POST", "posts", "{\"content\":\"周末爬山\",\"userScope\":[" + me + "]}").getAsString();
        Colleagues.api(standIn, token, "POST", "comments", "{\"objectId\":\"" + id + "\",\"objectType\":105,\"content\":\"早上八点集合\"}");

        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/detail?id=" + id)));
        ListView comments = detail.findViewById(R.id.listview_comment);
        StandIn.await("the colleague's comment", () -> row(comments, "早上八点集合") != null);

        longPress(comments, "早上八点集合");
        menuItem(detail.getString(R.string.message_action_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("早上八点集合", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A plain item click on the colleague's comment starts the screen for writing a reply.
        View row = row(comments, "早上八点集合");
        int position = comments.getPositionForView(row);
        comments.performItemClick(row, position, position);
        Intent write = StandIn.startedBy(detail);
        Activity reply = StandIn.open(write);
        ((EditText) reply.findViewById(R.id.report_content)).setText("我也去");
        Screen.tap(reply, R.id.next_step);
        StandIn.await("the reply", () -> standIn.server().findAll("comments", "objectId", id).size() == 2);
        // The second comment on the post is the reply, and its replyToId is the colleague who
        // wrote the first.
        assertEquals(li, StandInServer.str(standIn.server().findAll("comments", "objectId", id).get(1), "replyToId"));
        StandIn.await("the reply screen to close", reply::isFinishing);
        // Robolectric does not deliver the reply screen's result on its own, so its result code
        // and intent are passed to the detail screen by hand.
        shadowOf(detail).receiveResult(write, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        StandIn.await("the reply listed", () -> row(comments, "我也去") != null);

        longPress(comments, "我也去");
        menuItem(detail.getString(R.string.message_action_delete)).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting brings the post's comments back to one, the colleague's original.
        StandIn.await("the reply deleted", () -> standIn.server().findAll("comments", "objectId", id).size() == 1);
        StandIn.await("the reply gone from the list", () -> row(comments, "我也去") == null);
    }

    /**
     * The laid-out row of the comment with that text, or null.
     */
    private static View row(ListView list, String content) {
        // Laying out 1080 by 8000 pixels makes the rows exist. Each row's item is looked up at the
        // first visible position plus its index, and null is returned when no comment has that
        // text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Comment && content.equals(((Comment) item).content)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void longPress(ListView list, String content) {
        View row = row(list, content);
        int position = list.getPositionForView(row);
        // The listener is called directly with the row's list position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    }

    /**
     * The entry of that text in the comment's popup menu.
     */
    private static View menuItem(String text) {
        // The entry is searched for in the content view of the latest popup window that the
        // application shows.
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    private static View find(View view, String text) {
        // The first TextView whose text equals the given one is returned, searching depth first
        // through the child groups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
