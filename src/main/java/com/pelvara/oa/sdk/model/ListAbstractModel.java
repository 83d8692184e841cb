package com.pelvara.oa.sdk.model;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A server list cached in one greenDAO table. query reads the cached rows (the sort order may
 * carry "LIMIT n OFFSET m"); refresh calls the server API with the given parameters, replaces the
 * cache (or appends to it when loading more) and posts the model's response on the EventBus.
 *
 * @param <T> the entity of the cache table
 * @param <A> the server API
 * @param <R> the API's response
 */
public abstract class ListAbstractModel<T, A extends PelvaraServerAPI, R extends BasicResponse> extends AbstractModel {

    /**
     * A cursor over entities in memory. Subclasses name all their columns in
     * getColumnNameStringArray and return one value per full-list index in realGet; a projection
     * picks and orders columns by name through mProjectionMapping.
     */
    public static abstract class AbstractListCursor<T> extends AbstractCursor {
        protected final List<T> mData;
        protected final int[] mProjectionMapping;
        protected int mCurrPos = -1;
        private final String[] mColumnNames;

        public AbstractListCursor(List<T> data, String[] projection) {
            mData = data != null ? data : new ArrayList<T>();
            String[] all = getColumnNameStringArray();
            mColumnNames = projection != null ? projection : all;
            mProjectionMapping = new int[mColumnNames.length];
            for (int i = 0; i < mColumnNames.length; i++) {
                mProjectionMapping[i] = -1;
                for (int j = 0; j < all.length; j++) {
                    if (all[j].equals(mColumnNames[i])) {
                        mProjectionMapping[i] = j;
                        break;
                    }
                }
                if (mProjectionMapping[i] < 0) {
                    throw new IllegalArgumentException("Unknown column " + mColumnNames[i]);
                }
            }
        }

        protected abstract String[] getColumnNameStringArray();

        protected abstract Object realGet(int columnIndex);

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String[] getColumnNames() {
            return mColumnNames;
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            mCurrPos = newPosition;
            return true;
        }

        @Override
        public String getString(int column) {
            Object value = realGet(column);
            return value == null ? null : value.toString();
        }

        @Override
        public short getShort(int column) {
            return (short) getLong(column);
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            Object value = realGet(column);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            return value == null ? 0 : Long.parseLong(value.toString());
        }

        @Override
        public float getFloat(int column) {
            return (float) getDouble(column);
        }

        @Override
        public double getDouble(int column) {
            Object value = realGet(column);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            return value == null ? 0 : Double.parseDouble(value.toString());
        }

        @Override
        public boolean isNull(int column) {
            return realGet(column) == null;
        }
    }

    protected final AbstractDao<T, ?> mDao;

    @SuppressWarnings("unchecked")
    public ListAbstractModel(Context context, SQLiteDatabase db, AbstractDaoMaster daoMaster) {
        super(context, db, daoMaster);
        mDao = (AbstractDao<T, ?>) daoMaster.newSession().getDao(getDAOModelClassName());
    }

    protected abstract Class<T> getDAOModelClassName();

    protected abstract A newAPIInstance(Map<String, Object> params);

    protected abstract List<T> getAPIResponse(R response);

    /**
     * How long, in milliseconds, cached rows count as fresh.
     */
    protected abstract long getCacheExpiredTime();

    /**
     * A cursor over the cached entities, or null to read the table's columns directly.
     */
    protected Cursor buildCursor(List<T> list, String[] projection) {
        return null;
    }

    /**
     * The cached rows. The only-network approach reads nothing: it starts refresh with the where
     * clause's parameters instead and returns null.
     */
    public Cursor query(boolean loadMore, int approach, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (approach == FETCH_DATA_APPROACH_ONLY_NETWORK) {
            refresh(loadMore, SQLParamToServerAPIParam.parseParams(selection, selectionArgs));
            return null;
        }
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            where.append("WHERE ").append(selection);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            where.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = buildCursor(mDao.queryRaw(where.toString(), selectionArgs == null ? new String[0] : selectionArgs), projection);
        if (cursor == null) {
            cursor = mDB.query(mDao.getTablename(), projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    /**
     * Fetches the list from the server. On success the cache is replaced by the result, or the
     * result is added to it when loading more; the response posted afterwards carries a
     * ModelResponse status.
     */
    public void refresh(final boolean loadMore, Map<String, Object> params) {
        final A api = newAPIInstance(params);
        final ModelResponse response = getProviderResponse();
        new PelvaraHttpResponseHandler(mContext, api, new BasicResponse.APIFinishCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void OnRemoteApiFinish(BasicResponse result) {
                if (result != null && result.status == 0) {
                    List<T> list = getAPIResponse((R) result);
                    if (!loadMore) {
                        mDao.deleteAll();
                    }
                    if (list != null && !list.isEmpty()) {
                        mDao.insertOrReplaceInTx(list);
                        response.setStatus(ModelResponse.STATUS_NETWORK_OK);
                    } else {
                        response.setStatus(loadMore ? ModelResponse.STATUS_NO_MORE_DATA : ModelResponse.STATUS_NETWORK_EMPTY);
                    }
                } else if (result != null && result.status == 10000) {
                    response.setStatus(ModelResponse.STATUS_SERVER_REFUSED);
                    response.setMessage(result.msg);
                } else {
                    response.setStatus(ModelResponse.STATUS_NETWORK_ERROR);
                    response.setMessage(result != null ? result.msg : null);
                }
                EventBus.getDefault().post(response);
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * Writes values into the cached rows that match the where clause.
     */
    public int update(android.content.ContentValues values, String where, String[] whereArgs) {
        return mDB.update(mDao.getTablename(), values, where, whereArgs);
    }

    public int delete(String where, String[] whereArgs) {
        return mDB.delete(mDao.getTablename(), where, whereArgs);
    }

}
