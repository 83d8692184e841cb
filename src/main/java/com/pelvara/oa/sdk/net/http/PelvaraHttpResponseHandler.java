/*
 * Adapts the loopj JsonHttpResponseHandler callbacks of one server call to whichever of several
 * listener kinds the caller passed in. Every public constructor funnels into the private one,
 * which keeps the listener as a plain Object and registers this handler on the API. A JSON-object
 * reply is parsed by the API into a BasicResponse. JSON-array replies, plain-string replies and
 * every HTTP failure become a BasicResponse built from the API's failure message. All paths meet
 * in deliver, which computes success and dispatches on the listener's runtime type.
 */
package com.pelvara.oa.sdk.net.http;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Response handler of one PelvaraServerAPI call: building it attaches it to the API, and the
 * reply is parsed by the API and handed to the listener given here. Server status 0 is success;
 * any other status, an HTTP error or an unreadable body is a failure.
 */
public class PelvaraHttpResponseHandler extends JsonHttpResponseHandler {

    /**
     * Gets the reply's parsed response on success, the failure message otherwise.
     */
    public interface Callback {
        void onSuccess(Object data);

        void onFailed(String msg);
    }

    /**
     * Gets every reply: the API's url, the status code (0 is success), the message and the
     * parsed response.
     */
    public interface HttpRespCallBack {
        /**
         * deliver passes the API's url as method, always false for hasNext and 0 for nextCursor,
         * and null as result unless the call succeeded.
         */
        void onHttpResponse(String method, int code, String desc, Object result, boolean hasNext, int nextCursor);
    }

    /**
     * Gets the reply's "data" read as T (the listener's type argument).
     */
    public interface ModelResponseListener<T> {
        void onSuccess(T t);

        void onFailure(int statusCode, String error_msg);
    }

    /**
     * Gets no data: only success, or the server status and message on failure.
     */
    public interface SimpleHttpResponseListener {
        void onSuccess();

        void onFailure(int statusCode, String error_msg);
    }

    /** HTTP status the server sends when the bearer token is no longer valid. */
    private static final int HTTP_UNAUTHORIZED = 401;

    protected final PelvaraServerAPI mApi;
    /**
     * Its runtime type alone picks the branch in deliver; a listener implementing several of these
     * interfaces is served only by the first matching branch, checked in the order
     * APIFinishCallback, JsonObjectHandler, Callback, HttpRespCallBack,
     * SimpleHttpResponseListener, ModelResponseListener, HttpResponseHandler.
     */
    private final Object mListener;

    /**
     * Without a context, api.mContext keeps whatever value it already had.
     */
    public PelvaraHttpResponseHandler(PelvaraServerAPI api, BasicResponse.APIFinishCallback callback) {
        this(null, api, (Object) callback);
    }

    public PelvaraHttpResponseHandler(Context context, PelvaraServerAPI api, BasicResponse.APIFinishCallback callback) {
        this(context, api, (Object) callback);
    }

    public PelvaraHttpResponseHandler(Context context, PelvaraServerAPI api, HttpResponseHandler<?> handler) {
        this(context, api, (Object) handler);
    }

    public PelvaraHttpResponseHandler(PelvaraServerAPI api, JsonObjectHandler handler) {
        this(null, api, (Object) handler);
    }

    public PelvaraHttpResponseHandler(PelvaraServerAPI api, Callback callback) {
        this(null, api, (Object) callback);
    }

    public PelvaraHttpResponseHandler(Context context, PelvaraServerAPI api, Callback callback) {
        this(context, api, (Object) callback);
    }

    public PelvaraHttpResponseHandler(PelvaraServerAPI api, HttpRespCallBack callback) {
        this(null, api, (Object) callback);
    }

    public PelvaraHttpResponseHandler(PelvaraServerAPI api, ModelResponseListener<?> listener) {
        this(null, api, (Object) listener);
    }

    public PelvaraHttpResponseHandler(Context context, PelvaraServerAPI api, SimpleHttpResponseListener listener) {
        this(context, api, (Object) listener);
    }

    private PelvaraHttpResponseHandler(Context context, PelvaraServerAPI api, Object listener) {
        mApi = api;
        mListener = listener;
        if (context != null) {
            // The call is made for this context, so PelvaraRestClient.cancelRequests(context, ...)
            // cancels it.
            api.mContext = context;
        }
        api.setResponseHandler(this);
    }

