package com.pelvara.app.oa.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditorDocumentListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Depth-first search for the first shown RecyclerView whose adapter is the header and footer
     * wrapper. The instanceof test in the loop stops at leaf views, and null means no such list
     * was found.
     */
    static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Names come from the inner EditorAdapter's items, not from row views, so a document counts as
     * listed before its row is laid out. With no shown list, the result is empty.
     */
    static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        if (list != null) {
            for (EditorModel doc : ((EditorAdapter) ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getItems()) {
                names.add(doc.name);
            }
        }
        return names;
    }

    @Test
    public void aDocumentSharedWithTheCompanyIsListedAndOpens() throws Exception {
        standIn.signIn();
        // a document made on the web
        standIn.call(Account.getInstance().getAccessToken(), "PUT", "editor/create",
                "{\"name\":\"报价模板\",\"type\":\"yxls\",\"shareType\":1,\"collators\":[],\"readableUsers\":[]}");
        String id = StandInServer.str(standIn.server().find("editorDocs", "name", "报价模板"), "id");

        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://xzwd/list")));
        StandIn.await("the document listed", () -> names(list).contains("报价模板"));
        RecyclerView rows = shownList(list.getWindow().getDecorView());
        // The names check reads adapter items only, so the test waits separately for a laid-out
        // row with tv_name before clicking it.
        StandIn.await("a row shown", () -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_name) != null);
        rows.getChildAt(0).performClick();

        Activity edit = StandIn.open(StandIn.startedBy(list));
        // The library WebView wraps a platform WebView, returned by getView, whose shadow records
        // the last URL loaded.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) edit.findViewById(R.id.webview)).getView());
        StandIn.await("the page shown", () -> web.getLastLoadedUrl() != null);
        // The page address is the server URL, the docs path and the id read from the server table.
        assertEquals(standIn.server().url() + "yiqixie/docs/" + id, web.getLastLoadedUrl());
    }

    @Test
    public void theListLoadsAgainWhenTheScreenIsRecreated() throws Exception {
        signInWithADocument();
        // The activity is built through a controller so that recreate can be called on it.
        ActivityController<EditorDocumentListActivity> screen = Robolectric.buildActivity(EditorDocumentListActivity.class).setup();
        StandIn.await("the document listed", () -> names(screen.get()).contains("周报"));

        // e.g. the phone is turned
        screen.recreate();
        // After recreate, screen.get returns the new activity, which must fetch and list the
        // document again.
        StandIn.await("the document listed again", () -> names(screen.get()).contains("周报"));
    }

    @Test
    public void renamingADocumentWithItsOwnNameMakesNoNewDocument() throws Exception {
        Activity list = listWithADocument();
        EditorDocumentCreateActivity.rename(list, firstDocument(list));

        Activity rename = StandIn.open(StandIn.startedBy(list));
        // The rename screen is confirmed without changing the name; once replies are in, the table
        // must still hold exactly one document.
        shadowOf(rename).clickMenuItem(R.id.done);
        StandIn.awaitReplies();
        assertEquals(1, standIn.server().table("editorDocs").size());
    }

    @Test
    public void aLinkMadePublicStaysPublicWhenTheParticipantsAreSavedAfterwards() throws Exception {
        Activity list = listWithADocument();
        EditorDocumentLinkPublicSettingsActivity.start(list, firstDocument(list));
        Activity link = StandIn.open(StandIn.startedBy(list));
        link.findViewById(R.id.view_public_link).performClick();
        StandIn.awaitReplies();

        link.findViewById(R.id.btn_view_participant).performClick();
        Activity participants = StandIn.open(StandIn.startedBy(link));
        shadowOf(participants).clickMenuItem(R.id.done);
        StandIn.awaitReplies();
        // The document was created with shareType 1, and the public link switch stores "0"; the
        // check after saving participants expects "0" to still be there.
        assertEquals("0", StandInServer.str(standIn.server().find("editorDocs", "name", "周报"), "shareType"));
    }

    /**
     * Signs in; the user has made the document 周报 on the web.
     */
    void signInWithADocument() throws Exception {
        standIn.signIn();
        standIn.call(Account.getInstance().getAccessToken(), "PUT", "editor/create",
                "{\"name\":\"周报\",\"type\":\"ydoc\",\"shareType\":1,\"collators\":[],\"readableUsers\":[]}");
    }

    Activity listWithADocument() throws Exception {
        signInWithADocument();
        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://xzwd/list")));
        StandIn.await("the document listed", () -> names(list).contains("周报"));
        return list;
    }

    /**
     * Expects a shown list with at least one item; otherwise shownList returns null or get(0)
     * throws.
     */
    static EditorModel firstDocument(Activity screen) {
        RecyclerView list = shownList(screen.getWindow().getDecorView());
        return ((EditorAdapter) ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter()).getItems().get(0);
    }
}
