/*
 * Shows an approval child form whose rows can be filled from an associated document instead of
 * being typed in. The add button either adds a manual row or opens an association picker. The
 * picker's answer comes back as an NcAssociateEvent: it either starts a GET for an approval
 * detail, whose subform rows are then copied in, or copies bill data carried in the event's
 * extras. For each row, bindRelationValues first writes the main-record values (type 0, also kept
 * in relationValues) and then the row values (type 1) into childOptions, before addInnerForm hands
 * childOptions to ApprovalOptionsModel.copyForIndex. associateEnabled is the shared switch between
 * the association path and the manual path.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.form.InnerForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.activity.NcAssociateSelectActivity;
import com.pelvara.app.oa.approval.nc.event.BuildRelationEvent;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 拉单
 */
public class NcChildFormElement extends ChildFormExpandableElement {

    /**
     * Set from the bill's "billno" entry or from the detail's number, and written into any field
     * whose relation key is "number".
     */
    private String billNo;
    /**
     * True only through the three-argument constructor; it makes the add button open
     * NcAssociateSelectActivity instead of ApprovalAssociateSelectActivity.
     */
    private boolean ncMode = false;
    /**
     * Passed to ApprovalAssociateSelectActivity; the ncMode constructor leaves it null.
     */
    private List<String> associateKeys;
    /**
     * String form of the loaded detail's balance, written into any field whose relation key is
     * "balance".
     */
    private String balance;

    /**
     * When true and association is still enabled, the add button first asks whether to add by hand
     * or create from a document.
     */
    private boolean manualAdd = false;

    /**
     * Replaced whole by a non-empty BuildRelationEvent; each entry maps a linkage target to the
     * keys looked up in relationValues.
     */
    private Map<String, List<String>> linkageKeys = new HashMap<>(); //关联关键字

    /**
     * Replaced on every type 0 bind; in the bill-data path it is the event's whole extras map.
     */
    private Map<String, Object> relationValues = new HashMap<>(); //关联主表的值

    /**
     * True sends the add button to association; a manual choice sets it false, and removing the
     * last row sets it true again.
     */
    private boolean associateEnabled = true;

    public NcChildFormElement(Context context, ApprovalOptionsModel model, boolean editable, List<String> keys) {
        super(context, model, editable);
        this.associateKeys = keys;
        // If rows already exist at construction, association stays enabled only when
        // propertiesFormHand is false.
        manualAdd = options.propertiesManualAdd();
        if (childForms != null && childForms.size() > 0) {
            associateEnabled = !options.propertiesFormHand();
        }
    }

