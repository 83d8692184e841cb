package com.pelvara.app.oa.graphite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import com.tencent.smtt.sdk.WebView;
import com.pelvara.app.oa.attendance.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GraphiteEditorListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Joins the names from every shown list whose adapter is the header and footer wrapper,
     * reading adapter items rather than rows; the cast to RecyclerView holds because all adds only
     * RecyclerViews.
     */
    static List<String> names(GraphiteEditorListActivity screen) {
        List<String> names = new ArrayList<>();
        for (View list : all(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (list.isShown() && ((RecyclerView) list).getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
                GraphiteEditorAdapter docs = (GraphiteEditorAdapter) ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) list).getAdapter()).getInnerAdapter();
                for (GraphiteEditorModel doc : docs.getItems()) {
                    names.add(doc.name);
                }
            }
        }
        return names;
    }

    /**
     * Appends to found and returns it; it stops at a RecyclerView without looking inside, so lists
     * nested in another list's rows are not collected.
     */
    static List<View> all(View view, List<View> found) {
        if (view instanceof RecyclerView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * contentEquals compares characters, so styled text still matches. Returns null when nothing
     * matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    @Test
    public void aNewDocumentIsCreatedAndListedUnderMine() throws Exception {
        standIn.signIn();
        GraphiteEditorListActivity list = (GraphiteEditorListActivity) StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://smwd/list")));
        // Waiting for the list request means the screen has made its first load before the fab is
        // clicked.
        StandIn.await("the list asked", () -> standIn.server().lastCall("GET", "api/v2/editor/createdAndShared") != null);

        list.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The fab opens a sheet dialog, and its item with this text starts the create screen.
        View item = find(sheet.getWindow().getDecorView(), "协作文档");
        assertNotNull(item);
        item.performClick();
        Activity create = StandIn.open(StandIn.startedBy(list));
        ((EditText) create.findViewById(R.id.item_name)).setText("季度计划");
        Screen.tap(create, R.id.done);
        // The create screen finishing marks the save as done.
        StandIn.await("the document created", create::isFinishing);

        JsonObject doc = standIn.server().find("shimoDocs", "name", "季度计划");
        assertEquals("document", StandInServer.str(doc, "type"));
        assertEquals(standIn.me().get("id").getAsString(), StandInServer.str(doc, "creatorId"));
        // The list must hold exactly this one name, and a request to the created endpoint shows
        // the mine tab was fetched.
        StandIn.await("the mine tab listing it", () -> names(list).equals(Arrays.asList("季度计划")));
        assertNotNull(standIn.server().lastCall("GET", "api/v2/editor/created"));

        // opening it shows its editing page
        firstRow(list).performClick();
        Activity edit = StandIn.open(StandIn.startedBy(list));
        ShadowWebView web = shadowOf((android.webkit.WebView) ((WebView) edit.findViewById(R.id.webview)).getView());
        StandIn.await("the page shown", () -> web.getLastLoadedUrl() != null);
        // The editing page address is the server URL, the docs path and the new document's id.
        assertEquals(standIn.server().url() + "shimo/docs/" + StandInServer.str(doc, "id"), web.getLastLoadedUrl());
    }

    @Test
    public void theCreatorMakesTheLinkPublicCopiesItAndDeletesTheDocument() throws Exception {
        standIn.signIn();
        // a document made on the web
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "PUT", "api/v2/editor/create",
                "{\"name\":\"制度汇编\",\"type\":\"document\",\"shareType\":1,\"collators\":[],\"readableUsers\":[]}");
        GraphiteEditorListActivity list = (GraphiteEditorListActivity) StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://smwd/list")));
        StandIn.await("the document listed", () -> names(list).equals(Arrays.asList("制度汇编")));
        String id = StandInServer.str(standIn.server().find("shimoDocs", "name", "制度汇编"), "id");

        // The row menu opens a dialog whose public link item starts the link settings screen,
        // where the switch stores shareType "0".
        rowMenu(list).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "公开链接设置").performClick();
        Activity link = StandIn.open(StandIn.startedBy(list));
        link.findViewById(R.id.view_public_link).performClick();
        StandIn.await("the link made public", () -> "0".equals(StandInServer.str(standIn.server().find("shimoDocs", "id", id), "shareType")));
        link.findViewById(R.id.btn_plate).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) link.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied link is the server URL, the static page path, the id and the document name
        // passed through Uri.encode.
        assertEquals(standIn.server().url() + "web-static/module/shimoFile.html?id=" + id + "&doc=" + Uri.encode("制度汇编"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowMenu(list).performClick();
        // The first click picks delete in the row menu; the second finds the same text in the
        // confirmation dialog, which is now the latest.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        // The list is expected to empty only after the server table no longer holds the document.
        StandIn.await("the document deleted", () -> standIn.server().find("shimoDocs", "id", id) == null);
        StandIn.await("the list emptied", () -> names(list).isEmpty());
    }

    @Test
    public void theCreatorAddsAColleagueAsCollator() throws Exception {
        standIn.signIn();
        // join returns the colleague's id, which the stored collators must hold as the only string
        // in the array.
        String li = com.lanritor.contact.Colleagues.join(standIn, "李雷", "13900000011");
        GraphiteEditorListActivity list = listWith("排期表", "sheet");
        Activity participants = openFromRowMenu(list, "协作者");

        // the header row opens the address book
        RecyclerView rows = participants.findViewById(R.id.recycler_view);
        // The header row is child 0, so the list must have laid out at least one row first.
        StandIn.await("the rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Activity book = StandIn.open(StandIn.startedBy(participants));
        com.lanritor.contact.Colleagues.pick(book, "李雷");
        book.findViewById(R.id.mSelectOk).performClick();
        // Waiting for the picked name among the rows shows the selection came back before done is
        // tapped.
        StandIn.await("李雷 listed", () -> find(rows, "李雷") != null);
        Screen.tap(participants, R.id.done);
        StandIn.await("the participants saved", participants::isFinishing);
        assertEquals("[\"" + li + "\"]", standIn.server().find("shimoDocs", "name", "排期表").get("collators").toString());
    }

    @Test
    public void renamingWithTheNameUnchangedMakesNoSecondDocument() throws Exception {
        standIn.signIn();
        Activity rename = openFromRowMenu(listWith("周报", "document"), "重命名");
        Screen.tap(rename, R.id.done);
        StandIn.awaitReplies();
        // Confirming the unchanged name must leave exactly one document in the table once replies
        // are in.
        assertEquals(1, standIn.server().table("shimoDocs").size());
    }

    /**
     * The list, opened after a private document of this name and type was made on the web.
     */
    private GraphiteEditorListActivity listWith(String name, String type) throws Exception {
        // name and type go into the JSON body unescaped, so they must not contain quotes or
        // backslashes. The list is opened without waiting for rows; rowMenu does that waiting.
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "PUT", "api/v2/editor/create",
                "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"shareType\":1,\"collators\":[],\"readableUsers\":[]}");
        return (GraphiteEditorListActivity) StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://smwd/list")));
    }

    /**
     * The screen that this item of the first row's menu starts.
     */
    static Activity openFromRowMenu(GraphiteEditorListActivity list, String item) {
        // Relies on the latest dialog being the menu that this click opened.
        rowMenu(list).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        return StandIn.open(StandIn.startedBy(list));
    }

    static View firstRow(GraphiteEditorListActivity screen) {
        View row = rowMenu(screen);
        // Climbs from the menu button until the parent is the RecyclerView, so the result is the
        // row's item view.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The menu button of the first row of the list shown.
     */
    static View rowMenu(GraphiteEditorListActivity screen) {
        // A one-element array carries the button out of the lambda, which cannot assign a local.
        // Each poll walks all RecyclerViews, skips hidden ones through the isShown condition, and
        // stops at the first child holding btn_right.
        View[] button = new View[1];
        StandIn.await("a row shown", () -> {
            for (View view : all(screen.getWindow().getDecorView(), new ArrayList<>())) {
                RecyclerView list = (RecyclerView) view;
                for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                    if ((button[0] = list.getChildAt(i).findViewById(R.id.btn_right)) != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return button[0];
    }
}
