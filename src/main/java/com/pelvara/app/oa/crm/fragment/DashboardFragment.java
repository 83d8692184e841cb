/*
 * Builds a CRM dashboard as a lazily loaded fragment. A fixed sales-count panel and a target gauge
 * panel always come first. Up to six optional panels follow: funnel, trend chart, sales rank,
 * per-person activity rank, customer/contact rank and stock rank, and a layout model decides which
 * appear and in what order. setLayoutModel stores the model and rebuildPanels inflates the panels;
 * lazyLoad or rebuildPanels then call loadAllData, which fans out to one load method per panel.
 * Each load method returns early when its panel is null, sends a request and hands the result to a
 * matching show method that fills the views. Picker results and changes made elsewhere arrive as
 * EventBus events, which update the shared year, month, type and scope fields and reload only the
 * affected panel.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.DashboardSalesParamsActivity;
import com.pelvara.app.oa.crm.activity.PlatformSalesInfoListActivity;
import com.pelvara.app.oa.crm.activity.SaleProgressActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnFragmentAttachEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractStatisticModel;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.DashBoardData;
import com.pelvara.app.oa.crm.model.DashBoardExecutiveRankModel;
import com.pelvara.app.oa.crm.model.DashInsightModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.DashBoard;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmXAxisRenderer;
import com.pelvara.design.widget.chart.LongValueFormatter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel fields double as flags: a null panel means hidden or not yet built, and every load and
 * reset method checks its panel before touching that panel's views. Selected contacts, time
 * choices and modes live in fields so that reloads triggered by clicks, events and layout changes
 * all reuse the same query inputs.
 */
public class DashboardFragment extends BaseLazyFragment {

    /**
     * Container for all panels. ButterKnife binds it in createView, so it stays null until then,
     * and rebuildPanels relies on that to defer building.
     */
    @BindView(R.id.layout_parent)
    LinearLayout layoutParent;
    @BindView(R.id.iv_setting)
    View viewSetting;

    // Panels, in the order they are created
    private View salesInfoPanel;
    /**
     * Each panel field is non-null only while its panel is attached to layoutParent;
     * removeHiddenPanels and rebuildPanels set these back to null so later loads skip the panel.
     */
    private View dashboardPanel;
    private View funnelPanel;
    private View trendPanel;
    private View salesRankPanel;
    private View executivePanel;
    private View customerRankPanel;
    private View stockPanel;

    // Sales info panel
    View salesTimeSelectLayout;
    TextView salesTimeText;
    View createCustomerPanel;
    View createContactPanel;
    View outsidePanel;
    View approvalPanel;
    View createContractPanel;
    View createOpportunityPanel;
    TextView createCustomerCountText;
    TextView createContactCountText;
    TextView outsideCountText;
    TextView approvalCountText;
    TextView createContractCountText;
    TextView createOpportunityCountText;

    // Dashboard panel
    RelativeLayout selectDashboardLayout;
    DashBoard dashBoard;
    LinearLayout suggestLayout;
    TextView aimsText;
    TextView contractText;
    TextView backText;
    TextView dashboardDateText;
    TextView aimsStatusText;
    TextView aimsIconView;

    // Funnel panel
    TextView funnelNoDataText;
    FunnelView funnelView;
    TextView winCountText;
    TextView lostCountText;
    TextView funnelNameText;
    TextView funnelPercentageText;
    TextView funnelCountText;
    TextView funnelStageAmountText;
    TextView funnelDateText;
    RelativeLayout funnelTimeLayout;
    View funnelTopLayout;

    // Trend panel
    LinearLayout trendChartLayout;
    CrmBarChart trendBarChart;
    RelativeLayout trendSelectLayout;
    TextView trendContractMoneyText;
    TextView trendBackMoneyText;
    TextView trendDateText;
    TextView trendNoDataText;
    RelativeLayout trendInfoLayout;
    TextView chargeTab;
    TextView signTab;

    // Sales rank panel
    TextView rankBackgroundText;
    LinearLayout salesRankTimeLayout;
    TextView salesDateText;
    TextView salesBackTab;
    TextView salesMarkTab;
    LinearLayout salesShowAllLayout;
    View salesDataLayout;
    RecyclerView salesRankList;
    TextView salesEmptyText;

    // Executive panel
    RelativeLayout executiveSelectLayout;
    TextView executiveDateText;
    TextView executiveTotalCountText;
    TextView normalCountText;
    TextView outdoorCountText;
    TextView reportCountText;
    TextView taskCountText;
    TextView scheduleCountText;
    TextView projectCountText;
    TextView executiveApprovalCountText;
    SimpleDraweeView executiveImg1;
    SimpleDraweeView executiveImg2;
    SimpleDraweeView executiveImg3;
    TextView executiveName1Text;
    TextView executiveDept1Text;
    TextView executiveName2Text;
    TextView executiveDept2Text;
    TextView executiveName3Text;
    TextView executiveDept3Text;
    LinearLayout executiveInfo1Layout;
    LinearLayout executiveInfo2Layout;
    LinearLayout executiveInfo3Layout;
    RelativeLayout executiveImgParent1;
    RelativeLayout executiveImgParent2;
    RelativeLayout executiveImgParent3;
    TextView executiveRankText;
    LinearLayout executiveShowAllLayout;

    // Customer rank panel
    RelativeLayout customerTimeLayout;
    TextView customerDateText;
    TextView customerTab;
    TextView customerLineTab;
    TextView customerEmptyText;
    LinearLayout customerAllLayout;
    RecyclerView customerRankList;
    LinearLayout customerShowAllLayout;

    // Stock panel
    LinearLayout stockShowAllLayout;
    TextView stockEmptyText;
    LinearLayout stockAllLayout;
    RecyclerView stockRankList;

    /**
     * Index 0 to 5 into the last/this month, quarter and year choices of the target dialog;
     * toTimeRangeKey turns it into the request key and toTimeRangeLabel into the shown text. Reset
     * to 1 (this month) in initPreferences and never persisted.
     */
    private int selectedAimType;
    /**
     * Same indices as selectedAimType, plus 6 for all time; also reset to 1 each time preferences
     * are initialised.
     */
    private int selectedFunnelType;
    /**
     * Trend grouping. The dialog offers 1 (month) and 4 (quarter) and the value is persisted under
     * contract_result_type; the axis formatter and label filter also handle 2 and 3.
     */
    private int contractResultType;
    private Context context;
    private CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;
    private View rootView;
    /**
     * Scope of every query, filled from preferences by readSelectedContacts and re-read on a scope
     * change event. When it is empty, loadAllData resets panels instead of loading.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Per-user preferences created in initPreferences; it must exist before readSelectedContacts
     * and the dictionary event handler, which read and write it.
     */
    private SharedPreferences preferences;
    /**
     * Today's year and month, captured once in initPreferences. The month pickers reject anything
     * after them, and the trend request always covers currentYear.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Each month-based panel keeps its own year and month, so a picker changes only its own
     * panel's query.
     */
    private int executiveYear;
    private int executiveMonth;
    private int customerYear;
    private int customerMonth;
    private int salesYear;
    private int salesMonth;
    /**
     * 1 labels the sales rank as by owner and any other value as by signer; it changes through
     * DashboardSalesParamsActivity and is passed to both sales rank requests.
     */
    private int salesScopeType = 1;
    /**
     * Copy of the last non-empty trend list, which showTrendChart iterates to build bar entries.
     */
    private List<ContractStatisticModel> contractStatistics = new ArrayList<>();
    /**
     * Start time of the period to highlight in the trend chart, read from preferences with now as
     * the default. showTrendChart compares it with each period's start to pick the selected bar
     * and falls back to the first bar.
     */
    private long contractSelectedTime;
    /**
     * Last trend result as returned by the request. The chart's selection listener indexes into it
     * by bar x value, so it must be set before the chart receives data.
     */
    private List<ContractStatisticModel> contractStatisticList;
    /**
     * Last activity ranking; showExecutiveDetail reads it when an avatar is tapped and shows zeros
     * while it is null.
     */
    private DashBoardExecutiveRankModel executiveRankModel;
    private FunnelData funnelData;
    /**
     * All funnel items of the last result, including the win and loss items; indexed by the funnel
     * view's selection position.
     */
    private List<FunnelModel> funnelModels;
    /**
     * Stage chosen in the funnel view. It is cleared at the start of each funnel load, so the
     * top-layout click opens nothing until a stage is selected again.
     */
    private FunnelModel selectedFunnelModel;
    private List<StatisticRankItem> customerRankItems = new ArrayList<>();
    private CrmCcRankAdapter customerRankAdapter;
    /**
     * Created on the first load and reused afterwards for both the customer and the contact
     * ranking.
     */
    private CrmApiCallback customerRankCallback;
    private List<StatisticRankItem> stockRankItems = new ArrayList<>();
    private CrmCcRankAdapter stockRankAdapter;
    private List<StatisticRankItem> salesRankItems = new ArrayList<>();
    private CrmCcRankAdapter salesRankAdapter;
    private CrmApiCallback salesRankCallback;
    /**
     * 1 ranks by paid amount (fetchContractPaidRating) and 0 by contract amount
     * (fetchContractAmountRating); the sales show-all page receives the same 1 or 0.
     */
    private int salesRankMode = 1;
    /**
     * 0 ranks entered customers and 1 ranks entered contacts; the show-all page gets the same 0 or
     * 1 as its rank mode.
     */
    private int customerChartMode = 0;
    /**
     * 1 or 2, set by the two trend tabs and passed to fetchContractAmountCurve as the amount type.
     */
    private int trendAmountType = 1;
    /**
     * Time key such as MONTH_THIS, shared by the six sales-count requests and by the list pages
     * opened from the counts; persisted under sales_time.
     */
    private String salesTimeKey;

