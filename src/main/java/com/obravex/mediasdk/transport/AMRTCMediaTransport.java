package com.obravex.mediasdk.transport;

/**
 * Signaling channel between the media connection and the media server.
 */
public interface AMRTCMediaTransport {
    void connect();

    void disconnect();

    /**
     * The media session id given by the server on register, null before.
     */
    String getSessionId();

    /**
     * Sends the text of the first argument; the second names the message for logs.
     */
    void sendMsg(String method, String msg);

    AMRTCMediaTransportState getCurrentTransportState();

    void setMediaTransportAppCallback(AMRTCMediaTransportAppCallback appCallback);

    void setMediaTransportMediaCallback(AMRTCMediaTransportMediaCallback mediaCallback);

    boolean isCreateByApp();

    void setCreateByApp(boolean createByApp);
}
