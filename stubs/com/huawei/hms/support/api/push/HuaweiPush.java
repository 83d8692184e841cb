// Stand-in for the Huawei HMS push SDK (a host push service, not served by any registry): the push API. A token request on a
// client that is not connected fails; the token would arrive at PushReceiver.onToken.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api<Object> PUSH_API = new Api<>("HuaweiPush.API");
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    if (client == null || !client.isConnected()) {
                        throw new IllegalStateException("HuaweiApiClient is not connected");
                    }
                    return new TokenResult(0);
                }
            };
        }
    }
}