    @Override
    public void onStart() {
        // Only JsonObjectHandler and HttpResponseHandler have a start hook; other listener kinds
        // get nothing here.
        if (mListener instanceof JsonObjectHandler) {
            ((JsonObjectHandler) mListener).onStart();
        } else if (mListener instanceof HttpResponseHandler) {
            ((HttpResponseHandler<?>) mListener).onStart();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        BasicResponse result = mApi.parseResponseBase(response);
        // A null parse result is replaced by the JSON-exception client error and its configured
        // message, so deliver never gets a null result.
        if (result == null) {
            result = new BasicResponse(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_JSON_EXCEPTION,
                    errorMessage(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_JSON_EXCEPTION));
        }
        deliver(statusCode, headers, null, response, result);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // An array body is not accepted as a reply: its text goes down the string failure path
        // with no throwable.
        onFailure(statusCode, headers, response == null ? null : response.toString(), null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onFailure(statusCode, headers, responseString, null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The status starts at -1 and is replaced only when requestFailedStatus gives an
        // optionally signed integer string, e.g. "-3" gives -3 while "abc" or null keeps -1.
        BasicResponse result = new BasicResponse(-1, mApi.requestFailed(throwable, errorResponse));
        String status = mApi.requestFailedStatus(throwable, errorResponse);
        if (status != null && status.matches("-?\\d+")) {
            result.status = Integer.parseInt(status);
        }
        onError(statusCode, headers, throwable, errorResponse, result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // The array error body is turned into text and handled like a string failure.
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // This path passes no JSON, so deliver always reports it as a failure, with status -1.
        onError(statusCode, headers, throwable, null, new BasicResponse(-1, mApi.requestFailed(throwable, responseString)));
    }

    private void onError(int statusCode, Header[] headers, Throwable throwable, JSONObject json, BasicResponse result) {
        // The check uses the HTTP status, not the server's; the token-expired handler runs before
        // the listener hears of the failure.
        if (statusCode == HTTP_UNAUTHORIZED && PelvaraRestClient.getPelvaraRestClientTokenExpiredHandler() != null) {
            PelvaraRestClient.getPelvaraRestClientTokenExpiredHandler().onTokenExpired();
        }
        deliver(statusCode, headers, throwable, json, result);
    }

    private String errorMessage(int error) {
        PelvaraRestClient$PelvaraRestClientParameter param = PelvaraRestClient.getPelvaraRestClientParameter();
        // Null when no client parameter object has been set on PelvaraRestClient.
        return param == null ? null : param.getErrorMessage(error);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(int statusCode, Header[] headers, Throwable throwable, JSONObject json, BasicResponse result) {
        // All four conditions are needed: e.g. HTTP 200 with server status 10000 is a failure, and
        // so is HTTP 304 with status 0.
        boolean success = throwable == null && json != null && result.status == 0 && statusCode < 300;
        // This listener gets the result whether or not the call succeeded and must judge it by its
        // status.
        if (mListener instanceof BasicResponse.APIFinishCallback) {
            ((BasicResponse.APIFinishCallback) mListener).OnRemoteApiFinish(result);
        } else if (mListener instanceof JsonObjectHandler) {
            if (success) {
                ((JsonObjectHandler) mListener).onSuccess(json);
            } else {
                ((JsonObjectHandler) mListener).onFailure(statusCode, headers, throwable, json);
            }
        } else if (mListener instanceof Callback) {
            if (success) {
                ((Callback) mListener).onSuccess(result);
            } else {
                ((Callback) mListener).onFailed(result.msg);
            }
        } else if (mListener instanceof HttpRespCallBack) {
            ((HttpRespCallBack) mListener).onHttpResponse(mApi.getUrl(), result.status, result.msg,
                    success ? result : null, false, 0);
        } else if (mListener instanceof SimpleHttpResponseListener) {
            if (success) {
                ((SimpleHttpResponseListener) mListener).onSuccess();
            } else {
                ((SimpleHttpResponseListener) mListener).onFailure(result.status, result.msg);
            }
        } else if (mListener instanceof ModelResponseListener) {
            // Raw types are used because the listener's type argument is known only at runtime,
            // through listenerType.
            ModelResponseListener listener = (ModelResponseListener) mListener;
            Object data = null;
            if (success) {
                try {
                    // A missing or JSON-null "data" still counts as success with null data;
                    // otherwise the value is turned back into text and read by Gson as the
                    // listener's type argument.
                    data = json.isNull("data") ? null : new Gson().fromJson(json.opt("data").toString(), listenerType(listener));
                } catch (RuntimeException e) {
                    // A Gson failure turns the call into a failure carrying the JSON-exception
                    // code and message, so the listener gets onFailure instead.
                    success = false;
                    result.status = PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_JSON_EXCEPTION;
                    result.msg = errorMessage(result.status);
                }
            }
            if (success) {
                listener.onSuccess(data);
            } else {
                listener.onFailure(result.status, result.msg);
            }
        } else if (mListener instanceof HttpResponseHandler) {
            HttpResponseHandler handler = (HttpResponseHandler) mListener;
            Response response;
            try {
                // The data type is passed only on success, so a failed reply carries its meta with
                // null data.
                response = Response.parse(json, result.status, result.msg, success ? handler.getDataType() : null);
            } catch (RuntimeException e) {
                success = false;
                // A parse error yields a Response with the JSON-exception meta and null data.
                response = new Response(new Response.Meta(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_JSON_EXCEPTION,
                        errorMessage(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_JSON_EXCEPTION)), null);
            }
            if (success) {
                handler.onSuccess(statusCode, response);
            } else {
                handler.onFailure(statusCode, response);
            }
            // onFinish runs after either outcome, and only for this listener kind.
            handler.onFinish();
        }
    }

    /**
     * Only interfaces declared directly by the listener's own class are searched: an anonymous new
     * ModelResponseListener<List<String>>() gives List<String>, while a class that gets the
     * interface from its superclass gives Object.class.
     */
    private static Type listenerType(Object listener) {
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == ModelResponseListener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
