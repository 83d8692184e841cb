/*
 * Two tests and three public helpers that CollectionActivityTest also uses. The first test picks a
 * 640×480 JPEG from the chat room's more panel, feeding the picker result back through
 * Robolectric. It then checks the width and height both in the message the server stored and in
 * the item the list shows. The second test has a colleague upload a picture and post it, then
 * checks that the chat's thumbnail and the full view both ask for a decodable image and get one.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.StandInServer;

/**
 * A picture sent in a chat: the storage reads its size from the uploaded image, and the message
 * carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aPictureMessageCarriesTheSizeOfTheUploadedImage() throws Exception {
        standIn.signIn();
        // The service is created and its MQTT connection awaited before the room opens, so the
        // connection is up before anything is sent.
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        File picture = new File(App.context.getCacheDir(), "合影.jpg");
        // These 640 by 480 pixels are the sizes the assertions below expect to find in the
        // message.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        room.findViewById(R.id.btn_more).performClick();
        ViewGroup pages = room.findViewById(R.id.viewPager);
        // The pager fills its panel pages after the click, so the test waits for the first page
        // before tapping its first item.
        StandIn.await("the send-others panel", () -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        // getNextStartedActivity is the picker intent that the tap started. The result hands back
        // the file's URI as if the user had picked it.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.await("the picture at the back-end", () -> standIn.server().find("messages", "contentType", ChatMessage.CONTENT_TYPE_IMAGE) != null);

        // The stored content is a JSON string, so it is parsed before width and height are read.
        // Both values are compared as strings.
        JsonObject sent = new JsonParser().parse(StandInServer.str(
                standIn.server().find("messages", "contentType", ChatMessage.CONTENT_TYPE_IMAGE), "content")).getAsJsonObject();
        assertEquals("640", StandInServer.str(sent, "width"));
        assertEquals("480", StandInServer.str(sent, "height"));
        ListView list = room.findViewById(R.id.listview);
        // The room held no messages before, so item 0 is the picture just sent.
        ChatMessage shown = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals("640", shown.chatContent.width);
        assertEquals("480", shown.chatContent.height);
    }

    @Test
    public void aColleaguesPictureAndItsFullViewLoad() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // The colleague, logged in with their own token, sends the picture to the signed-in user.
        String id = sendPicture(standIn, Colleagues.logIn(standIn, "13900000011"), li, standIn.me().get("id").getAsString());
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        ListView list = room.findViewById(R.id.listview);
        StandIn.await("the picture", () -> picture(list) != null);
        // The thumbnail is requested at the file URL with "-mid" appended.
        assertTrue(loads(picture(list), NetConstants.getFileUrl(id) + "-mid"));

        ((View) picture(list).getParent().getParent()).performClick();
        // Clicking the row around the picture starts ScanImagesActivity, whose URL list holds the
        // full-size file URL.
        Intent full = StandIn.startedBy(room);
        assertEquals(ScanImagesActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringArrayListExtra("image_url_list").contains(NetConstants.getFileUrl(id)));
        StandIn.open(full);
        // A null view skips the controller check, so only the fetch of the full-size URL is
        // tested.
        assertTrue(loads(null, NetConstants.getFileUrl(id)));
    }

    /**
     * Whether the picture view (if any) asks for the address, and the address gives a picture, as
     * the image pipeline fetches it (under Robolectric a view draws nothing, so it fetches nothing).
     */
    public static boolean loads(View picture, String url) throws Exception {
        // the controller names the address of its image request
        boolean asked = picture == null || ((SimpleDraweeView) picture).getController().toString().contains("uri=" + url + ",");
        // The response is closed by try-with-resources after it is read.
        try (okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Success needs the view's request, a successful HTTP status, and bytes that ImageIO
            // can decode to an image.
            return asked && got.isSuccessful() && ImageIO.read(got.body().byteStream()) != null;
        }
    }

    /**
     * The colleague's app puts a picture into cloud storage and sends it in the chat; gives the
     * upload's id.
     */
    public static String sendPicture(StandIn standIn, String token, String from, String to) throws Exception {
        // The back-end is asked for an upload token and key for the file name before anything is
        // uploaded.
        JsonObject key = standIn.call(token, "POST", "files/qiniu/token", "{\"fileName\":\"合影.jpg\"}");
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        // A 64×48 JPEG is built in memory, with no file on disk.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("token", key.get("uptoken").getAsString()).addFormDataPart("key", key.get("key").getAsString())
                .addFormDataPart("file", "合影.jpg", okhttp3.RequestBody.create(null, jpg.toByteArray())).build();
        JsonObject stored;
        // The multipart form goes to the server's upload path, and the reply body is read as the
        // stored file record.
        try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(standIn.server().url() + "upload/").post(form).build()).execute()) {
            stored = new JsonParser().parse(reply.body().string()).getAsJsonObject();
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("type", ChatMessage.CONTENT_TYPE_IMAGE);
        // id, url, length, width and height are copied from the storage's record, so the message
        // carries the sizes the storage read.
        for (String field : new String[]{"id", "url", "length", "width", "height"}) {
            picture.add(field, stored.get(field));
        }
        JsonObject message = new JsonObject();
        message.addProperty("uuid", java.util.UUID.randomUUID().toString());
        message.addProperty("sourceId", from);
        message.addProperty("sourceType", "2");
        message.addProperty("targetId", to);
        message.addProperty("targetType", "2");
        message.addProperty("contentType", ChatMessage.CONTENT_TYPE_IMAGE);
        // The picture object is stored as a JSON string, the same form the first test parses back.
        message.addProperty("content", picture.toString());
        // The message is handed straight to the server's social routes instead of being sent
        // through an app.
        server.SocialRoutes.of(standIn.server()).acceptMessage(message);
        return stored.get("id").getAsString();
    }

    /**
     * The picture of the chat's first picture message, as the list shows it.
     */
    public static SimpleDraweeView picture(ListView list) {
        // Only rows that are laid out are visited, with the adapter position taken as the first
        // visible position plus i. The method returns null when no visible row holds an image
        // message.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof ChatMessage && ((ChatMessage) item).isImage()) {
                return (SimpleDraweeView) list.getChildAt(i).findViewById(R.id.image_chat_content);
            }
        }
        return null;
    }
}
