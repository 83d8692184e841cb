package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.share.activity.ShareEntranceActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The conversation: the history comes over HTTP; a text goes out as an MQTT publish of
 * messages/add, which the back-end keeps and pushes back with its id; a picture is uploaded first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set by meetLi and used by openRoomWithLi and the tests built on it; the first test declares
     * its own local li and leaves this field unset.
     */
    private String li;

    @Test
    public void theRoomShowsTheHistoryAndKeepsTheTextAndPictureTheUserSends() throws Exception {
        standIn.signIn();
        // Creating the service starts the broker connection, and the test waits for it before any
        // message is sent.
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // The history is seeded before the room opens, so the room must show it at position 0.
        Colleagues.say(standIn, li, standIn.me().get("id").getAsString(), "2", "你好，在吗");
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        ListView list = room.findViewById(R.id.listview);
        StandIn.await("the history", () -> text(list, 0).equals("你好，在吗"));
        // the room's start calls answer before the user sends
        StandIn.awaitReplies();

        ((EditText) room.findViewById(R.id.input_edit)).setText("收到");
        room.findViewById(R.id.btn_send).performClick();
        // Item 1 is the sent text, added at once after the single history message and before any
        // reply arrives.
        ChatMessage sent = (ChatMessage) list.getAdapter().getItem(1);
        assertEquals("收到", sent.chatContent.text);
        assertEquals(li, sent.targetId);
        // published on messages/add: the back-end keeps it and pushes it back with its id
        StandIn.await("the message at the back-end", () -> standIn.server().find("messages", "uuid", sent.uuid) != null);
        String id = standIn.server().find("messages", "uuid", sent.uuid).get("id").getAsString();
        StandIn.await("the message marked sent", () -> ChatMessageManager.getInstance().findByMessageId(id) != null
                && ChatMessageManager.getInstance().findByMessageId(id).sendStatus == 0);

        room.findViewById(R.id.btn_more).performClick();
        StandIn.await("the send-others panel", () -> firstGrid(room.findViewById(R.id.send_others_view)) != null);
        // Item 0 of the send-others grid must start an ACTION_GET_CONTENT request.
        firstGrid(room.findViewById(R.id.send_others_view)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(App.context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small real PNG is written so the app has a readable file to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file goes back as the result of the pick request, after which item 2 must be an
        // image message.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ChatMessage image = (ChatMessage) list.getAdapter().getItem(2);
        assertEquals(ChatMessage.CONTENT_TYPE_IMAGE, image.contentType);
        // its upload begins with the token of the upload host
        StandIn.await("the picture's upload", () -> standIn.server().lastCall("POST", "files/qiniu/token") != null
                && standIn.server().lastCall("POST", "files/qiniu/token").body.contains("photo.png"));
    }

    @Test
    public void aMessageIsForwardedToAnotherColleague() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        Colleagues.say(standIn, han, standIn.me().get("id").getAsString(), "2", "收到");
        Colleagues.say(standIn, li, standIn.me().get("id").getAsString(), "2", "周五的会改到三点");
        // connected, the app syncs its chat list: the picker offers the recent chats
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        Colleagues.addressBook(li, han);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        ListView list = room.findViewById(R.id.listview);
        // The room shows the message from this colleague; the other colleague's earlier message
        // seeds a recent chat for the picker.
        StandIn.await("the history", () -> text(list, 0).equals("周五的会改到三点"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.textview_chat_content).performLongClick();
        MaterialDialog actions = latestMaterialDialog();
        String forward = room.getString(R.string.message_action_forward);
        // The forward action is chosen by the index of its label among the dialog's items, so the
        // test does not depend on the order of the actions.
        actions.onItemSelected(actions, new View(room), actions.getItems().indexOf(forward), forward, false);
        Activity picker = StandIn.open(StandIn.startedBy(room));
        Colleagues.pick(picker, "韩梅梅");
        // Confirms sending in the dialog shown after the pick.
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the copy sent to 韩梅梅", () -> {
            // The copy is found among the second colleague's messages by its content;
            // String.valueOf turns a missing content into "null", so such rows are skipped without
            // a crash.
            for (JsonObject row : standIn.server().findAll("messages", "targetId", han)) {
                if (String.valueOf(StandInServer.str(row, "content")).contains("周五的会改到三点")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aVoiceAFileAndAPlaceGoUpFirstThenOut() throws Exception {
        Activity room = openRoomWithLi();
        // the phone's storage and microphone: the recording is the file the recorder opened
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        room.findViewById(R.id.btn_voice_switch).performClick();
        View hold = room.findViewById(R.id.btn_press_voice);
        long now = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The press creates the recording file, which is taken as the first file in the folder of
        // an audio path built for "-".
        File recording = new File(DownAudioUtil.getAudioPath("-")).getParentFile().listFiles()[0];
        // Bytes are written into the recording so it is not empty when it is uploaded.
        write(recording);
        // The press lasts 1100 ms both in real time and in the event times passed to the up event.
        Thread.sleep(1100);
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        StandIn.await("the voice message with its file", () -> sentWithFile(ChatMessage.CONTENT_TYPE_AUDIO) != null);

        File report = new File(App.context.getCacheDir(), "周报.pdf");
        write(report);
        // Grid item 1 picks a file, and its answer is the file's URI.
        pickOther(room, 1, new Intent().setData(Uri.fromFile(report)));
        StandIn.await("the file message with its file", () -> sentWithFile(ChatMessage.CONTENT_TYPE_DOCUMENT) != null);
        assertTrue(StandInServer.str(sentWithFile(ChatMessage.CONTENT_TYPE_DOCUMENT), "content").contains("周报.pdf"));

        // the map screen gives the place and a picture of the map
        PoiData place = new PoiData();
        place.addressTitle = "人民广场";
        place.latitude = 31.23;
        place.longitude = 121.47;
        File map = new File(App.context.getCacheDir(), "map.png");
        write(map);
        // Grid item 2 opens the map screen, whose answer carries the place under "position" and
        // the map picture's path under "path".
        pickOther(room, 2, new Intent().putExtra("position", place).putExtra("path", map.getPath()));
        StandIn.await("the place with its map", () -> sentWithFile(ChatMessage.CONTENT_TYPE_POSITION) != null);
        assertTrue(StandInServer.str(sentWithFile(ChatMessage.CONTENT_TYPE_POSITION), "content").contains("人民广场"));
    }

    @Test
    public void aRefusedMessageIsResentAndASentOneWithdrawn() throws Exception {
        Activity room = openRoomWithLi();
        ListView list = room.findViewById(R.id.listview);
        // 李雷 is disabled: the back-end refuses the message
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PATCH", "contacts/" + li, "{\"status\":2}");
        ((EditText) room.findViewById(R.id.input_edit)).setText("在吗");
        room.findViewById(R.id.btn_send).performClick();
        // The room has no history, so the new message is item 0.
        ChatMessage sent = (ChatMessage) list.getAdapter().getItem(0);
        // sendStatus 2 is what the test waits for as failed, and the server must hold no row with
        // that uuid.
        StandIn.await("the message failed", () -> first(list) != null && first(list).sendStatus == 2);
        assertNull(standIn.server().find("messages", "uuid", sent.uuid));

        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "PATCH", "contacts/" + li, "{\"status\":1}");
        // With the colleague set back to status 1, tapping the status icon and confirming must
        // store the same uuid and bring the status to 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_chat_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the message resent", () -> standIn.server().find("messages", "uuid", sent.uuid) != null
                && first(list) != null && first(list).sendStatus == 0);

        list.getAdapter().getView(0, null, list).findViewById(R.id.textview_chat_content).performLongClick();
        MaterialDialog actions = latestMaterialDialog();
        String withdraw = room.getString(R.string.message_action_revoke);
        actions.onItemSelected(actions, new View(room), actions.getItems().indexOf(withdraw), withdraw, false);
        StandIn.await("the message withdrawn", () -> first(list) != null && first(list).isRevoked());
        // After withdrawal, the server row with that uuid must have contentType "5".
        assertEquals("5", StandInServer.str(standIn.server().find("messages", "uuid", sent.uuid), "contentType"));
    }

    /**
     * The first message shown, or null while the room reloads its list from the database.
     */
    private static ChatMessage first(ListView list) {
        return (ChatMessage) list.getAdapter().getItem(0);
    }

    @Test
    public void aLinkSharedFromAnotherAppGoesAsACard() throws Exception {
        meetLi();
        String link = standIn.server().url() + "h5/q3.html";
        Activity entrance = StandIn.open(new Intent(Intent.ACTION_SEND).setClass(App.context, ShareEntranceActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "季度总结").putExtra(Intent.EXTRA_TEXT, "季度总结 " + link));
        entrance.findViewById(R.id.share_btn1).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(entrance));
        // The picker goes through its 通讯录 entry into the address book, where the colleague is
        // picked.
        Colleagues.pick(picker, "通讯录");
        Activity book = StandIn.open(StandIn.startedBy(picker));
        Colleagues.pick(book, "李雷");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The card is found on the server by its content type, then checked for its target and its
        // link.
        StandIn.await("the card at the back-end", () -> !standIn.server().findAll("messages", "contentType", ChatMessage.CONTENT_TYPE_URL_CARD).isEmpty());
        JsonObject card = standIn.server().findAll("messages", "contentType", ChatMessage.CONTENT_TYPE_URL_CARD).get(0);
        assertEquals(li, StandInServer.str(card, "targetId"));
        assertTrue(StandInServer.str(card, "content").contains(link));
    }

    /**
     * Needs meetLi first, because that sets the li field used in the link.
     */
    private Activity openRoomWithLi() throws Exception {
        meetLi();
        return StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
    }

    /**
     * Signed in, connected to the broker, with 李雷 in the company and the address book.
     */
    private void meetLi() throws Exception {
        standIn.signIn();
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li);
    }

    private static void pickOther(Activity room, int item, Intent result) {
        room.findViewById(R.id.btn_more).performClick();
        StandIn.await("the send-others panel", () -> firstGrid(room.findViewById(R.id.send_others_view)) != null);
        // A one-slot array holds the started intent, because the lambda can only write through an
        // effectively final reference.
        Intent[] started = new Intent[1];
        // The grid click is retried inside the wait until the room has started an activity; that
        // request is then answered with RESULT_OK and the given result.
        StandIn.await("the picker", () -> {
            firstGrid(room.findViewById(R.id.send_others_view)).performItemClick(null, item, item);
            return (started[0] = shadowOf(room).getNextStartedActivity()) != null;
        });
        shadowOf(room).receiveResult(started[0], Activity.RESULT_OK, result);
    }

    /**
     * The message of that type this user sent, as the back-end keeps it, once it names its
     * uploaded file; else null.
     */
    private JsonObject sentWithFile(String contentType) {
        for (JsonObject row : standIn.server().findAll("messages", "contentType", contentType)) {
            // The stored content is JSON text, and a row counts only once that JSON has an id,
            // which marks the uploaded file.
            if (StandInServer.str(new JsonParser().parse(StandInServer.str(row, "content")).getAsJsonObject(), "id") != null) {
                return row;
            }
        }
        return null;
    }

    private static void write(File file) throws Exception {
        // Every file gets the same 8x8 PNG bytes whatever its name, so 周报.pdf also holds PNG data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static MaterialDialog latestMaterialDialog() {
        MaterialDialog dialog = null;
        // Walks all shown dialogs in order and keeps the last MaterialDialog, so a later dialog of
        // another kind does not hide it; returns null if there is none.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof MaterialDialog ? (MaterialDialog) shown : dialog;
        }
        return dialog;
    }

    private static GridView firstGrid(View view) {
        // A depth-first search that returns the first GridView in child order, or null when the
        // tree holds none.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private static String text(ListView list, int position) {
        // Returns "" when there is no adapter, the position is past the end, the item is not a
        // ChatMessage or it has no content, so a wait can poll before the list fills.
        Object item = list.getAdapter() == null || position >= list.getAdapter().getCount() ? null : list.getAdapter().getItem(position);
        return item instanceof ChatMessage && ((ChatMessage) item).chatContent != null
                ? String.valueOf(((ChatMessage) item).chatContent.text) : "";
    }
}
