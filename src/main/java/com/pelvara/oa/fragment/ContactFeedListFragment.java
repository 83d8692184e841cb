/*
 * Shows one user's activity feed in a pull-to-refresh list, with a popup filter by feed type and a
 * header showing the type and total count. onCreateView starts the count request and builds the
 * list and the filter popup. Pulling down reloads from offset 0 through requestFeed. Pulling up
 * asks for the next page from an offset derived from pageIndex and capped by totalCount. Item
 * clicks open a detail screen chosen by the row's object type. No request is sent while user is
 * null, so setUser must be called first.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.AnnouncementDetailActivity;
import com.pelvara.oa.AttendanceOutsideDetailActivity;
import com.pelvara.oa.PostDetailActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.ReportDetailActivity;
import com.pelvara.oa.TaskDetailActivity;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactFeedListModel;
import com.pelvara.oa.net.ContactFeedListApi;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.PelvaraSyncHttpResponseHandler;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFeedListFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
    private ListView listView;
    RefreshableListView refreshListView;
    TextView headerView;
    PopupWindow filterPopup;
    LayoutInflater inflater;
    Context context;
    User user;
    FeedAdapter feedAdapter;
    View contentContainer, loadingView;
    List<ContactFeedListModel> fetchedList;

    /**
     * Rows indexed by onItemClick. showFeeds replaces the content and appendFeeds adds to it; each
     * then notifies feedAdapter.
     */
    List<ContactFeedListModel> feedList = new ArrayList<>();
    /**
     * Caps the pull-up offset, and is shown in the header only when not negative.
     */
    int totalCount = 0;
    int pageSize = 0;
    /**
     * Feed type code used for the header label and sent as the type parameter; 0 means all types.
     */
    int currentType = 0;
    /**
     * The pull-up offset is pageIndex × 10. resetPageIndex sets it to 1, so the next pull-up
     * starts after the first ten rows.
     */
    int pageIndex = 0;
    private List<String> filterLabels;
    private ListView filterListView;
    private TextView typeView, countView;
    private BaseAdapter filterAdapter;
    /**
     * buildFilterLabels fills this in the same order as the labels, so the code for a popup
     * position is at the same index here.
     */
    List<Integer> filterTypes = new ArrayList<>();

    private View filterButton;

    /**
     * Always passes reload = true to requestFeed and returns its result.
     */
    final int refreshFeed(boolean fromUser, String type, String offset) {
        return requestFeed(true, fromUser, type, offset);
    }

    /**
     * Saving runs on a new thread so the UI thread is not held up.
     */
    final void saveFeeds(String type, List<ContactFeedListModel> list) {
        new Thread(new SaveFeedsRunnable(this, type, list)).start();
    }

    final void showToast(int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches from the loading view to the content and replaces the whole list before refreshing
     * the header and adapter.
     */
    final void showFeeds(List<ContactFeedListModel> list) {
        contentContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        feedList.clear();
        feedList.addAll(list);
        updateHeader();
        feedAdapter.notifyDataSetChanged();
    }

    // appends only the models not already in the list
    final void appendFeeds(List<ContactFeedListModel> list) {
        // Membership is tested with equals against feedList only, so duplicates inside the
        // incoming list are all kept: feedList [A, B] plus [B, C, C] becomes [A, B, C, C].
        List<ContactFeedListModel> newItems = new ArrayList<>();
        for (ContactFeedListModel model : list) {
            if (!feedList.contains(model)) {
                newItems.add(model);
            }
        }
        feedList.addAll(newItems);
        feedAdapter.notifyDataSetChanged();
    }

    final int resetPageIndex() {
        pageIndex = 1;
        return 1;
    }

    /**
     * True when the list is scrolled past its first row or the first child's top sits above the
     * top padding. An empty list returns false.
     */
    @Override
    public final boolean canScrollUp(int direction) {
        return listView != null && listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.li_contact_feed,null);

        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = this.getActivity();

        // Starts the count request with the current type as a string, such as "0", before the
        // views below are looked up.
        loadTotalCount();

        refreshListView = view.findViewById(R.id.feedListView);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        headerView = view.findViewById(R.id.listHeaderView);
        typeView = view.findViewById(R.id.typeTextView);
        contentContainer = view.findViewById(R.id.container);
        loadingView = view.findViewById(R.id.loadingView);
        countView = (TextView) view.findViewById(R.id.countTextView);
        filterButton = view.findViewById(R.id.filterButton);

        listView = refreshListView.getRefreshableView();
        listView.setSelector(2131362174);

        feedAdapter = new FeedAdapter(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(feedAdapter);

        View filterView = this.inflater.inflate(R.layout.li_conact_filter_list, null);
        filterListView = filterView.findViewById(R.id.filterListView);
        filterPopup = new PopupWindow(filterView);
        // A focusable popup receives touches and keys. With a background set, outside-touchable
        // lets a tap outside dismiss it.
        filterPopup.setFocusable(true);

        filterLabels = buildFilterLabels();
        filterAdapter = new ArrayAdapter<String>(getActivity(), R.layout.li_contact_type_list_item, this.buildFilterLabels());
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new FilterItemClickListener(this));
        // After measuring without constraints, the popup takes the list's measured width and its
        // measured height times the label count; 48 px for six labels gives 288 px.
        filterListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        filterPopup.setWidth(filterListView.getMeasuredWidth());
        filterPopup.setHeight(filterListView.getMeasuredHeight() * filterLabels.size());
        filterPopup.setBackgroundDrawable(context.getResources().getDrawable(2131362094));
        filterPopup.setOutsideTouchable(true);

        filterButton.setOnClickListener(new FilterButtonClickListener(this));

        return view;
    }

    final void loadTotalCount() {
        new LoadCountTask(this).execute(currentType+"");
    }

    /**
     * Shows the label for currentType and, when totalCount is not negative, the count in
     * parentheses, such as "(25)". A negative count leaves the old count text.
     */
    final void updateHeader() {
        typeView.setText(getTypeLabel(currentType));

        if(totalCount >= 0) {
            countView.setText("(" + String.valueOf(totalCount)+")");
        }
    }

    /**
     * Sends one page request of ten rows for the set user, with sinceId sent as the offset.
     * FeedResponseHandler receives fromUser, reload and type. Nothing is sent when user is null,
     * and the return value is 6 in every case.
     */
    final int requestFeed(boolean reload, boolean fromUser, final String type, String sinceId) {

        Map<String, Object> paramsMap = new HashMap<>();

        if (this.user != null) {
            paramsMap.put("userid", this.user.getUserId());
            paramsMap.put("type", type);
            paramsMap.put("offset", sinceId); //offset
            paramsMap.put("limit", "10");

            ContactFeedListApi api = new ContactFeedListApi(paramsMap);
            new PelvaraSyncHttpResponseHandler(api, new FeedResponseHandler(this, fromUser, reload, type));
            PelvaraRestClient.execute(api);
        }
        return 6;
    }

    /**
     * Label order and code order must match: all 0, check-work 106, report 101, task 103, post
     * 105, notice 104.
     */
    private List<String> buildFilterLabels() {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.feed_type_all));
        filterTypes.add(0);

        list.add(context.getString(R.string.feed_type_checkwork));
        filterTypes.add(106);

        list.add(context.getString(R.string.feed_type_report));
        filterTypes.add(101);

        list.add(context.getString(R.string.feed_type_task));
        filterTypes.add(103);

        list.add(context.getString(R.string.feed_type_post));
        filterTypes.add(105);

        list.add(context.getString(R.string.feed_type_notice));
        filterTypes.add(104);

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        view.findViewById(R.id.contentTextView).requestFocus();

        // Positions are shifted down by one before indexing feedList, so position 3 reads
        // feedList[2]. Position 0 and positions past the end are ignored.
        int index = position - 1;

        if (index >= 0 && index < feedList.size()) {
            ContactFeedListModel model = feedList.get(index);

            // objectType must be a decimal integer or Integer.valueOf throws, and codes outside
            // the five cases open nothing. Each detail activity receives objectId under its own
            // extra key.
            int type = Integer.valueOf(model.getObjectType());
            String reportId = model.getObjectId();

            switch (type) {
                case 106:
                    Intent intent = new Intent(context, AttendanceOutsideDetailActivity.class);
                    intent.putExtra("attendanceId", reportId);
                    context.startActivity(intent);
                    break;
                case 101:
                    Intent intent1 = new Intent(context, ReportDetailActivity.class);
                    intent1.putExtra("reportId", reportId);
                    context.startActivity(intent1);
                    break;
                case 105:
                    Intent intent2 = new Intent(context, PostDetailActivity.class);
                    intent2.putExtra("postId", reportId);
                    context.startActivity(intent2);
                    break;
                case 103:
                    Intent intent3 = new Intent(context, TaskDetailActivity.class);
                    intent3.putExtra("taskId", reportId);
                    context.startActivity(intent3);
                    break;
                case 104:
                    Intent intent4 = new Intent(context, AnnouncementDetailActivity.class);
                    intent4.putExtra("announcementId", reportId);
                    context.startActivity(intent4);
                    break;
            }
        }
    }

    public final void setUser(User user) {
        this.user = user;
    }

    @Override
    public final void onPullDownToRefresh() {
        // Reloads from offset "0" for currentType, passing fromUser as true only while no feed is
        // shown yet.
        refreshFeed((feedList == null || feedList.size() == 0), String.valueOf(currentType), "0");
    }

    @Override
    public final void onPullUpToRefresh() {
        // The offset is pageIndex × 10 capped at totalCount: pageIndex 2 with 15 items gives 20,
        // capped to 15. The request mirrors requestFeed, but its result goes to
        // LoadMoreResponseHandler, and nothing is sent while user is null.
        int offset = pageIndex * Integer.valueOf("10");
        if(offset>totalCount){
            offset = totalCount;
        }
        String type = String.valueOf(currentType);
        String sinceId = String.valueOf(offset);

        Map<String, Object> paramsMap = new HashMap<>();

        if (this.user != null) {
            paramsMap.put("userid", this.user.getUserId());
            paramsMap.put("type", type);
            paramsMap.put("offset", sinceId);
            paramsMap.put("limit", "10");

            ContactFeedListApi api = new ContactFeedListApi(paramsMap);
            new PelvaraSyncHttpResponseHandler(api, new LoadMoreResponseHandler(this));

            PelvaraRestClient.execute(api);
        }
    }

    /**
     * Uses the same codes as buildFilterLabels; any other code keeps the fallback label "默认".
     */
    final String getTypeLabel(int type) {
        String label = "默认";

        switch (type) {
            case 0:
                label = context.getString(R.string.feed_type_all);
                break;
            case 106:
                label = context.getString(R.string.feed_type_checkwork);
                break;
            case 101:
                label = context.getString(R.string.feed_type_report);
                break;
            case 103:
                label = context.getString(R.string.feed_type_task);
                break;
            case 104:
                label = context.getString(R.string.feed_type_notice);
                break;
            case 105:
                label = context.getString(R.string.feed_type_post);
                break;
        }

        return label;
    }


}
