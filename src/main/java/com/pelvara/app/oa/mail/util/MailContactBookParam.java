/*
 * Holds the contact-book options for picking mail recipients: it extends ContactBookParam with the
 * contacts already chosen and an IMailSelect callback for the result.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.PersonalContact;
import com.lanritor.contact.ContactBookParam;

import java.util.List;

/**
 * 邮箱 选项参数
 */
public class MailContactBookParam extends ContactBookParam {
    public List<PersonalContact> selectedObj;


    public MailContactBookParam() {
        selectedObj = null;
    }

    public IMailSelect mailSelectBack;

    /**
     * Sets up multi-select mode with departments selectable and parentId -2. It stores the given
     * list itself, so later changes to that list are seen through selectedObj.
     */
    public static MailContactBookParam mailBuildMultiSelectParam(String title, List<PersonalContact> selectedObj, final IMailSelect back) {
        MailContactBookParam param = new MailContactBookParam();
        param.title = title;
        param.parentId = -2;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.mailSelectBack = back;
        param.selectedObj = selectedObj;
        return param;
    }

    /**
     * Called with the picked contacts and a selection type when the user confirms a choice.
     */
    public interface IMailSelect {
        boolean onSelect(List<PersonalContact> config, int selectType);
    }

}
