/*
 * Derives the chat's MQTT connection settings from AppSettings and DraftStore in fromSettings,
 * then serves them through the sdk MQTTParas getters. The object is Parcelable so it can travel
 * inside service intents; writeToParcel and the private Parcel constructor must keep the same
 * field order. Each subscribed topic gets QoS 1, and authentication is asked for only when an
 * access token exists.
 */
package com.pelvara.oa.app;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.sdk.net.mqtt.MQTTParas;

import java.util.ArrayList;
import java.util.List;

/**
 * The MQTT connection of the chat: the server of AppSettings.getServerAddress ("tcp://host:port"
 * or host[:port], port 1883 by default), this installation's client id, the user's topic "u/&lt;uid&gt;"
 * (and the login's topic when it gave one), signed in with the user id and access token.
 */
public class AppMQTTParas extends MQTTParas {

    public static final int DEFAULT_PORT = 1883;

    private final String host;
    private final int port;
    private final String clientId;
    private final String[] topics;
    private final String userName;
    private final String password;

    public AppMQTTParas(String host, int port, String clientId, String[] topics, String userName, String password) {
        super((Parcel) null);
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.topics = topics;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Reads the six fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    private AppMQTTParas(Parcel in) {
        super(in);
        host = in.readString();
        port = in.readInt();
        clientId = in.readString();
        topics = in.createStringArray();
        userName = in.readString();
        password = in.readString();
    }

    /** The connection of the signed-in user, or null when nobody is signed in or no server is known. */
    public static AppMQTTParas fromSettings(Context context) {
        String address = AppSettings.getServerAddress(context);
        String userId = AppSettings.getUserId(context);
        // Without a server address or a user id there is nothing to connect as, so the caller gets
        // null and does not start the service.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(userId)) {
            return null;
        }
        String host;
        int port = DEFAULT_PORT;
        if (address.contains("://")) {
            Uri uri = Uri.parse(address);
            host = uri.getHost();
            if (uri.getPort() > 0) {
                port = uri.getPort();
            }
        } else {
            // Bare form splits at the last colon: "host:1884" gives port 1884, "host:1884/x" is
            // cut to "1884" by the regex, "host:" fails parsing and falls back to 1883, and "host"
            // keeps 1883.
            int colon = address.lastIndexOf(':');
            host = colon > 0 ? address.substring(0, colon) : address;
            if (colon > 0) {
                try {
                    port = Integer.parseInt(address.substring(colon + 1).replaceAll("[^0-9].*$", ""));
                } catch (NumberFormatException e) {
                    port = DEFAULT_PORT;
                }
            }
        }
        // A URI without a host (Uri.getHost returns null) also yields null here.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        List<String> topics = new ArrayList<String>();
        topics.add("u/" + userId);
        String topic = AppSettings.getMqttTopic(context);
        // The login's topic is added only when set and different from "u/<uid>", so no topic is
        // subscribed twice.
        if (!TextUtils.isEmpty(topic) && !topics.contains(topic)) {
            topics.add(topic);
        }
        return new AppMQTTParas(host, port, AppSettings.getMqttClientId(context), topics.toArray(new String[topics.size()]),
                userId, DraftStore.getAccessToken(context));
    }

    @Override
    public String getHostIP() {
        return host;
    }

    @Override
    public int getPortNumber() {
        return port;
    }

    @Override
    public boolean shouldSaveLog() {
        return false;
    }

    @Override
    public boolean shouldOutputLog() {
        return false;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public int[] getTopicsQOS() {
        // Built per call with one QoS 1 entry for each topic, so its length always matches
        // getTopics.
        int[] qos = new int[topics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = 1;
        }
        return qos;
    }

    @Override
    public boolean isRequireAuthenticate() {
        // An empty or missing access token turns authentication off rather than sending an empty
        // password.
        return !TextUtils.isEmpty(password);
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor's read order.
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(clientId);
        dest.writeStringArray(topics);
        dest.writeString(userName);
        dest.writeString(password);
    }

    public static final Parcelable.Creator<AppMQTTParas> CREATOR = new Parcelable.Creator<AppMQTTParas>() {
        @Override
        public AppMQTTParas createFromParcel(Parcel source) {
            return new AppMQTTParas(source);
        }

        @Override
        public AppMQTTParas[] newArray(int size) {
            return new AppMQTTParas[size];
        }
    };
}
