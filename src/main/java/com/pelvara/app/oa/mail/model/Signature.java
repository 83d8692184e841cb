/*
 * Signature settings, where defaultId names one entry of signatureData by its id.
 */
package com.pelvara.app.oa.mail.model;

import java.util.List;

/**
 * 邮件签名设置：签名列表及默认签名 id
 */
public class Signature {
    public String defaultId;
    public List<SignatureItem> signatureData;
}
