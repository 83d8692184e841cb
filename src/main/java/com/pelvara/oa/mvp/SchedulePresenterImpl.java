/*
 * Keeps the schedule form's attachments in two sets: stored ones already on the server (imageIds,
 * files) and local paths chosen but not yet uploaded (pendingImages, pendingFiles). addImages and
 * addFiles load stored attachments, and handleActivityResult adds chooser results to the pending
 * set and shows previews. uploadAttachments sends each given path on CalendarManager's worker.
 * Back on the UI thread it drops the sent paths from pending, adds the new ids and files to the
 * stored set and hands the whole set to the view. After init, an attachment map posted on the
 * event bus is filled from the stored set and handed to the view too.
 */
package com.pelvara.oa.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.oa.calendar.CalendarManager;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.mvp.presenter.SchedulePresenter;
import com.pelvara.oa.mvp.view.ScheduleView;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;
import com.pelvara.oa.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The attachments of the schedule form: the stored ones (image ids, files) and the chosen local
 * ones; uploads run on CalendarManager's worker. When the form asks to save (it posts the
 * attachment map on the event bus with null lists) or an upload has finished, the view gets the
 * map with every image id and file ({@link ScheduleView#onDataReceive}).
 */
public class SchedulePresenterImpl extends SchedulePresenter {

    private final Context context;
    private final ScheduleView view;
    /**
     * Ids of stored or uploaded images; addImages keeps out empty and repeated ids, while
     * onUploaded appends server ids without that check.
     */
    private final List<String> imageIds = new ArrayList<String>();
    /**
     * Stored and uploaded files in the order they were added; repeats are not filtered.
     */
    private final List<MyFile> files = new ArrayList<MyFile>();
    /**
     * Written by init and destroy and read by the callbacks that reach the UI thread; volatile so
     * each thread sees the latest value. While it is set, bus events and upload results are
     * ignored.
     */
    private volatile boolean destroyed;

    public SchedulePresenterImpl(Context context, ScheduleView view) {
        this.context = context;
        this.view = view;
        // Both pending collections start empty rather than null, so handleActivityResult can add
        // to them without a null check.
        pendingImages = new ArrayList<String>();
        pendingFiles = new String[0];
    }

    @Override
    public void init() {
        // Clearing the flag lets a presenter used again after destroy handle events again; the
        // isRegistered check keeps a second init from registering twice.
        destroyed = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        // Uploads already running keep going; their results are dropped by the destroyed checks in
        // dropUploaded and onUploaded.
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The attachment map the form posts (null lists: take the presenter's) or an upload posted. */
    public void onEventMainThread(Map<String, Object> data) {
        // A map with neither attachment key is ignored. A key present with a null value means fill
        // it in, so a form posting {KEY_IMAGES: null, KEY_FILES: null} gets back copies of
        // imageIds and files.
        if (destroyed || data == null || !data.containsKey(KEY_IMAGES) && !data.containsKey(KEY_FILES)) {
            return;
        }
        // Works on a copy, so the posted map itself is left unchanged.
        Map<String, Object> filled = new HashMap<String, Object>(data);
        if (filled.get(KEY_IMAGES) == null) {
            // Copies, so later changes to the presenter's lists do not reach the map the view
            // holds.
            filled.put(KEY_IMAGES, new ArrayList<String>(imageIds));
        }
        if (filled.get(KEY_FILES) == null) {
            filled.put(KEY_FILES, new ArrayList<MyFile>(files));
        }
        view.onDataReceive(filled);
    }

    @Override
    public void addFiles(List<MyFile> list) {
        // Null or empty lists return early, so the view is never asked to add zero rows.
        if (list == null || list.isEmpty()) {
            return;
        }
        files.addAll(list);
        view.showFiles(list);
    }

    @Override
    public void addImages(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<String> urls = new ArrayList<String>();
        for (String id : ids) {
            // Skips empty ids and ids already kept, so ["a", "a", ""] adds one id and shows one
            // url. The view gets urls built by UrlUtils, not ids.
            if (!TextUtils.isEmpty(id) && !imageIds.contains(id)) {
                imageIds.add(id);
                urls.add(UrlUtils.getImageUrl(id));
            }
        }
        view.showImages(urls);
    }

    @Override
    public void removeImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // The argument may be the id itself or what the form showed. An exact id match comes
        // first; otherwise every id whose image url equals the argument, or that appears inside
        // it, is removed.
        if (!imageIds.remove(image)) {
            // Iterates over a copy because the loop removes from imageIds.
            for (String id : new ArrayList<String>(imageIds)) {
                if (image.equals(UrlUtils.getImageUrl(id)) || image.contains(id)) {
                    imageIds.remove(id);
                }
            }
        }
        if (pendingImages != null) {
            pendingImages.remove(image);
            if (image.startsWith("file://")) {
                pendingImages.remove(image.substring("file://".length()));
            }
        }
    }

    @Override
    public void uploadAttachments(final Activity activity, List<String> images, String[] localFiles) {
        // Copies are taken on the caller's thread so the worker does not see later changes to the
        // caller's list or array; null becomes empty.
        final List<String> imagePaths = images == null ? new ArrayList<String>() : new ArrayList<String>(images);
        final List<String> filePaths = localFiles == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(localFiles));
        // Runs on the worker because each upload is a blocking request.
        CalendarManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> uploadedIds = new ArrayList<String>();
                final List<MyFile> uploadedFiles = new ArrayList<MyFile>();
                final List<String> failedImages = new ArrayList<String>();
                final List<String> failedFiles = new ArrayList<String>();
                final List<String> doneImages = new ArrayList<String>();
                final List<String> doneFiles = new ArrayList<String>();
                // Paths are uploaded one after another. A path counts as done only when the answer
                // carries a non-empty id; any other outcome puts it on the failed list, and it
                // stays pending.
                for (String path : imagePaths) {
                    UploadFileApi.UploadFileAPIResponse.CodeStatePic pic = upload(path);
                    if (pic != null && !TextUtils.isEmpty(pic.id)) {
                        uploadedIds.add(pic.id);
                        doneImages.add(path);
                    } else {
                        failedImages.add(path);
                    }
                }
                for (String path : filePaths) {
                    UploadFileApi.UploadFileAPIResponse.CodeStatePic pic = upload(path);
                    if (pic != null && !TextUtils.isEmpty(pic.id)) {
                        // The stored file row takes its name and size from the local file, its
                        // type from the server's answer, the current time in ms, and the image url
                        // of the new id as its remote source.
                        File local = new File(path);
                        MyFile file = new MyFile();
                        file.setFileid(pic.id);
                        file.setFname(local.getName());
                        file.setFsize(String.valueOf(local.length()));
                        file.setType(pic.fileType);
                        file.setFtime(String.valueOf(System.currentTimeMillis()));
                        file.setRemotesrc(UrlUtils.getImageUrl(pic.id));
                        uploadedFiles.add(file);
                        doneFiles.add(path);
                    } else {
                        failedFiles.add(path);
                    }
                }
                // With no activity nothing reaches the UI thread: pending is left as it was and
                // the view is not told.
                if (activity == null) {
                    return;
                }
                // Presenter state and the view are touched only on the UI thread, where
                // onEventMainThread also runs, so the lists are never changed from two threads.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sent paths leave pending before the stored set grows, so a path uploaded
                        // here is not sent again by a later call that passes the pending set.
                        dropUploaded(doneImages, doneFiles);
                        onUploaded(uploadedIds, uploadedFiles, failedImages, failedFiles);
                    }
                });
            }
        });
    }

    private void dropUploaded(List<String> doneImages, List<String> doneFiles) {
        // After destroy, pending is left as it was.
        if (destroyed) {
            return;
        }
        if (pendingImages != null) {
            pendingImages.removeAll(doneImages);
        }
        if (pendingFiles != null) {
            // pendingFiles is an array, so it is rebuilt: pending [a, b] with done [a] leaves [b].
            List<String> left = new ArrayList<String>(Arrays.asList(pendingFiles));
            left.removeAll(doneFiles);
            pendingFiles = left.toArray(new String[left.size()]);
        }
    }

    private static UploadFileApi.UploadFileAPIResponse.CodeStatePic upload(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String local = path.startsWith("file://") ? path.substring("file://".length()) : path;
        try {
            BasicResponse response = new PelvaraSyncRestClient().executeSync(new UploadFileApi(local));
            // Only an upload response with status 0 counts. Another type, a null answer, a
            // non-zero status or a runtime exception all yield null, which the callers count as
            // failed.
            if (response instanceof UploadFileApi.UploadFileAPIResponse && response.status == 0) {
                return ((UploadFileApi.UploadFileAPIResponse) response).codeStatePic;
            }
        } catch (RuntimeException e) {
            // counted as failed
        }
        return null;
    }

    final void onUploaded(List<String> ids, List<MyFile> uploaded, List<String> failedImages, List<String> failedFiles) {
        if (destroyed) {
            return;
        }
        imageIds.addAll(ids);
        files.addAll(uploaded);
        // Failures of both kinds are summed: one image and two files failing shows a toast with
        // the count 3.
        if (!failedImages.isEmpty() || !failedFiles.isEmpty()) {
            Toast.makeText(context, "有" + (failedImages.size() + failedFiles.size()) + "个附件上传失败", Toast.LENGTH_SHORT).show();
        }
        // Unlike onEventMainThread, the map holds just the two keys and always carries the whole
        // stored set, including attachments stored before this upload.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_IMAGES, new ArrayList<String>(imageIds));
        data.put(KEY_FILES, new ArrayList<MyFile>(files));
        view.onDataReceive(data);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled choosers and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The file chooser may return ready MyFile objects under "mfilechoose". These join the
        // stored set, not pending, and the cast expects that extra to be a List of MyFile.
        if (requestCode == REQUEST_FILES && data.hasExtra("mfilechoose")) {
            addFiles((List<MyFile>) data.getSerializableExtra("mfilechoose"));
            return;
        }
        // Paths come from a list extra, then from an array extra of the same name, then from a
        // single "path" extra; the first one found is used.
        List<String> paths = data.getStringArrayListExtra("pathList");
        if (paths == null) {
            String[] array = data.getStringArrayExtra("pathList");
            if (array != null) {
                paths = Arrays.asList(array);
            }
        }
        if (paths == null && data.getStringExtra("path") != null) {
            paths = new ArrayList<String>();
            paths.add(data.getStringExtra("path"));
        }
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_IMAGES) {
            List<String> added = new ArrayList<String>();
            for (String path : paths) {
                // Paths already pending are skipped and only new ones are shown, so choosing the
                // same picture twice gives one preview.
                if (!pendingImages.contains(path)) {
                    pendingImages.add(path);
                    added.add(path);
                }
            }
            view.showImages(added);
        } else if (requestCode == REQUEST_FILES) {
            // The same check against pendingFiles. Each new path gets a preview MyFile with no
            // file id, whose remote source is the local path.
            List<String> all = new ArrayList<String>(Arrays.asList(pendingFiles));
            List<MyFile> shown = new ArrayList<MyFile>();
            for (String path : paths) {
                if (all.contains(path)) {
                    continue;
                }
                all.add(path);
                File local = new File(path);
                MyFile file = new MyFile();
                file.setFname(local.getName());
                file.setFsize(String.valueOf(local.length()));
                file.setRemotesrc(path);
                shown.add(file);
            }
            // The field is replaced by a new array holding the old paths followed by the new ones,
            // in choice order.
            pendingFiles = all.toArray(new String[all.size()]);
            view.showFiles(shown);
        }
    }
}