    /**
     * Single listener for every clickable view of every panel, dispatched by view id. Each create
     * method registers it on its views, so a new clickable view needs both a registration there
     * and a branch here.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_setting) {
                CrmPageUtils.openPlatformSettings(context);
            } else if (v.getId() == R.id.layout_select_sales_time) {
                showSalesTimeDialog();
            } else if (v.getId() == R.id.layout_create_customer_count) {
                // The integers 0 to 5 select which list the page shows, in the same order as the
                // six count panels; the current scope and sales time key go with each so the list
                // matches the shown count.
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "录入客户", selectedContacts, 0, salesTimeKey));
            } else if (v.getId() == R.id.layout_create_contact_count) {
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "录入联系人", selectedContacts, 1, salesTimeKey));
            } else if (v.getId() == R.id.layout_outside_count) {
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "外勤拜访", selectedContacts, 2, salesTimeKey));
            } else if (v.getId() == R.id.layout_approval_count) {
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "成交记录", selectedContacts, 3, salesTimeKey));
            } else if (v.getId() == R.id.layout_create_contract_count) {
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "录入合同", selectedContacts, 4, salesTimeKey));
            } else if (v.getId() == R.id.layout_create_opportunity) {
                context.startActivity(PlatformSalesInfoListActivity.buildIntent(context, "录入商机", selectedContacts, 5, salesTimeKey));
            } else if (v.getId() == R.id.layout_select_dashboard) {
                showAimDictDialog();
            } else if (v.getId() == R.id.simpleDrawee_executive_info1) {
                showExecutiveDetail(0);
            } else if (v.getId() == R.id.simpleDrawee_executive_info2) {
                showExecutiveDetail(1);
            } else if (v.getId() == R.id.simpleDrawee_executive_info3) {
                showExecutiveDetail(2);
            } else if (v.getId() == R.id.layout_trend_chart) {
                Intent intent = CrmContractStatisticsActivity.buildIntent(context, 1, true);
                context.startActivity(intent);
            } else if (v.getId() == R.id.layout_select_trend) {
                showTrendDictDialog();
            } else if (v.getId() == R.id.layout_select_funnel_time) {
                showFunnelDictDialog();
            } else if (v.getId() == R.id.funnel_top_layout) {
                // Stays null until a stage is selected after the latest funnel load, so a tap in
                // between does nothing.
                if (null != selectedFunnelModel) {
                    context.startActivity(SaleProgressActivity.buildIntent(context, Contact.extractIds(selectedContacts), toTimeRangeKey(selectedFunnelType), selectedFunnelModel));
                }

            } else if (v.getId() == R.id.textview_funnel_wincount) {
                if (null != funnelData) {
                    // Win and loss items are looked up by their SUCCESS and FAIL types in the full
                    // item list, not among the funnel stages.
                    FunnelModel winFunnel = findFunnelModel(funnelData.getItems(), "SUCCESS");
                    if (null != winFunnel) {
                        context.startActivity(SaleProgressActivity.buildIntent(context, Contact.extractIds(selectedContacts), toTimeRangeKey(selectedFunnelType), winFunnel));
                    }
                }
            }else if(v.getId() ==R.id.textview_funnel_lostcount){
                if (null != funnelData) {
                    FunnelModel losttFunnel = findFunnelModel(funnelData.getItems(), "FAIL");
                    if (null != losttFunnel) {
                        context.startActivity(SaleProgressActivity.buildIntent(context, Contact.extractIds(selectedContacts), toTimeRangeKey(selectedFunnelType), losttFunnel));
                    }
                }
            }else if(v.getId() == R.id.layout_select_executivepower){
                showExecutivePowerTimePicker();
            }else if(v.getId() == R.id.layout_select_dashoboardsales_time){
               showSalesParamsDialog();
            }else if(v.getId() ==R.id.layout_select_customer_time){
               showCustomerTimePicker();
            }else if(v.getId() ==R.id.dashboard_sales_chooseback){
                // Both tabs are restyled before the mode changes, then the rank is fetched again
                // with the new mode; the mark branch below mirrors this with the colors swapped.
                salesBackTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                salesBackTab.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                salesMarkTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                salesMarkTab.setTextColor(getResources().getColor(R.color.color_666666));
                salesRankMode = 1;
                loadSalesRank();
            } else if (v.getId() == R.id.dashboard_sales_choosemark) {
                salesBackTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                salesBackTab.setTextColor(getResources().getColor(R.color.color_666666));
                salesMarkTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                salesMarkTab.setTextColor(getResources().getColor(R.color.color_FEFEFE));
                salesRankMode = 0;
                loadSalesRank();
            }else if(v.getId() ==R.id.lineraLayout_executivepower_showall){
               // The stored month is passed with one subtracted, as in the customer and sales
               // show-all branches below.
               Long time =  TimeUtils.getMonthTime(executiveYear, executiveMonth - 1);
                context.startActivity(CrmRankActivity.buildIntent(context, time, 1, 2, true));
            }else if(v.getId() == R.id.lineraLayout_customer_showall){
                Long time = TimeUtils.getMonthTime(customerYear, customerMonth - 1);
                int rankMode = customerChartMode == 0 ? 0 : 1;
                context.startActivity(CrmRankActivity.buildIntent(context, time, 1,
                        1, true, rankMode));
            }else if(v.getId() == R.id.lineraLayout_sales_showall){
                Long time = TimeUtils.getMonthTime(salesYear, salesMonth - 1);
                if (salesRankMode == 1) {
                    context.startActivity(CrmRankActivity.buildIntent(context, time, 1, 3, true, 1));
                } else {
                    context.startActivity(CrmRankActivity.buildIntent(context, time, 1, 3, true, 0));
                }

            }
            else if (v.getId() == R.id.linearLayout_stock_showall) {
                context.startActivity(CustomerCountStatisticActivity.buildIntent(context, true));
            } else if (v.getId() == R.id.dashboard_customer_inputcustomer) {
                // Switching the customer tabs restyles both tabs, sets the mode and reloads only
                // this panel.
                customerTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allblue));
                customerTab.setTextColor(getResources().getColor(R.color.color_white));
                customerLineTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                customerLineTab.setTextColor(getResources().getColor(R.color.color_666666));
                customerChartMode = 0;
                loadCustomerRank();
            } else if (v.getId() == R.id.dashboard_customer_inputline) {
                customerTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                customerTab.setTextColor(getResources().getColor(R.color.color_666666));
                customerLineTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allblue));
                customerLineTab.setTextColor(getResources().getColor(R.color.color_white));
                customerChartMode = 1;
                loadCustomerRank();
            }else if(v.getId() ==R.id.dashboard_trend_inputcharge){
                // The trend tabs change only the amount type; the grouping in contractResultType
                // stays as chosen in the trend dialog.
                chargeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                chargeTab.setTextColor(getResources().getColor(R.color.color_white));
                signTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                signTab.setTextColor(getResources().getColor(R.color.color_666666));
                trendAmountType = 1;
                loadTrend(contractResultType );
            }else if(v.getId() ==R.id.dashboard_trend_inputsign){
                chargeTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allgray));
                chargeTab.setTextColor(getResources().getColor(R.color.color_666666));
                signTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.crm_choose_allred));
                signTab.setTextColor(getResources().getColor(R.color.color_white));
                trendAmountType = 2;
                loadTrend(contractResultType);
            }
        }
    };

    // Counts shown in the sales info panel
    private CrmApiCallback overviewCountCallback = new CrmApiCallback() {
        @Override
        public void onError(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            dismissLoading();
        }

        @Override
        public void onResult(Object... params) {
            // Shared by all six count requests and by the event-driven refreshes: params[0] holds
            // the stat type string and params[1] its count as an Integer. Every response dismisses
            // the loading indicator, so the first of the six to answer hides it.
            dismissLoading();
            // The count views exist only after createSalesInfoView, so a response arriving before
            // that is dropped.
            if (createCustomerCountText == null) {
                return;
            }
            String type = (String) params[0];
            int count = (Integer) params[1];
            if (TextUtils.equals(type, "CUSTOMER")) {
                createCustomerCountText.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTACT")) {
                createContactCountText.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OUTDOOR")) {
                outsideCountText.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "DEAL")) {
                approvalCountText.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTRACT")) {
                createContractCountText.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OPPORTUNITY")) {
                createOpportunityCountText.setText(String.valueOf(count));
            }
        }
    };

    /**
     * Maps a sales time key to its display label. Null or unknown keys fall back to this month's
     * label, matching the MONTH_THIS default read in initPreferences.
     */
    private String toSalesTimeLabel(String timeKey) {
        if (TextUtils.equals(timeKey, "WEEK_LAST")) {
            return "上周";
        }
        if (TextUtils.equals(timeKey, "WEEK_THIS")) {
            return "本周";
        }
        if (TextUtils.equals(timeKey, "MONTH_LAST")) {
            return "上月";
        }
        if (TextUtils.equals(timeKey, "MONTH_THIS")) {
            return "本月";
        }
        if (TextUtils.equals(timeKey, "QUARTER_LAST")) {
            return "上季度";
        }
        if (TextUtils.equals(timeKey, "QUARTER_THIS")) {
            return "本季度";
        }
        if (TextUtils.equals(timeKey, "YEAR_LAST")) {
            return "上年";
        }
        if (TextUtils.equals(timeKey, "YEAR_THIS")) {
            return "本年";
        }
        return "本月";
    }

