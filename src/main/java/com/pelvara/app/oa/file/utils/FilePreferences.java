/*
 * Saves and reads the user's default preview mode through SecurePref's per-user int storage;
 * previewFile treats a stored 2 as attachment preview.
 */
package com.pelvara.app.oa.file.utils;

import com.pelvara.lib.account.utils.SecurePref;

public class FilePreferences {

    private static final String KEY_DEFAULT_PREVIEW_MODE = "file_default_preview_mode";

    public static void setDefaultPreviewMode(int previewMode) {
        SecurePref.getInstance().putUserInt(KEY_DEFAULT_PREVIEW_MODE, previewMode);
    }

    public static int getDefaultPreviewMode() {
        return SecurePref.getInstance().getUserInt(KEY_DEFAULT_PREVIEW_MODE);
    }

}
