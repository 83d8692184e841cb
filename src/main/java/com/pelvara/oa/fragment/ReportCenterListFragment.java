/*
 * Pages report-center entries into a pull-to-refresh list for the target id held by
 * ReportCenterFragmentActivity, and opens a detail screen when a row is tapped. loadData picks one
 * of two queries against the DataProvider URI for ReportCenterListModel. With clearData it sends
 * paging parameters (last loaded id, page size, target) as a selection. Otherwise it reads stored
 * rows by _id with LIMIT and OFFSET through the columns projection. Responses arrive through
 * onEvent and go to the base class handleResponse.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ReportCenterListModel$Response;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.ReportCenterDetailActivity;
import com.pelvara.oa.ReportCenterFragmentActivity;
import com.pelvara.oa.model.ReportCenterListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

public class ReportCenterListFragment extends PageListFragment<ListView, ReportCenterListModel$Response>  implements View.OnClickListener{
    /**
     * Projection for the local query; its order fixes the index fields below, and _id at position
     * 0 is also the sort key.
     */
    private static final String[] columns = new String[]{
            "_id", "reportCenterId","title" ,"content","notice","type","commentCount","likeCount","attachments","createdAt","createdById","createdBy","CreateTime","reportCenterContentId"
    };


    /**
     * Positions in columns; each must match its column name there, because the item click and
     * loadData read cursor fields only by these numbers.
     */
    private final int reportCenterIdIndex = 1;
    private final int titleIndex = 2;
    private final int contentIndex = 3;
    private final int noticeIndex = 4;
    private final int typeIndex = 5;
    private final int commentCountIndex = 6;
    private final int likeCountIndex=7;
    private final int attachmentsIndex=8;
    private final int createdAtIndex = 9;
    private final int createdByIdIndex = 10;
    private final int createdByIndex = 11;
    private final int createTimeIndex=12;
    private final int reportCenterContentIdIndex=13;

    private ListView listView;

    private String targetId;

    @Override
    protected final View createView(LayoutInflater inflater) {
        // targetId is read from a static field of the host activity each time the view is built,
        // and becomes the third selection argument of the remote query.
        targetId = ReportCenterFragmentActivity.targetId;
        // pageSize 20 is both the limit argument of the remote query and the LIMIT of the local
        // one; the refresh mode set here is applied to refreshView below.
        pageSize = 20;
        refreshMode = PullToRefreshBase.Mode.BOTH;
        View view = inflater.inflate(R.layout.fragment_report_center_list, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.msg_report_center);

        refreshView = (RefreshableListView) view.findViewById(R.id.listView);
        refreshView.setMode(refreshMode);
        listView = refreshView.getRefreshableView();
        adapter = new ReportCenterListAdapter(this, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one before the adapter lookup, so list position
                // 1 maps to the first adapter row; every extra below is read as a string through
                // the index constants.
                AdapterCursor cursor = (AdapterCursor) adapter.getItem(position-1);
                Intent intent = new Intent(getActivity(), ReportCenterDetailActivity.class);
                intent.putExtra(ReportCenterDetailActivity.REPORT_CENTER_ID, cursor.getString(reportCenterIdIndex));
                intent.putExtra("title", cursor.getString(titleIndex));
                intent.putExtra("content", cursor.getString(contentIndex));
                intent.putExtra("notice",cursor.getString(noticeIndex));
                intent.putExtra("type",cursor.getString(typeIndex));
                intent.putExtra("commentCount",cursor.getString(commentCountIndex));
                intent.putExtra("likeCount",cursor.getString(likeCountIndex));
                intent.putExtra("attachments",cursor.getString(attachmentsIndex));
                intent.putExtra("createdAt",cursor.getString(createdAtIndex));
                intent.putExtra("createdBy",cursor.getString(createdByIndex));
                // The createTime column is sent under the key updateTime, so the detail screen
                // must read it by that name.
                intent.putExtra("updateTime",cursor.getString(createTimeIndex));
                intent.putExtra("createdById",cursor.getString(createdByIdIndex));
                intent.putExtra(ReportCenterDetailActivity.REPORT_CENTER_CONTENT_ID,cursor.getString(reportCenterContentIdIndex));
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected final void loadData(boolean clearData, boolean loadMore) {
        super.loadData(clearData, loadMore);
        // id stays 0 for a refresh or an empty adapter; on load-more it is the reportCenterId of
        // the last row, for example 1234, parsed with Integer.valueOf, which throws on a
        // non-numeric value.
        int id = 0;
        if (adapter.getCount() > 0) {
            int last = adapter.getCount() - 1;
            AdapterCursor cursor = (AdapterCursor) adapter.getItem(last);
            id = loadMore ? Integer.valueOf(cursor.getString(reportCenterIdIndex)) : 0;
        }

        // With clearData the query goes out with a paging selection and no projection: a refresh
        // sends args {"0", "20", targetId}, and a load-more after id 1234 sends {"1234", "20",
        // targetId}. The other branch reads rows already stored.
        if(clearData){
            StringBuffer where = new StringBuffer();
            where.append("endMessageId").append(" =? AND ");
            where.append("limit").append(" =? AND ") ;
            where.append("targetId").append(" =?");

            String[] args = new String[]{Integer.toString(id),Integer.toString(pageSize), targetId};
            // The URI depends on loadMore as well as on the model class.
            Uri uri = DataProvider.getUri(ReportCenterListModel.class, loadMore);
            query(clearData, loadMore, uri,null, where.toString(),args, null);
        }else {
            // Local paging puts LIMIT and OFFSET into the sort-order string, so with 40 rows shown
            // a load-more asks for "_id ASC LIMIT 20 OFFSET 40", while a plain reload starts at
            // OFFSET 0.
            StringBuffer sort = new StringBuffer();
            sort.append("_id").append(" ASC");
            sort.append(" LIMIT ").append(Integer.toString(pageSize));
            sort.append(" OFFSET ").append(loadMore ? adapter.getCount() : 0);

            Uri uri = DataProvider.getUri(ReportCenterListModel.class, loadMore);
            query(clearData, loadMore, uri, columns, null,null,sort.toString());

        }


    }

    /**
     * Takes a ReportCenterListModel$Response event and passes it unchanged to the base class
     * handleResponse.
     */
    public void onEvent(ReportCenterListModel$Response response) {
        handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        // Only the back control is handled; it closes the host activity, and other ids are
        // ignored.
        int id = v.getId();
        switch (id){
            case R.id.back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
