/*
 * Pairs a file with a display label and an entry kind (NORMAL, HOME or UPFOLDER) for a file list.
 */
package com.pelvara.oa.mail.helper;

import java.io.File;

public class FileListEntry {
    public static final int NORMAL = 0;
    public static final int HOME = 1;
    public static final int UPFOLDER = 2;

    private int type = NORMAL;
    private String label = null;
    private File file = null;
    private boolean isDirectory = false;

    public FileListEntry(int t, File file, String l) {
        type = t;
        this.file = file;
        label = l;
        // Read from disk only once, so later changes on disk are not reflected; a null file throws
        // NullPointerException here.
        isDirectory = file.isDirectory();
    }

    public FileListEntry(int t, File file) {
        // Without an explicit label, the file's own name is shown.
        this(t, file, file.getName());
    }

    public int getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
