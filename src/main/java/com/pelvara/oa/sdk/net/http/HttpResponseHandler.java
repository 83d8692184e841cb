package com.pelvara.oa.sdk.net.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback for a call whose reply "data" is read as T. The type argument of the subclass names
 * T, e.g. new HttpResponseHandler&lt;List&lt;String&gt;&gt;() { ... }.
 */
public abstract class HttpResponseHandler<T> {

    public abstract void onSuccess(int statusCode, Response<T> response);

    public abstract void onFailure(int statusCode, Response<T> response);

    public void onStart() {
    }

    public void onFinish() {
    }

    Type getDataType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