    /**
     * Month picker for the customer rank panel. A confirmed month is kept only if it is not after
     * the current month, and only then is that panel reloaded.
     */
    private void showCustomerTimePicker() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
        builder.addFlags(3);
        builder.setTime(TimePickerDialog.toTimeInMillis(customerYear, customerMonth + 1, 0, 0, 0, 0));
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                // Future months cannot be selected
                if (year <= currentYear && (year != currentYear || month <= currentMonth)) {
                    // Example with currentMonth 5 of year Y: Y/5 and (Y-1)/12 pass the test above,
                    // while Y/6 and (Y+1)/1 fail. The picker's month must use the same numbering
                    // as currentMonth for this to hold.
                    customerYear = year;
                    customerMonth = month;
                    loadCustomerRank();
                } else {
                    Toast.makeText(context, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Opens a parameter page that reports back through this callback rather than an event; either
     * choice updates its fields and reloads only the sales rank.
     */
    private void showSalesParamsDialog() {
        Intent intent = DashboardSalesParamsActivity.buildIntent(context, salesYear, salesMonth, salesScopeType,
                new DashboardSalesParamsActivity.SalesParamCallback() {
            @Override
            public void onSelectScope(int scope) {
                salesScopeType = scope;
                loadSalesRank();
            }

            @Override
            public void onSelectTime(int year, int month) {
                salesYear = year;
                salesMonth = month;
                loadSalesRank();
            }
        });
        context.startActivity(intent);
    }

    /**
     * Opens the shared dictionary picker with the current target period preselected by id; the
     * choice returns as an OnSelectDictEvent with request code 4147. The ids are the same indices
     * that toTimeRangeKey understands.
     */
    private void showAimDictDialog() {
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上月", 0));
        items.add(new DictItem("本月", 1));
        items.add(new DictItem("上季度", 2));
        items.add(new DictItem("本季度", 3));
        items.add(new DictItem("上年", 4));
        items.add(new DictItem("本年", 5));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        selected.setId(selectedAimType);
        selectedItems.add(selected);
        context.startActivity(CrmDictsActivity.getIntent(context, selectedItems, items, true, "业绩指标", false, 4147));
    }

    private void showExecutivePowerTimePicker() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
        builder.addFlags(3);
        builder.setTime(TimePickerDialog.toTimeInMillis(executiveYear, executiveMonth + 1, 0, 0, 0, 0));
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                // Future months cannot be selected
                if (year <= currentYear && (year != currentYear || month <= currentMonth)) {
                    executiveYear = year;
                    executiveMonth = month;
                    loadExecutiveRank();
                } else {
                    Toast.makeText(context, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same as the target dialog, with an extra all-time choice (id 6) and request code 4148.
     */
    private void showFunnelDictDialog() {
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上月", 0));
        items.add(new DictItem("本月", 1));
        items.add(new DictItem("上季度", 2));
        items.add(new DictItem("本季度", 3));
        items.add(new DictItem("上年", 4));
        items.add(new DictItem("本年", 5));
        items.add(new DictItem("全部", 6));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        selected.setId(selectedFunnelType);
        selectedItems.add(selected);
        context.startActivity(CrmDictsActivity.getIntent(context, selectedItems, items, true, "销售漏斗", false, 4148));
    }

    /**
     * Ids 0 to 7 are derived from the current key so the picker shows it as selected; an unknown
     * key adds an item with no id set. The reply, request code 4143, is mapped back to a key in
     * onEvent.
     */
    private void showSalesTimeDialog() {
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("上周", 0));
        items.add(new DictItem("本周", 1));
        items.add(new DictItem("上月", 2));
        items.add(new DictItem("本月", 3));
        items.add(new DictItem("上季度", 4));
        items.add(new DictItem("本季度", 5));
        items.add(new DictItem("上年", 6));
        items.add(new DictItem("本年", 7));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        if (TextUtils.equals(salesTimeKey, "WEEK_LAST")) {
            selected.setId(0);
        } else if (TextUtils.equals(salesTimeKey, "WEEK_THIS")) {
            selected.setId(1);
        } else if (TextUtils.equals(salesTimeKey, "MONTH_LAST")) {
            selected.setId(2);
        } else if (TextUtils.equals(salesTimeKey, "MONTH_THIS")) {
            selected.setId(3);
        } else if (TextUtils.equals(salesTimeKey, "QUARTER_LAST")) {
            selected.setId(4);
        } else if (TextUtils.equals(salesTimeKey, "QUARTER_THIS")) {
            selected.setId(5);
        } else if (TextUtils.equals(salesTimeKey, "YEAR_LAST")) {
            selected.setId(6);
        } else if (TextUtils.equals(salesTimeKey, "YEAR_THIS")) {
            selected.setId(7);
        }
        selectedItems.add(selected);
        context.startActivity(CrmDictsActivity.getIntent(context, selectedItems, items, true, "销售简报", false, 4143));
    }

    /**
     * Offers only month (1) and quarter (4) grouping, with reply code 4149.
     */
    private void showTrendDictDialog() {
        ArrayList<DictItem> items = new ArrayList<>();
        items.add(new DictItem("按月", 1));
        items.add(new DictItem("按季度", 4));
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem selected = new DictItem();
        selected.setId(contractResultType);
        selectedItems.add(selected);
        context.startActivity(CrmDictsActivity.getIntent(context, selectedItems, items, true, "销售趋势", false, 4149));
    }

    /**
     * The cast to MarginLayoutParams works because every create method inflates with layoutParent
     * as the parent, which gives LinearLayout params.
     */
    private void applyPanelMargins(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = Utils.dp2px(10.0F);
        layoutParams.rightMargin = Utils.dp2px(10.0F);
        layoutParams.topMargin = Utils.dp2px(10.0F);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Inflates the customer/contact rank panel and wires its adapter to customerRankItems, which
     * showCustomerRank later clears and refills in place. The adapter's last argument is a mode
     * value: 1 here, 6 for stock and 4 for sales.
     */
    private View createCustomerRankView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_customer, layoutParent, false);
        applyPanelMargins(view);
        customerTimeLayout = view.findViewById(R.id.layout_select_customer_time);
        customerDateText = view.findViewById(R.id.textview_customer_datechoose);
        customerTab = view.findViewById(R.id.dashboard_customer_inputcustomer);
        customerLineTab = view.findViewById(R.id.dashboard_customer_inputline);
        customerEmptyText = view.findViewById(R.id.textview_customer_empty);
        customerAllLayout = view.findViewById(R.id.linearlayout_customer_all);
        customerRankList = view.findViewById(R.id.rv_create_cc_num);
        customerShowAllLayout = view.findViewById(R.id.lineraLayout_customer_showall);
        customerTimeLayout.setOnClickListener(clickListener);
        customerShowAllLayout.setOnClickListener(clickListener);
        customerTab.setOnClickListener(clickListener);
        customerLineTab.setOnClickListener(clickListener);
        customerRankList.setLayoutManager(new LinearLayoutManager(context));
        customerRankAdapter = new CrmCcRankAdapter(context, customerRankItems, 1);
        customerRankList.setAdapter(customerRankAdapter);
        customerDateText.setText(customerYear + "年" + customerMonth + "月");
        return view;
    }

    /**
     * Stock rank panel; like the customer panel, its adapter shares the stockRankItems list that
     * showStockRank refills.
     */
    private View createStockView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_stock, layoutParent, false);
        applyPanelMargins(view);
        stockShowAllLayout = view.findViewById(R.id.linearLayout_stock_showall);
        stockEmptyText = view.findViewById(R.id.textview_stock_empty);
        stockAllLayout = view.findViewById(R.id.linearlayout_stock_all);
        stockRankList = view.findViewById(R.id.rv_customer_count);
        stockShowAllLayout.setOnClickListener(clickListener);
        stockRankList.setLayoutManager(new LinearLayoutManager(context));
        stockRankAdapter = new CrmCcRankAdapter(context, stockRankItems, 6);
        stockRankList.setAdapter(stockRankAdapter);
        return view;
    }

