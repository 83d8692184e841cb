/*
 * Shows and edits the customers linked to a project, building on the customer list screen it
 * extends, which supplies dataList, selectedData, editMode, setData and fillView. The list arrives
 * through the App data store when the caller passes one, and is otherwise fetched from the server
 * for the project id. Entering edit mode opens a new instance with the current list and the plus
 * mode flag. Saving there either posts all shown ids or deletes the selected ones. It then
 * broadcasts the new list and a project update event on EventBus so list holders can refresh.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCustomerInfoActivity extends CustomerInfoActivity {

    private long projectId;
    private long userPermission;

    /**
     * Customer list handed over through the App store or filled by loadCustomers. startEditMode
     * reuses it to pass the current list on.
     */
    private List<AssociateData> customerModels;

    public static void startAction(Context context, long projectId, long userPermission, boolean isShowPlus) {
        startAction(context, projectId, userPermission, null, isShowPlus);
    }

    public static void startAction(Context context, long projectId, long userPermission, List<AssociateData> dataList, boolean isShowPlus) {
        Intent intent = new Intent(context, ProjectCustomerInfoActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("mode", isShowPlus);
        // The list travels through the App data store rather than the Intent, and a null list
        // makes onCreate fetch from the server.
        App.putData("customerModels", dataList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getLongExtra("projectId", 0);
        userPermission = getIntent().getLongExtra("userPermission", 0);
        customerModels = (List<AssociateData>) App.getData("customerModels");
        // A server load happens when no list was handed over or the id is 0. loadCustomers itself
        // stops with a toast when the id is 0.
        if (projectId == 0 || customerModels == null) {
            loadCustomers();
        } else {
            setData(customerModels);
        }
    }

    @Override
    public boolean hasPermission() {
        // Edit mode needs add-customer permission, and viewing needs watch-customer permission.
        if (editMode) {
            return ProjectUtils.canAddCustomer(userPermission);
        }
        return ProjectUtils.canWatchCustomer(userPermission);
    }

    @Override
    public void finishBackClick() {

    }

    @Override
    public void startEditMode() {
        // Refills the handed-over list with what is shown now, then opens the edit instance with
        // mode true.
        if (customerModels != null) {
            customerModels.clear();
            customerModels.addAll(dataList);
        }
        startAction(this, projectId, userPermission, customerModels, true);
    }

    @Override
    protected boolean canEditAssociate() {
        // Returns true only with add permission, and only when already in edit mode or when at
        // least one customer is shown.
        return ProjectUtils.canAddCustomer(userPermission) && (editMode || dataList.size() != 0);
    }

    private void loadCustomers() {
        if (projectId == 0) {
            App.showToast("项目不存在!");
            return;
        }
        showDialog();
        Map<String, String> params = new HashMap<>();
        // The id goes both into the path and into a query parameter.
        params.put("projectId", String.valueOf(projectId));
        GetRequest request = PelvaraRestClient.get("project/projects/customer/" + projectId);
        request.tag(this);
        request.params(params);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<AssociateData>>>() {

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                App.showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<AssociateData>> response) {
                dismissDialog();
                WbgListModel<AssociateData> associateDataWbgListModel = response.data;
                // A missing payload or item list leaves the screen unchanged, and the dialog has
                // already been dismissed.
                if (associateDataWbgListModel == null) {
                    return;
                }
                if (associateDataWbgListModel.items == null) {
                    return;
                }
                // The list is created on the first load, then cleared and refilled on every load.
                if (customerModels == null) {
                    customerModels = new ArrayList<>();
                }
                customerModels.clear();
                customerModels.addAll(associateDataWbgListModel.items);
                setData(customerModels);
            }
        });
    }

    @Override
    public void requestNet(final boolean add) {
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", String.valueOf(projectId));

            JSONArray jsonArray = new JSONArray();

            // Adding sends every id now in dataList, and removing sends only the ids in
            // selectedData. For example, with customers 3 and 5 shown and 5 selected, add posts
            // [3,5] and remove deletes [5].
            List<AssociateData> tmpData = add ? dataList : selectedData;

            for (AssociateData associateData : tmpData) {
                jsonArray.put(associateData.id);
            }

            jsonObject.put("customerIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both requests use the same path and body shape, and only the HTTP method separates add
        // from remove.
        BaseBodyRequest request;
        if (add) {
            request = PelvaraRestClient.post("project/projects/customer/");
            request.body(jsonObject.toString());
        } else {
            request = PelvaraRestClient.delete("project/projects/customer/");
            request.body(jsonObject.toString());
        }
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                // The dialog is closed in onFinish, not here.
                App.showToast(errorMessage);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // A copy of dataList is posted, so an onEventMainThread(List) receiver gets the
                // list as saved.
                ArrayList<AssociateData> checkedCustomers = new ArrayList<>(dataList);
                EventBus.getDefault().post(checkedCustomers);
                EventBus.getDefault().post(OnProjectChangedEvent.OnProjectUpdateCustomEvent(projectId));
                fillView();
            }
        });
    }

    /**
     * Replaces the shown customers with a list posted on EventBus, as requestNet does after
     * saving, and ignores null.
     */
    public void onEventMainThread(List<AssociateData> data) {
        if (data == null) {
            return;
        }
        setData(data);
    }
}
