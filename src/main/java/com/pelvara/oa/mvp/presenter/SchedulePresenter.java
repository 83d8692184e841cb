package com.pelvara.oa.mvp.presenter;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.oa.dao.MyFile;

import java.util.List;

/**
 * Presenter of the schedule create/edit form: keeps the attachments. pendingImages (local paths)
 * and pendingFiles (local paths) are the ones chosen but not uploaded yet; uploadAttachments
 * sends them and then hands every attachment to the view (ScheduleView.onDataReceive).
 */
public abstract class SchedulePresenter {

    /** Request code of the file chooser. */
    public static final int REQUEST_FILES = 0x001;
    /** Request code of the picture chooser. */
    public static final int REQUEST_IMAGES = 0x002;

    /** Keys of the attachment map handed to ScheduleView.onDataReceive (and posted on the event bus). */
    public static final String KEY_IMAGES = "_@image";
    public static final String KEY_FILES = "_@file";

    public List<String> pendingImages;
    public String[] pendingFiles;

    /** Starts listening (event bus). */
    public abstract void init();

    /** Stops listening and cancels uploads. */
    public abstract void destroy();

    /** The schedule's stored files (edit mode). */
    public abstract void addFiles(List<MyFile> files);

    /** The schedule's stored images, by id (edit mode). */
    public abstract void addImages(List<String> imageIds);

    /** An image (id, url or local path) was taken off the form. */
    public abstract void removeImage(String image);

    /** Uploads the given local images and files, then hands all attachments to the view. */
    public abstract void uploadAttachments(Activity activity, List<String> images, String[] files);

    /** Result of the file (REQUEST_FILES) or picture (REQUEST_IMAGES) chooser: "pathList" paths. */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
}
