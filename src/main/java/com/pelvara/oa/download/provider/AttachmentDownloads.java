package com.pelvara.oa.download.provider;

import android.net.Uri;

/**
 * The AttachmentDownloads table of AttachmentDownloadProvider.
 */
public final class AttachmentDownloads {

    public static final String AUTHORITY = "com.pelvara.oa.download.provider.AttachmentDownload";

    /** All downloads; append a row id for one download. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachmentdownloads");

    private AttachmentDownloads() {
    }
}
