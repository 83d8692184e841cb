/*
 * Response handler that processes each message at once on the thread that sends it, by passing
 * sendMessage straight to handleMessage.
 */
package com.pelvara.oa.sdk.net.http;

import android.os.Message;

public class PelvaraSyncHttpResponseHandler extends PelvaraHttpResponseHandler {

	public PelvaraSyncHttpResponseHandler(PelvaraServerAPI api,
			BasicResponse.APIFinishCallback apiFinishCallback) {
		super(api, apiFinishCallback);
	}
	
	@Override
	protected void sendMessage(Message msg) {
		handleMessage(msg);
	}

}
