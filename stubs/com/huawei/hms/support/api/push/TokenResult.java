// Stand-in for the Huawei HMS push SDK (a host push service, not served by any registry): the answer to a token request.
package com.huawei.hms.support.api.push;

public class TokenResult {
    public final int statusCode;

    public TokenResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
