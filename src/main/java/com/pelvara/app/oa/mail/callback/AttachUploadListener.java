package com.pelvara.app.oa.mail.callback;

import com.lanritor.file.model.CommonFileModel;

/**
 * Upload events for attachments. Errors report a track id and message, not a file model.
 */
public interface AttachUploadListener {

    void onUploadSuccess(CommonFileModel fileModel, String uploadTaskTag, String uploadApi, long spaceSize);

    void onUploadError(String trackId, String errMsg);

    void onUploadStart(CommonFileModel fileModel);

    void onUploadCancel(CommonFileModel uploadResult);
}
