// Stand-in for Tinker (hot-fix framework, not served by any registry): answers about the loaded patch; the
// stand-in loads none.
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.io.File;

public class TinkerApplicationHelper {
    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return Tinker.isTinkerInstalled() && Tinker.with(applicationLike.getApplication()).isTinkerLoaded();
    }

    public static String getCurrentVersion(ApplicationLike applicationLike) {
        if (applicationLike == null || !isTinkerLoadSuccess(applicationLike)) {
            return null;
        }
        return Tinker.with(applicationLike.getApplication()).getTinkerLoadResultIfPresent().currentVersion;
    }

    public static void cleanPatch(ApplicationLike applicationLike) {
        if (applicationLike == null || applicationLike.getApplication() == null) {
            return;
        }
        deleteDir(new File(applicationLike.getApplication().getFilesDir(), "tinker"));
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
