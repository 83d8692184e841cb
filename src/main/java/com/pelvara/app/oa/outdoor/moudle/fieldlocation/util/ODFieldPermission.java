/*
 * Decides whether the field-location feature is offered to the user and, when asked, opens it
 * after checking authorization with the server. The constructor starts two independent requests.
 * The feature check, if the feature is open and paid, goes on to ask whether the user is a trace
 * user and stores the answer in traceUser; the other request fetches the trace status. Results
 * arrive asynchronously through PermissionCallBack in no fixed order. checkAndStartFieldLocation
 * reads traceUser, so a call made before that answer arrives uses the initial false.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.FieldAllowModel;
import com.pelvara.app.oa.outdoor.model.FieldPermission;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODFieldPermission {

    private Context context;
    private PermissionCallBack callBack;
    /**
     * Set only from the isOutdoorTraceUser response. It decides whether an admin skips the server
     * check, and it is forwarded in the map screen's bundle.
     */
    private boolean traceUser = false;

    /**
     * Both requests start immediately without waiting for each other; callBack may be null, and
     * every call on it is guarded.
     */
    public ODFieldPermission(final Context context, PermissionCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        checkFieldFeatureOpen();
        loadTraceStatus();
    }

    private void checkFieldFeatureOpen() {
        // check field feature open or not
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // A progress dialog is shown while this runs, but only when the context is a BaseActivity.
        // A null JSON body, a failed conversion, or a feature that is closed or unpaid each report
        // showField(false) and stop.
        PelvaraRestClient.getResult(context, "feature/featureopen/3", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                if (jsonObject != null) {
                    FieldPermission permission = Convert.fromJson(jsonObject.toString(), FieldPermission.class);
                    if (permission == null || !permission.isOpen() || !permission.isPay()) {
                        if (callBack != null) {
                            callBack.showField(false);
                        }
                        return;
                    }
                    // check whether the current user is a trace user
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showDialog();
                    }
                    // Admins get showField(true) right away. Non-admins get no showField call on
                    // this path and learn their status only through inFieldList.
                    if (Account.getInstance().isFieldLocationAdmin()) {
                        if (callBack != null) {
                            callBack.showField(true);
                        }
                    }
                    // Sent only once the feature is known to be open. A null body here leaves
                    // traceUser false and sends no callback.
                    PelvaraRestClient.getResult(context, "outdoorTraceConfig/isOutdoorTraceUser", null, new PelvaraRestClient.IHttpResult() {
                        @Override
                        public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissDialog();
                            }
                            if (jsonObject != null) {
                                Boolean enable = Convert.fromJson(JSONUtils.getString(jsonObject, "result"), Boolean.class);
                                // A missing or unparsable result counts as false.
                                boolean fieldEnable = enable == null ? false : enable;
                                traceUser = fieldEnable;
                                if (callBack != null) {
                                    callBack.inFieldList(fieldEnable);
                                }
                            }
                        }
                    });
                } else {
                    if (callBack != null) {
                        callBack.showField(false);
                    }
                }
            }
        });
    }

    /**
     * Passes the trace-user flag to the map activity under bundle_key.
     */
    private void openFieldLocation(boolean isTraceUser) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_key", isTraceUser);
        MapActivity.runFieldLocationActivity(context, bundle);
    }

    private void saveTraceAuthorization() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        // An error message from the server is shown as a toast and ends the flow; a null body does
        // nothing.
        PelvaraRestClient.postResult(context, "outdoorTraceConfig/saveUserStatus", null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
                if (!TextUtils.isEmpty(s)) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (jsonObject != null) {
                    // Only an explicit true result opens the screen; false or an unparsable result
                    // shows the failure toast.
                    Boolean flag = Convert.fromJson(JSONUtils.getString(jsonObject, "result"), Boolean.class);
                    flag = flag == null ? false : flag;
                    if (flag) {
                        // request success
                        openFieldLocation(traceUser);
                    } else {
                        Toast.makeText(context, "轨迹授权失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * An empty server message falls back to a default consent prompt. Accepting posts the
     * authorization; declining just closes the dialog.
     */
    private void showAuthorizeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.od_field_location_permission);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage("是否授权开启外勤轨迹");
        }
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // save trace user status
                saveTraceAuthorization();
            }
        });
        builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public void checkAndStartFieldLocation() {
        // first check account is administrator or not
        if (Account.getInstance().isFieldLocationAdmin() && !traceUser) {
            // Administrators who are not trace users open the screen directly, with no server
            // check.
            ODFieldLocationActivity.runActivity(context);
        } else {
            // check is allow field location
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDialog();
            }
            // Everyone else is checked with the server. An error message, a null body or an
            // unconvertible model ends silently; an allowed result opens the screen, and otherwise
            // the server's message is shown in the consent dialog.
            PelvaraRestClient.getResult(context, "outdoorTraceConfig/isUserAllow", null, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissDialog();
                    }
                    if (!TextUtils.isEmpty(s)) {
                        return;
                    }
                    if (jsonObject != null) {
                        FieldAllowModel model = Convert.fromJson(jsonObject.toString(), FieldAllowModel.class);
                        if (model != null) {
                            if (model.isResult()) {
                                // 已授权
                                openFieldLocation(traceUser);
                            } else {
                                showAuthorizeDialog(model.getMessage());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the device id as uuid and maps the result string: 1 gives false, 0 or 2 give true, and
     * an empty or other value or a missing model also gives false. showFieldStatus is called for
     * every non-null successful response; only onSuccess is handled, so a failed request sends no
     * callback.
     */
    public void loadTraceStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", WbgApplicationLike.getUDID());
        BaseRequest request = PelvaraRestClient.get("outdoorTrace/ifEnded");
        request.tag(context);
        request.params(params);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ODFieldResponseModel>>() {
            @Override
            public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                super.onSuccess(response);
                if (response != null) {
                    ODFieldResponseModel model = response.data;
                    boolean isStart = false;
                    if (model != null) {
                        String trackId = model.result;
                        if (!TextUtils.isEmpty(trackId)) {
                            if (TextUtils.equals(trackId, "1")) {
                                isStart = false;
                            }else  if (TextUtils.equals(trackId, "0") || TextUtils.equals(trackId, "2")) {
                                isStart = true;
                            }
                        }
                    }
                    if (callBack != null) {
                        callBack.showFieldStatus(isStart);
                    }
                }
            }
        });
    }

    /**
     * Implemented by the host. showField reports whether the feature entry should appear,
     * inFieldList whether the user is a trace user, and showFieldStatus the mapped trace status.
     * Any of them may never be called if its request fails.
     */
    public interface PermissionCallBack {
        void showField(boolean show);

        void inFieldList(boolean isField);

        void showFieldStatus(boolean isStart);
    }
}
