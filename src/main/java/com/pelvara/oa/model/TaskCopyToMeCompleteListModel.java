/*
 * Adapts the generic ListAbstractModel to the copied-to-me completed task list by supplying its
 * hooks. The request object is built from a parameter map in newAPIInstance, and getAPIResponse
 * lifts the item list from the parsed reply. getDAOModelClassName names the
 * TaskCopyToMeCompleteItem entity class, and getCacheExpiredTime sets a 30-second lifetime.
 * Context, database and DAO master pass through the constructor to the superclass, which holds all
 * shared state.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskCopyToMeCompleteItem;
import com.pelvara.oa.net.TaskCopyToMeCompleteListApi;
import com.pelvara.oa.net.TaskCopyToMeCompleteListApi.TaskCopyToMeCompleteListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskCopyToMeCompleteListModel extends ListAbstractModel<TaskCopyToMeCompleteItem, TaskCopyToMeCompleteListApi, TaskCopyToMeCompleteListApi.TaskCopyToMeCompleteListApiResponse> {
    
    public static final String sDefaultUrl = "taskCopyToMeCompleteList";
    
    /**
     * Item field names; the same nineteen strings sit in the backlog list model for this category.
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
     * This returns 30000 milliseconds, written as a literal here where the backlog model writes
     * 30*1000; both equal 30 seconds.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // The empty Response is created anew on every call, and as an inner class it is bound to
        // this model instance.
        return new Response();
    }
    
    @Override
    protected Class<TaskCopyToMeCompleteItem> getDAOModelClassName() {
        return TaskCopyToMeCompleteItem.class;
    }

    @Override
    protected TaskCopyToMeCompleteListApi newAPIInstance(Map<String, Object> params) {
        return new TaskCopyToMeCompleteListApi(params);
    }

    @Override
    protected List<TaskCopyToMeCompleteItem> getAPIResponse(
            TaskCopyToMeCompleteListApiResponse response) {
        // The list is handed back as the response holds it: no copy is made and no null check is
        // done.
        return response.mList;
    }

    public TaskCopyToMeCompleteListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // The constructor only forwards its arguments, so the superclass owns the database and DAO
        // handles.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
