/*
 * Shows a dashboard of CRM cards inside layoutParent: a customer summary card that is always
 * first, followed by cards whose presence and order come from a layout model. Each card has a
 * create method, which inflates it and binds an adapter to a backing list, and a load method,
 * which fetches data for the selected contacts and shows at most three rows plus a "more" link.
 * The selected contacts and three time filters are read from per-user SharedPreferences. Data
 * loads through lazyLoad or buildLayout, and EventBus events registered in onCreate trigger
 * partial reloads, filter changes and adding, removing or reordering cards. A null card-view field
 * marks a card as absent, so every load and empty method checks it before touching that card's
 * views.
 */
package com.pelvara.app.oa.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.activity.ContractPlanListActivity;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordListActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerAmountListActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerFallActivity;
import com.pelvara.app.oa.crm.activity.PlatformCustomerInsightListActivity;
import com.pelvara.app.oa.crm.activity.PlatformOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.PlatformTourcListActivity;
import com.pelvara.app.oa.crm.activity.UnFollowCustomerListActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformOpportunityAdapter;
import com.pelvara.app.oa.crm.adapter.FallCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.FocusCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CrmNotificationFragment extends BaseLazyFragment {

    /**
     * Vertical container for every card. ButterKnife binds it in createView, and buildLayout does
     * nothing while it is still null.
     */
    @BindView(R.id.layout_parent)
    LinearLayout layoutParent;
    @BindView(R.id.iv_setting)
    View viewSetting;

    /**
     * Context from onAttach. The loading indicator is shown and hidden only when this is a
     * RootActivity; for any other context both calls do nothing.
     */
    private Context attachedContext;
    //线索
    private ClueAdapter clueAdapter;
    /**
     * These widget fields are reassigned each time createClueView runs, so they always point at
     * the most recently inflated clue card.
     */
    RecyclerView clueList;
    TextView clueEmpty, clueMore;
    //客户跟进
    RecyclerView commentCustomerList;
    TextView commentCustomerEmpty;
    TextView commentCustomerMore;
    //客户成交
    RecyclerView dealCustomerList;
    TextView dealCustomerEmpty;
    TextView dealCustomerMore;
    //回款计划
    View contractPlanTimeLayout;
    TextView contractPlanTimeText;
    RecyclerView contractPlanList;
    TextView contractPlanEmpty;
    TextView contractPlanMore;
    //未跟进客户
    View unfollowedTimeLayout;
    TextView unfollowedTimeText;
    RecyclerView unfollowedList;
    TextView unfollowedEmpty;
    TextView unfollowedMore;
    //商机提醒
    View opportunityTimeLayout;
    TextView opportunityTimeText;
    RecyclerView opportunityList;
    TextView opportunityEmpty;
    TextView opportunityMore;

    /**
     * Cached so that createView returns the same view tree when the fragment's view is created
     * again, instead of inflating and binding it a second time.
     */
    private View rootView;

    /**
     * Per-user preferences file opened in initPreferences. It holds the selected contact ids and
     * the unfollowed, contract plan and opportunity time filters.
     */
    private SharedPreferences preferences;

    /**
     * Scope for every request on this page. When it is empty, each card shows its empty or zero
     * state and no request is made.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    //关注客户
    private View focusCustomerView;
    private FocusCustomerAdapter focusCustomerAdapter;
    RecyclerView focusCustomerList;
    TextView focusCustomerEmpty;
    TextView focusCustomerMore;
    /**
     * Backing list shared with focusCustomerAdapter. loadFocusCustomers keeps at most the first
     * three customers here.
     */
    private List<CustomerModel> focusCustomers = new ArrayList<>();
    //线索
    private View clueView;
    private List<ClueModel> clues = new ArrayList<>();
    //跟进记录
    private View followRecordView;
    private CrmPlatformFollowAdapter followRecordAdapter;
    RecyclerView followRecordList;
    TextView followRecordEmpty;
    TextView followRecordMore;
    private List<CrmCommentModel> followRecords = new ArrayList<>();
    //客户跟进
    private View fallCommentView;
    private FallCustomerAdapter commentCustomerAdapter;
    private List<CustomerModel> commentCustomers = new ArrayList<>();
    //客户成交
    private View fallDealView;
    private FallCustomerAdapter dealCustomerAdapter;
    private List<CustomerModel> dealCustomers = new ArrayList<>();
    //回款计划
    private View contractPlanView;
    private ContractPlanAdapter contractPlanAdapter;
    private List<ContractPlan> contractPlans = new ArrayList<>();
    //未跟进客户
    private View unfollowedView;
    /**
     * Day window for unfollowed customers: 7, 15 or 30. It defaults to 7 when nothing is saved.
     */
    private int unfollowedTime;
    private UnFollowedCustomerAdapter unfollowedAdapter;
    private List<UnfollowedCustomerModel> unfollowedCustomers = new ArrayList<>();
    //商机
    private View opportunityView;
    /**
     * Day window for opportunities: 0, 3, 7, 15 or 30, where 0 matches the first picker choice. It
     * defaults to 0.
     */
    private int opportunityTime;
    private CrmPlatformOpportunityAdapter opportunityAdapter;
    private List<OpportunityModel> opportunities = new ArrayList<>();
    //回款计划时间配置
    private int contractPlanTime;
    //客户汇总
    private View customerSummaryView;
    /**
     * Summary widgets set in createCustomerSummaryView. The retention and follow layouts are shown
     * only for a single user contact.
     */
    View unapprovedCountLayout;
    View retentionCountLayout;
    View approvedCountLayout;
    View followCountLayout;
    TextView unapprovedCountText;
    TextView retentionCountText;
    TextView approvedCountText;
    TextView followCountText;

    //客户洞察
    private View customerInsightView;
    /**
     * Clickable stage cells. The click handler opens a stage list only when the matching text view
     * carries a tag.
     */
    View insightStage1Layout;
    View insightStage2Layout;
    View insightStage3Layout;
    View insightStage4Layout;

    /**
     * Each text view's tag holds the stage name from the last insight response. It stays null
     * until a load succeeds, so clicks before then do nothing.
     */
    TextView insightStage1Text;
    TextView insightStage2Text;
    TextView insightStage3Text;
    TextView insightStage4Text;
    TextView knowTourcText;

    /**
     * Card configuration: a list of items with id and hidden flag. It is null until setLayoutModel
     * or a layout event sets it, and lazyLoad waits while it is null.
     */
    private CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;

    /**
     * Shows the host activity's loading indicator. Every load method except loadContractPlans
     * calls this before its request, and every callback hides it on both result and error.
     */
    private void showLoading() {
        if (attachedContext instanceof RootActivity) {
            ((RootActivity) attachedContext).showLoading();
        }
    }

    private void dismissLoading() {
        if (attachedContext instanceof RootActivity) {
            ((RootActivity) attachedContext).dismissLoading();
        }
    }

    /**
     * Called by the base fragment for lazy loading. Cards cannot be filled before the layout model
     * has created them, so it only sets needsLoad in that case.
     */
    @Override
    protected void lazyLoad() {
        // Without a layout model no card views exist and every loader would return at once, so the
        // load is skipped and needsLoad is set instead.
        if (layoutModel == null) {
            needsLoad = true;
            return;
        }
        loadAllData();
    }

    /**
     * Returns the cached root if there is one. Cards are not built here: buildLayout adds them
     * only after setLayoutModel supplies a model, and it needs the layoutParent bound below.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        // Inflated without a parent because the root is handed back to the base fragment as the
        // view to use.
        rootView = inflater.inflate(R.layout.fragment_crm_notification, null);
        ButterKnife.bind(this, rootView);
        viewSetting.setOnClickListener(clickListener);
        // initPreferences needs attachedContext, which onAttach has already set because attach comes
        // before view creation.
        initPreferences();
        return rootView;
    }

    /**
     * Opens the preferences file for the signed-in user, so each account keeps its own scope and
     * filters. For user id "42" the file is "crm_platform_42". It then restores the contacts and
     * sets the filters to 7, 0 and 0 when nothing has been saved.
     */
    private void initPreferences() {
        String userId = Account.getInstance().getUserId();
        String name = "crm_platform_" + userId;
        preferences = attachedContext.getSharedPreferences(name, Context.MODE_PRIVATE);

        // Contacts must be loaded before any card loads, because every loader checks
        // selectedContacts first.
        loadSelectedContacts();

        unfollowedTime = preferences.getInt("un_follow_customer_time", 7);
        contractPlanTime = preferences.getInt("contract_plan_time", 0);
        opportunityTime = preferences.getInt("opportunity_time", 0);
    }

    /**
     * Rebuilds selectedContacts from the saved id string, which is split on "、". For example,
     * "12、34" gives ids 12 and 34, which are turned into longs and looked up in ContactDoc. The
     * list is cleared first, so calling this again after a scope change replaces the old selection
     * and does not add to it.
     */
    private void loadSelectedContacts() {
        selectedContacts.clear();
        // When nothing is saved, the scope defaults to the current user's own id.
        String ids = preferences.getString("selected_contacts", Account.getInstance().getUserId());
        // A saved empty string skips the lookup and leaves the selection empty, so every card
        // shows its empty state.
        if (!TextUtils.isEmpty(ids)) {
            List<String> list = Arrays.asList(ids.split("、"));
            List<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(list));
            selectedContacts.addAll(contacts);
        }
    }

    /**
     * One listener shared by every card and the settings icon, dispatching on view id. Each "more"
     * link opens a full list built with the same contacts and time filter as its card, so the list
     * matches the preview rows.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Settings opens the platform settings page. Scope and layout changes come back
            // through CrmPlatformScopeChangeEvent and CrmPlatformLayoutChangedEvent.
            if (v.getId() == R.id.iv_setting) {
                CrmPageUtils.openPlatformSettings(attachedContext);
            } else if (v.getId() == R.id.tv_focus_customer_more) {
                //跳转继续查看
                attachedContext.startActivity(PlatformTourcListActivity.getIntent(attachedContext, 0));
            } else if (v.getId() == R.id.tv_clue_more) {
                //跳转继续查看
                attachedContext.startActivity(PlatformTourcListActivity.getIntent(attachedContext, 1));
            } else if (v.getId() == R.id.tv_follow_record_more) {
                //跳转继续查看 跟进记录
                attachedContext.startActivity(FollowRecordListActivity.getIntent(attachedContext, selectedContacts));
            } else if (v.getId() == R.id.layout_select_unfollowed_customer_time) {
                // Opens the picker. The chosen value comes back as an OnSelectDictEvent with
                // request code 4144.
                selectUnfollowedTime();//跳转to选择未跟进时间
            } else if (v.getId() == R.id.tv_unfollowed_customer_more) {
                //跳转查看未跟进客户列表
                attachedContext.startActivity(UnFollowCustomerListActivity.getIntent(attachedContext, unfollowedTime, selectedContacts));
            } else if (v.getId() == R.id.layout_select_contract_plan_time) {

                //跳转选择回款时间
                selectContractPlanTime();
            } else if (v.getId() == R.id.tv_contract_plan_more) {
                //跳转回款计划列表
                attachedContext.startActivity(ContractPlanListActivity.getIntent(attachedContext, contractPlanTime, contractPlanTime == 0, selectedContacts));
            } else if (v.getId() == R.id.tv_fall_comment_customer_more) {
                //客户跟进
                attachedContext.startActivity(PlatformCustomerFallActivity.getIntent(attachedContext, selectedContacts, "COMMENT"));
            } else if (v.getId() == R.id.tv_fall_deal_customer_more) {
                //成交客户
                attachedContext.startActivity(PlatformCustomerFallActivity.getIntent(attachedContext, selectedContacts, "DEAL"));
            } else if (v.getId() == R.id.layout_customer_approved_count) {
                //已成单
                attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext, "已成单客户", selectedContacts, "DEAL"));
            } else if (v.getId() == R.id.layout_customer_unapproved_count) {
                //未成单
                attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext, "未成单客户", selectedContacts, "UNDEAL"));
            } else if (v.getId() == R.id.layout_customer_follow_count) {
                //联合跟进
                attachedContext.startActivity(PlatformCustomerAmountListActivity.buildIntent(attachedContext, "联合跟进客户", selectedContacts, "JOINT"));
            } else if (v.getId() == R.id.layout_customer_insight_stage1) {
                //客户洞察1段
                if (insightStage1Text.getTag() != null) {
                    // The tag is the stage name stored by loadCustomerInsight, and it is passed on
                    // as the stage to list. Without a tag the click is ignored.
                    attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(
                            attachedContext, getString(R.string.crm_customer_insight_stage1_title),
                            selectedContacts, (String) insightStage1Text.getTag()));
                }
            } else if (v.getId() == R.id.layout_customer_insight_stage2) {
                //客户洞察2段
                if (insightStage2Text.getTag() != null) {
                    // Second stage, guarded by its tag in the same way.
                    attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(
                            attachedContext, getString(R.string.crm_customer_insight_stage2_title),
                            selectedContacts, (String) insightStage2Text.getTag()));
                }
            } else if (v.getId() == R.id.layout_customer_insight_stage3) {
                //客户洞察3段
                if (insightStage3Text.getTag() != null) {
                    // Third stage, guarded by its tag in the same way.
                    attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(
                            attachedContext, getString(R.string.crm_customer_insight_stage3_title),
                            selectedContacts, (String) insightStage3Text.getTag()));
                }
            } else if (v.getId() == R.id.layout_customer_insight_stage4) {
                //客户洞察4段
                if (insightStage4Text.getTag() != null) {
                    // Fourth stage, guarded by its tag in the same way.
                    attachedContext.startActivity(PlatformCustomerInsightListActivity.buildIntent(
                            attachedContext, getString(R.string.crm_customer_insight_stage4_title),
                            selectedContacts, (String) insightStage4Text.getTag()));
                }
            } else if (v.getId() == R.id.tv_know_tourc) {
                // Opens a fixed web page in WebActivity, with a fixed title.
                WebActivity.navWebActivity(attachedContext, "https://customer-insight.example", "了解透客");
            } else if (v.getId() == R.id.layout_select_opportunity_time) {
                // Opportunity picker. The chosen value comes back with request code 4153.
                selectOpportunityTime();
            } else if (v.getId() == R.id.tv_opportunity_more) {
                // The full opportunity list uses the current opportunityTime, so it matches the
                // window shown on the card.
                attachedContext.startActivity(
                        PlatformOpportunityListActivity.buildIntent(
                                attachedContext, opportunityTime, selectedContacts));
            }
        }
    };

    //选择未跟进客户的时间
    private void selectUnfollowedTime() {
        // Choice ids 0, 1 and 2 are what onEvent turns back into 7, 15 and 30 days, so the order
        // here and that mapping must change together.
        ArrayList<DictItem> dicts = new ArrayList<>();
        dicts.add(new DictItem("最近7天", 0));
        dicts.add(new DictItem("最近15天", 1));
        dicts.add(new DictItem("最近30天", 2));

        //设置默认值
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        // Preselects the choice that matches the current window. For example, unfollowedTime 15
        // gives id 1. Any other value leaves setId uncalled.
        DictItem item = new DictItem();
        if (unfollowedTime == 7) {
            item.setId(0);
        } else if (unfollowedTime == 15) {
            item.setId(1);
        } else if (unfollowedTime == 30) {
            item.setId(2);
        }
        selectedItems.add(item);

        // Request code 4144 comes back in OnSelectDictEvent.requestCode and lets onEvent tell this
        // picker apart from the other two.
        attachedContext.startActivity(
                CrmDictsActivity.getIntent(
                        attachedContext, selectedItems, dicts,
                        true, "待跟进客户",
                        false, 4144));
    }

    //商机选择时间
    private void selectOpportunityTime() {
        // Ids 0 to 4 map to 0, 3, 7, 15 and 30 days in onEvent and getOpportunityTimeText.
        // Reordering them would change which window is saved.
        ArrayList<DictItem> dicts = new ArrayList<>();
        dicts.add(new DictItem("已到期", 0));
        dicts.add(new DictItem("未来3天", 1));
        dicts.add(new DictItem("未来7天", 2));
        dicts.add(new DictItem("未来15天", 3));
        dicts.add(new DictItem("未来30天", 4));

        //设置默认值
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem item = new DictItem();
        // Reverse mapping for the preselection. For example, opportunityTime 7 gives id 2.
        if (opportunityTime == 0) {
            item.setId(0);
        } else if (opportunityTime == 3) {
            item.setId(1);
        } else if (opportunityTime == 7) {
            item.setId(2);
        } else if (opportunityTime == 15) {
            item.setId(3);
        } else if (opportunityTime == 30) {
            item.setId(4);
        }
        selectedItems.add(item);

        // Request code 4153 routes the result to the opportunity branch of onEvent.
        attachedContext.startActivity(
                CrmDictsActivity.getIntent(
                        attachedContext, selectedItems, dicts,
                        true, "商机提醒",
                        false, 4153));
    }

    //选择回款的时间
    private void selectContractPlanTime() {
        // Ids 0 to 3 map to 0, 7, 15 and 30 days. Id 0 is the overdue choice that also turns on
        // the paid highlight.
        ArrayList<DictItem> dicts = new ArrayList<>();
        dicts.add(new DictItem("已逾期", 0));
        dicts.add(new DictItem("未来7天", 1));
        dicts.add(new DictItem("未来15天", 2));
        dicts.add(new DictItem("未来30天", 3));

        //设置默认值
        ArrayList<DictItem> selectedItems = new ArrayList<>();
        DictItem item = new DictItem();
        // Reverse mapping for the preselection. For example, contractPlanTime 30 gives id 3.
        if (contractPlanTime == 0) {
            item.setId(0);
        } else if (contractPlanTime == 7) {
            item.setId(1);
        } else if (contractPlanTime == 15) {
            item.setId(2);
        } else if (contractPlanTime == 30) {
            item.setId(3);
        }
        selectedItems.add(item);

        // Request code 4145 routes the result to the contract plan branch of onEvent.
        attachedContext.startActivity(
                CrmDictsActivity.getIntent(
                        attachedContext, selectedItems, dicts,
                        true, "回款计划",
                        false, 4145));
    }

    /**
     * Fills the clue card. It returns when the card is absent and shows the empty state without a
     * request when no contacts are selected.
     */
    private void loadClues() {
        if (clueView == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showClueEmpty();
            return;
        }

        showLoading();
        // getRecommendedClues takes no contact list. The selection only decides whether to fetch at all.
        TourcApiController.getRecommendedClues(attachedContext, new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                // The callback's first value is the clue list.
                List<ClueModel> list = (List<ClueModel>) result[0];
                // Display rule: 0 items shows only the empty text; 1 to 3 shows the list without
                // "more"; more than 3 shows the list and "more". For example, 5 clues show three
                // rows and the link.
                int len = list.size();
                if (len == 0) {
                    clueMore.setVisibility(View.GONE);
                    clueEmpty.setVisibility(View.VISIBLE);
                    clueList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    clueMore.setVisibility(View.GONE);
                    clueEmpty.setVisibility(View.GONE);
                    clueList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    clueMore.setVisibility(View.VISIBLE);
                    clueEmpty.setVisibility(View.GONE);
                    clueList.setVisibility(View.VISIBLE);
                }
                // The adapter is given the full result size, not the number of rows kept below.
                clueAdapter.setMode(len);
                // The backing list is cleared and refilled in place because the adapter holds this
                // same list. The loop stops at index 3, so 5 results copy indices 0, 1 and 2.
                clues.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    clues.add(list.get(i));
                }
                // Full refresh, because the whole backing list may have changed.
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                // On failure the error text is shown as a toast, and the card keeps whatever rows
                // it already had.
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //回款计划
    private void loadContractPlans() {
        // Fills the contract plan card with the same guards as the other loaders. Unlike them, it
        // does not call showLoading before its request.
        if (contractPlanView == null) {
            return;
        }
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showContractPlanEmpty();
            return;
        }

        // The callback is built first and passed to the request at the end of the method.
        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<ContractPlan> list = (List<ContractPlan>) result[0];
                // Same 0, 1 to 3, and more than 3 display rule as loadClues. setPlanCount gets
                // the full count.
                int len = list.size();
                if (len == 0) {
                    contractPlanMore.setVisibility(View.GONE);
                    contractPlanEmpty.setVisibility(View.VISIBLE);
                    contractPlanList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    contractPlanMore.setVisibility(View.GONE);
                    contractPlanEmpty.setVisibility(View.GONE);
                    contractPlanList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    contractPlanMore.setVisibility(View.VISIBLE);
                    contractPlanEmpty.setVisibility(View.GONE);
                    contractPlanList.setVisibility(View.VISIBLE);
                }
                contractPlanAdapter.setPlanCount(len);
                contractPlans.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    contractPlans.add(list.get(i));

                }
                contractPlanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };
        // Unpaid plans are filtered by contractPlanTime, where 0 is the overdue choice. The fixed
        // 0 and 20 are the same paging arguments the other list requests here use.
        CrmPlatformApiController.getUnpaidContractPlans(attachedContext, selectedContacts, contractPlanTime, 0, 20, callback);
    }

    //客户汇总
    private void loadCustomerSummary() {
        // Fills the summary card. With no contacts, it resets the counts to "0" and makes no
        // request.
        if (customerSummaryView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetCustomerSummary();
            return;
        }
        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                // The four counts arrive as strings in a fixed order: unapproved, retention,
                // approved, follow.
                String unapprovedCount = (String) result[0];
                String retentionCount = (String) result[1];
                String approvedCount = (String) result[2];
                String followCount = (String) result[3];

                // Unapproved and approved counts are shown for any selection.
                unapprovedCountLayout.setVisibility(View.VISIBLE);
                approvedCountLayout.setVisibility(View.VISIBLE);

                unapprovedCountText.setText(unapprovedCount);
                approvedCountText.setText(approvedCount);

                // Retention and follow counts are shown only when exactly one contact is selected
                // and it is a user; for several contacts, or one that is not a user, both are
                // hidden.
                if (selectedContacts.size() == 1 && selectedContacts.get(0).isUser()) {
                    retentionCountLayout.setVisibility(View.VISIBLE);
                    followCountLayout.setVisibility(View.VISIBLE);

                    // The cast assumes the retention text sits directly in a LinearLayout. Its
                    // margins are changed on both branches below.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            retentionCountText.getLayoutParams();
                    // A retention value of "0" means no limit: the text is smaller, gets a 3dp top
                    // margin and shows the no-limit label.
                    if (TextUtils.equals(retentionCount, "0")) {
                        //无上限
                        retentionCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        params.setMargins(Utils.dp2px(14), Utils.dp2px(3), 0, 0);
                        retentionCountText.setLayoutParams(params);
                        retentionCountText.setText("无上限");
                    } else {
                        // Restores the 16sp size and zero top margin, because the same text view
                        // may still have the no-limit style from an earlier load. Unapproved "8"
                        // with retention "20" shows "8/20".
                        retentionCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        params.setMargins(Utils.dp2px(14), 0, 0, 0);
                        retentionCountText.setLayoutParams(params);
                        retentionCountText.setText(unapprovedCount + "/" + retentionCount);
                    }
                    followCountText.setText(followCount);
                } else {
                    retentionCountLayout.setVisibility(View.GONE);
                    followCountLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };

        CrmPlatformApiController.getCustomerStats(attachedContext, selectedContacts, callback);
    }

    //客户洞察
    private void loadCustomerInsight() {
        // Fills the four insight stage cells. With no contacts, the texts are reset and no request
        // is made.
        if (customerInsightView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            resetCustomerInsight();
            return;
        }
        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                // Each map gives a stage name and a value. A "35" value shows as "35%". Items past
                // the fourth are ignored, and with fewer than four items the remaining cells keep
                // their earlier text and tag.
                List<Map> list = (List<Map>) result[0];
                int len = list.size();
                // 前四项依次对应四个洞察阶段，tag 保存阶段名
                for (int i = 0; i < len; i++) {
                    Map map = list.get(i);
                    if (i == 0) {
                        insightStage1Text.setTag(map.get("name"));
                        insightStage1Text.setText((String) map.get("value") + "%");
                    } else if (i == 1) {
                        insightStage2Text.setTag(map.get("name"));
                        insightStage2Text.setText((String) map.get("value") + "%");
                    } else if (i == 2) {
                        insightStage3Text.setTag(map.get("name"));
                        insightStage3Text.setText((String) map.get("value") + "%");
                    } else if (i == 3) {
                        insightStage4Text.setTag(map.get("name"));
                        insightStage4Text.setText((String) map.get("value") + "%");
                    }
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };

        CrmPlatformApiController.getTourcCustomerStats(attachedContext, selectedContacts, callback);
    }

    /**
     * Fills the follow-up customer card. Its 0, 1 to 3, and more than 3 display rule matches
     * loadClues.
     */
    private void loadFallCommentCustomers() {
        if (fallCommentView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showFallCommentEmpty();
            return;
        }
        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<CustomerModel> list = (List<CustomerModel>) result[0];
                int len = list.size();
                if (len == 0) {
                    commentCustomerMore.setVisibility(View.GONE);
                    commentCustomerEmpty.setVisibility(View.VISIBLE);
                    commentCustomerList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    commentCustomerMore.setVisibility(View.GONE);
                    commentCustomerEmpty.setVisibility(View.GONE);
                    commentCustomerList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    commentCustomerMore.setVisibility(View.VISIBLE);
                    commentCustomerEmpty.setVisibility(View.GONE);
                    commentCustomerList.setVisibility(View.VISIBLE);
                }

                // The adapter is given the full result size before the list is cut down to three
                // rows.
                commentCustomerAdapter.setTabIndex(len);
                commentCustomers.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    commentCustomers.add(list.get(i));
                }
                commentCustomerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };
        // "COMMENT" picks the follow-up list, which shares getCustomerStatistics with the deal list.
        CrmPlatformApiController.getCustomerStatistics(attachedContext, selectedContacts, "COMMENT", 0, 20, callback);
    }

    /**
     * Fills the deal customer card. It works like loadFallCommentCustomers but reads and writes
     * the deal fields.
     */
    private void loadFallDealCustomers() {
        if (fallDealView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showFallDealEmpty();
            return;
        }
        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<CustomerModel> list = (List<CustomerModel>) result[0];
                int len = list.size();
                if (len == 0) {
                    dealCustomerMore.setVisibility(View.GONE);
                    dealCustomerEmpty.setVisibility(View.VISIBLE);
                    dealCustomerList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    dealCustomerMore.setVisibility(View.GONE);
                    dealCustomerEmpty.setVisibility(View.GONE);
                    dealCustomerList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    dealCustomerMore.setVisibility(View.VISIBLE);
                    dealCustomerEmpty.setVisibility(View.GONE);
                    dealCustomerList.setVisibility(View.VISIBLE);
                }

                // Full result size again, before the list is cut down to three rows.
                dealCustomerAdapter.setTabIndex(len);
                dealCustomers.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    dealCustomers.add(list.get(i));
                }
                dealCustomerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };
        // "DEAL" selects the deal list from the same endpoint the follow-up card uses with
        // "COMMENT".
        CrmPlatformApiController.getCustomerStatistics(attachedContext, selectedContacts, "DEAL", 0, 20, callback);
    }

    /**
     * Fills the focus customer card. It is part of the customer resource group and is only loaded
     * when that group's views exist.
     */
    private void loadFocusCustomers() {
        if (focusCustomerView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showFocusCustomerEmpty();
            return;
        }
        showLoading();
        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<CustomerModel> list = (List<CustomerModel>) result[0];

                int len = list.size();
                if (len == 0) {
                    focusCustomerMore.setVisibility(View.GONE);
                    focusCustomerEmpty.setVisibility(View.VISIBLE);
                    focusCustomerList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    focusCustomerEmpty.setVisibility(View.GONE);
                    focusCustomerMore.setVisibility(View.GONE);
                    focusCustomerList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    focusCustomerEmpty.setVisibility(View.GONE);
                    focusCustomerMore.setVisibility(View.VISIBLE);
                    focusCustomerList.setVisibility(View.VISIBLE);
                }
                // The adapter receives the full result size; focusCustomers keeps only the first
                // three below.
                focusCustomerAdapter.setTabIndex(len);
                focusCustomers.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    focusCustomers.add(list.get(i));
                }
                focusCustomerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };

        // getTopKCustomers takes no contact list either. The selection only gates the request.
        TourcApiController.getTopKCustomers(attachedContext, callback);
    }

    //跟进记录
    private void loadFollowRecords() {
        // Fills the follow record card with the same guards and three-row rule as the other list
        // cards.
        if (followRecordView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showFollowRecordEmpty();
            return;
        }

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<CrmCommentModel> list = (List<CrmCommentModel>) result[0];

                int len = list.size();
                if (len == 0) {
                    followRecordMore.setVisibility(View.GONE);
                    followRecordEmpty.setVisibility(View.VISIBLE);
                    followRecordList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    followRecordEmpty.setVisibility(View.GONE);
                    followRecordMore.setVisibility(View.GONE);
                    followRecordList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    followRecordEmpty.setVisibility(View.GONE);
                    followRecordMore.setVisibility(View.VISIBLE);
                    followRecordList.setVisibility(View.VISIBLE);
                }

                // The full count goes to the adapter; followRecords keeps at most three entries.
                followRecordAdapter.setTotalCount(len);
                followRecords.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    followRecords.add(list.get(i));
                }
                followRecordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };

        // The indicator is shown just before the request is issued, after the callback has been
        // built.
        showLoading();
        CrmPlatformApiController.getCommentFeed(attachedContext, selectedContacts, 0, 20, callback);
    }

    //未跟进客户
    private void loadUnfollowedCustomers() {
        // Fills the unfollowed customer card, filtered by the saved day window.
        if (unfollowedView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showUnfollowedEmpty();
            return;
        }
        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<UnfollowedCustomerModel> list = (List<UnfollowedCustomerModel>) result[0];

                int len = list.size();
                if (len == 0) {
                    unfollowedMore.setVisibility(View.GONE);
                    unfollowedEmpty.setVisibility(View.VISIBLE);
                    unfollowedList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    unfollowedMore.setVisibility(View.GONE);
                    unfollowedEmpty.setVisibility(View.GONE);
                    unfollowedList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    unfollowedMore.setVisibility(View.VISIBLE);
                    unfollowedEmpty.setVisibility(View.GONE);
                    unfollowedList.setVisibility(View.VISIBLE);
                }

                // setDayFilter receives the result size, not unfollowedTime.
                unfollowedAdapter.setDayFilter(len);
                unfollowedCustomers.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    unfollowedCustomers.add(list.get(i));
                }
                unfollowedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }
        };

        // unfollowedTime (7, 15 or 30) is sent as the day filter, so a change from the picker only
        // takes effect through this reload.
        CrmPlatformApiController.getUnfollowedCustomers(attachedContext,
                selectedContacts, unfollowedTime, 0, 20, callback);
    }

    //商机
    private void loadOpportunities() {
        // Fills the opportunity card, filtered by opportunityTime.
        if (opportunityView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showOpportunityEmpty();
            return;
        }

        showLoading();

        CrmApiCallback callback = new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(attachedContext, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                dismissLoading();
                List<OpportunityModel> list = (List<OpportunityModel>) result[0];

                int len = list.size();
                if (len == 0) {
                    opportunityMore.setVisibility(View.GONE);
                    opportunityEmpty.setVisibility(View.VISIBLE);
                    opportunityList.setVisibility(View.GONE);
                } else if (len <= 3) {
                    opportunityMore.setVisibility(View.GONE);
                    opportunityEmpty.setVisibility(View.GONE);
                    opportunityList.setVisibility(View.VISIBLE);
                } else if (len > 3) {
                    opportunityMore.setVisibility(View.VISIBLE);
                    opportunityEmpty.setVisibility(View.GONE);
                    opportunityList.setVisibility(View.VISIBLE);
                }

                // The full count goes to the adapter before the list is cut down to three rows.
                opportunityAdapter.setTotalCount(len);
                opportunities.clear();
                for (int i = 0; i < len; i++) {
                    if (i == 3) {
                        break;
                    }
                    opportunities.add(list.get(i));
                }
                opportunityAdapter.notifyDataSetChanged();
            }
        };

        // Undone opportunities within opportunityTime days. The value 0 is the first picker
        // choice.
        CrmPlatformApiController.getUndoneOpportunities(attachedContext,
                selectedContacts, opportunityTime, 0, 20, callback);
    }

    /**
     * The insight, focus customer and clue cards form one layout item (id 1), so they are always
     * loaded together.
     */
    private void loadCustomerResource() {
        loadCustomerInsight();
        loadFocusCustomers();
        loadClues();
    }

    /**
     * Puts every card into its empty or zero state. Each called method checks its own view, so
     * absent cards are skipped.
     */
    private void showAllEmpty() {
        resetCustomerSummary();
        resetCustomerInsight();
        showFocusCustomerEmpty();
        showClueEmpty();
        showFollowRecordEmpty();
        showContractPlanEmpty();
        showFallCommentEmpty();
        showFallDealEmpty();
        showUnfollowedEmpty();
        showOpportunityEmpty();
    }

    //线索
    private void showClueEmpty() {
        // Absent cards have stale or null widget fields, so the view field is checked before they
        // are touched.
        if (clueView == null) {
            return;
        }

        clueEmpty.setVisibility(View.VISIBLE);
        clueMore.setVisibility(View.GONE);
        clueList.setVisibility(View.GONE);
    }

    //回款计划
    private void showContractPlanEmpty() {
        if (contractPlanView == null) {
            return;
        }

        contractPlanEmpty.setVisibility(View.VISIBLE);
        contractPlanMore.setVisibility(View.GONE);
        contractPlanList.setVisibility(View.GONE);
    }

    /**
     * Sets each count text to "0". It does not change the visibility of the retention and follow
     * layouts, which keep whatever the last load set.
     */
    private void resetCustomerSummary() {
        if (customerSummaryView == null) {
            return;
        }
        approvedCountText.setText("0");
        retentionCountText.setText("0");
        unapprovedCountText.setText("0");
        followCountText.setText("0");
    }

    /**
     * Sets each stage text to "0", without a "%" sign. The tags are left as they were, so clicks
     * still use the stage names from the last load.
     */
    private void resetCustomerInsight() {
        if (customerInsightView == null) {
            return;
        }
        insightStage1Text.setText("0");
        insightStage2Text.setText("0");
        insightStage3Text.setText("0");
        insightStage4Text.setText("0");
    }

    private void showFollowRecordEmpty() {
        if (followRecordView == null) {
            return;
        }

        followRecordEmpty.setVisibility(View.VISIBLE);
        followRecordMore.setVisibility(View.GONE);
        followRecordList.setVisibility(View.GONE);
    }

    //客户跟进
    private void showFallCommentEmpty() {
        if (fallCommentView == null) {
            return;
        }

        commentCustomerEmpty.setVisibility(View.VISIBLE);
        commentCustomerMore.setVisibility(View.GONE);
        commentCustomerList.setVisibility(View.GONE);
    }

    //客户成交
    private void showFallDealEmpty() {
        if (fallDealView == null) {
            return;
        }

        dealCustomerEmpty.setVisibility(View.VISIBLE);
        dealCustomerMore.setVisibility(View.GONE);
        dealCustomerList.setVisibility(View.GONE);
    }

    //未跟进客户
    private void showUnfollowedEmpty() {
        if (unfollowedView == null) {
            return;
        }

        unfollowedEmpty.setVisibility(View.VISIBLE);
        unfollowedMore.setVisibility(View.GONE);
        unfollowedList.setVisibility(View.GONE);
    }

    //关注客户
    private void showFocusCustomerEmpty() {
        if (focusCustomerView == null) {
            return;
        }

        focusCustomerEmpty.setVisibility(View.VISIBLE);
        focusCustomerMore.setVisibility(View.GONE);
        focusCustomerList.setVisibility(View.GONE);
    }

    private void showOpportunityEmpty() {
        if (opportunityView == null) {
            return;
        }

        opportunityEmpty.setVisibility(View.VISIBLE);
        opportunityMore.setVisibility(View.GONE);
        opportunityList.setVisibility(View.GONE);
    }


    /**
     * Entry point for a full refresh. An empty selection shows every card empty without requests;
     * otherwise each loader runs and still returns early if its card is absent.
     */
    private void loadAllData() {
        if (!ArrayUtils.isNotEmpty(selectedContacts)) {
            showAllEmpty();
        } else {
            loadCustomerSummary();
            loadCustomerResource();
            loadFollowRecords();
            loadContractPlans();
            loadFallCommentCustomers();
            loadFallDealCustomers();
            loadUnfollowedCustomers();
            loadOpportunities();
        }
    }

    /**
     * Handles a picker result, told apart by request code. Each branch maps the chosen id to a day
     * window, saves it, updates the card label and reloads that card. For example, code 4144 with
     * id 1 sets unfollowedTime to 15.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4144) {
            // Only the first selected item is used, so the picker must return at least one.
            DictItem item = event.selectedItems.get(0);
            if (item.getId() == 0) {
                unfollowedTime = 7;
            } else if (item.getId() == 1) {
                unfollowedTime = 15;
            } else if (item.getId() == 2) {
                unfollowedTime = 30;
            }
            // Saved so initPreferences restores the same window the next time the view is created.
            preferences.edit().putInt("un_follow_customer_time", unfollowedTime).apply();
            unfollowedTimeText.setText(item.getName());

            //查看未跟进客户
            loadUnfollowedCustomers();
        } else if (event.requestCode == 4145) {
            DictItem item = event.selectedItems.get(0);
            // Overdue (id 0) turns on the paid highlight, and any future window turns it off. This
            // is the same rule createContractPlanView applies when the card is built.
            if (item.getId() == 0) {
                contractPlanTime = 0;
                contractPlanAdapter.setShowPaidHighlight(true);
            } else if (item.getId() == 1) {
                contractPlanTime = 7;
                contractPlanAdapter.setShowPaidHighlight(false);
            } else if (item.getId() == 2) {
                contractPlanTime = 15;
                contractPlanAdapter.setShowPaidHighlight(false);
            } else if (item.getId() == 3) {
                contractPlanTime = 30;
                contractPlanAdapter.setShowPaidHighlight(false);
            }
            // Saved before reloading, so a rebuilt card shows the same window.
            preferences.edit().putInt("contract_plan_time", contractPlanTime).apply();

            //查看回款计划
            if (contractPlanTime == 0) {
                // Orange marks the overdue window. Other windows use the neutral grey, the same as
                // when the card is created.
                contractPlanTimeText.setTextColor(
                        getResources().getColor(R.color.crm_color_orange));
            } else {
                contractPlanTimeText.setTextColor(
                        getResources().getColor(R.color.color_666666));
            }
            contractPlanTimeText.setText(item.getName());
            // Reloads the card with the new window.
            loadContractPlans();
        } else if (event.requestCode == 4153) {
            DictItem item = event.selectedItems.get(0);
            // Ids 0 to 4 become 0, 3, 7, 15 and 30 days, matching the order of choices in
            // selectOpportunityTime.
            if (item.getId() == 0) {
                opportunityTime = 0;
            } else if (item.getId() == 1) {
                opportunityTime = 3;
            } else if (item.getId() == 2) {
                opportunityTime = 7;
            } else if (item.getId() == 3) {
                opportunityTime = 15;
            } else if (item.getId() == 4) {
                opportunityTime = 30;
            }
            // Saved so getOpportunityTimeText shows this window when the card is created again.
            preferences.edit().putInt("opportunity_time", opportunityTime).apply();
            opportunityTimeText.setText(item.getName());

            loadOpportunities();
        }
    }

    /**
     * Removes the cards of every hidden item and sets their fields to null, so loaders and empty
     * methods skip them afterwards. Item ids: 1 is the three-view customer resource group, 2
     * follow records, 3 contract plans, 4 follow-up customers, 5 unfollowed, 6 deal customers, 7
     * opportunities. The summary card is never removed. It expects layoutModel to be set.
     */
    public void removeHiddenViews() {

        List<CrmPlatformItem> list = layoutModel.item;
        if (ArrayUtils.isNotEmpty(list)) {
            for (CrmPlatformItem item : list) {
                if (item.hidden == 1) {
                    // The three resource views are removed as a group, and only when all three are
                    // present.
                    if (item.id == 1) {
                        // 客户资源
                        if (customerInsightView != null && focusCustomerView != null && clueView != null) {
                            layoutParent.removeView(customerInsightView);
                            layoutParent.removeView(focusCustomerView);
                            layoutParent.removeView(clueView);
                            customerInsightView = null;
                            focusCustomerView = null;
                            clueView = null;
                        }
                    }
                    if (item.id == 2) {
                        //跟进记录
                        if (followRecordView != null) {
                            layoutParent.removeView(followRecordView);
                            followRecordView = null;
                        }
                    }
                    if (item.id == 3) {
                        //回款计划
                        if (contractPlanView != null) {
                            layoutParent.removeView(contractPlanView);
                            contractPlanView = null;
                        }
                    }
                    if (item.id == 4) {
                        //客户跟进
                        if (fallCommentView != null) {
                            layoutParent.removeView(fallCommentView);
                            fallCommentView = null;
                        }

                    }
                    if (item.id == 6) {
                        //成交客户
                        if (fallDealView != null) {
                            layoutParent.removeView(fallDealView);
                            fallDealView = null;
                        }
                    }
                    if (item.id == 5) {
                        //未跟进客户
                        if (unfollowedView != null) {
                            layoutParent.removeView(unfollowedView);
                            unfollowedView = null;
                        }
                    }

                    if (item.id == 7) {
                        //商机提醒
                        if (opportunityView != null) {
                            layoutParent.removeView(opportunityView);
                            opportunityView = null;
                        }
                    }

                }
            }
        }

    }

    /**
     * Puts visible cards in the order of the model's visible items. The card at rank i goes to
     * child i + 1, with two extra places after the three-view resource group. For example, visible
     * order [2, 1, 3] ends as summary, follow records, insight, focus, clue, contract plans.
     */
    public void reorderViews() {
        List<CrmPlatformItem> list = layoutModel.item;
        if (!ArrayUtils.isNotEmpty(list)) {
            return;
        }
        // Hidden items are dropped first, so ranks count only cards that are shown.
        List<CrmPlatformItem> tempList = new ArrayList<>();
        for (CrmPlatformItem item : list) {
            if (item.hidden == 0) {
                tempList.add(item);
            }
        }
        int len = tempList.size();
        for (int i = 0; i < len; i++) {
            CrmPlatformItem item = tempList.get(i);

            // i + 1：第 0 个子视图固定为客户汇总
            if (item.id == 1) {
                // The resource group moves as a block. Its three views are removed and added back
                // one after another, so they stay next to each other.
                int index = layoutParent.indexOfChild(customerInsightView);
                if (index != (i + 1)) {
                    layoutParent.removeView(customerInsightView);
                    layoutParent.removeView(focusCustomerView);
                    layoutParent.removeView(clueView);
                    layoutParent.addView(customerInsightView, (i + 1));
                    layoutParent.addView(focusCustomerView, (i + 2));
                    layoutParent.addView(clueView, (i + 3));
                }

            } else if (item.id == 2) {
                // Single-view cards are placed by moveView, which accounts for the resource
                // group's extra children.
                moveView(i, followRecordView);
            } else if (item.id == 3) {
                moveView(i, contractPlanView);
            } else if (item.id == 4) {
                moveView(i, fallCommentView);
            } else if (item.id == 6) {
                moveView(i, fallDealView);
            } else if (item.id == 5) {
                moveView(i, unfollowedView);
            } else if (item.id == 7) {
                moveView(i, opportunityView);
            }
        }

    }

    // 客户资源占三个子视图，排在其后的视图下标需再加 2
    private void moveView(int i, View view) {
        // If the resource group exists and sits before this view, the target is i + 3. For
        // example, rank 2 after the group goes to child 5. Otherwise, such as when the group is
        // absent or comes later, the target is i + 1. The view is moved only when it is not
        // already there.
        if (customerInsightView != null && layoutParent.indexOfChild(customerInsightView) <= layoutParent.indexOfChild(view)) {
            if (layoutParent.indexOfChild(view) != (i + 1 + 2)) {
                layoutParent.removeView(view);
                layoutParent.addView(view, (i + 1 + 2));
            }
        } else {
            if (layoutParent.indexOfChild(view) != (i + 1)) {
                layoutParent.removeView(view);
                layoutParent.addView(view, (i + 1));
            }
        }
    }

    /**
     * Public entry for the host. It stores the model and rebuilds every card. firstEnter and
     * isReload only decide whether buildLayout loads data at once.
     */
    public void setLayoutModel(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel, boolean firstEnter, boolean isReload) {
        this.layoutModel = layoutModel;
        buildLayout(firstEnter, isReload);
    }

    /**
     * Adds cards for visible items that are not present yet. Each new card is appended at the end
     * of layoutParent and loaded right away; cards already present are left untouched and not
     * reloaded.
     */
    public void addShownViews() {

        List<CrmPlatformItem> list = layoutModel.item;
        if (ArrayUtils.isNotEmpty(list)) {
            for (CrmPlatformItem item : list) {
                if (item.hidden == 0) {

                    //判断view是否存在,不存在就加入view并load数据
                    if (item.id == 1) {
                        //客户资源
                        if (customerInsightView == null && focusCustomerView == null && clueView == null) {
                            addCustomerResourceViews();
                            loadCustomerResource();
                        }
                    } else if (item.id == 2) {
                        //跟进记录
                        if (followRecordView == null) {
                            // Appended at the end, not at its rank; its position changes only when
                            // reorderViews runs.
                            followRecordView = createFollowRecordView();
                            layoutParent.addView(followRecordView);
                            loadFollowRecords();
                        }
                    } else if (item.id == 3) {
                        //回款计划
                        if (contractPlanView == null) {
                            contractPlanView = createContractPlanView();
                            layoutParent.addView(contractPlanView);
                            loadContractPlans();
                        }
                    } else if (item.id == 4) {
                        //客户跟进
                        if (fallCommentView == null) {
                            fallCommentView = createFallCommentView();
                            layoutParent.addView(fallCommentView);
                            loadFallCommentCustomers();
                        }
                    } else if (item.id == 6) {
                        //成交客户
                        if (fallDealView == null) {
                            fallDealView = createFallDealView();
                            layoutParent.addView(fallDealView);
                            loadFallDealCustomers();
                        }
                    } else if (item.id == 5) {
                        //未跟进客户
                        if (unfollowedView == null) {
                            unfollowedView = createUnfollowedView();
                            layoutParent.addView(unfollowedView);
                            loadUnfollowedCustomers();
                        }
                    } else if (item.id == 7) {
                        //商机提醒
                        if (opportunityView == null) {
                            opportunityView = createOpportunityView();
                            layoutParent.addView(opportunityView);
                            loadOpportunities();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every card from the layout model. It needs both the model and the bound
     * layoutParent, so a model set before createView is stored but builds nothing.
     */
    private void buildLayout(boolean firstEnter, boolean isReload) {
        if (layoutModel == null || layoutParent == null) {
            return;
        }

        //移除所有布局
        layoutParent.removeAllViews();


        // All card fields are set to null, so the guards treat every card as absent until it is
        // created again in this pass.
        customerSummaryView = customerInsightView = focusCustomerView = clueView = followRecordView
                = contractPlanView = fallCommentView = fallDealView = unfollowedView = opportunityView = null;

        // The summary card is always child 0. reorderViews and moveView rely on this when they
        // compute i + 1.
        customerSummaryView = createCustomerSummaryView();
        layoutParent.addView(customerSummaryView);

        // Visible cards are created in the model's item order; hidden items and unknown ids add
        // nothing.
        List<CrmPlatformItem> list = layoutModel.item;
        if (ArrayUtils.isNotEmpty(list)) {
            for (CrmPlatformItem item : list) {
                if (item.hidden == 0) {
                    if (item.id == 1) {
                        //客户资源
                        addCustomerResourceViews();
                    } else if (item.id == 2) {
                        //跟进记录
                        followRecordView = createFollowRecordView();
                        layoutParent.addView(followRecordView);
                    } else if (item.id == 3) {
                        //回款计划
                        contractPlanView = createContractPlanView();
                        layoutParent.addView(contractPlanView);
                    } else if (item.id == 4) {
                        //客户跟进
                        fallCommentView = createFallCommentView();
                        layoutParent.addView(fallCommentView);
                    } else if (item.id == 6) {
                        //成交客户
                        fallDealView = createFallDealView();
                        layoutParent.addView(fallDealView);

                    } else if (item.id == 5) {
                        //未跟进客户
                        unfollowedView = createUnfollowedView();
                        layoutParent.addView(unfollowedView);
                    } else if (item.id == 7) {
                        //商机提醒
                        opportunityView = createOpportunityView();
                        layoutParent.addView(opportunityView);
                    }
                }
            }
        }


        // Data loads here only on a first entry while the page is visible and not reloading.
        // Otherwise needsLoad is left as it is, and the load is left to lazyLoad.
        if (isVisibleToUser && firstEnter && !isReload) {
            loadAllData();
            // Cleared after the immediate load.
            needsLoad = false;
        }

    }

    /**
     * Label for a saved opportunity window, matching the picker's choices. Any value not listed
     * gets the same label as 0.
     */
    private String getOpportunityTimeText(int time) {
        if (time == 0) {
            return "已到期";
        } else if (time == 3) {
            return "未来3天";
        } else if (time == 7) {
            return "未来7天";
        } else if (time == 15) {
            return "未来15天";
        } else if (time == 30) {
            return "未来30天";
        }
        return "已到期";
    }

    /**
     * Label for a saved contract plan window. Unknown values fall back to the overdue label, the
     * same as 0.
     */
    private String getContractPlanTimeText(int time) {
        if (time == 0) {
            return "已逾期";
        } else if (time == 7) {
            return "未来7天";
        } else if (time == 15) {
            return "未来15天";
        } else if (time == 30) {
            return "未来30天";
        }
        return "已逾期";
    }

    /**
     * Label for the unfollowed window. Unknown values fall back to the 7-day label, which matches
     * the saved default of 7.
     */
    private String getUnfollowedTimeText(int time) {
        if (time == 7) {
            return "最近7天";
        } else if (time == 15) {
            return "最近15天";
        } else if (time == 30) {
            return "最近30天";
        }
        return "最近7天";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // attachedContext is used for all inflation, navigation, toasts and the loading indicator.
        attachedContext = context;
    }

    /**
     * Registered here and unregistered in onDestroy, so events keep arriving while the view is
     * destroyed and created again within one fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * An approval changes customer counts, so only the summary reloads.
     */
    public void onEvent(DealCrmApprovalEvent event) {
        //处理审批事件，刷新客户汇总
        loadCustomerSummary();
    }


    /**
     * A changed customer affects its follow records and unfollowed status, so those two cards
     * reload.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        loadFollowRecords();
        loadUnfollowedCustomers();
    }

    /**
     * A change of owner moves customers between scopes, so the summary, unfollowed and contract
     * plan cards reload.
     */
    public void onEvent(OnOwnerChangedEvent event) {
        loadCustomerSummary();
        loadUnfollowedCustomers();
        loadContractPlans();
    }

    /**
     * Same refresh set as an owner change.
     */
    public void onEvent(OnPutCustomerToOpenseaEvent event) {
        loadCustomerSummary();
        loadUnfollowedCustomers();
        loadContractPlans();
    }

    /**
     * Same refresh set as an owner change.
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        loadCustomerSummary();
        loadUnfollowedCustomers();
        loadContractPlans();
    }

    //更新跟进记录
    public void onEvent(OnCreateEvent event) {
        // Type 1 refreshes only the summary. Types 5, 6 and 7 refresh follow records, unfollowed
        // and follow-up customers. Other types are ignored.
        if (event.type == 1) {
            loadCustomerSummary();
        } else if (event.type == 7) {
            loadFollowRecords();
            loadUnfollowedCustomers();
            loadFallCommentCustomers();
        } else if (event.type == 5) {
            loadFollowRecords();
            loadUnfollowedCustomers();
            loadFallCommentCustomers();
        } else if (event.type == 6) {
            loadFollowRecords();
            loadUnfollowedCustomers();
            loadFallCommentCustomers();
        }
    }

    /**
     * Deletes of type 3 or 4 refresh follow records only. Other types are ignored.
     */
    public void onEvent(OnDeleteEvent event) {
        if (event.type == 3) {
            loadFollowRecords();
        } else if (event.type == 4) {
            loadFollowRecords();
        }
    }

    /**
     * Any contract plan change reloads that card with the current window.
     */
    public void onEvent(OnContractPlanChangedEvent event) {

        loadContractPlans();
    }

    /**
     * Flag 2 marks the clue with the matching id as called and redraws only that row. Only the
     * clues shown, at most three, are searched, and the search stops at the first match.
     */
    public void onEvent(OnContactSalesLeadEvent event) {
        if (event.flag == 2) {
            int len = clues.size();
            for (int i = 0; i < len; i++) {
                ClueModel model = clues.get(i);
                if (TextUtils.equals(event.mClueId, model.clueId)) {
                    model.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    //人员调整
    public void onEvent(CrmPlatformScopeChangeEvent event) {
        // The contacts must be reread before loadAllData, since every loader checks
        // selectedContacts.
        loadSelectedContacts();
        loadAllData();
    }

    /**
     * Only layout models with id 2 are used; others are ignored. operateFlag 3 removes hidden
     * cards, 2 adds newly shown cards and 4 reorders. Any other flag just stores the model.
     */
    public void onEvent(CrmPlatformLayoutChangedEvent event) {

        CrmPlatformLayoutApi.CrmPlatformLayoutModel model = event.layoutModel;
        if (model != null && model.id == 2) {
            // The model is replaced before the operation, because each operation reads
            // layoutModel.item.
            layoutModel = event.layoutModel;

            if (event.operateFlag == 3) {
                removeHiddenViews();
            } else if (event.operateFlag == 2) {
                addShownViews();
            } else if (event.operateFlag == 4) {
                reorderViews();
            }

        }
    }

    /**
     * Any opportunity change reloads the opportunity card with the current window.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadOpportunities();
    }

    //客户跟进view
    private View createFallCommentView() {
        // Inflated with layoutParent as parent but not attached, so the view gets the parent's
        // layout params. setCardMargins needs those params, and buildLayout or addShownViews
        // attaches the view.
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_fall_comment_customer, layoutParent, false);

        setCardMargins(containerView);

        commentCustomerList = containerView.findViewById(R.id.rv_fall_comment_customer);
        commentCustomerEmpty = containerView.findViewById(R.id.tv_fall_comment_customer_empty);
        commentCustomerMore = containerView.findViewById(R.id.tv_fall_comment_customer_more);
        commentCustomerMore.setOnClickListener(clickListener);

        commentCustomerList.setLayoutManager(new LinearLayoutManager(attachedContext));
        // The adapter shares commentCustomers, which loadFallCommentCustomers refills in place.
        // The deal card passes 0 here instead of 1.
        commentCustomerAdapter = new FallCustomerAdapter(attachedContext, commentCustomers, 1);

        commentCustomerAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Click positions index the shown backing list, which holds at most three
                // customers.
                CustomerModel model = commentCustomers.get(position);
                CustomerDetailActivity.navToCustomerDetail(attachedContext, model.getId());
            }
        });

        commentCustomerList.setAdapter(commentCustomerAdapter);

        return containerView;
    }

    //成交客户
    private View createFallDealView() {
        // Same structure as the follow-up card, bound to the deal fields.
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_fall_deal_customer, layoutParent, false);

        setCardMargins(containerView);

        dealCustomerList = containerView.findViewById(R.id.rv_fall_deal_customer);
        dealCustomerEmpty = containerView.findViewById(R.id.tv_fall_deal_customer_empty);
        dealCustomerMore = containerView.findViewById(R.id.tv_fall_deal_customer_more);
        dealCustomerMore.setOnClickListener(clickListener);

        dealCustomerList.setLayoutManager(new LinearLayoutManager(attachedContext));
        // Shares dealCustomers with its loader and passes 0 where the follow-up card passes 1.
        dealCustomerAdapter = new FallCustomerAdapter(attachedContext, dealCustomers, 0);

        dealCustomerAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerModel model = dealCustomers.get(position);
                CustomerDetailActivity.navToCustomerDetail(attachedContext, model.getId());
            }
        });

        dealCustomerList.setAdapter(dealCustomerAdapter);

        return containerView;

    }

    //关注客户view
    private View createFocusCustomerView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_focus_customer, layoutParent, false);

        setCardMargins(containerView);

        focusCustomerList = containerView.findViewById(R.id.rv_focus_customer);
        focusCustomerEmpty = containerView.findViewById(R.id.tv_focus_customer_empty);
        focusCustomerMore = containerView.findViewById(R.id.tv_focus_customer_more);
        focusCustomerMore.setOnClickListener(clickListener);

        focusCustomerList.setLayoutManager(new LinearLayoutManager(attachedContext));
        // Bound to focusCustomers, which loadFocusCustomers refills in place.
        focusCustomerAdapter = new FocusCustomerAdapter(attachedContext, focusCustomers);
        focusCustomerList.setAdapter(focusCustomerAdapter);

        focusCustomerAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Logs a statistics event before opening the customer detail.
                PelvaraAgent.trackEvent("M10602");

                CustomerModel model = focusCustomers.get(position);
                CustomerDetailActivity.navToCustomerDetail(attachedContext, model.getId());
            }
        });

        return containerView;
    }

    //线索view
    private View createClueView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_sales_lead, layoutParent, false);

        setCardMargins(containerView);

        clueList = containerView.findViewById(R.id.rv_clue);
        clueEmpty = containerView.findViewById(R.id.tv_clue_empty);
        clueMore = containerView.findViewById(R.id.tv_clue_more);
        clueMore.setOnClickListener(clickListener);

        clueList.setLayoutManager(new LinearLayoutManager(attachedContext));
        // Bound to clues, which loadClues refills and the OnContactSalesLeadEvent handler updates
        // in place.
        clueAdapter = new ClueAdapter(attachedContext, clues);
        clueAdapter.setViewType(20);
        clueAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClueModel clue = clues.get(position);
                // Opens clue detail for the clicked clue id.
                Intent intent = ClueDetailActivity.getIntent(attachedContext, clue.clueId, 0);
                attachedContext.startActivity(intent);
            }
        });
        clueList.setAdapter(clueAdapter);

        return containerView;
    }

    //跟进记录view
    private View createFollowRecordView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_follow_record, layoutParent, false);

        setCardMargins(containerView);

        followRecordList = containerView.findViewById(R.id.rv_follow_record);
        followRecordEmpty = containerView.findViewById(R.id.tv_follow_record_empty);
        followRecordMore = containerView.findViewById(R.id.tv_follow_record_more);
        followRecordMore.setOnClickListener(clickListener);

        followRecordList.setLayoutManager(new LinearLayoutManager(attachedContext));
        followRecordAdapter = new CrmPlatformFollowAdapter(attachedContext, followRecords);
        followRecordAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Routes by sub type. 10, 12 and 14 open other modules through Router URLs; 11, 13
                // and 15 open report, schedule and approval screens; 0 to 4 open the follow record
                // detail. Any other sub type does nothing.
                CrmCommentModel model = followRecords.get(position);
                int subType = model.getSubType();
                if (subType == 10) {
                    // 外勤签到
                    final Router.Builder routerBuilder = new Router.Builder();
                    routerBuilder.setContext(attachedContext);
                    routerBuilder.setUrl("wbg://outdoor/detail");
                    // Sign-in detail is addressed through the router by the record's sub id.
                    routerBuilder.setId(String.valueOf(model.getSubId()));
                    routerBuilder.open();
                } else if (subType == 11) {
                    // 汇报
                    ReportDetailActivity.runActivity(attachedContext, String.valueOf(model.getSubId()));

                } else if (subType == 12) {
                    // 任务
                    Router.Builder builder = new Router.Builder();
                    builder.setContext(attachedContext);
                    builder.setUrl("wbg://task/detail");
                    // Task detail takes the sub id as its router id.
                    builder.setId(Long.toString(model.getSubId()));
                    builder.open();

                } else if (subType == 13) {
                    // 日程
                    ScheduleDetailActivity.navScheduleDetailActivity(attachedContext, String.valueOf(model.getSubId()));

                } else if (subType == 14) {
                    // 项目
                    final Router.Builder routerBuilder = new Router.Builder();
                    routerBuilder.setContext(attachedContext);
                    routerBuilder.setUrl("wbg://project/detail");
                    // Unlike the other routes, the project id is passed as a named parameter and
                    // not through setId.
                    routerBuilder.putParam("projectId", String.valueOf(model.getSubId()));
                    routerBuilder.open();

                } else if (subType == 15) {
                    // 审批
                    String uri = "";
                    String id = "";
                    try {
                        JSONObject obj = new JSONObject(model.getContent());
                        uri = obj.optString("approvalType");
                        id = obj.optString("id");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only "reimburse" goes to the reimbursement screen; every other type,
                    // including an empty one, goes to approval detail.
                    if ("reimburse".equals(uri)) {
                        ReimburseDetailActivity.navReimburseDetailActivity(attachedContext, id, uri);
                    } else {
                        ApprovalDetailActivity.navApprovalDetailActivity(attachedContext, id, uri);
                    }
                } else if (subType == 0 ||
                        subType == 2 ||
                        subType == 1 ||
                        subType == 3 ||
                        subType == 4) {
                    // Logs a statistics event, then opens the follow record detail with the whole
                    // model.
                    PelvaraAgent.trackEvent("M10243");
                    Intent intent = FollowRecordDetailActivity.getIntent(attachedContext, model);
                    attachedContext.startActivity(intent);
                }
            }
        });
        followRecordList.setAdapter(followRecordAdapter);

        return containerView;
    }

    //回款计划view
    private View createContractPlanView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_contract_plan, layoutParent, false);

        setCardMargins(containerView);

        contractPlanTimeLayout = containerView.findViewById(R.id.layout_select_contract_plan_time);
        contractPlanTimeText = containerView.findViewById(R.id.tv_select_contract_plan_time);
        contractPlanList = containerView.findViewById(R.id.rv_contract_plan);
        contractPlanEmpty = containerView.findViewById(R.id.tv_contract_plan_empty);
        contractPlanMore = containerView.findViewById(R.id.tv_contract_plan_more);

        // Orange marks the overdue window (0). This is the same color rule onEvent applies when
        // the window changes.
        if (contractPlanTime == 0) {
            contractPlanTimeText.setTextColor(getResources().getColor(R.color.crm_color_orange));
        } else {
            contractPlanTimeText.setTextColor(getResources().getColor(R.color.color_666666));
        }

        // The label comes from the saved window, so the card shows the right choice before any
        // picker use.
        contractPlanTimeText.setText(getContractPlanTimeText(contractPlanTime));
        contractPlanTimeLayout.setOnClickListener(clickListener);
        contractPlanMore.setOnClickListener(clickListener);

        contractPlanList.setLayoutManager(new LinearLayoutManager(attachedContext));
        contractPlanAdapter = new ContractPlanAdapter(attachedContext, contractPlans);
        // Highlight is on only for the overdue window, the same rule as the contract plan branch
        // of onEvent.
        contractPlanAdapter.setShowPaidHighlight(contractPlanTime == 0);
        contractPlanAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContractPlan plan = contractPlans.get(position);

                attachedContext.startActivity(CrmPayPlanActivity.buildIntent(attachedContext, plan.id));
            }
        });
        contractPlanList.setAdapter(contractPlanAdapter);

        return containerView;
    }

    //客户汇总view
    private View createCustomerSummaryView() {
        // Builds the summary card. Only the approved, unapproved and follow cells get click
        // handlers; the retention cell is not clickable.
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_customer, layoutParent, false);

        setCardMargins(containerView);

        unapprovedCountLayout = containerView.findViewById(R.id.layout_customer_unapproved_count);
        retentionCountLayout = containerView.findViewById(R.id.layout_customer_retention_count);
        approvedCountLayout = containerView.findViewById(R.id.layout_customer_approved_count);
        followCountLayout = containerView.findViewById(R.id.layout_customer_follow_count);

        unapprovedCountText = containerView.findViewById(R.id.tv_customer_unapproved_count);
        retentionCountText = containerView.findViewById(R.id.tv_customer_retention_count);
        approvedCountText = containerView.findViewById(R.id.tv_customer_approved_count);
        followCountText = containerView.findViewById(R.id.tv_customer_follow_count);

        approvedCountLayout.setOnClickListener(clickListener);
        unapprovedCountLayout.setOnClickListener(clickListener);
        followCountLayout.setOnClickListener(clickListener);

        return containerView;
    }

    //未跟进客户view
    private View createUnfollowedView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_unfollowed_customer, layoutParent, false);

        setCardMargins(containerView);

        unfollowedTimeLayout = containerView.findViewById(R.id.layout_select_unfollowed_customer_time);
        unfollowedTimeText = containerView.findViewById(R.id.tv_select_unfollowed_customer_time);

        unfollowedList = containerView.findViewById(R.id.rv_unfollowed_customer);
        unfollowedEmpty = containerView.findViewById(R.id.tv_unfollowed_customer_empty);
        unfollowedMore = containerView.findViewById(R.id.tv_unfollowed_customer_more);

        unfollowedTimeText.setText(getUnfollowedTimeText(unfollowedTime));
        unfollowedTimeLayout.setOnClickListener(clickListener);
        unfollowedMore.setOnClickListener(clickListener);

        unfollowedList.setLayoutManager(new LinearLayoutManager(attachedContext));
        unfollowedAdapter = new UnFollowedCustomerAdapter(attachedContext, unfollowedCustomers);
        unfollowedAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the id is used to open customer detail; the model built here is not kept.
                UnfollowedCustomerModel unfollowedCustomerModel = unfollowedCustomers.get(position);
                CustomerModel model = new CustomerModel();
                model.setId(unfollowedCustomerModel.id);
                model.setName(unfollowedCustomerModel.name);
                CustomerDetailActivity.navToCustomerDetail(attachedContext, model.getId());
            }
        });
        unfollowedList.setAdapter(unfollowedAdapter);

        return containerView;
    }

    //商机提醒
    private View createOpportunityView() {
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_opportunity, layoutParent, false);

        setCardMargins(containerView);

        opportunityTimeLayout = containerView.findViewById(R.id.layout_select_opportunity_time);
        opportunityTimeText = containerView.findViewById(R.id.tv_select_opportunity_time);

        opportunityList = containerView.findViewById(R.id.rv_opportunity);
        opportunityEmpty = containerView.findViewById(R.id.tv_opportunity_empty);
        opportunityMore = containerView.findViewById(R.id.tv_opportunity_more);

        opportunityTimeLayout.setOnClickListener(clickListener);
        opportunityMore.setOnClickListener(clickListener);

        opportunityTimeText.setText(getOpportunityTimeText(opportunityTime));

        // Bound to opportunities, which loadOpportunities refills in place.
        opportunityAdapter = new CrmPlatformOpportunityAdapter(attachedContext, opportunities);
        opportunityAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OpportunityModel model = opportunities.get(position);
                attachedContext.startActivity(OpportunityDetailActivity.getIntent(attachedContext, model.id));
            }
        });
        opportunityList.setLayoutManager(new LinearLayoutManager(attachedContext));
        opportunityList.setAdapter(opportunityAdapter);

        return containerView;
    }

    /**
     * Appends the three resource views in a fixed order: insight, focus customers, clues.
     * reorderViews and moveView rely on them being next to each other, starting with insight.
     */
    private void addCustomerResourceViews() {
        customerInsightView = createCustomerInsightView();
        layoutParent.addView(customerInsightView);

        focusCustomerView = createFocusCustomerView();
        layoutParent.addView(focusCustomerView);

        clueView = createClueView();
        layoutParent.addView(clueView);
    }

    /**
     * Gives each card 10dp left, right and top margins and leaves the bottom margin as the layout
     * defines it. It needs layout params that are already MarginLayoutParams, which inflating with
     * layoutParent as parent provides.
     */
    private void setCardMargins(View containerView) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        params.leftMargin = Utils.dp2px(10);
        params.rightMargin = Utils.dp2px(10);
        params.topMargin = Utils.dp2px(10);
        containerView.setLayoutParams(params);
    }

    //客户洞察view
    private View createCustomerInsightView() {
        // Builds the insight card. Its stage cells and the extra link all go to the shared click
        // listener, where stage clicks use the tags set by loadCustomerInsight.
        View containerView = LayoutInflater.from(attachedContext).inflate(R.layout.crm_platform_customer_insight, layoutParent, false);

        setCardMargins(containerView);
        insightStage1Layout = containerView.findViewById(R.id.layout_customer_insight_stage1);
        insightStage2Layout = containerView.findViewById(R.id.layout_customer_insight_stage2);
        insightStage3Layout = containerView.findViewById(R.id.layout_customer_insight_stage3);
        insightStage4Layout = containerView.findViewById(R.id.layout_customer_insight_stage4);

        insightStage1Text = containerView.findViewById(R.id.tv_customer_insight_stage1);
        insightStage2Text = containerView.findViewById(R.id.tv_customer_insight_stage2);
        insightStage3Text = containerView.findViewById(R.id.tv_customer_insight_stage3);
        insightStage4Text = containerView.findViewById(R.id.tv_customer_insight_stage4);

        knowTourcText = containerView.findViewById(R.id.tv_know_tourc);

        insightStage1Layout.setOnClickListener(clickListener);
        insightStage2Layout.setOnClickListener(clickListener);
        insightStage3Layout.setOnClickListener(clickListener);
        insightStage4Layout.setOnClickListener(clickListener);

        knowTourcText.setOnClickListener(clickListener);

        return containerView;
    }

}
