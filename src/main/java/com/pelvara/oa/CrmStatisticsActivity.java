/*
 * Shows two yearly line charts of CRM activity by month: one for customers and contacts, and one
 * for follow-up records split into normal, outdoor, report and task. onCreate resolves the current
 * user and loads that user's saved years and contact selections from SharedPreferences. It then
 * styles both charts and starts two network requests, whose success callbacks draw the curves
 * through showCcCurves and showRecordCurves. The same two methods redraw when an
 * OnCcCurveChangedEvent or OnRecordCurveChangedEvent arrives on the EventBus, and they keep the
 * shown data in the item lists that a tap hands to the detail screens. ensureCoverLayout runs
 * after every redraw to toggle the empty-state cover.
 */
package com.pelvara.oa;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.crm.event.OnCcCurveChangedEvent;
import com.pelvara.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.oa.crm.view.CrmLineChart;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CommentMonthStatisticsApi;
import com.pelvara.oa.net.CrmNet.CrmMonthStatisticApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.uicomp.DialogClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CrmStatisticsActivity extends RootActivity {
	private RelativeLayout recordLayout;
	private RelativeLayout ccLayout;
	private TextView backButton;
	private TextView titleView;
	CrmLineChart ccChart;
	CrmLineChart recordChart;
	/**
	 * Year each chart shows. It is read from preferences in onCreate and replaced by the year
	 * carried in change events, but this class never writes it back.
	 */
	private int recordYear;
	private int ccYear;
	private LineData ccData;
	private LineData recordData;

	/**
	 * Curves currently drawn, one list per line. They are filled only by showCcCurves and
	 * showRecordCurves and handed to the detail screens on tap, so they stay empty until a
	 * response or event has arrived.
	 */
	ArrayList<StatisticsItem> customerItems = new ArrayList<StatisticsItem>();
	ArrayList<StatisticsItem> contactItems = new ArrayList<StatisticsItem>();
	ArrayList<StatisticsItem> normalItems = new ArrayList<StatisticsItem>();
	ArrayList<StatisticsItem> taskItems = new ArrayList<StatisticsItem>();
	ArrayList<StatisticsItem> reportItems = new ArrayList<StatisticsItem>();
	ArrayList<StatisticsItem> outdoorItems = new ArrayList<StatisticsItem>();
	/**
	 * Data sets of the current drawing. Each redraw clears them first, so old lines don't stay in
	 * the chart.
	 */
	private ArrayList<LineDataSet> ccDataSets = new ArrayList<LineDataSet>();
	private ArrayList<LineDataSet> recordDataSets = new ArrayList<LineDataSet>();

	/**
	 * Contacts whose statistics each request covers, restored from JSON kept in preferences.
	 */
	private ArrayList<ContactsModel> ccContacts = new ArrayList<ContactsModel>();
	private ArrayList<ContactsModel> commentContacts = new ArrayList<ContactsModel>();
	private Gson gson;
	/**
	 * Routes the three clickable views: back closes the screen, the customer/contact card opens
	 * CCStatisticsActivity and the record card opens CrmRecordStatisticsActivity, each with the
	 * curve lists as they stand at the moment of the tap.
	 */
	private DialogClickListener clickListener = new DialogClickListener() {
		@Override
		public void logic(View v) {
			switch (v.getId()) {
				case R.id.back: finish(); break;
				case R.id.layout_cc: startActivity(CCStatisticsActivity.createIntent(CrmStatisticsActivity.this, customerItems, contactItems));
					break;
				case R.id.layout_record: startActivity(CrmRecordStatisticsActivity.createIntent(CrmStatisticsActivity.this, normalItems, taskItems, reportItems, outdoorItems)); break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_statistics);
		// Registered before the requests start so events can redraw the charts; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		gson = new Gson();

		backButton = findViewById(R.id.back);
		titleView = findViewById(R.id.titleview);
		ccLayout = findViewById(R.id.layout_cc);
		recordLayout = findViewById(R.id.layout_record);

		ccChart = findViewById(R.id.cc_chart);
		// The first legend, with two entries, gets wider spacing than the second, which has four.
		ccChart.getLegend().setXEntrySpace(62f);
		recordChart = findViewById(R.id.record_chart);
		recordChart.getLegend().setXEntrySpace(32f);

		titleView.setText("数据分析");
		titleView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
		ccLayout.setOnClickListener(clickListener);
		recordLayout.setOnClickListener(clickListener);

		// userId stays empty only when no user is logged in. contact stays null in that case and
		// also when the user has no local record.
		ContactsModel contact = null;
		String userId = "";
		YXUser user = YXUser.currentUser(CrmStatisticsActivity.this);
		if(null != user) {
			userId = user.getId();
			User entity = UserModel.getInstance(CrmStatisticsActivity.this).queryUserByUserId(userId);
			if(null != entity) {
				contact = UserModel.getInstance(CrmStatisticsActivity.this).converToContact(entity);
			}
		}

		// The preference file is per user, so each account keeps its own years and contact
		// selections. Missing year keys fall back to the current calendar year.
		SharedPreferences sharedPreferences = CrmStatisticsActivity.this.getApplicationContext().getSharedPreferences("crm_statistic_"+userId,Context.MODE_PRIVATE);
		ccYear = sharedPreferences.getInt("cc_year", Calendar.getInstance().get(Calendar.YEAR));
		recordYear = sharedPreferences.getInt("record_year", Calendar.getInstance().get(Calendar.YEAR));

		// On the first visit, the customer/contact selection is seeded with the user's own
		// contact, or an empty list when none was found. It is saved as JSON and the first-run
		// flag is cleared, so later visits read the stored selection instead; commit writes
		// synchronously before the string is parsed below.
		boolean isCcFirst = sharedPreferences.getBoolean("isFirst_cc",true);
		String ccContactStr = sharedPreferences.getString("ccDepContacts", "");
		Type type = new TypeToken<ArrayList<ContactsModel>>() {}.getType();
		if(isCcFirst) {
			ArrayList<ContactsModel> list = new ArrayList<>();
			if (null != contact) list.add(contact);
			ccContactStr = gson.toJson(list, type);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("isFirst_cc", false);
			edit.putString("ccDepContacts", ccContactStr);
			edit.commit();
		}
		// An empty string means nothing was stored, so the list stays empty.
		if (!TextUtils.isEmpty(ccContactStr)) {
			ArrayList<ContactsModel> storedContacts = gson.fromJson(ccContactStr, type);
			ccContacts.addAll(storedContacts);
		}

		// Same seeding for the record chart under its own keys, independent of the
		// customer/contact selection.
		boolean isCommentFirst = sharedPreferences.getBoolean("isFirst_record",true);
		String commentContactStr = sharedPreferences.getString("commentDepContacts", "");
		if(isCommentFirst) {
			ArrayList<ContactsModel> list = new ArrayList<>();
			if (null != contact) list.add(contact);
			commentContactStr = gson.toJson(list, type);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("isFirst_record", false);
			edit.putString("commentDepContacts", commentContactStr);
			edit.commit();
		}
		if (!TextUtils.isEmpty(commentContactStr)) {
			ArrayList<ContactsModel> dep_contacts = gson.fromJson(commentContactStr, type);
			commentContacts.addAll(dep_contacts);
		}

		// Styling happens once here; the redraw methods only replace data and the x-axis
		// formatter.
		styleChart(ccChart);
		styleChart(recordChart);

		long cc_start = ScreenTextUtils.getYearStartMillis(ccYear);
		long record_start = ScreenTextUtils.getYearStartMillis(recordYear);
		// showLoading is called once per request, and dismissLoading once per response, whether it
		// succeeds or fails.
		showLoading();
		CrmMonthStatisticApi ccapi = new CrmMonthStatisticApi(ccContacts, cc_start);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(ccapi, new PelvaraHttpResponseHandler.ModelResponseListener<ArrayList<StatisticsItem>>() {
			@Override
			public void onSuccess(ArrayList<StatisticsItem> t) {
				// The response becomes the customer line. The contact line gets a copy of
				// contactItems because showCcCurves clears contactItems before adding from its
				// argument, and passing the field itself would leave it empty.
				ArrayList<StatisticsItem> contactCurves = new ArrayList<StatisticsItem>();
				contactCurves.addAll(contactItems);
				showCcCurves(t, contactCurves);
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
			}
		});
		PelvaraRestClient.execute(ccapi);

		showLoading();
		CommentMonthStatisticsApi commentapi = new CommentMonthStatisticsApi(commentContacts, record_start);
		PelvaraHttpResponseHandler commentHandler = new PelvaraHttpResponseHandler(commentapi, new PelvaraHttpResponseHandler.ModelResponseListener<ArrayList<StatisticsItem>>() {
			@Override
			public void onSuccess(ArrayList<StatisticsItem> t) {
				// Copies for the same reason: showRecordCurves clears taskItems, reportItems and
				// outdoorItems before refilling them from its arguments. The response itself
				// becomes the normal line.
				ArrayList<StatisticsItem> tasks = new ArrayList<StatisticsItem>();
				tasks.addAll(taskItems);
				ArrayList<StatisticsItem> reports = new ArrayList<StatisticsItem>();
				reports.addAll(reportItems);
				ArrayList<StatisticsItem> outdoors = new ArrayList<StatisticsItem>();
				outdoors.addAll(outdoorItems);
				showRecordCurves(t, tasks, reports, outdoors);
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				dismissLoading();
			}
		});
		PelvaraRestClient.execute(commentapi);
	}

	/**
	 * Shared look for both charts: only the left axis is used, starting at zero with no line or
	 * labels, and the right axis is hidden. The x axis stays at the bottom as a faint line without
	 * labels, and the legend shows circles below the chart. Touch, drag and zoom are all off, so
	 * the charts only display.
	 */
	private static void styleChart(LineChart chart) {
		chart.getAxisRight().setDrawGridLines(false);
		chart.getAxisRight().setDrawAxisLine(false);
		chart.getAxisRight().setDrawLabels(false);

		chart.getAxisLeft().setDrawAxisLine(false);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisLeft().setDrawLabels(false);
		chart.getAxisLeft().setStartAtZero(true);

		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.getXAxis().setDrawGridLines(false);
		chart.getXAxis().setDrawLabels(false);
		chart.getXAxis().setAxisLineColor(Color.argb(33, 0, 0, 0));

		Legend legend = chart.getLegend();
		legend.setForm(Legend.LegendForm.CIRCLE);
		legend.setTextSize(11f);
		legend.setTextColor(Color.argb(100, 153, 153, 153));
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

		// Empty description and no-data text keep the chart blank while loading; the cover view
		// handles the case where both charts are empty.
		chart.getDescription().setText("");
		chart.setNoDataText("");

		chart.setDrawGridBackground(true);
		chart.setGridBackgroundColor(Color.TRANSPARENT);

		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		chart.setTouchEnabled(false);
	}

	/**
	 * Plain intent; this screen reads no extras.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, CrmStatisticsActivity.class);
	}

	/**
	 * Replaces both customer/contact curves and redraws. The inputs are copied into customerItems
	 * and contactItems first, so a caller must not pass those same lists, since clearing would
	 * empty them.
	 */
	final void showCcCurves(List<StatisticsItem> customerCurves, List<StatisticsItem> contactCurves) {
		customerItems.clear();
		customerItems.addAll(customerCurves);

		contactItems.clear();
		contactItems.addAll(contactCurves);

		ccDataSets.clear();

		// X labels are "1", "2", ..., one per customer item, so the axis follows the customer list
		// length; the contact line can be shorter or longer without changing the labels.
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < customerCurves.size(); i++) {
			xValues.add((i + 1) + "");
		}

		ArrayList<Entry> customer_entries = new ArrayList<Entry>();
		// Each item becomes a point at x = its index and y = its count; counts [3, 0, 5] give
		// (0,3), (1,0), (2,5).
		for (int i = 0; i < customerCurves.size(); i++) {
			customer_entries.add(new Entry(i, customerCurves.get(i).count));
		}
	
		ArrayList<Entry> contact_entries = new ArrayList<Entry>();
		for (int i = 0; i < contactCurves.size(); i++) {
			contact_entries.add(new Entry(i, contactCurves.get(i).count));
		}

		LineDataSet set1 = new LineDataSet(customer_entries, "客户");
		LineDataSet set2 = new LineDataSet(contact_entries, "联系人");

		set1.setColor(getResources().getColor(R.color.line_1));
		set1.setCircleColor(getResources().getColor(R.color.line_1));
		set2.setColor(getResources().getColor(R.color.line_3));
		set2.setCircleColor(getResources().getColor(R.color.line_3));

		// Divides 6 by the display density and rounds half up through +0.5 and truncation. Density
		// 3 gives 6/3 + 0.5 = 2.5, so the width is 2; density 2 gives 3.5, so the width is 3.
		int width = (int)(6 / getResources().getDisplayMetrics().density + 0.5f);
		set1.setLineWidth(width);
		set1.setDrawCircles(false);
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setDrawValues(false);
		set1.setDrawHorizontalHighlightIndicator(false);

		set2.setLineWidth(width);
		set2.setDrawCircles(false);
		set2.setAxisDependency(YAxis.AxisDependency.LEFT);
		set2.setDrawValues(false);
		set2.setDrawHorizontalHighlightIndicator(false);
		
		this.ccDataSets.add(set1);
		this.ccDataSets.add(set2);

		// LineData takes a list typed as ILineDataSet, hence the copied list.
		ccData = new LineData(new ArrayList<ILineDataSet>(this.ccDataSets));
		ccChart.getXAxis().setValueFormatter(new LabelAxisFormatter(xValues));
		ccChart.setData(ccData);
		ccChart.invalidate();
		// Runs after setData so that isEmpty sees the new data.
		ensureCoverLayout();
	}

	/**
	 * Same redraw for the record chart with four lines. Data sets are added in the order normal,
	 * outdoor, report, task, which is also the legend order.
	 */
	private void showRecordCurves(List<StatisticsItem> normalCurves, List<StatisticsItem> taskCurves, List<StatisticsItem> reportCurves, List<StatisticsItem> outdoorCurves) {
		normalItems.clear();
		taskItems.clear();
		reportItems.clear();
		outdoorItems.clear();
		recordDataSets.clear();

		normalItems.addAll(normalCurves);
		taskItems.addAll(taskCurves);
		reportItems.addAll(reportCurves);
		outdoorItems.addAll(outdoorCurves);

		// Labels follow the length of normalItems; the other three lines may differ in length
		// without changing them.
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < normalItems.size(); i++) {
			xValues.add((i + 1) + "");
		}
		
		ArrayList<Entry> normals = new ArrayList<Entry>();
		for(int i = 0 ; i < normalItems.size(); i ++){
			normals.add(new Entry(i, normalItems.get(i).count));
		}
		// Same pixel-to-width rule as in showCcCurves.
		int width = (int)(6 / getResources().getDisplayMetrics().density + 0.5f);
		LineDataSet normal_line = new LineDataSet(normals,"普通跟进");
		normal_line.setColor(getResources().getColor(R.color.line_1));
		normal_line.setLineWidth(width);
		normal_line.setDrawCircles(false);
		normal_line.setAxisDependency(YAxis.AxisDependency.LEFT);
		normal_line.setDrawValues(false);
		normal_line.setDrawHorizontalHighlightIndicator(false);
		recordDataSets.add(normal_line);
		
		ArrayList<Entry> outdoors = new ArrayList<Entry>();
		for(int i = 0 ; i < outdoorItems.size(); i ++){
			outdoors.add(new Entry(i, outdoorItems.get(i).count));
		}
		LineDataSet outdoor_line = new LineDataSet(outdoors,"外勤");

		outdoor_line.setColor(getResources().getColor(R.color.line_5));
		outdoor_line.setLineWidth(width);
		outdoor_line.setDrawCircles(false);
		outdoor_line.setAxisDependency(YAxis.AxisDependency.LEFT);
		outdoor_line.setDrawValues(false);
		outdoor_line.setDrawHorizontalHighlightIndicator(false);
		recordDataSets.add(outdoor_line);
		
		ArrayList<Entry> reports = new ArrayList<Entry>();
		for(int i = 0 ; i < reportItems.size(); i ++){
			reports.add(new Entry(i, reportItems.get(i).count));
		}
		LineDataSet report_line = new LineDataSet(reports,"汇报");
		report_line.setColor(getResources().getColor(R.color.line_2));
		report_line.setLineWidth(width);
		report_line.setDrawCircles(false);
		report_line.setAxisDependency(YAxis.AxisDependency.LEFT);
		report_line.setDrawValues(false);
		report_line.setDrawHorizontalHighlightIndicator(false);

		recordDataSets.add(report_line);
		
		ArrayList<Entry> tasks = new ArrayList<Entry>();
		for(int i = 0 ; i < taskItems.size(); i ++){
			tasks.add(new Entry(i, taskItems.get(i).count));
		}
		LineDataSet task_line = new LineDataSet(tasks,"任务");
		task_line.setColor(getResources().getColor(R.color.line_4));
		task_line.setLineWidth(width);
		task_line.setDrawCircles(false);
		task_line.setAxisDependency(YAxis.AxisDependency.LEFT);
		task_line.setDrawValues(false);
		task_line.setDrawHorizontalHighlightIndicator(false);
		recordDataSets.add(task_line);
		

        recordData = new LineData(new ArrayList<ILineDataSet>(this.recordDataSets));
        recordChart.getXAxis().setValueFormatter(new LabelAxisFormatter(xValues));
        recordChart.setData(recordData);
        recordChart.invalidate();
		ensureCoverLayout();
	}

	/**
	 * The cover shows only while neither chart has entries; once either holds data, it is hidden.
	 * Because this runs after each redraw, the first response that brings data removes the cover.
	 */
	private void ensureCoverLayout() {
		View cover = findViewById(R.id.cover);
		if (ccChart.isEmpty() && recordChart.isEmpty()) {
			cover.setVisibility(View.VISIBLE);
		} else {
			cover.setVisibility(View.GONE);
		}
	}

	/**
	 * Adopts the event's year and curves and redraws. The year is not saved to preferences here.
	 */
	public void onEvent(OnCcCurveChangedEvent e) {
		ccYear = e.year;
		showCcCurves(e.customerCurves, e.contactCurves);
	}

	public void onEvent(OnRecordCurveChangedEvent e) {
		recordYear = e.year;
		showRecordCurves(e.normalItems, e.taskItems, e.reportItems, e.outdoorItems);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops later events from reaching this destroyed activity and touching its
		// views.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
