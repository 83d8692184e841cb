/*
 * Binds ListAbstractModel to received outside entries. Its overrides name MyOutsideReceived as the
 * stored entity class and build a MyOutsideReceivedListApi from the caller's params. They read the
 * parsed list from MyOutsideReceivedListApiResponse.mList, return a fresh Response as the provider
 * response, and report 30000 as the expiry value. Apart from the constants, every member only
 * delegates or returns a fixed value, so all shared state lives in the superclass.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.dao.MyOutsideReceived;
import com.pelvara.oa.net.MyOutsideReceivedListApi;
import com.pelvara.oa.net.MyOutsideReceivedListApiResponse;
import com.pelvara.oa.sdk.model.ListAbstractModel;
import com.pelvara.oa.sdk.model.ModelResponse;

import de.greenrobot.dao.AbstractDaoMaster;

import java.util.List;
import java.util.Map;

public class MyOutsideReceivedModel extends ListAbstractModel <MyOutsideReceived, MyOutsideReceivedListApi, MyOutsideReceivedListApiResponse>
{

	/**
	 * This differs from the cc and sent models only in this string. The column names and the
	 * expiry value match theirs.
	 */
	public static final String sDefaultUrl = "myOutsideReceived";
	/**
	 * The long literal keeps 30 * 1000 = 30000 in long arithmetic.
	 */
	public static final long   sDefaultCacheExpiredTime = 30L * 1000;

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

	public MyOutsideReceivedModel (Context context, SQLiteDatabase db, AbstractDaoMaster daoSession)
	{
		// The context, database and DAO master go unchanged to the superclass constructor.
		super (context, db, daoSession);
	}

	@Override
	protected long getCacheExpiredTime () {
		return sDefaultCacheExpiredTime;
	}

	/**
	 * This is an inner class, so it can only be created through an instance of this model, as
	 * getProviderResponse does.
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
		// A new object on each call, so callers never share one Response between requests.
		return new Response();
	}
	@Override
	protected Class<MyOutsideReceived> getDAOModelClassName() {
		return MyOutsideReceived.class;
	}

	@Override
	protected MyOutsideReceivedListApi newAPIInstance(Map<String, Object> params) {
		// params is handed over as is, and a new API object is built on every call.
		return new MyOutsideReceivedListApi(params);
	}

	@Override
	protected List<MyOutsideReceived> getAPIResponse(MyOutsideReceivedListApiResponse response) {
		// The list is handed back by reference. Changes made to it later are seen through the
		// response object too.
		return response.mList;
	}
}
