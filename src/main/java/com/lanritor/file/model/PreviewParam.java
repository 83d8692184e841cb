/*
 * Collects the settings for a file preview: the files, the starting index, the source, the mode, a
 * title and the image-scan options. Every setter returns this, so calls can be chained from
 * create(). setPreviewMode reads files and index, so both must be set before it is called.
 */
package com.lanritor.file.model;

import android.text.TextUtils;

import com.pelvara.app.oa.file.model.FileSource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PreviewParam {

    public FileSource source = FileSource.NORMAL;
    public ArrayList<CommonFileModel> files;
    /**
     * Position within files of the file shown first; setPreviewMode checks the file at this
     * position.
     */
    public int index;
    @FilePreviewMode
    public int previewMode = 0;
    public String title;
    public ScanImageParam scanImageParam;
    public boolean flag;
    public PreviewParam() {
    }

    public static PreviewParam create() {
        return new PreviewParam();
    }

    /**
     * Creates the list on first use. A record is added only if its isValid() accepts it, and a
     * null record throws.
     */
    public PreviewParam addFile(CommonFileModel data) {
        if (files == null) {
            files = new ArrayList<>();
        }
        if (data.isValid()) {
            files.add(data);
        }
        return this;
    }

    /**
     * Unlike addFile, this adds entries without the isValid check. dataList must not be null.
     */
    public PreviewParam addFiles(Collection<CommonFileModel> dataList) {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.addAll(dataList);
        return this;
    }

    public int getIndex() {

        return index;
    }

    public FileSource getSource() {
        return source;
    }

    public List<CommonFileModel> getFiles() {
        return files;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    /**
     * When nothing is set, each call returns a new default object that is not stored. Changes to
     * it are lost unless it is assigned to scanImageParam.
     */
    public ScanImageParam getScanImageParam() {
        if (scanImageParam == null) {
            return ScanImageParam.create();
        }
        return scanImageParam;
    }

    public PreviewParam setIndex(int index) {
        this.index = index;
        return this;
    }

    public PreviewParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public PreviewParam setSource(FileSource source) {
        this.source = source;
        return this;
    }

    /**
     * Mode 1 is applied only when the file at index has an http or https URL; any other value is
     * applied as given. Files and index must be set before this call; an index outside files
     * throws.
     */
    public PreviewParam setPreviewMode(int previewMode) {
        if (previewMode == 1) {
            //扫描预览的时候，当前文件必须是线上的地址
            if (files != null &&
                    !TextUtils.isEmpty(files.get(index).url) &&
                    (files.get(index).url.startsWith("https://") || files.get(index).url.startsWith("http://"))) {
                PreviewParam.this.previewMode = previewMode;
            }
        } else {
            PreviewParam.this.previewMode = previewMode;
        }
        return this;
    }

    /**
     * A source-retained marker for the previewMode field; it has no members and no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilePreviewMode {
    }

    public static final class ScanImageParam {

        /**
         * Defaults to 1 until it is set.
         */
        @ScanImageMode
        public int scale = 1;
        public boolean showThumbnail;
        public boolean saveEnabled;
        public String text;

        public static ScanImageParam create() {
            return new ScanImageParam();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanImageMode {
    }
}
