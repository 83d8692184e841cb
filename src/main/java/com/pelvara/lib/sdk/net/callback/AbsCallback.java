package com.pelvara.lib.sdk.net.callback;

import com.pelvara.lib.sdk.net.request.BaseRequest;

import okhttp3.Callback;

/**
 * Callback of an asynchronous request, called by OkHttp on its own thread. T is the type the
 * response parses into.
 */
public interface AbsCallback<T> extends Callback {

    /**
     * Runs on the calling thread just before the call is queued. Returning false sends no request,
     * for example when a cached response already answered it.
     */
    default boolean onBefore(BaseRequest<T> request) {
        return true;
    }
}
