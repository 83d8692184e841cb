/*
 * Static entry point over one shared OkHttpClient, and the holder of process-wide request
 * settings: common headers and params, token, user id, cache key prefix, cache mode and time, and
 * the global failure, unauthorized and unsupported-version handlers. init should run first. It
 * replaces the default client with one that has fixed timeouts and a cookie jar kept in
 * SharedPreferences, stores the parameter object, and adds JSON Accept headers. The token, user id
 * and user-agent setters write into the shared header map that getCommonHeaders returns. The GET,
 * POST, PUT, PATCH and DELETE overloads all end in a chained request builder's execute, with
 * either the caller's AbsCallback or a BaseCallBack that wraps success and failure handlers.
 */
package com.pelvara.lib.sdk.net.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.callback.AbsCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.model.HttpParams;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PatchRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelvaraRestClient {

    /**
     * Set by init. When true, the private execute logs any IOException, then logs the url with its
     * status code, or -1 when there was no response.
     */
    public static boolean debug;

    /**
     * Null until setCacheMode is called; this class only stores it and hands it out through
     * getCacheMode.
     */
    private static CacheMode cacheMode;
    /**
     * Until init or setOkHttpClient replaces it, this is a plain client whose default OkHttp
     * cookie jar keeps nothing, so setCookies, getCookies and getCookieHeader store or find no
     * cookies before then.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    private static PelvaraRestClientParameter parameter;

    /**
     * Shared by reference, so anything added through getCommonParams or getCommonHeaders stays for
     * all later use.
     */
    private static HttpParams commonParams = new HttpParams();
    private static HttpHeaders commonHeaders = new HttpHeaders();

    private static Context context;

    /**
     * Mirrors the Authorization common header: setToken stores it as "Bearer " plus the token, and
     * clearToken resets both.
     */
    private static String token;
    /**
     * The default "0" is only written to the HZUID header once setUserId or clearUserId runs;
     * until then no HZUID header exists in the map.
     */
    private static String userId = "0";
    /**
     * Prefix that buildCacheKey puts in front of every cache key.
     */
    private static String keyPrefix = "";
    /**
     * -1 until setCacheTime is called; only stored and returned here.
     */
    private static long cacheTime = -1L;

    /**
     * Failure handler used by postWithSuccess and getWithSuccess. It stays null until
     * setGlobalFailCallBack is called, and those methods then pass null on to BaseCallBack.
     */
    private static FailCallBack globalFailCallBack;


    /**
     * Read when each BaseCallBack is built, so replacing it does not change requests already
     * started.
     */
    private static UnauthorizedCallBack unauthorizedCallBack;

    private static UnsupportedVersionCallback unsupportedVersionCallback;

    public static UnsupportedVersionCallback getUnsupportedVersionCallback() {
        return unsupportedVersionCallback;
    }

    /**
     * Blocking GET that returns the body stream. It returns null when execute throws IOException,
     * when there is no response, or when response.isSuccessful() is false. The response is not
     * closed here when successful, so the caller must close the returned stream. Call it off the
     * main thread.
     */
    public static InputStream openInputStream(String url) {
        Response response = null;
        try {
            response = PelvaraRestClient.get(url).tag("getInputStream").execute();
        } catch (IOException e) {
            PelvaraLog.warn("NET_LOG", "getInputStream : url = " + url + "\n" + e.toString());
        }
        // A failed response's body is closed here because the caller receives null and has nothing
        // to close.
        if (response != null && !response.isSuccessful()) {
            response.body().close();
        }
        return response != null && response.isSuccessful() ? response.body().byteStream() : null;
    }

    /**
     * 初始化参数，全局仅需一次，建议在 Application 中初始化
     * 会初始化 HttpClient，以及网络相关参数
     *
     * @param parameter 请求端依赖的参数
     * @param debug     输出日志
     */
    public static void init(Context context, PelvaraRestClientParameter parameter, boolean debug) {

        // The context is stored before the null check, so a call with a null parameter still
        // replaces the stored context before it throws.
        PelvaraRestClient.context = context;

        if (null == parameter) {
            throw new IllegalArgumentException();
        }

        // Starts from a new builder, so nothing from a client set earlier through setOkHttpClient
        // is carried over.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Timeouts: 15 s to connect, 60 s each for read and write.
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        // Cookies go to SharedPreferences through the given context. setCookies, getCookies and
        // getCookieHeader all use this jar through okHttpClient.cookieJar().
        builder.cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)));

        // Overwrites any client set before, so setOkHttpClient takes effect only when it is called
        // after init.
        okHttpClient = builder.build();

        PelvaraRestClient.parameter = parameter;
        PelvaraRestClient.debug = debug;

        // Written into the shared header map after the client is built; the Authorization, HZUID
        // and User-Agent entries are added later by their setters.
        commonHeaders.put("X-Requested-With", "XMLHttpRequest");
        commonHeaders.put("Accept", "application/json");
    }


    /**
     * Returns an unsent builder; nothing is sent until the caller chains execute.
     */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * The same as postResult, postWithAbsCallback and postWithSuccess, chosen by the callback type.
     */
    public static void post(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull IHttpResult httpResult) {
        postResult(context, url, params, body, httpResult);
    }

    public static void post(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        postWithAbsCallback(tag, url, params, body, callback);
    }

    public static void post(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull SuccessCallBack successCallBack) {
        postWithSuccess(context, url, params, body, successCallBack);
    }

    /**
     * 同步网络请求
     *
     * @param context 上下文对象
     * @param url     请求的url
     * @param params  请求的参数
     * @param body    RAW格式的请求的参数
     * @return Response
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public static Response postSync(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, String body) {
        // Tagged with the context like the callback variants. It goes through the private execute,
        // which returns null instead of throwing on IOException, so the caller must check for null
        // and close any response it gets.
        BaseRequest request = new PostRequest(url).tag(context).params(params).body(body);
        return execute(request);
    }


    @Deprecated
    public static void postResult(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull final IHttpResult httpResult) {
        // Adapts IHttpResult to the two-handler form. Success passes only the object or the array,
        // with fail_msg and http_code null. Failure passes only fail_msg and http_code. The
        // success http_code and the failCode are dropped.
        postWithCallbacks(context, url, params, body, new SuccessCallBack() {
            @Override
            public void onSuccessArray(String http_code, JSONArray result) {
                httpResult.onResult(null, null, result, null);
            }

            @Override
            public void onSuccessObject(String http_code, JSONObject result) {
                httpResult.onResult(null, result, null, null);
            }

        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int failCode, String http_code, String fail_msg) {
                httpResult.onResult(fail_msg, null, null, http_code);
            }
        });
    }

    public static void postWithSuccess(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull SuccessCallBack successCallBack) {
        // globalFailCallBack is read at call time, so a handler set after this call does not reach
        // this request.
        postWithCallbacks(context, url, params, body, successCallBack, globalFailCallBack);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static void postWithCallbacks(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {
        // Every callback-style request gets a BaseCallBack that holds the current unauthorized and
        // unsupported-version handlers.
        BaseCallBack callBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack,unsupportedVersionCallback);
        new PostRequest(url).tag(context).params(params).body(body).execute(callBack);
    }


    @Deprecated
    @SuppressWarnings("unchecked")
    public static void postWithAbsCallback(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        // The caller's AbsCallback is used as is, so the global fail, unauthorized and
        // unsupported-version handlers are not attached on this path.
        new PostRequest(url).tag(tag).params(params).body(body).execute(callback);
    }


    /**
     * PATCH with the raw body, tagged like the other calls.
     */
    public static void patch(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        new PatchRequest(url).tag(tag).params(params).body(body).execute(callback);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    /**
     * The same as putResult and putWithAbsCallback, chosen by the callback type.
     */
    public static void put(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull IHttpResult httpResult) {
        putResult(context, url, params, body, httpResult);
    }

    public static void put(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        putWithAbsCallback(tag, url, params, body, callback);
    }


    @Deprecated
    public static void putResult(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull final IHttpResult httpResult) {
        // Same adapter as postResult: only the object or the array on success, only fail_msg and
        // http_code on failure.
        putWithCallbacks(context, url, params, body, new SuccessCallBack() {
            @Override
            public void onSuccessArray(String http_code, JSONArray result) {
                httpResult.onResult(null, null, result, null);
            }

            @Override
            public void onSuccessObject(String http_code, JSONObject result) {
                httpResult.onResult(null, result, null, null);
            }

        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int failCode, String http_code, String fail_msg) {
                httpResult.onResult(fail_msg, null, null, http_code);
            }
        });
    }

    @Deprecated
    public static void putWithCallbacks(@NonNull Context context, @NonNull String url,
                                        @Nullable Map<String, String> params, @Nullable String body,
                                        @NonNull SuccessCallBack successCallBack,
                                        @NonNull FailCallBack failCallBack) {

        BaseCallBack callBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack,unsupportedVersionCallback);

        new PutRequest(url).tag(context).params(params).body(body).execute(callBack);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static void putWithAbsCallback(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        new PutRequest(url).tag(tag).params(params).body(body).execute(callback);
    }

    /**
     * 为指定的url设置cookies
     */
    public static void setCookies(String url, Map<String, String> cookies) {

        // The url must parse as an http or https URL, because host() is read from the result
        // without a null check.
        HttpUrl httpUrl = HttpUrl.parse(url);

        List<Cookie> list = new ArrayList<>();

        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            Cookie.Builder builder = new Cookie.Builder();
            builder.name(entry.getKey());
            builder.value(entry.getValue());
            // domain() rather than hostOnlyDomain() lets the cookie match subdomains of the host
            // too. With no expiresAt set, OkHttp builds a session cookie, and the path defaults to
            // "/".
            builder.domain(httpUrl.host());

            list.add(builder.build());
        }

        // Writes straight into the current client's jar as though a response had set these
        // cookies. Duplicate names overwrite the earlier cookie in the jar.
        okHttpClient.cookieJar().saveFromResponse(httpUrl, list);
    }


    public static void setToken(String token) {
        PelvaraRestClient.token = token;
        // Concatenation means a null token yields the text "Bearer null".
        commonHeaders.put("Authorization", "Bearer " + PelvaraRestClient.token);
    }


    public static void setKeyPrefix(String keyPrefix) {
        // Changes the result of every later buildCacheKey call. The prefix is logged each time,
        // whatever the debug flag is.
        PelvaraRestClient.keyPrefix = keyPrefix;
        PelvaraLog.debug("NET_LOG", keyPrefix);
    }

    public static void setCacheMode(CacheMode cacheMode) {
        PelvaraRestClient.cacheMode = cacheMode;
    }

    /**
     * @param cacheTime 时间
     */
    public static void setCacheTime(long cacheTime) {
        PelvaraRestClient.cacheTime = cacheTime;
    }

    /**
     * 全局设置当失败以后的默认的处理
     */
    public static void setGlobalFailCallBack(FailCallBack failCallBack) {
        PelvaraRestClient.globalFailCallBack = failCallBack;
    }

    public static void setOkHttpClient(OkHttpClient client) {
        PelvaraRestClient.okHttpClient = client;
    }


    public static void setUserId(String userId) {
        PelvaraRestClient.userId = userId;
        // Puts the raw user id into the HZUID header; a later call replaces the earlier value.
        commonHeaders.put("HZUID", userId);
    }


    public static void setUnauthorizedCallBack(UnauthorizedCallBack callBack) {
        PelvaraRestClient.unauthorizedCallBack = callBack;
    }


    public static void setUnsupportedVersionCallback(UnsupportedVersionCallback unsupportedVersionCallback) {
        PelvaraRestClient.unsupportedVersionCallback = unsupportedVersionCallback;
    }

    /**
     * 覆盖默认的userAgent
     */
    public static void setUserAgent(String userAgent) {
        commonHeaders.put("User-Agent", userAgent);
    }


    /**
     * 执行同步请求
     *
     * @param request 当前的请求对象
     * @return Response
     */
    @SuppressWarnings("unchecked")
    private static Response execute(BaseRequest request) {
        // A null client or request returns null, just as an IOException does, so the caller cannot
        // tell these cases apart.
        if (null == okHttpClient || null == request) {
            return null;
        }
        Response response = null;
        try {

            // Blocks the calling thread; the caller owns the returned Response and must close it.
            response = request.execute();
        } catch (IOException e) {
            if (debug) {
                PelvaraLog.error("NET_LOG", "PelvaraRestClient#syncCall", e);
            }
        }
        if (debug) {
            PelvaraLog.debug("NET_LOG", String.format("url[%s]:code[%d]", request.getUrl(), null == response ? -1 : response.code()));
        }
        return response;
    }


    @Deprecated
    public static void uploadFile(@NonNull Context context, @NonNull Object tag,
                                  @NonNull String url,
                                  @Nullable Map<String, String> params, @NonNull File file,
                                  SuccessCallBack successCallBack,
                                  FailCallBack failCallBack) {

        BaseCallBack callBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack,unsupportedVersionCallback);

        // Sent as a POST with fixed Accept-Language, Accept-Charset and Connection headers.
        // Besides the caller's params, it sends filename (the file's name), an empty
        // attachEdentity, and the file itself under the key "file".
        new PostRequest(url).tag(tag).header("Accept-Language", "zh-cn,zh;q=0.5").
                header("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.7").
                header("Connection", "keep-alive").
                params(params).
                param("filename", file.getName()).
                param("attachEdentity", "").
                file("file", file).execute(callBack);
    }

    /**
     * @param api 描述请求方式、地址、参数和回调的对象
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public static void dispatch(RequestBuilder api) {
        if (null == api) {
            PelvaraLog.warn("NET_LOG", "api is null");
            return;
        }

        // Method codes: 1 GET, 2 POST, 3 PUT, 4 DELETE. Any other value, including
        // RequestBuilder's default 0, sends nothing and never calls the callback. GET does not use
        // the body.
        switch (api.getMethod()) {
            // GET
            case 1:
                get(api.getUrl()).tag(api.getTag()).params(api.getParams()).execute(api.getCallback());
                break;
            // POST
            case 2:
                post(api.getUrl()).tag(api.getTag()).params(api.getParams()).body(api.getBody()).execute(api.getCallback());
                break;
            // PUT
            case 3:
                put(api.getUrl()).tag(api.getTag()).params(api.getParams()).body(api.getBody()).execute(api.getCallback());
                break;
            // DELETE
            case 4:
                delete(api.getUrl()).tag(api.getTag()).params(api.getParams()).body(api.getBody()).execute(api.getCallback());
                break;
            default:
                break;

        }
    }

    /**
     * 取消Tag对应的所有网络请求
     *
     * @param tag 请求的tag
     */
    public static void cancelRequests(Object tag) {
        if (null == tag) {
            return;
        }
        // Matches with equals against each OkHttp request tag, over both queued and running calls,
        // so every call with an equal tag is cancelled.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static void clearToken() {
        token = "";
        // The header is overwritten, not removed, so an Authorization entry with only the Bearer
        // prefix stays in the common headers.
        commonHeaders.put("Authorization", "Bearer " + token);
    }


    public static void clearUserId() {
        userId = "0";
        // Puts the default "0" back into HZUID instead of removing the header.
        commonHeaders.put("HZUID", userId);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /**
     * The same as deleteResult, deleteWithAbsCallback and deleteWithCallbacks, chosen by the
     * callback type.
     */
    public static void delete(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, String body, @NonNull IHttpResult httpResult) {
        deleteResult(context, url, params, body, httpResult);
    }

    public static void delete(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        deleteWithAbsCallback(tag, url, params, body, callback);
    }

    public static void delete(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, String body,
                              @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {
        deleteWithCallbacks(context, url, params, body, successCallBack, failCallBack);
    }

    @Deprecated
    public static void deleteResult(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, String body, @NonNull final IHttpResult httpResult) {
        // Same adapter as postResult, but on the DELETE path.
        deleteWithCallbacks(context, url, params, body, new SuccessCallBack() {
            @Override
            public void onSuccessArray(String http_code, JSONArray result) {
                httpResult.onResult(null, null, result, null);
            }

            @Override
            public void onSuccessObject(String http_code, JSONObject result) {
                httpResult.onResult(null, result, null, null);
            }

        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int failCode, String http_code, String fail_msg) {
                httpResult.onResult(fail_msg, null, null, http_code);
            }
        });
    }

    @Deprecated
    public static void deleteWithCallbacks(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, String body, @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {

        BaseCallBack callBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack,unsupportedVersionCallback);

        new DeleteRequest(url).tag(context).params(params).body(body).execute(callBack);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static void deleteWithAbsCallback(@Nullable Object tag, @NonNull String url, @Nullable Map<String, String> params, @Nullable String body, @NonNull AbsCallback callback) {
        new DeleteRequest(url).tag(tag).params(params).body(body).execute(callback);
    }


    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /**
     * The same as getResult, getWithAbsCallback and getWithCallbacks, chosen by the callback type.
     */
    public static void get(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @NonNull IHttpResult httpResult) {
        getResult(context, url, params, httpResult);
    }

    public static void get(@Nullable Object tag, @NonNull String url, @Nullable Map<String, ?> params, @NonNull AbsCallback callback) {
        getWithAbsCallback(tag, url, params, callback);
    }

    public static void get(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params,
                           @NonNull SuccessCallBack successCallBack, @NonNull FailCallBack failCallBack) {
        getWithCallbacks(context, url, params, successCallBack, failCallBack);
    }

    /**
     * 发送同步网络请求
     *
     * @param context 上下文对象
     * @param url     请求的url
     * @param params  请求的参数
     * @return Response
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public static Response getSync(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params) {
        // Like postSync: it may return null, and the caller must close any Response it gets.
        BaseRequest request = new GetRequest(url).tag(context).params(params);
        return PelvaraRestClient.execute(request);
    }


    @Deprecated
    public static void getResult(@NonNull Context context,
                                 @NonNull String url,
                                 @Nullable Map<String, String> params,
                                 @NonNull final IHttpResult httpResult) {
        // Same adapter as postResult, but on the GET path, which sends no body.
        getWithCallbacks(context, url, params, new SuccessCallBack() {
            @Override
            public void onSuccessArray(String http_code, JSONArray result) {
                httpResult.onResult(null, null, result, null);
            }

            @Override
            public void onSuccessObject(String http_code, JSONObject result) {
                httpResult.onResult(null, result, null, null);
            }

        }, new FailCallBack() {
            @Override
            public void onFail(Context context, int failCode, String http_code, String fail_msg) {
                httpResult.onResult(fail_msg, null, null, http_code);
            }
        });
    }

    @Deprecated
    public static void getWithSuccess(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> params, @NonNull SuccessCallBack successCallBack) {
        // Failure goes to globalFailCallBack as it stands now, which may be null.
        getWithCallbacks(context, url, params, successCallBack, globalFailCallBack);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static void getWithCallbacks(@NonNull Context context, @NonNull String url,
                                        @Nullable Map<String, String> params, @NonNull SuccessCallBack successCallBack,
                                        @NonNull FailCallBack failCallBack) {

        BaseCallBack callBack = new BaseCallBack(context, successCallBack, failCallBack, unauthorizedCallBack,unsupportedVersionCallback);

        new GetRequest(url).tag(context).params(params).execute(callBack);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static void getWithAbsCallback(@Nullable Object tag, @NonNull String url,
                                          @Nullable Map<String, ?> params, @NonNull AbsCallback callback) {
        new GetRequest(url).tag(tag).params(params).execute(callback);
    }


    public static String getKeyPrefix() {
        return keyPrefix;
    }

    public static String buildCacheKey(String cacheKey) {
        // Example: prefix "user" and key "list" give "user_list"; with the default prefix the key
        // becomes "_list".
        return keyPrefix + "_" + cacheKey;
    }


    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static long getCacheTime() {
        return cacheTime;
    }

    public static HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public static HttpParams getCommonParams() {
        return commonParams;
    }

    /**
     * 获取上下文对象
     */
    public static Context getContext() {
        // Null until init stores a context.
        return context;
    }

    /**
     * 返回url对应的cookie
     */
    public static Map<String, String> getCookies(String url) {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }

        Map<String, String> cookies = new HashMap<>();

        try {

            // Only the scheme and host are copied, so the lookup acts as a request to the site
            // root "/". Cookies stored with a narrower path, or matched only by path, are not
            // returned. An unparsable url is logged and gives an empty map. When two cookies share
            // a name, the later one in the jar's list wins.
            URI uri = new URI(url);
            CookieJar jar = okHttpClient.cookieJar();
            HttpUrl.Builder builder = new HttpUrl.Builder();
            builder.scheme(uri.getScheme());
            builder.host(uri.getHost());

            List<Cookie> list = jar.loadForRequest(builder.build());

            for (Cookie cookie : list) {
                cookies.put(cookie.name(), cookie.value());
            }

        } catch (URISyntaxException e) {
            PelvaraLog.logException(e);
        }

        return cookies;
    }

    public static String getCookieHeader(String url) {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }

        StringBuilder cookieHeader = new StringBuilder();

        try {

            // Builds the same root-path lookup as getCookies.
            URI uri = new URI(url);
            CookieJar jar = okHttpClient.cookieJar();
            HttpUrl.Builder builder = new HttpUrl.Builder();
            builder.scheme(uri.getScheme());
            builder.host(uri.getHost());


            List<Cookie> list = jar.loadForRequest(builder.build());

            for (Cookie cookie : list) {
                // Pairs are joined with ';' and no space; for example, cookies a=1 and b=2 give
                // "a=1;b=2". No cookies give an empty string.
                if (TextUtils.isEmpty(cookieHeader)) {
                    cookieHeader.append(cookie.name()).append('=').append(cookie.value());
                } else {
                    cookieHeader.append(';').append(cookie.name()).append('=').append(cookie.value());
                }

            }

        } catch (URISyntaxException e) {
            PelvaraLog.logException(e);
        }

        return cookieHeader.toString();
    }

    public static PelvaraRestClientParameter getParameter() {
        return parameter;
    }


    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static UnauthorizedCallBack getUnauthorizedCallBack() {
        return unauthorizedCallBack;
    }

    /**
     * Both handlers do nothing by default, so a subclass overrides only the shape it expects.
     */
    public static class SuccessCallBack {

        public void onSuccessObject(String http_code, JSONObject result) {

        }

        public void onSuccessArray(String http_code, JSONArray result) {

        }

        /**
         * A JSONObject or JSONArray goes to its own handler. Any other non-null value is put under
         * the key "data" in a new object, and null becomes an empty object. So onSuccessArray is
         * reached only for a real array; for example, the value 5 arrives at onSuccessObject
         * wrapped under "data".
         */
        public void dispatchResult(String http_code, Object result) {
            if (result instanceof JSONObject) {
                onSuccessObject(http_code, (JSONObject) result);
            } else if (result instanceof JSONArray) {
                onSuccessArray(http_code, (JSONArray) result);
            } else {
                if (null != result) {
                    JSONObject o = new JSONObject();
                    JsonHelp.put(o, "data", result);
                    onSuccessObject(http_code, o);
                } else {
                    onSuccessObject(http_code, new JSONObject());
                }
            }
        }


    }

    /**
     * fail_msg 是对应的错误信息 下面同理
     */
    public interface FailCallBack {
        /**
         * Takes both a numeric failCode and a string http_code; the IHttpResult adapters here pass
         * on only the string one.
         */
        void onFail(Context context, int failCode, String http_code, String fail_msg);
    }

    public interface UnauthorizedCallBack {
        void onUnauthorized(int failCode, String http_code, String fail_msg);
    }


    public interface UnsupportedVersionCallback {
        void onUnsupportedVersion(int failCode, String http_code, String fail_msg);
    }


    /**
     * init throws IllegalArgumentException without an instance; getParameter returns it, and this
     * class reads neither value.
     */
    public interface PelvaraRestClientParameter {
        String getAppSecret();

        String getAppKey();
    }

    /**
     * 用于暴露网络请求时的字符返回进行
     */
    public interface IHttpResult {
        /**
         * In the adapters above, a success fills result or results and leaves fail_msg and
         * http_code null; a failure fills only fail_msg and http_code.
         */
        void onResult(String fail_msg, JSONObject result, JSONArray results, String http_code);
    }

}
