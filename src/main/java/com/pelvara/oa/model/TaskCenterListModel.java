/*
 * Connects TaskCenterItem records with ListAbstractModel. The overrides return a fixed cache
 * lifetime, the record class, a new TaskCenterListApi built from the parameters given, and the
 * mList of its response. getProviderResponse creates a new Response around this model on every
 * call. Unlike ShareListModel, it builds no cursor of its own.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.TaskCenterItem;
import com.pelvara.oa.net.TaskCenterListApi;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class TaskCenterListModel extends ListAbstractModel<TaskCenterItem, TaskCenterListApi, TaskCenterListApi.TaskCenterListApiResponse> {

    public static final String sDefaultUrl = "taskCenterList";
    public static final long sDefaultCacheExpiredTime = 30 * 1000; // 30 seconds

    /**
     * COLUMN_TASKCENTERYID and COLUMN_TASKCENTERY_CONTENTID name two separate id columns,
     * "taskCenterId" and "taskCenterContentId". COLUMN_TARGET exists only in this model's set.
     */
    public static final String COLUMN_TASKCENTERYID = "taskCenterId";
    public static final String COLUMN_TASKCENTERY_CONTENTID = "taskCenterContentId";
    public static final String COLUMN_UPDATEDBYID = "updatedById";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DUEDATE = "dueDate";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TARGET = "target";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_PRINCIPAL = "principal";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_CREATEDBY = "createdBy";

    public TaskCenterListModel(Context context, SQLiteDatabase daoDb, AbstractDaoMaster daoMaster) {
        super(context, daoDb, daoMaster);
    }

    @Override
    protected long getCacheExpiredTime() {
        // The same constant is returned on every call, for every instance.
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        return new TaskCenterListModel.Response(this);
    }

    @Override
    protected Class<TaskCenterItem> getDAOModelClassName() {
        return TaskCenterItem.class;
    }

    @Override
    protected TaskCenterListApi newAPIInstance(Map<String, Object> parameters) {
        // A new API object is built for each call from the given parameters.
        return new TaskCenterListApi(parameters);
    }

    @Override
    protected List<TaskCenterItem> getAPIResponse(TaskCenterListApi.TaskCenterListApiResponse response) {
        // Passes the response's list through as it is, so a null mList stays null.
        return response.mList;
    }

    /**
     * Binds the response to its model through a final, package-private field.
     */
    public static class Response extends ModelResponse {
        final TaskCenterListModel model;

        public Response(TaskCenterListModel model) {
            this.model = model;
        }
    }
}
