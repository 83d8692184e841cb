package com.pelvara.oa;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CustomerDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Details of the customer matched to the card on CrmContactActivity: a customer the user is not
 * in charge of is offered to take over; otherwise, when the card has other fax, address, web or
 * zip code, the user is asked whether to update the customer.
 */
class CustomerDetailHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;

    CustomerDetailHandler(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (!ApiResults.ok(response) || !(response instanceof CustomerDetailApi.GetCustomerDetailApiResponse)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        CustomerModel server = ((CustomerDetailApi.GetCustomerDetailApiResponse) response).customerModel;
        if (server == null || activity.customerModel == null) {
            return;
        }
        if (!YXUser.isCurrentUserId(activity, String.valueOf(server.getOwner()))) {
            activity.showAddInchargeCustomer(server);
            return;
        }
        CustomerModel card = activity.customerModel;
        if (differs(card.getFax(), server.getFax()) || differs(card.getAddress(), server.getAddress())
                || differs(card.getUrl(), server.getUrl()) || differs(card.getZipcode(), server.getZipcode())) {
            activity.customerModel = server;
            activity.showCustomerUpdateDialog(card);
        } else {
            activity.customerModel = server;
        }
    }

    private static boolean differs(String fromCard, String current) {
        return !TextUtils.isEmpty(fromCard) && !fromCard.equals(current);
    }
}
