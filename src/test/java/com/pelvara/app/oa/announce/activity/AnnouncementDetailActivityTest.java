/*
 * Exercises the announcement detail screen, opened from a wbg link that carries the id. The first
 * test prepares an announcement that asks two readers for receipts and lets one of them read it
 * and comment. Acting as the author, it then checks the receipt count and comment list, likes the
 * announcement, writes a comment through the comment screen, adds it to favourites, and deletes it
 * after confirming the dialog. The second test posts rich HTML and calls the page's image-click
 * JavaScript interface directly to check the gallery intent. pause spaces taps out past the
 * screen's guard against double taps.
 */
package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.hybrid.jsInterface.ImgClickInterface;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAuthorSeesReceiptsLikesCommentsCollectsAndDeletes() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.join(standIn, "韩梅梅", "13900000012");
        // The second colleague's id is read from the server's users table by full name instead of
        // from join's return value.
        String han = StandInServer.str(standIn.server().find("users", "fullname", "韩梅梅"), "id");
        String id = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "announcements",
                "{\"title\":\"消防演练\",\"content\":\"周三下午两点\",\"receiptRequired\":\"1\",\"userScope\":[" + li + "," + han + "]}").getAsString();
        // The first reader logs in and fetches the announcement through the API, which should make
        // one of the two receipts. The reader then comments with objectType 104.
        String reader = Colleagues.logIn(standIn, "13900000011");
        Colleagues.api(standIn, reader, "GET", "announcements/" + id, null);
        Colleagues.api(standIn, reader, "POST", "comments", "{\"objectId\":\"" + id + "\",\"objectType\":104,\"content\":\"收到\"}");

        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://announce/detail?id=" + id)));
        TextView receipts = detail.findViewById(R.id.textview_receipt_content);
        StandIn.await("the receipts", () -> receipts.getText().length() > 0);
        // The receipt text is the receiptstatus format filled with 1 read out of 2 in scope.
        assertEquals(String.format(detail.getString(R.string.receiptstatus), "1", "2"), receipts.getText().toString());
        ListView comments = detail.findViewById(R.id.listview_comment);
        // The wait asks for more than one item in the comment adapter, not merely a non-empty one.
        StandIn.await("the comment", () -> comments.getAdapter().getCount() > 1);

        // Each tap on this screen is preceded by pause, or the screen would ignore it as a double
        // tap.
        pause();
        detail.findViewById(R.id.btn_like).performClick();
        JsonObject announcement = standIn.server().find("announcements", "id", id);
        // The wait polls the server row's likeCount until it reads "1".
        StandIn.await("the like", () -> "1".equals(StandInServer.str(announcement, "likeCount")));

        pause();
        detail.findViewById(R.id.bottom_layout).performClick();
        Intent write = StandIn.startedBy(detail);
        Activity comment = StandIn.open(write);
        ((EditText) comment.findViewById(R.id.report_content)).setText("请大家准时参加");
        Screen.tap(comment, R.id.next_step);
        // Two comments are expected: the reader's earlier one and the author's new one.
        StandIn.await("the author's comment", () -> standIn.server().findAll("comments", "objectId", id).size() == 2);
        // The comment screen's result is handed back by hand so that the detail screen can act on
        // it.
        shadowOf(detail).receiveResult(write, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());

        Screen.tap(detail, R.id.collect);
        StandIn.await("the favourite", () -> standIn.server().table("favorites").size() == 1);
        assertEquals(id, StandInServer.str(standIn.server().table("favorites").get(0), "favoriteObjectId"));

        Screen.tap(detail, R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the announcement deleted", () -> standIn.server().find("announcements", "id", id) == null);
        // Once the server row is gone, the screen must finish itself.
        StandIn.await("the screen closed", detail::isFinishing);
    }

    @Test
    public void aPictureTappedInARichAnnouncementOpensAmongItsPicturesOnly() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        JsonObject body = new JsonObject();
        body.addProperty("title", "新品发布");
        // The content holds two images around a link. The second image is tapped, so the gallery
        // should open it at index 1 among the two image sources, with the link not counted.
        body.addProperty("content", "<p><img src=\"http://img.example/a.png\"><a href=\"http://news.example/page\">详情</a><img src=\"http://img.example/b.png\"></p>");
        body.addProperty("contentType", 1);
        body.add("userScope", JsonParser.parseString("[" + li + "]"));
        String id = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "announcements", body.toString()).getAsString();

        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://announce/detail?id=" + id)));
        WebView web = detail.findViewById(R.id.mWebView);
        StandIn.await("the rich content", () -> Screen.shows(detail, "新品发布"));
        // The library's WebView wraps a platform WebView reached through getView, and that view's
        // shadow holds the registered JavaScript interfaces.
        ShadowWebView page = shadowOf((android.webkit.WebView) web.getView());
        ((ImgClickInterface) page.getJavascriptInterface("ImgClickListener")).onImageClick("http://img.example/b.png");
        Intent gallery = StandIn.startedBy(detail);
        assertEquals(Arrays.asList("http://img.example/a.png", "http://img.example/b.png"), gallery.getStringArrayListExtra("image_url_list"));
        assertEquals(1, gallery.getIntExtra("initPosition", -1));
    }

    /**
     * Detail screens take one tap per half second.
     */
    static void pause() throws InterruptedException {
        // Sleeps somewhat longer than half a second, so the next tap falls outside the guard.
        Thread.sleep(600);
    }
}
