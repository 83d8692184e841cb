/*
 * A horizontal list row with a check box and a text label that implements Checkable, so a
 * containing list can read and set its checked state through the standard interface. The inner
 * check box cannot be toggled directly, so its state changes only through setChecked or toggle,
 * and each change is logged.
 */
package com.pelvara.app.oa.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class ListItemChoiceView extends LinearLayout implements Checkable {

    private CheckBox mCheckBox;
    private TextView mTextView;

    public ListItemChoiceView(Context context) {
        this(context, null);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.list_item_selector);
        // Inflating with attachToRoot set to true adds the layout's children to this view and
        // returns this view, so the lookups below search this row's own children.
        View itemView = LayoutInflater.from(context).inflate(R.layout.search_doc_type_item, this, true);
        mCheckBox = itemView.findViewById(R.id.cb);
        mCheckBox.setEnabled(false); //disable to click by user
        mTextView = (TextView) itemView.findViewById(R.id.tv);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Logs every checked-state change under a tag built from "doc" and the simple class name.
        PelvaraLog.log("doc" + getClass().getSimpleName(), "isChecked " + isChecked);
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public void toggle() {
        // Reads the current box state and goes through setChecked, so a toggle is logged like any
        // other change.
        setChecked(!mCheckBox.isChecked());
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }
}
