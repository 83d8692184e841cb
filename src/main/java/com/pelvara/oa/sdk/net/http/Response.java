package com.pelvara.oa.sdk.net.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * A server reply split into its meta part (status code and message) and its "data" part, read as
 * the type the caller asks for.
 */
public class Response<T> {

    public static class Meta {
        private int code;
        private String message;

        public Meta(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private Meta meta;
    private T data;

    public Response(Meta meta, T data) {
        this.meta = meta;
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    /**
     * Reads a reply; a reply without "data" (or a null type) gives null data.
     */
    static <T> Response<T> parse(JSONObject json, int status, String message, Type dataType) {
        T data = null;
        if (json != null && dataType != null && !json.isNull("data")) {
            data = new Gson().fromJson(json.opt("data").toString(), dataType);
        }
        return new Response<T>(new Meta(status, message), data);
    }
}
