/*
 * Ties a CommonFileModel to a java.io.File. The File and path constructors copy the file's name,
 * size, last-modified time and a file URI of its absolute path into the inherited fields; id and
 * type stay null. mFileFrom records whether the file came from the camera or from a normal source,
 * and defaults to normal.
 */
package com.pelvara.app.oa.core.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

public class LocalFileWrapper extends CommonFileModel {

    public static final int FILE_FROM_CAMERA = 1;
    public static final int FILE_FROM_NORMAL = 2;

    private File mLocalFile;

    @Expose
    public int mFileFrom = FILE_FROM_NORMAL;

    public LocalFileWrapper() {
        super();
    }

    public LocalFileWrapper(File file) {
        mLocalFile = file;
        wrap();
    }

    public LocalFileWrapper(String path) {
        mLocalFile = new File(path);
        wrap();
    }

    /**
     * java.io.File reports 0 for length and lastModified when the file does not exist, so length
     * and createdAt become "0" in that case.
     */
    private void wrap() {
        super.name = mLocalFile.getName();
        super.length = String.valueOf(mLocalFile.length());
        super.createdAt = String.valueOf(mLocalFile.lastModified());
        super.url = FileUtils.toUri(mLocalFile.getAbsolutePath());
    }

    public File get() {
        return mLocalFile;
    }

    /**
     * Replaces only the File and does not call wrap(), so the inherited name, length and url still
     * describe the previous file.
     */
    public void set(String path) {
        mLocalFile = new File(path);
    }

    public void set(File file) {
        mLocalFile = file;
    }

    /**
     * The held File's absolute path wins. Without a File, the path part of a file-URI url is used,
     * and otherwise an empty string. For example, after set("/b") the result is "/b" even though
     * url still points at the earlier file.
     */
    public String getPath() {
        return mLocalFile == null ? (FileUtils.isFileUri(super.url) ? Uri.parse(super.url).getPath() : "") : mLocalFile.getAbsolutePath();
    }

    public void setFileFrom(int fileFrom) {
        mFileFrom = fileFrom;
    }

    public boolean isFromCamera() {
        return mFileFrom == FILE_FROM_CAMERA;
    }

    public boolean isFromNormal() {
        return mFileFrom == FILE_FROM_NORMAL;
    }
}
