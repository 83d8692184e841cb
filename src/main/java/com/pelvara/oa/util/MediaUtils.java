package com.pelvara.oa.util;

import com.pelvara.oa.PelvaraOAApplication;

import java.io.File;

public class MediaUtils {

    /**
     * Where the voice message with this uuid is recorded and kept.
     */
    public static String getAudioPath(String uuid) {
        File base = PelvaraOAApplication.getInstance().getExternalFilesDir(null);
        if (base == null) {
            base = PelvaraOAApplication.getInstance().getFilesDir();
        }
        File dir = new File(base, "audio");
        dir.mkdirs();
        return new File(dir, uuid + ".amr").getAbsolutePath();
    }
}
