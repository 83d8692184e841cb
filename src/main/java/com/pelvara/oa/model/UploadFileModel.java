/*
 * Lazily built singleton that wraps the UploadFilesDao, keyed by a file's local path, to record
 * upload progress. getInstance creates it once, storing the application context and fetching the
 * DAO from the application's DaoSession. Save, query and delete then each delegate to that DAO.
 */
package com.pelvara.oa.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.dao.UploadFiles;
import com.pelvara.oa.dao.UploadFilesDao;
import com.pelvara.oa.sdk.model.ModelResponse;

public class UploadFileModel {    
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PARTID = "partId";
    public static final String COLUMN_FILE_TOTALSIZE = "fileTotalSize";
    public static final String COLUMN_FILE_SENDEDCOUNT = "sendedCount";
    public static final String COLUMN_FILE_LOCALPATH = "fileLocalPath";
    
    protected Gson gson = new Gson();
    private static Context appContext;

    private DaoSession mDaoSession;
    private UploadFilesDao mUploadFilesDao;


    private static UploadFileModel instance = null;

    private static final String TAG = UploadFileModel.class.getSimpleName(); 

    /**
     * The first call fixes the DAO, and later calls return the same instance and ignore their
     * context argument.
     */
    public static UploadFileModel getInstance(Context context) {
        if (instance != null)
            return instance;
        
        instance = new UploadFileModel();
        if (appContext == null) {
            // The application context is kept rather than the given one, so the static field holds
            // no Activity.
            appContext = context.getApplicationContext();
        }
        instance.mDaoSession     = PelvaraOAApplication.getDaoSession(context);
        instance.mUploadFilesDao = instance.mDaoSession.getUploadFilesDao();
        return instance;
    }

    /**
     * 向uploadFiles表中插入或更新上传状态，只支持单线程调用
     *
     * @param item 待插入的item
     */
    public void saveUploadStatus(UploadFiles item) {
        // Because of insertOrReplace, a row whose key already exists is overwritten instead of
        // duplicated.
        mUploadFilesDao.insertOrReplace(item);
    }

    /**
     * 从uploadFiles表中根据文件localPath查找，只支持单线程调用
     *
     * @param localPath 待查找文件localPath
     */
    public UploadFiles queryUploadByPath(String localPath) {
        // The local path is the primary key, and load returns null when no row has it.
        return mUploadFilesDao.load(localPath);
    }

    /**
     * 从uploadFiles表中根据文件localPath删除，只支持单线程调用
     *
     * @param localPath 待删除文件localPath
     */
    public void deleteByPath(String localPath) {
        mUploadFilesDao.deleteByKey(localPath);
    }

    public class Response extends ModelResponse {
    }
}
