/*
 * Resolves and creates the app's storage directories, and writes bitmaps as JPEG into one of them.
 * The first getter call after App.context is set runs a locked initialisation. It takes a root
 * from getExternalRootPath, appends "/WBG/" and creates every entry in subDirs, adding a .nomedia
 * file to the photo directory when external storage is mounted. All state is static and volatile:
 * initialized and initializedRoot record success, initFailCount counts failures, and fallbackMode
 * and fallbackRoot take over after three failed attempts. Each subdirectory getter returns a root
 * plus a fixed suffix, and resetCache clears the state so the next call initialises again.
 */
package com.lanritor.file.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtils {
    public static class StorageInfo {

    }

    private static volatile boolean initialized = false;
    private static volatile boolean fallbackMode = false;
    private static volatile String fallbackRoot = null;
    private static volatile int initFailCount = 0;
    private static volatile String initializedRoot = null;
    private static final int MAX_INIT_ATTEMPTS = 3;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; the product fits in an int before it is widened to
     * long.
     */
    private static final long MIN_REQUIRED_SPACE = 50 * 1024 * 1024; // 50 MB

    /**
     * fallbackMode is set first, so from then on every getter that checks it goes through
     * fallbackPath, even if preparing the directories here fails. Such a failure is only logged,
     * and fallbackPath retries each directory when that directory is requested. This runs from
     * ensureInitialized while the class lock is held.
     */
    private static void switchToFallback() {
        fallbackMode = true;
        initialized = false;
        fallbackRoot = defaultRootPath();
        try {
            prepareDirectories(fallbackRoot);
            PelvaraLog.warn("SDCardUtils", "Switched to fallback storage path: " + fallbackRoot);
        } catch (IOException e) {
            PelvaraLog.error("SDCardUtils", "Fallback directory preparation failed", e);
        }
    }

    /**
     * initializedRoot is set only after all directories are ready. A failed attempt therefore
     * leaves it null, and getRootPath keeps recomputing the root.
     */
    private static void initDirectories() throws IOException {
        String rootPath = getExternalRootPath() + "/WBG/";
        prepareDirectories(rootPath);
        initializedRoot = rootPath;
    }

    /**
     * Every entry ends with "/", so it can be appended to a root that ends in a separator; the
     * empty entry makes the root itself be checked first.
     */
    private static final String[] subDirs = new String[]{
            "",
            "cache/",
            "compress/",
            "netdisk/",
            "photo/",
            "wbg_photo/",
            "web/",
            "download/",
            "attachment/",
            "kaoqinlog/",
            "log/"
    };

    /**
     * Tries the external pictures dir, the external files dir, the external cache dir and the
     * internal files dir, in that order, and places "WBG" under the first one that is not null.
     * The last two returns are reached only when App.context is set and all four of those are
     * null.
     */
    private static String defaultRootPath() {
        if (App.context == null) {
            return "/sdcard/WBG/";
        }
        File externalFilesDir = App.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalFilesDir == null) {
            externalFilesDir = App.context.getExternalFilesDir(null);
        }
        if (externalFilesDir == null) {
            externalFilesDir = App.context.getExternalCacheDir();
        }
        if (externalFilesDir == null) {
            externalFilesDir = App.context.getFilesDir();
        }
        if (externalFilesDir != null) {
            return new File(externalFilesDir, "WBG").getAbsolutePath() + File.separator;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            String packageName = App.context.getPackageName();
            return new File(sdcard, "Android/data/" + packageName + "/WBG").getAbsolutePath() + File.separator;
        }

        return "/data/local/tmp/WBG/";
    }

    /**
     * An existing path must be a writable directory. If mkdirs returns false, that is accepted as
     * long as the directory exists afterwards, for example when it was created concurrently; the
     * new directory must then also be writable.
     */
    private static void ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Path exists but is not directory: " + path);
            }
            if (!dir.canWrite()) {
                throw new IOException("Directory is not writable: " + path);
            }
            return;
        }

        boolean created = dir.mkdirs();
        if (!created && !dir.exists()) {
            throw new IOException("Failed to create directory: " + path);
        }

        if (!dir.canWrite()) {
            throw new IOException("Directory is not writable after creation: " + path);
        }
    }

    /**
     * Errors are logged rather than thrown, so the path is returned even if the directory could
     * not be created.
     */
    private static String fallbackPath(String subPath) {
        String root = ensureFallbackRoot();
        String target = root + subPath;
        try {
            ensureDirectory(target);
        } catch (IOException e) {
            PelvaraLog.error("SDCardUtils", "Failed to prepare fallback directory: " + target, e);
        }
        return target;
    }

    /**
     * Double-checked: the outer check avoids locking once initialised. A null App.context skips
     * the attempt without counting a failure. Each failed attempt increments initFailCount, and
     * the third switches to fallback mode permanently until resetCache.
     */
    private static void ensureInitialized() {
        if (fallbackMode || App.context == null || initialized) {
            return;
        }
        synchronized (SDCardUtils.class) {
            // Checked again under the lock, so a thread that waited while another thread
            // initialised does not run initDirectories a second time.
            if (initialized) {
                return;
            }
            try {
                initDirectories();
                initialized = true;
                initFailCount = 0;
                PelvaraLog.debug("SDCardUtils", "SDCardUtils initialized successfully");
            } catch (Exception e) {
                // Any exception, not only an IOException, counts as a failed attempt.
                initFailCount++;
                PelvaraLog.error("SDCardUtils", "Failed to initialize SDCardUtils (attempt " + initFailCount + ")", e);
                if (initFailCount >= MAX_INIT_ATTEMPTS) {
                    switchToFallback();
                }
            }
        }
    }

    /**
     * Skipped when external storage is not mounted. A .nomedia file is the platform's marker that
     * tells the media scanner to ignore the directory. An existing file is left alone, and a false
     * result from createNewFile is accepted if the file exists afterwards.
     */
    private static void createNoMediaFile(String basePath) throws IOException {
        if (!isExternalStorageMounted()) {
            return;
        }
        File file = new File(basePath + "wbg_photo/.nomedia");
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent.getAbsolutePath());
        }
        boolean created = file.createNewFile();
        if (!created && !file.exists()) {
            throw new IOException("Failed to create .nomedia file: " + file.getAbsolutePath());
        }
    }

    /**
     * Computes fallbackRoot if it is still null, then re-ensures the directory on every call. A
     * failure is logged, and the path is returned anyway.
     */
    private static String ensureFallbackRoot() {
        if (fallbackRoot == null) {
            fallbackRoot = defaultRootPath();
        }
        try {
            ensureDirectory(fallbackRoot);
        } catch (IOException e) {
            PelvaraLog.error("SDCardUtils", "Failed to ensure fallback root directory: " + fallbackRoot, e);
        }
        return fallbackRoot;
    }

    /**
     * The subdirectory getters share this pattern. In fallback mode, the subdirectory under the
     * fallback root is created on demand. Otherwise initialisation is attempted, and the suffix is
     * appended to getRootPath without checking that the subdirectory exists.
     */
    public static String getCachePath() {
        if (fallbackMode) {
            return fallbackPath("cache/");
        }
        ensureInitialized();
        return getRootPath() + "cache/";
    }

    public static String getWbgPhotoPath() {
        if (fallbackMode) {
            return fallbackPath("wbg_photo/");
        }
        ensureInitialized();
        return getRootPath() + "wbg_photo/";
    }

    /**
     * The chain is external files dir, then external cache, then internal files. Each external
     * directory is used only with at least 50 MB free. Internal storage is returned even when low,
     * so this never returns null once App.context is set.
     */
    public static String getExternalRootPath() {
        // Without a context no directory can be queried, so a fixed path is returned and nothing
        // is created.
        if (App.context == null) {
            PelvaraLog.error("SDCardUtils", "App.context is null, using default path");
            return "/storage/emulated/0";
        }

        File externalFilesDir = App.context.getExternalFilesDir(null);
        // mkdirs is tried only when the directory is missing; a directory that can be neither
        // found nor created is skipped.
        if (externalFilesDir != null && (externalFilesDir.exists() || externalFilesDir.mkdirs())) {
            if (hasEnoughSpace(externalFilesDir)) {
                return externalFilesDir.getAbsolutePath();
            } else {
                PelvaraLog.warn("SDCardUtils", "External storage space too low");
            }
        }
        
        // The external cache dir is used only when it has enough space; unlike the first branch,
        // low space here is not logged.
        File externalCache = App.context.getExternalCacheDir();
        if (externalCache != null && (externalCache.exists() || externalCache.mkdirs())) {
            if (hasEnoughSpace(externalCache)) {
                PelvaraLog.warn("SDCardUtils", "Using external cache dir as fallback");
                return externalCache.getAbsolutePath();
            }
        }
        
        // Reached when neither external directory is usable. Low internal space is logged, but the
        // path is still returned.
        File internalDir = App.context.getFilesDir();
        if (!hasEnoughSpace(internalDir)) {
            PelvaraLog.error("SDCardUtils", "Internal storage space critically low!");
        }
        PelvaraLog.warn("SDCardUtils", "Using internal storage as last resort");
        return internalDir.getAbsolutePath();
    }

    public static String getAttachmentPath() {
        if (fallbackMode) {
            return fallbackPath("attachment/");
        }
        ensureInitialized();
        return getRootPath() + "attachment/";
    }

    /**
     * Once initialised, the root prepared during initialisation is returned; before that it is
     * recomputed on every call.
     */
    public static String getRootPath() {
        if (fallbackMode) {
            return fallbackPath("");
        }
        // Suppose this call's initialisation is the third failure and switches to fallback mode.
        // initializedRoot is still null, so this call returns the recomputed external root, and
        // only later calls get the fallback root.
        ensureInitialized();
        String root = initializedRoot;
        return root != null ? root : getExternalRootPath() + "/WBG/";
    }

    public static String getDownloadPath() {
        // This getter has no fallbackMode branch of its own. In fallback mode, getRootPath returns
        // the fallback root, and "download/" is appended without being ensured here.
        ensureInitialized();
        return getRootPath() + "download/";
    }

    public static String getCompressDir() {
        if (fallbackMode) {
            return fallbackPath("compress/");
        }
        ensureInitialized();
        return getRootPath() + "compress/";
    }

    public static String getNetDiskDir() {
        if (fallbackMode) {
            return fallbackPath("netdisk/");
        }
        ensureInitialized();
        return getRootPath() + "netdisk/";
    }

    public static String getPhotoPath() {
        if (fallbackMode) {
            return fallbackPath("photo/");
        }
        ensureInitialized();
        return getRootPath() + "photo/";
    }

    public static String getKaoqinLogPath() {
        if (fallbackMode) {
            return fallbackPath("kaoqinlog/");
        }
        ensureInitialized();
        return getRootPath() + "kaoqinlog/";
    }

    public static String getLogPath() {
        if (fallbackMode) {
            return fallbackPath("log/");
        }
        ensureInitialized();
        return getRootPath() + "log/";
    }

    /**
     * StatFs reports the bytes available to the app. If the query throws, the directory is treated
     * as having enough space, so it is still used.
     */
    private static boolean hasEnoughSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            long availableBytes = stat.getAvailableBytes();
            return availableBytes >= MIN_REQUIRED_SPACE;
        } catch (Exception e) {
            PelvaraLog.error("SDCardUtils", "Failed to check storage space", e);
            return true;
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Stops at the first directory that fails, so later directories and the .nomedia file are not
     * created in that attempt.
     */
    private static void prepareDirectories(String rootPath) throws IOException {
        for (String dir : subDirs) {
            ensureDirectory(rootPath + dir);
        }
        createNoMediaFile(rootPath);
    }

    /**
     * Takes the same lock as ensureInitialized, so a reset cannot run in the middle of an
     * initialisation attempt. The next getter call then starts over from a first attempt with the
     * failure count at zero.
     */
    public static void resetCache() {
        synchronized (SDCardUtils.class) {
            initialized = false;
            initFailCount = 0;
            fallbackMode = false;
            fallbackRoot = null;
            initializedRoot = null;
            PelvaraLog.debug("SDCardUtils", "SDCardUtils cache reset");
        }
    }

    public static File saveBitmap(Bitmap bitmap) {
        ensureInitialized(); // 确保已初始化
        // The file goes into the wbg_photo directory and is named after the current time in
        // milliseconds.
        String fileName = getWbgPhotoPath() + System.currentTimeMillis() + ".jpeg";
        File tmpFile = new File(fileName);
        compressBitmapToFile(bitmap, tmpFile);
        // The File object is returned whatever compressBitmapToFile reported.
        return tmpFile;
    }

    /**
     * Compresses the bitmap to JPEG at quality 60 in memory, then writes the bytes in a single
     * call. try-with-resources closes the stream, and an open or write failure is logged and
     * reported as false.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, File file) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        try (FileOutputStream fo = new FileOutputStream(file)) {
            fo.write(bao.toByteArray());
            return true;
        } catch (FileNotFoundException e) {
            PelvaraLog.logException(e);
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        return false;
    }
}
