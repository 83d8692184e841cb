/*
 * Serializable holder for one file row. Every field is set in a constructor and only read
 * afterwards, and several getters return the same field under two names.
 */
package com.pelvara.uicomp.widget.DeleteableListView;

import java.io.Serializable;

/**
 * One file row of DeleteableListView and AttachmentView: name, size, icon, the file's id and url,
 * and whether a local copy exists.
 */
public class FileItem implements Serializable {

    private String name;
    /**
     * Kept as the text it was given; nothing here parses it into a number.
     */
    private String size;
    private long recordId;
    private int iconRes;
    private String fileId;
    private String url;
    private boolean downloaded;

    public FileItem(String name, String size, int iconRes, String fileId, String url, boolean downloaded) {
        this.name = name;
        this.size = size;
        this.iconRes = iconRes;
        this.fileId = fileId;
        this.url = url;
        this.downloaded = downloaded;
    }

    /**
     * Sets downloaded to false and stores recordId; the other constructor leaves recordId at 0.
     */
    public FileItem(String name, String size, long recordId, int iconRes, String fileId, String url) {
        this(name, size, iconRes, fileId, url, false);
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    /** The size in bytes, as text. */
    public String getSize() {
        return size;
    }

    /**
     * Returns the same text as getSize, not a number.
     */
    public String getLength() {
        return size;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getFileid() {
        return fileId;
    }

    /**
     * Alias of getFileid; in the same way getUrl returns the same field as getRemotesrc.
     */
    public String getId() {
        return fileId;
    }

    public String getRemotesrc() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
