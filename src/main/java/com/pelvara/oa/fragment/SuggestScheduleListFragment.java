/*
 * Asks a server for suggested schedule times for a time range and a set of users and groups, then
 * lists them. onCreate reads the range and ids from the arguments and prepares an inflater,
 * display metrics and a Handler. onCreateView inflates the layout and starts the HTTP request,
 * with SuggestResponseHandler bound to this fragment. showSuggestList expects rootView and
 * suggestData to be set. It then collects the data's keys in ascending order, attaches the adapter
 * and scroll listener, selects the middle row and applies a delayed pixel offset. Finally it wires
 * the previous and next buttons with the same offset.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ScheduleSuggestRequestModel;
import com.pelvara.oa.model.SuggestScheduleTimeModel;
import com.pelvara.oa.net.SuggestScheduleTimeApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestScheduleListFragment extends Fragment {

    View rootView;
    TextView titleView;
    ListView listView;
    DisplayMetrics displayMetrics;
    LayoutInflater inflater;
    View loadingView;

    private Context context;
    private String startTime;
    private String endTime;
    private List<Integer> userIds;
    private List<Integer> groupIds;

    View prevButton;
    View nextButton;
    String selectedDay = "0";
    /**
     * Sorted keys of suggestData.data, built by showSuggestList.
     */
    List<Long> timeKeys = new ArrayList<Long>();
    int pageIndex = 0;

    SuggestScheduleTimeModel suggestData;
    Handler handler;

    // Fills the list from the loaded suggestion data, sorted by time key
    static void showSuggestList(SuggestScheduleListFragment fragment) {
        // Returns without doing anything until both the view and the loaded data exist.
        if (fragment.rootView != null && fragment.suggestData != null) {
            for (Long key : fragment.suggestData.data.keySet()) {
                // Keys are appended to the existing list and then sorted in ascending order.
                fragment.timeKeys.add(key);
            }
            Collections.sort(fragment.timeKeys);
            fragment.titleView = (TextView) fragment.rootView.findViewById(2131429040);
            fragment.listView = (ListView) fragment.rootView.findViewById(R.id.list);
            fragment.listView.setAdapter(new SuggestTimeAdapter(fragment));
            fragment.listView.setOnScrollListener(new SuggestListScrollListener(fragment));
            fragment.prevButton = fragment.rootView.findViewById(2131429039);
            fragment.nextButton = fragment.rootView.findViewById(2131428559);
            // Converts 492 dp to pixels; for example, a density of 2.0 gives 984 pixels.
            int offset = (int) (492.0F * fragment.displayMetrics.density);
            // Starts at the middle entry; for example, seven entries select position 3.
            fragment.listView.setSelection(fragment.suggestData.data.size() / 2);
            // The offset is applied 200 ms later by ScrollOffsetRunnable instead of inside this
            // call.
            fragment.handler.postDelayed(new ScrollOffsetRunnable(fragment, offset), 200L);
            Log.e("schedule_debug", "offset=" + offset);
            fragment.prevButton.setOnClickListener(new PrevButtonClickListener(fragment, offset));
            fragment.nextButton.setOnClickListener(new NextButtonClickListener(fragment, offset));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Arguments must be present; the four keys give the range and the user and group id lists
        // sent in the request.
        startTime = getArguments().getString("_start_time");
        endTime = getArguments().getString("_end_time");
        userIds = getArguments().getIntegerArrayList("_users");
        groupIds = getArguments().getIntegerArrayList("_groups");

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayMetrics = getResources().getDisplayMetrics();
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.suggest_schedule_dialog_list, null);

        listView = rootView.findViewById(R.id.list);
        loadingView = rootView.findViewById(R.id.loading_container);

        // The request model is built from the values read in onCreate, so onCreate must run first.
        SuggestScheduleTimeApi suggestScheduleTimeApi = new SuggestScheduleTimeApi(new ScheduleSuggestRequestModel(startTime, endTime, userIds, groupIds));
        // The handler object is not kept here; the execute call below starts the request.
        new PelvaraHttpResponseHandler(suggestScheduleTimeApi, new SuggestResponseHandler(this));
        PelvaraRestClient.execute(suggestScheduleTimeApi);
        return rootView;
    }
}
