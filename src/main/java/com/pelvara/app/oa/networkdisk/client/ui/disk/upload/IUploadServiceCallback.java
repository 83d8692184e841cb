/*
 * Callback the upload service uses to report one changed upload record.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import com.pelvara.app.oa.file.model.UploadFiles;

public interface IUploadServiceCallback {

    void onUploadChanged(UploadFiles uploadFiles);

}
