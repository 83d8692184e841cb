package com.obravex.meeting.impl.entity;

import com.obravex.meeting.impl.utils.AMSDKProguardKeep;

import java.io.Serializable;

/**
 * An ICE server of the meeting info, as the server sends it.
 */
public class AMSDKIceServer implements AMSDKProguardKeep, Serializable {
    public String url;
    public String username;
    public String credential;
}
