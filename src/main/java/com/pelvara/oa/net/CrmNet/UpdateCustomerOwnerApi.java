/*
 * Transfers a customer to another person with a PUT whose two ids both go in the URL; for example,
 * customer 12 and person 34 give "customer/12/joint?principalId=34".
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

public class UpdateCustomerOwnerApi extends PelvaraServerAPI {
    //principalId:转移给哪个人
    private static final String RELATIVE_URL = "customer/%s/joint?principalId=%s";

    public UpdateCustomerOwnerApi(long customerId, long principalId){
        super(String.format(RELATIVE_URL, customerId, principalId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT;
    }
}
