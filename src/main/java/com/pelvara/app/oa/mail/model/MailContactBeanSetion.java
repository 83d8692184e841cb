/*
 * One letter group of contacts. MailContactDoc opens one for each run of equal first-index letters
 * and appends the contacts to items in sorted order.
 */
package com.pelvara.app.oa.mail.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件联系人按首字母分组，showTitle 为分组标题
 */
public class MailContactBeanSetion {
    public String showTitle;
    public List<MailUserContactBean> items = new ArrayList<>();

    public MailContactBeanSetion(String showTitle) {
        this.showTitle = showTitle;
    }
}
