package com.pelvara.lib.sdk.net.http;

import java.io.Serializable;

/**
 * The server's reply envelope {"status":"0","message":"...","data":...}. Status "0" is success;
 * any other status carries the error message. Serializable so that cached replies can be stored.
 */
public class WbgResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public String status;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "WbgResponse{status='" + status + "', message='" + message + "', data=" + data + '}';
    }
}
