/*
 * Sends an HTTP DELETE to a customer's "joint" path with principalId in the query string. For
 * example, customer 5 and principal 9 give "customer/5/joint?principalId=9". No response parsing
 * is overridden.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

public class DeleteFollowUpPeopleApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "customer/%s/joint?principalId=%s";

    public DeleteFollowUpPeopleApi(long customerId, long principalId) {
        super(String.format(RELATIVE_URL, customerId, principalId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }
}
