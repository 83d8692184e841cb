/*
 * Shows, for one selected month, the users who did and did not commit reports (request type 3).
 * The month starts as the current one and is changed through a DateSelectDialog. The year-month
 * text such as "Y年12月" is parsed into selectedTime, which loadReport sends with offset and limit
 * in a ReportManagerApi request. onResume loads unless skipLoad is set, in which case it skips
 * once and clears the flag. showReportList switches between the user list and the empty view, and
 * the expand toggle collapses or expands the header detail view.
 */
package com.pelvara.oa.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ReportHeaderAdapter;
import com.pelvara.oa.dialog.DateSelectDialog;
import com.pelvara.oa.model.ReportMangerModel;
import com.pelvara.oa.net.ReportManagerApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateFormatUtil;
import com.pelvara.oa.util.ScreenTextUtils;

import java.text.ParseException;
import java.util.Calendar;

public class MonthRoportmanagerfragment extends Fragment implements View.OnClickListener {

    LinearLayout emptyView;

    private TextView expandToggle;

    private LinearLayout contentLayout;

    ListView listView;

    private RelativeLayout dateSelector;

    /**
     * Seeded from Calendar in onCreateView; month is zero-based as Calendar.MONTH returns it, so
     * labels add one.
     */
    int year, month, day;

    // 动态显示DatePickerDialog的TextView
    TextView dateText;

    // DatePicker的对话框
    Dialog pickerDialog;

    // 选择的时间
    long selectedTime;

    private int reportType = 3;

    /**
     * Any nonzero value makes the next onResume skip loadReport once and reset this to 0.
     */
    int skipLoad = 0;

    /**
     * limit and offset are never changed here, so each request asks for rows 0 to 2999 in one
     * page.
     */
    private int limit = 3000;

    private int offset = 0;

    /**
     * Only read by the toggle; while it is null, tapping the toggle with the list visible does
     * nothing.
     */
    View detailView;

    ProgressBar progressBar;

    ReportHeaderAdapter headerAdapter, secondHeaderAdapter;

    ReportMangerModel report;

    DisplayImageOptions imageOptions;

    String currentDate = DateFormatUtil.getCurrentYearMonth();

    // 有汇报人员时显示列表，否则显示空视图
    void showReportList() {
        // Needs report and both of its user lists to be non-null; a combined size of 0 shows the
        // empty view instead.
        if (report.committedUsers.size() + report.uncommittedUsers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every call, so the list always reflects the latest report.
            listView.setAdapter(new ReportUsersAdapter(this, report));
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new ReportUserItemClickListener(this));
        }
    }

    // 按选择的年月刷新显示并重新加载
    void onDateSelected() {
        // Example: year Y and month 11 (December in Calendar terms) give "Y年12月".
        currentDate = year + "年" + (month + 1) + "月";
        try {
            selectedTime = ScreenTextUtils.parseYearMonth(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateText.setText(currentDate);
        // Dropping the dialog makes the next tap on the selector build a fresh one.
        pickerDialog = null;
        loadReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        View v = inflater.inflate(R.layout.activity_report_manager_layout, null);
        BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);

        // The same stub image is shown while loading and for an empty URI; RGB_565 uses two bytes
        // per pixel and no alpha.
        imageOptions = new DisplayImageOptions.Builder().displayer(bitmapDisplayer)
                .showStubImage(R.drawable.btn_add_contacts).showImageForEmptyUri(R.drawable.btn_add_contacts)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        expandToggle = v.findViewById(R.id.expand_toggle);
        contentLayout = v.findViewById(R.id.empty_view);
        emptyView = v.findViewById(R.id.empty_view);
        listView = v.findViewById(R.id.colleagues_list);
        dateSelector = v.findViewById(R.id.date_selector_layout);
        dateText = v.findViewById(R.id.date_textview);
        dateText.setText(DateFormatUtil.getCurrentYearMonth());
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Sets selectedTime to the current month so the first onResume loads it without a date
            // being picked.
            selectedTime = ScreenTextUtils.parseYearMonth(year + "年" + (month + 1) + "月");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        progressBar = v.findViewById(R.id.progressBar);
        expandToggle.setOnClickListener(this);
        dateSelector.setOnClickListener(this);

        return v;
    }


    final void loadReport() {
        getActivity();
        progressBar.setVisibility(View.VISIBLE);
        ReportManagerApi reportMangerRequest = new ReportManagerApi(reportType, selectedTime, "" + offset, ""
                + limit);// 查看的年月
        // Pairs the request with a ReportResponseCallback that holds this fragment before execute
        // sends the request.
        new PelvaraHttpResponseHandler(reportMangerRequest,
                new ReportResponseCallback(MonthRoportmanagerfragment.this));
        PelvaraRestClient.execute(reportMangerRequest);
    }

    Handler handler = new MonthReportHandler(this);

    @Override
    public void onResume() {
        super.onResume();
        if (skipLoad == 0) {
            loadReport();
        } else {
            skipLoad = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_toggle:
                // With the list visible, collapsing hides detailView and pulls the list up by its
                // height less 20 px. For example, a 300 px header gives topMargin -280. getHeight
                // still returns the last laid-out height, because GONE takes effect only at the
                // next layout pass.
                if (listView.isShown()) {
                    if (detailView == null) {
                        return;
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    if (detailView.isShown()) {
                        detailView.setVisibility(View.GONE);
                        params.topMargin = -detailView.getHeight() + 20;
                        listView.setLayoutParams(params);
                        expandToggle.setText("展开");
                    } else {// 展开
                        params.topMargin = 0;
                        listView.setLayoutParams(params);
                        detailView.setVisibility(View.VISIBLE);
                        expandToggle.setText("收起");
                    }
                } else {
                    // With no list shown, the toggle shows or hides the empty view instead.
                    if (emptyView.isShown()) {
                        emptyView.setVisibility(View.GONE);
                        expandToggle.setText("展开");
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        expandToggle.setText("收起");
                    }
                }
                break;
            case R.id.date_selector_layout:
                // The dialog is built once and reused until a date is selected, which sets
                // pickerDialog to null; it is seeded with the current year, month and day.
                if (pickerDialog == null) {
                    pickerDialog = new DateSelectDialog(getActivity(), new DateSelectListener(
                                    MonthRoportmanagerfragment.this),
                            year, month, day, 2);
                    pickerDialog
                            .setOnDismissListener(new PickerDismissListener(MonthRoportmanagerfragment.this));
                }
                pickerDialog.setCanceledOnTouchOutside(true);
                // The isShowing check stops repeated taps from calling show on a dialog already on
                // screen.
                if (!pickerDialog.isShowing()) {
                    pickerDialog.show();
                }
                break;
        }
    }
}
