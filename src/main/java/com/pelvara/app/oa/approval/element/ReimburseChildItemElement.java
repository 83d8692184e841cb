/*
 * Represents one reimbursement item row whose view the shared AmountSimplification creates and
 * binds. Tapping the row opens ChildFormPreviewActivity with the item model, section name, key and
 * readOnly flag. getData and getOptionsModel both stamp the model's date with the current epoch
 * milliseconds before returning it. The constructor and onDetachedFromWindow only write log lines.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.approval.activity.ChildFormPreviewActivity;
import com.pelvara.app.oa.approval.base.AmountSimplification;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * 报销项目单行Item
 */

public class ReimburseChildItemElement implements IElement<ApprovalOptionsModel>, View.OnClickListener{
    private View rootView;
    private Context context;
    private ApprovalOptionsModel model;
    private String name;
    private String elementKey;
    private boolean readOnly;

    private LayoutInflater inflater;
    private AmountSimplification amountHelper;

    public ReimburseChildItemElement(Context context, AmountSimplification helper, ApprovalOptionsModel model, String name,
                                     String elementKey, boolean readOnly) {
        this.context = context;
        amountHelper = helper;
        this.model = model;
        this.name = name;
        this.elementKey = elementKey;
        this.readOnly = readOnly;
        inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        logAttach();
    }

    /**
     * The row view is the click target, so a tap anywhere on it opens the preview.
     */
    private void createView() {
        if (amountHelper != null) {
            // With no helper the view stays null and getView returns null.
            rootView = amountHelper.createView(inflater, model);
            rootView.setOnClickListener(this);
        }
    }

    @Override
    public View getView() {
        if (rootView == null) createView();
        return rootView;
    }

    @Override
    public String getType() {
        return "childformitem";
    }

    /**
     * Each call overwrites the date, so two reads of the same item can return different dates; the
     * section's updateTotal triggers this through getData.
     */
    @Override
    public ApprovalOptionsModel getOptionsModel() {
        // 重新填写发生日期
        if (model != null) {
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    /**
     * isEmpty is always false and isValid always true, so a row never blocks its section.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getLabel() {
        // Falls back to the object's toString when the id is empty.
        return !TextUtils.isEmpty(model.getId()) ? model.getId() : toString();
    }

    @Override
    public String getKey() {
        // An empty string stands in for a null model.
        return model == null ? "" : model.getId();
    }

    /**
     * Later clicks and reads use the new model, because onClick and getData read this field.
     */
    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
        if (amountHelper != null) {
            // bindView receives a null view if getView has not been called yet.
            amountHelper.bindView(rootView, model);
        }
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public ApprovalOptionsModel getData() {
        // 重新填写发生日期
        if (model != null) {
            model.setDate(String.valueOf(System.currentTimeMillis()));
        }
        return model;
    }

    @Override
    public void onDetachedFromWindow() {
        PelvaraLog.log(ReimburseChildItemElement.class, "detach");
    }

    public void logAttach() {
        PelvaraLog.log(ReimburseChildItemElement.class, "attach");
    }

    @Override
    public void onClick(View v) {
        ChildFormPreviewActivity.navChildFormPreviewActivity(context, model, name, elementKey, readOnly, false);
    }
}
