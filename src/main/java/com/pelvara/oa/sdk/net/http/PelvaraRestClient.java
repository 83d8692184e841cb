/*
 * Sends PelvaraServerAPI calls through two static loopj clients, one async and one sync, that
 * share one persistent cookie store and the same user agent, auth header and proxy credentials.
 * init must run first: it stores the parameter object, the token handler and the logging flag that
 * executeImpl and PelvaraServerAPI read later. executeImpl applies the call's cookie policy, then
 * builds the URL from the server URL and the relative path and sends with the method and body its
 * request type picks. The cookie helpers scan the shared store for the UID and SESSIONID cookies,
 * and the REQUIRED policy checks those two before any request is sent.
 */
package com.pelvara.oa.sdk.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.oa.sdk.log.AppLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.auth.AuthScope;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;

/**
 * Http Client for Server side
 * 
 */
public class PelvaraRestClient {
	private static final String COOKIE_UID_NAME = "UID";
	private static final String COOKIE_SESSIONID_NAME = "SESSIONID";

	/**
	 * Tag for each request line written to AppLogger when sEnableLogging is set.
	 */
	protected static String RestClientLog = "NET_LOG";

	/**
	 * Used by execute; SyncHttpClient below runs its requests on the calling thread, and both
	 * clients get the same cookie store and headers.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();
	protected static AsyncHttpClient sSyncClient = new SyncHttpClient();
	/**
	 * Null until init, and executeImpl and requestFailed dereference it without a check, so init
	 * has to run before the first call.
	 */
	protected static PelvaraRestClient$PelvaraRestClientParameter sPelvaraRestClientParameter = null;
	protected static PelvaraRestClient$PelvaraRestClientTokenExpiredHandler sPelvaraRestClientTokenExpiredHandler = null;
	
	protected static boolean sEnableLogging = false;
	
	public static PelvaraRestClient$PelvaraRestClientTokenExpiredHandler getPelvaraRestClientTokenExpiredHandler() {
		return sPelvaraRestClientTokenExpiredHandler;
	}
	
	public static PelvaraRestClient$PelvaraRestClientParameter getPelvaraRestClientParameter() {
		return sPelvaraRestClientParameter;
	}
	
	/**
	 * Init the rest client, must called before call any APIs.
	 * @param ctx
	 * @param param
	 * @param tokend
	 * @param enableLogging
	 */
	public static void init(Context ctx, PelvaraRestClient$PelvaraRestClientParameter param, PelvaraRestClient$PelvaraRestClientTokenExpiredHandler tokend, boolean enableLogging, String userAgent) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(ctx);
		sClient.setCookieStore(cookieStore);
		
		// One store instance for both clients, so a session cookie received by either one is sent
		// by the other.
		sSyncClient.setCookieStore(cookieStore);

		sClient.setUserAgent(userAgent);
		sSyncClient.setUserAgent(userAgent);

		if(param == null) {
			throw new IllegalArgumentException();
		}
		
		sPelvaraRestClientParameter = param;
		
		sPelvaraRestClientTokenExpiredHandler = tokend;

		sEnableLogging = enableLogging;
		
