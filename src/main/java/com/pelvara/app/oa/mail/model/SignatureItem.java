/*
 * One signature; its id is what Signature.defaultId refers to.
 */
package com.pelvara.app.oa.mail.model;

/**
 * 一条邮件签名
 */
public class SignatureItem {
    public String id;
    public String content;
}
