/*
 * Shows a day's report status as a list of committed and uncommitted users, under a date header
 * that opens a picker. The date is kept twice, as the dateKey text and the timestamp parsed from
 * it. onDateSelected rebuilds both from the picker's selectedYear, selectedMonth and selectedDay
 * fields and calls loadReport, which sends a ReportManagerApi request built from reportType,
 * timestamp, offset and limit. showReport fills the list from reportModel or shows the empty
 * layout instead. onResume reloads the report unless skipReload is non-zero.
 */
package com.pelvara.oa.fragment;

import android.app.Dialog;
import android.content.Context;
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
import java.text.SimpleDateFormat;

public class DayRoportmanagerfragment  extends Fragment implements View.OnClickListener{

	ReportMangerModel reportModel;
	ListView listView;
	TextView dateText;
	LinearLayout emptyLayout;
	ProgressBar progressBar;
	private TextView expandButton;
	View collapsibleView;
	ReportHeaderAdapter headerAdapter, secondaryAdapter;
	/**
	 * Passed unchanged to ReportManagerApi on every load.
	 */
	int reportType = 1;
	private RelativeLayout datePickerLayout;
	/**
	 * Both values are sent as decimal strings, for example "3000" for limit and "0" for offset.
	 */
	private int limit = 3000;
	private int offset = 0;
	String dateKey;
	long timestamp;
	{
		dateKey = ScreenTextUtils.format(System.currentTimeMillis());
		try {
			timestamp = ScreenTextUtils.parseDay(dateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	String weekText;
	int skipReload = 0;
	DisplayImageOptions displayOptions;

	void showReport() {
		// An empty result means neither list holds a user; both lists must be non-null here.
		if (reportModel.committedUsers.size() + reportModel.uncommittedUsers.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			// A new adapter and click listener are created on every call, so each load replaces
			// the previous rows.
			listView.setAdapter(new ReportListAdapter(this, reportModel));
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(new ReportItemClickListener(this));
		}
	}

	// Applies the date picked in the dialog and reloads the report for that day
	void onDateSelected() {
		// selectedMonth is zero-based, hence the +1: selectedMonth 0 and selectedDay 5 give a key
		// ending in "1月5日", which the "yyyy年M月d日" pattern below parses.
		dateKey = selectedYear + "年" + (selectedMonth + 1) + "月" + selectedDay + "日";
		try {
			timestamp = ScreenTextUtils.parseDay(dateKey);
			weekText = DateFormatUtil.getWeekOfDate(new SimpleDateFormat("yyyy年M月d日").parse(dateKey));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateText.setText(dateKey);
		dateText.setText(dateKey + " " + weekText);
		// Dropping the dialog makes the next header click build a new DateSelectDialog.
		dateDialog = null;
		loadReport();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		android.view.View view = inflater.inflate(R.layout.activity_day_roport,
				null);
		BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
		displayOptions = new DisplayImageOptions.Builder().displayer(displayer)
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		expandButton = view.findViewById(2131428878);
		emptyLayout = view.findViewById(R.id.empty_layout);
		listView = view.findViewById(2131427654);

		datePickerLayout = (RelativeLayout) view
				.findViewById(R.id.date_header_container);
		dateText = view.findViewById(R.id.current_date);
		dateText.setText(DateFormatUtil.getCurrentDate() + " "
				+ DateFormatUtil.getCurrentWeek());
		progressBar = view.findViewById(2131428880);

		expandButton.setOnClickListener(this);
		datePickerLayout.setOnClickListener(this);
		return view;
	}

	Dialog dateDialog;
	int selectedYear, selectedMonth, selectedDay;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_header_container:

			// The dialog is reused while the field holds it; onDateSelected clears the field.
			if (dateDialog == null) {
				dateDialog = new DateSelectDialog(getActivity(),
						new DateSetCallback(this), selectedYear,
						selectedMonth, selectedDay, 0);
				dateDialog.setOnDismissListener(new DialogDismissListener(this));
			}
			dateDialog.setCanceledOnTouchOutside(true);
			if (!dateDialog.isShowing()) {
				dateDialog.show();
			}

			break;
		case 2131428878:
			
			if (listView.isShown()) {
				// There is nothing to toggle until a collapsible view has been assigned.
				if(collapsibleView == null) return;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView
						.getLayoutParams();
				// Hiding the collapsible view also pulls the list up with a negative top margin of
				// that view's height minus 20 px; a 300 px view gives -280. Showing it resets the
				// margin to 0.
				if (collapsibleView.isShown()) {
					collapsibleView.setVisibility(View.GONE);
					params.topMargin = -collapsibleView.getHeight() + 20;
					listView.setLayoutParams(params);
					expandButton.setText("展开");
				} else {
					params.topMargin = 0;
					listView.setLayoutParams(params);
					collapsibleView.setVisibility(View.VISIBLE);
					expandButton.setText("收起");

				}
			} else if (emptyLayout.isShown()) {
				emptyLayout.setVisibility(View.GONE);
				expandButton.setText("展开");
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				expandButton.setText("收起");
			}
			break;

		default:
			break;
		}

	}

	
	Handler handler = new ReportHandler(this);
	/**
	 * Shows the progress bar, then builds the response handler around the api and
	 * ReportResponseCallback before executing the request.
	 */
	final void loadReport() {
		progressBar.setVisibility(View.VISIBLE);
		ReportManagerApi api = new ReportManagerApi(reportType, timestamp, "" + offset,
				"" + limit);
		Context context = getActivity();
		new PelvaraHttpResponseHandler(api, new ReportResponseCallback(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-zero skipReload suppresses exactly one reload and is reset, so the following
		// resume loads again.
		if (skipReload == 0) {
			loadReport();
		} else {
			skipReload = 0;
		}
	}

	
}
