/*
 * Abstract accessors for MQTT connection settings: host, port, client id, subscribed topics with
 * their QOS levels, credentials and log flags. Subclasses supply the values and the Parcelable
 * handling.
 */
package com.pelvara.oa.sdk.net.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds all the parameters required to establish a MQTT connection
 */
abstract public class MQTTParas implements Parcelable{

    /**
     * Reads nothing from the parcel, so each subclass restores its own fields.
     */
    public MQTTParas(Parcel p) {}
    abstract public String getHostIP();

    abstract public int getPortNumber();

    abstract public boolean shouldSaveLog();

    abstract public boolean shouldOutputLog();

    abstract public String getClientId();

    abstract public String[] getTopics();

    abstract public int[] getTopicsQOS();

    abstract public boolean isRequireAuthenticate();

    abstract public String getUserName();

    abstract public String getPassword();
}
