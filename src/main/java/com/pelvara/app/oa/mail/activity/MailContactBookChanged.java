package com.pelvara.app.oa.mail.activity;

/**
 * 邮件个人通讯录更新后发出
 */
public class MailContactBookChanged {
}
