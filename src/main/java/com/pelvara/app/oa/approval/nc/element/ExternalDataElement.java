/*
 * Wraps one concrete form control chosen by the options' external type. When editable, it fetches
 * data for that control from a server action during construction. The reply's data and value
 * fields are posted on the EventBus as LinkageEvents, addressed to the inner control's label. The
 * value event is sent only when defaults are wanted and no saved value exists. Most IElement calls
 * are forwarded to the inner control, while the key, options and view cache stay here.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AmountEditElement;
import com.pelvara.app.oa.approval.element.CheckBoxElement;
import com.pelvara.app.oa.approval.element.ContactSelectElement;
import com.pelvara.app.oa.approval.element.DateTimeElement;
import com.pelvara.app.oa.approval.element.SelectElement;
import com.pelvara.app.oa.approval.element.TextEditElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部数据元素
 */

public class ExternalDataElement implements IElement<Object> {
    private Context context;
    private ApprovalOptionsModel options;

    private View view;
    /**
     * Stays null for an external type the switch does not list.
     */
    private IElement element;
    /**
     * Id, else options key, read before initElement can copy the id into an empty key.
     */
    private String key;
    /**
     * Cleared when a saved value exists, so a server value event does not replace it.
     */
    private boolean needDefaultValue = true;
    private boolean readOnly;

    public ExternalDataElement(Context context, ApprovalOptionsModel options, boolean readOnly) {
        this.context = context;
        this.options = options;
        this.readOnly = readOnly;
        this.key = TextUtils.isEmpty(options.getId()) ? options.getKey() : options.getId();
        initElement();
    }

    /**
     * Posts a non-null data field as a data event. Posts a non-null value field as a value event
     * only when the options ask for a default and no saved value was given. Both events use the
     * options key as type and the inner control's label.
     */
    @SuppressWarnings("unchecked")
    private void handleResponseData(Map<String, Object> data) {
        if (data.containsKey("data") && null != data.get("data")) {
            EventBus.getDefault().post(new LinkageEvent(options.getKey(), element.getLabel(), data.get("data"), true));
        }
        if (data.containsKey("value") && null != data.get("value") && options.propertiesNeedDefaultValue() && needDefaultValue) {
            EventBus.getDefault().post(new LinkageEvent(options.getKey(), element.getLabel(), data.get("value"), false));
        }
    }

    private void initElement() {
        if (this.options.getValue() != null) {
            needDefaultValue = false;
        }
        // The inner controls read the options key, so an empty key is filled from the id before
        // any control is built.
        if (TextUtils.isEmpty(this.options.getKey())) {
            this.options.setKey(this.options.getId());
        }
        // In read-only mode the forbidden flag copies the read-only flag.
        if (readOnly) {
            options.setPropertiesForbidden(options.propertiesReadOnly());
        }
        // The contact, department, org and scope list types use a tree picker only when
        // selectByTree is set; externalSelect always does.
        switch (options.propertiesExternalType()) {
            case "amount":
                this.element = new AmountEditElement(context, this.options, readOnly);
                break;
            case "url":
            case "textarea":
                this.element = new TextEditElement(context, this.options, readOnly);
                break;
            case "number":
                this.element = new TextEditElement(context, this.options, readOnly, true);
                break;
            case "date":
            case "time":
            case "datetime":
                this.element = new DateTimeElement(context, this.options, readOnly);
                break;
            case "period":
                this.element = new TimeGroupElement(context, this.options, readOnly);
                break;
            case "contactSelect":
            case "departmentSelect":
            case "org":
            case "scopeList":
                if (options.propertiesSelectByTree()) {
                    this.element = new TreeSelectionElement(context, options, readOnly);
                } else {
                    this.element = new ContactSelectElement(this.context, this.options, readOnly);
                }
                break;
            case "radio":
                this.element = new SelectElement(context, this.options, readOnly);
                break;
            case "checkbox":
                this.element = new CheckBoxElement(context, this.options, readOnly);
                break;
            case "externalSelect":
                this.element = new TreeSelectionElement(context, this.options, readOnly);
                break;
        }
        // Editable mode fetches external data once, during construction.
        if (!readOnly) {
            requestExternalData();
        }
    }

    private void buildView() {
        // The inner control's view is used as is, with no wrapper.
        this.view = element.getView();
    }

    /**
     * Runs only when the actions name no target keys. The path is the tag, else "access/func/"
     * plus label, and with neither nothing is sent. The body is always an empty JSON object, so
     * the reply depends only on the path.
     */
    private void requestExternalData() {
        Actions actions = options.propertiesActions();
        if (actions.getKeys().isEmpty()) {
            String actionPath;
            if (!TextUtils.isEmpty(actions.getTag())) {
                actionPath = actions.getTag();
            } else if (!TextUtils.isEmpty(actions.getLabel())) {
                actionPath = String.format("access/func/%s", actions.getLabel());
            } else {
                actionPath = "";
            }
            if (!"".equals(actionPath)) {
                PostRequest request = PelvaraRestClient.post(actionPath);
                request.tag(context);
                request.body("{}");
                request.execute(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(WbgResponse<Map<String, Object>> response) {
                        super.onSuccess(response);
                        if (null != response && null != response.data) {
                            // Status "0" means success. Otherwise an optional message is shown as
                            // a short toast.
                            if ("0".equals(response.data.get("status"))) {
                                Map<String, Object> responseData;
                                try {
                                    // A non-map data field becomes an empty map, which posts
                                    // nothing; a missing or null data field is skipped.
                                    responseData = (Map<String, Object>) response.data.get("data");
                                } catch (ClassCastException e) {
                                    responseData = new HashMap<>();
                                }
                                if (null != responseData) {
                                    handleResponseData(responseData);
                                }
                            } else if (response.data.containsKey("message")) {
                                String message = (String) response.data.get("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        if (view == null) {
            buildView();
        }
        return view;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return options;
    }

    @Override
    public boolean isValid() {
        return element.isValid();
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        element.setOnDataChangedListener(onDataChangedListener);
    }

    @Override
    public String getLabel() {
        return element.getLabel();
    }

    @Override
    public Object getData() {
        return element.getData();
    }

    @Override
    public String getKey() {
        // Empty when the id was empty and the options key was null.
        return key == null ? "" : key;
    }

    @Override
    public String getType() {
        // Unlike the other forwarding methods, this one returns "" when no inner control was
        // created.
        return element != null ? element.getType() : "";
    }

    @Override
    public boolean isEmpty() {
        return element.isEmpty();
    }
}
