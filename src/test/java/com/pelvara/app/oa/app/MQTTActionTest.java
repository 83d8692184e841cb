package com.pelvara.app.oa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;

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

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push channel: once signed in, the MQTT service connects to the broker that the login
 * settings name and listens on u/&lt;id&gt;; a chat message published by the member's other
 * device is kept by the back-end and pushed to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTActionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    public final List<OnMsgArrived> arrived = new CopyOnWriteArrayList<>();

    public void onEvent(OnMsgArrived event) {
        arrived.add(event);
    }

    @Test
    public void aMessageFromTheMembersOtherDeviceIsPushedToTheApp() throws Exception {
        standIn.signIn();
        EventBus.getDefault().register(this);
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());

        String me = Account.getInstance().getUserId();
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
        other.publish("messages/add", new MqttMessage(publish.toString().getBytes(StandardCharsets.UTF_8)));
        other.disconnect();

        StandIn.await("the pushed message", () -> !arrived.isEmpty());
        assertEquals("u-1", arrived.get(0).msg.uuid);
        assertNotNull(arrived.get(0).msg.id);
        assertEquals(arrived.get(0).msg.id, standIn.server().find("messages", "uuid", "u-1").get("id").getAsString());
    }
}
