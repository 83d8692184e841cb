/*
 * Keeps a contact selection for an "org" field. Lists arrive from ApprovalSelectedEvent or
 * ContactsSelectedEvent, and single contacts from ContactPickedEvent, when the event key matches
 * mKey. Each one goes through setSelectData, which keeps the ContactsModel objects in mSelectData
 * and stores only their contact ids as the element's data. setViewData turns those ids back into
 * display text with parseContactsResult. Default ids are resolved into models before the base
 * class receives them. Events are received only between attach and detach.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ApprovalSelectedEvent;
import com.pelvara.oa.approval.element.event.ContactPickedEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactDepartmentElement extends BaseElement<List<String>> {
    /**
     * Holds the full models behind the selected ids, in the same order as the ids.
     */
    List<ContactsModel> mSelectData = new ArrayList();
    boolean isSingel = false;

    public ContactDepartmentElement(Context context, String key) {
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
        // Replaces the selection, whereas setSelectDataById appends to it.
        mSelectData.clear();
        mSelectData.addAll(data);

        if (mData != null) {
            mData.clear();
        }

        // Ids keep the order of data. An empty contact list gives an empty id list, not null.
        List<String> newData = new ArrayList();
        for (ContactsModel m : data) {
            newData.add(m.getContactId());
        }

        setData(newData);
    }


    protected void setSelectDataById(List<String> ids) {
        // Appends without clearing, so a second setDefaultData call adds its models after those
        // from the first call.
        mSelectData.addAll(converContactsList(ids, mContext));
    }

    @Override
    public void setDefaultData(List<String> data) {
        // Models are resolved before the base class stores the ids.
        setSelectDataById(data);
        super.setDefaultData(data);

    }

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    @Override
    public String getType() {
        return "org";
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

    public void onEvent(ContactPickedEvent event) {
        // A single picked contact is wrapped in a one-element list, so it replaces any earlier
        // selection instead of adding to it.
        if (mKey.equals(event.key)) {
            List<ContactsModel> list = new ArrayList<>();
            list.add(event.contact);
            setSelectData(list);
        }
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<List<String>> getOnchangeDataListener() {
        return new AddImageClickListener(this);
    }

    @Override
    protected void setViewData(List<String> data) {

        if (data == null)
            ((TextView) mTextView).setText("");
        else {

            String result = parseContactsResult(data, mContext);

            // When the ids produce empty text, the data is reset to null and the empty text is
            // still shown.
            if (TextUtils.isEmpty(result)) {
                this.setData(null);
            }

            ((TextView) mTextView).setText(result);
        }
    }
}
