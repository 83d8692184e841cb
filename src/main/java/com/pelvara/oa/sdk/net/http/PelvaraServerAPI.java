/*
 * Describes one server call for PelvaraRestClient.executeImpl: the relative URL, the parameter map
 * with its required keys, and the response handler, which must be set before sending. Subclasses
 * choose the request type, the cookie policy, the JSON body and the response parsing by overriding
 * the default methods. parseResponseBase builds a BasicResponse and hands off to the subclass's
 * parseResponse only when the status is 0. The requestFailed helpers turn an error into a message
 * for the user, adding debug detail only in non-release builds.
 */
package com.pelvara.oa.sdk.net.http;

import android.content.Context;

import com.google.gson.Gson;
import com.pelvara.oa.model.YXError;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PelvaraServerAPI {

	// HTTP REQUEST TYPE
	public static final int HTTP_REQUEST_TYPE_GET  = 1;
	public static final int HTTP_REQUEST_TYPE_POST = 2;
	public static final int HTTP_REQUEST_TYPE_PUT  = 3;
	public static final int HTTP_REQUEST_TYPE_DELETE   = 4;
	public static final int HTTP_REQUEST_TYPE_POST_IMAGE   = 5;
	public static final int HTTP_REQUEST_TYPE_PUT_JSON = 6;
	public static final int HTTP_REQUEST_TYPE_POST_URL = 7;
	
	// COOKIE REQUIRED TYPE
	public static final int COOKIE_FORBIDDEN = 0;
	public static final int COOKIE_REQUIRED  = 2;
	public static final int COOKIE_PREFERED  = 1;

	// URL TYPE
	public static final int HTTP_URL_TYPE_OA   = 2;

	// API VERSION
	public static final int API_VERSION = 1;

	protected final String mRelativeURL;
	protected final Map<String, Object> mRequestParams;
	protected final String[] mRequiredKeys;
	protected int URL_TYPE;

	protected JsonHttpResponseHandler mResponseHandler;
	
	/**
	 * Maps error JSON bodies to YXError in the requestFailed helpers.
	 */
	public Gson mGson = new Gson();
    /**
     * Given to the loopj request, so PelvaraRestClient.cancelRequests with this Context cancels
     * the call.
     */
    public android.content.Context mContext;

    protected Context getContext() {
        return mContext;
    }

	public PelvaraServerAPI(String relativeUrl) {
		this(relativeUrl, null, null);
	}

	/**
	 * params and requiredKeys may be null; with no params, no parameters are sent.
	 */
	public PelvaraServerAPI(String relativeUrl, Map<String, Object> params, String[] requiredKeys){
		mRelativeURL   = relativeUrl;
		mRequestParams = params;
		mRequiredKeys  = requiredKeys;
	}

	public void setResponseHandler(JsonHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
	}

	
	public String getUrl() {
		return mRelativeURL;
	}

	public JsonHttpResponseHandler getResponseHandler() {
		return mResponseHandler;
	}

	/**
	 * Default policy; override to return COOKIE_REQUIRED or COOKIE_FORBIDDEN.
	 */
	public int isCookiedRequired() {
		return COOKIE_PREFERED;
	}

	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	protected int getHttpUrlType() {
		return HTTP_URL_TYPE_OA;
	}

	/**
	 * POST and PUT_JSON send this string as the body, so subclasses that use those types override
	 * it.
	 */
	protected String getPostString() {
	    return null;
    }

	/**
	 * Builds a new RequestParams on each call. Strings go in as they are; File, InputStream and
	 * ArrayList use loopj's typed put; any other value is sent as String.valueOf, so Integer 5
	 * becomes "5". A File that does not exist becomes an IllegalArgumentException wrapping the
	 * FileNotFoundException.
	 */
	protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams();
		// Required keys are checked only when the key list is given. A key
		// present with a null value passes the check but is dropped below.
		if (mRequestParams != null) {
			if (mRequiredKeys != null) for (String keys : mRequiredKeys) {
				if (!mRequestParams.containsKey(keys)) {
					throw new IllegalArgumentException();
				}
			}
			for (String param : mRequestParams.keySet()) {
				if (mRequestParams.get(param) != null) {
					Object value = mRequestParams.get(param);
					if(value instanceof String) {
                        requestParams.put(param, (String)value);
                    } else if(value instanceof File) {
                        try {
                            requestParams.put(param, (File)value);
                        } catch (FileNotFoundException e) {
                            throw new IllegalArgumentException(e);
                        }
                    } else if(value instanceof InputStream) {
                        requestParams.put(param, (InputStream)value);
                    } else if(value instanceof ArrayList) {
                        requestParams.put(param, (ArrayList) value);
                    } else {
                        requestParams.put(param, String.valueOf(value));
                    }
				}
			}
		}
        return requestParams;
	}
	
	/**
	 * Status 0 hands off to the subclass's parseResponse; any other status keeps the plain
	 * BasicResponse. A JSONException from either step returns null, so callers must handle null.
	 */
	public BasicResponse parseResponseBase(JSONObject response) {
		BasicResponse result = null;
		try {
			result = new BasicResponse(response);
			if(result.status == 0) {
				result = parseResponse(response);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	protected BasicResponse parseResponse(JSONObject response) throws JSONException {
		return new BasicResponse(response);
	}
	

	/**
	 * The base text is always the NETWORK_TIMEOUT message. Non-release builds append detail: with
	 * no exception "(resp)", with an exception and a body "(msg, Response = resp)", otherwise
	 * "(msg)"; release builds return the base text alone.
	 */
	protected String requestFailed(Throwable e, String responseString) {
		String errMsg = PelvaraRestClient.getPelvaraRestClientParameter().getErrorMessage(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_NETWORK_TIMEOUT);
		if(e == null) {
			if(!PelvaraRestClient.getPelvaraRestClientParameter().isClientRelease()) {
				errMsg+="("+responseString+")";
			}
		} else {
			if(!PelvaraRestClient.getPelvaraRestClientParameter().isClientRelease()) {
				if(responseString != null) {
					errMsg+="("+e.getMessage()+", Response = "+ responseString +")";
				} else {
					errMsg+="("+e.getMessage()+")";
				}
			}
		}
		return errMsg;
	}
	
	// takes the message from the error JSON body when there is one
	protected String requestFailed(Throwable e, JSONObject errorResponse) {
		String errMsg;

		if(errorResponse != null) {
			YXError error = mGson.fromJson(errorResponse.toString(), YXError.class);
			errMsg = error.getMessage();
		}
		else {
			errMsg = PelvaraRestClient.getPelvaraRestClientParameter().getErrorMessage(PelvaraRestClient$PelvaraRestClientParameter.CLIENT_ERROR_NETWORK_TIMEOUT);

		}
		// With no exception in a non-release build, the raw JSON is appended, giving "(null)" when
		// there was no body.
		if(e== null && !PelvaraRestClient.getPelvaraRestClientParameter().isClientRelease()) {
			errMsg += "(" +errorResponse + ")";
		}

		return errMsg;
	}

	/**
	 * Returns the status field of the YXError parsed from the body, or null when there is no body.
	 */
	protected String requestFailedStatus(Throwable e, JSONObject errorResponse) {
		String errStatus ;

		if(errorResponse != null) {
			YXError error = mGson.fromJson(errorResponse.toString(), YXError.class);
			errStatus = error.getStatus();
		}
		else {
			return null;
		}

		return errStatus;
	}
}
