/*
 * Handles CRM "create" deep links for customers, contracts and opportunities without showing any
 * layout of its own. onCreate passes the link's data string to handleDeepLink. That method matches
 * a prefix, fetches the data needed before creation from the matching API controller, and then
 * starts the create screen. It finishes itself after the callback either launches that screen or
 * shows an error toast. When this activity was started for a result, it forwards that result so
 * the create screen answers the original caller directly.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.calrovel.wbg.ContextUtil;

import java.util.HashMap;

public class CrmDeepLinkActivity extends Activity {

    /**
     * Prefix matching lets a link with extra path or query text still reach its branch; a link
     * matching none of the three starts no request and does not call finish.
     */
    private void handleDeepLink(String deepLink) {
        if (deepLink.startsWith("wbg://crm/customer/create")) {
            CustomerApiController.getCustomerCreatePre(this,
                    new CustomerApiController.CustomerApiCallback() {
                        @Override
                        public void onError(final String errorMsg) {
                            Toast.makeText(CrmDeepLinkActivity.this, errorMsg,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onResult(Object... results) {
                            CustomerPreModel preModel = (CustomerPreModel) results[0];

                            Intent intent = CrmCustomerActivity.getIntent(CrmDeepLinkActivity.this, preModel);
                            // getCallingActivity is non-null only when this activity was started
                            // for a result. FLAG_ACTIVITY_FORWARD_RESULT then hands the result the
                            // create screen sets to that caller, and create_need_result tells the
                            // create screen a result is expected.
                            if (getCallingActivity() != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                intent.putExtra("create_need_result", true);
                            }

                            startActivity(intent);
                            // Animation ids are looked up by resource name so the create screen
                            // slides in from the right.
                            overridePendingTransition(ContextUtil.getAnimId("push_left_in"),
                                    ContextUtil.getAnimId("push_left_out"));
                            // Finishing right after launch keeps this activity off the back stack,
                            // so Back from the create screen returns to the caller.
                            finish();
                        }
                    });
        } else if (deepLink.startsWith("wbg://crm/contract/create")) {
            ContractApiController.loadCreateInfo(this, 0L, new ContractApiController.ContractApiCallback() {
                @Override
                public void onFail(final String errorMsg) {
                    Toast.makeText(CrmDeepLinkActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(Object data) {
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
                    // The value is unboxed from the map; 1 opens the contract create screen, and
                    // any other value shows the server's message instead.
                    int isCreate = (int) dataMap.get("isCreate");

                    if (isCreate == 1) {
                        String customFieldView = (String) dataMap.get("customFieldView");
                        String fieldRule = (String) dataMap.get("fieldRule");

                        Intent intent = CrmContractActivity.buildIntent(
                                CrmDeepLinkActivity.this, customFieldView, fieldRule);
                        if (getCallingActivity() != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            intent.putExtra("create_need_result", true);
                        }
                        startActivity(intent);
                        overridePendingTransition(ContextUtil.getAnimId("push_left_in"),
                                ContextUtil.getAnimId("push_left_out"));
                    } else {
                        String message = (String) dataMap.get("message");
                        Toast.makeText(CrmDeepLinkActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs in both branches, so the activity closes whether creation was allowed
                    // or not.
                    finish();
                }

            });
        } else if (deepLink.startsWith("wbg://crm/opportunity/create")) {
            OpportunityApiController.getCreatePre(this,
                    new OpportunityApiController.OpportunityApiCallback() {
                        @Override
                        public void onFailed(String errorMsg) {
                            Toast.makeText(CrmDeepLinkActivity.this, errorMsg, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            PreModel preModel = (PreModel) data;
                            Intent intent = CrmOpportunityActivity.getIntent(CrmDeepLinkActivity.this, preModel);
                            if (getCallingActivity() != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                intent.putExtra("create_need_result", true);
                            }

                            startActivity(intent);
                            overridePendingTransition(ContextUtil.getAnimId("push_left_in"),
                                    ContextUtil.getAnimId("push_left_out"));
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The full link URI as a string, matched against the known prefixes.
        String deepLink = intent.getDataString();
        handleDeepLink(deepLink);
    }
}
