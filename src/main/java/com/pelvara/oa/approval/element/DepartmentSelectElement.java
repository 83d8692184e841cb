/*
 * Keeps a department selection. ContactsSelectedEvent lists and single ContactPickedEvent contacts
 * with this element's key go through setSelectData, which keeps the ContactsModel objects in
 * mSelectData and stores their contact ids as data. setViewData turns the ids back into text with
 * parseContactsResult. Default ids are resolved to models before the base class stores them.
 * Events arrive only while the element is attached and registered on the EventBus.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ContactPickedEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectElement extends BaseElement<List<String>> {

    /**
     * Holds the models behind the current ids, in the same order.
     */
    ArrayList<ContactsModel> mSelectData = new ArrayList();
    boolean isSingle = false;

    public DepartmentSelectElement(Context context, String key) {
        super(context, key);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    public void onEvent(ContactsSelectedEvent event) {
        if (mKey.equals(event.getKey())) {
            setSelectData(event.getContacts());
        }
    }

    public void onEvent(ContactPickedEvent event) {
        if (mKey.equals(event.key)) {
            List<ContactsModel> list = new ArrayList<>();
            // A null picked contact gives an empty list, so the selection is cleared to an empty
            // id list instead of failing in getContactId.
            if (event.contact != null)
                list.add(event.contact);
            setSelectData(list);
        }
    }

    protected void setSelectData(List<ContactsModel> data) {
        // Replaces the earlier selection; only setSelectDataById appends.
        mSelectData.clear();
        mSelectData.addAll(data);

        if (mData != null) {
            mData.clear();
        }

        // Ids follow the contacts' order. No contacts gives an empty list, not null.
        List<String> newData = new ArrayList();
        for (ContactsModel m : data) {
            newData.add(m.getContactId());
        }

        setData(newData);
    }

    protected void setSelectDataById(List<String> ids) {
        // Does not clear first, so a second setDefaultData call adds its models after those
        // already held.
        mSelectData.addAll(converContactsList(ids, mContext));
    }

    @Override
    public void setDefaultData(List<String> data) {
        // mSelectData is filled before the base class gets the ids.
        setSelectDataById(data);
        super.setDefaultData(data);

    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    @Override
    public String getType() {
        return "departmentSelect";
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<List<String>> getOnchangeDataListener() {
        return new DepartmentSelectListener(this);
    }


    @Override
    protected void setViewData(List<String> data) {

        if (data == null)
            ((TextView) mTextView).setText("");
        else {

            String result = parseContactsResult(data, mContext);

            // When the ids give empty text, the data is reset to null, and the empty text is still
            // shown.
            if (TextUtils.isEmpty(result)) {
                this.setData(null);
            }
            ((TextView) mTextView).setText(result);
        }
    }

}
