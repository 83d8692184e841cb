package com.pelvara.oa.views;

import android.app.Activity;

/**
 * The administrator's menu of the directory: invite colleagues (0), create a department (1),
 * directory settings (2).
 */
public class MenuPopup extends MenuPopupBase {

    public MenuPopup(Activity activity, OnMenuItemClickListener listener) {
        super(activity, new String[] {"邀请同事", "新建部门", "通讯录设置"}, listener);
    }
}
