/*
 * Lets a form field hold a list of contact or department ids as strings and shows them as text
 * through Contact.buildIdsString. Starting values come from bindOptions, and other elements can
 * push ids in through LinkageEvent. The change listener opens a contact-book picker chosen by the
 * element type, and the picker's callback writes the picked ids back. The element registers on the
 * default EventBus in init and unregisters in onDetachedFromWindow; in read-only mode a tap opens
 * a detail screen with the current ids instead.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalContactBook;
import com.pelvara.app.oa.approval.activity.NotifyDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录 单选 部门选择 多选 element
 */
public class ContactSelectElement extends BaseElement<List<String>, TextView> {

    public ContactSelectElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
    }

    /**
     * Applies only to the "scopeList" type: hides the unit view and shows the notify hint;
     * initViews calls it after the base views exist.
     */
    private void refreshScopeHint(){
        if ("scopeList".equals(getType())){
            unitView.setVisibility(View.GONE);
            TextView firstView = rootView.findViewById(R.id.element_notify_hint);
            firstView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }


    @Override
    protected void bindContent(TextView contentView, List<String> data) {
        // A null list shows as empty text; otherwise the string ids are turned into long ids
        // before being formatted.
        if (data == null) {
            contentView.setText("");
            return;
        }
        contentView.setText(Contact.buildIdsString((Contact.toLongIds(data))));
    }

    @Override
    protected void bindPlaceholder(TextView contentView, String hintText) {
        contentView.setHint(hintText);
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    protected IChangeDataListener<List<String>> createChangeListener() {
        return new ContactSelectOnchangeDataListener();
    }

    /**
     * A list value keeps only its non-empty string entries, and a single non-empty string becomes
     * a one-item list. Any other value, including null, re-sends the ids already held. All of
     * these pass false, unlike the picker callback, which passes true.
     */
    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        if (options == null) {
            return;
        }
        if (options.getValue() instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object o : (List) options.getValue()) {
                if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                    list.add((String) o);
                }
            }
            setDataAndNotify(list, false);
        } else if (options.getValue() instanceof String) {
            String id = (String) options.getValue();
            if (!TextUtils.isEmpty(id)) {
                List<String> list = new ArrayList<>();
                list.add(id);
                setDataAndNotify(list, false);
            }
        } else if (data != null && !data.isEmpty()) {
            setDataAndNotify(data, false);
        }
        // 部门选择默认值
        if (editable && (options.getValue() == null || (options.getValue() instanceof List && ((List) options.getValue()).isEmpty()))) {
            if ("scopeList".equals(getType())) {
                if (null != this.options) {
                    List<Long> defaultIds = this.options.propertiesDefaultScope(true);
                    if (null != defaultIds && defaultIds.size() != 0) {
                        setDataAndNotify(Contact.toStringIds(defaultIds), false);
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshScopeHint();
        // Read-only fields open NotifyDetailActivity with the current id list and the name, or an
        // empty title when name is null; the list is cast to Serializable for the intent extra.
        if (!editable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, NotifyDetailActivity.class);
                    it.putExtra("_intent_data", (Serializable) getData());
                    it.putExtra("_intent_title", name == null ? "" : name);
                    context.startActivity(it);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LinkageEvent event) {
        // Matches when the event value is this element's label, or is "linkage_key_from_position"
        // with this element's position as the event's target position. Refresh events change nothing.
        if (event.getValue().equals(getLabel()) || (event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(options.propertiesPosition()))) {
            Object object = event.getPayload();
            if (event.isRefresh()){
                return;
            }
            // A string payload becomes one id and a list keeps its string entries; any other
            // payload yields an empty list, which clears the field.
            List<String> list = new ArrayList<>();
            if (object instanceof String) {
                list.add((String) object);
            } else if (object instanceof List) {
                for (Object o : (List) object) {
                    if (o instanceof String) {
                        list.add((String) o);
                    }
                }
            }
            setDataAndNotify(list, false);
        }
    }

    public void onEventMainThread(OnContactBookChanged event) {
        // Reloads ids from the option value only when it is a list, keeping every string entry,
        // empty ones included; the data-changed event below is posted in every case.
        if (options != null && options.getValue() != null && options.getValue() instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object o : (List) options.getValue()) {
                if (o instanceof String ) {
                    list.add((String) o);
                }
            }
            setDataAndNotify(list, true);
        }
        EventBus.getDefault().post(ElementChangedEvent.buildDataChangedEvent());
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    /**
     * Ignores the value it receives and opens a picker for the element type; any type other than
     * the four handled opens nothing. Every picker shares selectCallback, which stores the picked
     * long ids as strings with notify set to true.
     */
    private class ContactSelectOnchangeDataListener implements IChangeDataListener<List<String>> {
        @Override
        public void onDataChanged(final List<String> value) {
            ContactBookParam.ISelect selectCallback = new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> ids, int userCount) {
                    setDataAndNotify(Contact.toStringIds(ids), true);
                    return true;
                }
            };
            String key = getType();
            // Single select only when the select type is exactly "0"; a missing option model or
            // select type means multi-select.
            boolean isSingleSelect = options == null || options.propertiesSelectType() == null ? false : "0".equals(options.propertiesSelectType());
            // Both branches start from buildSingleUserSelectParam; the single-select branch starts
            // with nothing preselected, while the multi-select branch turns on bMultiSelect and
            // preselects the held ids.
            if ("contactSelect".equals(key)) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", selectCallback);
                param.bGlobalSearch = false;
                if (isSingleSelect) {
                    ContactBookActivity.runActivity(context, param);
                } else {
                    param.bMultiSelect = true; // for selection
                    if (data != null) param.selectedIds = Contact.toLongIds(data);
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("departmentSelect".equals(key)) {
                if (isSingleSelect) {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = selectCallback;
                    param.bMultiSelect = false;
                    if (data != null) param.selectedIds = Contact.toLongIds(data);
                    ApprovalContactBook.runActivity(context, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildDefaultParam();
                    param.title = "选择部门";
                    param.parentId = -21;
                    param.bSelectMode = true;
                    param.bUserSelectable = false;
                    param.bGlobalSearch = false;
                    param.selectDone = selectCallback;
                    param.bMultiSelect = true;
                    if (data != null) param.selectedIds = Contact.toLongIds(data);
                    ApprovalContactBook.runActivity(context, param);
                }
            } else if ("org".equals(key)) {
                if (isSingleSelect) {
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("通讯录", selectCallback);
                    param.bDepartSelectable = true;
                    ContactBookActivity.runActivity(context, param);
                } else {
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", data == null ? new ArrayList<Long>() : Contact.toLongIds(data), selectCallback);
                    param.parentId = -1;
                    ContactBookActivity.runActivity(context, param);
                }
            } else if ("scopeList".equals(key)) {
                ContactBookParam param = ContactBookParam.buildMultiSelectParam("通讯录", data == null ? new ArrayList<Long>() : Contact.toLongIds(data), selectCallback);
                param.parentId = -1;
                ContactBookActivity.runActivity(context, param);
            }
        }
    }

}
