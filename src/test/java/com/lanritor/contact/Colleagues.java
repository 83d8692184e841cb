package com.lanritor.contact;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.SocialRoutes;
import server.StandInServer;

/**
 * Test support of the social part: colleagues of the signed-in administrator's trial company,
 * made the way the program makes them (the invitation link, the administrator's approval), and
 * what they do in their own app, sent as their app sends it.
 */
public final class Colleagues {

    public static final String PASSWORD = "Colleague#2024";

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Colleagues() {
    }

    /**
     * The colleague applies by the company's invitation link and the signed-in administrator
     * approves; gives the colleague's user id. The app's address book learns of them at its next
     * sync.
     */
    public static String join(StandIn standIn, String fullname, String mobile) throws IOException {
        String admin = Account.getInstance().getAccessToken();
        String invite = api(standIn, admin, "GET", "user/settings/invitation", null).getAsJsonObject()
                .getAsJsonObject("shareData").get("shareUrl").getAsString();
        standIn.applyToJoin(invite, fullname, "工程师", mobile, PASSWORD);
        String id = null;
        for (JsonObject user : standIn.server().findAll("users", "mobile", mobile)) {
            if (Account.getInstance().getOrganizationId().equals(StandInServer.str(user, "orgId"))) {
                id = StandInServer.str(user, "id");
            }
        }
        api(standIn, admin, "POST", "user/approve", "{\"id\":\"" + id + "\",\"deptIds\":[]}");
        return id;
    }

    /**
     * The colleague logs in on their own phone; gives their access token.
     */
    public static String logIn(StandIn standIn, String mobile) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", mobile);
        body.addProperty("password", PASSWORD);
        return api(standIn, null, "POST", "auth/login", body.toString()).getAsJsonObject()
                .getAsJsonObject("profile").get("access_token").getAsString();
    }

    /**
     * A call of the API as an app with the token makes it; gives the reply's data.
     */
    public static JsonElement api(StandIn standIn, String token, String method, String path, String json) throws IOException {
        RequestBody body = json == null ? (method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(MediaType.get("application/json"), ""))
                : RequestBody.create(MediaType.get("application/json"), json);
        Request.Builder request = new Request.Builder().url(standIn.server().url() + path).method(method, body);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!"0".equals(StandInServer.str(reply, "status"))) {
                throw new IOException(path + ": " + reply);
            }
            return reply.get("data");
        }
    }

    /**
     * Taps the contact of that name in a screen of the address book (ContactBookActivity and its
     * pickers), once the address book has it.
     */
    public static void pick(android.app.Activity book, String fullname) {
        android.widget.ListView list = (android.widget.ListView) book.findViewById(com.pelvara.app.oa.R.id.mListView);
        if (position(list, fullname) < 0) {
            pullToRefresh(book);
        }
        StandIn.await(fullname + " in the address book", () -> position(list, fullname) >= 0);
        int position = position(list, fullname);
        list.performItemClick(null, position, position);
    }

    /**
     * Opens the address book (the main page's contact tab) and pulls it to refresh, until it has
     * the users and groups of the ids.
     */
    public static android.app.Activity addressBook(String... ids) {
        android.app.Activity book = StandIn.open(new android.content.Intent(com.pelvara.lib.sdk.utils.App.context, ContactBookActivity.class));
        pullToRefresh(book);
        StandIn.await("the address book synced", () -> {
            for (String id : ids) {
                Contact contact = ContactDoc.getInstance().getContact(Long.parseLong(id));
                if (!(contact instanceof UserObj || contact instanceof GroupObj || contact instanceof DepartObj) || !Contact.isValidContact(contact)) {
                    return false;
                }
            }
            return true;
        });
        return book;
    }

    /**
     * The user pulls the address book's list down: it syncs with the server (ContactBookActivity's
     * refresh listener).
     */
    public static void pullToRefresh(android.app.Activity book) {
        android.support.v4.widget.SwipeRefreshLayout swipe =
                (android.support.v4.widget.SwipeRefreshLayout) book.findViewById(com.pelvara.app.oa.R.id.swipe);
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int position(android.widget.ListView list, String fullname) {
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Contact && fullname.equals(((Contact) item).getFullName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A text message the colleague's app publishes (messages/add), as the back-end takes it in;
     * gives the message as delivered.
     */
    public static JsonObject say(StandIn standIn, String fromId, String targetId, String targetType, String text) {
        JsonObject chatContent = new JsonObject();
        chatContent.addProperty("type", "0");
        chatContent.addProperty("text", text);
        JsonObject content = new JsonObject();
        content.addProperty("uuid", java.util.UUID.randomUUID().toString());
        content.addProperty("sourceId", fromId);
        content.addProperty("sourceType", "2");
        content.addProperty("targetId", targetId);
        content.addProperty("targetType", targetType);
        content.addProperty("contentType", "0");
        content.addProperty("content", chatContent.toString());
        return SocialRoutes.of(standIn.server()).acceptMessage(content);
    }
}
