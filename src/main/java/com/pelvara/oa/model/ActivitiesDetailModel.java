/*
 * Stores and reads per-item detail and comment text in a local table through a greenDAO
 * ActivitiesDetailDao, keyed by an id and a type. getInstance builds one shared instance on its
 * first call and binds its DAO session then. Every other method relies on that DAO being set.
 * saveDetail and saveComments both look the row up with queryActivitiesByIdAndType. They then
 * update that row in place or insert a new one, each writing only its own column.
 */
package com.pelvara.oa.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.ActivitiesDetail;
import com.pelvara.oa.dao.ActivitiesDetailDao;
import com.pelvara.oa.dao.ActivitiesDetailDao.Properties;
import com.pelvara.oa.dao.DaoSession;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * 动态详情假缓存处理的model
 */
public class ActivitiesDetailModel {

    /**
     * Column names for the detail table. The delete clause below spells detail_id and detail_type
     * as literals, so renaming these constants does not change it.
     */
    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_DETAIL_ID = "detail_id";
    public final static String COLUMN_DETAIL_TYPE = "detail_type";
    public final static String COLUMN_DETAILI = "detail";
    public final static String COLUMN_COMMENTS = "comments";
    private static final String TAG = ActivitiesDetailModel.class.getSimpleName();
    private static ActivitiesDetailModel instance;
    private static Context appContext = null;


    protected Gson gson = new Gson();
    private DaoSession mDaoSession;
    private ActivitiesDetailDao mActiviesDao;


    /**
     * The first call builds the instance and its DAO session from the given context; later calls
     * return it and ignore their argument. A null context on the first call throws
     * NullPointerException at getApplicationContext.
     */
    public static ActivitiesDetailModel getInstance(Context appContext) {
        if (instance == null) {
            instance = new ActivitiesDetailModel();
            if(ActivitiesDetailModel.appContext == null){
                ActivitiesDetailModel.appContext = appContext.getApplicationContext();
            }
            instance.mDaoSession = PelvaraOAApplication.getDaoSession(appContext);
            instance.mActiviesDao = instance.mDaoSession.getActivitiesDetailDao();
        }
        return instance;
    }

    /**
     * Filters on both detail_id and detail_type, returning the first row of the result list, or
     * null when nothing matches. If several rows match, whichever the query lists first is used.
     */
    public ActivitiesDetail queryActivitiesByIdAndType(String id, String type) {
        List<ActivitiesDetail> _detailsList = mActiviesDao.queryBuilder().where(ActivitiesDetailDao.Properties.Detail_id.eq(id), new WhereCondition[]{ActivitiesDetailDao.Properties.Detail_type.eq(type)}).list();
        if(_detailsList.size()>0){
            return _detailsList.get(0);
        }
        return null;
    }
    /**
     * Deletes through a raw where clause on the DAO's own table, with both arguments bound to the
     * placeholders. A call that matches no rows is not an error.
     */
    public void deleteActivitiesByIdAndType(String id, String type) {
        mActiviesDao.getDatabase().delete(mActiviesDao.getTablename(),"detail_id = ? AND detail_type = ?",new String[]{id,type});
    }

    /**
     * Upsert of the detail column. An existing row keeps its comments, while a new row gets only
     * id, type and detail.
     */
    public void saveDetail(String id, String type, String detail) {
        ActivitiesDetail _currentActivitiesDetail =  queryActivitiesByIdAndType(id, type);
        if(_currentActivitiesDetail!=null){
            _currentActivitiesDetail.setDetail(detail);
            mActiviesDao.update(_currentActivitiesDetail);
            return;
        }
        _currentActivitiesDetail=new ActivitiesDetail();
        _currentActivitiesDetail.setDetail_id(id);
        _currentActivitiesDetail.setDetail_type(type);
        _currentActivitiesDetail.setDetail(detail);
        mActiviesDao.insert(_currentActivitiesDetail);
    }

    /**
     * Same flow as saveDetail but for the comments column. An existing row keeps its detail text.
     */
    public void saveComments(String id, String type, String comments) {
        ActivitiesDetail _currentActivitiesDetail =  queryActivitiesByIdAndType(id, type);
        if(_currentActivitiesDetail!=null){
            _currentActivitiesDetail.setComments(comments);
            mActiviesDao.update(_currentActivitiesDetail);
            return;
        }
        _currentActivitiesDetail=new ActivitiesDetail();
        _currentActivitiesDetail.setDetail_id(id);
        _currentActivitiesDetail.setDetail_type(type);
        _currentActivitiesDetail.setComments(comments);
        mActiviesDao.insert(_currentActivitiesDetail);
    }
}
