/*
 * Amount input form element: it inflates an amount row once and caches it. It fills the title,
 * hint, unit, required asterisk and stored value from the model, and keeps the typed amount in
 * content. content is the only state read by isEmpty and toElementModel, and the text watcher
 * updates it only while the element is editable. A read-only element shows the value with editing
 * turned off and gets no hint or watcher.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.AmountEditView;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.Utils;

public class AmountElement extends AbstractElement {

    /**
     * Cached row view: createView inflates it only on the first call, and every later call returns
     * the same instance.
     */
    transient View itemView;
    transient AmountEditView amountView;
    /**
     * The current amount text. Null or empty means no value, and isEmpty then reports the element
     * as empty.
     */
    String content;

    public AmountElement(EModel model) {
        super(model);
    }

    @Override
    public View createView(ViewGroup parent) {
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.layout_detail_item_amount, parent, false);
            // bindViews runs only together with a fresh inflation, so model values are applied
            // once per cached view.
            bindViews(parent);
        }
        return itemView;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(content);
    }

    @Override
    public void hideLayout() {
        Utils.highlightView(itemView.findViewById(R.id.title_layout));
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // The current text is sent unchanged, and it is null when nothing was entered or the field
        // was cleared.
        elementModel.simpleContent = content;
        return elementModel;
    }

    private void bindViews(ViewGroup parent) {
        TextView titleText = itemView.findViewById(R.id.element_title);
        titleText.setText(model.getName());

        String notifyHintText = model.getDescribe();
        if (!TextUtils.isEmpty(notifyHintText)) {
            TextView notifyText = itemView.findViewById(R.id.element_notify_hint);
            notifyText.setText(notifyHintText);
            notifyText.setVisibility(View.VISIBLE);
        }

        String unitText = model.getUnitText();
        if (!TextUtils.isEmpty(unitText)) {
            ((TextView) itemView.findViewById(R.id.element_unit)).setText(unitText);
        }

        View requiredFlag = itemView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            requiredFlag.setVisibility(View.VISIBLE);
        } else {
            requiredFlag.setVisibility(View.GONE);
        }

        amountView = itemView.findViewById(R.id.et_data);
        amountView.setVisibility(View.VISIBLE);
        TextView textView = amountView.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setTextColor(parent.getContext().getResources().getColor(R.color.color_333333));
        textView.setHintTextColor(parent.getContext().getResources().getColor(R.color.color_cccccc));

        // A non-empty stored value from the model replaces content; an empty one leaves any
        // earlier content in place.
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }

        if (!TextUtils.isEmpty(content)) {
            amountView.setText(content);
        }

        // Read-only mode shows the value but disables editing and returns before the hint and
        // watcher are set up.
        if (!isEditable()) {
            amountView.setEditable(false);
            return;
        }

        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            amountView.setHint(model.getSimpleProperty());
        }

        amountView.setTextWatcher(new AmountEditView.AmountWatcherListener() {
            @Override
            public void onAmountChanged(String value) {
                // Clearing the field resets content to null, so isEmpty reports true again.
                if (value == null || TextUtils.isEmpty(value)) {
                    content = null;
                } else {
                    content = value;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
