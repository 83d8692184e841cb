/*
 * Callback for sending a NativeResponse back. respond, onResult and invoke are aliases, and each
 * one passes the response straight to callback.
 */
package com.pelvara.app.oa.hybrid.bridge;

public interface JSCallback {

    void callback(NativeResponse response);

    default void respond(NativeResponse response) {
        callback(response);
    }

    default void onResult(NativeResponse response) {
        callback(response);
    }

    default void invoke(NativeResponse response) {
        callback(response);
    }
}
