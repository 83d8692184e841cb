/*
 * Uploads a form's attachment files and then its images through UploadMangerUtils queues, sharing
 * one progress dialog between both phases. uploadAttachments is the entry point: with files
 * present it runs the attachment queue and, only if every file succeeds, moves on to images, or
 * straight to onAllUploaded when there are no images. The image phase compresses each picture
 * according to the container's compress level, writes the results back into the container and
 * reports through the abstract hooks. The uploading flag and the hashCode-based queue tags are
 * shared between the upload methods, cancelUploads and the cancel confirmation dialog.
 */
package com.pelvara.app.oa.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 附件和图片的上传功能
 */
public abstract class CreateDelegateHelper {

    /**
     * Reused for both phases; its content and progress are reset before each show.
     */
    private MaterialDialog progressDialog;
    private AttachmentContainer attachments;
    private Context context;
    /**
     * True from each queue's start until its complete callback; the cancel confirmation reads it
     * to decide whether to show the progress dialog again.
     */
    private boolean uploading;

    /**
     * The dialog is determinate with a maximum of 100, can be closed with back but not by touching
     * outside, and any cancel opens the confirmation dialog.
     */
    public CreateDelegateHelper(CreateDelegate delegate) {
        this.context = delegate.activity;
        this.attachments = delegate.getAttachmentContainer();
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.content("上传中...");
        dialogBuilder.progress(false, 100);
        dialogBuilder.cancelable(true);
        dialogBuilder.canceledOnTouchOutside(false);
        dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                confirmCancelUpload();
            }
        });
        progressDialog = dialogBuilder.build();
    }

    /**
     * tag 用于 cancelUploads 取消上传
     */
    private UploadMangerUtils.IUploadQueue createAttachmentQueue() {
        // Builds a real queue only when the container is editable and its file list is non-empty;
        // otherwise it returns a no-op queue.
        if (attachments.isEditable() && attachments.getFileList() != null
                && !attachments.getFileList().isEmpty()) {
            final List<CommonFileModel> items = attachments.getFileList();
            // The tag joins the constant with this instance's hashCode, so cancelUploads can
            // rebuild exactly the same string to stop only this helper's queue.
            return UploadMangerUtils.UploadQueue.create(ATTACHMENT_TAG + hashCode(), items);
        }
        return new UploadMangerUtils.UploadQueueNoOp();
    }

    /**
     * tag 用于 cancelUploads 取消上传
     */
    private UploadMangerUtils.IUploadQueue createImageQueue() {
        // Unlike the attachment queue, an empty image list still gets a real queue; only a null
        // list or a non-editable container falls back to the no-op queue.
        if (attachments.isEditable() && attachments.getAttachments() != null) {
            final List<CommonFileModel> items = attachments.getAttachments();
            return UploadMangerUtils.UploadQueue.create(IMAGE_TAG + hashCode(), items);
        }
        return new UploadMangerUtils.UploadQueueNoOp();
    }

    /**
     * Runs after the attachment phase finishes without failures, or when there are no files to
     * upload.
     */
    private void proceedAfterUpload() {
        if (!attachments.hasAttachments()) {
            onAllUploaded();
        } else {
            startImageUpload();
        }
    }

    /**
     * Only stops the queues by tag; it neither hides the dialog nor clears the uploading flag.
     */
    public void cancelUploads() {
        UploadMangerUtils.UploadQueue.stopQueue(ATTACHMENT_TAG + hashCode());
        UploadMangerUtils.UploadQueue.stopQueue(IMAGE_TAG + hashCode());
    }

    /**
     * Returns whether the dialog was showing. Cancelling also fires the cancel listener, so the
     * confirmation dialog appears.
     */
    public boolean dismissProgressIfShowing() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            return true;
        }
        return false;
    }

    protected void confirmCancelUpload() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.confirm_cancell_uploadfile);
        builder.positiveText(R.string.okay_action);
        builder.negativeText(R.string.cancel_action);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The progress dialog is already hidden by the cancel, so confirming only has to
                // stop both queues.
                cancelUploads();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The cancel already hid the progress dialog while the upload kept running.
                // Declining re-shows it if the upload is still running.
                if (uploading) {
                    progressDialog.show();
                }
            }
        });
        builder.build().show();
    }

    public final void uploadAttachments() {
        // Without files the attachment phase is skipped entirely.
        if (attachments.hasFiles()) {
            final UploadMangerUtils.IUploadQueue queue = createAttachmentQueue();
            // The hook receives the queue before its callbacks are set and before it starts.
            onAttachmentQueueReady(queue);
            progressDialog.setContent("上传附件中...");
            progressDialog.setProgress(0);
            progressDialog.show();
            uploading = true;
            queue.setCompleteAction(new UploadMangerUtils.CompleteAction() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> succeed,
                                       @NonNull List<CommonFileModel> failed) {
                    progressDialog.dismiss();
                    uploading = false;
                    // Succeeded files come first, then failed ones, so the order can change: with
                    // [a, b, c] and b failing, the list becomes [a, c, b].
                    List<CommonFileModel> all = new ArrayList<>();
                    all.addAll(succeed);
                    all.addAll(failed);
                    attachments.setFileList(all);
                    // Any failure ends the chain here with a toast, so images are not uploaded and
                    // onAllUploaded is not called.
                    if (failed.isEmpty()) {
                        proceedAfterUpload();
                    } else {
                        App.showToast(failed.size() + "个文件上传失败~");
                    }
                }
            });
            queue.setProgressAction(new UploadMangerUtils.ProgressAction() {
                @Override
                public void onPercent(File file, int current, int size, double percent) {
                    // current is zero-based, so the first of three files shows as [1/3].
                    progressDialog.setContent(String.format(Locale.getDefault(),
                            "上传附件中...\n%s \n[%d/%d]", file.getName(), current + 1, size));
                    // percent is scaled to the dialog's 0 to 100 range, so 0.42 becomes 42.
                    progressDialog.setProgress((int) (percent * 100));
                }
            });
            queue.start();
        } else {
            proceedAfterUpload();
        }
    }

    /**
     * 所有附件内容上传完成
     */
    public abstract void onAllUploaded();

    public abstract void onUploadFailed(final List<CommonFileModel> failed, final int startUploadIndex);

    public abstract void onImagesUploaded(final int startUploadIndex);

    public void startImageUpload() {
        uploadImages(true, 0);
    }

    /**
     * uploadAll decides which success hook runs; startUploadIndex is only passed on to the hooks
     * and does not select which images are uploaded.
     */
    public void uploadImages(final boolean uploadAll, final int startUploadIndex) {
        // Camera-taken URLs are collected before the upload so that the matching failed items can
        // be marked afterwards.
        final List<String> cameraUrls = new ArrayList<>();
        for (CommonFileModel fm : attachments.getAttachments()) {
            if (fm instanceof LocalFileWrapper) {
                LocalFileWrapper fileWrapper = (LocalFileWrapper) fm;
                if (fileWrapper.isFromCamera()) {
                    cameraUrls.add(fileWrapper.url);
                }
            }
        }
        final UploadMangerUtils.IUploadQueue queue = createImageQueue();
        onImageQueueReady(queue);
        progressDialog.setContent("上传图片中...");
        progressDialog.setProgress(0);
        progressDialog.show();
        uploading = true;
        queue.setMapAction(new UploadMangerUtils.MapAction<String, File>() {
            @Override
            public File map(String url) {
                if(null != attachments){
                    // ORIGIN maps to null, while MEDIUM, HIGH, any other level and a null
                    // container all compress the picture through PhotoUtils.
                    if(attachments.getCompressLevel() == AttachmentContainer.CompressLevel.ORIGIN){
                        return null;
                    }else if (attachments.getCompressLevel() == AttachmentContainer.CompressLevel.MEDIUM
                            || attachments.getCompressLevel()==AttachmentContainer.CompressLevel.HIGH) {
                        return PhotoUtils.compressToFile(url);
                    }
                }
                return PhotoUtils.compressToFile(url);
            }
        });
        queue.setCompleteAction(new UploadMangerUtils.CompleteAction() {
            @Override
            public void onComplete(@NonNull List<CommonFileModel> succeed,
                                   @NonNull List<CommonFileModel> failed) {
                progressDialog.dismiss();
                uploading = false;

                // The container keeps only the succeeded images; the failed ones reach the
                // subclass only through onUploadFailed.
                attachments.setAttachments(succeed);
                if (failed.isEmpty()) {
                    if (uploadAll) {
                        onAllUploaded();
                    } else {
                        onImagesUploaded(startUploadIndex);
                    }
                } else {

                    // Each failed LocalFileWrapper whose url equals a camera URL gets mFileFrom
                    // set to 1, checked pair by pair across both lists.
                    for (String fromCameraUrl : cameraUrls) {
                        for (CommonFileModel fm : failed) {
                            if (fromCameraUrl.equals(fm.url) && fm instanceof LocalFileWrapper) {
                                LocalFileWrapper fileWrapper = (LocalFileWrapper) fm;
                                fileWrapper.mFileFrom = 1;
                            }
                        }
                    }

                    onUploadFailed(failed, startUploadIndex);
                    // Views are refreshed after onUploadFailed, so changes the subclass makes
                    // there are shown.
                    attachments.refreshViews();
                    Toast.makeText(context, context.getString(R.string.text_upload_pic_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.setProgressAction(new UploadMangerUtils.ProgressAction() {
            @Override
            public void onPercent(File file, int current, int size, double percent) {
                progressDialog.setContent(String.format("上传图片中...\n[%d/%d]", current + 1, size));
                progressDialog.setProgress((int) (percent * 100));
            }
        });
        queue.start();
    }

    /**
     * 附件Task准备好了可以添加拦截器
     */
    public void onAttachmentQueueReady(UploadMangerUtils.IUploadQueue queue) {
    }

    /**
     * Empty hook; it gets the image queue before the map, complete and progress actions are set
     * and before the queue starts.
     */
    public void onImageQueueReady(UploadMangerUtils.IUploadQueue queue) {
    }

    /**
     * Prefixes for the per-instance queue tags built in the create methods and in cancelUploads.
     */
    private static final String ATTACHMENT_TAG = "_upload_attachments_tag_";
    private static final String IMAGE_TAG = "_upload_images_tag_";
}
