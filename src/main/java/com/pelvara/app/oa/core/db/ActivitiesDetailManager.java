/*
 * Caches the detail of activity items in the workdetails table, with one row per detail_id and
 * detail_type pair, through a process-wide singleton that is created on first use. Reads, writes
 * and deletes use the generic DAO helpers inherited from AppDaoManager. This class supplies only
 * the table name, the row mapping in both directions and the key filter. unInit clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.pelvara.app.oa.core.db;

import android.content.ContentValues;

import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.tencent.wcdb.Cursor;

/**
 * 用于保存动态的详细内容
 */
public class ActivitiesDetailManager extends AppDaoManager<ActivitiesDetail> {

    /**
     * volatile, so a thread that sees a non-null reference in the unsynchronized first check also
     * sees a fully constructed manager.
     */
    private static volatile ActivitiesDetailManager instance;

    private ActivitiesDetailManager() {
    }

    public static ActivitiesDetailManager getInstance() {
        if (instance == null) {
            /** 类锁，双重检查创建单例*/
            synchronized (ActivitiesDetailManager.class) {
                if (instance == null) {
                    instance = new ActivitiesDetailManager();
                }
            }
        }
        return instance;
    }

    /**
     * 删除特定某一条动态
     */
    public void deleteDetail(String id, String detailType) {
        String sql = "detail_id = ? AND detail_type = ?";
        String[] selectionArgs = {id, detailType};
        delete(sql, selectionArgs);
    }

    @Override
    public ContentValues getContentValues(ActivitiesDetail activitiesDetail) {
        return ActivitiesDetail.change2ContentValues(activitiesDetail);
    }

    @Override
    public ActivitiesDetail parseCursorToBean(Cursor cursor) {
        return ActivitiesDetail.builder(cursor);
    }

    /**
     * 获取特定的一条详细动态
     */
    public ActivitiesDetail getDetail(String id, String detailType) {
        ActivitiesDetail detail = queryOne("detail_id=? AND detail_type=?", new String[]{id, detailType});
        // Returns an empty ActivitiesDetail instead of null when no row matches, so callers must
        // test its fields rather than test for null.
        return detail != null ? detail : new ActivitiesDetail();
    }

    /**
     * 更新动态表中的评论
     */
    public void updateComments(String detail_id, String detail_type, String comments) {
        ContentValues cv = new ContentValues();
        cv.put("comments", comments == null ? "" : comments);
        update(cv, "detail_id=? AND detail_type=?", new String[]{detail_id, detail_type});
    }

    /**
     * 缓存动态的详细内容
     */
    public void saveDetail(String id, String detailType, String detail) {
        // Null arguments are stored as empty strings, and the row written always carries empty
        // comments, so re-caching a detail discards comments set by updateComments.
        ActivitiesDetail activitiesDetail = new ActivitiesDetail();
        activitiesDetail.detail_id = id == null ? "" : id;
        activitiesDetail.detail_type = detailType == null ? "" : detailType;
        activitiesDetail.detail = detail == null ? "" : detail;
        activitiesDetail.comments = "";
        replace(activitiesDetail);
    }

    @Override
    public void unInit() {
        // Called for each registered manager from DBHelper.releaseInstance; the next getInstance
        // then builds a manager whose constructor binds to the current DBHelper.
        instance = null;
    }

    @Override
    public String getTableName() {
        return "workdetails";
    }
}
