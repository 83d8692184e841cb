/*
 * Helpers for browsing a local directory. One filter keeps subdirectories and another keeps
 * regular files, so a listing can be split into folders and files; one comparator orders either
 * list by name. The icon and size lookups pass straight to FileTools.
 */
package com.pelvara.app.oa.networkdisk.util;

import com.pelvara.app.oa.networkdisk.utils.FileTools;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

/**
 * 浏览本地目录用的过滤、排序和显示
 */
public class FileDiskUtils {

    /** 目录 */
    public static final FileFilter PRIMARY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };

    /** 文件 */
    public static final FileFilter SECONDARY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // isFile is false for directories, so no entry passes both this filter and the
            // directory filter.
            return file.isFile();
        }
    };

    /** 按名称排序，不区分大小写 */
    public static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // Ignoring case puts "apple" before "Banana"; a plain compareTo would put it after,
            // because uppercase letters sort first.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    public static int getFileIconRes(String fileName) {
        return FileTools.getFileIcon(fileName);
    }

    public static String formatFileSize(long size) {
        return FileTools.formatFileSize(size);
    }
}
