/*
 * Edits one existing reimbursement entry on the add-entry screen. onCreate reads the entry,
 * category name, display mode and edit type from the intent. The overrides then supply that entry
 * instead of a new one, switch the layout to an editable amount with a save action, and fill the
 * fields.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.views.DeletableEditText;

public class ReimburseEidtOneActivity extends ReimburseCreateAddOneActivity {

    /**
     * Stays 0 when the "_intent_index" extra is absent, and is reported as the edit type.
     */
    private int index2 = 0;

    private String categoryName;

    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All extras are read before super.onCreate. That way child, intentDisplay and index2 are
        // already set if the base onCreate reaches the overridden methods below.
        if (getIntent().hasExtra("_single_data"))
            child = (ReimburseChildren) getIntent()
                    .getSerializableExtra("_single_data");

        if (getIntent().hasExtra("_category_data"))
            categoryName = getIntent()
                    .getStringExtra("_category_data");

        if (getIntent().hasExtra("_intent_display")) {
            this.intentDisplay = getIntent().getIntExtra("_intent_display", 0);
        }

        if (getIntent().hasExtra("_intent_index"))
            index2 = getIntent().getIntExtra("_intent_index", 0);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected final boolean isEditable() {
        return true;
    }

    @Override
    protected final int getEditType() {
        return index2;
    }

    @Override
    protected final ReimburseChildren createChild() {
        return child;
    }

    @Override
    protected final void setupWheels() {
        /** 正向操作：显示编辑金额布局 **/
        findViewById(R.id.amount_view).setVisibility(View.GONE);
        findViewById(R.id.amount_edit_view).setVisibility(View.VISIBLE);
        // 显示标题
        ((TextView) findViewById(R.id.title)).setText(R.string.edit_template);
        findViewById(R.id.back_panel).setOnClickListener(this);
        /** 正向操作：显示右上角所有内容 **/
        ((TextView) findViewById(R.id.title_action)).setText("保存");
        findViewById(R.id.title_action).setVisibility(View.VISIBLE);
        findViewById(R.id.title_action).setOnClickListener(this);
        findViewById(R.id.category_layout).setClickable(false);
        findViewById(R.id.line).setVisibility(View.GONE);

    }

    @Override
    protected final void bindData() {

        if (null != getChild()) {
            /** 正向操作：编辑金额EditText赋值 **/
            amountInput = (DeletableEditText) findViewById(R.id.amount_edit_view);
            amountInput.setText(getChild().amount);

            // The title line is only rewritten when a category name was passed in.
            if (null != categoryName) {
                titleView = (TextView) findViewById(R.id.title_view);
                /** 正向操作：标题显示 **/
                titleView.setText(categoryName + " > " + getChild().name);
            }
            renderItems();
        }

    }

}
