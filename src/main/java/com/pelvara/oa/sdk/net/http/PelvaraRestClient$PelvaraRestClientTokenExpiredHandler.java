/*
 * Callback that init stores and getPelvaraRestClientTokenExpiredHandler hands back to callers.
 */
package com.pelvara.oa.sdk.net.http;

public interface PelvaraRestClient$PelvaraRestClientTokenExpiredHandler {
	public abstract void onTokenExpired();
}
