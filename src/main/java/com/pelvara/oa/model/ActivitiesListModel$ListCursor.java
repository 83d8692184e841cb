/*
 * Exposes a List of Activities through the cursor base class, turning each requested column into a
 * getter call on the current row. getColumnNameStringArray fixes the position of each column name.
 * realGet reads the row at mCurrPos and switches on mProjectionMapping[columnIndex], whose values
 * are those positions.
 */
package com.pelvara.oa.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.sdk.model.ListAbstractModel.AbstractListCursor;

import java.util.List;

class ActivitiesListModel$ListCursor extends AbstractListCursor<Activities> {
    /**
     * These indexes must match the positions in getColumnNameStringArray: createdAt is 4,
     * objectType 5, object 6 and CreateTime 7. That is why the CREATEDTIME constant is declared
     * out of order.
     */
    private static final int COLUMN_ID_INDEX = 0;
    private static final int COLUMN_ACTIVITYID_INDEX = 1;
    private static final int COLUMN_CREATEDBYID_INDEX = 2;
    private static final int COLUMN_CREATEDBY_INDEX = 3;
    private static final int COLUMN_CREATEDTIME_INDEX = 7;
    private static final int COLUMN_CREATEDAT_INDEX =      4;
    private static final int COLUMN_OBJECTTYPE_INDEX =     5;
    private static final int COLUMN_OBJECT_INDEX =         6;



    public ActivitiesListModel$ListCursor(List<Activities> data, String[] projection) {
        super(data, projection);
    }

    @Override
    protected String[] getColumnNameStringArray() {
        // The order here defines the positions the index constants refer to, so inserting a name
        // shifts every later index. CreateTime is a literal rather than a model constant.
        return new String[]{
        BaseColumns._ID,
        ActivitiesListModel.COLUMN_ACTIVITYID,
        ActivitiesListModel.COLUMN_CREATEDBYID,
        ActivitiesListModel.COLUMN_CREATEDBY,
        ActivitiesListModel.COLUMN_CREATEDAT,
        ActivitiesListModel.COLUMN_OBJECTTYPE,
        ActivitiesListModel.COLUMN_OBJECT,
        "CreateTime"

        };
    }

    @Override
    protected Object realGet(int columnIndex) {
        final Activities _activities = mData.get(mCurrPos);
        // Example: a mapped position of 6 matches COLUMN_OBJECT_INDEX, so the current row's object
        // field is returned.
        switch (mProjectionMapping[columnIndex]) {
            case COLUMN_ID_INDEX:
                return _activities.getId();
            case COLUMN_ACTIVITYID_INDEX:
                return _activities.getActivityId();
            case COLUMN_CREATEDBYID_INDEX:
                return _activities.getCreatedById();
            case COLUMN_CREATEDBY_INDEX:
                return  _activities.getCreatedBy();
            case COLUMN_CREATEDAT_INDEX:
                return  _activities.getCreatedAt();
            case COLUMN_OBJECTTYPE_INDEX:
                return  _activities.getObjectType();
            case COLUMN_OBJECT_INDEX:
                return _activities.getObject();
            case COLUMN_CREATEDTIME_INDEX:
                return _activities.getCreateTime();

            default:
                // Any mapped position outside 0 through 7 is rejected.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public Uri getNotificationUri() {
        // No notification URI is reported for this list-backed cursor.
        return null;
    }

}
