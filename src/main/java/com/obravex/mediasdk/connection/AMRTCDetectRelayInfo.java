package com.obravex.mediasdk.connection;

/**
 * A relay server that answered a binding request, with its round trip time in milliseconds.
 */
public class AMRTCDetectRelayInfo {
    private final String urls;
    private final String username;
    private final String password;
    private final long rtt;

    public AMRTCDetectRelayInfo(String urls, String username, String password, long rtt) {
        this.urls = urls;
        this.username = username;
        this.password = password;
        this.rtt = rtt;
    }

    public String getUrls() {
        return urls;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getRtt() {
        return rtt;
    }
}
