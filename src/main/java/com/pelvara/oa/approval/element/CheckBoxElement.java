/*
 * Shows a multi-choice answer as text: a SelectDataEvent with this element's key supplies the
 * chosen indices, and setViewData turns each index into its item label and joins the labels with
 * "、". Events arrive only while the view is attached, because EventBus registration starts in
 * onAttachedToWindow and ends in onDetachedFromWindow.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.SelectDataEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.List;

public class CheckBoxElement extends BaseElement<List<Integer>> {

    List<String> mItems;

    public CheckBoxElement(Context context, String key) {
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

    @Override
    protected boolean isArrowVisible() {
        return true;
    }

    @Override
    public String getType() {
        return "checkbox";
    }


    /**
     * Events for other keys are ignored, and a matching event replaces the whole index list.
     */
    public void onEvent(SelectDataEvent event) {
        if (event.getKey().equals(mKey)) {
            setData(event.getSelection());
        }
    }

    @Override
    protected OnDataChangeListener<List<Integer>> getOnchangeDataListener() {

        return new ImageItemLongClickListener(this);

    }

    @Override
    protected void setViewData(List<Integer> data) {

        String result = "";
        if (data == null)
            ((TextView) mTextView).setText(result);
        else {
            // Labels are read again on each call, so every index must be in range of the current
            // items or get throws IndexOutOfBoundsException.
            mItems = (List<String>) getConditionner().getItems();
            StringBuilder sb = new StringBuilder();


            // Indices keep their given order: for items A, B, C and data [2, 0] the builder holds
            // "C、A、" and the trimmed text is "C、A".
            for (Integer index : data) {
                sb.append(mItems.get(index)).append("、");
            }
            // An empty index list leaves the builder empty, so the data is reset to null and the
            // text stays "". A single item with an empty label, which gives just "、", takes the
            // same branch.
            if (sb.toString().endsWith("、") && sb.length() > 1) {
                result = sb.substring(0, sb.length() - 1);
            } else {
                setData(null);

            }

            ((TextView) mTextView).setText(result);
        }

    }

    @Override
    public boolean isElementLegal(List<Integer> data) {
        return true;
    }
}
