package com.pelvara.app.oa.mail.model;

/**
 * contact/getCrmEmails.do 的返回，email 为数据
 */
public class MailHttpResponse<T> {
    public T email;
}
