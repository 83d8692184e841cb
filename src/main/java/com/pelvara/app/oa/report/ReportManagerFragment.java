/*
 * Lists report statistics for one template and a chosen day, week or month, fetched page by page
 * from the reports/statistics endpoint. Picking a date or receiving a refresh event resets the
 * list through refreshReport, which clears the adapter and reloads from offset 0; pull-up loading
 * requests the next page using the adapter's item count as the offset. Each response refills two
 * CommitInfoHolder headers, and whether they are shown follows the expanded flag that the switch
 * label toggles. The first response model is kept in reportModel, which gates the toggle and tells
 * onResume whether a load is still needed.
 */
package com.pelvara.app.oa.report;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.ReportManagerAdapter;
import com.pelvara.app.oa.report.data.CommitInfoHolder;
import com.pelvara.app.oa.report.data.RefreshEvent;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class ReportManagerFragment extends BaseFragment implements View.OnClickListener,CustomSwipeRefreshView.OnLoadListener{

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.tv_report_manager_switch)
    TextView mTextViewExpand;
    @BindView(R.id.tv_date)
    TextView mTextViewDate;
    @BindView(R.id.rl_date_select)
    View mLayoutDateSelect;
    @BindView(R.id.ll_no_sub_view)
    LinearLayout mViewNo;
    private ReportManagerAdapter reportAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    /**
     * 1 shows a single day, 2 a week range, and any other value a month; it drives the date label,
     * the picker flags and the parsing in onDateSelected.
     */
    private int reportType = 1;
    private String templateId;
    /**
     * Value parsed by StringUtils from the picked date, sent as reportDate and handed to both
     * holders; it stays at its default 0 until a date is picked.
     */
    private long reportDate;
    /**
     * Whether the holder headers are shown; loadReports rebuilds the headers only while this is
     * true.
     */
    private boolean expanded =true;
    View rootView;
    CommitInfoHolder committedHolder;
    CommitInfoHolder uncommittedHolder;
    /**
     * First model of the current load sequence; null means nothing has loaded since the last
     * refresh.
     */
    private ReportManagerModel reportModel;
    private TemplateSimpleInfo templateInfo;
    /**
     * The month is 1-based here, matching the picker and the date strings built in onDateSelected.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Reused across clicks until a date is confirmed, then dropped so the next open builds a fresh
     * picker on the new selection.
     */
    private Dialog dateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing type falls back to the daily view.
        reportType = getArguments().getInt("type", 1);
        templateId = getArguments().getString("templateId");
        templateInfo = (TemplateSimpleInfo) getArguments().getSerializable("template_simple_info");
        GregorianCalendar today = new GregorianCalendar(Locale.getDefault());
        selectedYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-based month used elsewhere.
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        // Paired with the unregister in onDestroy, so RefreshEvent reaches onEventMainThread for
        // as long as the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the bindings, adapters and loaded rows when the view is
        // recreated, and avoids binding and initialising twice.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.report_manager_fragment, null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        mTextViewExpand.setOnClickListener(this);
        mLayoutDateSelect.setOnClickListener(this);
        mTextViewDate.setText(buildDateText());
        // The holders start with the current reportDate but receive the date again on every load.
        uncommittedHolder = new CommitInfoHolder(getActivity(), templateInfo, reportDate, 2);
        committedHolder = new CommitInfoHolder(getActivity(), templateInfo, reportDate, 1);
        reportAdapter = new ReportManagerAdapter(getActivity(), null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Headers go into the wrapper rather than into reportAdapter, whose item count onLoad uses
        // as the paging offset.
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(reportAdapter);
        mRecyclerView.setAdapter(headerAdapter);
        mSwipeRefreshView.setIsRefresh(false);
        mSwipeRefreshView.setOnLoadListener(this);

    }

    private void loadReports(final int offset) {
        PelvaraRestClient.getWithAbsCallback(ReportManagerFragment.this, "reports/statistics", buildRequestParams(offset), new WbgResponseCallback<WbgResponse<ReportManagerModel>>() {
            @Override
            public void onError(String code, String msg) {
                mSwipeRefreshView.dissmissLoading();
                // A failed later page keeps the rows already shown and only updates the footer
                // state; a failed first page switches to the empty view.
                if (offset != 0) {
                    mSwipeRefreshView.setState(1);
                    return;
                }
                mViewNo.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<ReportManagerModel> res) {
                mSwipeRefreshView.dissmissLoading();
                ReportManagerModel model = res.data;
                if(model==null){
                    mSwipeRefreshView.setState(2);
                    mViewNo.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    return;
                }
                // Only the first successful page of a load sequence is kept, and keeping it
                // unlocks the expand toggle.
                if (reportModel == null) {
                    reportModel = model;
                }
                // Headers are removed and re-added from the latest model only while expanded; when
                // collapsed, the holders are still updated so that expanding later shows current
                // data.
                if (expanded) {
                    headerAdapter.removeAllHeaderViews();
                }
                uncommittedHolder.setUncommittedData(model.uncommittedUsersInfo, model.uncommitted, reportDate);
                if (model.uncommittedUsersInfo != null && model.uncommitted > 0 && expanded) {
                    headerAdapter.addHeaderView(uncommittedHolder.getHeaderView());
                }
                committedHolder.setCommittedData(model.committedUsers, model.committed, reportDate);
                if (model.committedUsers != null && model.committed > 0 && expanded) {
                    headerAdapter.addHeaderView(committedHolder.getHeaderView());
                }
                // Rows are appended and never replaced; refreshReport clears the adapter before
                // each first-page load.
                if (CollectionUtils.isEmpty(model.reportList.items)) {
                    mSwipeRefreshView.setState(2);
                } else {
                    reportAdapter.addItems(model.reportList.items);
                    mSwipeRefreshView.setState(1);
                }
                // Only the first page decides the empty view, and only by the two user lists, so a
                // first page with reports but no users still shows the empty view.
                if(offset==0&&CollectionUtils.isEmpty(model.committedUsers)&&CollectionUtils.isEmpty(model.uncommittedUsersInfo)){
                    mViewNo.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewExpand.setVisibility(View.GONE);
                }else{
                    mTextViewExpand.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mViewNo.setVisibility(View.GONE);
                }
                // Both holders take the current date label text as their report name.
                committedHolder.setReportName(mTextViewDate.getText().toString());
                uncommittedHolder.setReportName(mTextViewDate.getText().toString());
                // Setting the adapter again rebinds all rows; the list then scrolls to position
                // offset, so a refresh returns to the top.
                mRecyclerView.setAdapter(headerAdapter);
                RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                manager.scrollToPosition(offset);

            }
        });
    }

    private String buildDateText() {
        // Default labels: today with its weekday, the current Monday-to-week-end range, or the
        // current month.
        if (reportType == 1) {
            return ReportDateUtils.formatToday() + " " + ReportDateUtils.getTodayWeekday();
        } else if (reportType == 2) {
            return ReportDateUtils.formatMonday(new GregorianCalendar()) + "-" + ReportDateUtils.formatWeekEndThisWeek(new GregorianCalendar());
        }
        return ReportDateUtils.formatCurrentMonth();
    }

    private Dialog createDatePickerDialog() {
        int flags = 7;
        if(reportType==3){
            flags=3;
        }
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity());
        builder.addFlags(flags);
        // The dialog opens on the stored selection, so after a confirmed pick a new dialog opens
        // there.
        builder.setYear(selectedYear);
        builder.setMonth(selectedMonth);
        builder.setDay(selectedDay);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {

            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfIndex) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;

            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View dialogView, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                // Only the positive button applies the selection and reloads.
                onDateSelected();
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View dialogView, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                // Cancel still keeps the last values but leaves dateDialog set, so the same dialog
                // is shown again next time.
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            }
        });
        return builder.create();
    }

    private void onDateSelected() {
        if (reportType == 1) {
            // The label is built from the selection in the same pattern that the SimpleDateFormat
            // below parses back.
            String dateStr = String.valueOf(selectedYear) + "年" + selectedMonth + "月" + selectedDay + "日";
            String weekDay = "";
            try {
                reportDate = StringUtils.parseDate(dateStr);
                weekDay = ReportDateUtils.getWeekdayName(new SimpleDateFormat("yyyy年M月d日").parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(dateStr + " " + weekDay);
            dateDialog = null;
            refreshReport();
        }else if(reportType==2){
            String dateStr = String.valueOf(selectedYear) + "年" + selectedMonth + "月" + selectedDay + "日";
            String fromDate = "";
            String toDate = "";
            try {
                reportDate = StringUtils.parseDate(dateStr);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
                // The week label runs from formatWeekStart to formatLastWeekEnd of the picked day,
                // while reportDate is the picked day itself.
                fromDate = ReportDateUtils.formatWeekStart(format.parse(dateStr));
                toDate = ReportDateUtils.formatLastWeekEnd(format.parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(fromDate + "-" + toDate);
            dateDialog = null;
            refreshReport();
        }else{
            // Monthly reports ignore the day and parse only the year and month.
            String dateStr = String.valueOf(selectedYear) + "年" + selectedMonth + "月";
            try {
                reportDate = StringUtils.parseMonth(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTextViewDate.setText(dateStr);
            dateDialog = null;
            refreshReport();
        }
    }

    private void refreshReport() {
        // Clearing reportModel lets the first response of this load become the kept model;
        // clearing the adapter stops the new first page from being appended after old rows.
        mSwipeRefreshView.showLoading();
        reportModel = null;
        reportAdapter.clear();
        loadReports(0);//全部重新拉取
    }

    public HashMap<String, String> buildRequestParams(int offset) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(reportType));
        // templateId comes straight from the arguments and is null if absent.
        params.put("template", templateId);
        params.put("reportDate", String.valueOf(reportDate));
        params.put("offset", String.valueOf(offset));
        // Each page holds up to 20 reports; userLimit is fixed at 12.
        params.put("limit", String.valueOf(20));
        params.put("userLimit", "12");
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_report_manager_switch) {
            // The toggle does nothing until a page has loaded since the last refresh.
            if (reportModel == null) {
                return;
            }
            if (expanded) {
                headerAdapter.removeAllHeaderViews();
                mTextViewExpand.setText("展开");
            } else {
                // Headers are re-added in the same order as in loadReports, uncommitted first, and
                // only when the holder has entries.
                if (!uncommittedHolder.isListEmpty()) {
                    headerAdapter.addHeaderView(uncommittedHolder.getHeaderView());
                }
                if (!committedHolder.isListEmpty()) {
                    headerAdapter.addHeaderView(committedHolder.getHeaderView());
                }
                mTextViewExpand.setText("收起");
            }
            // Flipped after the headers change, so the next page load sees the new state.
            expanded = !expanded;
        }else if(v.getId()==R.id.rl_date_select){
            if(dateDialog==null){
                dateDialog = createDatePickerDialog();
            }
            dateDialog.setCanceledOnTouchOutside(true);
            if(!dateDialog.isShowing()){
                dateDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RefreshEvent event) {
        // EventBus calls this on the main thread by its method-name convention; only type 111
        // triggers a full reload.
        if (event.type == 111) {
            refreshReport();
        }
    }

    @Override
    public void onLoad() {
        // The number of rows already loaded is the next offset, e.g. 40 after two pages of 20.
        loadReports(reportAdapter.getItemCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on the first resume and again after any refresh that has not yet succeeded, but
        // keeps existing data on later resumes.
        if (reportModel == null) {
            refreshReport();
        }
    }
}
