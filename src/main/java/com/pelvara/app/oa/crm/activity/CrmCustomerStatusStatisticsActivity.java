/*
 * Shows customer counts per status as a bar chart, a ring (pie) chart or a funnel, and keeps the
 * chosen mode and the department/member filter in per-user SharedPreferences. onCreate restores
 * the filter, taken from the intent's scope on a deep-link launch and otherwise from preferences.
 * It then configures all three charts and calls loadStatistics, whose result replaces statusList
 * and redraws only the chart for displayMode. statusList, selectedIndex and selectedStatus are
 * shared by all three charts, so a kept selection is highlighted again after switching modes.
 * selectedIndex is always a position in statusList, and the bar chart converts it because it plots
 * the list in reverse. The activity is registered on EventBus from onCreate until onDestroy, and a
 * customer-change event reloads the data.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnCustomerStatusStatisticsEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.design.widget.chart.CrmPieRadarCharTouchListener;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客户状态统计:
 * 图表类型包括：柱状图,环状图,漏斗视图.
 */
public class CrmCustomerStatusStatisticsActivity extends RootActivity {


    @BindView(R.id.pie_chart)
    CrmPieChart mPieChart;
    @BindView(R.id.tv_status_name)
    TextView mTvStatusName;
    @BindView(R.id.tv_status_count)
    TextView mTvStatusCount;
    @BindView(R.id.tv_status_count2)
    TextView mTvStatusCount2;
    @BindView(R.id.tv_status_count3)
    TextView mTvStatusCount3;
    @BindView(R.id.tv_status_percent)
    TextView mTvStatusPercent;
    @BindView(R.id.tv_status_name2)
    TextView mTvStatusName2;
    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;
    @BindView(R.id.tv_status_name3)
    TextView mTvStatusName3;
    @BindView(R.id.status_indicator)
    TopIndicatorDivider mIndicator;
    @BindView(R.id.layout_chart_pie)
    View mLayoutPie;
    @BindView(R.id.layout_chart_bar)
    View mLayoutBar;
    @BindView(R.id.layout_chart_funnel)
    View mLayoutFunnel;
    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;
    @BindView(R.id.chart_type)
    IconCompoundText mChartType;
    @BindView(R.id.layout_funnel)
    FunnelView mFunnelView;

    /**
     * Extra keys written by getIntent; TITLE is read back in onCreate on a normal launch.
     */
    public static final String REQUEST_STATUSES = "statuses";
    public static final String TITLE = "title";
    private ContactScopeController contactScopeController;
    private CustomerStatusModel selectedStatus;
    private OneLinkagePopupWindow chartTypePopup;
    /**
     * Position of the selected status in statusList, in list order for every chart mode; the bar
     * chart maps it to and from its reversed x value.
     */
    private int selectedIndex;
    /**
     * 1 = bar, 2 = ring, 3 = funnel; restored from and written to the
     * "customer_status_statistics_mode" preference.
     */
    private int displayMode;
    /**
     * Refilled in place by each successful load; the axis formatter and the chart listeners read
     * this same list, so the field is never reassigned.
     */
    private ArrayList<CustomerStatusModel> statusList = new ArrayList<>();
    /**
     * Holds the single bar data set; it is cleared before each redraw so sets do not pile up.
     */
    private ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    /**
     * Contact ids used as the statistics filter; when empty, no contacts are put on the search
     * condition.
     */
    private ArrayList<Long> selectedDepartmentIds = new ArrayList<>();
    /**
     * Per-user preferences opened in onCreate; they hold the chart mode and the saved filter ids.
     */
    private SharedPreferences prefs;
    /**
     * 是否已选中过状态
     * 首次(系统默认)选中不上报统计, 之后的选中才上报.
     */
    private boolean hasUserSelected = false;

