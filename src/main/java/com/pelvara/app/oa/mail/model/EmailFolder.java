/*
 * Holds one mail folder's id, name, mail counts and size, parsed from JSON; fromJsonArray builds a
 * list of folders. The name and the unread and marked counts have setters, so a caller can adjust
 * them locally without parsing again. PopAdapter decides which folders to list by their folder id.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailFolder implements Serializable {
    private String folderName;
    private int folderID;
    private int totalNum;
    private int unreadNum;
    private int markedNum;
    /**
     * Kept as the server's string and never parsed into a number here.
     */
    private String totalSize;//邮箱内邮件总大小
    private int subscribe;

    /**
     * Reads through JSONUtils rather than the JsonHelp helper used by the other mail models, with
     * each key mapped to one field.
     */
    public static EmailFolder fromJson(JSONObject jsonFolder) {
        EmailFolder folder = new EmailFolder();
        folder.folderID = JSONUtils.getInt(jsonFolder, "dir_id");
        folder.folderName = JSONUtils.getString(jsonFolder, "name");
        folder.totalNum = JSONUtils.getInt(jsonFolder, "mail_num");
        folder.unreadNum = JSONUtils.getInt(jsonFolder, "unread_num");
        folder.markedNum = JSONUtils.getInt(jsonFolder, "flag_num");
        folder.totalSize = JSONUtils.getString(jsonFolder, "mail_size");
        folder.subscribe = JSONUtils.getInt(jsonFolder, "subscribe");
        return folder;
    }

    /**
     * A null array gives an empty list, and null entries are skipped. A JSONException is logged
     * and stops the loop, but the folders parsed before it are still returned.
     */
    public static ArrayList<EmailFolder> fromJsonArray(JSONArray jsonArray) {
        ArrayList<EmailFolder> folders = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!jsonArray.isNull(i)) {
                        folders.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException o_O) {
                PelvaraLog.error(EmailFolder.class.getName(), o_O.toString());
            }
        }
        return folders;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public int getMarkedNum() {
        return markedNum;
    }

    public int getFolderID() {
        return folderID;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setMarkedNum(int markedNum) {
        this.markedNum = markedNum;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Returned as the raw int read from the subscribe key; it is not interpreted here.
     */
    public int getSubscribe() {
        return subscribe;
    }
}
