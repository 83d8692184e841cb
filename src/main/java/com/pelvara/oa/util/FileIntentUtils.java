/*
 * Builds a VIEW intent for a local file, with its MIME type looked up from the file-name
 * extension.
 */
package com.pelvara.oa.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileIntentUtils {

    /**
     * An intent that opens the file in an app for its type (by extension).
     */
    public static Intent createOpenIntent(File file) {
        String name = file.getName();
        // The text after the last dot, lower-cased, e.g. "report.PDF" gives "pdf". A name with no
        // dot gives "".
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        return intent;
    }
}
