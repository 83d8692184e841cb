/*
 * Holds one Previewer that the host app registers to show pictures and files. previewImages and
 * openFile forward to it and do nothing when none is set. getDelegate lets callers tell whether a
 * host has registered one.
 */
package com.lanritor.file.config;

import android.content.Context;

import com.pelvara.app.oa.file.model.FileSource;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 文件模块的配置：图片和文件的预览由宿主通过 {@link Previewer} 提供
 */
public class FileConfig {
    private static final FileConfig INSTANCE = new FileConfig();
    /**
     * Set by the static setPreviewer; a later call replaces it, and null clears it.
     */
    private Previewer previewer;

    public interface Previewer {
        void previewImages(Context context, List<String> urls, List<ImageInfo> infoList, int currentIndex, int totalSize,
                           String targetId, FileSource source, boolean showDelete, boolean canPrint);

        void previewFile(CommonFileModel commonFileModel, FileSource source);
    }

    public static FileConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @return 未设置 Previewer 时为 null
     */
    public static FileConfig getDelegate() {
        // Unlike getInstance, this returns null until a previewer is registered.
        return INSTANCE.previewer == null ? null : INSTANCE;
    }

    public static void setPreviewer(Previewer previewer) {
        INSTANCE.previewer = previewer;
    }

    public void previewImages(Context context, List<String> urls, List<ImageInfo> infoList, int currentIndex, int totalSize,
                              String targetId, FileSource source, boolean showDelete, boolean canPrint) {
        // Without a previewer the call is dropped and the caller is not told.
        if (previewer != null) {
            previewer.previewImages(context, urls, infoList, currentIndex, totalSize, targetId, source, showDelete, canPrint);
        }
    }

    public void openFile(CommonFileModel fileModel, FileSource source) {
        if (previewer != null) {
            previewer.previewFile(fileModel, source);
        }
    }
}
