package com.pelvara.app.oa.projects;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import server.StandInServer;

/**
 * What the projects part's tests share: rows that another member's client would have made on the
 * stand-in, links the program opens, and the texts a screen shows.
 */
public final class ProjectsFixture {

    private ProjectsFixture() {
    }

    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A colleague in the signed-in user's company, as the company's own flows make one: he
     * applies through the invitation link and the administrator approves him.
     */
    public static JsonObject colleague(com.pelvara.app.oa.StandIn standIn, String fullname, String mobile) throws java.io.IOException {
        String token = com.pelvara.lib.account.model.Account.getInstance().getAccessToken();
        JsonObject invitation = standIn.call(token, "GET", "user/settings/invitation", null);
        standIn.applyToJoin(invitation.getAsJsonObject("shareData").get("shareUrl").getAsString(), fullname, "工程师", mobile, "Join#2024");
        JsonObject user = null;
        for (JsonObject row : standIn.server().findAll("users", "mobile", mobile)) {
            user = row;
        }
        standIn.call(token, "POST", "user/approve", "{\"id\":\"" + StandInServer.str(user, "id") + "\"}");
        return user;
    }

    /**
     * A project of the leader's company, led by him, as its creation on the stand-in leaves it.
     */
    public static JsonObject project(StandInServer server, JsonObject leader, String title, long... participators) {
        JsonObject project = new JsonObject();
        project.addProperty("orgId", StandInServer.str(leader, "orgId"));
        project.addProperty("title", title);
        project.addProperty("visible", 0);
        project.addProperty("ownerId", 0);
        project.addProperty("status", "1");
        JsonArray leaders = new JsonArray();
        leaders.add(new JsonPrimitive(Long.parseLong(StandInServer.str(leader, "id"))));
        project.add("leaders", leaders);
        JsonArray members = new JsonArray();
        for (long id : participators) {
            members.add(new JsonPrimitive(id));
        }
        project.add("participators", members);
        project.addProperty("createdAt", System.currentTimeMillis());
        return server.insert("projects", project);
    }

    /**
     * The texts of every row that the list's adapter holds, as the rows show them.
     */
    public static String rows(android.widget.AdapterView<?> list) {
        android.widget.Adapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), out);
        }
        return out.toString();
    }

    /**
     * The texts of every row of the recycler, as the rows that it lays out show them.
     */
    public static String rows(android.support.v7.widget.RecyclerView list) {
        layOut(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), out);
        }
        return out.toString();
    }

    /**
     * The row that the recycler lays out for the position of its adapter.
     */
    public static View row(android.support.v7.widget.RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the form's item and picks the row of the list it opens, once the list holds it.
     */
    public static void pick(android.app.Activity form, View item, int row) {
        item.performClick();
        Intent pick = com.pelvara.app.oa.StandIn.startedBy(form);
        ProjectSingleActivity list = (ProjectSingleActivity) com.pelvara.app.oa.StandIn.open(pick);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(com.pelvara.app.oa.R.id.recycleView);
        com.pelvara.app.oa.StandIn.await("the list's rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        row(rows, row).findViewById(com.pelvara.app.oa.R.id.rootView).performClick();
        org.robolectric.Shadows.shadowOf(form).receiveResult(pick, org.robolectric.Shadows.shadowOf(list).getResultCode(),
                org.robolectric.Shadows.shadowOf(list).getResultIntent());
    }

    /**
     * Taps the row that the recycler lays out for the position of its adapter.
     */
    public static void clickRow(android.support.v7.widget.RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * Lays the recycler out tall enough for all its rows (a test's window shows only the first).
     */
    private static void layOut(android.support.v7.widget.RecyclerView list) {
        int width = list.getWidth() > 0 ? list.getWidth() : 720;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 20000);
    }

    /**
     * Every text under the view, one per line, in layout order (shown or not).
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
