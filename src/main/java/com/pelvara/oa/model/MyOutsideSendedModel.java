/*
 * Plugs sent outside entries into the generic ListAbstractModel. The entity class is
 * MyOutsideSended. Each call to newAPIInstance wraps the given params in a new
 * MyOutsideSendedListApi, and getAPIResponse pulls MyOutsideSendedListApiResponse.mList out as the
 * result list. getProviderResponse yields an empty Response subclass. The expiry value is 30000,
 * the same as the other outside models.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyOutsideSended;
import com.pelvara.oa.net.MyOutsideSendedListApi;
import com.pelvara.oa.net.MyOutsideSendedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyOutsideSendedModel extends ListAbstractModel <MyOutsideSended, MyOutsideSendedListApi, MyOutsideSendedListApiResponse>
{

	/**
	 * This string is the one value that sets this class apart from the other two outside models.
	 */
	public static final String sDefaultUrl = "myOutsideSended";
	/**
	 * 30L * 1000 = 30000, evaluated as long.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

	/**
	 * These fourteen keys repeat the cc and received models name for name.
	 */
	public static final String COLUMN_OUTSIDEID          = "outsideId";
	public static final String COLUMN_ATTACHMENTS        = "attachments";
	public static final String COLUMN_COMMENTCOUNT       = "commentCount";
	public static final String COLUMN_CONTENT            = "content";
	public static final String COLUMN_CUSTOMER           = "customer";
	public static final String COLUMN_CREATEDAT          = "createdAt";
	public static final String COLUMN_CREATEDBY          = "createdBy";
	public static final String COLUMN_CREATEDBYID        = "createdById";
	public static final String COLUMN_LIKECOUNT          = "likeCount";
	public static final String COLUMN_PLACE              = "place";
	public static final String COLUMN_MAP_SERVICE_VENDOR = "mapServiceVendor";
	public static final String COLUMN_COORDINATE         = "coordinate";
	public static final String COLUMN_POI                = "poi";
	public static final String COLUMN_REPORTTOIDS        = "reportToIds";

	public MyOutsideSendedModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// Nothing is stored locally; the superclass receives every argument.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * Empty subclass of ModelResponse. Being non-static, it keeps a hidden link to its enclosing
	 * model.
	 */
	public class Response extends ModelResponse
	{
		public Response ()
		{
		}
	}

	@Override
	protected ModelResponse getProviderResponse ()
	{
		return new Response();
	}

	@Override
	protected Class<MyOutsideSended> getDAOModelClassName() {
		return MyOutsideSended.class;
	}

	@Override
	protected MyOutsideSendedListApi newAPIInstance(Map<String, Object> params) {
		// Params are passed on without copying, so later edits to the map by the caller can reach
		// the API object.
		return new MyOutsideSendedListApi(params);
	}

	@Override
	protected List<MyOutsideSended> getAPIResponse(MyOutsideSendedListApiResponse response) {
		// No null check: a null response fails with NullPointerException, and a null mList is
		// returned as is.
		return response.mList;
	}
}