		// Set on the async client only; requests through sSyncClient do not carry this header.
		sClient.addHeader("X-Requested-With", "XMLHttpRequest");
	}

	/**
	 * Puts the token on both clients, so each later request from either one carries it; the
	 * six-argument init does the same.
	 */
	public static void setBearerAuth(String token) {
		sClient.addHeader("Authorization", "Bearer " + token);
		sSyncClient.addHeader("Authorization", "Bearer " + token);
	}

	public static void setUserAgent(String userAgent) {
		sClient.setUserAgent(userAgent);
		sSyncClient.setUserAgent(userAgent);
	}

	/**
	 * Drops the credentials set on both clients, for example those that setProxy put in.
	 */
	public static void clearBasicAuth() {
		sClient.clearBasicAuth();
		sSyncClient.clearBasicAuth();
	}

	/**
	 * Init the rest client, must called before call any APIs.
	 * @param ctx
	 * @param param
	 * @param tokend
	 * @param enableLogging
	 * @param token
	 */
	public static void init(Context ctx, PelvaraRestClient$PelvaraRestClientParameter param, PelvaraRestClient$PelvaraRestClientTokenExpiredHandler tokend, boolean enableLogging, String token, String userAgent) {
		// Runs the full setup first and then adds the token, so a null param throws before any
		// Authorization header is set.
		init(ctx, param, tokend, enableLogging, userAgent);

		sClient.addHeader("Authorization", "Bearer " + token);
		sSyncClient.addHeader("Authorization", "Bearer " + token);
	}

	/**
	 * Sets proxy basic-auth credentials only when the active network is available and mobile;
	 * otherwise, or when no proxy host is found, it returns with nothing changed. Newer systems
	 * give the host and port through system properties and older ones through android.net.Proxy.
	 * Example: host set and port "8080" gives an AuthScope for that host on port 8080, applied to
	 * both clients.
	 */
	public static void setProxy(Context ctx, String user, String pwd) {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if(info == null || !info.isAvailable()) {
			return;
		}
		if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost;
			int port;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				proxyHost = System.getProperty("http.proxyHost");
				String proxyPort = System.getProperty("http.proxyPort");
				// no proxy configured: any port
				port = proxyPort != null ? Integer.valueOf(proxyPort) : -1;
			} else {
				proxyHost = Proxy.getDefaultHost();
				port = Proxy.getDefaultPort();
			}
			if(proxyHost != null) {
				AuthScope scope = new AuthScope(proxyHost, port);
				sClient.setBasicAuth(user, pwd, scope);
				sSyncClient.setBasicAuth(user, pwd, scope);
			}
		}
	}
	
	/**
	 * Leaves the shared store holding every cookie but UID. Afterwards getUid() returns 0, so a
	 * COOKIE_REQUIRED call fails until the server sends a new UID cookie; SESSIONID and the rest
	 * are kept.
	 */
	public static void clearCookie() {
		PersistentCookieStore cookieStore = (PersistentCookieStore) sClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = cookieStore.getCookies();
		cookieStore.clear();
		// keep every cookie except the UID one
		for(int i=0;i<cookies.size();++i){
			Cookie cookie = cookies.get(i);
			if(COOKIE_UID_NAME.equals(cookie.getName())) continue;
			cookieStore.addCookie(cookie);
		}
		// Points the sync client at the same store, so both clients still see the same cookies.
		sSyncClient.setCookieStore(cookieStore);
	}
	
	/**
	 * Linear scan that returns the first cookie whose name matches key exactly and
	 * case-sensitively, or null. A null or empty key throws IllegalArgumentException.
	 */
	private static Cookie getCookie(String key) {
		if(TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException();
		}
		PersistentCookieStore cookieStore = (PersistentCookieStore) sClient.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = cookieStore.getCookies();
		for(int i=0;i<cookies.size();++i) {
			Cookie cookie = cookies.get(i);
			if(key.equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}

	/**
	 * Parses the UID cookie value as an int, so "42" gives 42; with no UID cookie it gives 0,
	 * which executeImpl takes as logged out. A non-numeric value throws NumberFormatException.
	 */
	public static int getUid() {
		Cookie cookie = getCookie(PelvaraRestClient.COOKIE_UID_NAME);
		if(cookie != null) {
			return Integer.valueOf(cookie.getValue());
		}
		return 0;
	}

	public static Cookie getSessionCookie() {
		return getCookie(PelvaraRestClient.COOKIE_SESSIONID_NAME);
	}

    public static Cookie getUidCookie() {
        return getCookie(PelvaraRestClient.COOKIE_UID_NAME);
    }

	/**
	 * Null when no SESSIONID cookie exists; executeImpl treats null and empty the same.
	 */
	public static String getSessionId() {
		Cookie cookie = getCookie(PelvaraRestClient.COOKIE_SESSIONID_NAME);
		if(cookie != null) {
			return cookie.getValue();
		}
		return null;
	}

	
	/**
	 * Sends through the async client; the result reaches the handler returned by
	 * api.getResponseHandler().
	 */
	public static void execute(PelvaraServerAPI api) {
		executeImpl(api, sClient);
	}
	
	/**
	 * FORBIDDEN removes the UID cookie before sending. REQUIRED with no UID or no session reports
	 * CLIENT_ERROR_COOKIE_REQUIRED through onFailure with status -1 and sends nothing. PREFERED,
	 * the default, does neither. A request type not listed in the switch sends nothing and calls
	 * no handler.
	 */
	protected static void executeImpl(PelvaraServerAPI api, AsyncHttpClient client) {
		if(api.isCookiedRequired() == PelvaraServerAPI.COOKIE_FORBIDDEN) {
			clearCookie();
		}
		else if(api.isCookiedRequired() == PelvaraServerAPI.COOKIE_REQUIRED) {
			if(getUid() == 0 || TextUtils.isEmpty(getSessionId())) {
				// Goes straight to mResponseHandler, so setResponseHandler must have run before
				// execute or this throws.
				api.mResponseHandler.onFailure(-1, null, getPelvaraRestClientParameter().getErrorMessage(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_COOKIE_REQUIRED), null);
				return ;
			}
		}
		
		// Built before the switch for every type, so a missing required key throws
		// IllegalArgumentException here, before anything is sent.
		RequestParams params = api.getRequestParams();

		switch(api.getHttpRequestType()) {
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_GET:
			// GET sends imei as a normal query parameter together with the call's own params.
			params.put("imei", sPelvaraRestClientParameter.getUDID());
			client.addHeader("Accept", "application/json");
			// URL is server URL plus relative path, for example S + "/user" gives S/user, with
			// params encoded as the query string.
			client.get(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl(), params, api.getResponseHandler());
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s?%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(), params.toString()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_POST:
			client.addHeader("Accept", "application/json");
			try {
				// POST sends getPostString() as a UTF-8 JSON body, with imei appended to the URL
				// by hand; the map params are only logged. Any exception while building or sending
				// is turned into onFailure(-1, ...) with the exception text.
				StringEntity entity = new StringEntity(api.getPostString(), "UTF-8");
				client.post(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl()
						+ "?imei=" + sPelvaraRestClientParameter.getUDID(), entity, "application/json", api.getResponseHandler());
			} catch (Exception e) {
				e.printStackTrace();
				api.mResponseHandler.onFailure(-1, null, e.toString(), null);
			}
            // Runs whether or not the send above threw.
            if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s%s%s&%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(),
						"?imei=" + sPelvaraRestClientParameter.getUDID(), "&clientversion=" + sPelvaraRestClientParameter.getClientVersion(), params.toString()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_PUT: 
			// Plain PUT sends params as form data and adds neither imei nor the Accept header.
			client.put(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl(), params, api.getResponseHandler());
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s?%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(), params.toString()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_PUT_JSON: 
			client.addHeader("Accept", "application/json");
			try {
				// Same as the POST branch but with the PUT method: JSON body from getPostString()
				// and imei in the URL.
				StringEntity entity = new StringEntity(api.getPostString(), "UTF-8");
				client.put(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl()
						+ "?imei=" + sPelvaraRestClientParameter.getUDID(), entity, "application/json", api.getResponseHandler());
			} catch (Exception e) {
				e.printStackTrace();
				api.mResponseHandler.onFailure(-1, null, e.toString(), null);
			}
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s?%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(), params.toString()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_POST_IMAGE: 
			// Sends params as the request body with no imei; loopj builds a multipart body when
			// the params hold a File or stream.
			client.post(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl(), params, api.getResponseHandler());
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s%s%s&%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(),
						"?imei=" + sPelvaraRestClientParameter.getUDID(), "&clientversion=" + sPelvaraRestClientParameter.getClientVersion(), params.toString()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_DELETE: 
			// DELETE sends neither params nor imei.
			client.delete(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl(), api.getResponseHandler());
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl()));
			}
			break;
		case PelvaraServerAPI.HTTP_REQUEST_TYPE_POST_URL:
			client.addHeader("Accept", "application/json");
			// Params go only into the query string and the body is null; for example, params a=1
			// give S/path?a=1.
			client.post(api.getContext(), sPelvaraRestClientParameter.getServerUrl() + api.getUrl() + "?" + params.toString(), null, api.getResponseHandler());
			if(sEnableLogging) {
				AppLogger.log(RestClientLog, String.format("%s%s?%s", sPelvaraRestClientParameter.getServerUrl(), api.getUrl(), params.toString()));
			}
			break;
		}
	}

	/**
	 * Cancels the calls made for a Context (the one their PelvaraHttpResponseHandler was given),
	 * on both clients, since a call may have gone through either one. loopj 1.4.5 keeps calls by
	 * Context only, so another kind of tag cancels nothing.
	 */
	public static void cancelRequests(final Object TAG, boolean mayInterruptIfRunning) {
		if (TAG instanceof Context) {
			sClient.cancelRequests((Context) TAG, mayInterruptIfRunning);
			sSyncClient.cancelRequests((Context) TAG, mayInterruptIfRunning);
		}
	}
}