    /**
     * Fetches the top customer or contact ranking for customerYear/customerMonth across the
     * selected contacts, depending on customerChartMode. Returns before any request when the panel
     * is hidden, so layout changes and events can call it freely.
     */
    private void loadCustomerRank() {
        if (customerRankPanel == null) {
            return;
        }
        // The callback is created once and reused for later loads; results go to showCustomerRank.
        if (customerRankCallback == null) {
            customerRankCallback = new CrmApiCallback() {
                @Override
                public void onError(String message) {
                    dismissLoading();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(Object... params) {
                    dismissLoading();
                    List<StatisticRankItem> list = (List<StatisticRankItem>) params[0];
                    showCustomerRank(list);
                }
            };
        }
        showLoading();
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        if (customerChartMode == 0) {
            CrmStatisticApiController.fetchCustomerRating(context, customerYear, 1, customerMonth, ids, "DESC", 0, 3, customerRankCallback);
        } else if (customerChartMode == 1) {
            CrmStatisticApiController.fetchContactRating(context, customerYear, 1, customerMonth, ids, "DESC", 0, 3, customerRankCallback);
        }
    }

    /**
     * Sends two chained requests. The contract stats for the chosen period fill the gauge and the
     * amounts. Their three amounts are then sent, with the same scope and period plus the user and
     * tenant ids, to the insight endpoint, whose suggestions and goal status fill the lower part.
     * The insight request starts only after the first succeeds.
     */
    private void loadDashboardData(final String timeKey) {
        if (dashboardPanel == null) {
            return;
        }
        showLoading();
        JSONObject params = new JSONObject();
        try {
            JSONArray scope = new JSONArray();
            for (Contact contact : selectedContacts) {
                scope.put(contact.getId());
            }
            params.put("scope", scope);
            params.put("time", timeKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.post("crm/platform/stats/contract");
        request.body(String.valueOf(params));
        PostRequest postRequest = (PostRequest) request;
        postRequest.tag(this);
        postRequest.execute(new WbgResponseCallback<WbgResponse<DashBoardData>>() {
            @Override
            public void onError(String code, String message) {
                dismissLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // On failure the suggestions fall back to a single no-data line with the dangerous
                // status, the same state resetDashboardPanel shows.
                List<String> list = new ArrayList<>();
                list.add("暂无数据");
                showInsight(list, "DANGEROUS");
            }

            @Override
            public void onSuccess(WbgResponse<DashBoardData> response) {
                dismissLoading();
                float targetAmount = response.data.getTargetAmount();
                float totalAmount = response.data.getTotalAmount();
                float paidAmount = response.data.getPaidAmount();
                showDashboardAmounts(targetAmount, totalAmount, paidAmount);
                JSONObject insightParams = new JSONObject();
                try {
                    JSONArray scope = new JSONArray();
                    for (Contact contact : selectedContacts) {
                        scope.put(contact.getId());
                    }
                    insightParams.put("scope", scope);
                    insightParams.put("time", timeKey);
                    insightParams.put("targetAmount", targetAmount);
                    insightParams.put("totalAmount", totalAmount);
                    insightParams.put("paidAmount", paidAmount);
                    // User and organization ids are sent as numbers converted with
                    // StringUtils.toLong.
                    insightParams.put("user_id", StringUtils.toLong(Account.getInstance().getUserId()));
                    insightParams.put("tenant_id", StringUtils.toLong(Account.getInstance().getOrganizationId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BaseBodyRequest insightRequest = PelvaraRestClient.post("api/tourc/spectrum_insight");
                insightRequest.body(String.valueOf(insightParams));
                PostRequest insightPostRequest = (PostRequest) insightRequest;
                insightPostRequest.tag(DashboardFragment.this);
                insightPostRequest.execute(new WbgResponseCallback<WbgResponse<DashInsightModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        List<String> list = new ArrayList<>();
                        list.add("暂无数据");
                        showInsight(list, "DANGEROUS");
                    }

                    @Override
                    public void onSuccess(WbgResponse<DashInsightModel> response) {
                        DashInsightModel data = response.data;
                        showInsight(data.getInsight(), data.getGoal_status());
                    }
                });
            }
        });
    }

    /**
     * Inflates the target panel; its values come later from showDashboardAmounts and showInsight.
     */
    private View createDashboardView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_platform_dashboard, layoutParent, false);
        applyPanelMargins(view);
        selectDashboardLayout = view.findViewById(R.id.layout_select_dashboard);
        dashBoard = view.findViewById(R.id.dashboard_crmplatform_dashboard);
        suggestLayout = view.findViewById(R.id.linearlayout_dashboard_suggest);
        aimsText = view.findViewById(R.id.textview_dashboard_aims);
        contractText = view.findViewById(R.id.textview_dashboard_contract);
        backText = view.findViewById(R.id.textview_dashboard_back);
        dashboardDateText = view.findViewById(R.id.textview_dashboard_datechoose);
        aimsStatusText = view.findViewById(R.id.textview_dashboard_aimsstatu);
        aimsIconView = view.findViewById(R.id.textview_dashboard_aimsicon);
        selectDashboardLayout.setOnClickListener(clickListener);
        // The context must be an Activity. With a 1080-pixel-wide screen, width is 1080/4*3 = 810,
        // the radius is 405, and the height is 405/8*11 = 50*11 = 550 pixels, with integer
        // division truncating at each step.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        dashBoard.setBackGroundColor(Color.WHITE);
        int radius = width / 2;
        dashBoard.setR(radius);
        dashBoard.setPointLength1(0.8F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dashBoard.getLayoutParams();
        layoutParams.height = radius / 8 * 11;
        dashBoard.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Loads the per-person activity ranking for executiveYear/executiveMonth. The result is stored
     * in executiveRankModel before showExecutiveRank renders it, so later avatar taps can read it.
     */
    private void loadExecutiveRank() {
        if (executivePanel == null) {
            return;
        }
        showLoading();
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        CrmStatisticApiController.fetchExecutiveRank(this, String.valueOf(executiveYear), String.valueOf(executiveMonth), ids, "DESC", new CrmApiCallback() {
            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... params) {
                dismissLoading();
                executiveRankModel = (DashBoardExecutiveRankModel) params[0];
                showExecutiveRank();
            }
        });
    }

    /**
     * Inflates the activity rank panel: three avatar slots, each with a name, a department and a
     * tappable area that shows that person's counts, plus the per-type count texts.
     */
    private View createExecutiveView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_executivepower, layoutParent, false);
        applyPanelMargins(view);
        executiveSelectLayout = view.findViewById(R.id.layout_select_executivepower);
        executiveDateText = view.findViewById(R.id.textview_executivepower_choosedata);
        executiveTotalCountText = view.findViewById(R.id.simpleDrawee_executive_inputAllCount);
        normalCountText = view.findViewById(R.id.tv_normal_record_count);
        outdoorCountText = view.findViewById(R.id.tv_outdoor_record_count);
        reportCountText = view.findViewById(R.id.tv_report_record_count);
        taskCountText = view.findViewById(R.id.tv_task_record_count);
        scheduleCountText = view.findViewById(R.id.tv_schedule_record_count);
        projectCountText = view.findViewById(R.id.tv_project_record_count);
        executiveApprovalCountText = view.findViewById(R.id.tv_approval_record_count);
        executiveImg1 = view.findViewById(R.id.simpleDrawee_executive_info_img1);
        executiveImg2 = view.findViewById(R.id.simpleDrawee_executive_info_img2);
        executiveImg3 = view.findViewById(R.id.simpleDrawee_executive_info_img3);
        executiveName1Text = view.findViewById(R.id.simpleDrawee_executive_info_name1);
        executiveDept1Text = view.findViewById(R.id.simpleDrawee_executive_info_dept1);
        executiveName2Text = view.findViewById(R.id.simpleDrawee_executive_info_name2);
        executiveDept2Text = view.findViewById(R.id.simpleDrawee_executive_info_dept2);
        executiveName3Text = view.findViewById(R.id.simpleDrawee_executive_info_name3);
        executiveDept3Text = view.findViewById(R.id.simpleDrawee_executive_info_dept3);
        executiveInfo1Layout = view.findViewById(R.id.simpleDrawee_executive_info1);
        executiveInfo2Layout = view.findViewById(R.id.simpleDrawee_executive_info2);
        executiveInfo3Layout = view.findViewById(R.id.simpleDrawee_executive_info3);
        executiveImgParent1 = view.findViewById(R.id.rela_executive_info_imgParent1);
        executiveImgParent2 = view.findViewById(R.id.rela_executive_info_imgParent2);
        executiveImgParent3 = view.findViewById(R.id.rela_executive_info_imgParent3);
        executiveRankText = view.findViewById(R.id.textview_executivepower_rankking);
        executiveShowAllLayout = view.findViewById(R.id.lineraLayout_executivepower_showall);
        executiveSelectLayout.setOnClickListener(clickListener);
        executiveInfo1Layout.setOnClickListener(clickListener);
        executiveInfo2Layout.setOnClickListener(clickListener);
        executiveInfo3Layout.setOnClickListener(clickListener);
        executiveShowAllLayout.setOnClickListener(clickListener);
        executiveDateText.setText(executiveYear + "年" + executiveMonth + "月");
        // The total count text uses a font loaded from the app assets each time the panel is
        // built.
        executiveTotalCountText.setTypeface(Typeface.createFromAsset(context.getAssets(), getString(R.string.font_pin_route)));
        return view;
    }

    /**
     * Requests the opportunity funnel for the chosen period and scope; funnelType is converted
     * with toTimeRangeKey, so 6 requests all time.
     */
    private void loadFunnelData(int funnelType) {
        if (funnelPanel == null) {
            return;
        }
        selectedFunnelModel = null;
        showLoading();
        JSONObject params = new JSONObject();
        try {
            JSONArray scope = new JSONArray();
            for (Contact contact : selectedContacts) {
                scope.put(contact.getId());
            }
            params.put("scope", scope);
            params.put("time", toTimeRangeKey(funnelType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.post("crm/opportunity/statics/funnel");
        request.body(String.valueOf(params));
        PostRequest postRequest = (PostRequest) request;
        postRequest.tag(this);
        postRequest.execute(new WbgResponseCallback<WbgResponse<FunnelData>>() {
            @Override
            public void onError(String code, String message) {
                dismissLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<FunnelData> response) {
                dismissLoading();
                funnelData = response.data;
                showFunnel();
            }
        });
    }

    /**
     * Inflates the funnel panel. The funnel's height is three quarters of the screen width, and a
     * stage tap fills the name, win rate, count and stage amount texts.
     */
    private View createFunnelView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_platform_funnel, layoutParent, false);
        applyPanelMargins(view);
        funnelNoDataText = view.findViewById(R.id.textview_funnel_nodata);
        funnelView = view.findViewById(R.id.layout_funnel);
        winCountText = view.findViewById(R.id.textview_funnel_wincount);
        lostCountText = view.findViewById(R.id.textview_funnel_lostcount);
        funnelNameText = view.findViewById(R.id.textview_funnel_name);
        funnelPercentageText = view.findViewById(R.id.textview_funnel_percentage);
        funnelCountText = view.findViewById(R.id.textview_funnel_countnumber);
        funnelStageAmountText = view.findViewById(R.id.textview_funnel_stageAmount);
        funnelDateText = view.findViewById(R.id.textview_funnel_datechoose);
        funnelTimeLayout = view.findViewById(R.id.layout_select_funnel_time);
        funnelTopLayout = view.findViewById(R.id.funnel_top_layout);
        funnelTimeLayout.setOnClickListener(clickListener);
        winCountText.setOnClickListener(clickListener);
        lostCountText.setOnClickListener(clickListener);
        funnelTopLayout.setOnClickListener(clickListener);
        ViewGroup.LayoutParams layoutParams = funnelView.getLayoutParams();
        layoutParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        funnelView.setLayoutParams(layoutParams);
        funnelView.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Touches before any data arrives, or with an empty result, are ignored.
                if (funnelModels != null && funnelModels.size() != 0) {
                    selectedFunnelModel = funnelModels.get(position);
                    if (selectedFunnelModel != null) {
                        funnelNameText.setText(selectedFunnelModel.name);
                        funnelPercentageText.setText("(赢率" + selectedFunnelModel.percentage + "%)");
                        funnelCountText.setText(String.valueOf(selectedFunnelModel.count));
                        funnelStageAmountText.setText(formatPlainAmount(StringUtils.toDouble(selectedFunnelModel.stageAmount)));
                    }
                }
            }
        });
        return view;
    }

    /**
     * Mirrors loadCustomerRank for the sales ranking: salesRankMode picks paid or contract amount,
     * and salesScopeType is passed on as the grouping.
     */
    private void loadSalesRank() {
        if (salesRankPanel == null) {
            return;
        }
        if (salesRankCallback == null) {
            salesRankCallback = new CrmApiCallback() {
                @Override
                public void onError(String message) {
                    dismissLoading();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(Object... params) {
                    dismissLoading();
                    List<StatisticRankItem> list = (List<StatisticRankItem>) params[0];
                    showSalesRank(list);
                }
            };
        }
        showLoading();
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        if (salesRankMode == 1) {
            CrmStatisticApiController.fetchContractPaidRating(context, salesYear, 1, salesMonth, ids, "DESC", 0, 3, salesScopeType, salesRankCallback);
        } else if (salesRankMode == 0) {
            CrmStatisticApiController.fetchContractAmountRating(context, salesYear, 1, salesMonth, ids, "DESC", 0, 3, salesScopeType, salesRankCallback);
        }
    }

    /**
     * Inflates the six-count panel; counts keep their layout defaults until loadSalesInfo's
     * responses arrive. The time label comes from salesTimeKey, so initPreferences must have run
     * first, which createView ensures before layoutParent can be used.
     */
    private View createSalesInfoView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_platform_sales_info, layoutParent, false);
        applyPanelMargins(view);
        salesTimeSelectLayout = view.findViewById(R.id.layout_select_sales_time);
        salesTimeText = view.findViewById(R.id.tv_select_sales_time);
        createCustomerPanel = view.findViewById(R.id.layout_create_customer_count);
        createContactPanel = view.findViewById(R.id.layout_create_contact_count);
        outsidePanel = view.findViewById(R.id.layout_outside_count);
        approvalPanel = view.findViewById(R.id.layout_approval_count);
        createContractPanel = view.findViewById(R.id.layout_create_contract_count);
        createOpportunityPanel = view.findViewById(R.id.layout_create_opportunity);
        createCustomerCountText = view.findViewById(R.id.tv_create_customer_count);
        createContactCountText = view.findViewById(R.id.tv_create_contact_count);
        outsideCountText = view.findViewById(R.id.tv_outside_count);
        approvalCountText = view.findViewById(R.id.tv_approval_count);
        createContractCountText = view.findViewById(R.id.tv_create_contract_count);
        createOpportunityCountText = view.findViewById(R.id.tv_create_opportunity_count);
        salesTimeText.setText(toSalesTimeLabel(salesTimeKey));
        salesTimeSelectLayout.setOnClickListener(clickListener);
        createCustomerPanel.setOnClickListener(clickListener);
        createContactPanel.setOnClickListener(clickListener);
        outsidePanel.setOnClickListener(clickListener);
        approvalPanel.setOnClickListener(clickListener);
        createContractPanel.setOnClickListener(clickListener);
        createOpportunityPanel.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Inflates the sales rank panel; the date label uses the same by-owner/by-signer prefix as
     * showSalesRank.
     */
    private View createSalesRankView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_dashboard_sales, layoutParent, false);
        applyPanelMargins(view);
        rankBackgroundText = view.findViewById(R.id.textview_rank_background);
        salesRankTimeLayout = view.findViewById(R.id.layout_select_dashoboardsales_time);
        salesDateText = view.findViewById(R.id.textview_sales_date);
        salesRankList = view.findViewById(R.id.rv_sales);
        salesBackTab = view.findViewById(R.id.dashboard_sales_chooseback);
        salesMarkTab = view.findViewById(R.id.dashboard_sales_choosemark);
        salesShowAllLayout = view.findViewById(R.id.lineraLayout_sales_showall);
        salesEmptyText = view.findViewById(R.id.textview_sales_empty);
        salesDataLayout = view.findViewById(R.id.layout_sales_data);
        salesRankTimeLayout.setOnClickListener(clickListener);
        salesBackTab.setOnClickListener(clickListener);
        salesMarkTab.setOnClickListener(clickListener);
        salesShowAllLayout.setOnClickListener(clickListener);
        salesRankList.setLayoutManager(new LinearLayoutManager(context));
        salesRankAdapter = new CrmCcRankAdapter(context, salesRankItems, 4);
        salesRankList.setAdapter(salesRankAdapter);
        rankBackgroundText.setAlpha(0.3F);
        salesDateText.setText((salesScopeType == 1 ? "按负责人、" : "按签约人、") + salesYear + "年" + salesMonth + "月");
        return view;
    }

    /**
     * Loads the owned-customer ranking; unlike the other ranks, it takes no year or month, only
     * the scope.
     */
    private void loadStockRank() {
        if (stockPanel == null) {
            return;
        }
        showLoading();
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        CustomerApiController.listOwnedCustomerRating(context, ids, 0, 3, 2, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... params) {
                dismissLoading();
                List<StatisticRankItem> list = (List<StatisticRankItem>) params[0];
                showStockRank(list);
            }
        });
    }

    /**
     * Fetches the contract amount curve for all of currentYear, grouped by resultType and split by
     * the current amount tab. The date label is set before the request, so it changes even if the
     * request fails. Any type other than 1 is labelled as quarterly.
     */
    private void loadTrend(int resultType) {
        if (trendPanel == null) {
            return;
        }
        showLoading();
        if (resultType == 1) {
            trendDateText.setText("按月");
        } else {
            trendDateText.setText("按季度");
        }
        ArrayList<Long> ids = Contact.extractIds(selectedContacts);
        CrmStatisticApiController.fetchContractAmountCurve(context, currentYear, resultType, trendAmountType, ids, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... params) {
                dismissLoading();
                // Stored before drawing because the chart's selection listener reads this list
                // when showTrendChart highlights a bar.
                contractStatisticList = (List<ContractStatisticModel>) params[0];
                showTrendChart(contractStatisticList);
            }
        });
    }

    /**
     * Inflates the trend panel and applies the chart style once; tapping the chart area opens the
     * full contract statistics page.
     */
    private View createTrendView() {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_platform_trend, layoutParent, false);
        applyPanelMargins(view);
        trendChartLayout = view.findViewById(R.id.layout_trend_chart);
        trendBarChart = view.findViewById(R.id.contract_platform_contract);
        trendSelectLayout = view.findViewById(R.id.layout_select_trend);
        trendContractMoneyText = view.findViewById(R.id.textview_trend_contractmoney);
        trendBackMoneyText = view.findViewById(R.id.textview_trend_backmoney);
        trendDateText = view.findViewById(R.id.textview_trend_datechoose);
        trendNoDataText = view.findViewById(R.id.textview_trend_nodata);
        trendInfoLayout = view.findViewById(R.id.rela_trend_allinfo);
        chargeTab = view.findViewById(R.id.dashboard_trend_inputcharge);
        signTab = view.findViewById(R.id.dashboard_trend_inputsign);
        trendChartLayout.setOnClickListener(clickListener);
        trendSelectLayout.setOnClickListener(clickListener);
        chargeTab.setOnClickListener(clickListener);
        signTab.setOnClickListener(clickListener);
        setChartStyle();
        ViewGroup.LayoutParams layoutParams = trendBarChart.getLayoutParams();
        layoutParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        trendBarChart.setLayoutParams(layoutParams);
        return view;
    }

    // Moves the visible panels to the positions given by the layout model; the first two children are fixed
    private void reorderPanels() {
        // Hidden items are skipped first, so positions count only shown panels. Example: shown
        // items with ids 3 then 1 put the sales rank at child 2 and the funnel at child 3. A panel
        // moves only if it is not already at its position, and every shown item's panel must
        // already exist, as addShownPanels ensures.
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            List<CrmPlatformItem> shownItems = new ArrayList<>();
            for (CrmPlatformItem item : items) {
                if (item.hidden == 0) {
                    shownItems.add(item);
                }
            }
            int size = shownItems.size();
            for (int i = 0; i < size; i++) {
                CrmPlatformItem item = shownItems.get(i);
                int position = i + 2;
                if (item.id == 1) {
                    if (layoutParent.indexOfChild(funnelPanel) != position) {
                        layoutParent.removeView(funnelPanel);
                        layoutParent.addView(funnelPanel, position);
                    }
                } else if (item.id == 2) {
                    if (layoutParent.indexOfChild(trendPanel) != position) {
                        layoutParent.removeView(trendPanel);
                        layoutParent.addView(trendPanel, position);
                    }
                } else if (item.id == 3) {
                    if (layoutParent.indexOfChild(salesRankPanel) != position) {
                        layoutParent.removeView(salesRankPanel);
                        layoutParent.addView(salesRankPanel, position);
                    }
                } else if (item.id == 4) {
                    if (layoutParent.indexOfChild(executivePanel) != position) {
                        layoutParent.removeView(executivePanel);
                        layoutParent.addView(executivePanel, position);
                    }
                } else if (item.id == 5) {
                    if (layoutParent.indexOfChild(customerRankPanel) != position) {
                        layoutParent.removeView(customerRankPanel);
                        layoutParent.addView(customerRankPanel, position);
                    }
                } else if (item.id == 6) {
                    if (layoutParent.indexOfChild(stockPanel) != position) {
                        layoutParent.removeView(stockPanel);
                        layoutParent.addView(stockPanel, position);
                    }
                }
            }
        }
    }

    // Creates and loads the panels that became visible
    private void addShownPanels() {
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            for (CrmPlatformItem item : items) {
                if (item.hidden == 0) {
                    // A panel that already exists is left alone, so repeated events do not
                    // duplicate panels. New panels are appended at the end and loaded at once;
                    // reordering is left to a later event.
                    int id = item.id;
                    if (id == 1 && funnelPanel == null) {
                        funnelPanel = createFunnelView();
                        layoutParent.addView(funnelPanel);
                        loadFunnelData(selectedFunnelType);
                    } else if (id == 2 && trendPanel == null) {
                        trendPanel = createTrendView();
                        layoutParent.addView(trendPanel);
                        loadTrend(contractResultType);
                    } else if (id == 3 && salesRankPanel == null) {
                        salesRankPanel = createSalesRankView();
                        layoutParent.addView(salesRankPanel);
                        loadSalesRank();
                    } else if (id == 4 && executivePanel == null) {
                        executivePanel = createExecutiveView();
                        layoutParent.addView(executivePanel);
                        loadExecutiveRank();
                    } else if (id == 5 && customerRankPanel == null) {
                        customerRankPanel = createCustomerRankView();
                        layoutParent.addView(customerRankPanel);
                        loadCustomerRank();
                    } else if (id == 6 && stockPanel == null) {
                        stockPanel = createStockView();
                        layoutParent.addView(stockPanel);
                        loadStockRank();
                    }
                }
            }
        }
    }

    /**
     * Discards every panel and builds the fixed two plus each shown item's panel in model order;
     * the old views, and with them any loaded values, are dropped.
     */
    private void rebuildPanels(boolean shouldLoad, boolean keepData) {
        // Before the view exists, layoutParent is null and only the model is stored. lazyLoad also
        // waits for a model via needsLoad.
        if (layoutModel != null && layoutParent != null) {
            // Nulling every field first leaves hidden items' panels null after the loop, which is
            // what the load methods check.
            layoutParent.removeAllViews();
            salesInfoPanel = null;
            dashboardPanel = null;
            funnelPanel = null;
            trendPanel = null;
            salesRankPanel = null;
            executivePanel = null;
            customerRankPanel = null;
            stockPanel = null;
            salesInfoPanel = createSalesInfoView();
            layoutParent.addView(salesInfoPanel);
            dashboardPanel = createDashboardView();
            layoutParent.addView(dashboardPanel);
            List<CrmPlatformItem> items = layoutModel.item;
            if (ArrayUtils.isNotEmpty(items)) {
                for (CrmPlatformItem item : items) {
                    if (item.hidden == 0) {
                        int id = item.id;
                        if (id == 1) {
                            funnelPanel = createFunnelView();
                            layoutParent.addView(funnelPanel);
                        } else if (id == 2) {
                            trendPanel = createTrendView();
                            layoutParent.addView(trendPanel);
                        } else if (id == 3) {
                            salesRankPanel = createSalesRankView();
                            layoutParent.addView(salesRankPanel);
                        } else if (id == 4) {
                            executivePanel = createExecutiveView();
                            layoutParent.addView(executivePanel);
                        } else if (id == 5) {
                            customerRankPanel = createCustomerRankView();
                            layoutParent.addView(customerRankPanel);
                        } else if (id == 6) {
                            stockPanel = createStockView();
                            layoutParent.addView(stockPanel);
                        }
                    }
                }
            }
            // Data is loaded only when the fragment is visible, the caller asks for it, and
            // existing data is not to be kept. Clearing needsLoad stops a deferred lazyLoad from
            // loading a second time. Otherwise the rebuilt panels keep their inflated defaults.
            if (isVisibleToUser && shouldLoad && !keepData) {
                loadAllData();
                needsLoad = false;
            }
        }
    }

    /**
     * Removes the panel of each item now marked hidden and nulls its field so later loads and
     * events skip it; items whose panel is already absent are ignored.
     */
    private void removeHiddenPanels() {
        List<CrmPlatformItem> items = layoutModel.item;
        if (ArrayUtils.isNotEmpty(items)) {
            for (CrmPlatformItem item : items) {
                if (item.hidden == 1) {
                    int id = item.id;
                    if (id == 1) {
                        if (funnelPanel != null) {
                            layoutParent.removeView(funnelPanel);
                            funnelPanel = null;
                        }
                    } else if (id == 2) {
                        if (trendPanel != null) {
                            layoutParent.removeView(trendPanel);
                            trendPanel = null;
                        }
                    } else if (id == 3) {
                        if (salesRankPanel != null) {
                            layoutParent.removeView(salesRankPanel);
                            salesRankPanel = null;
                        }
                    } else if (id == 4) {
                        if (executivePanel != null) {
                            layoutParent.removeView(executivePanel);
                            executivePanel = null;
                        }
                    } else if (id == 5) {
                        if (customerRankPanel != null) {
                            layoutParent.removeView(customerRankPanel);
                            customerRankPanel = null;
                        }
                    } else if (id == 6) {
                        if (stockPanel != null) {
                            layoutParent.removeView(stockPanel);
                            stockPanel = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears and notifies first so the old rows disappear even when the new result is empty. The
     * list counts as empty when it has no items or its first item's count is 0. Otherwise the
     * first count becomes the adapter's maximum, so counts 20, 10 and 5 are drawn relative to 20.
     * Show-all appears when three or more rows came back.
     */
    private void showCustomerRank(List<StatisticRankItem> list) {
        customerDateText.setText(customerYear + "年" + customerMonth + "月");
        customerRankItems.clear();
        customerRankAdapter.notifyDataSetChanged();
        if (ArrayUtils.isNotEmpty(list) && list.get(0).count != 0) {
            customerAllLayout.setVisibility(View.VISIBLE);
            customerEmptyText.setVisibility(View.GONE);
            customerRankAdapter.setMaxAmount(list.get(0).count);
            customerRankItems.addAll(list);
            customerRankAdapter.notifyDataSetChanged();
            customerShowAllLayout.setVisibility(customerRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        } else {
            customerAllLayout.setVisibility(View.GONE);
            customerEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures the trend chart once per panel: hidden y axes, bottom x labels, a custom label
     * renderer and a selection listener that fills the two amount texts. The formatter and
     * renderer read contractResultType and currentYear at draw time, so a new grouping needs only
     * new data, not a new style.
     */
    private void setChartStyle() {
        Log.i("mpchart", "setChartStyle: ");
        trendBarChart.setUnbindEnabled(true);
        trendBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // The bar's x value is its index in contractStatisticList; count2 fills the
                // contract amount text and count1 the paid amount text, matching the stack order
                // in showTrendChart.
                int index = (int) highlight.getX();
                ContractStatisticModel model = contractStatisticList.get(index);
                trendContractMoneyText.setText(formatAmount(model.count2, true, "元"));
                trendBackMoneyText.setText(formatAmount(model.count1, true, "元"));
            }

            @Override
            public void onNothingSelected() {}
        });
        trendBarChart.drawRoundCorner(false);
        trendBarChart.setRoundCornerRadius(5.0F, 5.0F);
        YAxis axisLeft = trendBarChart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(false);
        axisLeft.setAxisMinValue(6.0F);
        axisLeft.setStartAtZero(true);
        axisLeft.setTextColor(Color.parseColor("#9B9B9B"));
        axisLeft.setValueFormatter(new LongValueFormatter());
        XAxis xAxis = trendBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Log.i("mpchart", "getFormattedValue : " + value);
                int index = (int) value;
                // Example: with type 1, x value 2 reads as month 3; with type 4 it reads as
                // quarter 3. Any other type gives an empty label.
                return contractResultType == 1 ? index + 1 + "月"
                        : contractResultType == 2 ? "第" + (index + 1) + "周"
                        : contractResultType == 3 ? TimeUtils.getDayLabel(currentYear, index + 1)
                        : contractResultType == 4 ? "第" + (index + 1) + "季度" : "";
            }
        });
        CrmBarChart chart = trendBarChart;
        chart.setXAxisRenderer(new CrmXAxisRenderer(chart.getViewPortHandler(), xAxis,
                trendBarChart.getTransformer(YAxis.AxisDependency.LEFT)) {
            @Override
            public boolean shouldDrawLabel(int index) {
                Log.i("mpchart", "shouldDrawLabel: " + index);
                // Labels are drawn for every month, every tenth week, Mondays of even weeks for
                // daily data and every quarter; any other type draws none.
                if (contractResultType == 1) {
                    return true;
                }
                if (contractResultType == 2) {
                    return index % 10 == 0;
                }
                if (contractResultType == 3) {
                    long time = TimeUtils.getDayTime(currentYear, index + 1);
                    return TimeUtils.isMonday(time) && TimeUtils.getWeekOfYear(time) % 2 == 0;
                }
                return contractResultType == 4;
            }

            @Override
            public boolean useDefaultLabels() {
                return false;
            }

            @Override
            public String formatLabel(String label) {
                return label;
            }
        });
        Legend legend = trendBarChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11.0F);
        legend.setTextColor(Color.parseColor("#999999"));
        legend.setXEntrySpace(20.0F);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        trendBarChart.setMaxVisibleValueCount(60);
        trendBarChart.setAutoScaleMinMaxEnabled(true);
        trendBarChart.setDrawBarShadow(false);
        trendBarChart.setDrawValueAboveBar(false);
        Description description = new Description();
        description.setText("");
        trendBarChart.setDescription(description);
        trendBarChart.setNoDataText("");
        trendBarChart.setPinchZoom(false);
        trendBarChart.setDrawGridBackground(false);
        trendBarChart.animateY(1000);
        trendBarChart.getAxisLeft().setEnabled(false);
        trendBarChart.getAxisRight().setEnabled(false);
        trendBarChart.setTouchEnabled(true);
        trendBarChart.setDragEnabled(true);
        trendBarChart.setScaleEnabled(false);
        trendBarChart.setPinchZoom(false);
        // Data is normally set later by showTrendChart, so this applies only when the chart
        // already holds data.
        if (trendBarChart.getData() != null) {
            trendBarChart.getData().setHighlightEnabled(true);
        }
    }

    /**
     * Example: a target of 200000 with 50000 paid gives 0.25 to the gauge. A zero or negative
     * target shows 0 instead of dividing. The contract amount is shown but does not move the
     * gauge.
     */
    private void showDashboardAmounts(float targetAmount, float totalAmount, float paidAmount) {
        dashboardDateText.setText(toTimeRangeLabel(selectedAimType));
        aimsText.setText(formatAmount(targetAmount, true, "元"));
        contractText.setText(formatAmount(totalAmount, true, "元"));
        backText.setText(formatAmount(paidAmount, true, "元"));
        float percent = targetAmount <= 0.0F ? 0.0F : paidAmount / targetAmount;
        dashBoard.changePer(percent);
    }

    /**
     * Fills one avatar slot; a null rating shows the default avatar, a vacancy label and an empty
     * department. Avatar and name are set only when principalInfo is present, and the department
     * is the first one that contains the principal, left unchanged if none does.
     */
    private void showExecutiveRating(DashBoardExecutiveRankModel.Rating rating, SimpleDraweeView avatarView, TextView nameText, TextView deptText) {
        if (rating != null) {
            UserMeta principalInfo = rating.principalInfo;
            if (principalInfo != null) {
                avatarView.setImageURI(principalInfo.avatar);
                nameText.setText(rating.principalInfo.fullname);
            }
            List departments = ContactDoc.getInstance().getDepartsContaining(rating.principalId);
            if (ArrayUtils.isNotEmpty(departments)) {
                deptText.setText(((DepartObj) departments.get(0)).getFullName());
            }
        } else {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.man100));
            nameText.setText("虚位以待");
            deptText.setText("");
        }
    }

    /**
     * Rebuilds the suggestion rows, one dot and one text per insight, then sets the goal status
     * text, color and icon. Returns when the fragment has no context, since network callbacks also
     * call it and may arrive after detaching.
     */
    private void showInsight(List<String> insights, String goalStatus) {
        if (getContext() == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.icon_yellow_point);
        suggestLayout.removeAllViews();
        for (int i = 0; i < insights.size(); i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView pointView = new ImageView(context);
            pointView.setImageDrawable(drawable);
            layout.addView(pointView);
            TextView textView = new TextView(context);
            String insight = insights.get(i);
            textView.setTextSize(12.0F);
            textView.setTextColor(getResources().getColor(R.color.color_666666));
            // Web links in the insight text are turned into in-app links
            if (insight.contains("#/crm/clue")) {
                // Insight text containing these routes is parsed as HTML, with the routes
                // rewritten to a custom URI scheme, and made tappable through LinkMovementMethod;
                // other text is shown as is, without HTML parsing.
                textView.setText(Html.fromHtml(insight.replace("#/crm/clue", "wbg://crm/clue")));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (insight.contains("#/crm/chance")) {
                textView.setText(Html.fromHtml(insight.replace("#/crm/chance", "wbg://crm/opportunity")));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textView.setText(insight);
            }
            layout.addView(textView);
            suggestLayout.addView(layout);
            // Layout params exist only after the row has been added to its parent, so the margins
            // are set after addView.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            layoutParams.topMargin = Utils.dp2px(10.0F);
            layout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams pointLayoutParams = (ViewGroup.MarginLayoutParams) pointView.getLayoutParams();
            pointLayoutParams.topMargin = Utils.dp2px(6.0F);
            pointLayoutParams.rightMargin = Utils.dp2px(6.0F);
            pointView.setLayoutParams(pointLayoutParams);
        }
        // A status other than the three known ones leaves the previous status text and icon.
        if (TextUtils.equals(goalStatus, "DANGEROUS")) {
            aimsStatusText.setText("危险");
            aimsStatusText.setTextColor(Color.parseColor("#FF6450"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_l);
        } else if (TextUtils.equals(goalStatus, "FIGHTING")) {
            aimsStatusText.setText("加油");
            aimsStatusText.setTextColor(Color.parseColor("#F5A623"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_m);
        } else if (TextUtils.equals(goalStatus, "SAFE")) {
            aimsStatusText.setText("安全");
            aimsStatusText.setTextColor(Color.parseColor("#79D062"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_h);
        }
    }

    /**
     * Fills the three slots from the first three items and shows placeholders for missing ranks;
     * two items fill slots one and two and leave slot three vacant. Show-all depends on the
     * server's total, not on the item count. It ends by showing rank one's details.
     */
    private void showExecutiveRank() {
        if (StringUtils.toLong(executiveRankModel.total) >= 3) {
            executiveShowAllLayout.setVisibility(View.VISIBLE);
        } else {
            executiveShowAllLayout.setVisibility(View.GONE);
        }
        executiveDateText.setText(executiveYear + "年" + executiveMonth + "月");
        int count = ArrayUtils.sizeOf(executiveRankModel.getItems());
        if (count < 1) {
            showExecutiveRating(null, executiveImg1, executiveName1Text, executiveDept1Text);
            showExecutiveRating(null, executiveImg2, executiveName2Text, executiveDept2Text);
            showExecutiveRating(null, executiveImg3, executiveName3Text, executiveDept3Text);
        } else {
            showExecutiveRating(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(0)).rating, executiveImg1, executiveName1Text, executiveDept1Text);
            if (count < 2) {
                showExecutiveRating(null, executiveImg2, executiveName2Text, executiveDept2Text);
                showExecutiveRating(null, executiveImg3, executiveName3Text, executiveDept3Text);
            } else {
                showExecutiveRating(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(1)).rating, executiveImg2, executiveName2Text, executiveDept2Text);
                if (count < 3) {
                    showExecutiveRating(null, executiveImg3, executiveName3Text, executiveDept3Text);
                } else {
                    showExecutiveRating(((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(2)).rating, executiveImg3, executiveName3Text, executiveDept3Text);
                }
            }
        }
        showExecutiveDetail(0);
    }

    // Shows the record counts of the given rank and enlarges its avatar
    private void showExecutiveDetail(int position) {
        // A position beyond the returned items, or no model yet, shows zeros for every count.
        if (executiveRankModel != null && position < ArrayUtils.sizeOf(executiveRankModel.getItems())) {
            DashBoardExecutiveRankModel.Rating rating = ((DashBoardExecutiveRankModel.Items) executiveRankModel.getItems().get(position)).rating;
            executiveTotalCountText.setText(String.valueOf(rating.totalCount));
            normalCountText.setText(String.valueOf(rating.normalCount));
            outdoorCountText.setText(String.valueOf(rating.outdoorCount));
            reportCountText.setText(String.valueOf(rating.reportCount));
            taskCountText.setText(String.valueOf(rating.taskCount));
            scheduleCountText.setText(String.valueOf(rating.scheduleCount));
            projectCountText.setText(String.valueOf(rating.projectCount));
            executiveApprovalCountText.setText(String.valueOf(rating.approvalCount));
        } else {
            executiveTotalCountText.setText("0");
            normalCountText.setText("0");
            outdoorCountText.setText("0");
            reportCountText.setText("0");
            taskCountText.setText("0");
            scheduleCountText.setText("0");
            projectCountText.setText("0");
            executiveApprovalCountText.setText("0");
        }
        // All three avatars are reset to 50dp with their normal margins before the chosen one is
        // enlarged to 60dp with no margins, so only one avatar is large at a time.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) executiveImgParent1.getLayoutParams();
        layoutParams1.height = Utils.dp2px(50.0F);
        layoutParams1.width = Utils.dp2px(50.0F);
        layoutParams1.setMargins(Utils.dp2px(5.0F), Utils.dp2px(10.0F), 0, 0);
        executiveImgParent1.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) executiveImgParent2.getLayoutParams();
        layoutParams2.height = Utils.dp2px(50.0F);
        layoutParams2.width = Utils.dp2px(50.0F);
        layoutParams2.setMargins(0, Utils.dp2px(10.0F), 0, 0);
        executiveImgParent2.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) executiveImgParent3.getLayoutParams();
        layoutParams3.height = Utils.dp2px(50.0F);
        layoutParams3.width = Utils.dp2px(50.0F);
        layoutParams3.setMargins(0, Utils.dp2px(10.0F), 0, 0);
        executiveImgParent3.setLayoutParams(layoutParams3);
        RelativeLayout.LayoutParams rankLayoutParams = (RelativeLayout.LayoutParams) executiveRankText.getLayoutParams();
        rankLayoutParams.setMargins(Utils.dp2px(40.0F), Utils.dp2px(13.0F), 0, 0);
        executiveRankText.setLayoutParams(rankLayoutParams);
        if (position == 0) {
            layoutParams1.height = Utils.dp2px(60.0F);
            layoutParams1.width = Utils.dp2px(60.0F);
            layoutParams1.setMargins(0, 0, 0, 0);
            executiveImgParent1.setLayoutParams(layoutParams1);
            // Only the first position moves the rank text; for the others it keeps the margins set
            // just above.
            rankLayoutParams.setMargins(Utils.dp2px(45.0F), Utils.dp2px(5.0F), 0, 0);
            executiveRankText.setLayoutParams(rankLayoutParams);
        } else if (position == 1) {
            layoutParams2.height = Utils.dp2px(60.0F);
            layoutParams2.width = Utils.dp2px(60.0F);
            layoutParams2.setMargins(0, 0, 0, 0);
            executiveImgParent2.setLayoutParams(layoutParams2);
        } else if (position == 2) {
            layoutParams3.height = Utils.dp2px(60.0F);
            layoutParams3.width = Utils.dp2px(60.0F);
            layoutParams3.setMargins(0, 0, 0, 0);
            executiveImgParent3.setLayoutParams(layoutParams3);
        }
    }

    /**
     * Only items typed DEFAULT become funnel stages; the SUCCESS and FAIL items are shown as the
     * win and loss texts instead.
     */
    private void showFunnel() {
        funnelDateText.setText(toTimeRangeLabel(selectedFunnelType));
        funnelModels = funnelData.getItems();
        List<FunnelModel> defaultModels = new ArrayList<>();
        for (int i = 0; i < funnelModels.size(); i++) {
            FunnelModel model = funnelModels.get(i);
            if (model.type.equals("DEFAULT")) {
                defaultModels.add(model);
            }
        }
        // Empty entry closing the bottom of the funnel
        FunnelModel bottomModel = new FunnelModel();
        bottomModel.name = "";
        bottomModel.count = 0;
        bottomModel.percentage = 0;
        bottomModel.type = "";
        bottomModel.stageAmount = "";
        defaultModels.add(bottomModel);
        funnelView.setFunnelList(defaultModels, false);
        FunnelModel winModel = findFunnelModel(funnelModels, "SUCCESS");
        FunnelModel lostModel = findFunnelModel(funnelModels, "FAIL");
        winCountText.setText(winModel != null ? winModel.name + "   " + winModel.count : "");
        lostCountText.setText(lostModel != null ? lostModel.name + "   " + lostModel.count : "");
        funnelNoDataText.setVisibility(View.GONE);
        funnelView.setVisibility(View.VISIBLE);
        funnelView.highLightTouch(0);
    }

    private void showSalesRank(List<StatisticRankItem> list) {
        salesDateText.setText((salesScopeType == 1 ? "按负责人、" : "按签约人、") + salesYear + "年" + salesMonth + "月");
        salesRankItems.clear();
        salesRankAdapter.notifyDataSetChanged();
        if (ArrayUtils.isNotEmpty(list) && !TextUtils.equals(list.get(0).amount, "0")) {
            salesDataLayout.setVisibility(View.VISIBLE);
            salesEmptyText.setVisibility(View.GONE);
            salesRankAdapter.setMaxAmount(StringUtils.toDouble(list.get(0).amount));
            salesRankItems.addAll(list);
            salesRankAdapter.notifyDataSetChanged();
            salesShowAllLayout.setVisibility(salesRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        } else {
            salesDataLayout.setVisibility(View.GONE);
            salesEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same clear-then-fill flow as the other ranks, keyed on the first item's count.
     */
    private void showStockRank(List<StatisticRankItem> list) {
        stockRankItems.clear();
        stockRankAdapter.notifyDataSetChanged();
        if (ArrayUtils.isNotEmpty(list) && list.get(0).count != 0) {
            stockAllLayout.setVisibility(View.VISIBLE);
            stockEmptyText.setVisibility(View.GONE);
            stockRankAdapter.setMaxAmount(list.get(0).count);
            stockRankItems.addAll(list);
            stockRankAdapter.notifyDataSetChanged();
            stockShowAllLayout.setVisibility(stockRankItems.size() >= 3 ? View.VISIBLE : View.GONE);
        } else {
            stockAllLayout.setVisibility(View.GONE);
            stockEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one stacked bar per period and highlights the period matching contractSelectedTime. An
     * empty or all-zero list shows the no-data text and hides the info layout without touching the
     * chart data.
     */
    private void showTrendChart(List<ContractStatisticModel> list) {
        if (isTrendEmpty(list)) {
            trendNoDataText.setVisibility(View.VISIBLE);
            trendInfoLayout.setVisibility(View.GONE);
            return;
        }
        trendNoDataText.setVisibility(View.GONE);
        trendInfoLayout.setVisibility(View.VISIBLE);
        trendBarChart.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = trendBarChart.getLayoutParams();
        // The height is restored here because resetTrendPanel shrinks the chart to 200 pixels.
        layoutParams.height = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        trendBarChart.setLayoutParams(layoutParams);
        ArrayList<BarEntry> entries = new ArrayList<>();
        contractStatistics.clear();
        contractStatistics.addAll(list);
        int size = contractStatistics.size();
        float maxValue = 0.0F;
        float minValue = 0.0F;
        int selectedIndex = 0;
        for (int i = 0; i < size; i++) {
            int resultType = contractResultType;
            // Monthly periods are compared using the zero-based index and the other groupings
            // using index + 1; the last matching index wins, and no match leaves bar 0 selected.
            if (resultType == 1 ? contractSelectedTime == TimeUtils.getMonthTime(currentYear, i)
                    : resultType == 2 ? contractSelectedTime == TimeUtils.getWeekTime(currentYear, i + 1)
                    : resultType == 3 ? contractSelectedTime == TimeUtils.getDayTime(currentYear, i + 1)
                    : resultType == 4 && contractSelectedTime == TimeUtils.getQuarterTime(currentYear, i + 1)) {
                selectedIndex = i;
            }
            // Stacked bar: paid amount, then the rest of the contract amount
            float[] values = new float[2];
            ContractStatisticModel model = contractStatistics.get(i);
            // Example: paid 30 and contract 100 give segments 30 and 70, stacking to 100; maxValue
            // then tracks the larger of the bottom segment and the stack total.
            values[0] = (float) model.count1;
            values[1] = (float) (model.count2 - values[0]);
            if (Math.max(values[0], values[0] + values[1]) > maxValue) {
                maxValue = Math.max(values[0], values[0] + values[1]);
            }
            if (Math.min(values[0], values[0] + values[1]) < minValue) {
                minValue = Math.min(values[0], values[0] + values[1]);
            }
            entries.add(new BarEntry(i, values));
        }
        BarDataSet dataSet = new BarDataSet(entries, "");
        int[] colors = new int[2];
        String[] stackLabels = {"回款金额", "合同金额"};
        dataSet.setHighLightColor(Color.parseColor("#FC8D20"));
        colors[0] = Color.parseColor("#FEA956");
        colors[1] = Color.parseColor("#feefe1");
        dataSet.setStackLabels(stackLabels);
        dataSet.setDrawValues(false);
        dataSet.setHighLightAlpha(255);
        dataSet.setColors(colors);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        // The axis top comes from calcAxisMax, so a largest total of 12345 gives 13001.
        trendBarChart.getAxisLeft().setAxisMaxValue(calcAxisMax(maxValue));
        BarData data = new BarData(dataSets);
        trendBarChart.setData(data);
        trendBarChart.invalidate();
        // Highlighting with the listener enabled runs onValueSelected, which fills the contract
        // and paid amount texts for the selected period.
        trendBarChart.highlightValue(new Highlight(selectedIndex, 0, -1), true);
        trendBarChart.animateY(1000);
    }

    /**
     * True for an empty list or when every period has zero paid and zero contract amounts.
     */
    private boolean isTrendEmpty(List<ContractStatisticModel> list) {
        for (ContractStatisticModel model : list) {
            if (model.count1 != 0.0 || model.count2 != 0.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the gauge, funnel and trend panels to their no-data state; each reset returns at once
     * when its panel is not shown.
     */
    private void resetAllPanels() {
        resetDashboardPanel();
        resetFunnelPanel();
        resetTrendPanel();
    }

    private void resetDashboardPanel() {
        if (dashboardPanel == null) {
            return;
        }
        aimsText.setText("-");
        contractText.setText("-");
        backText.setText("-");
        dashBoard.changePer(0.0F);
        List<String> list = new ArrayList<>();
        list.add("暂无数据");
        showInsight(list, "DANGEROUS");
    }

    private void resetFunnelPanel() {
        if (funnelPanel == null) {
            return;
        }
        funnelNameText.setText("暂无数据");
        funnelPercentageText.setText("暂无数据");
        funnelCountText.setText("-");
        funnelStageAmountText.setText("-");
        winCountText.setText("");
        lostCountText.setText("");
        ArrayList<FunnelModel> list = new ArrayList<>();
        funnelView.setFunnelList(list, false);
        funnelNoDataText.setVisibility(View.VISIBLE);
        funnelView.setVisibility(View.GONE);
    }

    private void resetSalesInfoPanel() {
        if (salesInfoPanel == null) {
            return;
        }
        createCustomerCountText.setText("0");
        createContactCountText.setText("0");
        createContractCountText.setText("0");
        createOpportunityCountText.setText("0");
        outsideCountText.setText("0");
        approvalCountText.setText("0");
    }

    private void resetTrendPanel() {
        if (trendPanel == null) {
            return;
        }
        trendContractMoneyText.setText("-");
        trendBackMoneyText.setText("-");
        trendBarChart.clear();
        trendBarChart.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = trendBarChart.getLayoutParams();
        // Uses a small fixed height of 200 pixels while empty; showTrendChart restores the full
        // height.
        layoutParams.height = 200;
        trendBarChart.setLayoutParams(layoutParams);
    }

    /**
     * The indicator belongs to the hosting activity and is used only when the context is a
     * RootActivity; otherwise both calls do nothing.
     */
    private void dismissLoading() {
        if (context instanceof RootActivity) {
            ((RootActivity) context).dismissLoading();
        }
    }

    private void showLoading() {
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
    }

    /**
     * Two-decimal amount with a scale unit but no currency and no size spans.
     */
    private SpannableString formatPlainAmount(double amount) {
        return formatAmount(amount, false, "");
    }

    // Formats an amount with the units 万 / 亿 / 万亿, optionally with a large number and a small unit
    private SpannableString formatAmount(double amount, boolean styled, String unit) {
        DecimalFormat format = new DecimalFormat("#0.00");
        format.setMinimumFractionDigits(2);
        String scale = "";
        int level = 0;
        // Each pass divides by 10000 and steps up one unit. Example: 123456789 becomes 12345.6789
        // with 万, then 1.23456789 with 亿, and is printed as 1.23亿 plus the unit. The third unit
        // stops the loop, so 1e17 stays at 100000.00万亿; amounts below 10000, including negatives,
        // get no unit.
        while (amount >= 10000.0) {
            amount /= 10000.0;
            if (level == 0) {
                scale = "万";
            } else if (level == 1) {
                scale = "亿";
            } else if (level == 2) {
                scale = "万亿";
                break;
            }
            level++;
        }
        String suffix = scale + unit;
        String number = format.format(amount);
        SpannableString text = new SpannableString(number + suffix);
        // Styled text shows the number at 20 and the unit at 10, both in density-independent
        // pixels because of the true flag.
        if (styled) {
            text.setSpan(new AbsoluteSizeSpan(20, true), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(10, true), number.length(), (number + suffix).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Entry point for a full refresh. With no selected contacts it resets the gauge, funnel and
     * trend panels instead of sending requests. Each load call returns early for a panel that is
     * not shown.
     */
    private void loadAllData() {
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetAllPanels();
            return;
        }
        loadSalesInfo();
        loadDashboardData(toTimeRangeKey(selectedAimType));
        loadTrend(contractResultType);
        loadFunnelData(selectedFunnelType);
        loadExecutiveRank();
        loadSalesRank();
        loadStockRank();
        loadCustomerRank();
    }

    private void readSelectedContacts() {
        selectedContacts.clear();
        // The stored value is contact ids joined by the enumeration comma. Without a stored value
        // the current user's id is used, so a fresh setup shows the user's own data; the ids are
        // then turned into contacts through the contact directory.
        String ids = preferences.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(ids)) {
            List<String> idList = Arrays.asList(ids.split("、"));
            selectedContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(idList)));
        }
    }

    /**
     * Opens the per-user preferences and sets the query defaults: the saved sales time and trend
     * grouping, and today's year and month for every month-based panel. Target and funnel periods
     * always start at this month.
     */
    private void initPreferences() {
        String userId = Account.getInstance().getUserId();
        preferences = context.getSharedPreferences("crm_platform_" + userId, Context.MODE_PRIVATE);
        readSelectedContacts();
        salesTimeKey = preferences.getString("sales_time", "MONTH_THIS");
        contractResultType = preferences.getInt("contract_result_type", 1);
        contractSelectedTime = preferences.getLong("contract_amount_selected_time", System.currentTimeMillis());
        currentYear = TimeUtils.getField(1, System.currentTimeMillis());
        int month = TimeUtils.getField(2, System.currentTimeMillis());
        currentMonth = month;
        executiveYear = currentYear;
        executiveMonth = month;
        salesYear = currentYear;
        salesMonth = month;
        customerYear = currentYear;
        customerMonth = month;
        selectedAimType = 1;
        selectedFunnelType = 1;
    }

    /**
     * Sends one present-stats request for each of the six count types; they share
     * overviewCountCallback, which writes each count into the view for its type. An empty scope
     * zeros the counts instead, also when called from the dictionary event.
     */
    private void loadSalesInfo() {
        if (salesInfoPanel == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetSalesInfoPanel();
            return;
        }
        showLoading();
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "CUSTOMER", salesTimeKey, overviewCountCallback);
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "CONTACT", salesTimeKey, overviewCountCallback);
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "OUTDOOR", salesTimeKey, overviewCountCallback);
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "DEAL", salesTimeKey, overviewCountCallback);
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, overviewCountCallback);
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, overviewCountCallback);
    }

    /**
     * Returns the first item whose type equals the given one, or null for a null or empty list or
     * no match.
     */
    private FunnelModel findFunnelModel(List<FunnelModel> models, String type) {
        if (ArrayUtils.isNotEmpty(models)) {
            for (FunnelModel funnelModel : models) {
                if (TextUtils.equals(funnelModel.type, type)) {
                    return funnelModel;
                }
            }
        }
        return null;
    }

    @Override
    protected void lazyLoad() {
        // Without a layout model there are no panels to fill. The load is deferred with
        // needsLoad until rebuildPanels runs with loading allowed.
        if (layoutModel == null) {
            needsLoad = true;
            return;
        }
        loadAllData();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so binding, the settings listener and
        // preference setup run only once. layoutParent becomes non-null here, which lets
        // rebuildPanels proceed.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_crm_dashboard, null);
        ButterKnife.bind(this, rootView);
        viewSetting.setOnClickListener(clickListener);
        initPreferences();
        return rootView;
    }

    /**
     * Public entry for the layout model. shouldLoad and keepData decide whether rebuildPanels
     * starts loading, and the model is kept even when the view does not exist yet.
     */
    public void setLayoutModel(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel, boolean shouldLoad, boolean keepData) {
        this.layoutModel = layoutModel;
        rebuildPanels(shouldLoad, keepData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context kept here serves every request, dialog and inflation; the create methods
        // cast it to Activity to read the screen width.
        this.context = context;
        EventBus.getDefault().post(new OnFragmentAttachEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the onEvent handlers active
        // across view recreation, even while the fragment is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(DealCrmApprovalEvent event) {
        // A new deal changes only the deal count, so only that stat is fetched again.
        CrmPlatformApiController.getPresentStats(this, selectedContacts, "DEAL", salesTimeKey, overviewCountCallback);
    }

    public void onEvent(OnCreateEvent event) {
        // Event types map 1 to customer, 2 to contact, 3 to opportunity and 4 to contract; other
        // types refresh nothing.
        int type = event.type;
        if (type == 1) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "CUSTOMER", salesTimeKey, overviewCountCallback);
        } else if (type == 2) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "CONTACT", salesTimeKey, overviewCountCallback);
        } else if (type == 4) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, overviewCountCallback);
        } else if (type == 3) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, overviewCountCallback);
        }
    }

    public void onEvent(OnDeleteEvent event) {
        // Deletions refresh only the opportunity (3) and contract (4) counts.
        int type = event.type;
        if (type == 3) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "OPPORTUNITY", salesTimeKey, overviewCountCallback);
        } else if (type == 4) {
            CrmPlatformApiController.getPresentStats(this, selectedContacts, "CONTRACT", salesTimeKey, overviewCountCallback);
        }
    }

    public void onEvent(OnSelectDictEvent event) {
        // Request codes tie the reply to the dialog that opened the picker: 4143 sales time, 4147
        // target period, 4148 funnel period and 4149 trend grouping. Only the first selected item
        // is read.
        int requestCode = event.requestCode;
        if (requestCode == 4143) {
            DictItem item = event.selectedItems.get(0);
            if (item.getId() == 0) {
                salesTimeKey = "WEEK_LAST";
            } else if (item.getId() == 1) {
                salesTimeKey = "WEEK_THIS";
            } else if (item.getId() == 2) {
                salesTimeKey = "MONTH_LAST";
            } else if (item.getId() == 3) {
                salesTimeKey = "MONTH_THIS";
            } else if (item.getId() == 4) {
                salesTimeKey = "QUARTER_LAST";
            } else if (item.getId() == 5) {
                salesTimeKey = "QUARTER_THIS";
            } else if (item.getId() == 6) {
                salesTimeKey = "YEAR_LAST";
            } else if (item.getId() == 7) {
                salesTimeKey = "YEAR_THIS";
            }
            // Only the sales time and the trend grouping are persisted; target and funnel periods
            // are reset by initPreferences.
            preferences.edit().putString("sales_time", salesTimeKey).apply();
            // The label comes from the chosen item's name rather than from toSalesTimeLabel.
            salesTimeText.setText(item.getName());
            loadSalesInfo();
        } else if (requestCode == 4147) {
            selectedAimType = event.selectedItems.get(0).getId();
            loadDashboardData(toTimeRangeKey(selectedAimType));
        } else if (requestCode == 4148) {
            selectedFunnelType = event.selectedItems.get(0).getId();
            loadFunnelData(selectedFunnelType);
        } else if (requestCode == 4149) {
            contractResultType = event.selectedItems.get(0).getId();
            preferences.edit().putInt("contract_result_type", contractResultType).apply();
            loadTrend(contractResultType);
        }
    }

    public void onEvent(CrmPlatformScopeChangeEvent event) {
        // A scope change re-reads the stored contacts and reloads every shown panel.
        readSelectedContacts();
        loadAllData();
    }

    public void onEvent(CrmPlatformLayoutChangedEvent event) {
        CrmPlatformLayoutApi.CrmPlatformLayoutModel changedModel = event.layoutModel;
        // Only the model with id 1 applies to this dashboard. Flag 3 removes hidden panels, 2 adds
        // newly shown ones and 4 moves panels to the model order; any other flag only replaces the
        // stored model.
        if (changedModel != null && changedModel.id == 1) {
            layoutModel = changedModel;
            int operateFlag = event.operateFlag;
            if (operateFlag == 3) {
                removeHiddenPanels();
            } else if (operateFlag == 2) {
                addShownPanels();
            } else if (operateFlag == 4) {
                reorderPanels();
            }
        }
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        // Any opportunity change reloads the funnel for the current period.
        loadFunnelData(selectedFunnelType);
    }

    /**
     * Maps the dialog ids 0 to 6 to the period keys sent in request bodies; any other id maps to
     * the literal string error.
     */
    private String toTimeRangeKey(int type) {
        switch (type) {
            case 0:
                return "MONTH_LAST";
            case 1:
                return "MONTH_THIS";
            case 2:
                return "QUARTER_LAST";
            case 3:
                return "QUARTER_THIS";
            case 4:
                return "YEAR_LAST";
            case 5:
                return "YEAR_THIS";
            case 6:
                return "ALL";
            default:
                return "error";
        }
    }

    /**
     * Display labels for the same ids as toTimeRangeKey.
     */
    private String toTimeRangeLabel(int type) {
        switch (type) {
            case 0:
                return "上月";
            case 1:
                return "本月";
            case 2:
                return "上季度";
            case 3:
                return "本季度";
            case 4:
                return "上年";
            case 5:
                return "本年";
            case 6:
                return "全部";
            default:
                return "error";
        }
    }

    // Rounds the largest value up to a readable axis maximum, at least 6
    private float calcAxisMax(float value) {
        // The loop scales the value below 1 while tracking the power of ten. Example: 345 becomes
        // 0.345 with scale 1000; (0.345 + 0.01) * 100 truncates to 35, giving 35 * 1000 / 100 + 1
        // = 351. Values below 1, including 0, skip the loop and end at 6.
        float scale = 1.0F;
        while (value >= 1.0F) {
            value /= 10.0F;
            scale *= 10.0F;
        }
        float max = (int) ((value + 0.01) * 100.0) * scale / 100.0F + 1.0F;
        return max >= 6.0F ? max : 6.0F;
    }
}
