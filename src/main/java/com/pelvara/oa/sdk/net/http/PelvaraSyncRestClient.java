/*
 * Runs a server API call synchronously and hands back its response. executeSync wraps the shared
 * callback in a sync response handler, runs the call on sSyncClient, and returns whatever that
 * callback stored in the result field.
 */
package com.pelvara.oa.sdk.net.http;

public class PelvaraSyncRestClient extends PelvaraRestClient {
    protected BasicResponse result;

    protected BasicResponse.APIFinishCallback responseHandler = new BasicResponse.APIFinishCallback() {
        @Override
        public void OnRemoteApiFinish(BasicResponse result) {
            PelvaraSyncRestClient.this.result = result;
        }
    };

    public BasicResponse executeSync(PelvaraServerAPI api) {
        api.setResponseHandler(new PelvaraSyncHttpResponseHandler(api, responseHandler));
        executeImpl(api, sSyncClient);
        // The result is only set by the callback, so if it has not run by this point this returns
        // the value left by an earlier call, or null.
        return result;
    }
}
