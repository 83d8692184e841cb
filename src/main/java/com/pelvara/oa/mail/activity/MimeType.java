/*
 * Maps a file name to a file browser icon index. The file type from AttachmentViewUtils is reduced
 * to a category, and each category picks one IconsByTheme constant.
 */
package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.utils.AttachmentViewUtils;

/**
 * Picks the file browser icon for a file name.
 */
class MimeType {

    /**
     * The IconsByTheme index for the file's type.
     */
    int getDrawableId(String fileName) {
        switch (AttachmentViewUtils.getCategory(AttachmentViewUtils.getFileType(fileName))) {
            case TYPE_PIC:
                return IconsByTheme.IMAGE;
            case TYPE_AUDIO:
                return IconsByTheme.AUDIO;
            case TYPE_VEDIO:
                return IconsByTheme.VIDEO;
            case TYPE_COMPRESSED_PACKAGE:
                return IconsByTheme.ARCHIVE;
            case TYPE_DOCUMENT:
                // Plain text gets its own icon within the document category, so the file type is
                // looked up a second time here.
                return AttachmentViewUtils.getFileType(fileName) == AttachmentViewUtils.FileType.TXT
                        ? IconsByTheme.TEXT : IconsByTheme.DOCUMENT;
            default:
                return IconsByTheme.OTHER;
        }
    }
}
