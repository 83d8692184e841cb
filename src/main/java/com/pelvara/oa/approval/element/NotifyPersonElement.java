/*
 * Keeps the people to notify. A ContactsSelectedEvent with this element's key goes through
 * setSelectData, which keeps the ContactsModel objects in mSelectData and stores their contact ids
 * as the element's data. setViewData resolves those ids back into text with parseContactsResult.
 * setDefaultData turns default ids into models before the base class stores them. Events arrive
 * only while the element is attached.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NotifyPersonElement extends BaseElement<List<String>> {
    /**
     * Holds the models behind the stored ids, in the same order.
     */
    ArrayList<ContactsModel> mSelectData = new ArrayList();

    public NotifyPersonElement(Context context, String key) {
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

    protected void setSelectData(List<ContactsModel> data) {
        // Replaces the previous selection instead of merging with it.
        mSelectData.clear();
        mSelectData.addAll(data);

        if (mData != null) {
            mData.clear();
        }

        // One id per contact in list order. An empty selection sets an empty, non-null id list.
        List<String> newData = new ArrayList();
        for (ContactsModel m : data) {
            newData.add(m.getContactId());
        }

        setData(newData);
    }

    protected void setSelectDataById(List<String> ids) {
        // Appends, so repeated default loads add to the models already held.
        mSelectData.addAll(converContactsList(ids, mContext));
    }

    @Override
    public void setDefaultData(List<String> data) {
        if (data != null) {
            data.size();
        }
        // Models are resolved before the base class receives the ids.
        setSelectDataById(data);
        super.setDefaultData(data);

    }

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    @Override
    public String getType() {
        return "notifyperson";
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<List<String>> getOnchangeDataListener() {
        return new NotifyPersonListener(this);
    }

    @Override
    protected void setViewData(List<String> data) {

        if (data == null)
            ((TextView) mTextView).setText("");
        else {
            String result = parseContactsResult(data, mContext);
            // Empty parsed text resets the data to null, and the field still shows that empty
            // text.
            if (TextUtils.isEmpty(result)) {
                this.setData(null);
            }

            ((TextView) mTextView).setText(result);
        }
    }
}
