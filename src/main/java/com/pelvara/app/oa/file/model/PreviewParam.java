/*
 * Holds how a set of files is previewed: which files, which one is current, where they came from,
 * the preview mode and the image viewer options. The setters return this so calls can be chained.
 * setPreviewMode reads mFiles and mCurrentFileIndex, so the files and the index should be set
 * before it.
 */
package com.pelvara.app.oa.file.model;

import android.support.annotation.IntDef;

import com.lanritor.file.model.CommonFileModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description:文件预览构造类
 */

public class PreviewParam {

    //文件预览的方式
    public final static int PREVIEW_MODE_NONE = 0;//智能预览
    public final static int PREVIEW_MODE_ONLINE = 1;//在线预览
    public final static int PREVIEW_MODE_DOWNLOAD = 2;//下载预览

    /**
     * Stays PREVIEW_MODE_NONE unless setPreviewMode accepts another value.
     */
    @FilePreviewMode
    public int mPreviewMode = PREVIEW_MODE_NONE;

    //文件预览数据信息-多个文件
    public ArrayList<CommonFileModel> mFiles;

    //文件来源
    public FileSource mFileSource = FileSource.NORMAL;

    //当前的文件
    public int mCurrentFileIndex;

    public ScanImageParam mScanImageParam;

    public static PreviewParam newInstance() {
        return new PreviewParam();
    }

    public PreviewParam addFile(CommonFileModel file) {
        if (mFiles == null) mFiles = new ArrayList<>();
        // A file that fails isValid is dropped without notice. The list is still created, so after
        // any addFile call getFiles returns a list rather than null.
        if (file.isValid()) mFiles.add(file);
        return this;
    }

    public PreviewParam addFiles(Collection<CommonFileModel> files) {
        if (mFiles == null) mFiles = new ArrayList<>();
        // Unlike addFile, this does no isValid filtering.
        mFiles.addAll(files);
        return this;
    }

    public PreviewParam setFileSource(FileSource source) {
        mFileSource = source;
        return this;
    }

    public PreviewParam setCurrentFileIndex(int index) {
        mCurrentFileIndex = index;
        return this;
    }

    public PreviewParam setPreviewMode(int mode) {
        // Holds the current file's URL, or null when there are no files or the index is out of
        // range.
        String url = mFiles != null && mCurrentFileIndex >= 0 && mCurrentFileIndex < mFiles.size() ? mFiles.get(mCurrentFileIndex).url : null;
        if (mode != PREVIEW_MODE_ONLINE || url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
            mPreviewMode = mode;
        }
        return this;
    }

    public PreviewParam setScanImageParam(ScanImageParam param) {
        mScanImageParam = param;
        return this;
    }

    /**
     * 获取文件列表
     */
    public List<CommonFileModel> getFiles() {
        // Null until addFile or addFiles has been called.
        return mFiles;
    }

    /**
     * 获取文件来源
     */
    public FileSource getFileSource() {
        return mFileSource;
    }

    public int getCurrentFileIndex() {
        return mCurrentFileIndex;
    }

    public int getPreviewMode() {
        return mPreviewMode;
    }

    public ScanImageParam getScanImageParam() {
        // When unset, this returns a new default instance each time without storing it, so changes
        // made to it are not kept.
        return mScanImageParam == null ? ScanImageParam.newInstance() : mScanImageParam;
    }

    @IntDef({PREVIEW_MODE_NONE, PREVIEW_MODE_ONLINE, PREVIEW_MODE_DOWNLOAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilePreviewMode {
    }

    public final static class ScanImageParam {

        public ScanImageParam setScanImageMode(int scanImageMode) {
            mScanImageMode = scanImageMode;
            return this;
        }

        public int mScanImageMode = 1;

        public ScanImageParam setKey(String key) {
            mKey = key;
            return this;
        }

        public String mKey;

        public ScanImageParam showOrigin(boolean showOrigin) {
            mShowOriginBtn = showOrigin;
            return this;
        }

        public boolean mShowOriginBtn;

        public ScanImageParam hasOriginBtnChecked(boolean hasOrigin) {
            mHasOriginBtnChecked = hasOrigin;
            return this;
        }

        public boolean mHasOriginBtnChecked;

        public static ScanImageParam newInstance() {
            return new ScanImageParam();
        }
    }
}
