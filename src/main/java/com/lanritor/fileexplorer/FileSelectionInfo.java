/*
 * Holds the attachments chosen in the explorer and the maximum number allowed. It travels between
 * fragments as a Serializable argument. Paths are stored as CommonFileModel objects built from
 * local paths. contains and remove compare each model's url with the path passed through
 * FileUtils.toUri.
 */
package com.lanritor.fileexplorer;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description：file selection info for file/list fragment
 */
class FileSelectionInfo implements Serializable, ISelectionInfo<String> {

    int maxCount;
    /**
     * May hold any objects, but only CommonFileModel entries are matched. The list given to
     * setFiles is kept as is, not copied.
     */
    List<Object> filesSelected;

    public static final class Builder {
        private int maxCount;
        private List<Object> filesSelected;

        public FileSelectionInfo build() {
            return new FileSelectionInfo(this);
        }

        Builder setFiles(List<Object> files) {
            this.filesSelected = files;
            return this;
        }

        Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        private Builder() {
        }
    }

    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Starts with a new empty list and takes its limit from FileExplorerActivity.maxCount.
     */
    static FileSelectionInfo newEmptyInstance() {
        FileSelectionInfo.Builder builder = newBuilder();
        builder.setFiles(new ArrayList<>());
        builder.setMaxCount(FileExplorerActivity.maxCount);
        return builder.build();
    }

    /**
     * True only while there is room for one more file. With maxCount 3, two entries give true and
     * three give false; a null list gives false.
     */
    boolean check() {
        return filesSelected != null && filesSelected.size() < maxCount;
    }

    private FileSelectionInfo(Builder builder) {
        maxCount = builder.maxCount;
        filesSelected = builder.filesSelected;
    }

    @Override
    public void add(String o) {
        filesSelected.add(CommonFileModel.fromLocalPath(o));
    }

    @Override
    public boolean contains(String o) {
        String path = FileUtils.toUri(o);
        for (Object object : filesSelected) {
            if (object instanceof CommonFileModel) {
                if (TextUtils.equals(((CommonFileModel) object).url, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String demap(Object value) {
        // Values that are not CommonFileModel map to an empty string.
        if (value instanceof CommonFileModel) {
            return ((CommonFileModel) value).url;
        }
        return "";
    }

    @Override
    public Object map(String value) {
        return CommonFileModel.fromLocalPath(value);
    }

    @Override
    public void remove(String o) {
        String path = FileUtils.toUri(o);
        // Matches are collected first and removed afterwards, so the list is not changed during
        // iteration. Duplicate entries for the same path are all removed.
        List<CommonFileModel> list = new ArrayList<>();
        for (Object object : filesSelected) {
            if (object instanceof CommonFileModel) {
                CommonFileModel fileModel = (CommonFileModel) object;
                if (TextUtils.equals(((CommonFileModel) object).url, path)) {
                    list.add(fileModel);
                }
            }
        }
        filesSelected.removeAll(list);
    }
}
