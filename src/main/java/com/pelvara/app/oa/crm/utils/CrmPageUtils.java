/*
 * Opens CRM create, preview, list and settings screens, each only after a controller call returns
 * the data that screen needs. Every public method passes an anonymous callback to one controller.
 * On success the callback casts the untyped results, builds the activity intent and starts it from
 * the captured context. On failure it shows the error text as a short toast. Because the activity
 * starts inside the callback, the context must still be able to start activities when the response
 * arrives. The shorter overloads each fix one argument of openContactsById, openContractWith or
 * openOpportunityFor.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CrmPlatformSettingActivity;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.PreModel;

import java.util.HashMap;
import java.util.List;

public class CrmPageUtils {
    public static void openContacts(Context context) {
        // openContactsById treats 0L as the id for creating a new contact.
        openContactsById(context, 0L);
    }

    public static void openContactsById(final Context context, final long contactId) {
        ContactApiController.loadCreatePrecheck(context, contactId, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onResult(Object... results) {
                // The precheck returns two strings, the field view first and the field rule
                // second, and both intent builders need them.
                String customFieldView = (String) results[0];
                String fieldRule = (String) results[1];
                Intent intent;
                // A zero id opens the blank form. Any other id opens that existing contact, with
                // -1L and fixed flags.
                if (contactId == 0L) {
                    intent = CrmContactActivity.getIntent(context, customFieldView, fieldRule);
                } else {
                    intent = CrmContactActivity.getIntent(context, -1L, contactId, true, true, false, customFieldView, fieldRule);
                }
                context.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openNewContract(Context context) {
        openContractWith(context, null, null);
    }

    public static void openContractForCustomer(Context context, CustomerModel customer) {
        openContractWith(context, null, customer);
    }

    public static void openContractForOpportunity(Context context, Opportunity opportunity) {
        openContractWith(context, opportunity, null);
    }

    /**
     * opportunity takes precedence over customer. Passing both builds the opportunity intent and
     * ignores the customer; passing neither opens a blank contract.
     */
    public static void openContractWith(final Context context, final Opportunity opportunity, final CustomerModel customer) {
        ContractApiController.loadCreateInfo(context, 0L, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is a raw HashMap read by the keys isCreate, customFieldView,
                // fieldRule and message.
                HashMap map = (HashMap) result;
                // Unboxing the Integer needs the isCreate entry to be present in the map.
                int isCreate = (Integer) map.get("isCreate");

                if (isCreate == 1) {
                    String customFieldView = (String) map.get("customFieldView");
                    String fieldRule = (String) map.get("fieldRule");
                    Intent intent;
                    if (opportunity != null) {
                        intent = CrmContractActivity.buildIntent(context, customFieldView, fieldRule, opportunity);
                    } else if (customer != null) {
                        intent = CrmContractActivity.buildIntent(context, customFieldView, fieldRule, customer);
                    } else {
                        intent = CrmContractActivity.buildIntent(context, customFieldView, fieldRule);
                    }
                    context.startActivity(intent);
                } else {
                    // Any isCreate other than 1 shows the map's message text instead of opening
                    // the form.
                    String msg = (String) map.get("message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the same create precheck as openCustomerPreview; the two differ only in the intent
     * built from the model.
     */
    public static void openCustomer(final Context context) {
        CustomerApiController.getCustomerCreatePre(context, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... result) {
                CustomerPreModel model = (CustomerPreModel) result[0];
                context.startActivity(CrmCustomerActivity.getIntent(context, model));
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openCustomerPreview(final Context context) {
        CustomerApiController.getCustomerCreatePre(context, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... result) {
                CustomerPreModel model = (CustomerPreModel) result[0];
                // Passes null plus true and false where openCustomer passes only the model.
                context.startActivity(CrmCustomerActivity.getIntent(context, null, model, true, false));
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    public static void openOpportunities(Context context) {
        openOpportunityFor(context, null);
    }

    public static void openOpportunityFor(final Context context, final CustomerModel customer) {
        OpportunityApiController.getCreatePre(context, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Intent intent;
                // A null customer builds the plain intent; otherwise the customer is passed along
                // with the PreModel result.
                if (customer == null) {
                    intent = CrmOpportunityActivity.getIntent(context, (PreModel) result);
                } else {
                    intent = CrmOpportunityActivity.getIntent(context, (PreModel) result, customer);
                }
                context.startActivity(intent);
            }

            @Override
            public void onFailed(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openPlatformSettings(final Context context) {
        CrmPlatformApiController.getLayoutConfig(context, new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                // The settings screen opens only when result[0] is false. When it is true the call
                // ends with no screen and no message.
                boolean isCreate = (Boolean) result[0];
                if (!isCreate) {
                    CrmPlatformLayoutApi api = (CrmPlatformLayoutApi) result[1];
                    context.startActivity(CrmPlatformSettingActivity.buildIntent(context, api));
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openCustomerListById(final Context context, final long listId) {
        CustomerApiController.getMyCustomerViews(context, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... result) {
                // result[0] is the raw List loaded by getMyCustomerViews, which is passed together
                // with listId to the customer screen.
                List ids = (List) result[0];
                context.startActivity(CrmCustomerActivity.getIntent(context, listId, ids));

            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