    /**
     * Builds the launch intent, putting the status list under REQUEST_STATUSES and the title under
     * TITLE. A launch that sets the boolean "is_deep_link_flag" extra instead takes its title from
     * SyncVersionManager and its scope from a "scope" extra.
     */
    public static Intent getIntent(Context context,
                                   ArrayList<CustomerStatusModel> customerStatusModels,
                                   String title) {
        Intent intent = new Intent(context, CrmCustomerStatusStatisticsActivity.class);
        intent.putParcelableArrayListExtra(REQUEST_STATUSES, customerStatusModels);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_status_statistics);
        initToolbar();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        String uid = Account.getInstance().getUserId();
        // The preference file name includes the user id, so each account on the device keeps its
        // own mode and filter.
        prefs = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, MODE_PRIVATE);
        boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        String title = "";
        if(isDeepLinkFlag) {
            /*从深链打开*/
            title = SyncVersionManager.getInstance().getVersionOrDefault(
                    "customer_status_name", "客户状态");
            loadScopeFromIntent();
        } else {
            /*一般启动 title由调用方传入*/
            title = getIntent().getStringExtra(TITLE);
            // The contact picker's callback joins the stored ids with "、", so they are split on
            // the same character here.
            String deptsMembers = prefs.getString("csDepContacts", "");
            if(!TextUtils.isEmpty(deptsMembers)) {
                List<String> deptArray = Arrays.asList(deptsMembers.split("、"));
                selectedDepartmentIds.addAll(Contact.toLongIds(deptArray));
                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(selectedDepartmentIds);
                mDepartmentBtn.setText(buildDepartmentText(contacts));
            }
        }
        setTitle(title);
        // Both buttons start with the down arrow; the chart-type arrow flips to up only while its
        // popup is open.
        mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);
        mDepartmentBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_down), null);

        mIndicator.drawArrowFromCenter(true);
        mIndicator.setOffset(com.pelvara.lib.sdk.utils.Utils.dp2px(16f));

        // Falls back to the bar chart when no mode has been saved.
        displayMode = prefs.getInt("customer_status_statistics_mode", 1);
        List<String> typeList = new ArrayList<>();
        typeList.add("柱状图");
        typeList.add("环状图");
        typeList.add("漏斗视图");
        String chartTypeStr = "柱状图";
        // Picks the popup item that is shown as current; a saved value outside 1 to 3 keeps the
        // bar label.
        switch (displayMode) {
            case 1:
                chartTypeStr = "柱状图";
                break;
            case 2:
                chartTypeStr = "环状图";
                break;
            case 3:
                chartTypeStr = "漏斗视图";
                break;
        }
        chartTypePopup = new OneLinkagePopupWindow(this, typeList, chartTypeStr, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String item) {
                chartTypePopup.dismiss();

                // Each branch runs only when the picked mode differs from the current one, so
                // picking the chart already shown neither redraws nor re-animates it; the mode is
                // still written to preferences below.
                if (position == 0 && displayMode != 1) {
                    displayMode = 1;
                    updateChartVisibility();
                    showBarChart();
                } else if (position == 1 && displayMode != 2) {
                    displayMode = 2;
                    PelvaraAgent.trackEvent("M10551");
                    updateChartVisibility();
                    showPieChart();
                } else if (position == 2 && displayMode != 3) {
                    displayMode = 3;
                    updateChartVisibility();
                    showFunnelChart();
                }
                if (prefs != null) {
                    prefs.edit().putInt("customer_status_statistics_mode", displayMode).apply();
                }
            }
        });
        // Undoes what the chart-type click set up: it restores the down arrow and hides the cover
        // layer.
        chartTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
                mChartType.setCompoundDrawables(null, null, drawable, null);
                findView(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
        mDepartmentBtn.setOnClickListener(clickListener);
        mChartType.setOnClickListener(clickListener);
        findViewById(R.id.layout_top).setOnClickListener(clickListener);
        findViewById(R.id.layout_top2).setOnClickListener(clickListener);
        findViewById(R.id.layout_top3).setOnClickListener(clickListener);
        // Visibility and the three chart setups run before the first load, because the result path
        // calls highlightValue with the listener enabled, and the listeners attached here are what
        // fill the summary text.
        updateChartVisibility();
        setupBarChart();
        setupPieChart();
        setupFunnelChart();
        loadStatistics();

    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.chart_type) {
                mChartType.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_crm_arrow_up), null);
                // The cover layer stays visible while the popup is open; the popup's dismiss
                // listener hides it again.
                findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                chartTypePopup.showAsDropDown(findView(R.id.top_divider));
            } else if (view.getId() == R.id.condition_department) {
                // The controller and its listener are created once; each later click only calls
                // requestScope again, and the scope lists arrive in onScopeLoaded.
                if(contactScopeController == null){
                    contactScopeController = new ContactScopeController(CrmCustomerStatusStatisticsActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> deptIds, List<Long> userIds) {
                            // Opens the picker in multi-select mode with the current filter ids
                            // preselected. On confirm the ids are replaced, the button text is
                            // refreshed, the ids are saved and the statistics are reloaded with
                            // the new filter.
                            ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedDepartmentIds
                                    , new ContactBookParam.ISelect() {
                                        @Override
                                        public boolean onSelect(List<Long> selectedLongIds, int selectedDoc) {
                                            selectedDepartmentIds.clear();
                                            selectedDepartmentIds.addAll(selectedLongIds);
                                            mDepartmentBtn.setText(buildDepartmentText(ContactDoc.getInstance().getContactsFromCollection(selectedLongIds)));
                                            // Saved so that a normal launch restores this
                                            // selection.
                                            prefs.edit().putString("csDepContacts",
                                                    StringUtils.join((List) selectedLongIds, "、")).apply();
                                            loadStatistics();
                                            return true;
                                        }
                                    });
                            ArrayList<ContactSection> departSections = new ArrayList<>();
                            // The department section is added only when the scope has departments;
                            // member sections, grouped by ContactDoc.buildSections, follow it.
                            if(!deptIds.isEmpty()){
                                ContactSection departments = new ContactSection();
                                departments.isDepartment = true;
                                departments.title = "部门";
                                departments.contacts = ContactDoc.getInstance().getContactsFromCollection(deptIds);
                                departSections.add(departments);
                            }

                            ArrayList<ContactSection> memberArraySection2 = new ArrayList<>();
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(userIds), memberArraySection2);
                            ArrayList<ContactSection> allArraySection = new ArrayList<>();
                            allArraySection.addAll(departSections);
                            allArraySection.addAll(memberArraySection2);
                            // The picker is limited to the sections built here, with global search
                            // turned off.
                            contactBookParam.sourceSections = allArraySection;
                            contactBookParam.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CrmCustomerStatusStatisticsActivity.this, contactBookParam);
                        }
                    });
                }
                contactScopeController.requestScope();
            } else if (view.getId() == R.id.layout_top || view.getId() == R.id.layout_top2 || view.getId() == R.id.layout_top3) {
                // The summary rows open the customer list of the currently selected status; before
                // any selection exists, a click does nothing.
                if (selectedStatus != null) {
                    PelvaraAgent.trackEvent("M10272");
                    Intent intent = StatusCustomerListActivity.buildIntent(CrmCustomerStatusStatisticsActivity.this, selectedStatus);
                    startActivity(intent);
                }

            }
        }
    };

    /**
     * Reads the deep-link "scope" extra as comma-separated ids. Loading it does not write it to
     * preferences; only a pick made in the contact picker is saved.
     */
    private void loadScopeFromIntent() {
        String deptIds = getIntent().getStringExtra("scope");
        if(!TextUtils.isEmpty(deptIds)){
            List<String> deptArray = Arrays.asList(deptIds.split(","));
            selectedDepartmentIds.addAll(Contact.toLongIds(deptArray));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(selectedDepartmentIds);
            mDepartmentBtn.setText(buildDepartmentText(contacts));
        }
    }

    /**
     * The filter is rebuilt from selectedDepartmentIds on every call, so it matches the scope
     * shown on the department button.
     */
    private void loadStatistics() {
        // Loading is dismissed in both callbacks: on error after the toast, and on success after
        // the chart is drawn and the event posted.
        showLoading();
        SearchCustomerCondition condition = new SearchCustomerCondition();
        if (!selectedDepartmentIds.isEmpty()) {
            condition.setContacts(ContactDoc.getInstance().getContactsFromCollection(selectedDepartmentIds));
        }
        CustomerApiController.getCustomerStatics(this, condition, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String message) {
                // On error, statusList keeps its previous contents and the chart is not redrawn.
                Toast.makeText(CrmCustomerStatusStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object... result) {
                // The first result element is taken as the status list and copied into statusList
                // rather than replacing the field.
                List<CustomerStatusModel> customerStatusList = (List<CustomerStatusModel>) result[0];
                statusList.clear();
                statusList.addAll(customerStatusList);
                if (displayMode == 1) {
                    showBarChart();
                } else if (displayMode == 2) {
                    showPieChart();
                } else if (displayMode == 3) {
                    // The funnel view is made visible here because updateChartVisibility hides it
                    // while statusList is empty.
                    mFunnelView.setVisibility(View.VISIBLE);
                    showFunnelChart();
                }
                // Other subscribers receive the freshly loaded list after the chart has been
                // drawn.
                EventBus.getDefault().post(new OnCustomerStatusStatisticsEvent(customerStatusList));
                dismissLoading();
            }
        });
    }

    /**
     * Configures the horizontal bar chart once: no grid, legend, axis lines or scaling, a hidden
     * left axis that starts at zero, and taps that select a bar.
     */
    private void setupBarChart() {
        mBarChart.drawRoundCorner(true);
        mBarChart.setRoundCornerRadius(5f, 5f);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(false);

        Description desc = new Description();
        desc.setText("");
        mBarChart.setDescription(desc);

        mBarChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mBarChart.setPinchZoom(false);

        mBarChart.setDrawGridBackground(false);

        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(6f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mBarChart.getAxisLeft();
        leftAxis.setEnabled(false);
        // Bars are measured from zero even though the axis itself is never drawn.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = mBarChart.getLegend();
        l.setEnabled(false);
        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setHighlightEnabled(true);
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The first selection comes from showBarChart highlighting a bar itself, so it is
                // not reported; hasUserSelected becomes true afterwards, and later taps are
                // reported. Only this listener sets the flag, so pie and funnel selections never
                // change it.
                if (hasUserSelected) {
                    PelvaraAgent.trackEvent("M10271");
                }
                // Bars are plotted in reverse list order, so x maps back to the list as size - 1 -
                // x; with 5 statuses, a tap on x = 0 selects statusList index 4.
                selectedIndex = statusList.size() - 1 - (int) h.getX();
                selectedStatus = statusList.get(selectedIndex);
                mTvStatusName.setText(selectedStatus.name);
                mTvStatusCount.setText(Integer.toString(selectedStatus.count));
                hasUserSelected = true;
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Returns the button label and also sets the button's text color. With no contacts it uses the
     * dark color and the "选择部门或人员" prompt; otherwise it uses orange.
     */
    private String buildDepartmentText(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder sb = new StringBuilder();
        // Full names are joined with "、" and the trailing separator is removed. A result longer
        // than 8 characters is cut to 8 plus "...", so "销售一部" and "销售二部" give "销售一部、销售二...".
        for (Contact contact : contacts) {
            sb.append(contact.getFullName());
            sb.append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.length() > 8) {
            return sb.subSequence(0, 8).toString() + "...";
        } else {
            return sb.toString();
        }
    }

    /**
     * Configures the ring chart once: percentage values, a white hole, free rotation, no legend,
     * and a custom touch listener that reports rotation.
     */
    private void setupPieChart() {
        Description description = new Description();
        description.setText("");
        mPieChart.setDescription(description);
        mPieChart.setUsePercentValues(true);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setRotationAngle(270);
        mPieChart.setTransparentCircleRadius(0f);
        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setHighlightEnabled(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(true);
        Legend legend = mPieChart.getLegend();
        legend.setEnabled(false);
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Any pending animation step is cancelled, so a new selection restarts the
                // rotation from the chart's current angle.
                rotationHandler.removeMessages(1);
                selectedIndex = (int) h.getX();
                selectedStatus = statusList.get(selectedIndex);
                updateSelectedStatusInfo();
                float[] viewAngles = mPieChart.getAbsoluteAngles();
                float[] drawAngles = mPieChart.getDrawAngles();
                pieStartAngle = pieCurrentAngle = mPieChart.getRotationAngle();
                // A slice's absolute angle is where it ends, so subtracting half its draw angle
                // gives its middle, and rotating by 270 minus that middle brings the middle to 270
                // degrees. Example: with slices of 90, 90 and 180 degrees, selecting index 1 gives
                // 270 - 180 + 45 = 135.
                pieTargetAngle = 270 - viewAngles[selectedIndex] + drawAngles[selectedIndex] / 2;
                pieTargetAngle = Utils.getNormalizedAngle(pieTargetAngle);
                rotationHandler.sendEmptyMessageDelayed(1, 20L);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        CrmPieRadarCharTouchListener crmPieRadarCharTouchListener = new CrmPieRadarCharTouchListener(mPieChart);
        crmPieRadarCharTouchListener.setRotationListener(new CrmPieRadarCharTouchListener.OnRotationListener() {

            @Override
            public void onRotationChanged(float angle) {
                // During a drag, the slice under 270 degrees becomes the selection and updates the
                // text as it passes; a negative index, meaning no slice is there, is ignored.
                int index = mPieChart.getIndexForAngle(270);
                if (selectedIndex != index && index >= 0) {
                    selectedIndex = index;
                    selectedStatus = statusList.get(selectedIndex);
                    updateSelectedStatusInfo();
                }
            }

            @Override
            public void onRotationEnded() {
                // When the drag stops, highlighting with the listener enabled runs
                // onValueSelected, which animates that slice's middle to 270 degrees.
                mPieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            }
        });
        mPieChart.resetChartTouchListener(crmPieRadarCharTouchListener);
    }

    /* 饼图旋转动画: 起始角度, 目标角度, 当前角度; 每次移动 24 度 */
    private float pieStartAngle, pieTargetAngle, pieCurrentAngle;

    /**
     * Message 1 drives one animation step, and each step re-posts it after 20 ms until
     * animatePieRotation finishes.
     */
    private Handler rotationHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                animatePieRotation();
            }
        }
    };

    private void animatePieRotation() {

        // Stops once the gap is under one 24-degree step, or once the current angle has passed 360
        // in either direction, and then snaps to the target. Example: from 30 toward 150, the
        // drawn angles are 30, 54, 78, 102, 126 and 150; the next step sees a zero gap and sets
        // 150 exactly.
        if (Math.abs(pieTargetAngle - pieCurrentAngle) < 24 || Math.abs(pieCurrentAngle) > 360) {
            mPieChart.setRotationAngle(pieTargetAngle);
            // The current angle is reset after the snap; the next selection sets it again from the
            // chart's rotation.
            pieCurrentAngle = 0f;
            mPieChart.invalidate();
        } else {
            mPieChart.setRotationAngle(pieCurrentAngle);
            // The direction is fixed by comparing the target with the start angle, not with the
            // current one.
            if (pieTargetAngle > pieStartAngle) {
                pieCurrentAngle += 24;
            } else {
                pieCurrentAngle -= 24;
            }
            mPieChart.invalidate();
            rotationHandler.sendEmptyMessageDelayed(1, 20L);
        }
    }

    /**
     * Funnel taps update the third summary row; the index is a statusList position because
     * showFunnelChart builds its models in list order.
     */
    private void setupFunnelChart() {
        mFunnelView.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                selectedIndex = index;
                selectedStatus = statusList.get(index);
                mTvStatusName3.setText(selectedStatus.name);
                // The count text takes the funnel's color for that position, wrapping with modulo
                // when there are more statuses than colors.
                mTvStatusCount3.setTextColor(mFunnelView.mStatusColors.get(index % mFunnelView.mStatusColors.size()));
                mTvStatusCount3.setText(String.valueOf(selectedStatus.count));
            }
        });
    }

    /**
     * Shows exactly one of the three chart layouts for displayMode and sets the button label; any
     * mode other than 1 or 2 is treated as the funnel.
     */
    private void updateChartVisibility() {
        if (displayMode == 1) {
            mLayoutBar.setVisibility(View.VISIBLE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("柱状图");
        } else if (displayMode == 2) {
            mLayoutPie.setVisibility(View.VISIBLE);
            mLayoutBar.setVisibility(View.GONE);
            mLayoutFunnel.setVisibility(View.GONE);
            mChartType.setText("环形图");
        } else {
            mLayoutFunnel.setVisibility(View.VISIBLE);
            // The funnel view inside its layout stays hidden while there is no data.
            mFunnelView.setVisibility(statusList.size() <= 0 ? View.GONE : View.VISIBLE);
            mLayoutPie.setVisibility(View.GONE);
            mLayoutBar.setVisibility(View.GONE);
            mChartType.setText("漏斗视图");
        }
    }

    /**
     * Rebuilds the bar data from statusList in reverse, so x = 0 holds the last status and x =
     * size - 1 holds the first.
     */
    private void showBarChart() {
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            CustomerStatusModel statusModel = statusList.get(size - 1 - i);
            values.add(new BarEntry(i, statusModel.count));
        }
        XAxis xAxis = mBarChart.getXAxis();
        // The renderer is replaced on every draw and is set to draw every label as given; the
        // label text comes from the value formatter below.
        mBarChart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(mBarChart.getViewPortHandler(),
                xAxis, mBarChart.getTransformer(YAxis.AxisDependency.LEFT), mBarChart) {
            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean shouldDrawLabel(int index) {
                return true;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });
        mBarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String label = "";
                // Maps an x value back to its status in the same reversed way and shortens names
                // longer than 4 characters, so "潜在客户跟进" shows as "潜在客户..."; x values outside the
                // list get an empty label.
                int index = (int) value;
                int size = statusList.size();
                if (index >= 0 && index < size) {
                    CustomerStatusModel statusModel = statusList.get(size - 1 - index);
                    if (statusModel.name.length() <= 4) {
                        label = statusModel.name;
                    } else {
                        label = statusModel.name.substring(0, 4) + "...";
                    }
                }
                return label;
            }
        });
        BarDataSet set1 = new BarDataSet(values, "客户状态");
        set1.setDrawValues(false);
        set1.setColor(Color.parseColor("#40A276"));
        set1.setHighLightColor(Color.parseColor("#51C893"));
        barDataSets.clear();
        barDataSets.add(set1);
        BarData data = new BarData(barDataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.5f);
        mBarChart.setData(data);
        mBarChart.invalidate();
        // With no selection yet, x = size - 1, which is statusList index 0, is highlighted;
        // otherwise the stored list position is converted back to its x. Passing true fires
        // onValueSelected, which fills the name and count text.
        if (selectedStatus == null) {
            mBarChart.highlightValue(new Highlight(size - 1, 0, -1), true);
        } else {
            mBarChart.highlightValue(new Highlight(size - 1 - selectedIndex, 0, -1), true);
        }
        mBarChart.animateY(1000);
    }

    /**
     * Copies names and counts into funnel models in list order, shortening names over 8 characters
     * to 8 plus "...".
     */
    private void showFunnelChart() {
        List<FunnelModel> funnelModels = new ArrayList<>();
        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            FunnelModel funnelModel = new FunnelModel();
            String name = statusList.get(i).name;
            if (name.length() > 8) {
                name = name.substring(0, 8) + "...";
            }
            funnelModel.name = name;
            funnelModel.count = statusList.get(i).count;
            funnelModels.add(funnelModel);
        }
        mFunnelView.setFunnelList(funnelModels, true);
        // Highlights the kept selection, or the first status when there is none.
        if (selectedStatus != null) {
            mFunnelView.highLightTouch(selectedIndex);
        } else {
            mFunnelView.highLightTouch(0);
        }
    }

    /**
     * Slice labels are shortened the same way as bar labels, to 4 characters plus "...".
     */
    private void showPieChart() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            CustomerStatusModel statusModel = statusList.get(i);
            String label;
            if (statusModel.name.length() <= 4) {
                label = statusModel.name;
            } else {
                label = statusModel.name.substring(0, 4) + "...";
            }
            entries.add(new PieEntry(statusModel.count, label));
        }
        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        // 22 colors; the data set picks a color by slice index modulo the list size, so slices
        // beyond 22 repeat from the start.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#71b8ba"));
        colors.add(Color.parseColor("#5f93a8"));
        colors.add(Color.parseColor("#f78065"));
        colors.add(Color.parseColor("#ffd06d"));
        colors.add(Color.parseColor("#9cd471"));
        colors.add(Color.parseColor("#4faeb0"));
        colors.add(Color.parseColor("#386771"));
        colors.add((Color.parseColor("#a5d97d")));
        colors.add(Color.parseColor("#f47463"));
        colors.add(Color.parseColor("#fac34d"));
        colors.add(Color.parseColor("#a4cc86"));
        colors.add(Color.parseColor("#5d8b9e"));
        colors.add(Color.parseColor("#a4cc86"));
        colors.add(Color.parseColor("#fac34d"));
        colors.add(Color.parseColor("#f47463"));
        colors.add(Color.parseColor("#a5d97d"));
        colors.add(Color.parseColor("#386771"));
        colors.add(Color.parseColor("#4faeb0"));
        colors.add(Color.parseColor("#9cd471"));
        colors.add(Color.parseColor("#ffd06d"));
        colors.add(Color.parseColor("#f78065"));
        colors.add(Color.parseColor("#5f93a8"));
        dataSet.setColors(colors);
        dataSet.setHighlightEnabled(true);
        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Together with setUsePercentValues, this shows each slice as a percentage of the total.
        data.setValueFormatter(new PercentFormatter());
        mPieChart.setData(data);
        // With no selection yet, the last status is highlighted, and because the listener fires,
        // it animates to 270 degrees. With a kept selection, that index is highlighted and the
        // rotation angle is also set directly with the listener's middle-of-slice formula.
        if (selectedStatus == null) {
            mPieChart.highlightValue(new Highlight(size - 1, 0, -1), true);
        } else {
            mPieChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
            float[] viewAngles = mPieChart.getAbsoluteAngles();
            float[] drawAngles = mPieChart.getDrawAngles();
            mPieChart.setRotationAngle(270 - viewAngles[selectedIndex] + drawAngles[selectedIndex] / 2);
        }
        mPieChart.animateY(1000);
    }

    /**
     * Fills the ring chart's summary row and colors the count and percent text with the selected
     * slice's color.
     */
    private void updateSelectedStatusInfo() {
        mTvStatusName2.setText(selectedStatus.name);
        mTvStatusCount2.setText(String.valueOf(selectedStatus.count));
        int color = mPieChart.getData().getDataSet().getColor(selectedIndex);
        float rate;
        // When the total is zero, the rate is that sum, 0, so the text shows zero percent without
        // calling getPercentOfTotal.
        if (mPieChart.getData().getYValueSum() == 0) {
            rate = mPieChart.getData().getYValueSum();
        } else {
            rate = mPieChart.getPercentOfTotal(selectedStatus.count);
        }
        mTvStatusCount2.setTextColor(color);
        mTvStatusPercent.setTextColor(color);
        // The rate is formatted by the same PercentFormatter used for the slice values, after the
        // "占比" prefix.
        String sRate = "占比" + new PercentFormatter().getFormattedValue(rate, null);
        mTvStatusPercent.setText(sRate);
    }

    @Override
    protected void onDestroy() {
        // Ends the EventBus registration made in onCreate before the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 我的客户发生变化, 重新加载统计.
     *
     * @param event 事件
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        // Reloads with the current department filter and redraws the chart for the current mode.
        loadStatistics();
    }
}
