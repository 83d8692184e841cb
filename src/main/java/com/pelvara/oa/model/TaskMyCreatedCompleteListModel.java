/*
 * Adapts the generic ListAbstractModel to the completed list of tasks created by the user, by
 * supplying the hooks it leaves open. newAPIInstance turns a parameter map into a
 * TaskMyCreatedCompleteListApi, and getAPIResponse extracts its mList of
 * TaskMyCreatedCompleteItem. getDAOModelClassName names that same entity class, and
 * getCacheExpiredTime sets a 30-second lifetime. Context, database and DAO master reach the
 * superclass through the constructor, and the superclass holds all state.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskMyCreatedCompleteItem;
import com.pelvara.oa.net.TaskMyCreatedCompleteListApi;
import com.pelvara.oa.net.TaskMyCreatedCompleteListApi.TaskMyCreatedCompleteListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskMyCreatedCompleteListModel extends ListAbstractModel<TaskMyCreatedCompleteItem, TaskMyCreatedCompleteListApi, TaskMyCreatedCompleteListApi.TaskMyCreatedCompleteListApiResponse> {
    
    public static final String sDefaultUrl = "taskMyCreatedCompleteList";
    
    /**
     * These field names match every other task list model, so code keyed on them works for any of
     * these lists.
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
     * The value is 30000 milliseconds, so the cache lifetime is 30 seconds, the same as its
     * backlog counterpart.
     */
    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }
    
    @Override
    protected ModelResponse getProviderResponse() {
        // Every call returns a new Response, an inner-class instance linked to this model.
        return new Response();
    }
    
    @Override
    protected Class<TaskMyCreatedCompleteItem> getDAOModelClassName() {
        return TaskMyCreatedCompleteItem.class;
    }

    @Override
    protected TaskMyCreatedCompleteListApi newAPIInstance(Map<String, Object> params) {
        return new TaskMyCreatedCompleteListApi(params);
    }

    @Override
    protected List<TaskMyCreatedCompleteItem> getAPIResponse(
            TaskMyCreatedCompleteListApiResponse response) {
        // The response's list is passed back without copying or null handling.
        return response.mList;
    }

    public TaskMyCreatedCompleteListModel(Context context,
            SQLiteDatabase db, AbstractDaoMaster daoSession) {
        // The constructor only forwards to the superclass, and this subclass adds no fields.
        super(context, db, daoSession);
    }

    public class Response extends ModelResponse {
    }
}
