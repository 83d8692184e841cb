package com.pelvara.oa.sdk.model;

/**
 * What a model posts on the EventBus when a load ends. Each model posts its own subclass, so a
 * subscriber's onEvent(XModel.Response) gets only that model's results.
 */
public class ModelResponse {

    /** Rows read from the local cache. */
    public static final int STATUS_LOCAL_OK = 0;
    /** A load-more request found no further rows on the server. */
    public static final int STATUS_NO_MORE_DATA = -10001;
    /** The local cache holds no rows. */
    public static final int STATUS_LOCAL_EMPTY = -10002;
    /** Rows fetched from the server and cached. */
    public static final int STATUS_NETWORK_OK = -10005;
    /** The server answered with an empty list. */
    public static final int STATUS_NETWORK_EMPTY = -10008;
    /** The server call failed. */
    public static final int STATUS_NETWORK_ERROR = -10011;
    /** The server refused the call (its status 10000). */
    public static final int STATUS_SERVER_REFUSED = -10012;

    private int mStatus;
    private String mMessage;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
