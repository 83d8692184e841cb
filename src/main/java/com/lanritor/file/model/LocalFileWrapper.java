/*
 * Wraps a device File as a CommonFileModel. Once a file is set, wrap() copies its name, size,
 * modification time and file URI into the inherited fields. String input is first resolved to a
 * File, and null or empty input leaves the wrapper without a file. A separate flag records whether
 * the file came from the camera or elsewhere.
 */
package com.lanritor.file.model;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.utils.PhotoUtils;

import java.io.File;

public class LocalFileWrapper extends CommonFileModel {
    /**
     * Stays null until a file is set; length() and getPath() fall back to other values while it is
     * null.
     */
    private File mLocalFile;
    public static final int FILE_FROM_CAMERA = 1;
    public static final int FILE_FROM_NORMAL = 2;
    /**
     * Any value other than the two constants makes both isFromCamera and isFromNormal return
     * false.
     */
    public int mFileFrom = FILE_FROM_NORMAL;

    @Override
    public boolean isLocalFile() {
        return true;
    }

    /**
     * Returns null only for a null or empty path. A non-empty path gives a wrapper even when no
     * file exists there.
     */
    public static LocalFileWrapper from(String localPath) {
        File file = resolveToFile(localPath);
        if (file == null) {
            return null;
        } else {
            return new LocalFileWrapper(file);
        }
    }

    public LocalFileWrapper() {
    }

    public LocalFileWrapper(File localFile) {
        initFromFile(localFile);
    }

    public LocalFileWrapper(String localPath) {
        File file = resolveToFile(localPath);
        initFromFile(file);
    }

    /**
     * Both setters ignore a null file or an empty path, so earlier values stay in place.
     */
    public void set(File localFile) {
        if (localFile != null) {
            initFromFile(localFile);
        }
    }

    public void set(String localPath) {
        File file = resolveToFile(localPath);
        if (file != null) {
            initFromFile(file);
        }
    }

    private void initFromFile(File localFile) {
        if (localFile == null) {
            return;
        }
        mLocalFile = localFile;
        wrap();
    }

    /**
     * If PhotoUtils.ensureLocalPath gives back no path, the input itself is used as the path.
     */
    private static File resolveToFile(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }

        //如果是 uri 形式
        String filepath = PhotoUtils.ensureLocalPath(null, localPath);
        if (TextUtils.isEmpty(filepath)) {
            filepath = localPath;
        }
        return new File(filepath);
    }

    /**
     * The length and createdAt text are captured once, here. length() reads the file again on each
     * call, so the two can differ if the file changes afterwards.
     */
    private void wrap() {
        name = mLocalFile.getName();
        length = String.valueOf(mLocalFile.length());
        createdAt = String.valueOf(mLocalFile.lastModified());
        url = FileUtils.toUri(mLocalFile.getAbsolutePath());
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

    @Override
    public long length() {
        return mLocalFile != null ? mLocalFile.length() : 0;
    }

    /**
     * Without a file, this returns the path part of the url when it is a file URI, and an empty
     * string otherwise.
     */
    @Override
    public String getPath() {
        if (mLocalFile == null) {
            return FileUtils.isFileUri(url) ? Uri.parse(url).getPath() : "";
        }
        return mLocalFile.getAbsolutePath();
    }

    public File get() {
        return mLocalFile;
    }
}