    public NcChildFormElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        ncMode = true;
    }

    /**
     * Returns null while there are no rows; otherwise true means the rows were not created through
     * association.
     */
    public Boolean getFormEnabled() {
        if (childForms.size() == 0) {
            return null;
        }
        return !associateEnabled;
    }


    @Override
    public void removeChildForm(InnerForm innerForm) {
        super.removeChildForm(innerForm);
        // Once the last row is gone, the element returns to its initial state and posts an empty
        // NcAssociateEvent titled with its position.
        if (container.getChildCount() == 0 && addButton != null) {
            addButton.setVisibility(View.VISIBLE);
            associateEnabled = true;

            NcAssociateEvent event = new NcAssociateEvent();
            event.setTitle(options.propertiesPosition());
            EventBus.getDefault().post(event);
        }
    }


    /**
     * Uses the first child of type "subform"; its child 0 is the template and is skipped. For
     * example, with three children, children 1 and 2 become rows at indexes 0 and 1.
     */
    private void applySubformModel(ApprovalOptionsModel options) {
        if (childOptions == null) {
            return;
        }
        if (options != null && options.getChildren() != null && !options.getChildren().isEmpty()) {
            ApprovalOptionsModel subformModel = null;
            List<ApprovalOptionsModel> formOptions = options.getChildren();
            for (ApprovalOptionsModel model : formOptions) {
                if ("subform".equals(model.getType())) {
                    subformModel = model;
                    break;
                }
            }
            // 根据子表单配置添加,越过第一个子表单模版
            if (subformModel != null && subformModel.getChildren() != null && subformModel.getChildren().size() > 1) {
                this.options.setCreateSubformNum(subformModel.propertiesCreateSubformNum());
                for (int i = 1; i < subformModel.getChildren().size(); i++) {
                    ApprovalOptionsModel subModel = subformModel.getChildren().get(i);
                    if (subModel != null) {
                        // Main-record values are bound first, so a field that also matches a row
                        // key ends up with the row value.
                        bindRelationValues(toValueMap(formOptions), 0);
                        bindRelationValues(toValueMap(subModel.getChildren()), 1);
                        addInnerForm(i - 1, subModel.propertiesRowNumber());
                    }
                }
            }
            // Runs whenever options has children, even if no subform child was found.
            recalculate();
        }
    }

    /**
     * Each map in "busitem" becomes one row. Its "rowno" may be an Integer or a numeric String; a
     * non-numeric String throws NumberFormatException, and any other type adds no row, though the
     * values are already bound.
     */
    private void fillFromBillData(Map<String, Object> data) {
        if (childOptions == null) {
            return;
        }
        this.billNo = (String) data.get("billno");
        if (data.containsKey("busitem") && data.get("busitem") instanceof List<?>) {
            List<Map<String, Object>> subBillDataList = new ArrayList<>();
            try {
                // Unchecked cast; the elements are only treated as maps when they are read below.
                subBillDataList = (List<Map<String, Object>>) data.get("busitem");
            } catch (ClassCastException e) {
            }
            for (int i = 0; i < subBillDataList.size(); i++) {
                Map<String, Object> subBillData = subBillDataList.get(i);
                // The whole bill map is passed as the main record on every pass, so relationValues
                // ends up pointing at it.
                bindRelationValues(data, 0);
                bindRelationValues(subBillData, 1);
                Object rowno = subBillData.get("rowno");
                if (rowno instanceof Integer) {
                    addInnerForm(i, (Integer) rowno);
                } else if (rowno instanceof String) {
                    addInnerForm(i, Integer.parseInt((String) rowno));
                }
            }
        }
    }

    /**
     * The new row's position is the child count before it is added, so the third row gets position
     * 2. The first row gets mode 1 and later rows get mode 2.
     */
    private void addInnerForm(int index, int rowNumber) {
        InnerForm innerForm = new InnerForm(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        innerForm.setOptions(this, index == 0 ? 1 : 2, options.propertiesFormula(), container.getChildCount(), editable, deletable, ApprovalOptionsModel.copyForIndex(childOptions, container.getChildCount()));
        innerForm.setRowNumber(rowNumber);
        layoutParams.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        innerForm.setLayoutParams(layoutParams);
        childForms.put(innerForm.getKey(), innerForm);
        container.addView(innerForm);
        int innerFormHeight = context.getResources().getDimensionPixelOffset(R.dimen.approval_child_form_header_height);
        if (parentForm != null) {
            // Counted after put, so the third row scrolls to the container top plus two header
            // heights.
            parentForm.scrollTo(options.getId(), container.getTop() + (childForms.size() - 1) * innerFormHeight);
        }
        markHeightChanged();
    }

    /**
     * Fetches "<type>/<id>" tagged with this element. The progress dialog appears only for a
     * BaseActivity context and is dismissed in onFinish, whether the request succeeds or fails.
     */
    private void loadApprovalDetail(String listItemType, String listItemId) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
        BaseRequest request = PelvaraRestClient.get(String.format("%s/%s", listItemType, listItemId));
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                App.showToast(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> object) {
                super.onSuccess(object);
                if (object != null && object.data != null) {
                    ApprovalDetailModel detailModel = object.data;
                    billNo = detailModel.number;
                    balance = "" + detailModel.balance;
                    // Only the first category is applied; billNo and balance are set first so that
                    // "number" and "balance" keys can use them.
                    applySubformModel(detailModel.categories.get(0));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_btn) {
            if (manualAdd && associateEnabled) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.items(context.getString(R.string.hand_add), context.getString(R.string.auto_create));
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                associateEnabled = false;
                                // Association is turned off first, so later taps go straight to
                                // the inherited manual add.
                                NcChildFormElement.super.onClick(v);
                                break;
                            case 1:
                                // The element id is passed as the key; the result comes back as an
                                // NcAssociateEvent titled with that id.
                                ApprovalAssociateSelectActivity.runActivity(context, true, options.getId(), associateKeys, null);
                                break;
                        }
                    }
                });
                builder.build().show();
            } else {
                if (associateEnabled) {
                    if (ncMode) {
                        int relationNcId = options.propertiesRelationNcId();
                        NcAssociateSelectActivity.runActivity(context, options.getId(), relationNcId);
                    } else {
                        ApprovalAssociateSelectActivity.runActivity(context, true, options.getId(), associateKeys, null);
                    }
                } else {
                    super.onClick(v);
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Handles only events titled with this element's id. A clean event with items loads the first
     * item's detail asynchronously, while a dirty event with extras fills the rows at once. After
     * that the add button is hidden and the same event is reposted under the position title.
     */
    @SuppressWarnings("unused")
    public void onEvent(NcAssociateEvent event) {
        if (event.getTitle().equals(options.getId())) {
            if (!event.isDirty() && !event.getItems().isEmpty()) {
                ApprovalListItem listItem = event.getItems().get(0);
                loadApprovalDetail(listItem.type, listItem.id);
            }
            if (event.isDirty() && !event.getExtras().isEmpty()) {
                fillFromBillData(event.getExtras());
            }

            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
            event.setTitle(options.propertiesPosition());
            EventBus.getDefault().post(event);

            // 将关联主表的值按联动关系分发给对应的配置项
            Iterator<Map.Entry<String, List<String>>> it = linkageKeys.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = it.next();
                List<String> referenceKeyList = entry.getValue();
                for (String referenceKey : referenceKeyList) {
                    if (relationValues.containsKey(referenceKey)) {
                        // The detail request is asynchronous, so on that path relationValues still
                        // holds the previously bound map. Each reference key present posts one
                        // LinkageEvent with refresh false; if an entry has two matching keys, two
                        // events are posted for that target.
                        LinkageEvent linkageEvent = new LinkageEvent(options.getKey(), entry.getKey(), relationValues.get(referenceKey), false);
                        EventBus.getDefault().post(linkageEvent);
                    }
                }
            }
        }

    }

    @Override
    protected void createView() {
        super.createView();
        if (addButton != null) {
            // The add button is shown only when rows can be added and propertiesFormHand is set.
            addButton.setVisibility(addable && options.propertiesFormHand() ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(BuildRelationEvent event) {
        if (!event.getRelations().isEmpty()) {
            // An empty relation map is ignored, so the earlier mapping stays in place.
            linkageKeys = event.getRelations();
        }
    }

    private Map<String, Object> toValueMap(List<ApprovalOptionsModel> keyValues) {
        Map<String, Object> valueMap = new HashMap<>();
        for (ApprovalOptionsModel model : keyValues) {
            // If keys repeat, the later model's value wins.
            valueMap.put(model.getKey(), model.getValue());
        }
        return valueMap;
    }

    /**
     * 关联单据
     *
     */
    private void bindRelationValues(Map<String, Object> keyValueMap, int type) {
        if (type == 0) {
            this.relationValues = keyValueMap;
        }
        for (int i = 0; i < childOptions.getChildren().size(); i++) {
            ApprovalOptionsModel model = childOptions.getChildren().get(i);
            List<String> relationKeys = null;
            if (type == 0) {
                relationKeys = model.propertiesRelationMainKeys();
            } else {
                relationKeys = model.propertiesRelationKeys();
            }
            for (String key : relationKeys) {
                if (keyValueMap.containsKey(key)) {
                    model.setValue(keyValueMap.get(key));
                    break;
                } else if ("number".equals(key)) {
                    model.setValue(billNo);
                } else if ("balance".equals(key)) {
                    model.setValue(balance);
                }
            }
        }
    }
}
