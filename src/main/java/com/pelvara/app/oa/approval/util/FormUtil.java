/*
 * Finds the form configuration of the page hosting a control by checking which activity the
 * context is, then asking that activity for its form.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;

import com.pelvara.app.oa.approval.activity.BaseDetailActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * 表单工具
 */
public class FormUtil {

    /**
     * 控件所在页面的表单配置(审批详情页或填写页); 其他页面为null
     */
    public static ApprovalOptionsModel getFormModel(Context context) {
        IForm form = null;
        if (context instanceof BaseDetailActivity) {
            form = ((BaseDetailActivity) context).getForm();
        } else if (context instanceof GeneralApprovalActivity) {
            form = ((GeneralApprovalActivity) context).getForm();
        }
        // Any other context leaves form null, and a form that is not a BaseForm also yields null,
        // so callers must handle null.
        return form instanceof BaseForm ? ((BaseForm) form).getFormOptions() : null;
    }
}
