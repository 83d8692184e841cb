/*
 * Carries the files picked in the local file explorer, together with the key that the receiving
 * screen matches against its own.
 */
package com.lanritor.fileexplorer;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 本地文件选择结果，key 标明由哪个界面接收
 */
public class LocalFileEvent {
    private String key;
    private List<CommonFileModel> files;

    public LocalFileEvent(String key, List<CommonFileModel> files) {
        this.key = key;
        this.files = files;
    }

    public String getKey() {
        return key;
    }

    public List<CommonFileModel> getFiles() {
        return files;
    }
}
