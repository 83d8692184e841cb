/*
 * Shows a horizontal bar chart of customer counts per region for the chosen departments or people,
 * and lets the user drill down from country to province to city to district. onCreate binds the
 * views, restores the saved department selection from per-user SharedPreferences, configures the
 * chart and loads data. loadData fetches counts for selectedDepartIds and regionFilter into
 * models, and renderChart draws one bar per model, indexed by position. Tapping a bar fills
 * selectedModel and the header. Tapping the header either drills one level deeper or opens the
 * customer list, while the breadcrumb views and the department picker reset region levels and
 * reload.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRendererHorizontalBarChart;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomerDistributionActivity extends RootActivity {

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.layout_top)
    View layoutTop;

    @BindView(R.id.layout_chart)
    View layoutChart;

    @BindView(R.id.tv_region_name)
    TextView mTvRegionName;

    @BindView(R.id.tv_customer_count)
    TextView mTvCustomerCount;

    @BindView(R.id.condition_department)
    IconCompoundText mDepartmentBtn;


    @BindView(R.id.tv_country)
    TextView mTvCountry;

    @BindView(R.id.tv_province)
    TextView mTvProvince;

    @BindView(R.id.tv_city)
    TextView mTvCity;

    @BindView(R.id.chart_bar)
    CrmHorizontalBarChart mBarChart;

    private ContactScopeController contactScopeController;

    /**
     * Ids of the chosen departments or people, sent with every count request and to the list
     * screen; persisted joined with '、' under the key "customerDistributionDepContacts".
     */
    private ArrayList<Long> selectedDepartIds = new ArrayList<>();
    /**
     * Server results in reversed order; bar i is built from models.get(i), and both the axis
     * formatter and the selection listener rely on that index mapping.
     */
    private ArrayList<CustomerDistributionModel> models = new ArrayList<>();
    private ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
    /**
     * Current drill-down path: an empty province means country level, a province with an empty
     * city means province level, and a set city means city level; district is only filled just
     * before opening the list screen.
     */
    private PoiData regionFilter = new PoiData();
    /**
     * Model of the highlighted bar, reset to null on every load; header clicks do nothing while it
     * is null.
     */
    private CustomerDistributionModel selectedModel;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_distribution);
        ButterKnife.bind(this);
        initView();
        // Runs after initView so the department ids restored from preferences go out with the
        // first request.
        loadData();
    }

    private void initView() {
        Utils.hideSoftInput(this);
        setTitle("客户分布");
        //选择部门
        Drawable drawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        drawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        mDepartmentBtn.setCompoundDrawablePadding(Utils.dp2px(5));
        mDepartmentBtn.setCompoundDrawables(null, null, drawable, null);

        mTvCountry.setOnClickListener(clickListener);
        mTvProvince.setOnClickListener(clickListener);
        mDepartmentBtn.setOnClickListener(clickListener);
        layoutTop.setOnClickListener(clickListener);

        String userId;
        userId = Account.getInstance().getUserId();
        // One preferences file per user id, so a saved selection is not reused by another account
        // on the same device.
        String preKey = "crm_statistic_" + userId;
        prefs = getApplicationContext().getSharedPreferences(preKey, Context.MODE_PRIVATE);
        // 获取上次的部门人员
        String departmentStrList = prefs.getString("customerDistributionDepContacts", "");
        if (!TextUtils.isEmpty(departmentStrList)) {
            // Splits on '、', the same separator onSelect uses when saving, then converts the parts
            // back to long ids.
            List<String> departmentStrs = Arrays.asList(departmentStrList.split("、"));
            selectedDepartIds.addAll(Contact.toLongIds(departmentStrs));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(selectedDepartIds);
            // buildDepartmentText also sets the button's text colour, so the restored selection is
            // shown in orange.
            String text = buildDepartmentText(contacts);
            mDepartmentBtn.setText(text);
        }

        setupChart();
        setupEmptyView();
    }

    private void setupEmptyView() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer_distribution);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("还没有客户分布数据哦~");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void loadData() {
        showLoading();
        // Counts are requested for the current departments and region path; both callbacks dismiss
        // the loading indicator before doing anything else.
        CustomerApiController.countCustomersInRegion(this, selectedDepartIds, regionFilter, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CustomerDistributionActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object... args) {
                dismissLoading();
                List<CustomerDistributionModel> list = (List<CustomerDistributionModel>) args[0];
                models.clear();
                models.addAll(list);
                // After reversing, the first item returned sits at the last index, which is the
                // one renderChart highlights by default.
                Collections.reverse(models);
                // Cleared so that renderChart's default highlight runs for the new data instead of
                // keeping a model from the old list.
                selectedModel = null;
                // On an empty result renderChart is skipped and the chart is hidden; because
                // selectedModel is null, header taps are ignored until data arrives.
                if (models.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    layoutChart.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    layoutChart.setVisibility(View.VISIBLE);
                    renderChart();
                }
            }
        });
    }


    private void setupChart() {
        //顶部是否圆角
        mBarChart.drawRoundCorner(true);
        mBarChart.setRoundCornerRadius(5.0f, 5.0f);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        mBarChart.setDescription(description);
        mBarChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);



        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setYOffset(6.0f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setTextSize(10.0f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);


        mBarChart.getAxisLeft().setEnabled(false);
        // The left axis is hidden, but its minimum still sets the value scale, so every bar starts
        // from zero.
        mBarChart.getAxisLeft().setAxisMinValue(0f);

        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.getLegend().setEnabled(false);

        mBarChart.setTouchEnabled(true);
        mBarChart.setDragEnabled(true);
        // Scaling is off, but dragging stays on, because the chart height grows with the number of
        // bars.
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);

        mBarChart.setHighlightEnabled(true);
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The highlight's x is the BarEntry x set in renderChart, which equals the index
                // into models.
                int index = (int) h.getX();
                selectedModel = models.get(index);
                mTvRegionName.setText(selectedModel.name);
                mTvCustomerCount.setText(String.valueOf(selectedModel.count));
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    private void renderChart() {
        ArrayList<BarEntry> yValues = new ArrayList<>();
        int divide = models.size();
        ViewGroup.LayoutParams layoutParams = mBarChart.getLayoutParams();
        // 40dp per bar plus 20dp for padding, e.g. 5 regions give 220dp converted to pixels.
        layoutParams.height = Utils.dp2px(40) * models.size() + Utils.dp2px(20);
        mBarChart.setLayoutParams(layoutParams);
        for (int i = 0; i < divide; i++) {
            CustomerDistributionModel model = models.get(i);
            yValues.add(new BarEntry(i, model.count));
        }
        // A new renderer is installed on every render; it takes labels from the value formatter
        // below, draws every label and leaves the text unchanged.
        mBarChart.setXAxisRenderer(new CrmXAxisRendererHorizontalBarChart(mBarChart.getViewPortHandler(), mBarChart.getXAxis(),
                mBarChart.getTransformer(YAxis.AxisDependency.LEFT), mBarChart) {

            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public boolean shouldDrawLabel(int idx) {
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
                String name = "";
                int index = (int) value;
                // The axis can ask for values outside the bar range, so out-of-range indexes get
                // an empty label.
                if (index >= 0 && index < models.size()) {
                    CustomerDistributionModel model = models.get(index);
                    name = model.name;
                    // Names longer than four characters are cut, e.g. "ABCDEF" becomes "ABCD...".
                    if (name.length() > 4) {
                        name = name.substring(0, 4) + "...";
                    }
                }
                return name;
            }
        });
        BarDataSet set = new BarDataSet(yValues, "客户分布");
        set.setDrawValues(false);
        set.setColor(Color.parseColor("#FEBF6B"));
        set.setHighLightColor(Color.parseColor("#FF960A"));
        // Cleared first, so the chart holds exactly one data set per render.
        barDataSets.clear();
        barDataSets.add(set);
        BarData data = new BarData(barDataSets);
        data.setValueTextSize(10f);
        // Entries are spaced one x unit apart, so a width of 0.5 leaves half of each slot empty.
        data.setBarWidth(0.5f);
        mBarChart.setData(data);
        mBarChart.invalidate();
        int total = divide;
        // After loadData selectedModel is null, so the last bar (the first item returned) is
        // highlighted; passing true fires onValueSelected, which fills the header.
        if (selectedModel == null && total > 0) {
            mBarChart.highlightValue(new Highlight(total - 1, 0, -1), true);
        } else if (total == 0) {
            selectedModel = null;
            mTvRegionName.setText("");
            mTvCustomerCount.setText("");
        }
        // Bars grow vertically over one second after each load.
        mBarChart.animateY(1000);
    }


    public static Intent getIntent(Context context){
        return new Intent(context, CustomerDistributionActivity.class);
    }

    /**
     * One listener serves the department button, both breadcrumb views and the header, and it
     * dispatches on the view id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.condition_department) {
                // Created on first use and reused afterwards; each tap calls requestScope, and the
                // results arrive in onScopeLoaded.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(CustomerDistributionActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> departIds, List<Long> empIds) {
                            // The picker opens with the current ids preselected; on confirm the
                            // selection is replaced and saved, the region path returns to country
                            // level, and data is reloaded.
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedDepartIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> selectIds, int operate) {
                                    selectedDepartIds.clear();
                                    selectedDepartIds.addAll(selectIds);
                                    mDepartmentBtn.setText(buildDepartmentText(ContactDoc.getInstance().getContactsFromCollection(selectIds)));
                                    // 保存选中的部门人员
                                    prefs.edit().putString("customerDistributionDepContacts", StringUtils.join(selectIds, "、")).apply();
                                    // The region path is reset because the old province or city
                                    // may have no customers for the new selection.
                                    regionFilter.province = "";
                                    regionFilter.city = "";
                                    regionFilter.district = "";
                                    mTvCountry.setTextColor(getResources().getColor(R.color.color_cccccc));
                                    mTvCountry.getPaint().setFakeBoldText(false);
                                    mTvProvince.setVisibility(View.GONE);
                                    mTvCity.setVisibility(View.GONE);
                                    loadData();
                                    return true;
                                }
                            });

                            // Departments the user may see come first as one section, and the
                            // employees follow in the sections built by ContactDoc.buildSections.
                            ArrayList<ContactSection> sourceSections = new ArrayList<>();
                            ArrayList<ContactSection> deptSection = new ArrayList<>();
                            if (!departIds.isEmpty()) {
                                ContactSection departSection = new ContactSection();
                                departSection.isDepartment = true;
                                departSection.title = "部门";
                                departSection.contacts = ContactDoc.getInstance().getContactsFromCollection(departIds);
                                deptSection.add(departSection);
                            }
                            ArrayList<ContactSection> empSection = new ArrayList<>();
                            ArrayList<Contact> emps = ContactDoc.getInstance().getContactsFromCollection(empIds);
                            ContactDoc.buildSections(emps, empSection);
                            sourceSections.addAll(deptSection);
                            sourceSections.addAll(empSection);

                            param.sourceSections = sourceSections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CustomerDistributionActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            } else if (v.getId() == R.id.tv_country) {
                // The country breadcrumb only acts below country level; it clears every region
                // level, hides the deeper breadcrumbs and reloads.
                if (TextUtils.isEmpty(regionFilter.province)) {
                    return;
                }
                regionFilter.province = "";
                regionFilter.city = "";
                regionFilter.district = "";
                mTvCountry.setTextColor(getResources().getColor(R.color.color_cccccc));
                mTvCountry.getPaint().setFakeBoldText(false);
                mTvProvince.setVisibility(View.GONE);
                mTvCity.setVisibility(View.GONE);
                loadData();
            } else if (v.getId() == R.id.tv_province) {
                // The province breadcrumb only acts at city level; it clears the city and district
                // and reloads the province's regions.
                if (TextUtils.isEmpty(regionFilter.city)) {
                    return;
                }
                regionFilter.city = "";
                regionFilter.district = "";
                mTvProvince.setTextColor(getResources().getColor(R.color.color_cccccc));
                mTvProvince.getPaint().setFakeBoldText(false);
                mTvCity.setVisibility(View.GONE);
                loadData();
            } else if (v.getId() == R.id.layout_top) {
                if (selectedModel == null) {
                    return;
                }
                // At any level, a bar named 未标记 opens the list directly. Otherwise the tap drills
                // down by level: at country level the name becomes the province, at province level
                // it becomes the city, and at city level it becomes the district and the list
                // opens.
                if (TextUtils.equals(selectedModel.name, "未标记")) {
                    startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this, regionFilter, selectedDepartIds, "未标记"));
                } else if (TextUtils.isEmpty(regionFilter.province)) {
                    regionFilter.province = selectedModel.name;
                    mTvProvince.setText(">  " + selectedModel.name);
                    // The newest breadcrumb is shown grey and plain, and its parent turns dark and
                    // bold, marking it as the one to tap to go back.
                    mTvProvince.setTextColor(getResources().getColor(R.color.color_cccccc));
                    mTvProvince.getPaint().setFakeBoldText(false);
                    mTvProvince.setVisibility(View.VISIBLE);
                    mTvCountry.setTextColor(getResources().getColor(R.color.color_333333));
                    mTvCountry.getPaint().setFakeBoldText(true);
                    loadData();
                } else if (TextUtils.isEmpty(regionFilter.city)) {
                    regionFilter.city = selectedModel.name;
                    mTvCity.setText(">  " + selectedModel.name);
                    mTvCity.setVisibility(View.VISIBLE);
                    mTvProvince.setTextColor(getResources().getColor(R.color.color_333333));
                    mTvProvince.getPaint().setFakeBoldText(true);
                    loadData();
                } else {
                    regionFilter.district = selectedModel.name;
                    startActivity(CustomerDistributionListActivity.getIntent(CustomerDistributionActivity.this, regionFilter, selectedDepartIds, regionFilter.district));
                }
            }
        }
    };

    /**
     * Returns the picker button label and sets its colour: placeholder text in dark grey when
     * nothing is chosen, otherwise the full names joined by '、' in orange, cut to 8 characters
     * plus "..." (e.g. "AAA、BBB、CCC" becomes "AAA、BBB、...").
     */
    private String buildDepartmentText(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        } else {
            mDepartmentBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));

            StringBuilder sb = new StringBuilder();
            for (Contact contact : contacts) {
                sb.append(contact.getFullName()).append('、');
            }
            // Each name is followed by '、', so the separator left after the last name is removed
            // here.
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            if (sb.length() > 8) {
                return sb.subSequence(0, 8).toString() + "...";
            }
            return sb.toString();
        }
    }
}
