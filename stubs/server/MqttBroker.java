// Stand-in for the back-end's MQTT broker (the push channel of chat messages, MQTTAction): a small
// MQTT 3.1.1 broker on 127.0.0.1 that the stand-in server starts beside itself.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app's client (Paho: connect, subscribe, publish at QoS 0-2, ping, disconnect) needs of a
 * broker. A client signs in with its member id as user name and its session token as password (a
 * token the server does not know is refused). A publish goes to the clients subscribed to its topic
 * (exact topics, or a filter ending in "#"); the back-end's part: a chat message published on
 * "messages/add" ({action, content}) is kept by the chat part of the server (SocialRoutes) and
 * delivered as {"action": "messages/add", "content": message} to u/&lt;id&gt; of each recipient, or
 * refused to the sender as {"action": "messages/error", "content": {uuid, message}}; a withdrawal
 * published on "messages/service" ({"action": "messages/cancel", "content": {id}}) turns the
 * sender's message into a withdrawn one, delivered as {"action": "messages/cancel", "content"}.
 * The server's other pushes (the calls' "vchat/..." of MeetingRoutes) go out the same way, as
 * {"action", "content"} on u/&lt;id&gt;.
 */
public class MqttBroker {

    private final StandInServer server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket socket;

    MqttBroker(StandInServer server) {
        this.server = server;
    }

    MqttBroker start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Client client = new Client(socket.accept());
                    clients.add(client);
                    Thread reader = new Thread(client, "mqtt-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "mqtt-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Client client : clients) {
            client.close();
        }
    }

    /**
     * The broker's address, e.g. "tcp://127.0.0.1:1883".
     */
    public String uri() {
        return "tcp://127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * Sends a message to every client subscribed to the topic (QoS 0).
     */
    public void publish(String topic, String payload) {
        for (Client client : clients) {
            if (client.subscribed(topic)) {
                client.send(topic, payload);
            }
        }
    }

    /**
     * Sends the back-end's push {"action": action, "content": content} to the member's topic
     * u/&lt;id&gt;.
     */
    public void push(String userId, String action, JsonElement content) {
        JsonObject push = new JsonObject();
        push.addProperty("action", action);
        push.add("content", content);
        publish("u/" + userId, push.toString());
    }

    private void received(String user, String topic, byte[] payload) {
        String text = new String(payload, StandardCharsets.UTF_8);
        if ("messages/add".equals(topic) || "messages/service".equals(topic)) {
            JsonObject request = new JsonParser().parse(text).getAsJsonObject();
            String action = StandInServer.str(request, "action");
            JsonObject content = request.getAsJsonObject("content");
            JsonObject message;
            List<String> recipients;
            synchronized (server) {
                SocialRoutes chats = SocialRoutes.of(server);
                String refusal = "messages/add".equals(action) ? chats.refusal(content) : null;
                if (refusal != null) {
                    action = "messages/error";
                    message = new JsonObject();
                    message.addProperty("uuid", StandInServer.str(content, "uuid"));
                    message.addProperty("message", refusal);
                    recipients = java.util.Collections.singletonList(user);
                } else {
                    message = "messages/add".equals(action) ? chats.acceptMessage(content)
                            : "messages/cancel".equals(action) ? chats.cancelMessage(user, StandInServer.str(content, "id")) : null;
                    if (message == null) {
                        return;
                    }
                    recipients = chats.recipients(message);
                }
            }
            for (String userId : recipients) {
                push(userId, action, message);
            }
        } else {
            publish(topic, text);
        }
    }

    private class Client implements Runnable {
        private final Socket socket;
        private final Set<String> filters = ConcurrentHashMap.newKeySet();
        private String user;

        Client(Socket socket) {
            this.socket = socket;
        }

        boolean subscribed(String topic) {
            for (String filter : filters) {
                if (filter.equals(topic) || filter.endsWith("#") && topic.startsWith(filter.substring(0, filter.length() - 1))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int header = in.read();
                    if (header < 0) {
                        break;
                    }
                    int length = 0;
                    for (int shift = 0, digit = 0x80; (digit & 0x80) != 0; shift += 7) {
                        digit = in.readUnsignedByte();
                        length |= (digit & 0x7f) << shift;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (!handle(header >> 4, header & 0x0f, new DataInputStream(new java.io.ByteArrayInputStream(body)), length)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            close();
        }

        private boolean handle(int type, int flags, DataInputStream body, int length) throws IOException {
            switch (type) {
                case 1: { // CONNECT
                    body.readUTF();
                    body.readUnsignedByte();
                    int connectFlags = body.readUnsignedByte();
                    body.readUnsignedShort();
                    body.readUTF();
                    if ((connectFlags & 0x04) != 0) {
                        body.readUTF();
                        body.readUTF();
                    }
                    String user = (connectFlags & 0x80) != 0 ? body.readUTF() : null;
                    String password = (connectFlags & 0x40) != 0 ? body.readUTF() : null;
                    JsonObject session = password == null ? null : server.find("sessions", "token", password);
                    boolean known = session != null && StandInServer.str(session, "userId").equals(user);
                    write(0x20, new byte[]{0, (byte) (known ? 0 : 5)});
                    this.user = user;
                    return known;
                }
                case 3: { // PUBLISH
                    int qos = (flags >> 1) & 3;
                    String topic = body.readUTF();
                    int id = qos > 0 ? body.readUnsignedShort() : 0;
                    byte[] payload = new byte[body.available()];
                    body.readFully(payload);
                    if (qos == 1) {
                        write(0x40, new byte[]{(byte) (id >> 8), (byte) id});
                    } else if (qos == 2) {
                        write(0x50, new byte[]{(byte) (id >> 8), (byte) id});
                    }
                    received(user, topic, payload);
                    return true;
                }
                case 6: { // PUBREL
                    int id = body.readUnsignedShort();
                    write(0x70, new byte[]{(byte) (id >> 8), (byte) id});
                    return true;
                }
                case 8: { // SUBSCRIBE
                    int id = body.readUnsignedShort();
                    ByteArrayOutputStream granted = new ByteArrayOutputStream();
                    granted.write(id >> 8);
                    granted.write(id);
                    while (body.available() > 0) {
                        filters.add(body.readUTF());
                        body.readUnsignedByte();
                        granted.write(0);
                    }
                    write(0x90, granted.toByteArray());
                    return true;
                }
                case 10: { // UNSUBSCRIBE
                    int id = body.readUnsignedShort();
                    while (body.available() > 0) {
                        filters.remove(body.readUTF());
                    }
                    write(0xb0, new byte[]{(byte) (id >> 8), (byte) id});
                    return true;
                }
                case 12: // PINGREQ
                    write(0xd0, new byte[0]);
                    return true;
                case 14: // DISCONNECT
                    return false;
                default: // PUBACK, PUBREC, PUBCOMP of messages sent at QoS 0 do not come
                    return true;
            }
        }

        void send(String topic, String payload) {
            byte[] name = topic.getBytes(StandardCharsets.UTF_8);
            byte[] data = payload.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(name.length >> 8);
            body.write(name.length);
            body.write(name, 0, name.length);
            body.write(data, 0, data.length);
            try {
                write(0x30, body.toByteArray());
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void write(int header, byte[] body) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            int length = body.length;
            do {
                int digit = length & 0x7f;
                length >>= 7;
                packet.write(length > 0 ? digit | 0x80 : digit);
            } while (length > 0);
            packet.write(body, 0, body.length);
            OutputStream out = socket.getOutputStream();
            out.write(packet.toByteArray());
            out.flush();
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
