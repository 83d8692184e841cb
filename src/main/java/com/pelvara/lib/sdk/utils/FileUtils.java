package com.pelvara.lib.sdk.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Local file helpers. Paths are plain file system paths unless a method says it takes a uri.
 */
public class FileUtils {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the limit hasEnoughStorage compares against; the L
     * suffix makes the product a long.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists, so an existing directory still gives true.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the empty file and its parent directories if missing, and returns it; null when it
     * cannot be created.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                // The result of mkdirs is not checked; if the parents are still missing,
                // createNewFile throws IOException and the method returns null.
                parent.mkdirs();
            }
            // An existing file is returned as it is, with its content left alone.
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // The empty check comes first because new File(null) throws; null and "" both give false.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // The target is opened, and truncated, only after the source opened, so a missing
            // source fails before the target is touched.
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on every path; one that never opened is still null, and
            // closeQuietly ignores it.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * "file://" plus the path for a plain path; a text that already has a scheme is kept.
     */
    public static String toUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    public static ArrayList<File> pathsToFiles(List<String> paths) {
        ArrayList<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                // Each element must be non-null, because new File(null) throws.
                files.add(new File(path));
            }
        }
        return files;
    }

    public static boolean isFileUri(String url) {
        // The prefix check is case-sensitive.
        return url != null && url.startsWith("file://");
    }

    /**
     * "a/b.Doc" gives "Doc"; no dot in the name gives "".
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // The folders are removed first so a dot in them is not taken: "a.b/c" gives "".
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // "a.tar.gz" gives "gz", ".hidden" gives "hidden", and "a." gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        // Only '/' is a separator, so "a/b/" gives "".
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * The file path of a file or media content uri, or null when it has none.
     */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // A provider that rejects the DATA column throws a RuntimeException, which is
                // caught below and gives null.
                cursor = App.context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // An empty cursor fails moveToFirst and falls through to null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    // This runs after the return on the line above too, so the cursor is closed on
                    // every path.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            // The checked NoSuchAlgorithmException must be caught even for "MD5".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff keeps a byte from sign-extending, so -1 prints "ff", and %02x pads 10
                // to "0a"; the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileToString(String path) {
        BufferedReader reader = null;
        try {
            // UTF-8 is named here so the result does not depend on the platform's default charset.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader also closes the wrapped InputStreamReader and FileInputStream.
            closeQuietly(reader);
        }
    }

    /**
     * Unpacks the zip asset into the directory, keeping its folders.
     */
    public static void extractAsset(String assetName, String targetDir) throws IOException {
        // A missing asset throws IOException from open, before any file is written.
        ZipInputStream zip = new ZipInputStream(App.context.getAssets().open(assetName));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names use '/', so "img/a.png" lands at targetDir/img/a.png.
                File target = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created here because an archive may lack entries for its
                    // directories.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so copy
                        // writes only this entry; getNextEntry then moves on.
                        copy(zip, out);
                    } finally {
                        // Each output file is closed before the next entry is read.
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * False when the app's data partition has less than 10 MB free.
     */
    public static boolean hasEnoughStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read may return fewer bytes than the buffer holds, so only the first read bytes are
        // written; -1 ends the loop.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is ignored, so this can sit in finally blocks without hiding
                // an earlier result.
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
