/*
 * Static helpers for the file explorer. It holds MIME type sets for documents and archives, an
 * icon lookup by file extension and an image-extension test. It also has filters for files and
 * directories, a case-insensitive name comparator, and a routine that lists the directory chain
 * from external storage down to a file.
 */
package com.lanritor.fileexplorer;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanritor.file.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * description：helper class
 */
final class Utility {
    private Utility() {
    }

    /**
     * The double-brace block defines an anonymous HashSet subclass and fills it once, when the
     * class loads.
     */
    public static final HashSet<String> DOC_MIME_TYPES = new HashSet<String>() {
        {
            // Form the Hashset of DOCUMENTS MIME_TYPES
            add("text/plain");
            add("application/msword");
            add("application/excel");
            add("application/vnd.ms-excel");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document"); /*docx*/
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); /* xlsx*/
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation"); /*pptx*/
            add("application/powerpoint");
            add("application/mspowerpoint");
            add("application/vnd.ms-powerpoint");
            add("application/pdf");

        }
    };

    /**
     * Archive types, including gzip under two MIME names and the jar type.
     */
    public static final HashSet<String> ARCHIVE_MIME_TYPES = new HashSet<String>() {
        {
            // Form the Hashset of For Types OF Archives
            add("application/x-rar-compressed");
            add("application/zip");
            add("application/x-7z-compressed");
            add("application/vnd.ms-cab-compressed");
            add("application/x-tar");
            add("application/gzip");
            add("application/x-gzip");
            add("application/x-compressed");
            add("application/x-bzip");
            add("application/x-bzip2");
            add("application/java-archive"); /*jar file*/
        }
    };

    /**
     *
     * @param fileName file name
     * @return drawable resource id of the icon
     */
    public static int getIconResource(String fileName) {
        if (fileName == null) {
            return R.drawable.unknown;
        }
        // The extension runs from the last dot and keeps the dot. "Report.v2.PDF" gives ".PDF",
        // then ".pdf" and the pdf icon; a name with no dot gets the unknown icon.
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : null;
        if (extension == null) {
            return R.drawable.unknown;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, for example Turkish
        // dotted and dotless i.
        extension = extension.toLowerCase(Locale.ROOT);

        if (".doc".equals(extension) || ".docx".equals(extension)) {
            return R.drawable.word;
        } else if (".ppt".equals(extension) || ".pptx".equals(extension)) {
            return R.drawable.ppt;
        } else if (".xls".equals(extension) || ".xlsx".equals(extension)) {
            return R.drawable.excel;
        } else if (".zip".equals(extension)) {
            return R.drawable.zip;
        } else if (".rar".equals(extension)) {
            return R.drawable.rar;
        } else if (".pdf".equals(extension)) {
            return R.drawable.pdf;
        } else if (".rtf".equals(extension)) {
            return R.drawable.rtf;
        } else if (".keynote".equals(extension)) {
            return R.drawable.keynote;
        } else if (".numbers".equals(extension)) {
            return R.drawable.numbers;
        } else if (".pages".equals(extension)) {
            return R.drawable.pages;
        } else if (".txt".equals(extension)) {
            return R.drawable.txt;
        } else if (".jpg".equals(extension) || ".png".equals(extension) || ".gif".equals(extension) || ".jpeg".equals(extension) || ".tiff".equals(extension) || ".swf".equals(extension) || ".svg".equals(extension)) {
            return R.drawable.photo;
        } else if (".apk".equals(extension)) {
            return R.drawable.apk;
        } else if (".3gp".equals(extension) || ".asf".equals(extension) || ".avi".equals(extension) || ".m4u".equals(extension) || ".m4v".equals(extension) || ".mov".equals(extension) || ".mp4".equals(extension) || ".mpe".equals(extension) || ".mpeg".equals(extension) || ".mpg".equals(extension) || ".mpg4".equals(extension) || ".rmvb".equals(extension)) {
            return R.drawable.video;
        } else if (".m3u".equals(extension) || ".m4a".equals(extension) || ".m4b".equals(extension) || ".m4p".equals(extension) || ".m4p".equals(extension) || ".mp2".equals(extension) || ".mp3".equals(extension) || ".mpga".equals(extension) || ".ogg".equals(extension) || ".wav".equals(extension) || ".wma".equals(extension) || ".wmv".equals(extension)) {
            return R.drawable.audio;
        } else {
            return R.drawable.unknown;
        }
    }

    /**
     * For File.listFiles: accepts regular files only.
     */
    static FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile();
        }
    };
    /**
     * Accepts directories only.
     */
    static FileFilter DIRECTORY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };

    /**
     * Walks up the parents, adding each, until it reaches the external storage root or a file with
     * no parent, then reverses the list so the outermost directory comes first. With storage root
     * /sdcard, /sdcard/Download/a.txt gives [/sdcard, /sdcard/Download, /sdcard/Download/a.txt]. A
     * null entry gives an empty list.
     */
    static List<File> getParentChain(File entry) {
        List<File> list = new ArrayList<>();
        if (null == entry) {
            return list;
        }
        while (true) {
            list.add(entry);
            File parent = entry.getParentFile();
            // The storage root itself is added before the loop stops. A path outside storage
            // climbs all the way to the filesystem root.
            if (parent == null || TextUtils.equals(entry.getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath())) {
                break;
            } else {
                entry = parent;
            }
        }
        Collections.reverse(list);
        return list;
    }

    static Comparator<File> NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File object1, File object2) {
            // Case-insensitive ordering: each name is lowercased before the natural String
            // comparison.
            return object1.getName().toLowerCase().compareTo(
                    object2.getName().toLowerCase());
        }
    };

    static boolean isImage(@NonNull String file) {
        // Same extension rule as getIconResource. With no dot the extension stays null and the
        // result is false.
        String extension = file.contains(".") ? file.substring(file.lastIndexOf(".")) : null;
        if (extension != null) {
            extension = extension.toLowerCase(Locale.ROOT);
        }
        return ".jpg".equals(extension) || ".png".equals(extension)
                || ".gif".equals(extension) || ".jpeg".equals(extension) || ".tiff".equals(extension)
                || ".swf".equals(extension) || ".svg".equals(extension);
    }
}
