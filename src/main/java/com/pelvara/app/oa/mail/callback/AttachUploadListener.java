package com.pelvara.app.oa.mail.callback;

import com.lanritor.file.model.CommonFileModel;

/**
 * Upload events for attachments: an upload finished with the server's name and id, an uploaded
 * attachment was removed, an upload failed or was cancelled.
 */
public interface AttachUploadListener {

    void onAttachRemoved(CommonFileModel fileModel, String attachName, String attachId, long spaceSize);

    void onUploadSuccess(String attachName, String attachId);

    void onUploadFailed(CommonFileModel fileModel);

    void onUploadCancel(CommonFileModel uploadResult);
}
