/*
 * Holds a single choice as an item index. A SelectDataEvent with this element's key supplies the
 * first selected index, or null when nothing is selected. setViewData looks up that index in the
 * conditionner's items to show its label. EventBus registration lasts from attach to detach.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.SelectDataEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.List;

public class RadioElement extends BaseElement<Integer> {

    List<String> mItems;

    public RadioElement(Context context, String key) {
        super(context, key);
    }


    @Override
    public boolean isElementLegal(Integer data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<Integer> getOnchangeDataListener() {
        return new RadioListener(this);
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

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    public void onEvent(SelectDataEvent event) {
        if (event.getKey().equals(mKey)) {
            // Only the first index is kept: a selection of [2, 0] sets 2. A null or empty
            // selection clears the data.
            if (event.getSelection() != null && event.getSelection().size() != 0) {
                setData(event.getSelection().get(0));
            } else {
                setData(null);
            }
        }
    }

    @Override
    protected void setViewData(Integer data) {

        // Items are read again on each call, and the index must be in range. With items A, B, C
        // and data 2, the text shown is "C".
        mItems = (List<String>) getConditionner().getItems();
        String item = mItems.get(data);


        ((TextView) mTextView).setText(item);
    }

    @Override
    public String getType() {
        return "radio";
    }
}
