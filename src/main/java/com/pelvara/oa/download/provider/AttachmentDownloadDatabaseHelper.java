package com.pelvara.oa.download.provider;

public class AttachmentDownloadDatabaseHelper {
}
