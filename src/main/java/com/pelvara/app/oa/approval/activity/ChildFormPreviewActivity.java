/*
 * Shows one reimbursement item as a form, either only for viewing or editable, and reports an edit
 * or a deletion over EventBus to the element named by elementKey. The launcher packs the model,
 * title, key and two flags into the intent, and onCreate reads them back, with readOnly forcing
 * editing off. showForm rebuilds the form whenever the editing mode changes. The edit button
 * switches from viewing into editing on the first press; the next press submits, merges the values
 * through ReimburseChildCreateActivity.fillItem and posts a MultiEditEvent. The delete button
 * posts a MultiDelEvent, and both paths close the page.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 报销项详情: 只读时仅查看; 否则可修改或删除, 结果交回所在的报销事由(elementKey)
 */
public class ChildFormPreviewActivity extends BaseActivity {

    /**
     * Extra keys shared by navChildFormPreviewActivity and onCreate; a key changed in one place
     * must change in the other.
     */
    private static final String INTENT_MODEL = "_model";
    private static final String INTENT_NAME = "_name";
    private static final String INTENT_KEY = "_key";
    private static final String INTENT_READ_ONLY = "_read_only";
    private static final String INTENT_EDITING = "_editing";

    private BaseForm form;
    private ApprovalOptionsModel model;
    private String elementKey;
    private boolean readOnly;
    /**
     * editing is true only when readOnly is false; onCreate enforces this, and after that only the
     * edit button sets it.
     */
    private boolean editing;

    /**
     * @param editing 打开时即可修改; 否则先查看, 通过"编辑"进入修改
     */
    public static void navChildFormPreviewActivity(Context context, ApprovalOptionsModel model, String name,
                                                   String elementKey, boolean readOnly, boolean editing) {
        Intent intent = new Intent(context, ChildFormPreviewActivity.class);
        intent.putExtra(INTENT_MODEL, model);
        intent.putExtra(INTENT_NAME, name);
        intent.putExtra(INTENT_KEY, elementKey);
        intent.putExtra(INTENT_READ_ONLY, readOnly);
        intent.putExtra(INTENT_EDITING, editing);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_approval);
        initToolbar();
        model = (ApprovalOptionsModel) getIntent().getSerializableExtra(INTENT_MODEL);
        elementKey = getIntent().getStringExtra(INTENT_KEY);
        // A missing extra defaults to read-only, so the page offers edit and delete only when the
        // launcher asks for them.
        readOnly = getIntent().getBooleanExtra(INTENT_READ_ONLY, true);
        // readOnly wins over editing: readOnly=true with editing=true gives editing=false.
        editing = !readOnly && getIntent().getBooleanExtra(INTENT_EDITING, false);
        setTitle(getIntent().getStringExtra(INTENT_NAME));
        // The toolbar and title are already set by now; without a model the page closes before any
        // form is built.
        if (model == null) {
            finish();
            return;
        }
        showForm();
    }

    /**
     * Builds a new form for the current editing flag; called from onCreate and again when the edit
     * button turns editing on.
     */
    private void showForm() {
        FrameLayout container = findViewById(R.id.form_container);
        // The previous form is destroyed before its view is removed, so each rebuild releases the
        // old form.
        if (form != null) {
            form.onDestroy();
        }
        container.removeAllViews();
        form = new BaseForm(this);
        container.addView(form, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        form.onCreate(ApprovalOptionsModel.copy(model), editing);
        // Recreates the menu so the edit button's title matches the new editing flag.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A read-only page adds no edit or delete buttons.
        if (readOnly) {
            return super.onCreateOptionsMenu(menu);
        }
        menu.add(0, R.id.edit, 0, editing ? "确定" : "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.delete, 1, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem edit = menu.findItem(R.id.edit);
        // edit is null on a read-only page, because onCreateOptionsMenu then adds no items.
        if (edit != null) {
            edit.setTitle(editing ? "确定" : "编辑");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // The first press only turns editing on and rebuilds the form; a press while editing
            // submits with checks.
            if (!editing) {
                editing = true;
                showForm();
            } else {
                form.submit(new IFormSubmitListener<FormDataModel>() {
                    @Override
                    public void onSubmit(Map<String, ApprovalOptionsModel> keyMap, FormDataModel value) {
                        // The result starts from the model passed in, not from the form's copy of
                        // it, and the submitted values are written into it.
                        ApprovalOptionsModel edited = ReimburseChildCreateActivity.fillItem(model, value);
                        // The element finds the entry by the suffixed id the model already carries.
                        edited.setId(model.getId());
                        EventBus.getDefault().post(new MultiEditEvent(elementKey, edited));
                        finish();
                    }
                }, true);
            }
            return true;
        }
        if (item.getItemId() == R.id.delete) {
            // Deletion runs no form checks and posts the model exactly as it arrived.
            EventBus.getDefault().post(new MultiDelEvent(elementKey, model));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // form is null if onCreate closed the page early because the model was missing.
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
