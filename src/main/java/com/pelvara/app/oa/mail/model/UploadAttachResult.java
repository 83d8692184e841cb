/*
 * Result of an attachment upload: one Item per file, pairing its name with its attachment id.
 * Serializable so it can pass between screens.
 */
package com.pelvara.app.oa.mail.model;

import java.io.Serializable;
import java.util.List;

/**
 * 上传邮件附件的返回
 */
public class UploadAttachResult implements Serializable {
    public List<Item> files;

    public static class Item implements Serializable {
        public String attachFileName;
        public String attachFileId;
    }
}
