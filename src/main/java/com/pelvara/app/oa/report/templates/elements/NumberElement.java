/*
 * Renders an editable or read-only numeric field whose value lives in the content string.
 * createView inflates and binds once, after loadContent seeds content from the model's simple
 * content. In editable mode a text watcher keeps content in step with the input, and isEmpty and
 * toElementModel read only content, treating null or empty as no value.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Description： 数值元素
 */
public class NumberElement extends AbstractElement {
    transient View rootView;
    String content;
    /**
     * Decimal numbers: the number class combined with the decimal flag, applied only to editable
     * fields.
     */
    int inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;

    public NumberElement(EModel model) {
        super(model);
    }

    private void loadContent() {
        // An empty model value leaves content as it was, so a value already held is not wiped.
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }
    }

    private void bindViews() {
        TextView title = rootView.findViewById(R.id.element_title);
        title.setText(model.getName());

        // The unit text, not the description, fills the hint line under the title.
        String describe = model.getUnitText();
        if (!TextUtils.isEmpty(describe)) {
            TextView hintView = rootView.findViewById(R.id.element_notify_hint);
            hintView.setText(describe);
            hintView.setVisibility(View.VISIBLE);
        }

        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        EditText textView = rootView.findViewById(R.id.et_data);
        textView.setText(content);
        textView.setVisibility(View.VISIBLE);
        // Read-only fields place the cursor at the end, disable the input and return before the
        // input type and watcher are set, so content never changes there.
        if (!isEditable()) {
            textView.setSelection(textView.length());
            textView.setEnabled(false);
            return;
        }
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            textView.setHint(model.getSimpleProperty());
        }
        textView.setInputType(inputType);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared text becomes null, so isEmpty() and toElementModel() treat it as no
                // value.
                if (TextUtils.isEmpty(s.toString())) {
                    content = null;
                } else {
                    content = s.toString();
                }
            }
        });

    }

    /**
     * Inflation, loading and binding happen only on the first call; later calls return the same
     * view.
     */
    @Override
    public View createView(ViewGroup container) {
        if (null == rootView) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, container, false);
            loadContent();
            bindViews();
        }
        return rootView;
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // With no value, simpleContent is left at whatever ElementModel starts with.
        if (!TextUtils.isEmpty(content))
            elementModel.simpleContent = content;
        return elementModel;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(content);
    }

    @Override
    public void hideLayout() {
        if (null != rootView)
            Utils.highlightView(rootView.findViewById(R.id.title_layout));
    }
}
