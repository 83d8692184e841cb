package com.pelvara.oa.mvp.view;

import com.pelvara.oa.dao.MyFile;

import java.util.List;
import java.util.Map;

/**
 * The schedule create/edit form as its presenter sees it.
 */
public interface ScheduleView {

    /** Adds rows for these files. */
    void showFiles(List<MyFile> files);

    /** Adds these images (urls or local paths). */
    void showImages(List<String> images);

    /** Shows exactly these images. */
    void refreshImages(List<String> images);

    /**
     * The attachments are ready to be saved with the schedule: "_@image" the image ids
     * (List&lt;String&gt;), "_@file" the files (List&lt;MyFile&gt;).
     */
    void onDataReceive(Map<String, Object> data);
}
