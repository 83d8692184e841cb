package com.pelvara.lib.sdk.net.request;

import android.text.TextUtils;

import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request of the shared PelvaraRestClient client, built by chained setters and sent with
 * execute(). T is the type its response parses into. A url without a scheme is relative to the
 * server address from PelvaraRestClientParameter.getAppSecret(). The client's common headers,
 * params, cache mode and cache time are copied in when the request is built.
 */
public abstract class BaseRequest<T> {

    protected String url;
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    public BaseRequest(String url) {
        this.url = url;
        cacheMode = PelvaraRestClient.getCacheMode() == null ? CacheMode.NO_CACHE : PelvaraRestClient.getCacheMode();
        cacheTime = PelvaraRestClient.getCacheTime();
        headers.put(PelvaraRestClient.getCommonHeaders());
        params.put(PelvaraRestClient.getCommonParams());
    }

    /**
     * The tag is attached to the OkHttp request, so PelvaraRestClient.cancelRequests(tag) cancels
     * it.
     */
    public BaseRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseRequest<T> params(Map<String, ?> params) {
        this.params.put(params);
        return this;
    }

    public BaseRequest<T> params(String key, String value) {
        return param(key, value);
    }

    public BaseRequest<T> param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseRequest<T> header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Without a key the request's full url, query included, is the cache key.
     */
    public BaseRequest<T> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public BaseRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Milliseconds a cached response stays valid; -1 keeps it forever.
     */
    public BaseRequest<T> cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getCacheKey() {
        return TextUtils.isEmpty(cacheKey) ? buildUrlWithQuery(getFullUrl()) : cacheKey;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Sends the request on the calling thread. The caller must close the response.
     */
    public Response execute() throws IOException {
        return newCall().execute();
    }

    /**
     * Sends the request asynchronously; the callback is called on OkHttp's thread.
     */
    public void execute(AbsCallback<T> callback) {
        if (callback.onBefore(this)) {
            newCall().enqueue(callback);
        }
    }

    protected Call newCall() {
        return PelvaraRestClient.getOkHttpClient().newCall(generateRequest());
    }

    protected abstract Request generateRequest();

    protected Request.Builder newRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        return builder.headers(headerBuilder.build());
    }

    /**
     * Joins a relative url to the server address, with exactly one "/" between them.
     */
    protected String getFullUrl() {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        PelvaraRestClient.PelvaraRestClientParameter parameter = PelvaraRestClient.getParameter();
        String base = parameter == null ? null : parameter.getAppSecret();
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    /**
     * Appends the plain params as an encoded query, e.g. "a/b" with {x=1, y=z z} gives
     * "a/b?x=1&y=z+z"; "&" is used when the url already has a query.
     */
    protected String buildUrlWithQuery(String url) {
        if (params.urlParamsMap.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        boolean first = true;
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
