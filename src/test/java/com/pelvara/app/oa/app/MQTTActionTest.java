package com.pelvara.app.oa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push channel: once signed in, the MQTT service connects to the broker that the login
 * settings name and listens on u/&lt;id&gt;; a chat message published by the member's other
 * device is kept by the back-end and pushed to the app; the push service's token of the phone is
 * uploaded for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTActionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * CopyOnWriteArrayList lets a callback thread add events while the test thread polls and reads
     * the list.
     */
    public final List<OnMsgArrived> arrived = new CopyOnWriteArrayList<>();

    /**
     * EventBus calls this by name for each OnMsgArrived once this test object is registered.
     */
    public void onEvent(OnMsgArrived event) {
        arrived.add(event);
    }

    @Test
    public void aMessageFromTheMembersOtherDeviceIsPushedToTheApp() throws Exception {
        standIn.signIn();
        // Registering before the service starts ensures that no push arrives before the listener
        // is in place.
        EventBus.getDefault().register(this);
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());

        String me = Account.getInstance().getUserId();
        // A second client, with its own client id but the member's user name and a fresh session
        // token as password, acts as the member's other device.
        MqttClient other = new MqttClient(standIn.server().mqtt().uri(), "other-device", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(me);
        options.setPassword(standIn.server().newSession(standIn.me()).toCharArray());
        other.connect(options);
        JsonObject content = new JsonObject();
        content.addProperty("uuid", "u-1");
        content.addProperty("sourceId", me);
        content.addProperty("targetId", me);
        content.addProperty("targetType", "0");
        content.addProperty("contentType", "1");
        content.addProperty("content", "{\"text\":\"给自己的备忘\"}");
        JsonObject publish = new JsonObject();
        publish.addProperty("action", "messages/add");
        publish.add("content", content);
        // The topic and the payload's action are both messages/add.
        other.publish("messages/add", new MqttMessage(publish.toString().getBytes(StandardCharsets.UTF_8)));
        other.disconnect();

        StandIn.await("the pushed message", () -> !arrived.isEmpty());
        assertEquals("u-1", arrived.get(0).msg.uuid);
        assertNotNull(arrived.get(0).msg.id);
        // The back-end gives the message an id when it stores it; the pushed copy must carry the
        // same id as the stored row found by uuid u-1.
        assertEquals(arrived.get(0).msg.id, standIn.server().find("messages", "uuid", "u-1").get("id").getAsString());
    }

    @Test
    public void theDeviceIdTheConfigurationGivesMarksTheRequestsAndWarningsOfThisDevice() throws Exception {
        StandIn.open(standIn.signIn());
        // The device id stays empty until the configuration delivers it, so the test waits for
        // that first.
        StandIn.await("the device id", () -> !SecurePref.getInstance().getDeviceId().isEmpty());
        String device = standIn.server().table("devices").get(0).get("id").getAsString();
        assertEquals(device, SecurePref.getInstance().getDeviceId());
        StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));
        StandIn.await("a later request", () -> standIn.server().lastCall("GET", "notifications/unreadcount") != null);
        // The User-Agent carries the device id between semicolons, so the check looks for ";id;".
        assertTrue(standIn.server().lastCall("GET", "notifications/unreadcount").header("User-Agent").contains(";" + device + ";"));

        // The last chats call before the service starts is kept. A different call object
        // afterwards, compared by reference, shows that the client synced after subscribing.
        Object synced = standIn.server().lastCall("GET", "chats");
        Robolectric.buildService(MQTTService.class).create();
        // the client subscribes to u/<id> after connecting, then syncs the chat list
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect()
                && standIn.server().lastCall("GET", "chats") != synced);
        String me = Account.getInstance().getUserId();
        // Two warnings are sent, one for another device id and one for this device, and only the
        // second may appear.
        standIn.server().mqtt().publish("u/" + me, warning("另一台设备的提醒", "other"));
        standIn.server().mqtt().publish("u/" + me, warning("本设备的提醒", device));
        StandIn.await("the warning", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "本设备的提醒".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        // Every dialog shown so far is checked, so the other device's warning must never have
        // appeared, not merely be absent from the latest dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView().getText().toString().contains("另一台"));
        }
    }

    @Test
    public void thePushServicesTokenOfThePhoneIsKeptForTheMember() throws Exception {
        StandIn.open(standIn.signIn());
        // HMS hands the phone's token to the app's receiver
        com.pelvara.lib.sdk.utils.App.context.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(com.pelvara.lib.sdk.utils.App.context.getPackageName())
                .putExtra("device_token", "hms-token-1".getBytes(StandardCharsets.UTF_8)));
        // The preference tokenUploaded_1 becomes "1" once the upload is done, which is what the
        // wait polls.
        StandIn.await("the token uploaded", () -> "1".equals(com.pelvara.lib.sdk.utils.SimplePrefences.getString("tokenUploaded_1")));
        JsonObject kept = standIn.server().find("pushTokens", "userId", Account.getInstance().getUserId());
        assertEquals("hms-token-1", kept.get("token").getAsString());
        // The server stores the token with the push service's type alongside it.
        assertEquals("huawei", kept.get("type").getAsString());
    }

    /**
     * The back-end's warning about a message sent from a device of the member.
     */
    private static String warning(String text, String deviceId) {
        // Builds a messages/warn push whose content holds the warning text and the device id it is
        // meant for.
        JsonObject content = new JsonObject();
        content.addProperty("warn", text);
        content.addProperty("deviceId", deviceId);
        JsonObject push = new JsonObject();
        push.addProperty("action", "messages/warn");
        push.add("content", content);
        return push.toString();
    }
}
