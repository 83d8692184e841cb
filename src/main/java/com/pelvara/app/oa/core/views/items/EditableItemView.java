/*
 * Item view whose content is an EditText. A text watcher added in onBindView copies every edit
 * back into the content field, so getContent returns what the user typed, and initView, which
 * rewrites the EditText from content on each setter call, puts back the same text. The remaining
 * methods expose focus, selection, input filters and extra text watchers of the EditText.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.app.oa.R;

public class EditableItemView extends BaseItemView {

    protected EditText mETContent;

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        if (mETContent != null) mETContent.addTextChangedListener(textWatcher);
    }

    public EditText getEditableView() {
        return mETContent;
    }

    public void getFocus() {
        // requestFocus fails on a view that is not focusable, and in touch mode it also needs
        // focusableInTouchMode, so both are enabled first.
        mETContent.setFocusable(true);
        mETContent.setFocusableInTouchMode(true);
        mETContent.requestFocus();
    }

    @Override
    public void initView() {
        super.initView();

        mETContent.setText(content);

        mETContent.setHint(hint);
    }

    @Override
    public void onBindView(ViewGroup view) {
        super.onBindView(view);

        mETContent = findViewById(R.id.et_content);
        mETContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps content in step with typing, and also with text set through
                // setContent(SpannableStringBuilder).
                content = s.toString();
            }
        });
    }

    public void setContent(SpannableStringBuilder content) {
        mETContent.setText(content);
    }

    public void setInputFilter(InputFilter[] filters) {
        // setFilters replaces every existing filter, including a length limit declared in the
        // layout.
        mETContent.setFilters(filters);
    }

    public void setSelection(int index) {
        // The index must lie within the current text length, or TextView throws.
        mETContent.setSelection(index);
    }

    public EditableItemView(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.editable_item_view_layout;
    }

    public EditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int start, int stop) {
        mETContent.setSelection(start, stop);
    }

    public EditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
