package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.chat.model.ChatMessage;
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
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        File picture = new File(App.context.getCacheDir(), "合影.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        room.findViewById(R.id.btn_more).performClick();
        ViewGroup pages = (ViewGroup) room.findViewById(R.id.viewPager);
        StandIn.await("the send-others panel", () -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        StandIn.await("the picture at the back-end", () -> standIn.server().find("messages", "contentType", ChatMessage.CONTENT_TYPE_IMAGE) != null);

        JsonObject sent = new JsonParser().parse(StandInServer.str(
                standIn.server().find("messages", "contentType", ChatMessage.CONTENT_TYPE_IMAGE), "content")).getAsJsonObject();
        assertEquals("640", StandInServer.str(sent, "width"));
        assertEquals("480", StandInServer.str(sent, "height"));
        ListView list = (ListView) room.findViewById(R.id.listview);
        ChatMessage shown = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals("640", shown.chatContent.width);
        assertEquals("480", shown.chatContent.height);
    }
}
