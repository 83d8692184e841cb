/*
 * Builds the cache key for each folder; for example, folder 3 gives mail_list_cache_key_3.
 */
package com.pelvara.app.oa.mail;

/**
 * 邮件模块的常量
 */
public class MailConstant {

    /**
     * 文件夹第一页邮件列表的缓存 key，每个文件夹一份
     */
    public static String getListCacheKey(int folderId) {
        return "mail_list_cache_key_" + folderId;
    }
}
