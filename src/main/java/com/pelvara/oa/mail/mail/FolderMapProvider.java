/*
 * Serializable holder of the names of an account's standard mail folders plus a domain. All fields
 * are public and set directly, and toString joins the folder names one per line.
 */
package com.pelvara.oa.mail.mail;

import java.io.Serializable;

/**
 * 用于邮箱文件夹获取
 */
public class FolderMapProvider implements Serializable {
    private static final long serialVersionUID = 5524298170473023079L;
    public String inboxFolderName;
    public String sentFolderName;
    public String draftsFolderName;
    public String spamFolderName;
    public String trashFolderName;
    public String starredFolderName;
    public String domain;

    @Override
    public String toString() {
        // The order is inbox, starred, sent, drafts, spam, trash; domain is left out, and an unset
        // field prints as "null".
        return inboxFolderName + "\n" +
                starredFolderName + "\n" +
                sentFolderName + "\n" +
                draftsFolderName + "\n" +
                spamFolderName + "\n" +
                trashFolderName;
    }

}
