/*
 * Adapts the generic ListAbstractModel to the completed list of tasks the user is responsible for.
 * newAPIInstance wraps a parameter map in a TaskMyRespCompleteListApi, and getAPIResponse takes
 * its mList of TaskMyRespCompleteItem. getDAOModelClassName points at that entity class, and
 * getCacheExpiredTime sets a 30-second lifetime. Through the constructor the superclass receives
 * the context, database and DAO master, and it holds the shared state.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskMyRespCompleteItem;
import com.pelvara.oa.net.TaskMyRespCompleteListApi;
import com.pelvara.oa.net.TaskMyRespCompleteListApi.TaskMyRespCompleteListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskMyResponseCompleteListModel extends ListAbstractModel<TaskMyRespCompleteItem, TaskMyRespCompleteListApi, TaskMyRespCompleteListApi.TaskMyRespCompleteListApiResponse> {
    
    public static final String sDefaultUrl = "taskMyRespCompleteList";
    
    /**
     * These item field names are identical to the other task list models, nineteen in all.
     */
    public static final String COLUMN_TASKID = "taskId";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_PRINCIPAL = "principal";
    public static final String COLUMN_PRINCIPALIDS = "principalIds";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NEWATTACHMENTS = "newAttachments";
    // 30s
    public static final long sDefaultCacheExpiredTime = 30000;

    
    /**
     * This gives 30000 milliseconds, so entries count as fresh for 30 seconds.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // Each call gives a new empty Response, tied as an inner class to this model instance.
        return new Response();
    }
    
    @Override
    protected Class<TaskMyRespCompleteItem> getDAOModelClassName() {
        return TaskMyRespCompleteItem.class;
    }

    @Override
    protected TaskMyRespCompleteListApi newAPIInstance(Map<String, Object> params) {
        return new TaskMyRespCompleteListApi(params);
    }

    @Override
    protected List<TaskMyRespCompleteItem> getAPIResponse(
            TaskMyRespCompleteListApiResponse response) {
        // The reply's list is returned directly, so callers share it and a null mList stays null.
        return response.mList;
    }

    public TaskMyResponseCompleteListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // The constructor forwards to the superclass and sets no fields of its own.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
