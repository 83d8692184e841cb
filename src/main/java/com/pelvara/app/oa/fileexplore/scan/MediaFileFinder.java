/*
 * Walks a directory tree without recursion, using a list as a stack of folders still to visit, and
 * sorts each file into one category by its lower-cased extension. Images, music and video stay in
 * this object's lists, which each scan clears and refills and the getters return directly.
 * Document, archive and installer paths go into fresh lists that are assigned to FileMainMenu's
 * static fields only when the walk ends, so those fields keep the previous results until then.
 * Hidden entries and unreadable folders are skipped.
 */
package com.pelvara.app.oa.fileexplore.scan;

import com.pelvara.app.oa.fileexplore.fragments.FileMainMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 扫描目录下的文件并按扩展名分类；文档、压缩包和安装包的路径写入 FileMainMenu 的列表
 */
public class MediaFileFinder {
    /**
     * Suffixes include the dot, so a file named just "jpg" does not match. Categories are tried in
     * field order, and the first match wins.
     */
    private static final String[] IMAGE = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] MUSIC = {".mp3", ".wav", ".amr", ".aac", ".m4a", ".ogg", ".flac"};
    private static final String[] VIDEO = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".rmvb", ".flv", ".wmv"};
    private static final String[] DOC = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt", ".wps"};
    private static final String[] RAR = {".zip", ".rar", ".7z", ".tar", ".gz"};
    private static final String[] APK = {".apk"};

    private final List<File> imageFiles = new ArrayList<>();
    private final List<File> musicFiles = new ArrayList<>();
    private final List<File> videoFiles = new ArrayList<>();

    public void scan(String rootPath) {
        imageFiles.clear();
        musicFiles.clear();
        videoFiles.clear();
        List<String> docs = new ArrayList<>();
        List<String> rars = new ArrayList<>();
        List<String> apks = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(rootPath));
        // Depth-first, because the folder added last is taken next. listFiles returns null for an
        // unreadable folder or a plain file, and that entry is passed over.
        while (!dirs.isEmpty()) {
            File[] children = dirs.remove(dirs.size() - 1).listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // Applies to files and folders alike, so hidden folders are never entered.
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.add(child);
                    continue;
                }
                // Locale.ROOT keeps lower-casing the same in every locale. Example: PHOTO.JPG
                // becomes photo.jpg and counts as an image.
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (endsWith(name, IMAGE)) {
                    imageFiles.add(child);
                } else if (endsWith(name, MUSIC)) {
                    musicFiles.add(child);
                } else if (endsWith(name, VIDEO)) {
                    videoFiles.add(child);
                } else if (endsWith(name, DOC)) {
                    docs.add(child.getAbsolutePath());
                } else if (endsWith(name, RAR)) {
                    rars.add(child.getAbsolutePath());
                } else if (endsWith(name, APK)) {
                    apks.add(child.getAbsolutePath());
                }
            }
        }
        // The whole lists are replaced, not appended to.
        FileMainMenu.wordPaths = docs;
        FileMainMenu.rarPaths = rars;
        FileMainMenu.installPaths = apks;
    }

    /**
     * Returns true on the first matching suffix.
     */
    private static boolean endsWith(String name, String[] suffixes) {
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, which the next scan clears.
     */
    public List<File> getImageFiles() {
        return imageFiles;
    }

    public List<File> getMusicFiles() {
        return musicFiles;
    }

    public List<File> getVideoFiles() {
        return videoFiles;
    }

    public int getImageCount() {
        return imageFiles.size();
    }

    public int getMusicCount() {
        return musicFiles.size();
    }

    public int getVideoCount() {
        return videoFiles.size();
    }
}
