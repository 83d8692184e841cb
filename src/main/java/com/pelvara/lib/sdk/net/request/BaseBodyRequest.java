package com.pelvara.lib.sdk.net.request;

import com.pelvara.lib.sdk.net.cache.CacheMode;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with a body. With files the body is multipart and carries the params as form fields;
 * with a raw body set by body(), that text is sent as JSON and the params go into the query;
 * otherwise the params are sent as a form.
 */
public abstract class BaseBodyRequest<T> extends BaseRequest<T> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected String body;

    public BaseBodyRequest(String url) {
        super(url);
    }

    /**
     * The HTTP method, e.g. "POST".
     */
    protected abstract String method();

    /**
     * The raw body, normally a JSON text. Null leaves the params as the body.
     */
    public BaseBodyRequest<T> body(String body) {
        this.body = body;
        return this;
    }

    /**
     * Adds a file part; the body becomes multipart.
     */
    public BaseBodyRequest<T> file(String key, File file) {
        params.put(key, file);
        return this;
    }

    @Override
    public BaseBodyRequest<T> tag(Object tag) {
        super.tag(tag);
        return this;
    }

    @Override
    public BaseBodyRequest<T> params(Map<String, ?> params) {
        super.params(params);
        return this;
    }

    @Override
    public BaseBodyRequest<T> params(String key, String value) {
        super.params(key, value);
        return this;
    }

    @Override
    public BaseBodyRequest<T> param(String key, String value) {
        super.param(key, value);
        return this;
    }

    @Override
    public BaseBodyRequest<T> header(String key, String value) {
        super.header(key, value);
        return this;
    }

    @Override
    public BaseBodyRequest<T> cacheKey(String cacheKey) {
        super.cacheKey(cacheKey);
        return this;
    }

    @Override
    public BaseBodyRequest<T> cacheMode(CacheMode cacheMode) {
        super.cacheMode(cacheMode);
        return this;
    }

    @Override
    public BaseBodyRequest<T> cacheTime(long cacheTime) {
        super.cacheTime(cacheTime);
        return this;
    }

    @Override
    protected Request generateRequest() {
        String fullUrl = getFullUrl();
        RequestBody requestBody;
        if (!params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : params.fileParamsMap.entrySet()) {
                File file = entry.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            requestBody = multipart.build();
        } else if (body != null) {
            fullUrl = buildUrlWithQuery(fullUrl);
            requestBody = RequestBody.create(JSON, body);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            requestBody = form.build();
        }
        return newRequestBuilder(fullUrl).method(method(), requestBody).build();
    }
}
