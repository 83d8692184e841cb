/*
 * Records downloaded files kept on the device in local_files and looks them up again. saveFromTask
 * stores a finished task under its task id and key with the current time. loadModels lists the
 * records for one key, newest first, as caller-built models. getExistingFiles and checkFileExists
 * compare records with files actually on disk and delete records whose file is gone.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.wcdb.Cursor;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileManager extends FileBaseManager<LocalFile> {

    private static volatile LocalFileManager instance = null;


    private LocalFileManager() {
    }

    public static LocalFileManager getInstance() {
        if (instance == null) {
            synchronized (LocalFileManager.class) {
                if (instance == null) {
                    instance = new LocalFileManager();
                }
            }
        }

        return instance;
    }

    /**
     * The task id becomes the file id, so lookups by id in getExistingFiles and existsById refer
     * to the task.
     */
    public void saveFromTask(DownloadTask task) {
        LocalFile localFile = new LocalFile();
        localFile.fileId = task.getTaskId();
        localFile.fileName = task.getFileName();
        localFile.url = task.getUrl();
        localFile.filePath = task.getFilePath();
        localFile.fileSize = task.getFileSize();
        localFile.lastModified = System.currentTimeMillis();
        localFile.fileKey = task.getKey();
        insert(localFile);
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    /**
     * Deletes every record with this file id and returns the result of delete.
     */
    public boolean existsById(String fileId) {
        return delete("_file_id = ? ",
                new String[]{fileId});
    }

    /**
     * Deletes the records where path, URL and key all match and returns delete's result.
     */
    public boolean existsFile(String filePath, String url, String key) {
        return delete("_file_path= ? AND _url= ? AND _file_key = ?",
                new String[]{filePath, url, key});
    }

    @Override
    public ContentValues toContentValues(LocalFile fileData) {
        return LocalFile.toContentValues(fileData);
    }

    @Override
    public String getTableName() {
        return "local_files";
    }

    /**
     * Returns only records whose file still exists. When one file is missing, all records with
     * this id are deleted, including those already added to the result in this loop.
     */
    public List<File> getExistingFiles(String id) {
        List<File> files = new ArrayList<>();
        List<LocalFile> fileDatas = query("_file_id = ? ",
                new String[]{id});
        if (fileDatas.size() > 0) {
            for (LocalFile file : fileDatas) {
                File f = new File(file.filePath);
                if (f.exists()) {
                    files.add(f);
                } else {
                    existsById(id);
                }
            }
        }
        return files;
    }

    @Override
    public LocalFile fromCursor(Cursor cursor) {
        return LocalFile.fromCursor(cursor);
    }

    @WorkerThread
    public <T extends CommonFileModel> List<T> loadModels(String fileKey, DownloadListItemData.FactoryMethod<T, LocalFile> factoryMethod) {
        List<T> models = new ArrayList<>();
        List<LocalFile> fileDatas = query(null,
                "_file_key = ? ",
                new String[]{fileKey},
                null, null,
                "_last_modified DESC", null);
        for (LocalFile fileData : fileDatas) {
            CommonFileModel base = new CommonFileModel();
            // The model's url holds the local path, not the download URL. Time and size are passed
            // as decimal strings, for example 1500 becomes "1500".
            base.url = fileData.filePath;
            base.name = fileData.fileName;
            base.createdAt = String.valueOf(fileData.lastModified);
            base.id = fileData.fileId;
            base.length = String.valueOf(fileData.fileSize);
            // The factory gets both the generic model and the raw record and returns the caller's
            // own type.
            T down = factoryMethod.create(base, fileData);
            models.add(down);
        }
        return models;
    }

    /**
     * Returns true only when a record for this id has an existing file whose name equals
     * localFileName and whose absolute path equals mLocalPath. Any exception is logged and gives
     * false.
     */
    public boolean checkFileExists(String id, String localFileName, String mLocalPath) {
        try {
            List<File> files = getExistingFiles(id);
            for (File file : files) {
                PelvaraLog.log("file", mLocalPath + " : " + file.getAbsolutePath() + "---->" + TextUtils.equals(mLocalPath, file.getAbsolutePath()));
                if (TextUtils.equals(localFileName, file.getName()) && TextUtils.equals(mLocalPath, file.getAbsolutePath())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return false;
    }
}
