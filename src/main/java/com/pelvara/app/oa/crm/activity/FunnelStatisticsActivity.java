/*
 * Shows a sales-opportunity funnel for a chosen set of departments or staff over a chosen time
 * range, and opens detail screens from it. onCreate restores the time key from per-user
 * preferences, sets up the time popup and contact selector, restores the saved or deep-linked
 * scope into selectedContactIds, then loads data. loadFunnelData posts the scope and time key to
 * the server and passes the FunnelData to showFunnelData, which draws the DEFAULT stages and the
 * win and loss counts. Changing either filter, or an OnOpportunityChangedEvent, runs the load
 * again; tapping a stage fills the summary texts, and tapping the summary, win or loss text opens
 * SaleProgressActivity with the current scope, time key and model.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FunnelData;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnelStatisticsActivity extends RootActivity {

    /**
     * Set only by the funnel's stage listener in initView and cleared at the start of every load,
     * so tapping the summary area does nothing until a stage has been picked after the latest
     * load.
     */
    private FunnelModel selectedFunnel;  //记录当前选择的漏斗

    /**
     * Server-side time key such as "MONTH_THIS" or "ALL", never the on-screen label; it is sent in
     * the request body and passed on to SaleProgressActivity.
     */
    private String timeRange;
    /**
     * Last successful response; stays null until the first load succeeds, which the click and
     * stage listeners check before reading items.
     */
    private FunnelData funnelData;


    /**
     * Ids of the chosen departments and people, shared by the request body, the contact picker's
     * preselection and the detail intents; an empty list means no request is made at all.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Per-user store opened in loadTimePreference; it must be set before initView runs because
     * both the time popup and the saved-scope restore write to or read from it.
     */
    private SharedPreferences preferences;

    @BindView(R.id.textview_funnel_countnumber)
    TextView textview_funnel_countnumber;

    @BindView(R.id.textview_funnel_stageAmount)
    TextView textview_funnel_stageAmount;

    @BindView(R.id.textview_funnel_nodata)
    TextView textview_funnel_nodata;

    @BindView(R.id.textview_funnel_name)
    TextView textview_funnel_name;

    @BindView(R.id.layout_funnel)
    FunnelView layout_funnel;

    @BindView(R.id.textview_funnel_percentage)
    TextView textview_funnel_percentage;

    @BindView(R.id.textview_funnel_wincount)
    TextView textview_funnel_wincount;

    @BindView(R.id.textview_funnel_lostcount)
    TextView textview_funnel_lostcount;

    @BindView(R.id.condition_department_choosedata)
    IconCompoundText condition_department_choosedata;

    /**
     * Overlay made visible while the time popup is open and hidden again in the popup's dismiss
     * listener.
     */
    @BindView(R.id.cover_layout)
    View cover_layout;
    private IconCompoundText conditionDepartment;
    private ContactScopeController contactScopeController;
    private OneLinkagePopupWindow timePopupWindow;

    /**
     * The order matters: the time key must be loaded before initView builds the popup label, and
     * initView must restore the scope before loadFunnelData decides whether there is anything to
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funnel_statistics);
        initToolbar();
        // Registration is paired with the unregister in onDestroy; without it this instance would
        // keep receiving events after it is gone.
        EventBus.getDefault().register(this);
        setTitle("商机漏斗");
        ButterKnife.bind(this);
        loadTimePreference();
        initView();
        loadFunnelData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers OnOpportunityChangedEvent here, so any change to an opportunity refreshes
     * the funnel with the current filters.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadFunnelData();
    }

    /**
     * Reads a comma-separated list of ids from the "scope" extra, adds them to selectedContactIds
     * and shows their names; relies on initDepartmentSelector having already assigned
     * conditionDepartment. An empty or missing extra leaves the scope empty, which shows the
     * no-data state.
     */
    private void loadScopeFromIntent() {
        String scopes = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(scopes)) {
            List<String> scopeList = Arrays.asList(scopes.split(","));
            selectedContactIds.addAll(Contact.toLongIds(scopeList));
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);
            conditionDepartment.setText(buildContactNames(contacts));
        }
    }

    /**
     * Shared by the summary area and the win and loss texts, telling them apart by view id; the
     * win and loss branches look up their model in the full item list rather than using
     * selectedFunnel.
     */
    private OnSingleClickListener funnelClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.top_layout) {
                if (selectedFunnel == null) {
                    return;
                }
                PelvaraAgent.trackEvent("M10274");
                startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedContactIds, timeRange, selectedFunnel));
            } else if (v.getId() == R.id.textview_funnel_wincount) {
                if (funnelData == null) {
                    return;
                }
                FunnelModel funnelModel = findFunnelByType(funnelData.getItems(), "SUCCESS");
                if (funnelModel != null) {
                    startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedContactIds, timeRange, funnelModel));
                }
            } else if (v.getId() == R.id.textview_funnel_lostcount) {
                if (funnelData == null) {
                    return;
                }
                FunnelModel funnelModel = findFunnelByType(funnelData.getItems(), "FAIL");
                if (funnelModel != null) {
                    startActivity(SaleProgressActivity.buildIntent(FunnelStatisticsActivity.this, selectedContactIds, timeRange, funnelModel));
                }
            }
        }
    };

    /**
     * Returns the first item whose type equals the given string, or null when the list is empty or
     * nothing matches; TextUtils.equals also tolerates a null type on an item.
     */
    private FunnelModel findFunnelByType(List<FunnelModel> funnelList, String type) {
        if (ArrayUtils.isNotEmpty(funnelList)) {
            for (FunnelModel funnelModel : funnelList) {
                if (TextUtils.equals(funnelModel.type, type)) {
                    return funnelModel;
                }
            }
        }
        return null;
    }

    /**
     * Clearing selectedFunnel first keeps a stage picked under old filters from being opened after
     * the data changes.
     */
    private void loadFunnelData() {
        showLoading();
        selectedFunnel = null;
        if (ArrayUtils.isNotEmpty(selectedContactIds)) {
            // Body has the form {"scope":[id, ...], "time": timeRange}; the ids are put in the
            // same order as selectedContactIds.
            JSONObject inObj = new JSONObject();
            try {
                JSONArray users = new JSONArray();
                for (int i = 0; i < selectedContactIds.size(); i++) {
                    users.put(selectedContactIds.get(i));
                }
                inObj.put("scope", users);
                inObj.put("time", timeRange);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BaseBodyRequest bodyRequest = PelvaraRestClient.post("crm/opportunity/statics/funnel");
            bodyRequest.body(String.valueOf(inObj));
            PostRequest request = (PostRequest) bodyRequest;
            request.tag(this);
            request.execute(new WbgResponseCallback<WbgResponse<FunnelData>>() {
                @Override
                public void onError(String errorCode, String message) {
                    // On failure the previous funnel drawing is left as it was and only the
                    // no-data label is shown on top of it.
                    Toast.makeText(FunnelStatisticsActivity.this, message, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    textview_funnel_nodata.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(WbgResponse<FunnelData> response) {
                    funnelData = response.data;
                    showFunnelData(funnelData);
                    dismissLoading();
                    textview_funnel_nodata.setVisibility(View.GONE);
                }
            });
        } else {
            // With no scope chosen, every summary text is reset to a placeholder and the funnel is
            // given an empty list, so nothing from a previous scope stays on screen.
            dismissLoading();
            textview_funnel_nodata.setVisibility(View.VISIBLE);
            textview_funnel_name.setText("暂无数据");
            textview_funnel_percentage.setText("暂无数据");
            textview_funnel_countnumber.setText("-");
            textview_funnel_stageAmount.setText("-");

            textview_funnel_wincount.setText("");
            textview_funnel_lostcount.setText("");

            List<FunnelModel> funelModelList = new ArrayList<FunnelModel>();
            layout_funnel.setFunnelList(funelModelList, false);
        }
    }

    /**
     * formatAmount 金额展示的特殊逻辑
     */
    private String formatAmount(double amount) {
        String unit = "";
        double value;
        if (amount < 10000) {
            value = amount;
        } else if (amount < 100000000) {
            value = amount / 10000;
            unit = "万";
        } else {
            value = amount / 10000 / 10000;
            unit = "亿";
        }
        return String.format("%.2f", value) + unit;
    }

    private void loadTimePreference() {
        // The preference file name includes the user id, so each account on the device keeps its
        // own time range and scope; "ALL" is the default when nothing has been saved.
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        timeRange = preferences.getString("funnel_time", "ALL");
    }

    /**
     * setCompoundDrawables draws with the bounds already set on the drawable, so the arrow is
     * fixed at 6 by 4 dp here before use.
     */
    private Drawable arrowDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        return drawable;
    }

    private void initTimePopup() {
        condition_department_choosedata.setCompoundDrawables(null, null, arrowDrawable(R.drawable.icon_crm_arrow_down), null);
        final String timeLabel = timeKeyToLabel(timeRange);
        condition_department_choosedata.setText(timeLabel);
        final List<String> labels = new ArrayList<>();
        labels.add("上月");
        labels.add("本月");
        labels.add("上季度");
        labels.add("本季度");
        labels.add("上年");
        labels.add("本年");
        labels.add("全部");
        // Label order here must match the cases in labelToTimeKey; the current label is passed so
        // the popup can mark it.
        timePopupWindow = new OneLinkagePopupWindow(this, labels, timeLabel, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String label) {
                // Only updates and saves the key; the reload happens in the dismiss listener
                // triggered by dismiss() just below.
                timeRange = labelToTimeKey(labels.get(position));
                condition_department_choosedata.setText(label);
                preferences.edit().putString("funnel_time", timeRange).apply();
                timePopupWindow.dismiss();
            }
        });
        // Runs on every dismissal, including closing the popup without choosing, so the arrow and
        // overlay are always reset and the funnel is always reloaded.
        timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                condition_department_choosedata.setCompoundDrawables(null, null, arrowDrawable(R.drawable.icon_crm_arrow_down), null);
                cover_layout.setVisibility(View.GONE);
                loadFunnelData();
            }
        });
    }

    /**
     * The controller and its listener are created on the first tap only; each tap asks it again
     * for the allowed scope, and the picker opens once the scope has loaded.
     */
    private void initDepartmentSelector() {
        findViewById(R.id.condition_department).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(FunnelStatisticsActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> depContactIds, List<Long> contactIds) {
                            // The picker is preselected with the current ids; on confirm the ids
                            // are replaced rather than merged, the names and colour are refreshed,
                            // the scope is saved and the funnel is reloaded.
                            final ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedContactIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> userList, int type) {
                                    selectedContactIds.clear();
                                    selectedContactIds.addAll(userList);
                                    conditionDepartment.setText(buildContactNames(ContactDoc.getInstance().getContactsFromCollection(userList)));
                                    // Saved with "、" as the separator, which initView splits on
                                    // when restoring the scope at the next launch.
                                    preferences.edit().putString("funnelDepContacts", StringUtils.join(userList, "、")).apply();
                                    loadFunnelData();
                                    return true;
                                }
                            });
                            ArrayList<ContactSection> sections = new ArrayList<ContactSection>();
                            ArrayList<ContactSection> DepartSections = new ArrayList<ContactSection>();
                            // A department section is added only when the scope includes
                            // departments, and it is placed before the staff sections built by
                            // ContactDoc.buildSections.
                            if (!depContactIds.isEmpty()) {
                                ContactSection section = new ContactSection();
                                section.isDepartment = true;
                                section.title = "部门";
                                ArrayList<Contact> departContacts = ContactDoc.getInstance().getContactsFromCollection(depContactIds);
                                section.contacts = departContacts;
                                DepartSections.add(section);
                            }
                            ArrayList<ContactSection> staffSections = new ArrayList<ContactSection>();
                            ArrayList<Contact> staffContacts = ContactDoc.getInstance().getContactsFromCollection(contactIds);
                            ContactDoc.buildSections(staffContacts, staffSections);
                            sections.addAll(DepartSections);
                            sections.addAll(staffSections);
                            param.sourceSections = sections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(FunnelStatisticsActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            }
        });

        conditionDepartment = findViewById(R.id.condition_department);
        Drawable orgDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        orgDrawable.setBounds(0, 0, Utils.dp2px(6), Utils.dp2px(4));
        conditionDepartment.setCompoundDrawablePadding(Utils.dp2px(5));
        conditionDepartment.setCompoundDrawables(null, null, orgDrawable, null);
    }

    /**
     * Only DEFAULT items become funnel stages, in server order; SUCCESS and FAIL items are shown
     * as the win and loss texts instead, for example "Won   3".
     */
    private void showFunnelData(FunnelData funnelData) {
        List<FunnelModel> funelModelList = funnelData.getItems();
        List<FunnelModel> funelModelTemp = new ArrayList<FunnelModel>();

        for (int i = 0; i < funelModelList.size(); i++) {
            FunnelModel funelModel = funelModelList.get(i);
            if (funelModel.type.equals("DEFAULT")) {
                funelModelTemp.add(funelModel);
            }
        }

        // Empty item appended after the stages
        FunnelModel lastOne = new FunnelModel();
        lastOne.name = "";
        lastOne.count = 0;
        lastOne.percentage = 0;
        lastOne.type = "";
        lastOne.stageAmount = "";
        funelModelTemp.add(lastOne);

        layout_funnel.setFunnelList(funelModelTemp, false);


        FunnelModel successModel = findFunnelByType(funelModelList, "SUCCESS");
        FunnelModel failModel = findFunnelByType(funelModelList, "FAIL");

        String success = successModel != null ? successModel.name + "   " + successModel.count : "";
        String fail = failModel != null ? failModel.name + "   " + failModel.count : "";
        textview_funnel_wincount.setText(success);
        textview_funnel_lostcount.setText(fail);

        // Highlights the first stage after each redraw.
        layout_funnel.highLightTouch(0);
    }

    /**
     * Takes a Context, so it does not hide Activity.getIntent(); the no-argument calls in this
     * class still return the launching intent.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, FunnelStatisticsActivity.class);
    }

    /**
     * Joins full names with "、", drops the trailing separator and cuts to eight characters plus
     * "...": "Ann", "Bob", "Carol" give "Ann、Bob、Carol" (14 chars) and then "Ann、Bob、...". As a
     * side effect it colours the selector text grey for an empty list and orange otherwise.
     */
    private String buildContactNames(List<Contact> contacts) {
        final int TEXT_LIMIT = 8;
        if (contacts.isEmpty()) {
            conditionDepartment.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        conditionDepartment.setTextColor(getResources().getColor(R.color.crm_color_orange));
        final char ENUMERATION_FLAG = '、';
        StringBuilder builder = new StringBuilder();
        for (Contact c : contacts) {
            builder.append(c.getFullName());
            builder.append(ENUMERATION_FLAG);
        }
        if (builder.length() > 1) {
            if (builder.charAt(builder.length() - 1) == ENUMERATION_FLAG) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.length() > TEXT_LIMIT ? builder.subSequence(0, TEXT_LIMIT).toString() + "..." : builder.toString();
    }

    /**
     * Inverse of timeKeyToLabel; any label not listed, including "全部", maps to "ALL".
     */
    private String labelToTimeKey(String label) {
        switch (label) {
            case "上月":
                return "MONTH_LAST";
            case "本月":
                return "MONTH_THIS";
            case "上季度":
                return "QUARTER_LAST";
            case "本季度":
                return "QUARTER_THIS";
            case "上年":
                return "YEAR_LAST";
            case "本年":
                return "YEAR_THIS";
            default:
                return "ALL";
        }
    }

    /**
     * Any unknown key, including "ALL", shows as "全部", so a stale saved value still gets a valid
     * label.
     */
    private String timeKeyToLabel(String timeKey) {
        switch (timeKey) {
            case "MONTH_LAST":
                return "上月";
            case "MONTH_THIS":
                return "本月";
            case "QUARTER_LAST":
                return "上季度";
            case "QUARTER_THIS":
                return "本季度";
            case "YEAR_LAST":
                return "上年";
            case "YEAR_THIS":
                return "本年";
            default:
                return "全部";
        }
    }

    /**
     * initDepartmentSelector has to run before the scope is restored below, because restoring
     * writes into conditionDepartment.
     */
    private void initView() {
        initTimePopup();
        initDepartmentSelector();
        layout_funnel.setOnSelectListener(new FunnelView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                // Ignores taps until data has loaded; position indexes the full item list returned
                // by the server.
                if (funnelData == null || !ArrayUtils.isNotEmpty(funnelData.getItems())) {
                    return;
                }
                selectedFunnel = funnelData.getItems().get(position);
                textview_funnel_name.setText(selectedFunnel.name);
                // Shows the win rate in brackets, so a percentage of 40 appears as "(赢率40%)".
                textview_funnel_percentage.setText("(赢率" + selectedFunnel.percentage + "%)");
                textview_funnel_countnumber.setText("" + selectedFunnel.count);
                // The stage amount arrives as a string and is parsed to a double so formatAmount
                // can scale it.
                textview_funnel_stageAmount.setText(formatAmount(Double.valueOf(selectedFunnel.stageAmount)));
            }
        });
        findView(R.id.top_layout).setOnClickListener(funnelClickListener);
        textview_funnel_wincount.setOnClickListener(funnelClickListener);
        textview_funnel_lostcount.setOnClickListener(funnelClickListener);

        // A deep-link launch takes its scope from the intent and skips the scope saved in
        // preferences.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            loadScopeFromIntent();
        } else {
            final String DEPARTMENT_SEPARATOR = "、";
            String preStr = preferences.getString("funnelDepContacts", "");
            if (!TextUtils.isEmpty(preStr)) {
                // Must split on the same separator that StringUtils.join wrote when the scope
                // was saved in initDepartmentSelector.
                List<String> scopeList = Arrays.asList(preStr.split(DEPARTMENT_SEPARATOR));
                // The saved scope is appended to selectedContactIds, which is still empty at this
                // point because initView runs once from onCreate.
                selectedContactIds.addAll(Contact.toLongIds(scopeList));
                final ArrayList<Contact> fullData = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);
                conditionDepartment.setText(buildContactNames(fullData));
            }
        }
    }

    /**
     * Turns the arrow up and shows the overlay before opening the popup below divider1; both are
     * undone in the popup's dismiss listener.
     */
    @OnClick(R.id.condition_department_choosedata)
    public void condition_department_choosedata_Click() {
        condition_department_choosedata.setCompoundDrawables(null, null, arrowDrawable(R.drawable.icon_crm_arrow_up), null);
        cover_layout.setVisibility(View.VISIBLE);
        timePopupWindow.showAsDropDown(findView(R.id.divider1));
    }


}
