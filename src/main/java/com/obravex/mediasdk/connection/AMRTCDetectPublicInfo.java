package com.obravex.mediasdk.connection;

/**
 * The public address that a STUN binding request to one server reported back.
 */
public class AMRTCDetectPublicInfo {
    private final String ip;
    private final int port;
    private final String server;

    public AMRTCDetectPublicInfo(String ip, int port, String server) {
        this.ip = ip;
        this.port = port;
        this.server = server;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getServer() {
        return server;
    }
}
