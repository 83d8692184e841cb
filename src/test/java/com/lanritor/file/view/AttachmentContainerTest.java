package com.lanritor.file.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentContainerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static <T extends View> T find(View view, Class<T> type, String text) {
        // && binds tighter than ||. A null text matches any view of the type; otherwise only a
        // TextView whose text equals text exactly. contentEquals accepts any CharSequence.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSharesPicturesAndFilesAreShownAndADocumentOpensInTheOnlineViewer() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        // The attachments point at files under the server's own url.
        String storage = standIn.server().url() + "files/";
        // The reply to POST posts is read as the new post's id string.
        String id = Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "posts",
                "{\"content\":\"现场照片和方案\",\"userScope\":[" + me + "],\"attachments\":[\"" + storage + "site.jpg\"],"
                        + "\"newAttachments\":[{\"id\":\"77\",\"name\":\"方案.docx\",\"url\":\"" + storage + "plan.docx\",\"length\":\"2048\"}]}").getAsString();

        Activity detail = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/detail?id=" + id)));
        View decor = detail.getWindow().getDecorView();
        // The page fills in after opening, so the document name is awaited.
        StandIn.await("the file listed", () -> find(decor, TextView.class, "方案.docx") != null);
        // Only the single image goes to the nine-grid.
        assertEquals(1, find(decor, NineGridView.class, null).getChildCount());

        View row = find(decor, TextView.class, "方案.docx");
        // Climbs from the name label to the view whose parent is the GridView, the row that takes
        // the click.
        while (!(row.getParent() instanceof GridView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The click starts FilePreviewActivity, checked by its component name.
        Intent preview = StandIn.startedBy(detail);
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // a document opens in the online viewer; no X5 core loads on the JVM: the system WebView keeps the URL
        WebView web = (WebView) StandIn.open(preview).findViewById(com.pelvara.app.oa.R.id.webview);
        // getView gives the android WebView inside the library view, and its shadow records the
        // last loaded URL.
        Uri shown = Uri.parse(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        // The viewer URL is on the same server, under docview/view/url.
        assertTrue(shown.toString(), shown.toString().startsWith(standIn.server().url() + "docview/view/url?"));
        // The url and name query parameters carry the document's storage URL and its display name.
        assertEquals(storage + "plan.docx", shown.getQueryParameter("url"));
        assertEquals("方案.docx", shown.getQueryParameter("name"));
    }
}
