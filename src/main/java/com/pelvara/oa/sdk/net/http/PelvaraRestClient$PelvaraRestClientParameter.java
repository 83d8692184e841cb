/*
 * Declares the settings the REST client takes from the host app: the server base URL put before
 * every request path, the device id sent as imei, the release flag and error text for each
 * CLIENT_ERROR_ code.
 */
package com.pelvara.oa.sdk.net.http;

public interface PelvaraRestClient$PelvaraRestClientParameter {
	
	final static public int CLIENT_ERROR_NETWORK_UNAVAILABLE 	= 0;
	final static public int CLIENT_ERROR_NETWORK_TIMEOUT 		= 1;
	final static public int CLIENT_ERROR_JSON_EXCEPTION 		= 2;
	final static public int CLIENT_ERROR_RESPONSE_NULL 			= 3;
	final static public int CLIENT_ERROR_COOKIE_REQUIRED 		= 4;
	
	public abstract String getServerUrl();
	public abstract String getUDID();
	public abstract String getClientVersion();
	public abstract int getServerAPIVersion();
	public abstract boolean isClientRelease();
	public abstract String getErrorMessage(int status);
	
}
