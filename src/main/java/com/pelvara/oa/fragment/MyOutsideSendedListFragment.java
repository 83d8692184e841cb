/*
 * Shows outside-work records for filter type 1 in a pull-to-refresh list on PageListFragment. The
 * base class calls createView and then loadData(false, false) to show the stored rows; later calls
 * with read set to true pass a page request to the provider. MyOutsideSendedModel.Response events
 * delivered to onEvent go through handleResponse to the UI thread.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.OutsideListAdapter;
import com.pelvara.oa.model.MyOutsideSendedModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase.Mode;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 我的外勤发出的
 */
public class MyOutsideSendedListFragment extends PageListFragment<ListView, MyOutsideSendedModel.Response> {

    /**
     * The sixteen columns read from stored rows on the local query path.
     */
    private static final String[] projection = new String[]{
            "_id",
            "outsideId",
            "createdAt",
            "createdBy",
            "customer",
            "place",
            "poi",
            "mapServiceVendor",
            "commentCount",
            "likeCount",
            "attachments",
            "content",
            "coordinate",
            "reportToIds",
            "createdById",
            "CreateTime"
    };
    private final int tabIndex = 6;
    private ListView listView;
    /**
     * Value of the type selection argument; createView sets it to 1.
     */
    private int filterType;

    @Override
    protected final View createView(LayoutInflater inflater) {
        // Mode.BOTH enables both pull directions, which reach onPullDownToRefresh and
        // onPullUpToRefresh in the base class.
        super.pageSize = 20;
        super.refreshMode = Mode.BOTH;

        View contentView = inflater.inflate(R.layout.common_refreshable_list, null);

        // The base class later sets the loading drawable and the refresh listener on this view, so
        // it must be assigned here.
        refreshView = (RefreshableListView) contentView.findViewById(R.id.refresh_view);
        refreshView.setMode(super.refreshMode);
        listView = refreshView.getRefreshableView();
        filterType = 1;

        View emptyView = inflater.inflate(R.layout.listview_empty_view, null);
        ImageView emptyImageView = emptyView.findViewById(R.id.empty_image);
        emptyImageView.setImageResource(R.drawable.icon_missing_show);
        listView.setEmptyView(emptyView);

        // adapter must be non-null when this method returns, or the base onCreateView throws.
        adapter = new OutsideListAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OutsideSendedItemClickListener(this));
        return contentView;
    }


    @Override
    public void onResume() {
        // Reloads the first page every time the fragment comes back to the foreground.
        loadData(true, false);
        super.onResume();
    }


    @Override
    protected final void loadData(boolean read, boolean more) {
        super.loadData(read, more);

        // Zero for a refresh; when loading more, the number of rows shown, for example 60 after
        // three pages.
        final int offset = more ? adapter.getCount() : 0;

        if (read) {
            // The arguments stay in the order type, offset, limit, for example 1, 60, 20.
            StringBuffer selection = new StringBuffer()
                    .append("type").append(" =? AND ")
                    .append("offset").append(" =? AND ")
                    .append("limit").append(" =?");
            String[] selectionArgs = new String[]{

                    Integer.toString(filterType),
                    Integer.toString(offset),
                    Integer.toString(super.pageSize)
            };
            query(read, more, DataProvider.getUri(MyOutsideSendedModel.class, more), null, selection.toString(),
                    selectionArgs, null);
        } else {
            // Local paging, for example _id ASC LIMIT 20 OFFSET 60.
            StringBuffer sortOrder = new StringBuffer()
                    .append("_id").append(" ASC")
                    .append(" LIMIT ")
                    .append(Integer.toString(super.pageSize))
                    .append(" OFFSET ").append(offset);
            query(read, more, DataProvider.getUri(MyOutsideSendedModel.class, more), projection, null, null, sortOrder.toString());
        }
    }


    /**
     * EventBus calls this for this model's responses once onCreate has registered the fragment.
     */
    public void onEvent(MyOutsideSendedModel.Response response) {
        handleResponse(response);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A compose result reloads the first page; the request code is not checked.
        if (resultCode == ActivitiesListFragment.REQUEST_CODE_COMPOSE) {
            loadData(true, false);
        }
    }
}
