/*
 * Holds a url and optional login for one ICE server. convertToWebrtcServer turns it into the
 * WebRTC type when a peer connection needs it.
 */
package com.obravex.mediasdk.connection;

import org.webrtc.PeerConnection;

/**
 * A STUN or TURN server given to the media connection.
 */
public class AMRTCIceServer {
    private String url;
    private String username;
    private String credential;

    public AMRTCIceServer() {
    }

    public AMRTCIceServer(String url, String username, String credential) {
        this.url = url;
        this.username = username;
        this.credential = credential;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public PeerConnection.IceServer convertToWebrtcServer() {
        // A null username or credential is passed on as an empty string.
        return new PeerConnection.IceServer(url, username == null ? "" : username, credential == null ? "" : credential);
    }

    @Override
    public String toString() {
        // Only the url is printed, so the username and credential stay out of logs.
        return "AMRTCIceServer{" + url + "}";
    }
}
