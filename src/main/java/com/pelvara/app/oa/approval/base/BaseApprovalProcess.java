/*
 * Turns user actions on an approval detail screen into confirmation dialogs, page navigation and
 * REST calls, all bound to the one BaseDetailActivity given at construction. Each public action
 * first passes its model through warnIfNull, which shows a retry toast and returns true on null so
 * the action can stop early. Some actions open another activity with a ProcessApprovalParam or the
 * model. Others send a request tagged with the activity, show its progress dialog while the
 * request runs, and on success post a StatusEvent on EventBus and usually finish the activity.
 * Creation flows enter through showSubmitOptions, which only reaches submitApproval once a usable
 * flow id is chosen.
 */
package com.pelvara.app.oa.approval.base;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDeputeActivity;
import com.pelvara.app.oa.approval.activity.BaseDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReeditApprovalActivity;
import com.pelvara.app.oa.approval.activity.ReimburseCreateActivity;
import com.pelvara.app.oa.approval.activity.RejectApprovalActivity;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ProcessApprovalParam;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.Type2NameUtil;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseApprovalProcess {
    /**
     * Used as the dialog context, the source for navigation, the request tag and the page that
     * most actions finish when they are done.
     */
    private BaseDetailActivity activity;

    public BaseApprovalProcess(BaseDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Resolves the hint resource through App.context and delegates. A true result means a null was
     * found and the toast was shown.
     */
    private static boolean warnIfNull(@StringRes int hint, Object... params) {
        return warnIfAnyNull(App.context.getString(hint), params);
    }

    /**
     * 如果任何一个参数为空就warning
     */
    private static boolean warnIfAnyNull(String hint, Object... params) {
        // Stops at the first null. An empty params array gives false and shows no toast.
        boolean nullFound = false;
        for (Object param : params) {
            if (param == null) {
                nullFound = true;
                break;
            }
        }

        if (nullFound) {
            App.showToast(hint);
        }

        return nullFound;
    }

    //通过
    public void approve(final ApprovalDetailModel model, Map<String, Object> changes, final boolean primaryKey) {
        if (warnIfNull(R.string.retry_msg_toast, model)) {
            return;
        }
        // Action code 1 is sent to the same page that handle (2) and reject (3) open; only the
        // code and the extra fields set below tell the three apart.
        ProcessApprovalParam params = new ProcessApprovalParam(model.getId(), model.type, model.getTitle(), 1);
        params.setAuthOpen(model.isCurrentNodeUseAuth());
        params.setChanges(changes);
        // The primaryKey argument is forwarded as the decrease-store flag.
        params.setDecreaseStore(primaryKey);

        // The case-required flag is read only from a present, non-null first category; otherwise
        // the param keeps its default.
        if (model.categories != null && !model.categories.isEmpty() && model.categories.get(0) != null) {
            params.setCaseRequired(model.categories.get(0).propertiesIscaserequired());
        }
        RejectApprovalActivity.navRejectApprovalActivity(activity, params);

    }

    //修改
    public void editApproval(ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;

        // No editor is opened here. The edit event carries only the id, and the detail page closes
        // so whatever listens for the event can take over.
        EventBus.getDefault().post(StatusEvent.buildEditApprovalEvent(model.getId()));
        activity.finish();
    }

    //复制
    public void copyApproval(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        // For reimburse, an empty or null category list opens nothing, yet the page is still
        // finished below.
        if ("reimburse".equals(model.type)) {
            if (model.categories != null && !model.categories.isEmpty()) {
                ReimburseCreateActivity.navReimburseCreateActivity(activity, model.categories.get(0));
            }
        } else {
            GeneralApprovalActivity.copyApprovalActivity(activity, model);
        }
        activity.finish();
    }

    //删除
    public void confirmDelete(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) {
            return;
        }
        // Deletion runs only from the positive button; cancelling just dismisses the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(R.string.approval_del_dialog_title).positiveText(R.string.dialog_del_button).negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteApproval(model);
            }
        });
        builder.build().show();
    }

    private void deleteApproval(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) {
            return;
        }
        activity.showDialog();
        // The path is "type/id", so type "reimburse" with id "42" gives "reimburse/42".
        DeleteRequest request = PelvaraRestClient.delete(String.format("%s/%s", model.type, model.getId()));
        request.tag(activity).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // On success the id is broadcast as deleted and the page closes. On error the
                // server message is toasted and the page stays open.
                activity.dismissDialog();
                EventBus.getDefault().post(StatusEvent.buildDeleteItemEvent(model.getId()));
                activity.finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                activity.dismissDialog();
                App.showToast(errMsg);
            }
        });
    }

    //转审
    public void delegateApproval(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        // Delegate and depute open the same page and differ only in the mode number, 0 here and 1
        // in deputeApproval. Both forward the owner, the auth flag and the pending field changes.
        ApprovalDeputeActivity.navToApprovalDeputeActivity(activity, 0, model.getTitle(), model.type, model.getId(),
                model.owner, model.isCurrentNodeUseAuth(), changes);
    }

    // opens the depute page in mode 1
    public void deputeApproval(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        ApprovalDeputeActivity.navToApprovalDeputeActivity(activity, 1, model.getTitle(), model.type, model.getId(),
                model.owner, model.isCurrentNodeUseAuth(), changes);
    }

    //驳回
    public void rejectApproval(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;

        // Reject uses code 3 and, unlike approve and handle, forwards no field changes.
        ProcessApprovalParam params = new ProcessApprovalParam(model.getId(), model.type, model.getTitle(), 3);
        params.setAuthOpen(model.isCurrentNodeUseAuth());
        RejectApprovalActivity.navRejectApprovalActivity(activity, params);
    }

    public void handleApproval(final ApprovalDetailModel model, Map<String, Object> changes) {
        if (warnIfNull(R.string.retry_msg_toast, model)) {
            return;
        }
        // Code 2 also carries the current node index, the owner's full name and the pass-through
        // flag.
        final ProcessApprovalParam params = new ProcessApprovalParam(model.getId(), model.type, model.getTitle(), 2);
        params.setCurrentIndex(model.getCurrentIndex());
        params.setCurrentName(model.getOwnerInfo().fullname);
        params.setAuthOpen(model.isCurrentNodeUseAuth());
        params.setChanges(changes);
        params.setPassThrough(isPassThrough(model));


        //会签
        if (model.isParallelApproval()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.dialog_title)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.okay_action)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            RejectApprovalActivity.navRejectApprovalActivity(activity, params);
                        }
                    });
            if (model.processedInParallelApproval()) {//已经处理过了
                builder.content(R.string.parallel_has_processed);
            } else {
                builder.content(R.string.parallel_no_processed);
            }
            builder.build().show();
        } else {

            RejectApprovalActivity.navRejectApprovalActivity(activity, params);
        }
    }

    /**
     * True only for a system flow whose first category has passThrough set. A null model or a
     * missing first category gives false.
     */
    private boolean isPassThrough(ApprovalDetailModel model) {
        if (model == null || model.categories == null || model.categories.isEmpty() || model.categories.get(0) == null) {
            return false;
        }
        ApprovalOptionsModel approvalOptionsModel = model.categories.get(0);
        return model.isSystemFlow() && approvalOptionsModel.passThrough;
    }

    //撤回
    public void retractApproval(final Context context, final ApprovalDetailModel detail) {
        if (warnIfNull(R.string.retry_msg_toast, detail)) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // The hint text is formatted with the display name that Type2NameUtil gives for the
        // approval type.
        builder.content(String.format(activity.getString(R.string.dialog_retract_hint), Type2NameUtil.toName(detail.type)))
                .positiveText(R.string.dialog_retract_button)
                .negativeText(R.string.cancel);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The calling page is finished as soon as the user confirms, before the request is
                // sent. The callbacks still act on the held activity.
                activity.showDialog();
                if (context instanceof BaseDetailActivity) {
                    ((BaseDetailActivity) context).finish();
                }
                PostRequest postRequest = PelvaraRestClient.post(String.format("%s/%s/retract", detail.type, detail.getId()));
                postRequest.tag(activity).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        App.showToast(errorMsg);
                    }

                    // Dismissal is done once in onFinish for both outcomes, unlike delete and
                    // submit, which dismiss in each branch.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        activity.dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        super.onSuccess(response);
                        // A refresh is broadcast first, then the returned detail is handed to the
                        // activity when a response object exists.
                        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                        if (response != null) {
                            activity.refreshWithNewDetail(response.data);
                        }
                    }
                });
            }
        });
        Dialog dialog = builder.build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //重新编辑
    public void reeditApproval(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        String type = model.type;

        // When notify scopes exist, a notify-person child is appended to the first category before
        // the form is filled. Each call appends another child, so calling twice on the same model
        // adds it twice.
        if (model.scopeList != null && !model.scopeList.isEmpty()) {
            if (model.categories != null && !model.categories.isEmpty()) {
                addNotifyOption(model.categories.get(0), model.scopeList);
            }
        }

        // fillFormValues gets a null third argument. The re-edit page opens only when a first
        // category exists.
        if (model.categories != null && !model.categories.isEmpty() && model.categories.get(0) != null) {
            DataPreprocessUtil.fillFormValues(type, model.categories.get(0), null);
            ReeditApprovalActivity.reeditApprovalActivity(activity, model);
        }

    }


    public void resubmitApproval(final ApprovalDetailModel model) {
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        String type = model.type;
        // Reimburse goes to its own create page with the first category and the existing id. Other
        // types repeat the re-edit preparation and then open the general approval page.
        if ("reimburse".equals(type)) {
            if (model.categories != null && !model.categories.isEmpty() && model.categories.get(0) != null) {
                ReimburseCreateActivity.navReimburseCreateActivity(activity, model.categories.get(0), model.getId());
            }
        } else {
            if (model.scopeList != null && !model.scopeList.isEmpty()) {
                if (model.categories != null && !model.categories.isEmpty()) {
                    addNotifyOption(model.categories.get(0), model.scopeList);
                }
            }

            if (model.categories != null && !model.categories.isEmpty() && model.categories.get(0) != null) {
                DataPreprocessUtil.fillFormValues(type, model.categories.get(0), null);
                GeneralApprovalActivity.navGeneralApprovalActivity(activity, model);
            }
        }
        // Runs on every path, even when no page was opened because categories were missing.
        activity.finish();
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
    }


    //保存
    public void saveApproval(final ApprovalDetailModel model) {
        // No request is sent. The toast, the close-create-page event, finishing the page and the
        // hybrid bridge call all run locally.
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        App.showToast("保存成功");
        EventBus.getDefault().post(StatusEvent.buildCloseCreatePageEvent());
        activity.finish();
        StatusEvent.hybridBridge(model.getId(), model.type, model.name);
    }


    //添加被通知人选项
    private void addNotifyOption(ApprovalOptionsModel approvalOptionsModel, List<String> scopeList) {
        // A null parent option does nothing. The scope list is stored as JSON when it is
        // non-empty; otherwise the value stays an empty string. The child is marked as not
        // required.
        if (approvalOptionsModel != null) {
            String value = "";
            if (scopeList != null && scopeList.size() > 0) {
                value = Convert.toJson(scopeList);
            }
            Map<String, Object> propertyMap = new HashMap<>();
            propertyMap.put("required", false);
            ApprovalOptionsModel notifyModel = new ApprovalOptionsModel("_@notifypersion_pre_add", "被通知人", "scopeList", propertyMap);
            notifyModel.setValue(value);
            approvalOptionsModel.getChildren().add(notifyModel);
        }
    }

    //新建提交
    public void showSubmitOptions(final ApprovalDetailModel model, final ApprovalFlow selectedFlow, final boolean flowRequired) {
        // The flow is checked before the model, so with both null only the select-flow hint
        // appears.
        if (warnIfNull(R.string.approval_select_flow, selectedFlow)) return;
        if (warnIfNull(R.string.retry_msg_toast, model)) return;
        final String type = selectedFlow.id;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // List index 0 is submit and index 1 is save, matching the switch cases below.
        builder.items(activity.getString(R.string.right_submit), activity.getString(R.string.save))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // A null, empty or "-1" flow id blocks submission. The toast asks
                                // the user to pick a flow when one is required, and otherwise
                                // shows the no-flow message.
                                if (type == null || TextUtils.isEmpty(type) || "-1".equals(type)) {
                                    App.showToast(flowRequired ? activity.getString(R.string.approval_select_flow) : activity.getString(R.string.approval_none_flow));
                                    return;
                                }
                                // The model's own type builds the request path. The chosen flow id
                                // goes into the body.
                                submitApproval(model.getId(), model.type, model.name, type);
                                break;
                            case 1:
                                saveApproval(model);
                                break;
                        }
                    }
                })
        ;
        Dialog dialog = builder.build();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //提交
    private void submitApproval(final String id, final String type, final String name, final String flowId) {
        // The body holds processId set to the flow id and status "0", sent as a PUT to
        // "type/id/process".
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "processId", flowId);
        JsonHelp.put(object, "status", "0");

        activity.showDialog();
        PutRequest putRequest = PelvaraRestClient.put(String.format("%s/%s/process", type, id));
        putRequest.tag(activity).body(object.toString()).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                activity.dismissDialog();
                Toast.makeText(activity, R.string.toast_submit_success, Toast.LENGTH_SHORT).show();
                // For hrm_member, a stored remind id is read from preferences and the remind is
                // finished only when one exists. That branch skips the submit event and the hybrid
                // bridge that other types get.
                if (type.equals("hrm_member")) {
                    Long remindId = (Long) App.getPreference("_object_key_hrm_remind_id");
                    if (remindId != null) {
                        HrmDataUtils.finishRemind(activity, id, type, name, remindId);
                    }
                } else {
                    EventBus.getDefault().post(StatusEvent.buildSubmitEvent(id, type, true));
                    StatusEvent.hybridBridge(id, type, name);
                }
                // Both branches then close the create page and finish this activity.
                EventBus.getDefault().post(StatusEvent.buildCloseCreatePageEvent());
                activity.finish();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                activity.dismissDialog();
                App.showToast(errMsg);
                // On failure the submit event is still posted, with false, and the page stays open
                // so the user can retry.
                EventBus.getDefault().post(StatusEvent.buildSubmitEvent(id, type, false));
            }
        });
    }
}
