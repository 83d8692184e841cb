/*
 * Groups the row classes of the file database. Each one inherits only the _ID and _COUNT names
 * from BaseColumns.
 */
package com.pelvara.app.oa.file.db;

import android.provider.BaseColumns;

/**
 * 文件数据库中各表的行：local_files（已下载的文件）和 download（下载线程的进度）
 */
public final class FileContract {

    private FileContract() {
    }

    public static class FileEntry implements BaseColumns {
    }

    public static class DownloadEntry implements BaseColumns {
    }
}
