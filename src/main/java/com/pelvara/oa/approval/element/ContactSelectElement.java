/*
 * Keeps a "contactSelect" selection of contacts. ApprovalSelectedEvent and ContactsSelectedEvent
 * lists with this element's key both go through setSelectData, which keeps the ContactsModel
 * objects in mSelectData and stores only their contact ids as data. setViewData renders those ids
 * with parseContactsResult. setDefaultData resolves ids into models first and then hands the ids
 * to the base class. Event delivery depends on the element being attached.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ApprovalSelectedEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectElement extends BaseElement<List<String>> {
    /**
     * Holds the models matching the stored ids, in the same order.
     */
    List<ContactsModel> mSelectData = new ArrayList();
    boolean isSingel = false;

    public ContactSelectElement(Context context, String key) {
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

    public void setSingel(boolean isSingel) {
        this.isSingel = isSingel;
    }

    protected void setSelectData(List<ContactsModel> data) {
        // Clears first, so each event replaces the previous selection rather than merging with it.
        mSelectData.clear();
        mSelectData.addAll(data);

        if (mData != null) {
            mData.clear();
        }

        // Builds one id per contact in list order. An empty list leaves the element with an empty,
        // non-null id list.
        List<String> newData = new ArrayList();
        for (ContactsModel m : data) {
            newData.add(m.getContactId());
        }

        setData(newData);
    }


    protected void setSelectDataById(List<String> ids) {
        // Adds to whatever is already selected, so repeated default loads accumulate models.
        mSelectData.addAll(converContactsList(ids, mContext));
    }

    @Override
    public void setDefaultData(List<String> data) {
        setSelectDataById(data);
        super.setDefaultData(data);

    }

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    @Override
    public String getType() {
        return "contactSelect";
    }

    public void onEvent(ApprovalSelectedEvent event) {
        if (event.getKey().equals(mKey))
            setSelectData(event.getContacts());
    }

    public void onEvent(ContactsSelectedEvent event) {
        if (mKey.equals(event.getKey())) {
            setSelectData(event.getContacts());
        }
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<List<String>> getOnchangeDataListener() {
        return new CustomerListener(this);
    }

    @Override
    protected void setViewData(List<String> data) {

        if (data == null)
            ((TextView) mTextView).setText("");
        else {

            String result = parseContactsResult(data, mContext);

            // Empty parsed text resets the data to null, while the field still shows that empty
            // text.
            if (TextUtils.isEmpty(result)) {
                this.setData(null);
            }

            ((TextView) mTextView).setText(result);
        }
    }
}
