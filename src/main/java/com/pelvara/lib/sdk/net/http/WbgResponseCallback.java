package com.pelvara.lib.sdk.net.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.request.BaseRequest;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * Callback that parses the reply into T, normally WbgResponse<X> with the model type taken from
 * the subclass's type argument, and calls its methods on the main thread:
 * onResponseHeaders, then onSuccess for HTTP 2xx with status "0" or onError(status, message),
 * then the cache fallback, then onFinish. A 401 goes to the client's unauthorized callback and
 * status "-1" also to its unsupported-version callback. A cancelled call calls nothing. A network
 * failure gives onError("-5", ...), an unreadable reply onError("-6", ...).
 * Cached replies (see CacheMode) arrive through onCacheSuccess, or onCacheError when
 * REQUEST_FAILED_READ_CACHE finds none. All handlers do nothing by default, so a plain
 * instance only sends the request.
 */
public class WbgResponseCallback<T> implements AbsCallback<T> {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private long cacheTime = -1;

    public void onSuccess(T response) {
    }

    public void onError(String code, String message) {
    }

    public void onFinish() {
    }

    public void onCacheSuccess(T response) {
    }

    public void onCacheError() {
    }

    public void onResponseHeaders(Headers headers) {
    }

    /**
     * Runs on OkHttp's thread. The default reads the body as JSON into T; a String T gets the body
     * as it is.
     */
    public T parseNetworkResponse(Response response) throws Exception {
        T result = parse(response.body().string());
        if (result == null) {
            throw new IOException("unreadable reply");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private T parse(String body) {
        Type type = getResponseType();
        return type == String.class ? (T) body : (T) Convert.fromJson(body, type);
    }

    @Override
    public boolean onBefore(BaseRequest<T> request) {
        cacheMode = request.getCacheMode() == null ? CacheMode.NO_CACHE : request.getCacheMode();
        cacheKey = request.getCacheKey();
        cacheTime = request.getCacheTime();
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST || cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            final T cached = readCache();
            if (cached != null) {
                final boolean done = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCacheSuccess(cached);
                        if (done) {
                            onFinish();
                        }
                    }
                });
                return !done;
            }
        }
        return true;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            return;
        }
        PelvaraLog.warn("NET_LOG", "url[" + call.request().url() + "] failed", e);
        deliverError("-5", "\u60a8\u5f53\u524d\u7684\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\u6216\u8005\u4e0d\u53ef\u7528", null, true);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            final Headers headers = response.headers();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResponseHeaders(headers);
                }
            });
            if (response.code() == 401) {
                WbgResponse envelope = Convert.fromJson(response.body().string(), WbgResponse.class);
                final String status = envelope == null ? null : envelope.status;
                final String message = envelope == null ? null : envelope.message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PelvaraRestClient.UnauthorizedCallBack callBack = PelvaraRestClient.getUnauthorizedCallBack();
                        if (callBack != null) {
                            callBack.onUnauthorized(401, status, message);
                        }
                        onFinish();
                    }
                });
                return;
            }
            final T result;
            // the reply as the server sent it is what the cache keeps
            final String source = cacheMode == CacheMode.NO_CACHE ? null : response.peekBody(Long.MAX_VALUE).string();
            try {
                result = parseNetworkResponse(response);
            } catch (Exception e) {
                PelvaraLog.warn("NET_LOG", "url[" + call.request().url() + "] code[" + response.code() + "]", e);
                if (call.isCanceled()) {
                    return;
                }
                deliverError("-6", "\u7f51\u7edc\u670d\u52a1\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", null, true);
                return;
            }
            if (!(result instanceof WbgResponse)) {
                if (response.isSuccessful()) {
                    deliverSuccess(result, source, response);
                } else {
                    deliverError(String.valueOf(response.code()), response.message(), null, true);
                }
                return;
            }
            WbgResponse envelope = (WbgResponse) result;
            if (response.isSuccessful() && "0".equals(envelope.status)) {
                deliverSuccess(result, source, response);
            } else {
                String status = envelope.status == null ? String.valueOf(response.code()) : envelope.status;
                String message = TextUtils.isEmpty(envelope.message) ? "\u672a\u77e5\u7684\u9519\u8bef" : envelope.message;
                deliverError(status, message, "-1".equals(status) ? PelvaraRestClient.getUnsupportedVersionCallback() : null,
                        !response.isSuccessful());
            }
        } finally {
            response.close();
        }
    }

    private void deliverSuccess(final T result, String source, Response response) {
        if (cacheMode != CacheMode.NO_CACHE && result != null) {
            CacheEntity<T> entity = new CacheEntity<>();
            HttpHeaders headers = new HttpHeaders();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            entity.setResponseHeaders(headers);
            entity.setLocalExpire(System.currentTimeMillis());
            entity.setData(result);
            entity.setSource(source, getResponseType().toString());
            CacheManager.getInstance().saveEntity(cacheKey, entity);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
                onFinish();
            }
        });
    }

    /**
     * readCacheOnFailure marks a failed request, after which REQUEST_FAILED_READ_CACHE falls back
     * to the cache.
     */
    private void deliverError(final String code, final String message,
                              final PelvaraRestClient.UnsupportedVersionCallback versionCallback, boolean readCacheOnFailure) {
        final boolean fallback = readCacheOnFailure && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE;
        final T cached = fallback ? readCache() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (versionCallback != null) {
                    versionCallback.onUnsupportedVersion(-1, code, message);
                }
                onError(code, message);
                if (fallback) {
                    if (cached != null) {
                        onCacheSuccess(cached);
                    } else {
                        onCacheError();
                    }
                }
                onFinish();
            }
        });
    }

    /**
     * The cached reply under the request's key, or null when there is none, it has expired or it
     * cannot be read. Another type than the one that cached it reads the reply as the server sent
     * it, so callbacks of different types can share a key.
     */
    @SuppressWarnings("unchecked")
    private T readCache() {
        try {
            CacheEntity entity = CacheManager.getInstance().getCacheEntity(cacheKey);
            if (entity == null || entity.isExpire(cacheTime, System.currentTimeMillis())) {
                return null;
            }
            if (entity.getSource() != null && !getResponseType().toString().equals(entity.getSourceType())) {
                return parse(entity.getSource());
            }
            return (T) entity.getData();
        } catch (RuntimeException e) {
            PelvaraLog.warn("NET_LOG", "cannot read cache " + cacheKey, e);
            return null;
        }
    }

    /**
     * The type argument given to WbgResponseCallback by the anonymous subclass; a raw callback
     * reads into WbgResponse.
     */
    private Type getResponseType() {
        Class<?> clazz = getClass();
        while (clazz != null && clazz.getSuperclass() != WbgResponseCallback.class) {
            clazz = clazz.getSuperclass();
        }
        if (clazz != null && clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
        }
        return WbgResponse.class;
    }
}
