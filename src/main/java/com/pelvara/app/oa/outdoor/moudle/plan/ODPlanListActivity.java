/*
 * Shows the signed-in user's outdoor plans for one day in a paged, pull-to-refresh list, and
 * returns the plan the user picks as an associate event. In editable mode, setDate bumps a
 * generation counter and calls onRefresh. requestPlans then posts a body built from the current
 * day and pageOffset, drops any response whose captured generation is out of date, and hands the
 * items to applyResults, which replaces or appends them and resets pageOffset. In read-only mode
 * the list shows only the plans passed in the intent, with no date bar and no network loading. The
 * commit menu item wraps the selected plan, posts it on the default EventBus and closes the
 * screen.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.OutdoorPlanAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as both the pull-to-refresh and the load-more listener; both routes go through
 * requestPlans and differ only in whether results replace or extend the list.
 */
public class ODPlanListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    @BindView(R.id.mDateTV)
    TextView mDateTV;

    @BindView(R.id.mLeftDateImg)
    View mLeftDateView;
    @BindView(R.id.mRightDateImg)
    View mRightDateView;

    @BindView(R.id.top_linear)
    View mDateView;

    private ODPlanAdapter adapter;

    /**
     * Comes from the "selectData" extra and is null when started through runActivity(Context). In
     * editable mode only the first entry's id preselects a row; in read-only mode the whole list
     * becomes the adapter data.
     */
    private List<ODPlanModel> selectedData;

    /**
     * Any instant inside the shown day; requests widen it to the span from that day's start to the
     * next day's start.
     */
    private long currentDate = System.currentTimeMillis();

    /**
     * Number of items already loaded, sent as the offset of the next page; refresh resets it to 0.
     */
    private int pageOffset = 0;
    /**
     * Increases on every date change so replies to older requests can be told apart: a request
     * sent at generation 3 that answers after the user moves to the next day (generation 4) is
     * ignored in onSuccess and onError.
     */
    private int dateGeneration = 0;
    /**
     * Stays true unless the "isEdit" extra says otherwise.
     */
    private boolean editable = true;

    /**
     * Filters on the current user as the only creator and limits results to the day that holds
     * currentDate.
     */
    private String buildRequestBody(int offset, int limit) {
        PlanListRequestModel requestModel = new PlanListRequestModel();
        List<Long> userIds = new ArrayList<>();
        userIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        requestModel.createdByIds = userIds;
        requestModel.startTime = ODDateUtils.getDayStartMillis(currentDate);
        requestModel.endTime = ODDateUtils.getNextDayStart(currentDate);
        requestModel.offset = offset;
        requestModel.limit = limit;
        return Convert.toJson(requestModel);
    }

    /**
     * Besides toggling the empty view, this syncs pageOffset with the adapter's list size.
     */
    private void updateEmptyView() {
        if (adapter.getDataList() != null) {
            pageOffset = adapter.getDataList().size();
            if (adapter.getDataList().size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always asks for pages of 20 starting at pageOffset, so callers must set pageOffset first.
     */
    private void requestPlans(final boolean refresh) {

        final int generation = dateGeneration;
        final BaseRequest request = PelvaraRestClient.post("outdoorPlan/list");
        request.tag(this);
        ((PostRequest) request).body(buildRequestBody(pageOffset, 20));
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                if (generation != dateGeneration) {
                    return;
                }
                // During a refresh an error clears the list; during load-more the loaded items
                // stay, since applyResults ignores null when appending.
                applyResults(null, refresh);
                updateEmptyView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs for stale replies too, so loading indicators stop even when the
                // reply is discarded.
                mSwipeRefreshView.dissmissLoading();
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(2);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                if (generation != dateGeneration) {
                    return;
                }
                List<ODPlanModel> items = null;
                // A reply with no data leaves the adapter untouched, but the empty view is still
                // updated.
                if (response.data != null) {
                    items = response.data.items;
                    applyResults(items, refresh);
                }
                updateEmptyView();
            }
        });


    }

    /**
     * The generation is increased before onRefresh so the new request carries the new value and
     * any request still in flight becomes stale.
     */
    private void setDate(long date) {
        dateGeneration++;
        currentDate = date;
        String dateStr = ODDateUtils.formatTimestamp(date, ODDateUtils.chineseDateFormat);
        mDateTV.setText(dateStr);
        onRefresh();
    }

    /**
     * Refresh clears first, so a null list leaves it empty; append with null changes nothing.
     */
    private void applyResults(List<ODPlanModel> items, boolean refresh) {
        if (refresh) {
            adapter.clearData();
            if (items != null) {
                adapter.setDataList(items);
            }
        } else {
            if (items != null) {
                adapter.appendDataList(items);
            }
        }

        //设置当前时间
        adapter.setNowTime(currentDate);

        //更新偏移量
        if (adapter.getDataList() != null) {
            // Keeps the offset equal to the loaded count, so the next load-more asks for the rows
            // after the last one shown.
            pageOffset = adapter.getDataList().size();
        }
    }

    private void initView() {
        initToolbar();
        setTitle(getString(R.string.od_associate_plan));
        mEmptyView.setMessage(R.string.od_none_plan);
        mEmptyView.setImage(R.drawable.empty_outdoor_plan);
        adapter = new ODPlanAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        adapter.setSelectMode(editable);

        if (editable) {
            mDateView.setVisibility(View.VISIBLE);

            mSwipeRefreshView.setEnabled(true);
            mSwipeRefreshView.setOnRefreshListener(this);
            mSwipeRefreshView.setOnLoadListener(this);
            // Only the first passed-in plan can be preselected.
            if (selectedData != null && !selectedData.isEmpty()) {
                adapter.setSelectedId(StringUtils.toLong(selectedData.get(0).getId()));
            }
            mSwipeRefreshView.showLoading();
            // Called with the unchanged date to bump the generation and start the first load.
            setDate(currentDate);
            mLeftDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDate);
                    // Adding days with Calendar rolls across months and years, so moving back from
                    // January 1 lands on December 31 of the previous year.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long time = calendar.getTimeInMillis();
                    setDate(time);
                }
            });

            mRightDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDate);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    long time = calendar.getTimeInMillis();
                    setDate(time);
                }
            });
        } else {
            // Read-only mode shows exactly the passed-in plans and turns off swipe gestures, so no
            // request is ever sent.
            mDateView.setVisibility(View.GONE);
            mSwipeRefreshView.setEnabled(false);
            adapter.setDataList(selectedData);
        }

        mDateTV.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(ODPlanListActivity.this);
                builder.addFlags(7);
                builder.setTime(currentDate);
                builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int mode) {

                    }
                });
                builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int mode) {
                        // The time of day in the picked value has no effect, since
                        // buildRequestBody only uses the day's bounds.
                        long date = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        setDate(date);
                    }
                });
                builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int mode) {

                    }
                });
                builder.create().show();
            }
        });

    }

    /**
     * Without extras the screen starts editable with no preselected plan.
     */
    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanListActivity.class);
        context.startActivity(intent);
    }

    /**
     * model must not be null because model.data is read directly; the converted plans travel as a
     * Serializable extra.
     */
    public static void runActivity(Context context, OutdoorPlanAssociateType model, boolean editable) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanListActivity.class);
        intent.putExtra("selectData", (Serializable) ODPlanModel.convertAssociate2(model.data));
        intent.putExtra("isEdit", editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_list_activity);
        ButterKnife.bind(this);
        // Unchecked cast; null when the extra is absent.
        selectedData = (List<ODPlanModel>) getIntent().getSerializableExtra("selectData");
        editable = getIntent().getBooleanExtra("isEdit", editable);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_menu, menu);
        // Read-only screens hide the commit action, so no event can be posted from them.
        menu.findItem(R.id.commit).setVisible(editable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoad() {
        requestPlans(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.commit:
                // adapter is only set in initView, so the check guards against a menu click before
                // setup.
                if (adapter != null) {
                    AssociateType type = new OutdoorPlanAssociateType();
                    // A local list that hides the field of the same name; it holds at most one
                    // plan.
                    List<ODPlanModel> selectedData = new ArrayList<>();
                    // With nothing selected, an empty list is still posted, so listeners receive
                    // an event carrying no plans.
                    if (adapter.getSelectedPlan() != null) {
                        selectedData.add(adapter.getSelectedPlan());
                    }
                    type.setDataList(ODPlanModel.convertAssociate(selectedData));
                    AssociateEvent event = new AssociateEvent(type);
                    EventBus.getDefault().post(event);
                    finish();
                }
                break;
            default:
                break;
        }
        // The commit case also falls through to the superclass handler after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Reset before the request because buildRequestBody reads pageOffset, which would
        // otherwise still hold the old list size.
        pageOffset = 0;
        requestPlans(true);

    }
}
