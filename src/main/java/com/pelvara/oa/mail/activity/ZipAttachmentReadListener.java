/*
 * Single-method callback reporting that an unpack completed successfully.
 */
package com.pelvara.oa.mail.activity;

public interface ZipAttachmentReadListener {

    public void unpackSuccess();
}
