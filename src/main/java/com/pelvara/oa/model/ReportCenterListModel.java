/*
 * Configures the generic list model for report-center items. Each override hands the base class
 * one piece it needs: the DAO item class, a factory that builds the list API from a parameter map,
 * the way to pull the item list out of an API response, a cache expiry value and a fresh response
 * object.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.ReportCenterItem;
import com.pelvara.oa.net.ReportCenterListApi;
import com.pelvara.oa.net.ReportCenterListApi$ReportCenterListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class ReportCenterListModel
  extends ListAbstractModel<ReportCenterItem, ReportCenterListApi, ReportCenterListApi$ReportCenterListApiResponse>
{
  /**
   * Column name strings for report-center item fields.
   */
  public static final String COLUMN_ATTACHMENTS = "attachments";
  public static final String COLUMN_COMMENTCOUNT = "commentCount";
  public static final String COLUMN_CONTENT = "content";
  public static final String COLUMN_CREATEDAT = "createdAt";
  public static final String COLUMN_CREATEDBY = "createdBy";
  public static final String COLUMN_CREATEDBYID = "createdById";
  public static final String COLUMN_LIKECOUNT = "likeCount";
  public static final String COLUMN_NOTICE = "notice";
  public static final String COLUMN_REPORTCENTERYID = "reportCenterId";
  public static final String COLUMN_REPORTCENTERY_CONTENTID = "reportCenterContentId";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_TYPE = "type";
  /**
   * getCacheExpiredTime returns the literal 30000 rather than this constant, so changing one
   * leaves the other as it is.
   */
  public static final long sDefaultCacheExpiredTime = 30000L;
  public static final String sDefaultUrl = "reportCenterList";
  
  public ReportCenterListModel(Context context, SQLiteDatabase database, AbstractDaoMaster dao)
  {
    super(context, database, dao);
  }
  
  @Override
  protected List<ReportCenterItem> getAPIResponse(ReportCenterListApi$ReportCenterListApiResponse response)
  {
    // Returns the API's list as is, so the base class gets that same list object.
    return response.mList;
  }
  
  @Override
  protected long getCacheExpiredTime()
  {
    return 30000L;
  }
  
  @Override
  protected Class<ReportCenterItem> getDAOModelClassName()
  {
    return ReportCenterItem.class;
  }
  
  @Override
  protected ModelResponse getProviderResponse()
  {
    // A new response is built on each call and tied to this model.
    return new ReportCenterListModel$Response(this);
  }
  
  @Override
  protected ReportCenterListApi newAPIInstance(Map<String, Object> map)
  {
    return new ReportCenterListApi(map);
  }
}
