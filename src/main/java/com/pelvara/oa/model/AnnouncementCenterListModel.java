/*
 * Binds AnnouncementCenterItem to the generic ListAbstractModel. It supplies the entity class and
 * an AnnouncementCenterListApi built from the request map, and pulls mList out of that API's
 * response. It also gives a 30000 cache expiry and an AnnouncementCenterListModel$Response
 * pointing back at this model. Unlike ActivitiesListModel it does not override buildCursor, so it
 * keeps the base class's cursor.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.AnnouncementCenterItem;
import com.pelvara.oa.net.AnnouncementCenterListApi;
import com.pelvara.oa.net.AnnouncementCenterListApi$AnnouncementCenterListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class AnnouncementCenterListModel extends ListAbstractModel<AnnouncementCenterItem, AnnouncementCenterListApi, AnnouncementCenterListApi$AnnouncementCenterListApiResponse> {
    public static final String sDefaultUrl = "announcementCenterList";
    /**
     * 30 * 1000 evaluates to 30000, the value getCacheExpiredTime reports.
     */
    public static final long sDefaultCacheExpiredTime = 30 * 1000;


    public static final String COLUMN_ANNOUNCEMENTCENTERYID = "announcementCenterId";
    public static final String COLUMN_ANNOUNCEMENTCENTERY_CONTENTID = "announcementCenterContentId";
    public static final String COLUMN_CREATEDBYID = "createdById";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NOTICE = "notice";
    public static final String COLUMN_CREATEDBY = "createdBy";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ATTACHMENTS = "attachments";
    public static final String COLUMN_LIKECOUNT = "likeCount";
    public static final String COLUMN_COMMENTCOUNT = "commentCount";




    /**
     * The context, database and DAO master go straight to the base constructor; nothing else is
     * set up here.
     */
    public AnnouncementCenterListModel(Context context, SQLiteDatabase db, AbstractDaoMaster dao) {
        super(context, db, dao);
    }

    @Override
    protected Class<AnnouncementCenterItem> getDAOModelClassName() {
        return AnnouncementCenterItem.class;
    }

    @Override
    protected AnnouncementCenterListApi newAPIInstance(Map<String, Object> map) {
        return new AnnouncementCenterListApi(map);
    }

    @Override
    protected List<AnnouncementCenterItem> getAPIResponse(AnnouncementCenterListApi$AnnouncementCenterListApiResponse response) {
        // Returns the response's mList reference, so a null list passes through unchanged.
        return response.mList;
    }

    @Override
    protected long getCacheExpiredTime() {
        return sDefaultCacheExpiredTime;
    }

    @Override
    protected ModelResponse getProviderResponse() {
        // Each call makes a new response object whose owner is this model.
        return new AnnouncementCenterListModel$Response(this);
    }
}
