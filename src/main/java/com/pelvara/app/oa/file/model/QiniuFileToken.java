/*
 * Serializable holder for an upload token, the storage key to use and the server time as a long.
 */
package com.pelvara.app.oa.file.model;

import java.io.Serializable;

/**
 * files/qiniu/token 返回的上传凭证：key 为七牛存储的文件名，createdAt 为服务器时间
 */
public class QiniuFileToken implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;

    public String uptoken;

    public long createdAt;
}
