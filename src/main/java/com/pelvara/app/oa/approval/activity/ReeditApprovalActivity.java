/*
 * Lets an approver change the editable fields of an approval under review and hands the changed
 * values back over EventBus. The launcher leaves the detail model in the App cache, and onCreate
 * reads it back and builds the form from its first category, with the related data shown but
 * locked. The confirm button submits with checks, posts a FormEditEvent only if the form reports
 * changes, and then closes the page.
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
import com.pelvara.app.oa.approval.event.FormEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 审批中修改表单: 审批人修改可编辑的字段, 确定后把改变的值交回审批详情页, 随审批一起提交
 */
public class ReeditApprovalActivity extends BaseActivity {

    /**
     * Stays null when onCreate finds no usable model; the menu handler and onDestroy check for
     * this.
     */
    private BaseForm form;

    /**
     * The model goes through the App cache, like the detail page's own hand-over, because the
     * whole form is too large for an intent.
     */
    public static void reeditApprovalActivity(Context context, ApprovalDetailModel model) {
        App.putData(ReeditApprovalActivity.class, model);
        context.startActivity(new Intent(context, ReeditApprovalActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_approval);
        initToolbar();
        enableKeyboardAutoHide();
        // The model is read under the class key that reeditApprovalActivity stored it with;
        // anything else, or a model without categories, closes the page with a retry toast.
        Object object = App.getData(ReeditApprovalActivity.class);
        if (!(object instanceof ApprovalDetailModel) || ((ApprovalDetailModel) object).categories == null
                || ((ApprovalDetailModel) object).categories.isEmpty()) {
            App.showToast(getString(R.string.retry_msg_toast));
            finish();
            return;
        }
        ApprovalDetailModel model = (ApprovalDetailModel) object;
        ApprovalOptionsModel options = model.categories.get(0);
        setTitle(model.getTitle());
        form = new BaseForm(this);
        FrameLayout container = findViewById(R.id.form_container);
        container.addView(form, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the first category is edited.
        form.onCreate(options, true);
        form.setAssociateData(model.relate);
        // Related data is shown but cannot be changed here.
        form.setAssociateEditable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // Uses the create pages' menu, with the next-step button relabelled as confirm.
        menu.findItem(R.id.next_step).setTitle("确定");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // form is null when onCreate closed early, so the press then goes to the default handler.
        if (item.getItemId() == R.id.next_step && form != null) {
            form.submit(new IFormSubmitListener<FormDataModel>() {
                @Override
                public void onSubmit(Map<String, ApprovalOptionsModel> keyMap, FormDataModel value) {
                    // Only the changed fields go back; an untouched form changes nothing.
                    if (form.checkChanged()) {
                        EventBus.getDefault().post(new FormEditEvent(form.getChanges()));
                    }
                    finish();
                }
            }, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
