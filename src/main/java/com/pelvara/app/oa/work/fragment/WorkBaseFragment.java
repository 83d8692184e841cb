/*
 * Builds a configurable workbench screen made of cards. loadWorkInfo fetches the current
 * workbench, loadCards fetches its card list, and rebuildCards inflates one view per card into
 * llContainer in list order. loadCardData then starts one request per card, and each callback
 * binds into the adapter or view that the build step stored in a field. The card views must
 * therefore exist before their data loads. Pickers, setting screens and other parts of the app
 * report back through EventBus events and local broadcasts, and these reload single cards. The CRM
 * sales scope and period are kept in per-user SharedPreferences.
 */
package com.pelvara.app.oa.work.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmPlatformApiController;
import com.pelvara.app.oa.crm.activity.PlatformSalesInfoListActivity;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.event.CrmPlatformScopeChangeEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.DashBoardData;
import com.pelvara.app.oa.crm.model.DashInsightModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.DashBoard;
import com.pelvara.app.oa.hrm.HrmAlertActivity;
import com.pelvara.app.oa.hrm.model.HrmRemindList;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.projects.TaskReportActivity;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.shishan.model.KeyValue;
import com.pelvara.app.oa.work.activity.CardSettingActivity;
import com.pelvara.app.oa.work.activity.QuickSettingActivity;
import com.pelvara.app.oa.work.activity.SelectTaskWeekActivity;
import com.pelvara.app.oa.work.activity.SelectTypeActivity;
import com.pelvara.app.oa.work.activity.ToDoSettingActivity;
import com.pelvara.app.oa.work.activity.WorkSettingActivity;
import com.pelvara.app.oa.work.adapter.AnnouncementsAdaper;
import com.pelvara.app.oa.work.adapter.HRMAdapter;
import com.pelvara.app.oa.work.adapter.QuickSettingAdaper;
import com.pelvara.app.oa.work.adapter.ScheduleAdapter;
import com.pelvara.app.oa.work.adapter.TaskAdapter;
import com.pelvara.app.oa.work.adapter.TaskAndApprovalAdaper;
import com.pelvara.app.oa.work.adapter.ToDoAdaper;
import com.pelvara.app.oa.work.event.ChangeWorkEvent;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.AttendanceCardEntity;
import com.pelvara.app.oa.work.model.CardEntity;
import com.pelvara.app.oa.work.model.CompanyEntity;
import com.pelvara.app.oa.work.model.MyApprovalEntity;
import com.pelvara.app.oa.work.model.MyAttendanceList;
import com.pelvara.app.oa.work.model.MyTaskEntity;
import com.pelvara.app.oa.work.model.MyTaskWeekEntity;
import com.pelvara.app.oa.work.model.PersonEntity;
import com.pelvara.app.oa.work.model.ProjectProgressEntity;
import com.pelvara.app.oa.work.model.QuickGroupEntity;
import com.pelvara.app.oa.work.model.ScheduleEntity;
import com.pelvara.app.oa.work.model.SelectTypeEntity;
import com.pelvara.app.oa.work.model.TaskAndApprovalEntity;
import com.pelvara.app.oa.work.model.TaskCardEntity;
import com.pelvara.app.oa.work.model.ToDoEntity;
import com.pelvara.app.oa.work.model.ToDoListEntity;
import com.pelvara.app.oa.work.model.WorkEntity;
import com.pelvara.app.oa.work.view.AttendanceView;
import com.pelvara.app.oa.work.view.CircleProgressView;
import com.pelvara.app.oa.work.view.ColumnChartView;
import com.pelvara.app.oa.work.view.MyAttendanceView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.OnContactBookChanged;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBaseFragment extends BaseFragment {

    /**
     * The CRM view fields below are assigned only in createCrmSalesView and
     * createCrmDashboardView, so they stay null unless a card of type 22 or 23 was built. The CRM
     * loaders check crmSalesView, crmDashboardView or customerCountView before touching them.
     */
    TextView salesTimeView;
    TextView customerCountView;
    View customerCountLayout;
    View contactCountLayout;
    View outsideCountLayout;
    View approvalCountLayout;
    View contractCountLayout;
    View opportunityLayout;
    TextView contactCountView;
    TextView outsideCountView;
    TextView dealCountView;
    TextView contractCountView;
    TextView opportunityCountView;
    TextView salesScopeView;
    private View crmDashboardView;
    private View crmSalesView;
    LinearLayout suggestLayout;
    TextView backView;
    TextView contractView;
    TextView aimsView;
    TextView dateChooseView;
    TextView aimsStatusView;
    TextView aimsIconView;
    DashBoard dashBoard;
    /**
     * Every card view is added to this container. rebuildCards empties it first, so a new card
     * list replaces the old views instead of adding to them.
     */
    @BindView(R.id.llContainer)
    LinearLayout llContainer;
    Unbinder unbinder;
    /**
     * After applyCards this holds only cards with status 0 or 1, but RefreshWorkEvent code 2
     * assigns the event's list as is. Its order drives both view building and data loading, and
     * onResume does nothing while it is empty.
     */
    List<CardEntity> cards = new ArrayList<>();
    /**
     * The workbench being shown. Its id goes into the card, quick-entry and to-do URLs and is
     * passed to every setting screen, so those paths read it only after loadWorkInfo or a
     * ChangeWorkEvent has set it.
     */
    private WorkEntity workEntity;
    private QuickSettingAdaper quickSettingAdapter;
    private ToDoAdaper toDoAdapter;
    private AnnouncementsAdaper announcementsAdapter;
    private CircleProgressView staffCircle;
    private TextView staffSettingView;
    /**
     * Department list from loadDepartments. The three index fields below are positions in this
     * list, one for each department-filtered card, and the picker results rely on the list keeping
     * its order.
     */
    private List<CompanyEntity> companies;
    /**
     * Selected positions in companies: this one for the staff card (event code 3), the next for
     * the person-change chart (code 4), and the third for the attendance card (code 5). All start
     * at the first department.
     */
    private int companyIndex = 0;
    private int personCompanyIndex = 0;
    private int changeCompanyIndex = 0;
    private ScheduleAdapter scheduleAdapter;
    private HRMAdapter hrmAdapter;
    private TextView taskSettingView;
    private TextView personSettingView;
    private ColumnChartView taskChart;
    private ColumnChartView personChart;
    private CircleProgressView projectCircle;
    private MyTaskEntity myTaskEntity;
    private AttendanceView attendanceView;
    private TextView attendanceSettingView;

    private MyAttendanceView myAttendanceView;

    private TaskAndApprovalAdaper taskCardAdapter;
    private TaskAndApprovalAdaper approvalAdapter;
    /**
     * Week list from loadTaskWeeks. An entry's getTime text is shown in the header after
     * stripWeekSuffix, and its getMillis becomes weekMillis, which the week task requests send as
     * the millis parameter.
     */
    private List<MyTaskWeekEntity> taskWeeks;
    //当前选择的任务周的时间戳
    private long weekMillis;
    //当前选择的任务周的索引
    private int weekIndex;
    /**
     * When false, the task card shows the user's own counts; when true, the subordinates' counts.
     * switchTaskMode flips it, and every task load, count refresh and cell click reads it.
     */
    private boolean subordinateMode = false;
    /**
     * Becomes true once a week-task response has been bound. loadMyTasks patches counts into the
     * adapter only after that, because refreshTaskCounts reads positions 1 and 2 of a list that
     * exists only after bindMyTasks or bindSubordinateTasks.
     */
    boolean taskLoaded = false;
    // 周次列表尚未加载时为 true，加载完成后再刷新周次文字
    boolean weekListPending = false;

    /**
     * Turns each matched local broadcast into a reload of one card's data rather than the whole
     * workbench. It receives only the actions added in registerReceivers, and several of those are
     * matched here without any work.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvara.oa.action.tab_work_unread_count".equals(intent.getAction())) {
                loadAnnouncements();
                StringUtils.nullToEmpty(intent.getStringExtra("type"));
            } else if ("com.pelvara.oa.workbranch.updateTasks".equals(intent.getAction())) {
                loadTaskReminders();
            } else if ("com.pelvara.oa.workbranch.updateApproval`s".equals(intent.getAction()) ||
                    "com.pelvara.oa.workbranch.updateBpm`s".equals(intent.getAction())) {
                // registered, but not handled here
            } else if ("com.pelvara.oa.workbranch.updateHrm".equals(intent.getAction())) {
                loadRemindList();
            } else if ("com.pelvara.oa.action.refresh_workbeach_tip".equals(intent.getAction()) || "com.pelvara.oa.action.questionnaire.update".equals(intent.getAction())) {
                // registered, but not handled here
            } else if ("com.pelvara.oa.schedule.refresh".equals(intent.getAction())) {
                loadSchedules();
            } else if ("com.pelvara.oa.todo".equals(intent.getAction())) {
                loadToDos();
            } else if ("com.pelvara.oa.action.agora.missed".equals(intent.getAction())) {
                // registered, but not handled here
            }
        }
    };

    public WorkBaseFragment() {
        long end = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container as parent so layout params are created, but without
        // attaching; the fragment framework adds the returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_work, container, false);
        unbinder = ButterKnife.bind(this, view);
        // EventBus of this generation delivers events to public methods named onEvent, chosen by
        // parameter type. Each onEvent overload below therefore receives only its own event class,
        // and only between this call and the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceivers in onViewCreated, so broadcasts stop reaching
        // updateReceiver once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Switches to another workbench. An event carrying the current id is ignored, so re-selecting
     * the same workbench does not reload the cards.
     */
    public void onEvent(ChangeWorkEvent event) {
        if (event.workEntity.getId().equals(workEntity.getId())) {
            return;
        }
        //记录之前的bannerUrl
        String bannerUrl = workEntity.getBannerUrl();
        // The previous banner URL is copied onto the new entity, so the banner card built during
        // loadCards keeps the image it already had.
        workEntity = event.workEntity;
        workEntity.setBannerUrl(bannerUrl);
        //加载工作台卡片
        loadCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the cards have not arrived yet, and the loadCards callback loads
        // their data itself. This check makes only later resumes refresh every card.
        if (cards == null || cards.size() == 0) {
            return;
        }
        //每次打开工作台刷新数据
        loadCardData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first because loadSelectedContacts and createCrmSalesView read preferences and
        // salesTime, which this sets.
        initSalesPrefs();
        // Runs alongside the card chain. If the list has not arrived when loadCardData runs, the
        // department cards skip that pass and load on a later resume or picker result.
        loadDepartments();
        //获取统计任务周次
        loadTaskWeeks();
        // Fetches the overall own and subordinate uncompleted and delayed task totals. bindMyTasks
        // and bindSubordinateTasks read these from myTaskEntity, and they are patched in later if
        // they arrive after the week data.
        loadMyTasks();
        // Starts the chain: workbench, then card list, then card views, then card data.
        loadWorkInfo();
        registerReceivers();
    }

    /**
     * ButterKnife routes both header buttons here, and each button opens its setting screen for
     * the current workbench id.
     */
    @OnClick({R.id.tvWorkSetting, R.id.tvCardSetting})
    public void onclick(View view) {
        if (view.getId() == R.id.tvWorkSetting) {
            WorkSettingActivity.toWorkSetting(getActivity(), workEntity.getId());
        } else if (view.getId() == R.id.tvCardSetting) {
            CardSettingActivity.toCardSetting(getActivity(), workEntity.getId());
        }
    }

    private void openQuickSetting(View view) {
        QuickSettingActivity.toQuickSetting(getActivity(), workEntity.getId());
    }

    /**
     * Results from the setting and picker screens arrive here, told apart by code. Code 1 delivers
     * new quick entries and code 2 a new card list. Codes 3 to 5 deliver a department for the
     * staff, person-change or attendance card, matching the request codes passed to
     * SelectTypeActivity. Code 6 delivers a task week and code 7 asks for a schedule refresh.
     */
    public void onEvent(RefreshWorkEvent event) {
        if (event.code == 1) {
            quickSettingAdapter.setEntities(event.items);
        } else if (event.code == 2) {
            // Replaces the list and rebuilds every card view before loading data, in the same
            // order as applyCards but without its status filter.
            cards = event.items;
            rebuildCards();
            loadCardData();
        } else if (event.code == 3) {
            companyIndex = event.position;
            // event.position indexes companies directly, because buildDeptSelectTypes made the
            // picker items from this list in the same order.
            CompanyEntity company = companies.get(companyIndex);
            loadPersonUsers(company.getId(), company.getFullname());
        } else if (event.code == 4) {
            personCompanyIndex = event.position;
            CompanyEntity company = companies.get(personCompanyIndex);
            loadEmployeeChanges(company.getId(), company.getFullname());
        } else if (event.code == 5) {
            changeCompanyIndex = event.position;
            CompanyEntity company = companies.get(changeCompanyIndex);
            loadAttendanceByDept(company.getId(), company.getFullname());
        } else if (event.code == 6) {
            //选择统计任务周的结果通知
            MyTaskWeekEntity taskWeek = (MyTaskWeekEntity) event.getData();
            // Keeps the index so the next openWeekPicker preselects this week, and keeps the
            // millis for the week task requests below.
            weekIndex = event.position;
            weekMillis = taskWeek.getMillis();
            taskSettingView.setText(stripWeekSuffix(taskWeek.getTime()));

            // Reloads only the week counts, in whichever mode the card is showing.
            if (subordinateMode) {
                loadSubordinateWeekTasks();
            } else {
                loadMyWeekTasks();
            }
        } else if (event.code == 7) {
            loadSchedules();

        }
    }

    public void onEvent(OnRefreshEvent event) {
        loadAnnouncements();
    }

    /**
     * onCacheSuccess forwards to onSuccess, so a cached workbench starts the same card chain as a
     * fresh response.
     */
    private void loadWorkInfo() {
        PelvaraRestClient.get("api/hp/wb/current")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<WorkEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<WorkEntity> response) {
                        // loadCards puts this id into its URL, which is why it is called only
                        // after this assignment.
                        workEntity = response.data;
                        loadCards();
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WorkEntity> response) {
                        onSuccess(response);
                    }
                });
    }

    /**
     * Both fresh and cached card lists go through applyCards, which filters, rebuilds and loads.
     */
    private void loadCards() {
        PelvaraRestClient.get("api/hp/wb/card/all/" + workEntity.getId())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<List<CardEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<CardEntity>> response) {
                        List<CardEntity> entities = response.data;
                        applyCards(entities);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<CardEntity>> response) {
                        onSuccess(response);
                    }
                });
    }

    /**
     * Clears the container and inflates one view per entry in cards, so the screen follows the
     * list order, except the banner, which always goes first. Card types missing from this chain,
     * such as 11, add no view. Each add method also stores its adapter or view in a field that the
     * matching loader writes into later.
     */
    private void rebuildCards() {
        llContainer.removeAllViews();

        for (CardEntity card : cards) {
            if (1 == card.getType()) {
                addQuickEntryCard();
            } else if (2 == card.getType()) {
                addToDoCard();
            } else if (4 == card.getType()) {
                addAnnouncementsCard();
            } else if (14 == card.getType()) {
                addStaffCard();
            } else if (15 == card.getType()) {
                addScheduleCard();
            } else if (16 == card.getType()) {
                addTaskReminderCard();
            } else if (17 == card.getType()) {
                addSmartReminderCard();
            } else if (19 == card.getType()) {
                addProjectCard();
            } else if (7 == card.getType()) {
                addMyAttendanceCard();
            } else if (8 == card.getType()) {
                addMyTaskCard();
            } else if (10 == card.getType()) {
                addApprovalCard();
            } else if (18 == card.getType()) {
                addAttendanceCard();
            } else if (20 == card.getType()) {
                addTaskChartCard();
            } else if (21 == card.getType()) {
                addPersonChartCard();
            } else if (12 == card.getType()) {
                // addBannerCard inserts at index 0, so the banner is placed above all other cards
                // wherever it appears in the list.
                addBannerCard();
            } else if (22 == card.getType()) {
                // The root view is also kept in a field, because loadSalesCounts and
                // resetSalesCounts treat a null field as the card not being shown.
                crmSalesView = createCrmSalesView();
                llContainer.addView(crmSalesView);
            } else if (23 == card.getType()) {
                crmDashboardView = createCrmDashboardView();
                llContainer.addView(crmDashboardView);
            }
        }
    }

    /**
     * For a repeating schedule, moves the occurrence onto the day of startAt while keeping its
     * time of day and its length. Non-repeating data is returned unchanged. The object is changed
     * in place as well as returned.
     */
    private ScheduleData adjustRepeatSchedule(ScheduleData scheduleData, long startAt) {
        if (scheduleData.isRepeatSchedule()) {

            long startMs = scheduleData.getStartAt();
            long len = scheduleData.getEndAt() - startMs;

            Calendar scheduleCal = Calendar.getInstance();
            scheduleCal.setTimeInMillis(scheduleData.getStartAt());

            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(startAt);

            // Only hour, minute and second are copied, so the milliseconds keep the value from
            // startAt. Example: a repeat from 09:30 to 10:15 with startAt on a later day becomes
            // 09:30 on that day, and the end is 45 minutes after that.
            nowCal.set(Calendar.HOUR_OF_DAY, scheduleCal.get(Calendar.HOUR_OF_DAY));
            nowCal.set(Calendar.MINUTE, scheduleCal.get(Calendar.MINUTE));
            nowCal.set(Calendar.SECOND, scheduleCal.get(Calendar.SECOND));
            // The end is start plus the original length, so a schedule that ran past midnight
            // still ends on the following day.
            scheduleData.setStartAt(nowCal.getTimeInMillis());
            scheduleData.setEndAt(nowCal.getTimeInMillis() + len);
        }
        return scheduleData;
    }

    /**
     * The action strings must equal those compared in onReceive character for character, including
     * the backticks, or the broadcast is received and ignored.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.tab_work_unread_count");
        filter.addAction("com.pelvara.oa.workbranch.updateApproval`s");
        filter.addAction("com.pelvara.oa.workbranch.updateBpm`s");
        filter.addAction("com.pelvara.oa.workbranch.updateTasks");
        filter.addAction("com.pelvara.oa.action.refresh_workbeach_tip");
        filter.addAction("com.pelvara.oa.workbranch.updateHrm");
        filter.addAction("com.pelvara.oa.action.questionnaire.update");
        filter.addAction("com.pelvara.oa.action.agora.missed");
        filter.addAction("com.pelvara.oa.todo");//刷新工作台待办
        filter.addAction("com.pelvara.oa.schedule.refresh");//刷新工作台日程
        // LocalBroadcastManager delivers only broadcasts sent through the same manager inside this
        // app process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }


    /**
     * The cast holds because the view was inflated with llContainer as parent and so carries
     * LinearLayout params, which extend MarginLayoutParams. Left, right and top get 10dp, and the
     * bottom margin keeps its value from the layout.
     */
    private void applyCardMargins(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = Utils.dp2px(10.0F);
        layoutParams.rightMargin = Utils.dp2px(10.0F);
        layoutParams.topMargin = Utils.dp2px(10.0F);
        view.setLayoutParams(layoutParams);
    }


    /**
     * salesContacts is the scope of the sales-summary card (type 22), and scopeContacts is the
     * scope of the dashboard card (type 23). loadSelectedContacts rebuilds both from the stored
     * preference.
     */
    private List<Contact> salesContacts = new ArrayList<Contact>();
    private List<Contact> scopeContacts = new ArrayList<Contact>();

    /**
     * Null or empty input leaves cards empty, and the rebuild then clears the container.
     */
    private void applyCards(List<CardEntity> entities) {
        cards.clear();
        if (ArrayUtils.isNotEmpty(entities)) {
            for (CardEntity card : entities) {
                // Any other status drops the card from both view building and data loading.
                if (card.getStatus() == 0 || card.getStatus() == 1) {
                    cards.add(card);
                }
            }
        }
        // Views are built before data is requested, because every loader writes into views or
        // adapters that the add methods create.
        rebuildCards();
        loadCardData();
    }

    /**
     * 工作台数据加载
     */
    private void loadCardData() {
        // Contacts are reloaded first so that the CRM loaders further down send the stored scope.
        loadSelectedContacts();
        // Each card type starts its own request. Types 10 and 11 have an empty branch, so they
        // start none.
        for (CardEntity card : cards) {
            if (1 == card.getType()) {
                loadQuickEntries(workEntity.getId(), 1);
            } else if (2 == card.getType()) {
                loadToDos();
            } else if (4 == card.getType()) {
                loadAnnouncements();
            } else if (14 == card.getType()) {
                // The department cards need the company list. If loadDepartments has not answered
                // yet, this pass skips them.
                if (companies != null) {
                    CompanyEntity company = companies.get(companyIndex);
                    loadPersonUsers(company.getId(), company.getFullname());
                }
            } else if (15 == card.getType()) {
                loadSchedules();
            } else if (16 == card.getType()) {
                loadTaskReminders();
            } else if (17 == card.getType()) {
                loadRemindList();
            } else if (19 == card.getType()) {
                loadProjectProgress();
            } else if (7 == card.getType()) {
                loadMyAttendance();
            } else if (8 == card.getType()) {
                // Loads the week counts for the mode currently shown. weekMillis was set by
                // resolveCurrentWeek when addMyTaskCard ran during the rebuild.
                if (subordinateMode) {
                    loadSubordinateWeekTasks();
                } else {
                    loadMyWeekTasks();
                }
            } else if (10 == card.getType() || 11 == card.getType()) {
                // these cards load no data
            } else if (18 == card.getType()) {
                if (companies != null) {
                    CompanyEntity company = companies.get(changeCompanyIndex);
                    loadAttendanceByDept(company.getId(), company.getFullname());
                }
            } else if (20 == card.getType()) {
                loadTaskCardData();
            } else if (21 == card.getType()) {
                if (companies != null) {
                    CompanyEntity company = companies.get(personCompanyIndex);
                    loadEmployeeChanges(company.getId(), company.getFullname());
                }
            } else if (22 == card.getType()) {
                loadSalesCounts();
            } else if (23 == card.getType()) {
                // The dashboard period comes from salesDictId, which initSalesPrefs sets to 1
                // (MONTH_THIS in salesTimeKey).
                loadSalesInsight(salesTimeKey(salesDictId));
            }
        }
    }


    /**
     * 任务提醒
     */
    private void addTaskReminderCard() {
        // Uses the shared common card layout. Tapping the title hides or shows the list and swaps
        // the arrow icon, and the setting text opens the full task list.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);

        tvTitle.setText("任务提醒");
        tvSetting.setText(". . .  ");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off nested scrolling so the list does not take part in nested scrolling with its
        // parent.
        recycler.setNestedScrollingEnabled(false);
        // Kept in taskAdapter so loadTaskReminders can fill it later.
        recycler.setAdapter(taskAdapter = new TaskAdapter(getActivity()));

        tvTitle.setOnClickListener((view) -> {

            // Hiding the list shows the up icon and showing it shows the down icon. The same
            // toggle is repeated on every card title.
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        tvSetting.setOnClickListener((view) -> {
            openTaskList(view);
        });

        llContainer.addView(cardView);
    }

    /**
     * Opens the task list through the Router by URL and records an analytics event for the tap.
     */
    private void openTaskList(View view) {
        Router.Builder builder = new Router.Builder();
        builder.setContext(getContext());
        builder.setUrl("wbg://task/list");
        builder.open();

        PelvaraAgent.trackEvent("M10082");
    }

    /**
     * Same pattern as the task reminder card. Its adapter is kept in hrmAdapter, which
     * loadRemindList fills.
     */
    private void addSmartReminderCard() {
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);

        tvTitle.setText("智能提醒");
        tvSetting.setText(". . .  ");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(hrmAdapter = new HRMAdapter(getActivity()));

        tvTitle.setOnClickListener((view) -> {

            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        tvSetting.setOnClickListener((view) -> {
            openHrmAlert(view);
        });
        llContainer.addView(cardView);
    }

    private void openHrmAlert(View view) {
        startActivity(new Intent(getContext(), HrmAlertActivity.class));
    }

    /**
     * 日程
     */
    private void addScheduleCard() {
        // Its adapter is kept in scheduleAdapter. loadSchedules returns early while that field is
        // null, so schedule broadcasts that arrive before this card exists do nothing.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);

        tvTitle.setText("日程");
        tvSetting.setText(". . .  ");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(scheduleAdapter = new ScheduleAdapter(getActivity()));

        tvTitle.setOnClickListener((view) -> {

            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        tvSetting.setOnClickListener((view) -> {
            RoutePath.open("wbg://schedule/list");
        });

        llContainer.addView(cardView);
    }

    /**
     * 通知公告
     */
    private void addAnnouncementsCard() {
        // The setting text reads as a link with a right arrow and opens the full announcement
        // list. The list has five rows at most, because loadAnnouncements asks for a limit of 5.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);

        tvTitle.setText("公告");
        tvSetting.setText("全部");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        tvSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(announcementsAdapter = new AnnouncementsAdaper(getContext()));
        tvTitle.setOnClickListener((view) -> {
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        tvSetting.setOnClickListener(this::openAnnounceList);

        llContainer.addView(cardView);
    }

    /**
     * 通知公告跳转
     */
    private void openAnnounceList(View view) {
        startActivity(new Intent(getContext(), AnnounceListActivity.class));
    }


    /**
     * 待办
     */
    private void addToDoCard() {
        // To-do types are laid out in a three-column grid. The setting text opens the to-do
        // settings for the current workbench.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);

        tvTitle.setText("我的待办");
        tvSetting.setText(". . .  ");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));

        // Three columns, vertical, not reversed, so items fill row by row.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(toDoAdapter = new ToDoAdaper(getContext()));

        tvTitle.setOnClickListener((view) -> {
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        tvSetting.setOnClickListener(this::openToDoSetting);

        llContainer.addView(cardView);
    }

    private void openToDoSetting(View view) {
        ToDoSettingActivity.toDoSetting(getContext(), workEntity.getId());
    }


    /**
     * 员工概况卡片
     */
    private void addStaffCard() {
        // Uses the circle-progress layout. staffSettingView shows the chosen department, and its
        // tag holds that department's id, both set by loadPersonUsers.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_circle_progress, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        staffSettingView = cardView.findViewById(R.id.tvSetting);
        staffCircle = cardView.findViewById(R.id.circleView);

        tvTitle.setText("人员分布");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        staffSettingView.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        staffSettingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        tvTitle.setOnClickListener((view -> {
            toggleStaffChart(tvTitle, view);
        }));
        staffSettingView.setOnClickListener((view -> {
            openStaffDeptPicker(view);
        }));

        llContainer.addView(cardView);
    }

    private void openStaffDeptPicker(View view) {
        // The tag holds the id last passed to loadPersonUsers, so the picker marks that department
        // as selected. Request code 3 comes back as RefreshWorkEvent code 3.
        String types = buildDeptSelectTypes((String) staffSettingView.getTag());
        SelectTypeActivity.toSelectType(getActivity(), "选择部门", types, 3);
    }

    /**
     * Hides or shows only the circle chart. The header stays visible so the card can be expanded
     * again.
     */
    private void toggleStaffChart(TextView tvTitle, View view) {
        if (staffCircle.getVisibility() == View.VISIBLE) {
            staffCircle.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            staffCircle.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Converts a count into its share of a full circle. Example: 25 of 100 gives 90 degrees. A
     * zero or negative count or total gives 0, which avoids dividing by zero when the total is
     * empty.
     */
    private float percentAngle(int total, int count) {
        return (count > 0 && total > 0) ? 360f * count / total : 0;
    }

    /**
     * Same as percentAngle but over a half circle. Example: 25 of 100 gives 45 degrees.
     */
    private float halfPercentAngle(int total, int count) {
        return (count > 0 && total > 0) ? 180f * count / total : 0;
    }

    /**
     * Maps a stored period key to its display label. A null or unknown key falls back to the
     * initial value, which is the same label as MONTH_THIS.
     */
    private String salesTimeLabel(String salesTime) {
        String label = "本月";
        if (TextUtils.equals(salesTime, "WEEK_LAST")) {
            label = "上周";
        } else if (TextUtils.equals(salesTime, "WEEK_THIS")) {
            label = "本周";
        } else if (TextUtils.equals(salesTime, "MONTH_LAST")) {
            label = "上月";
        } else if (TextUtils.equals(salesTime, "MONTH_THIS")) {
            label = "本月";
        } else if (TextUtils.equals(salesTime, "QUARTER_LAST")) {
            label = "上季度";
        } else if (TextUtils.equals(salesTime, "QUARTER_THIS")) {
            label = "本季度";
        } else if (TextUtils.equals(salesTime, "YEAR_LAST")) {
            label = "上年";
        } else if (TextUtils.equals(salesTime, "YEAR_THIS")) {
            label = "本年";
        }
        return label;
    }

    /**
     * Stores the department in the header tag and text before the request, so the picker
     * preselects it even if the request fails.
     */
    private void loadEmployeeChanges(String deptId, String deptName) {
        personSettingView.setTag(deptId);
        personSettingView.setText(deptName);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(deptId);
            jsonObject.put("deptIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"deptIds":[deptId]}. No cacheMode is set here, although the callback still
        // forwards onCacheSuccess to onSuccess.
        PelvaraRestClient.post("api/wb/card/hr/employee/change")
                .body(jsonObject.toString())
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<PersonEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<PersonEntity> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<PersonEntity> response) {
                        PersonEntity personEntity = response.data;
                        bindPersonChart(personEntity);
                    }
                });
    }

    /**
     * 员工概况数据
     */
    private void loadPersonUsers(String deptId, String deptName) {
        // Same pattern as loadEmployeeChanges, but it feeds the staff circle through
        // bindStaffCard.
        staffSettingView.setTag(deptId);
        staffSettingView.setText(deptName);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(deptId);
            jsonObject.put("deptIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post("api/wb/card/person/users")
                .body(jsonObject.toString())
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<PersonEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<PersonEntity> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<PersonEntity> response) {
                        bindStaffCard(response.data);
                    }
                });
    }

    /**
     * Builds one legend mark and one sweep angle per employee group from the headcounts, then
     * redraws the circle.
     */
    private void bindStaffCard(PersonEntity personEntity) {
        int totalCount = personEntity.getTotal();
        int officialCount = personEntity.getFormalCount();
        int trialCount = personEntity.getProbationCount();
        int dispatchCount = personEntity.getLaborDispatchCount();
        int otherCount = personEntity.getOtherCount();

        List<String> marks = new ArrayList<>();
        marks.add("正式员工" + officialCount + "人");
        marks.add("劳务派遣" + dispatchCount + "人");
        marks.add("试用员工" + trialCount + "人");
        marks.add("其他员工" + otherCount + "人");
        staffCircle.setMarks(marks);

        // Each sweep is that group's share of 360 degrees. Example: total 40 with 10 formal
        // employees gives a 90-degree sweep.
        List<Float> sweeps = new ArrayList<>();
        sweeps.add(percentAngle(totalCount, officialCount));
        sweeps.add(percentAngle(totalCount, trialCount));
        sweeps.add(percentAngle(totalCount, dispatchCount));
        sweeps.add(percentAngle(totalCount, otherCount));
        staffCircle.setSweeps(sweeps);

        // The centre shows the total headcount as given by the server, not the sum of the groups.
        staffCircle.setTitle(totalCount + "人");
        staffCircle.setSubTitle("总在职员工");
        staffCircle.invalidate();
    }


    /**
     * 加载部门信息
     */
    private void loadDepartments() {
        // Both callbacks only store the list and change no view. The department cards pick it up
        // on their next load.
        PelvaraRestClient.get("api/wb/card/person/depts")
                .tag(this).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<List<CompanyEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<CompanyEntity>> response) {
                        companies = response.data;
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<List<CompanyEntity>> response) {
                        companies = response.data;
                    }
                });
    }

    /**
     * 加载人力资源待办提醒
     */
    private void loadRemindList() {
        // Asks for the first page of five reminders with status 1 and all set to 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("limit", "5");
        params.put("status", "1");
        params.put("all", "1");
        PelvaraRestClient.get("remind/list")
                .tag(this).params(params)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<HrmRemindList>>() {
                    @Override
                    public void onSuccess(WbgResponse<HrmRemindList> response) {
                        super.onSuccess(response);
                        if (response != null && response.data != null) {
                            List<RemindItem> items = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(response.data.items)) {
                                for (RemindItem item : response.data.items) {
                                    // Keeps only reminders whose remindType is 1 or 2, that is,
                                    // strictly between 0 and 3.
                                    if (item.remindType > 0 && item.remindType < 3) {
                                        items.add(item);
                                    }
                                }
                            }
                            // When nothing is left after filtering, a single placeholder item is
                            // shown instead, flagged true in its constructor.
                            if (items.size() == 0) {
                                items.add(new RemindItem("暂无待办提醒", true));
                            }
                            hrmAdapter.setData(items);
                        }
                    }
                });
    }

    /**
     * 首页快捷入口模版
     */
    private void addQuickEntryCard() {
        // Quick entries are shown in a five-column grid. The setting text opens the quick-entry
        // settings, whose result returns as RefreshWorkEvent code 1.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView rvQuickSetting = cardView.findViewById(R.id.recycler);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);

        tvTitle.setText("快捷入口");
        tvSetting.setText(". . .  ");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));

        // Five columns, vertical, not reversed.
        rvQuickSetting.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        rvQuickSetting.setNestedScrollingEnabled(false);

        quickSettingAdapter = new QuickSettingAdaper(getContext(), 0);
        rvQuickSetting.setAdapter(quickSettingAdapter);

        tvTitle.setOnClickListener((view -> {
            if (rvQuickSetting.getVisibility() == View.VISIBLE) {
                rvQuickSetting.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                rvQuickSetting.setVisibility(View.VISIBLE);
            }
        }));
        tvSetting.setOnClickListener(this::openQuickSetting);

        llContainer.addView(cardView);
    }

    /**
     * 首页快捷入口
     */
    private void loadQuickEntries(String workbenchId, int type) {
        // The URL joins the workbench id and the type. loadCardData passes type 1.
        PelvaraRestClient.get("api/wb/card/quick/" + workbenchId + "/" + type)
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<QuickGroupEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<QuickGroupEntity> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<QuickGroupEntity> response) {

                        QuickGroupEntity groupEntity = response.data;

                        quickSettingAdapter.setEntities(groupEntity.getWorkbenchApps());
                    }

                    // Failures show the server message. The adapter keeps whatever entries it had.
                    @Override
                    public void onError(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * 查询首页待办事项
     */
    private void loadToDos() {
        // Asks for every to-do type of the current workbench, with the fixed suffix 1 in the path.
        PelvaraRestClient.get("api/wb/card/need/types/all/" + workEntity.getId() + "/1")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<ToDoListEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<ToDoListEntity> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ToDoListEntity> response) {
                        ToDoListEntity listEntity = response.data;
                        List<ToDoEntity> items = listEntity.getCacheVos();
                        // A null or empty list is replaced by a single placeholder entry whose
                        // count is "0", so the grid never appears blank.
                        if (items == null || items.size() == 0) {
                            items = new ArrayList<>();
                            items.add(new ToDoEntity("无待办事项", "0", 0));
                        }
                        toDoAdapter.setItems(items);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 公告
     */
    private void loadAnnouncements() {
        // The first five announcements are requested as a JSON body. The offset is sent as a
        // string and the limit as a number.
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "offset", "0");
        JsonHelp.put(jsonObject, "limit", 5);

        PelvaraRestClient.post("announcements/list")
                .tag(this)
                .body(jsonObject.toString())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        onSuccess(response);

                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        WbgListModel<AnnounceListItem> announcements = response.data;
                        // A response without data leaves the adapter unchanged.
                        if (announcements != null) {
                            announcementsAdapter.setData(announcements.items);
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Returns when the schedule card has not been built yet.
     */
    private void loadSchedules() {
        if (scheduleAdapter == null) {
            return;
        }
        PelvaraRestClient.get("schedule/mobile/homepage")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<List<ScheduleEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<ScheduleEntity>> response) {
                        List<ScheduleEntity> scheduleEntityList = response.data;
                        bindSchedules(scheduleEntityList);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Flattens the day groups into one list. Each day gets a header row (type 1, carrying the
     * day's timestamp), then up to five of its schedules moved onto that day, or a placeholder row
     * when it has none.
     */
    private void bindSchedules(List<ScheduleEntity> tasks) {
        List<ScheduleData> taskList = new ArrayList<>();
        boolean noSchedules = true;
        for (ScheduleEntity model : tasks) {
            // The day's timestamp is also passed to adjustRepeatSchedule as the day that repeating
            // items are moved onto.
            taskList.add(new ScheduleData(model.getName(), model.getDateTimes(), 1));
            if (model.getSchedules() != null && model.getSchedules().size() != 0) {
                int showSize = model.getSchedules().size();
                ScheduleData moreData = null;
                // More than five items are cut to five. Only the group whose name equals the fixed
                // today label also gets a trailing "more" row. Example: 7 items today gives the
                // header, 5 items and the "more" row.
                if (showSize > 5) {
                    if ("今日".equals(model.getName())) {
                        moreData = new ScheduleData("更多日程请进入应用内查看", 2, 2);
                    }
                    showSize = 5;
                }

                for (int i = 0; i < showSize; i++) {
                    ScheduleData scheduleData = model.getSchedules().get(i);
                    // Positions come from the response list order, so the first five as sent by
                    // the server are the ones shown.
                    taskList.add(adjustRepeatSchedule(scheduleData, model.getDateTimes()));
                }
                if (moreData != null) {
                    taskList.add(moreData);
                }
                noSchedules = false;
            } else {
                taskList.add(new ScheduleData("本日暂无待办日程", 11, 2));
            }
        }
        // When no day had any schedule, the per-day headers and placeholders are replaced by a
        // single placeholder row for the whole period.
        if (noSchedules) {
            taskList.clear();
            taskList.add(new ScheduleData("近三日暂无待办日程", 11, 2));
        }
        scheduleAdapter.setSchedules(taskList);
    }


    /**
     * Draws four categories (join, confirmation, pay change, leave), each as a pair of columns:
     * this month's count, then the average.
     */
    private void bindPersonChart(PersonEntity person) {
        int joinCount = person.getCurrMonthJoinCount();
        Double joinAverage = person.getJoinAge();
        int positiveCount = person.getCurrMonPositiveCount();
        Double positiveAverage = person.getPositiveAge();
        int payCount = person.getCurrMonChangePay();
        Double payAverage = person.getChangePayAge();
        int leaveCount = person.getCurrMonLeavedCount();
        Double leaveAverage = person.getLeavedAge();

        List<Double> sizes = new ArrayList<>();
        sizes.add((double) joinCount);
        sizes.add((double) joinAverage);
        sizes.add((double) positiveCount);
        sizes.add((double) positiveAverage);
        sizes.add((double) payCount);
        sizes.add((double) payAverage);
        sizes.add((double) leaveCount);
        sizes.add((double) leaveAverage);

        // v is the step of the y axis: the largest of the eight values divided by 7 and rounded
        // up, with a minimum of 1. Example: a maximum of 20 gives v = 3, axis labels 21 down to 0,
        // and a value of 20 drawn at 6.67 steps.
        double max = Collections.max(sizes);
        int v = (int) Math.ceil(max * 1 / 7);
        v = v < 1 ? 1 : v;

        List<String> lefts = new ArrayList<>();
        // Eight labels from 7v down to 0, listed top to bottom.
        for (int i = 7; i >= 0; i--) {
            lefts.add((v * i) + "");
        }
        personChart.setLeftTexts(lefts);

        List<String> bottoms = new ArrayList<>();
        bottoms.add("入职");
        bottoms.add("转正");
        bottoms.add("调薪");
        bottoms.add("离职");
        personChart.setBottomTexts(bottoms);

        // Column heights are in axis steps (value / v), so the tallest column never exceeds the
        // top label of 7v.
        List<Float> values = new ArrayList<>();
        values.add(joinCount * 1f / v);
        values.add(joinAverage.floatValue() / v);
        values.add(positiveCount * 1f / v);
        values.add(positiveAverage.floatValue() / v);
        values.add(payCount * 1f / v);
        values.add(payAverage.floatValue() / v);
        values.add(leaveCount * 1f / v);
        values.add(leaveAverage.floatValue() / v);
        personChart.setColumns(values);

        // Two color resources, one for each series of a pair.
        List<Integer> colors = new ArrayList<>();
        colors.add(R.color.color_437DFF);
        colors.add(R.color.color_06CAFD);
        personChart.setColumnColors(colors);

        personChart.invalidate();
    }

    /**
     * 人员异动
     */
    private void addPersonChartCard() {
        // Uses the column-chart layout with two legend entries, for this month and for the
        // average. The department picker returns with request code 4.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_column_chart, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        personSettingView = cardView.findViewById(R.id.tvSetting);
        TextView tvColor01 = cardView.findViewById(R.id.tvColor01);
        TextView tvColor02 = cardView.findViewById(R.id.tvColor02);
        personChart = cardView.findViewById(R.id.columnView);

        tvTitle.setText("人员异动");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        personSettingView.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        personSettingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        // Both legend texts are turned on here, and the second gets its own color swatch drawable.
        tvColor01.setText("本月");
        tvColor01.setVisibility(View.VISIBLE);
        tvColor02.setText("月均");
        tvColor02.setVisibility(View.VISIBLE);
        tvColor02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_r6_06cafd, 0, 0, 0);

        tvTitle.setOnClickListener((v -> {
            togglePersonChart(tvTitle, v);
        }));

        personSettingView.setOnClickListener((view -> {
            openPersonDeptPicker(view);
        }));
        llContainer.addView(cardView);
    }

    private void openPersonDeptPicker(View view) {
        String types = buildDeptSelectTypes((String) personSettingView.getTag());
        SelectTypeActivity.toSelectType(getActivity(), "选择部门", types, 4);
    }

    /**
     * Builds picker items from companies in the same order, marking the one whose id equals the
     * given id. A null id marks none, because equals(null) returns false.
     */
    private String buildDeptSelectTypes(String id) {
        List<SelectTypeEntity> types = new ArrayList<>();
        for (CompanyEntity company : companies) {
            // The result is serialized with Convert.toJson so it can be passed to
            // SelectTypeActivity as a string.
            types.add(new SelectTypeEntity(company.getId(), company.getFullname(), company.getId().equals(id)));
        }
        return Convert.toJson(types);
    }

    private void togglePersonChart(TextView tvTitle, View view) {
        if (personChart.getVisibility() == View.VISIBLE) {
            personChart.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            personChart.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 项目进度
     */
    private void addProjectCard() {
        // The project circle shows ongoing and completed projects. The "more" text opens the
        // project module by route.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_circle_progress, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);
        projectCircle = cardView.findViewById(R.id.circleView);

        tvTitle.setText("项目");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        tvSetting.setText("更多");
        tvSetting.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        tvSetting.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        tvTitle.setOnClickListener((v -> {
            toggleProjectCard(tvTitle, v);
        }));
        tvSetting.setOnClickListener((v -> {
            RoutePath.open("wbg://project");
        }));

        llContainer.addView(cardView);
    }

    private void toggleProjectCard(TextView tvTitle, View view) {
        if (projectCircle.getVisibility() == View.VISIBLE) {
            projectCircle.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            projectCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载项目进度信息
     */
    private void loadProjectProgress() {
        PelvaraRestClient.get("api/project/main/statistics/project/card/data")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<ProjectProgressEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<ProjectProgressEntity> response) {
                        ProjectProgressEntity progressEntity = response.data;
                        bindProjectProgress(progressEntity);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<ProjectProgressEntity> response) {
                        onSuccess(response);
                    }
                });
    }

    /**
     * The total is ongoing plus completed, and the title shows the completed share truncated to a
     * whole percent.
     */
    private void bindProjectProgress(ProjectProgressEntity progressEntity) {
        int ing = progressEntity.getProject_doingtotal();
        int ed = progressEntity.getProject_completedtotal();
        int total = ing + ed;

        List<String> marks = new ArrayList<>();
        marks.add("进行中" + ing + "个");
        marks.add("已完成" + ed + "个");
        projectCircle.setMarks(marks);

        List<Float> sweeps = new ArrayList<>();
        sweeps.add(percentAngle(total, ing));
        sweeps.add(percentAngle(total, ed));
        projectCircle.setSweeps(sweeps);

        float progress = 0;
        // Example: 3 ongoing and 5 completed give total 8 and 62.5, shown as 62%. With total 0,
        // both the sweeps and the progress stay 0.
        if (ed > 0 && total > 0) {
            progress = 100f * ed / total;
        }
        projectCircle.setTitle(((int) progress) + "%");
        projectCircle.setSubTitle("完成度");
        projectCircle.invalidate();
    }


    /**
     * 考勤
     */
    private void addAttendanceCard() {
        // The attendance gauge has its own layout. The department picker returns with request code
        // 5.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_attendance, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        attendanceSettingView = cardView.findViewById(R.id.tvSetting);
        attendanceView = cardView.findViewById(R.id.attendanceView);

        tvTitle.setText("员工考勤");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        tvTitle.setOnClickListener((v -> {
            toggleAttendanceCard(tvTitle, v);
        }));

        attendanceSettingView.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        attendanceSettingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        attendanceSettingView.setOnClickListener((v -> {
            openAttendanceDeptPicker(v);
        }));

        llContainer.addView(cardView);
    }

    private void openAttendanceDeptPicker(View view) {
        String types = buildDeptSelectTypes((String) attendanceSettingView.getTag());
        SelectTypeActivity.toSelectType(getActivity(), "选择部门", types, 5);
    }

    private void toggleAttendanceCard(TextView tvTitle, View view) {
        if (attendanceView.getVisibility() == View.VISIBLE) {
            attendanceView.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            attendanceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the half-circle attendance gauge and its detail rows from one department's attendance
     * totals.
     */
    private void bindAttendanceCard(AttendanceCardEntity attendance) {
        int abnormals = attendance.getAbnormals();
        int participants = attendance.getParticipants();

        List<Float> sweeps = new ArrayList<>();
        // The first sweep is a fixed 180-degree track, and the second is the abnormal share of
        // that half circle. Example: 5 abnormal out of 20 participants gives 45 degrees.
        sweeps.add(180f);
        sweeps.add(halfPercentAngle(participants, abnormals));
        attendanceView.setSweeps(sweeps);

        attendanceView.setTitle01(abnormals + "");
        attendanceView.setTitle02("/" + participants + "人");
        attendanceView.setSubTitle("考勤异常/总人数");

        int noPunch = attendance.getAllNoClockTimes();
        int externalTrips = attendance.getAllOutdoorTimese();
        int late = attendance.getAllLaterTimes();
        int leaveEarly = attendance.getAllEarlyTimes();
        float overtimeDays = attendance.getAllOverTimeDays();
        float leaveDays = attendance.getAllLeaveDays();
        float overtimeHours = attendance.getAllOverTimeHours();
        float leaveHours = attendance.getAllLeaveHours();

        // Five rows in display order. Overtime is shown as hours, then days, joined by a slash.
        List<KeyValue> values = new ArrayList<>();
        values.add(new KeyValue("未打卡（次）", noPunch + ""));
        values.add(new KeyValue("外勤（次）", externalTrips + ""));
        values.add(new KeyValue("迟到（次）", late + ""));
        values.add(new KeyValue("早退（次）", leaveEarly + ""));
        values.add(new KeyValue("加班（小时/天）", overtimeHours + "/" + overtimeDays));

        attendanceView.setItems(values);
        attendanceView.invalidate();
    }

    /**
     * 取考勤数据
     */
    private void loadAttendanceByDept(String deptId, String deptName) {
        // Stores the department in the tag and text first, exactly like the other department
        // loaders.
        attendanceSettingView.setTag(deptId);
        attendanceSettingView.setText(deptName);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(deptId);
            jsonObject.put("deptIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No cacheMode is set. Both callbacks bind whatever data arrives.
        PelvaraRestClient.post("api/wb/card/hr/employee/attendance")
                .body(jsonObject.toString())
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceCardEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceCardEntity> response) {
                        AttendanceCardEntity attendance = response.data;
                        bindAttendanceCard(attendance);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<AttendanceCardEntity> response) {
                        AttendanceCardEntity attendance = response.data;
                        bindAttendanceCard(attendance);
                    }
                });
    }


    /**
     * 我的考勤
     */
    private void addMyAttendanceCard() {
        // The card has no picker, so its setting text is hidden.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_my_attendance, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        myAttendanceView = cardView.findViewById(R.id.myAttendanceView);

        tvTitle.setText("我的班次/工时");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        tvTitle.setOnClickListener((v -> {
            toggleMyAttendance(tvTitle, v);
        }));
        // The setting view is looked up only to hide it, so no field keeps a reference.
        cardView.findViewById(R.id.tvSetting).setVisibility(View.GONE);
        llContainer.addView(cardView);
    }

    private void toggleMyAttendance(TextView tvTitle, View view) {
        if (myAttendanceView.getVisibility() == View.VISIBLE) {
            myAttendanceView.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            myAttendanceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取我的考勤
     */
    private void loadMyAttendance() {
        PelvaraRestClient.get("api/hrm/attendance/my/classes")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<MyAttendanceList>>() {
                    @Override
                    public void onSuccess(WbgResponse<MyAttendanceList> response) {
                        MyAttendanceList attendanceList = response.data;
                        bindMyAttendance(attendanceList);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<MyAttendanceList> response) {
                        MyAttendanceList attendanceList = response.data;
                        bindMyAttendance(attendanceList);
                    }
                });
    }

    /**
     * The week line joins the year-month text with the week number. The two totals show the week's
     * and the month's accumulated work time.
     */
    private void bindMyAttendance(MyAttendanceList attendanceList) {
        myAttendanceView.setWeekText(attendanceList.getYearMonth() + " 第" + attendanceList.getWeek() + "周");
        myAttendanceView.setWeekTotal("累计：" + attendanceList.getTotalWorkTime());
        myAttendanceView.setMonthTotal("累计：" + attendanceList.getMonthWorkTime());
        myAttendanceView.setAttentances(attendanceList.getItems());
        myAttendanceView.invalidate();
    }


    /**
     * 获取当前任务周次
     *
     * @return 仅返回时间段字符串，不含时间戳
     */
    private String resolveCurrentWeek() {
        // The flag is reset first, so a loadTaskWeeks callback rewrites the header only when the
        // latest call here found the list missing.
        weekListPending = false;
        // With no week list yet, this starts a load and returns an empty label, and the
        // loadTaskWeeks callback calls back here to fill the header.
        if (taskWeeks == null || taskWeeks.isEmpty()) {
            weekListPending = true;
            loadTaskWeeks();
            return "";
        }
        weekMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Week index is the calendar week of the year minus one, and one less again on Sunday.
        // Example: a Sunday in calendar week 10 gives index 8.
        weekIndex = calendar.get(Calendar.WEEK_OF_YEAR) - 1;
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        //周日默认为上周
        if (day == Calendar.SUNDAY) {
            weekIndex -= 1;
        }
        int day2 = calendar.get(Calendar.DATE);
        // An index of 0 or less falls back to the last entry of the list and takes that entry's
        // millis instead of now.
        if (weekIndex <= 0 && day2 <= 31) {
            weekIndex = taskWeeks.size() - 1;
            weekMillis = taskWeeks.get(weekIndex).getMillis();
        }
        // In the other cases weekMillis stays at the current time, and only the label comes from
        // the list entry.
        return stripWeekSuffix(taskWeeks.get(weekIndex).getTime());
    }

    /**
     * Keeps the text before the first "(". Example: "A(B)" gives "A". The text must contain "(",
     * because indexOf returns -1 otherwise and substring throws StringIndexOutOfBoundsException.
     */
    private String stripWeekSuffix(String time) {
        return time.substring(0, time.indexOf("("));
    }

    /**
     * 加载任务周次选择
     */
    public void loadTaskWeeks() {
        // The list is requested for the current calendar year. The cache time is one day, 1 × 24 ×
        // 60 × 60 × 1000 = 86,400,000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        PelvaraRestClient.get("api/project/task/statement/getWeekList")
                .tag(this)
                .param("year", calendar.get(Calendar.YEAR) + "")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(1 * 24 * 60 * 60 * 1000L)
                .execute(new WbgResponseCallback<WbgResponse<List<MyTaskWeekEntity>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<List<MyTaskWeekEntity>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<MyTaskWeekEntity>> response) {
                        taskWeeks = response.data;
                        // The header is rewritten only when the task card exists and an earlier
                        // resolveCurrentWeek call was left waiting for this list.
                        if (taskSettingView != null && weekListPending) {
                            taskSettingView.setText(resolveCurrentWeek());
                        }
                    }
                });
    }

    /**
     * 我的任务卡片
     */
    private void addMyTaskCard() {
        // The task card shows a grid of counts with a mode switch (own or subordinate) and a week
        // selector in the header.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);
        TextView tvChange = cardView.findViewById(R.id.tvChange);

        tvChange.setVisibility(View.VISIBLE);

        taskSettingView = cardView.findViewById(R.id.tvSetting);
        // Besides returning the label, resolveCurrentWeek sets weekMillis and weekIndex.
        // rebuildCards runs before loadCardData, so the first week request already sends this
        // week.
        taskSettingView.setText(resolveCurrentWeek());
        taskSettingView.setTextColor(getContext().getResources().getColor(R.color.color_89a5b1));
        taskSettingView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        tvTitle.setText("我的任务");
        if (subordinateMode) {
            tvChange.setText("下属");
        } else {
            tvChange.setText("我的");
        }


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recycler.setLayoutManager(gridLayoutManager);
        taskCardAdapter = new TaskAndApprovalAdaper(getContext());
        // Items of view type 1 take one of three columns and all other types take the whole row,
        // so each header sits on its own line above its count cells.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = taskCardAdapter.getItemViewType(position);
                if (type == 1) {
                    return 1;
                }
                return 3;
            }
        });

        recycler.setAdapter(taskCardAdapter);


        // The adapter reports the clicked position, which onTaskTypeClicked maps to a screen.
        taskCardAdapter.setItemClickListener(position -> {
            onTaskTypeClicked(position);
        });
        tvTitle.setOnClickListener((view) -> {
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }

        });
        tvChange.setOnClickListener((view) -> {
            switchTaskMode(tvChange, view);
        });
        taskSettingView.setOnClickListener((view) -> {
            openWeekPicker(view);
        });

        llContainer.addView(cardView);
    }

    /**
     * Positions follow the seven-entry list from bindMyTasks or bindSubordinateTasks. Entries 1
     * and 2 are the cells under the first header, and 4 to 6 are the cells under the second; the
     * headers at 0 and 3 do nothing. In subordinate mode, 1 and 2 open the task list with 7, and 4
     * to 6 only show a toast.
     */
    private void onTaskTypeClicked(int position) {
        if (subordinateMode) {
            if (position == 1 || position == 2) {
                ProjectInvokeHelper.openTaskList(getContext(), 7);
            } else if (position == 4 || position == 5 || position == 6) {
                App.showToast("请在web端查看下属的任务简报");
            }
        } else {
            if (position == 1 || position == 2) {
                ProjectInvokeHelper.openTaskList(getContext(), 0);
            } else if (position == 4 || position == 5 || position == 6) {
                TaskReportActivity.actionStart(getContext());
            }
        }
    }

    /**
     * Passes the whole week list as JSON with the current index preselected. Request code 6 comes
     * back as RefreshWorkEvent code 6.
     */
    private void openWeekPicker(View view) {
        SelectTaskWeekActivity.toSelectTaskWeek(getContext(), "选择时间", Convert.toJson(taskWeeks), 6, weekIndex);
    }

    /**
     * The mode text and the request are switched together, so the grid is rebuilt from the new
     * mode's week data.
     */
    private void switchTaskMode(TextView tvChange, View view) {
        subordinateMode = !subordinateMode;
        if (subordinateMode) {
            tvChange.setText("下属");
            loadSubordinateWeekTasks();
        } else {
            tvChange.setText("我的");
            loadMyWeekTasks();
        }
    }

    /**
     * 获取我的任务数据
     */
    private void loadMyWeekTasks() {
        // Own week counts for the week whose millis is in weekMillis. Cached and fresh responses
        // both bind directly.
        PelvaraRestClient.get("api/project/task/statement/myWeekTask")
                .tag(this)
                .param("millis", weekMillis + "")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<MyTaskEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<MyTaskEntity> response) {
                        bindMyTasks(response.data);
                    }

                    @Override
                    public void onSuccess(WbgResponse<MyTaskEntity> response) {
                        bindMyTasks(response.data);
                    }
                });
    }

    /**
     * Overall own and subordinate totals, cached for one hour (60 × 60 × 1000 = 3,600,000 ms). If
     * the week data was bound first with zero totals, taskLoaded lets this callback patch in the
     * real values.
     */
    private void loadMyTasks() {
        PelvaraRestClient.get("api/project/task/statement/myAndSubordinateTask")
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(60 * 60 * 1000L)
                .execute(new WbgResponseCallback<WbgResponse<MyTaskEntity>>()
                {

                    @Override
                    public void onCacheSuccess(WbgResponse<MyTaskEntity> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<MyTaskEntity> response) {
                        myTaskEntity = response.data;
                        if (taskLoaded) {
                            refreshTaskCounts();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Overwrites only entries 1 and 2, the uncompleted and delayed cells, using the totals for the
     * current mode. It relies on the seven-entry layout built by the bind methods.
     */
    private void refreshTaskCounts() {
        List<TaskAndApprovalEntity> taskAndApprovalEntities = taskCardAdapter.getEntities();
        if (subordinateMode) {
            taskAndApprovalEntities.get(1).setCount(myTaskEntity.getTask_subordinate_uncompleted());
            taskAndApprovalEntities.get(2).setCount(myTaskEntity.getTask_subordinate_delayed());
        } else {
            taskAndApprovalEntities.get(1).setCount(myTaskEntity.getTask_owner_uncompleted());
            taskAndApprovalEntities.get(2).setCount(myTaskEntity.getTask_owner_delayed());
        }
        taskCardAdapter.notifyDataSetChanged();
    }


    /**
     * Subordinate week counts for weekMillis. No cacheMode is set.
     */
    private void loadSubordinateWeekTasks() {
        PelvaraRestClient.get("api/project/task/statement/subordinateTaskWeekTask")
                .tag(this)
                .param("millis", weekMillis + "")
                .execute(new WbgResponseCallback<WbgResponse<MyTaskEntity>>() {

                    @Override
                    public void onCacheSuccess(WbgResponse<MyTaskEntity> response) {
                        bindSubordinateTasks(response.data);
                    }

                    @Override
                    public void onSuccess(WbgResponse<MyTaskEntity> response) {
                        bindSubordinateTasks(response.data);
                    }
                });

    }

    /**
     * The overall uncompleted and delayed counts come from myTaskEntity and stay 0 until
     * loadMyTasks answers. The week completed, delayed and created counts come from the week
     * response. The resulting order is header, two cells, header, three cells.
     */
    private void bindMyTasks(MyTaskEntity tasks) {
        taskLoaded = true;

        int unCompletedTasks = 0;
        int delayedTasks = 0;

        if (myTaskEntity != null) {
            unCompletedTasks = myTaskEntity.getTask_owner_uncompleted();
            delayedTasks = myTaskEntity.getTask_owner_delayed();
        }
        int finishedTasks = tasks.getTask_owner_completed();
        int delayedWeekTasks = tasks.getTask_owner_delayed();
        int newTasks = tasks.getTask_owner_created();

        List<TaskAndApprovalEntity> taskAndApprovalEntities = new ArrayList<>();
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("我的", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("未完成", unCompletedTasks, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("已逾期", delayedTasks, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务简报", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务完成量", finishedTasks, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务逾期量", delayedWeekTasks, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("新增任务量", newTasks, 3));

        taskCardAdapter.setEntities(taskAndApprovalEntities);
    }

    /**
     * Same layout and order as bindMyTasks, filled with the subordinate getters, so
     * refreshTaskCounts and onTaskTypeClicked work for both modes.
     */
    private void bindSubordinateTasks(MyTaskEntity tasks) {
        taskLoaded = true;

        int unCompletedTasks = 0;
        int delayedTasks = 0;

        if (myTaskEntity != null) {
            unCompletedTasks = myTaskEntity.getTask_subordinate_uncompleted();
            delayedTasks = myTaskEntity.getTask_subordinate_delayed();
        }
        int finishedTasks = tasks.getTask_subordinate_completed();
        int delayedWeekTasks = tasks.getTask_subordinate_delayed();
        int newTasks = tasks.getTask_subordinate_created();

        List<TaskAndApprovalEntity> taskAndApprovalEntities = new ArrayList<>();
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("下属", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("未完成", unCompletedTasks, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("已逾期", delayedTasks, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务简报", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务完成量", finishedTasks, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("任务逾期量", delayedWeekTasks, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("新增任务量", newTasks, 3));

        taskCardAdapter.setEntities(taskAndApprovalEntities);
    }

    /**
     * 我的审批卡片
     */
    private void addApprovalCard() {
        // Uses the same grid rule as the task card: type 1 items take one column and all others
        // the full row. The setting text is hidden.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_common, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        RecyclerView recycler = cardView.findViewById(R.id.recycler);

        tvTitle.setText("审批");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recycler.setLayoutManager(gridLayoutManager);

        approvalAdapter = new TaskAndApprovalAdaper(getContext());
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = approvalAdapter.getItemViewType(position);
                if (type == 1) {
                    return 1;
                }
                return 3;
            }
        });
        recycler.setAdapter(approvalAdapter);


        approvalAdapter.setItemClickListener(position -> {
        });
        tvTitle.setOnClickListener((view) -> {
            if (recycler.getVisibility() == View.VISIBLE) {
                recycler.setVisibility(View.GONE);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
            } else {
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
                recycler.setVisibility(View.VISIBLE);
            }
        });
        cardView.findViewById(R.id.tvSetting).setVisibility(View.GONE);
        llContainer.addView(cardView);
    }

    /**
     * 我的审批卡片数据
     */
    final void bindApprovals(MyApprovalEntity approvals) {
        List<TaskAndApprovalEntity> taskAndApprovalEntities = new ArrayList<>();
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("我审批的", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("待我审批", 0, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("已审批", 0, 3));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("xxxxx", 0, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("通知我的", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("审批中", 0, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("已完成", 0, 3));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("xxxxx", 0, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("我提交的", true));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("审批中", 0, 1));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("审批通过", 0, 3));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("审批驳回", 0, 2));
        taskAndApprovalEntities.add(new TaskAndApprovalEntity("xxxxx", 0, 1));
        approvalAdapter.setEntities(taskAndApprovalEntities);
    }


    /**
     * 统计图
     */
    private void addTaskChartCard() {
        // The task chart card is a column chart with both legend entries shown. Tapping the title
        // collapses or expands the chart.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_column_chart, llContainer, false);
        TextView tvTitle = cardView.findViewById(R.id.tvTitle);
        TextView tvSetting = cardView.findViewById(R.id.tvSetting);
        taskChart = cardView.findViewById(R.id.columnView);
        TextView tvColor01 = cardView.findViewById(R.id.tvColor01);
        TextView tvColor02 = cardView.findViewById(R.id.tvColor02);

        tvColor01.setVisibility(View.VISIBLE);
        tvColor02.setVisibility(View.VISIBLE);
        tvTitle.setText("任务");
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
        tvTitle.setOnClickListener((v -> {
            toggleTaskChart(tvTitle, v);
        }));

        tvSetting.setVisibility(View.GONE);
        tvSetting.setOnClickListener((v -> {
            RoutePath.open("wbg://task/list");
        }));

        llContainer.addView(cardView);
    }

    private void toggleTaskChart(TextView tvTitle, View view) {
        if (taskChart.getVisibility() == View.VISIBLE) {
            taskChart.setVisibility(View.GONE);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_up, 0);
        } else {
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.detail_icon_down, 0);
            taskChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 任务统计图数据
     */
    private void loadTaskCardData() {
        // Cached and fresh responses both go to bindTaskChart.
        PelvaraRestClient.get("api/project/task/statement/card/data")
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<TaskCardEntity>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<TaskCardEntity> response) {
                        bindTaskChart(response.data);
                    }

                    @Override
                    public void onSuccess(WbgResponse<TaskCardEntity> response) {
                        bindTaskChart(response.data);
                    }
                });
    }

    /**
     * Draws four categories (delayed, uncompleted, new, completed), each as a pair of columns: the
     * user's own count, then the average.
     */
    private void bindTaskChart(TaskCardEntity task) {
        int myDelayedCount = task.getTaskOwnerDelayed();
        int averageDelayedCount = task.getTaskDelayedAverage();
        int myUnCompletedCount = task.getTaskOwnerUncompleted();
        int averageUnCompletedCount = task.getTaskUncompletedAverage();
        int myNewCount = task.getTaskOwnerCreated();
        int averageNewCount = task.getTaskCreatedAverage();
        int myFinishedCount = task.getTaskOwnerCompleted();
        int averageFinishedCount = task.getTaskCompletedAverage();

        List<Double> sizes = new ArrayList<>();
        sizes.add((double) myDelayedCount);
        sizes.add((double) averageDelayedCount);
        sizes.add((double) myUnCompletedCount);
        sizes.add((double) averageUnCompletedCount);
        sizes.add((double) myNewCount);
        sizes.add((double) averageNewCount);
        sizes.add((double) myFinishedCount);
        sizes.add((double) averageFinishedCount);

        // Same axis rule as bindPersonChart. Example: a maximum of 7 gives v = 1, so labels run 7
        // to 0 and columns equal the raw counts. A maximum of 0 gives ceil(0) = 0, which is raised
        // to 1.
        double max = Collections.max(sizes);
        int v = (int) Math.ceil(max * 1 / 7);
        v = v < 1 ? 1 : v;

        List<String> lefts = new ArrayList<>();
        for (int i = 7; i >= 0; i--) {
            lefts.add((v * i) + "");
        }
        taskChart.setLeftTexts(lefts);

        List<String> bottoms = new ArrayList<>();
        bottoms.add("已逾期");
        bottoms.add("未完成");
        bottoms.add("新增");
        bottoms.add("已完成");
        taskChart.setBottomTexts(bottoms);

        List<Float> values = new ArrayList<>();
        values.add(myDelayedCount * 1f / v);
        values.add(averageDelayedCount * 1f / v);
        values.add(myUnCompletedCount * 1f / v);
        values.add(averageUnCompletedCount * 1f / v);
        values.add(myNewCount * 1f / v);
        values.add(averageNewCount * 1f / v);
        values.add(myFinishedCount * 1f / v);
        values.add(averageFinishedCount * 1f / v);

        // Values are counts divided by v, in axis steps, so a count equal to 7v reaches the top
        // label.
        taskChart.setColumns(values);

        List<Integer> colors = new ArrayList<>();
        colors.add(R.color.color_437DFF);
        colors.add(R.color.color_FFC512);
        taskChart.setColumnColors(colors);

        taskChart.invalidate();
    }

    /**
     * Set only by addTaskReminderCard and filled by loadTaskReminders.
     */
    private TaskAdapter taskAdapter;

    /**
     * 加载任务提醒
     */
    private void loadTaskReminders() {
        // No request is made when both the task and project features are turned off in the product
        // configuration.
        if (ProductVersionConfig.isTaskDisable() && ProductVersionConfig.isProjectDisable()) {
            return;
        }

        // First page of five tasks, with projectOnly 0 and created 1 as query parameters.
        Map<String,String> params = new HashMap<>();
        params.put("projectOnly", "0");
        params.put("created", "1");
        params.put("limit", "5");
        params.put("offset", "0");
        GetRequest request = (GetRequest) PelvaraRestClient.get("project/projects/user/tasks").params(params).tag(this);
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<TaskDetail>>>()
        {

            @Override
            public void onSuccess(WbgResponse<WbgListModel<TaskDetail>> response) {
                // A response without data leaves the list unchanged. An empty item list becomes a
                // single placeholder row.
                if (response.data == null) {
                    return;
                }
                List<TaskDetail> items = response.data.items;
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (items.size() == 0) {
                    items.add(new TaskDetail( "暂无待办提醒", true));
                }
                taskAdapter.setTasks(items);
            }

            @Override
            public void onError(String code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    //new crm platform sales

    private void resetSalesCounts() {
        // Shows 0 in all six sales counters. It does nothing when the sales card was not built.
        if (crmSalesView == null) {
            return;
        }
        customerCountView.setText("0");
        contactCountView.setText("0");
        contractCountView.setText("0");
        opportunityCountView.setText("0");
        outsideCountView.setText("0");
        dealCountView.setText("0");
    }

    /**
     * With no contacts selected, the counters are reset to 0 instead of being requested.
     */
    private void loadSalesCounts() {
        if (crmSalesView == null) {
            return;
        }

        if (!ArrayUtils.isNotEmpty(salesContacts)) {
            resetSalesCounts();
            return;
        }

        // Six separate requests, one per stat type, all sharing crmCallback, which routes each
        // result to its counter by the type string.
        CrmPlatformApiController.getPresentStats(this, salesContacts, "CUSTOMER", salesTime, crmCallback);
        CrmPlatformApiController.getPresentStats(this, salesContacts, "CONTACT", salesTime, crmCallback);
        CrmPlatformApiController.getPresentStats(this, salesContacts, "OUTDOOR", salesTime, crmCallback);
        CrmPlatformApiController.getPresentStats(this, salesContacts, "DEAL", salesTime, crmCallback);
        CrmPlatformApiController.getPresentStats(this, salesContacts, "CONTRACT", salesTime, crmCallback);
        CrmPlatformApiController.getPresentStats(this, salesContacts, "OPPORTUNITY", salesTime, crmCallback);
    }

    // 1: 销售简报选择范围，2: 业绩指标选择范围
    private int scopeType = 0;

    /**
     * Shared by every clickable view on both CRM cards and dispatched by view id. The organization
     * plan check runs first, so for that plan value every tap only shows a message.
     */
    private View.OnClickListener salesClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            //待升级
            if (Account.getInstance().getProfile().organization.plan == 48) {
                showToast("请联系您的实施工程师升级产品，联系电话：400-000-0000");
                return;
            }
            if (v.getId() == R.id.tv_select_sales_time) {
                showSalesTimePicker();
            } else if (v.getId() == R.id.tv_select_scope) {
                // scopeType is set before the picker opens, so the shared scope listener and
                // onEvent(CrmPlatformScopeChangeEvent) know which card to update.
                scopeType = 1;
                showContactScopePicker();
            } else if (v.getId() == R.id.tv_dashboard_select_scope) {
                scopeType = 2;
                showContactScopePicker();
            } else if (v.getId() == R.id.layout_create_customer_count) {
                // Each counter opens the list screen with the current contacts, the period key and
                // an index from 0 to 5 that identifies the row type.
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "录入客户", salesContacts, 0, salesTime));
            } else if (v.getId() == R.id.layout_create_contact_count) {
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "录入联系人", salesContacts, 1, salesTime));
            } else if (v.getId() == R.id.layout_outside_count) {
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "外勤拜访", salesContacts, 2, salesTime));
            } else if (v.getId() == R.id.layout_approval_count) {
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "成交记录", salesContacts, 3, salesTime));
            } else if (v.getId() == R.id.layout_create_contract_count) {
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "录入合同", salesContacts, 4, salesTime));
            } else if (v.getId() == R.id.layout_create_opportunity) {
                getContext().startActivity(PlatformSalesInfoListActivity.buildIntent(getContext(),
                        "录入商机", salesContacts, 5, salesTime));
            } else if (v.getId() == R.id.textview_dashboard_datechoose) {
                showPerformanceDictPicker();
            }
        }
    };
    /**
     * Created on the first scope tap and reused afterwards, so its listener is registered only
     * once.
     */
    private ContactScopeController contactScopeController;

    /**
     * requestScope fetches the departments and contacts the user may pick from. onScopeLoaded then
     * opens the contact book with the current scope preselected.
     */
    private void showContactScopePicker() {
        if (contactScopeController == null) {
            contactScopeController = new ContactScopeController(getActivity());
            contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                @Override
                public void onScopeLoaded(List<Long> departments, List<Long> contacts) {
                    // The preselected ids come from salesContacts when scopeType is 1 and from
                    // scopeContacts otherwise.
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员",
                            Contact.extractIds(scopeType == 1 ? salesContacts : scopeContacts), new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> selects, int indexs) {
                                    // An empty selection is rejected with a toast, and the handler
                                    // returns false.
                                    if (!ArrayUtils.isNotEmpty(selects)) {
                                        Toast.makeText(getContext(), "部门或人员不能为空", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }

                                    // Writes salesContacts and the shared "selected_contacts" key
                                    // whichever card asked. The posted event then runs
                                    // loadSelectedContacts, which reads the key back into the list
                                    // chosen by scopeType and splits the stored text on "、".
                                    salesContacts.clear();
                                    salesContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(selects));
                                    preferences.edit().putString("selected_contacts", StringUtils.join(selects)).apply();
                                    EventBus.getDefault().post(new CrmPlatformScopeChangeEvent());
                                    return true;
                                }
                            });

                    // Sections are a departments section first, present only when departments
                    // exist, followed by contact sections grouped by ContactDoc.buildSections.
                    // Global search is off.
                    ArrayList<ContactSection> initSections = new ArrayList<>();
                    List<ContactSection> departmentSection = new ArrayList<>();
                    if (!departments.isEmpty()) {
                        ContactSection section = new ContactSection();
                        section.isDepartment = true;
                        section.title = "部门";
                        section.contacts = ContactDoc.getInstance().getContactsFromCollection(departments);
                        departmentSection.add(section);
                    }
                    ArrayList<ContactSection> sections = new ArrayList<>();
                    ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(contacts), sections);
                    initSections.addAll(departmentSection);
                    initSections.addAll(sections);
                    param.sourceSections = initSections;
                    param.bGlobalSearch = false;
                    ContactBookActivity.runActivity(getContext(), param);
                }
            });
        }
        contactScopeController.requestScope();
    }

    /**
     * Ids 0 to 7 map to the period keys in the same order that onEvent(OnSelectDictEvent) uses for
     * request code 4143.
     */
    private void showSalesTimePicker() {
        ArrayList<DictItem> dictItems = new ArrayList<>();
        dictItems.add(new DictItem("上周", 0));
        dictItems.add(new DictItem("本周", 1));
        dictItems.add(new DictItem("上月", 2));
        dictItems.add(new DictItem("本月", 3));
        dictItems.add(new DictItem("上季度", 4));
        dictItems.add(new DictItem("本季度", 5));
        dictItems.add(new DictItem("上年", 6));
        dictItems.add(new DictItem("本年", 7));

        ArrayList<DictItem> selectIems = new ArrayList<>();
        // The current salesTime is preselected. An unknown key leaves the item with the id it was
        // constructed with.
        DictItem dictItem = new DictItem();
        if (TextUtils.equals(salesTime, "WEEK_LAST")) {
            dictItem.setId(0);
        } else if (TextUtils.equals(salesTime, "WEEK_THIS")) {
            dictItem.setId(1);
        } else if (TextUtils.equals(salesTime, "MONTH_LAST")) {
            dictItem.setId(2);
        } else if (TextUtils.equals(salesTime, "MONTH_THIS")) {
            dictItem.setId(3);
        } else if (TextUtils.equals(salesTime, "QUARTER_LAST")) {
            dictItem.setId(4);
        } else if (TextUtils.equals(salesTime, "QUARTER_THIS")) {
            dictItem.setId(5);
        } else if (TextUtils.equals(salesTime, "YEAR_LAST")) {
            dictItem.setId(6);
        } else if (TextUtils.equals(salesTime, "YEAR_THIS")) {
            dictItem.setId(7);
        }

        selectIems.add(dictItem);
        // Request code 4143 is what onEvent(OnSelectDictEvent) checks to recognise this picker's
        // answer.
        getContext().startActivity(CrmDictsActivity.getIntent(getContext(), selectIems, dictItems, true, "销售简报", false, 4143));
    }

    /**
     * Offers ids 0 to 5, which salesTimeKey and salesTimeName translate. The current salesDictId
     * is preselected, and the answer comes back under request code 4147.
     */
    private void showPerformanceDictPicker() {
        ArrayList<DictItem> dictItems = new ArrayList<>();
        dictItems.add(new DictItem("上月", 0));
        dictItems.add(new DictItem("本月", 1));
        dictItems.add(new DictItem("上季度", 2));
        dictItems.add(new DictItem("本季度", 3));
        dictItems.add(new DictItem("上年", 4));
        dictItems.add(new DictItem("本年", 5));

        ArrayList<DictItem> selectIems = new ArrayList<>();
        DictItem dictItem = new DictItem();

        dictItem.setId(salesDictId);
        selectIems.add(dictItem);
        getContext().startActivity(CrmDictsActivity.getIntent(getContext(), selectIems, dictItems, true, "业绩指标", false, 4147));
    }

    /**
     * Reloads the contact lists, then only the card whose scope was changed, as recorded by
     * scopeType.
     */
    public void onEvent(CrmPlatformScopeChangeEvent event) {
        loadSelectedContacts();
        if (scopeType == 1) {
            loadSalesCounts();
        } else if (scopeType == 2) {
            loadSalesInsight(salesTimeKey(salesDictId));
        }
    }

    /**
     * A contact book change can affect both scopes, so both CRM cards reload.
     */
    public void onEvent(OnContactBookChanged event) {
        loadSelectedContacts();
        loadSalesCounts();
        loadSalesInsight(salesTimeKey(salesDictId));
    }

    /**
     * Request code 4143 sets salesTime (the inverse of showSalesTimePicker) and saves it, so
     * initSalesPrefs restores it next time. Request code 4147 sets salesDictId, which is not saved
     * and goes back to 1 in initSalesPrefs.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4143) {
            // Only the first selected item is read.
            DictItem dictItem = event.selectedItems.get(0);
            if (dictItem.getId() == 0) {
                salesTime = "WEEK_LAST";
            } else if (dictItem.getId() == 1) {
                salesTime = "WEEK_THIS";
            } else if (dictItem.getId() == 2) {
                salesTime = "MONTH_LAST";
            } else if (dictItem.getId() == 3) {
                salesTime = "MONTH_THIS";
            } else if (dictItem.getId() == 4) {
                salesTime = "QUARTER_LAST";
            } else if (dictItem.getId() == 5) {
                salesTime = "QUARTER_THIS";
            } else if (dictItem.getId() == 6) {
                salesTime = "YEAR_LAST";
            } else if (dictItem.getId() == 7) {
                salesTime = "YEAR_THIS";
            }

            preferences.edit().putString("sales_time", salesTime).apply();

            salesTimeView.setText(dictItem.getName());
            loadSalesCounts();
        } else if (event.requestCode == 4147) {
            DictItem dictItem = event.selectedItems.get(0);
            salesDictId = dictItem.getId();
            loadSalesInsight(salesTimeKey(salesDictId));
        }
    }

    /**
     * Converts a dashboard period id into the key sent as time. Example: 1 gives MONTH_THIS. Ids
     * outside 0 to 6 give "error".
     */
    private String salesTimeKey(int value) {
        switch (value) {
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
     * Display label for the same ids as salesTimeKey, shown in the dashboard's period chooser.
     */
    private String salesTimeName(int value) {
        switch (value) {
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

    /**
     * Dashboard period id, between 0 and 5 from the picker. initSalesPrefs sets it to 1.
     */
    private int salesDictId;

    /**
     * objs[0] is the stat type string and objs[1] the count, which is unboxed to int. Results that
     * arrive when the sales views were never built are dropped.
     */
    private CrmApiCallback crmCallback = new CrmApiCallback() {
        @Override
        public void onResult(Object... objs) {
            if (customerCountView == null) {
                return;
            }
            String type = (String) objs[0];
            int count = (int) objs[1];

            if (TextUtils.equals(type, "CUSTOMER")) {
                customerCountView.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTACT")) {
                contactCountView.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OUTDOOR")) {
                outsideCountView.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "DEAL")) {
                dealCountView.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "CONTRACT")) {
                contractCountView.setText(String.valueOf(count));
            } else if (TextUtils.equals(type, "OPPORTUNITY")) {
                opportunityCountView.setText(String.valueOf(count));
            }
        }

        @Override
        public void onError(String error) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Clears both lists, then fills them from the stored id text split on "、". When nothing is
     * stored, the current user id is used as the default.
     */
    private void loadSelectedContacts() {
        salesContacts.clear();
        scopeContacts.clear();
        // Events can arrive before onViewCreated has opened the preferences, so they are opened on
        // demand.
        if (preferences == null) {
            initSalesPrefs();
        }
        // With scopeType 0 both lists are filled, with 1 only salesContacts and with 2 only
        // scopeContacts. The list not chosen stays empty after this call.
        String contactsString = preferences.getString("selected_contacts", Account.getInstance().getUserId());
        if (!TextUtils.isEmpty(contactsString)) {
            List<String> ids = Arrays.asList(contactsString.split("、"));

            if (scopeType == 0) {
                salesContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(ids)));
                scopeContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(ids)));

            } else if (scopeType == 1) {
                salesContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(ids)));
            } else if (scopeType == 2) {
                scopeContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(ids)));
            }
        }
    }

    /**
     * Per-user preferences file holding "selected_contacts" and "sales_time".
     */
    private SharedPreferences preferences;
    private String salesTime;

    /**
     * The file name is a fixed prefix plus the user id, so each account keeps its own scope and
     * period. The period defaults to MONTH_THIS.
     */
    private void initSalesPrefs() {
        String user_id = Account.getInstance().getUserId();
        preferences = getContext().getSharedPreferences("crm_platform_" + user_id, Context.MODE_PRIVATE);
        salesTime = preferences.getString("sales_time", "MONTH_THIS");
        salesDictId = 1;
    }


    /**
     * Inflates the sales-summary card, binds its counters to fields, shows the stored period label
     * and sends every tap to salesClickListener.
     */
    private View createCrmSalesView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.crm_platform_sales_info, llContainer, false);
        applyCardMargins(view);

        salesTimeView = view.findViewById(R.id.tv_select_sales_time);
        salesScopeView = view.findViewById(R.id.tv_select_scope);
        customerCountLayout = view.findViewById(R.id.layout_create_customer_count);
        contactCountLayout = view.findViewById(R.id.layout_create_contact_count);
        outsideCountLayout = view.findViewById(R.id.layout_outside_count);
        approvalCountLayout = view.findViewById(R.id.layout_approval_count);
        contractCountLayout = view.findViewById(R.id.layout_create_contract_count);
        opportunityLayout = view.findViewById(R.id.layout_create_opportunity);
        customerCountView = view.findViewById(R.id.tv_create_customer_count);
        contactCountView = view.findViewById(R.id.tv_create_contact_count);
        outsideCountView = view.findViewById(R.id.tv_outside_count);
        dealCountView = view.findViewById(R.id.tv_approval_count);
        contractCountView = view.findViewById(R.id.tv_create_contract_count);
        opportunityCountView = view.findViewById(R.id.tv_create_opportunity_count);

        salesTimeView.setText(salesTimeLabel(salesTime));


        salesTimeView.setOnClickListener(salesClickListener);
        customerCountLayout.setOnClickListener(salesClickListener);
        contactCountLayout.setOnClickListener(salesClickListener);
        outsideCountLayout.setOnClickListener(salesClickListener);
        approvalCountLayout.setOnClickListener(salesClickListener);
        contractCountLayout.setOnClickListener(salesClickListener);
        opportunityLayout.setOnClickListener(salesClickListener);
        salesScopeView.setOnClickListener(salesClickListener);

        salesScopeView.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Assigned only by createCrmDashboardView.
     */
    TextView dashboardScopeView;

    /**
     * Inflates the dashboard card and sizes the gauge from the screen width.
     */
    private View createCrmDashboardView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.crm_platform_dashboard, llContainer, false);
        applyCardMargins(view);

        dashboardScopeView = view.findViewById(R.id.tv_dashboard_select_scope);
        dashBoard = view.findViewById(R.id.dashboard_crmplatform_dashboard);
        suggestLayout = view.findViewById(R.id.linearlayout_dashboard_suggest);
        aimsView = view.findViewById(R.id.textview_dashboard_aims);
        contractView = view.findViewById(R.id.textview_dashboard_contract);
        backView = view.findViewById(R.id.textview_dashboard_back);
        dateChooseView = view.findViewById(R.id.textview_dashboard_datechoose);
        aimsStatusView = view.findViewById(R.id.textview_dashboard_aimsstatu);
        aimsIconView = view.findViewById(R.id.textview_dashboard_aimsicon);

        dashboardScopeView.setVisibility(View.VISIBLE);
        dashboardScopeView.setOnClickListener(salesClickListener);
        dateChooseView.setOnClickListener(salesClickListener);


        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // w is three quarters of the screen width, the radius is w / 2, and the height is w / 2 /
        // 8 × 11 in integer arithmetic. Example: a width of 1080 gives w = 810, radius 405 and
        // height 50 × 11 = 550.
        int w = widthPixels / 4 * 3;

        dashBoard.setBackGroundColor(Color.WHITE);
        dashBoard.setR(w / 2);
        dashBoard.setPointLength1(0.8f);

        // The cast requires the gauge's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dashBoard.getLayoutParams();
        layoutParams.height = w / 2 / 8 * 11;
        dashBoard.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Two chained requests. The contract stats for scopeContacts and the time key are bound first.
     * The same amounts, with the user and tenant ids added, are then sent to the insight endpoint,
     * whose tips and goal status fill the suggestion list.
     */
    private void loadSalesInsight(String time) {
        if (crmDashboardView == null) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Contact contact : scopeContacts) {
                jsonArray.put(contact.getId());
            }
            jsonObject.put("scope", jsonArray);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post("crm/platform/stats/contract")
                .body(jsonObject.toString())
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<DashBoardData>>() {
                    @Override
                    public void onSuccess(WbgResponse<DashBoardData> response) {
                        float goalStatNumber = response.data.getTargetAmount();
                        float totalStatNumber = response.data.getTotalAmount();
                        float backStatNumber = response.data.getPaidAmount();
                        bindDashboardAmounts(goalStatNumber, totalStatNumber, backStatNumber);

                        final JSONObject jsonObject = new JSONObject();
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (Contact contact : scopeContacts) {
                                jsonArray.put(contact.getId());
                            }
                            jsonObject.put("scope", jsonArray);
                            jsonObject.put("time", time);
                            jsonObject.put("targetAmount", goalStatNumber);
                            jsonObject.put("totalAmount", totalStatNumber);
                            jsonObject.put("paidAmount", backStatNumber);
                            jsonObject.put("user_id", StringUtils.nullToEmpty(Account.getInstance().getUserId()));
                            jsonObject.put("tenant_id", StringUtils.nullToEmpty(Account.getInstance().getOrganizationId()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Inside the callback, this refers to the callback object, so the inner
                        // request is tagged with it rather than with the fragment.
                        PelvaraRestClient.post("api/tourc/spectrum_insight")
                                .body(jsonObject.toString())
                                .tag(this)
                                .execute(new WbgResponseCallback<WbgResponse<DashInsightModel>>() {
                                    @Override
                                    public void onSuccess(WbgResponse<DashInsightModel> response) {
                                        DashInsightModel model = response.data;
                                        bindSuggestions(model.getInsight(), model.getGoal_status());
                                    }

                                    // If either request fails, a single no-data tip is shown with
                                    // the DANGEROUS status.
                                    @Override
                                    public void onError(String errcode, String msg) {
                                        List<String> list = new ArrayList<>();
                                        list.add("暂无数据");
                                        bindSuggestions(list, "DANGEROUS");
                                    }
                                });
                    }

                    @Override
                    public void onError(String errcode, String msg) {
                        List<String> list = new ArrayList<>();
                        list.add("暂无数据");
                        bindSuggestions(list, "DANGEROUS");
                    }
                });
    }

    /**
     * rate is the paid amount over the target. Example: 30,000 paid of a 120,000 target gives
     * 0.25. A target of 0 or less gives 0.
     */
    private void bindDashboardAmounts(float goalStatNumber, float totalStatNumber, float backStatNumber) {
        dateChooseView.setText(salesTimeName(salesDictId));
        aimsView.setText(formatAmount(goalStatNumber, true, "元"));
        contractView.setText(formatAmount(totalStatNumber, true, "元"));
        backView.setText(formatAmount(backStatNumber, true, "元"));
        float rate = 0;
        if (goalStatNumber > 0) {
            rate = backStatNumber / goalStatNumber;
        }
        dashBoard.changePer(rate);
    }

    /**
     * Returns when the fragment is detached. Otherwise it rebuilds the suggestion rows, one per
     * tip, each with a dot icon.
     */
    private void bindSuggestions(List<String> tips, String status) {

        if (getContext() == null) {
            return;
        }
        Drawable yellowPointDrawable = getResources().getDrawable(R.drawable.icon_yellow_point);
        suggestLayout.removeAllViews();
        for (int i = 0; i < tips.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView yellowPointView = new ImageView(getContext());
            yellowPointView.setImageDrawable(yellowPointDrawable);
            linearLayout.addView(yellowPointView);
            TextView tipView = new TextView(getContext());
            String helpLinkString = tips.get(i);
            tipView.setTextSize(12f);
            tipView.setTextColor(getResources().getColor(R.color.color_666666));

            // Tips containing these web route markers have the markers rewritten to in-app routes,
            // are rendered as HTML, and get LinkMovementMethod so their links respond to taps.
            if (helpLinkString.contains("#/crm/clue")) {
                tipView.setText(Html.fromHtml(helpLinkString.replace("#/crm/clue", "wbg://crm/clue")));
                tipView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (helpLinkString.contains("#/crm/chance")) {
                tipView.setText(Html.fromHtml(helpLinkString.replace("#/crm/chance", "wbg://crm/opportunity")));
                tipView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tipView.setText(tips.get(i));
            }
            linearLayout.addView(tipView);

            suggestLayout.addView(linearLayout);
            // The params are read after addView, because adding the row gives it LinearLayout
            // params, which support margins.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
            layoutParams.topMargin = Utils.dp2px(10.0F);
            linearLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams imgLayoutParams = (ViewGroup.MarginLayoutParams) yellowPointView.getLayoutParams();
            imgLayoutParams.topMargin = Utils.dp2px(6.0F);
            imgLayoutParams.rightMargin = Utils.dp2px(6.0F);
            yellowPointView.setLayoutParams(imgLayoutParams);
        }
        // Each known status sets its text, color and icon. Any other status leaves the previous
        // ones in place.
        if (TextUtils.equals(status, "DANGEROUS")) {
            aimsStatusView.setText("危险");
            aimsStatusView.setTextColor(Color.parseColor("#FF6450"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_l);
        } else if (TextUtils.equals(status, "FIGHTING")) {
            aimsStatusView.setText("加油");
            aimsStatusView.setTextColor(Color.parseColor("#F5A623"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_m);
        } else if (TextUtils.equals(status, "SAFE")) {
            aimsStatusView.setText("安全");
            aimsStatusView.setTextColor(Color.parseColor("#79D062"));
            aimsIconView.setBackgroundResource(R.drawable.icon_dashboard_aim_h);
        }

    }


    /**
     * 格式化数字样式
     */
    private SpannableString formatAmount(double value, boolean unitSmall, String unit) {

        // Divides by 10,000 as long as the value is at least 10,000, choosing the 万, 亿 or 万亿 unit.
        // It stops after the third step and formats two decimals. Example: 123,456,789 →
        // 12,345.6789 → 1.23456789, shown as "1.23亿元".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        decimalFormat.setMinimumFractionDigits(2);
        String finalUnit = "";
        int i = 0;
        while (value >= 10000) {
            value = value / 10000;
            if (i == 0) {
                finalUnit = "万";
            } else if (i == 1) {
                finalUnit = "亿";
            } else if (i == 2) {
                finalUnit = "万亿";
                break;
            }
            i++;
        }
        finalUnit += unit;
        String valueString = decimalFormat.format(value);
        SpannableString finalValue = new SpannableString(valueString + (finalUnit));

        // The number is drawn at 20dp and the unit at 10dp. The spans use dip sizes because their
        // second argument is true.
        if (unitSmall) {
            finalValue.setSpan(new AbsoluteSizeSpan(20, true), 0, valueString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalValue.setSpan(new AbsoluteSizeSpan(10, true), valueString.length(), (valueString + (finalUnit)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return finalValue;
    }

    /**
     * 横幅
     */
    private void addBannerCard() {
        // Shows the workbench banner image at original size and inserts it at index 0, so it is
        // always the first card.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.include_card_banner, llContainer, false);
        ((SimpleDraweeView) cardView.findViewById(R.id.img))
                .setImageURI(ImageUtil.getImageUrl(workEntity.getBannerUrl(), ImageUtil.ImageType.IMAGE_ORIGINAL));
        llContainer.addView(cardView, 0);
    }

}
