/*
 * Shows the current user's attendance for one selected year and attendance period in three tabs
 * (exceptions, normal records, overtime), each with its own endpoint in API_PATHS and its own
 * adapter. On view creation the date list is fetched first, and its success handler fills the
 * parallel lists years, months, dateRanges and displayRanges before loading the list for
 * currentTab, so that request carries the year and month. Tapping a tab slides an arrow under it,
 * then sets currentTab and reloads when the slide ends. Picking a date in the time selector always
 * routes through the exception tab. Tapping an exception row opens an approval type picker, and a
 * later approval-submit event reloads the current tab.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.HrmTableActivity;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.ExceptionAttendances;
import com.pelvara.app.oa.hrm.model.NormalAttendanceItem;
import com.pelvara.app.oa.hrm.model.NormalAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeAttendances;
import com.pelvara.app.oa.hrm.model.OverTimeItem;
import com.pelvara.app.oa.hrm.model.TimeRecordItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.app.oa.hrm.views.HrmApprovalSelector;
import com.pelvara.app.oa.hrm.views.HrmTimeGapSelector;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceSelfFragment extends BaseFragment
		implements HrmTimeGapSelector.OnTimeSelect, HrmApprovalSelector.OnSelect {
	/**
	 * Inflated layout root; updateArrowPosition looks up the hint and tab views through it, and
	 * the arrow layout listener is attached to its tree observer.
	 */
	View rootView;
	/**
	 * Replaced by a new tab-specific adapter on each successful load; updateListVisibility reads
	 * its item count, so initRecyclerView sets an exception adapter before any request can finish.
	 */
	BaseRecyclerAdapter adapter;
	/**
	 * Built on the first tap of the time button, using the year and period indices selected at
	 * that moment, then reused.
	 */
	HrmTimeGapSelector timeGapSelector;
	/**
	 * Built on the first tap of an exception row.
	 */
	HrmApprovalSelector approvalSelector;
	/**
	 * Approval type keys from a string array resource, indexed by the position passed to
	 * onApprovalTypeSelect.
	 */
	private String[] approvalTypes;

	@BindView(R.id.content_layout)
	RelativeLayout contentLayout;
	@BindView(R.id.error_btn)
	LinearLayout errorBtn;
	@BindView(R.id.attendance_error)
	TextView errorCountTv;

	@BindView(R.id.normal_btn)
	LinearLayout normalBtn;
	@BindView(R.id.attendance_normal)
	TextView normalCountTv;

	@BindView(R.id.over_btn)
	LinearLayout overBtn;
	@BindView(R.id.attendance_over)
	TextView overCountTv;


	@BindView(R.id.show_all_btn)
	LinearLayout selfAllBtn;

	@BindView(R.id.list)
	RecyclerView recyclerView;
	@BindView(R.id.emptyview)
	LinearLayout emptyView;
	@BindView(R.id.process_bar)
	ProgressBar processBar;

	@BindView(R.id.time_btn)
	TextView timeSelectBtn;

	@BindView(R.id.up_arrow)
	ImageView upArrow;

	/**
	 * translationX targets for the arrow, filled by updateArrowPosition; they stay 0 until a
	 * layout pass has measured the views.
	 */
	int normalTabArrowX;
	int errorTabArrowX;
	int errorHintArrowX;
	int overTabArrowX;
	int arrowHalfWidth;
	/**
	 * 0 = exceptions, 1 = normal, 2 = overtime, also the index into API_PATHS; it changes only
	 * when the arrow animation ends.
	 */
	int currentTab = 0;
	/**
	 * Indexed by tab number; loadData sends its request to API_PATHS[tab].
	 */
	private static final String[] API_PATHS = {"hrm/attendance/exception", "hrm/attendance/normalList", "hrm/attendance/overTimeList"};
	//考勤异常
	ExceptionAttendances exceptionAttendances;
	//普通考勤
	NormalAttendances normalAttendances;
	//加班考勤
	OverTimeAttendances overTimeAttendances;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
		// Paired with the unregister in onDestroy, so onEvent receives StatusEvent posts between
		// these two calls.
		EventBus.getDefault().register(this);
	}

	/**
	 * Arrow targets depend on measured widths and X positions, which exist only after layout, so
	 * they are recomputed on every global layout pass while this listener is attached.
	 */
	ViewTreeObserver.OnGlobalLayoutListener arrowLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			updateArrowPosition();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hrm_attendece_self_fragment_layout, container, false);
		ButterKnife.bind(this, rootView);
		// Sets the exception adapter and selected state before any data arrives, so adapter is
		// non-null when request callbacks call updateListVisibility.
		initRecyclerView();
		// Tab data is not requested here; loadDateList requests it once the year and month lists
		// are built.
		loadDateList();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reloads the current tab only for approval-submit events with a non-empty id; events whose
	 * approval type is "hrm_member" are ignored.
	 */
	public void onEvent(StatusEvent event) {
		if (event.isApprovalSubmitEvent()) {
			String eventId = event.getId();
			if (eventId != null && !TextUtils.isEmpty(eventId)) {
				if(TextUtils.equals(event.getApprovalType(),"hrm_member")) {
					return;
				}
				loadData(currentTab);
			}
		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(arrowLayoutListener);
	}

	@Override
	public void onPause() {
		// Removed on pause and added again only in onViewCreated.
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(arrowLayoutListener);
		super.onPause();
	}

	/**
	 * The tab targets add the tab's X to the hint's X and then half the hint width, less half of
	 * arrowHalfWidth. The hint X is treated as measured inside its tab. Example: tab X 300, hint X
	 * 40, hint width 100, arrow width 24 gives arrowHalfWidth 12, so the target is 300 + 40 + 50 -
	 * 6 = 384. errorHintArrowX leaves out the tab X.
	 */
	private void updateArrowPosition() {
		int errorHintWidth = rootView.findViewById(R.id.error_hint).getMeasuredWidth();
		int errorHintX = (int) rootView.findViewById(R.id.error_hint).getX();
		int errorTabX = (int) rootView.findViewById(R.id.error_btn).getX();

		int normalHintWidth = rootView.findViewById(R.id.normal_hint).getMeasuredWidth();
		int normalHintX = (int) rootView.findViewById(R.id.normal_hint).getX();
		int normalTabX = (int) rootView.findViewById(R.id.normal_btn).getX();

		int overHintWidth = rootView.findViewById(R.id.over_hint).getMeasuredWidth();
		int overHintX = (int) rootView.findViewById(R.id.over_hint).getX();
		int overTabX = (int) rootView.findViewById(R.id.over_btn).getX();

		//箭头的宽度，用于计算箭头的左边距关系
		arrowHalfWidth = upArrow.getMeasuredWidth() / 2;
		//箭头的位置
		errorHintArrowX = errorHintX + (errorHintWidth / 2) - (arrowHalfWidth / 2);
		errorTabArrowX = errorTabX + errorHintX + (errorHintWidth / 2) - (arrowHalfWidth / 2);
		normalTabArrowX = normalTabX + normalHintX + (normalHintWidth / 2) - (arrowHalfWidth / 2);
		overTabArrowX = overTabX + overHintX + (overHintWidth / 2) - (arrowHalfWidth / 2);

		//默认箭头指向考勤
		ObjectAnimator.ofFloat(upArrow, "translationX", errorHintArrowX).start();

	}

	/**
	 * Hides the progress bar and shows either the list or the empty view, depending on the current
	 * adapter's item count; both onSuccess and onFinish call it.
	 */
	private void updateListVisibility() {
		processBar.setVisibility(View.GONE);
		if (adapter.getItemCount() > 0) {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

	}

	/**
	 * Adds each parameter only when its index is in range, so an empty date list sends the request
	 * with no year or month. Example: years ["A","B"] with selectedYearIndex 1 sends
	 * attendanceYear "B"; if months.get(1) is ["1","2"] and selectedMonthIndex is 1, it sends
	 * attendanceMonth "2" and shows displayRanges.get(1).get(1) on the time button.
	 */
	private void loadData(int tab) {
		if (years == null || months == null) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		if (selectedYearIndex < years.size()) {
			params.put("attendanceYear", years.get(selectedYearIndex));
			List<String> thisYearMonths = months.get(selectedYearIndex);
			// displayRanges is filled in the same loops as months, so its outer and inner sizes
			// match those of months.
			List<String> localDateRange = displayRanges.get(selectedYearIndex);
			if (selectedMonthIndex < thisYearMonths.size()) {
				params.put("attendanceMonth", thisYearMonths.get(selectedMonthIndex));
				if (selectedMonthIndex < localDateRange.size()) {
					timeSelectBtn.setText(localDateRange.get(selectedMonthIndex));
				}
			}
		}
		// Each tab gets a callback typed to its response model; a tab outside 0..2 leaves this
		// null and no request is sent.
		WbgResponseCallback callback = null;
		switch (tab) {
			case 0://考勤异常
				// Besides its list, the exception response carries the day counts for all three
				// tabs, so the three counters are refreshed only from this endpoint.
				callback = new WbgResponseCallback<WbgResponse<ExceptionAttendances>>() {
					@Override
					public void onError(String code, String message) {
						super.onError(code, message);
						App.showToast(message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						updateListVisibility();
					}

					@Override
					public void onSuccess(WbgResponse<ExceptionAttendances> response) {
						super.onSuccess(response);
						exceptionAttendances = response.data;
						if (exceptionAttendances != null) {
							errorCountTv.setText(String.valueOf(exceptionAttendances.exceptionDays));
							normalCountTv.setText(String.valueOf(exceptionAttendances.normalDays));
							overCountTv.setText(String.valueOf(exceptionAttendances.overTimes));
						}
						// A fresh adapter is set on each success; it reads the fragment field
						// exceptionAttendances when binding rather than holding its own copy of
						// the list.
						adapter = new AttendanceErrorListAdapter();
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						updateListVisibility();
					}
				};
				break;
			case 1://正常考勤
				callback = new WbgResponseCallback<WbgResponse<NormalAttendances>>() {
					@Override
					public void onError(String code, String message) {
						super.onError(code, message);
						App.showToast(message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						updateListVisibility();
					}

					@Override
					public void onSuccess(WbgResponse<NormalAttendances> response) {
						super.onSuccess(response);
						normalAttendances = response.data;
						// The adapter reads normalAttendances, assigned just above, so the field
						// must be set before the adapter is attached.
						adapter = new AttendanceNormalListAdaper();
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						updateListVisibility();
					}
				};
				break;
			case 2://加班
				callback = new WbgResponseCallback<WbgResponse<OverTimeAttendances>>() {
					@Override
					public void onError(String code, String message) {
						super.onError(code, message);
						App.showToast(message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						updateListVisibility();
					}

					@Override
					public void onSuccess(WbgResponse<OverTimeAttendances> response) {
						super.onSuccess(response);
						overTimeAttendances = response.data;
						// Same order as the other tabs: store the response in the field first,
						// then attach the adapter that reads it.
						adapter = new AttendanceOverListAdapter();
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						updateListVisibility();
					}
				};
				break;
			default:
				break;


		}
		if (callback != null) {
			// Hides the list and empty view behind the progress bar until onSuccess or onFinish
			// calls updateListVisibility.
			showLoading();
			PelvaraRestClient.getWithAbsCallback(this, API_PATHS[tab], params, callback);
		}

	}

	/**
	 * animateArrowAndLoad runs first, but currentTab still holds the previous tab until the slide
	 * ends, so updateTabSelection sees a real switch and bounces the new tab. Tapping the tab
	 * already shown only reloads it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OnClick(R.id.normal_btn)
	public void onClickNormal() {
		animateArrowAndLoad(normalTabArrowX, 1);
		updateTabSelection(1);
		PelvaraAgent.trackEvent("M10525");
	}

	/**
	 * Same flow as onClickNormal, for the overtime tab (index 2).
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OnClick(R.id.over_btn)
	public void onClickOver() {
		animateArrowAndLoad(overTabArrowX, 2);
		updateTabSelection(2);
		PelvaraAgent.trackEvent("M10526");
	}


	/**
	 * Opens the table screen with the same year and period indices as this screen.
	 */
	@OnClick(R.id.show_all_btn)
	public void onClickShowAll() {
		HrmTableActivity.navHrmTableActivity(getActivity(),selectedYearIndex,selectedMonthIndex,0);
		PelvaraAgent.trackEvent("M10527");
	}


	/**
	 * Bounces the chosen tab and leaves it as the only selected one of the three; when tab equals
	 * currentTab it returns with nothing changed.
	 */
	private void updateTabSelection(int tab) {
		if (tab == currentTab) {
			return;
		}
		switch (tab) {
			case 0:
				createBounceAnimator(errorBtn, 0.85f, 1.1f).start();
				errorBtn.setSelected(true);
				normalBtn.setSelected(false);
				overBtn.setSelected(false);
				break;
			case 1:
				createBounceAnimator(normalBtn, 0.85f, 1.1f).start();
				normalBtn.setSelected(true);
				errorBtn.setSelected(false);
				overBtn.setSelected(false);
				break;

			case 2:
				createBounceAnimator(overBtn, 0.85f, 1.1f).start();
				overBtn.setSelected(true);
				errorBtn.setSelected(false);
				normalBtn.setSelected(false);
				break;
		}
	}


	/**
	 * Reached both from a tab tap and from onSelect after a date choice.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OnClick(R.id.error_btn)
	public void onClickError() {
		animateArrowAndLoad(errorTabArrowX, 0);
		updateTabSelection(0);
	}

	@OnClick(R.id.time_btn)
	public void onClickTimeSelect() {
		if (timeGapSelector == null) {
			showTimeGapSelector();
		}
		// The selector is created by the call above on the first tap, so it is non-null here.
		if (!timeGapSelector.isShowing()) {
			timeGapSelector.show();
		}
	}

	/**
	 * Scales X and Y together from 1 down to firstBounceScale at 27.5% of the run, up to
	 * secondBounce at 69%, and back to 1 at the end; every caller passes 0.85 and 1.1, and the
	 * animator's default duration is used.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ObjectAnimator createBounceAnimator(View target, float firstBounceScale, float secondBounce) {
		Keyframe kf0 = Keyframe.ofFloat(0, 1);
		Keyframe kf1 = Keyframe.ofFloat(.275f, firstBounceScale);
		Keyframe kf2 = Keyframe.ofFloat(.69f, secondBounce);
		Keyframe kf3 = Keyframe.ofFloat(1, 1f);
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3);

		return ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateArrowAndLoad(int arrowTranslateX, final int newTab) {
		// Once the user has picked a tab, later layout passes must not snap the arrow back to the
		// exception position, so the listener is removed here.
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(arrowLayoutListener);
		// When the tab is unchanged there is nothing to slide, so it reloads at once.
		if (newTab == currentTab) {
			loadData(newTab);
			return;
		}
		ObjectAnimator arrowTranslator = ObjectAnimator.ofFloat(upArrow, "translationX", arrowTranslateX);
		arrowTranslator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Set only when the slide ends, so the updateTabSelection call that follows the
				// click still compares against the old tab.
				currentTab = newTab;
				loadData(newTab);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		arrowTranslator.start();

	}


	/**
	 * 用来装载年份数组
	 */
	List<String> years = new ArrayList<>();
	/**
	 * 用来装载所有年份下的月份
	 */
	List<List<String>> months = new ArrayList<>();
	/**
	 * 用来装载最终日期选择器需要的数据
	 */
	List<List<String>> dateRanges = new ArrayList<>();
	/**
	 * 显示当前所选日期
	 */
	List<List<String>> displayRanges = new ArrayList<>();
	/**
	 * 选择的年,默认是当前年
	 */
	int selectedYearIndex = 0;
	/**
	 * 选择的月,默认是当前月
	 */
	int selectedMonthIndex = 0;

	/**
	 * Parses "items" into four lists indexed in parallel: i for each year, j for each attendance
	 * period in that year. The selected indices point at the period whose year equals the current
	 * calendar year and whose month equals the current month. Calendar.MONTH counts from 0, hence
	 * the +1. When nothing matches, the indices keep their earlier values, which start at 0.
	 */
	private void loadDateList() {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(System.currentTimeMillis());
		final int nowYear = instance.get(Calendar.YEAR);
		final int nowMonth = instance.get(Calendar.MONTH) + 1;
		PelvaraRestClient.getWithCallbacks(getContext(), "hrm/attendance/dateList", null,
				new PelvaraRestClient.SuccessCallBack() {
					@Override
					public void onSuccessObject(String tag, JSONObject responseObject) {
						JSONArray dateArray = JsonHelp.getJSONArray(responseObject, "items");
						// Cleared before parsing so that a repeated call replaces the entries
						// instead of appending to them.
						years.clear();
						months.clear();
						dateRanges.clear();
						displayRanges.clear();
						try {
							for (int i = 0; i < dateArray.length(); i++) {
								List<String> dateRange = new ArrayList<>();
								List<String> month = new ArrayList<>();
								List<String> displayList = new ArrayList<>();
								JSONObject itemObject = dateArray.getJSONObject(i);
								// If the same year appears more than once, the last match wins.
								if (JsonHelp.getInt(itemObject, "year") == nowYear) {
									selectedYearIndex = i;
								}
								years.add(JsonHelp.getString(itemObject, "year"));
								JSONArray all = JsonHelp.getJSONArray(itemObject, "attendanceDates");
								for (int j = 0; j < all.length(); j++) {
									JSONObject itemJSObject = all.getJSONObject(j);
									long startDate = itemJSObject.getLong("startDate");
									String start = DateUtils.formatDate(startDate, "yyyy年M月dd日");
									long endDate = itemJSObject.getLong("endDate");
									String end = DateUtils.formatDate(endDate, "yyyy年M月dd日");
									String monthString = itemJSObject.getString("month");
									int nowMonthValue = StringUtils.toInt(monthString);
									// Only the current year's entry sets the month index.
									if (JsonHelp.getInt(itemObject, "year") == nowYear && nowMonth == nowMonthValue) {
										selectedMonthIndex = j;
									}
									dateRange.add(start + "-" + end);
									// The first four characters of the "yyyy年M月dd日" pattern are
									// the year. When start and end share the year, the display
									// text shows only month and day for the end; otherwise both
									// show the full date.
									if(start.substring(0,4).equals(end.substring(0,4))) {
										displayList.add(start + "-" + DateUtils.formatDate(itemJSObject.getLong("endDate"), "M月dd日"));
									} else{
										displayList.add(start + "-" + end);
									}

									month.add(monthString);
								}
								dateRanges.add(dateRange);
								displayRanges.add(displayList);
								months.add(month);
							}
							// Runs only after the whole array has parsed; a JSONException skips
							// the load and leaves the list as it was.
							loadData(currentTab);//年月数据就绪后再加载列表
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new PelvaraRestClient.FailCallBack() {
					@Override
					public void onFail(Context context, int errorId, String errorMsg, String url) {
						App.showToast(url);

					}
				});
	}

	/**
	 * Stores the selector's year and period indices and goes through onClickError, so a date
	 * choice always lands on the exception tab and reloads it: at once if that tab is already
	 * shown, after the arrow slide otherwise.
	 */
	@Override
	public void onSelect(int index0, int index1) {
		selectedYearIndex = index0;
		selectedMonthIndex = index1;
		onClickError();
	}

	private void showTimeGapSelector() {
		/**
		 * 使用方法，在dateRangs中将所有的年份时间放入好，然后放在一个List<String>中
		 * 然后调用setPrimaryOptions
		 * 然后调用setSecondaryOptions
		 * contructor入参为：（context，默认选中的年，默认选中的月）
		 */
		timeGapSelector = new HrmTimeGapSelector(getActivity(), selectedYearIndex, selectedMonthIndex);
		timeGapSelector.setPrimaryOptions(years);
		// dateRanges holds one inner list per year in the same order as years, so each primary
		// index lines up with its secondary options.
		timeGapSelector.setSecondaryOptions(dateRanges);
		timeGapSelector.setOnTimeSelectListener(this);
	}

	private void initRecyclerView() {
		// Animates the visibility changes of the progress bar, list and empty view inside
		// contentLayout.
		contentLayout.setLayoutTransition(new LayoutTransition());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		adapter = new AttendanceErrorListAdapter();
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Matches the initial currentTab of 0.
		errorBtn.setSelected(true);
	}

	private void showLoading() {
		processBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
	}

	class AttendanceNormalViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.date)
		public TextView date;
		@BindView(R.id.time)
		public TextView time;
		@BindView(R.id.time_content)
		public TextView time_content;

		public AttendanceNormalViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Builds an HTML string of the day's records. Each record shows its clockTime as HH:mm, or
		 * its scheduled timePoint when clockTime is 0. A clockType of 1 appends a grey slash, and
		 * 2 appends a line break unless it is the last record; other types append nothing.
		 * Example: a type 1 record at 09:00 followed by a type 2 record at 18:00 renders as "09:00
		 * / 18:00" on one line.
		 */
		public void bindItem(NormalAttendanceItem item) {
			//日期
			date.setText(DateUtils.format(item.date, "MM月dd日"));
			//星期
			time.setText(DateUtils.getWeekDay(item.date));
			//具体时间的拼接
			StringBuilder builder = new StringBuilder();
			if (item.attendanceDatas != null) {
				for (int i = 0; i < item.attendanceDatas.size(); i++) {
					TimeRecordItem timeRecordItem = item.attendanceDatas.get(i);
					if (timeRecordItem.clockTime == 0) {
						builder.append(DateUtils.format(timeRecordItem.timePoint, "HH:mm"));
					} else {
						builder.append(DateUtils.format(timeRecordItem.clockTime, "HH:mm"));
					}

					switch (timeRecordItem.clockType) {
						case 1:
							builder.append("<font color=\"#CCCCCC\"> / </font>");
							break;
						case 2:
							if (i != item.attendanceDatas.size() - 1) {
								builder.append("<br>");
							}
							break;
					}
				}
			}
			time_content.setText(Html.fromHtml(builder.toString()));
		}
	}


	/**
	 * Row count and contents come from the fragment field normalAttendances; the count is 0 while
	 * the response or its items are null.
	 */
	class AttendanceNormalListAdaper extends BaseRecyclerAdapter<AttendanceNormalViewHolder> {

		@Override
		public void onBindViewHolder(AttendanceNormalViewHolder holder, int position) {
			NormalAttendanceItem item = normalAttendances.items.get(position);
			// A null entry leaves the row unbound.
			if (item != null) {
				holder.bindItem(item);
			}
		}

		@Override
		public AttendanceNormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_normal_list_item, parent, false);
			return new AttendanceNormalViewHolder(view);
		}

		@Override
		public int getItemCount() {
			if (normalAttendances != null && normalAttendances.items != null) {
				return normalAttendances.items.size();
			}
			return 0;
		}
	}

	class AttendanceOverViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.from_date)
		public TextView from_date;
		@BindView(R.id.from_time)
		public TextView from_time;
		@BindView(R.id.to_date)
		public TextView to_date;
		@BindView(R.id.to_time)
		public TextView to_time;

		public AttendanceOverViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bindItem(OverTimeItem item) {
			// startDate is a millisecond timestamp held as a string. It is parsed for the date and
			// parsed again for the weekday; the clock time formats the string itself.
			from_date.setText(String.format("%s/%s", DateUtils.formatDate(StringUtils.toLong(item.startDate), "MM月dd日"), DateUtils.getWeekDay(StringUtils.toLong(item.startDate))));
			from_time.setText(DateUtils.format(item.startDate, "HH:mm"));
			to_date.setText(String.format("%s/%s", DateUtils.formatDate(StringUtils.toLong(item.endDate), "MM月dd日"), DateUtils.getWeekDay(StringUtils.toLong(item.endDate))));
			to_time.setText(DateUtils.format(item.endDate, "HH:mm"));
		}
	}

	/**
	 * Row count and contents come from overTimeAttendances; the count is 0 while the response or
	 * its items are null.
	 */
	class AttendanceOverListAdapter extends BaseRecyclerAdapter<AttendanceOverViewHolder> {

		@Override
		public void onBindViewHolder(AttendanceOverViewHolder holder, int position) {
			OverTimeItem item = overTimeAttendances.items.get(position);
			if (item != null) {
				holder.bindItem(item);
			}
		}

		@Override
		public AttendanceOverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_over_list_item, parent, false);
			return new AttendanceOverViewHolder(view);
		}

		@Override
		public int getItemCount() {
			if (overTimeAttendances != null && overTimeAttendances.items != null) {
				return overTimeAttendances.items.size();
			}
			return 0;
		}
	}


	class AttendanceErrorViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.date)
		public TextView date;
		@BindView(R.id.time)
		public TextView time;
		@BindView(R.id.desc)
		public TextView desc;
		@BindView(R.id.content)
		public TextView content;
		@BindView(R.id.process)
		public LinearLayout processLayout;
		@BindView(R.id.process_tv)
		public TextView process;
		@BindView(R.id.arrow)
		public ImageView arrow;

		public AttendanceErrorViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Shows the date and weekday, and the clock time only when it is positive. Each bind
		 * installs a new click listener that captures this row's item. The approval selector is
		 * built on the first tap, and the item is stored in selectedException before the selector
		 * is shown, so the approval parameters come from the row tapped last.
		 */
		public void bindItem(final AttendanceExceptionItem item) {
			//bind数据
			date.setText(DateUtils.format(item.attendanceDate, "MM月dd日"));
			time.setText(DateUtils.getWeekDay(StringUtils.toLong(item.attendanceDate)));
			if (item.clockTime > 0) {
				desc.setVisibility(View.VISIBLE);
				desc.setText(DateUtils.format(item.clockTime, "HH:mm"));

			} else {
				desc.setVisibility(View.GONE);
			}
			process.setText("申诉");
			itemView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					PelvaraAgent.trackEvent("M10528");
					if (approvalSelector == null) {
						initApprovalSelector();
					}
					// The selector is created just above, so this check only skips a tap while the
					// selector is already showing.
					if (approvalSelector != null && !approvalSelector.isShowing()) {
						selectedException = item;
						approvalSelector.show();

					}
				}
			});
			arrow.setVisibility(View.VISIBLE);
			content.setText(item.exception);
		}
	}

	private void initApprovalSelector() {
		// The fragment receives the picked approval type through onApprovalTypeSelect.
		approvalSelector = new HrmApprovalSelector(getActivity());
		approvalSelector.setOnSelectListener(this);
	}

	/**
	 * Set just before the approval selector is shown, and read when an approval type is picked.
	 */
	AttendanceExceptionItem selectedException;

	@Override
	public void onApprovalTypeSelect(int state) {
		// state indexes approvalTypes; an index out of range or an empty entry does nothing.
		// Otherwise approval options are loaded with absence parameters built from the last tapped
		// exception row.
		if (state < approvalTypes.length) {
			String approvalType = approvalTypes[state];
			if (approvalType != null && !TextUtils.isEmpty(approvalType)) {
				DataPreprocessUtil.loadApprovalOptions(getContext(), approvalType, HrmDataUtils.buildAbsenceParams(selectedException));
			}

		}
	}

	/**
	 * Row count and contents come from exceptionAttendances.attendanceExceptions; the count is 0
	 * while the response or its list is null.
	 */
	class AttendanceErrorListAdapter extends BaseRecyclerAdapter<AttendanceErrorViewHolder> {

		@Override
		public void onBindViewHolder(AttendanceErrorViewHolder holder, int position) {
			AttendanceExceptionItem item = exceptionAttendances.attendanceExceptions.get(position);
			if (item != null) {
				holder.bindItem(item);
			}

		}

		@Override
		public AttendanceErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attdence_error_list_item, parent, false);
			return new AttendanceErrorViewHolder(view);
		}

		@Override
		public int getItemCount() {
			if (exceptionAttendances != null && exceptionAttendances.attendanceExceptions != null) {
				return exceptionAttendances.attendanceExceptions.size();
			}
			return 0;
		}
	}


}
