/*
 * Displays fixed read-only text from the options model and lets a LinkageEvent replace it while
 * the form is open. It registers on EventBus in its constructor and unregisters in
 * onDetachedFromWindow. The view is inflated on first use, either by getView or by a matching
 * event. It never blocks the form: it is always valid, never empty and returns an empty string as
 * its data.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;

import de.greenrobot.event.EventBus;

/**
 * OA read-only text element.
 */

public final class ReadTextElement implements IElement<String> {

    private Context context;
    private ApprovalOptionsModel model;
    private View rootView;
    private TextView valueView;
    /**
     * Fixed to the model id at construction; a later setModel does not change it.
     */
    private String key;

    public ReadTextElement(Context context, ApprovalOptionsModel model) {
        this.key = model.getId();
        this.context = context;
        setModel(model);
        registerEventBus();
    }

    /**
     * Built lazily on the first getView call, with a bottom margin. Text is set only when the
     * model has a non-empty value.
     */
    private void createLayout() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.approval_readonly_layout, null);
        valueView = rootView.findViewById(R.id.text);
        // Lets the user select and copy the displayed text.
        valueView.setTextIsSelectable(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds only a bottom margin, using the approval_10dp_ dimension.
        params.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp_));
        if (this.model != null && this.model.propertiesValue() != null && !TextUtils.isEmpty(this.model.propertiesValue())) {
            valueView.setText(this.model.propertiesValue());
        }

        rootView.setLayoutParams(params);
    }

    @Override
    public View getView() {
        if (rootView == null) {
            createLayout();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return this.model;
    }

    @Override
    public String getLabel() {
        // Falls back to toString when the id is empty, so the label is never empty; LinkageEvent
        // values are compared against it.
        return TextUtils.isEmpty(model.getId()) ? toString() : model.getId();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getType() {
        return model == null ? "" : model.getType();
    }

    /**
     * No listener is kept, so text changes made by LinkageEvent are not reported.
     */
    @Override
    public void setOnDataChangedListener(OnDataChangedListener changedListener) {

    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
    }

    @Override
    public String getData() {
        return "";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    /**
     * 联动事件
     */
    public void onEvent(LinkageEvent event) {
        // The element reacts when the event value equals its label. It also reacts when the value
        // is "linkage_key_from_position" and the event's target position equals this element's position.
        if (!event.getValue().equals(getLabel()) && !(event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(this.model.propertiesPosition()))) {
            return;
        }

        if (event.getPayload() instanceof String) {
            // An event can arrive before getView, so the layout is built here to have a view to
            // update; getView later returns the same rootView. Payloads that are not strings are
            // ignored.
            if (valueView == null) {
                createLayout();
            }
            valueView.setText((String) event.getPayload());
        }
    }
}
