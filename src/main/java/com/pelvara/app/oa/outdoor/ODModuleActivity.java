/*
 * Builds the outdoor module's home screen from four requests: today's plan statistics, up to five
 * of the current user's plans for today, up to five outdoor records, and, for field-location
 * admins, today's counts of people with tracing open and closed. Each load method sends a REST
 * call whose callback fills a shared field (planList, outdoorList, fieldOpenCount,
 * fieldCloseCount) and then calls a refresh or update method that redraws that section. EventBus
 * events for plan updates, deletions and field status trigger the same loads again.
 * ODFieldPermission reports back through the PermissionCallBack methods, which show or hide the
 * tracing entry and its status icon.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.CountResponseModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.ODPlanTotal;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.model.OutdoorListRequestModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.event.FieldStatusEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODFieldPermission;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen hosting the outdoor overview sections; it is also the PermissionCallBack that the
 * field-permission helper reports to.
 */
public class ODModuleActivity extends BaseOrientationActivity implements ODFieldPermission.PermissionCallBack {

    @BindView(R.id.mFabButton)
    FloatingActionButton mFabButton;
    @BindView(R.id.mFieldOpenCountTV)
    TextView mFieldOpenCountTV;
    @BindView(R.id.mFieldCloseIV)
    ImageView mFieldCloseIV;
    @BindView(R.id.mFieldCloseCountTV)
    TextView mFieldCloseCountTV;
    @BindView(R.id.mFieldView)
    View mFieldView;
    @BindView(R.id.total_count)
    TextView mTotalCountTV;
    @BindView(R.id.complete_count)
    TextView mCompleteCountTV;
    @BindView(R.id.complete_pecent)
    TextView mCompletePecentTV;
    @BindView(R.id.mPlanAllTV)
    TextView mPlanAllTV;
    @BindView(R.id.mPlanAllView)
    View mPlanAllView;
    @BindView(R.id.mOutdoorAllView)
    View mOutdoorAllView;
    @BindView(R.id.mPlanView)
    LinearLayout mPlanView;
    @BindView(R.id.mOutdoorView)
    LinearLayout mOutdoorView;
    @BindView(R.id.mOpenLinear)
    View mOpenLinear;
    @BindView(R.id.admin_field_status)
    ImageView mAdminFieldStatus;

    /**
     * Created in initData and used later by the field-view click and by FieldStatusEvent, so both
     * rely on initData having run.
     */
    private ODFieldPermission fieldPermission;
    /**
     * Kept between requests so a failed count request can redraw the last known numbers; both
     * start at 0.
     */
    private int fieldOpenCount;
    private int fieldCloseCount;

    /**
     * Written only by loadPlanList and read by refreshPlanList; each successful response replaces
     * the whole content.
     */
    private List<ODPlanModel> planList = new ArrayList<>();
    private List<OutdoorListItem> outdoorList = new ArrayList<>();

    /**
     * Set in onCreate and read by onWindowFocusChanged to log how long the first render took.
     */
    private long activityStartTime;

    /**
     * A null context is ignored, so no screen starts.
     */
    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ODModuleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStartTime = System.currentTimeMillis();
        setContentView(R.layout.od_module_activity);
        // Views must be bound before initView attaches listeners to them and before any callback
        // or event handler writes to them.
        ButterKnife.bind(this);
        // Registered before initData so events posted while the first loads are running still
        // reach the handlers; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a plan changes, all three plan and outdoor sections reload; associate data is passed
     * on only when the event carries a non-empty list.
     */
    public void onEventMainThread(PlanUpdateEvent event) {
        if (event != null) {
            loadOutdoorList();
            loadPlanList();
            loadPlanTotal();
            List<AssociateData> list = event.associates;
            if (list != null && !list.isEmpty()) {
                ODPlanDataUtil.getInstance().relateOutdoorData(event.associateIds, event.associates);
            }

        }
    }

    /**
     * Runs on every focus gain or loss, so only the first log line measures startup; later lines
     * show the time since onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        long cacheFinishTime = System.currentTimeMillis();
        PelvaraLog.log(TAG, "UI渲染时间:" + (cacheFinishTime - activityStartTime) + "ms");
    }

    /**
     * Shows or hides the whole tracing entry for the permission helper.
     */
    @Override
    public void showField(boolean show) {
        mFieldView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 轨迹状态显示开启和关闭
     *
     * @param isOpen 轨迹状态
     */
    @Override
    public void showFieldStatus(boolean isOpen) {
        // Non-admins get no open-count row; the closed-count row is reused to show their own
        // tracing state. For example, isOpen true gives the open dot and the "opened" text. Admins
        // only have their status icon swapped.
        if (!Account.getInstance().isFieldLocationAdmin()) {
            mOpenLinear.setVisibility(View.GONE);
            mFieldCloseIV.setImageResource(isOpen ? R.drawable.od_point_open : R.drawable.od_field_closed);
            mFieldCloseCountTV.setTextColor(Account.getInstance().isAdmin() ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
            mFieldCloseCountTV.setText(isOpen ? R.string.od_field_opened : R.string.od_field_closed);
        } else {
            // For admins the count row is drawn separately by updateFieldStatus.
            mAdminFieldStatus.setImageResource(isOpen ? R.drawable.ic_admin_field_open : R.drawable.ic_admin_field_close);
        }
    }

    /**
     * 外勤列表刷新
     */
    public void onEventMainThread(DeleteEvent event) {
        if (event != null) {
            loadOutdoorList();
            loadPlanList();
        }
    }

    /**
     * Re-queries the tracing state through the helper. The result comes back later through
     * showFieldStatus or inFieldList.
     */
    public void onEventMainThread(FieldStatusEvent event) {
        PelvaraLog.log(TAG, "轨迹开启标识");
        if (event != null) {
            // Uses fieldPermission, which initData creates, so this handler depends on initData
            // having already run.
            fieldPermission.loadTraceStatus();
        }
    }

    /**
     * Membership in the tracing list decides visibility. Admins see only the small status icon,
     * while other users see the whole tracing entry.
     */
    @Override
    public void inFieldList(boolean inField) {
        if (Account.getInstance().isFieldLocationAdmin()) {
            mAdminFieldStatus.setVisibility(inField ? View.VISIBLE : View.GONE);
        } else {
            mFieldView.setVisibility(inField ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only field-location admins request the open/closed head counts; the plan list, outdoor list
     * and totals load for every user.
     */
    private void initData() {
        fieldPermission = new ODFieldPermission(this, this);
        if (Account.getInstance().isFieldLocationAdmin()) {
            loadFieldTraceCount();
        }
        loadPlanList();
        loadOutdoorList();
        loadPlanTotal();
    }

    private void initView() {
        initToolbar();
        setTitle(getString(R.string.od_title));
        mFabButton.setOnClickListener(mOnSingleClickListener);
        mFieldView.setOnClickListener(mOnSingleClickListener);
        mPlanAllView.setOnClickListener(mOnSingleClickListener);
        mOutdoorAllView.setOnClickListener(mOnSingleClickListener);
    }


    /**
     * Serializes a plan query for plans created by the current user in today's window, from local
     * midnight to the next day's start. For example, offset 0 and limit 5 ask for the first five
     * matches, and status is restricted to the values 0 and 2.
     */
    private String buildPlanListRequestBody(int offset, int limit) {
        PlanListRequestModel body = new PlanListRequestModel();
        List<Long> list = new ArrayList<Long>();
        // The user id is converted from its string form because the request expects a list of
        // numeric ids.
        list.add(StringUtils.toLong(Account.getInstance().getUserId()));
        body.startTime = ODDateUtils.getDayStartMillis(System.currentTimeMillis());
        body.endTime = ODDateUtils.getNextDayStart(System.currentTimeMillis());
        body.createdByIds = list;
        body.offset = offset;
        body.limit = limit;
        body.type = 2;
        List<Integer> statuses = new ArrayList<>();
        statuses.add(0);
        statuses.add(2);
        body.status = statuses;
        return Convert.toJson(body);
    }

    /**
     * 获取外勤轨迹人数
     */
    private void loadFieldTraceCount() {
        final long beginTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("traceDate", ODDateUtils.formatDate(new Date(), ODDateUtils.compactDateFormat));
        PelvaraRestClient.get("outdoorTrace/all/total").tag(this).params(params).execute(new WbgResponseCallback<WbgResponse<CountResponseModel>>() {

            @Override
            public void onError(String errorId, String errorDesc) {
                super.onError(errorId, errorDesc);
                // On failure the row is still drawn, using the previous counts (0 and 0 on the
                // first load).
                updateFieldStatus(fieldOpenCount, fieldCloseCount);
            }

            @Override
            public void onSuccess(final WbgResponse<CountResponseModel> response) {
                super.onSuccess(response);
                final long cacheFinishTime = System.currentTimeMillis();
                if (response != null) {
                    CountResponseModel responseModel = response.data;
                    // A response without data leaves the earlier counts in place rather than
                    // resetting them.
                    if (responseModel != null) {
                        fieldOpenCount = responseModel.open;
                        fieldCloseCount = responseModel.close;
                    }
                }
                updateFieldStatus(fieldOpenCount, fieldCloseCount);
                // The duration is taken when the response arrived, before the UI update, so it
                // measures network and parse time only.
                PelvaraLog.log(TAG, "外勤轨迹人数加载耗时:" + (cacheFinishTime - beginTime) + "ms");
            }
        });
    }

    /**
     * Shows the open-count row and writes both counts. For example, openCount 0 gives grey text
     * "0人开启", and any positive count uses the darker color. The closed icon is always the closed
     * drawable here, and the closed text color depends on isAdmin rather than on closeCount.
     */
    private void updateFieldStatus(int openCount, int closeCount) {
        mOpenLinear.setVisibility(View.VISIBLE);
        mFieldOpenCountTV.setTextColor(openCount > 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        mFieldOpenCountTV.setText(openCount + "人开启");
        mFieldCloseIV.setImageResource(R.drawable.od_field_closed);
        mFieldCloseCountTV.setTextColor(Account.getInstance().isAdmin() ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        mFieldCloseCountTV.setText(closeCount + "人未开启");
    }

    /**
     * 加载外勤列表
     */
    private void loadOutdoorList() {
        // The list is cleared before the request, but the views still show the old items until a
        // callback calls refreshOutdoorList.
        outdoorList.clear();
        final long beginTime = System.currentTimeMillis();
        OutdoorListRequestModel body = new OutdoorListRequestModel();
        body.type = 0;
        body.offset = 0;
        // The home section shows at most five of the newest records; the full list opens from
        // mOutdoorAllView.
        body.limit = 5;
        PelvaraRestClient
                .post("outdoor/list")
                .tag(this)
                .body(Convert.toJson(body))
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {

                    @Override
                    public void onError(String errorId, String errorDesc) {
                        super.onError(errorId, errorDesc);
                        // After a failure the list is empty, so the refresh shows the "发起外勤"
                        // placeholder.
                        refreshOutdoorList();
                    }

                    @Override
                    public void onSuccess(final WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        final long cacheFinishTime = System.currentTimeMillis();
                        // Cleared again in the callback so that two overlapping loads, such as two
                        // quick events, each replace the list instead of appending to it.
                        outdoorList.clear();
                        if (response.data != null) {
                            outdoorList.addAll(response.data.items);
                        }
                        refreshOutdoorList();
                        PelvaraLog.log(TAG, "外勤加载耗时:" + (cacheFinishTime - beginTime) + "ms");

                    }
                });
    }

    /**
     * Requests completion statistics for today, from local day start to the next day's start, sent
     * as millisecond strings. No error handler is given, so after a failure the labels keep
     * whatever they showed before.
     */
    private void loadPlanTotal() {
        Map<String, String> map = new HashMap<>();
        long beginTime = ODDateUtils.getDayStartMillis(System.currentTimeMillis());
        map.put("beginTime", String.valueOf(beginTime));
        map.put("endTime", String.valueOf(ODDateUtils.getNextDayStart(beginTime)));
        PelvaraRestClient
                .get("outdoorPlan/statistics/total")
                .tag(this).params(map)
                .execute(new WbgResponseCallback<WbgResponse<ODPlanTotal>>() {

                    @Override
                    public void onSuccess(WbgResponse<ODPlanTotal> response) {
                        super.onSuccess(response);
                        ODPlanTotal data = response.data;
                        showPlanTotal(data);
                    }
                });
    }

    /**
     * Empty fields fall back to "0", or to "0%" for the percentage. For example, total "3",
     * finished "" and percent "" show 3, 0 and 0%. A null model leaves all three labels unchanged.
     */
    private void showPlanTotal(ODPlanTotal data) {
        if (data == null) {
            return;
        }
        String total = data.total;
        mTotalCountTV.setText(TextUtils.isEmpty(total) ? "0" : total);
        total = data.finished;
        mCompleteCountTV.setText(TextUtils.isEmpty(total) ? "0" : total);
        total = data.percent;
        mCompletePecentTV.setText(TextUtils.isEmpty(total) ? "0%" : total);
    }

    /**
     * 获取外勤计划列表
     */
    private void loadPlanList() {
        // As in loadOutdoorList, the old rows stay visible until the callback redraws them.
        planList.clear();
        final long beginTime = System.currentTimeMillis();
        PelvaraRestClient
                .post("outdoorPlan/list")
                .tag(this)
                .body(buildPlanListRequestBody(0, 5))
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {


                    @Override
                    public void onError(String errorId, String errorDesc) {
                        super.onError(errorId, errorDesc);
                        refreshPlanList();
                    }

                    @Override
                    public void onSuccess(final WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        final long cacheFinishTime = System.currentTimeMillis();
                        planList.clear();
                        if (response.data != null) {
                            List<ODPlanModel> resultList = response.data.items;
                            // An empty or null item list leaves planList empty, which makes the
                            // refresh show the "新建计划" placeholder.
                            if (!CollectionUtils.isEmpty(resultList)) {
                                planList.addAll(resultList);
                            }
                        }
                        refreshPlanList();
                        PelvaraLog.log(TAG, "外勤计划加载耗时:" + (cacheFinishTime - beginTime) + "ms");

                    }
                });
    }

    /**
     * 刷新外勤计划列表UI
     */
    private void refreshPlanList() {
        // The section is rebuilt from scratch on every refresh, so repeated calls never stack
        // duplicate rows.
        mPlanView.removeAllViews();
        if (CollectionUtils.isEmpty(planList)) {
            // 无计划情况
            View view = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            TextView newTV = view.findViewById(R.id.mAddTV);
            newTV.setBackgroundResource(R.drawable.od_radius_green_hollow);
            newTV.setTextColor(getResources().getColor(R.color.color_5DD08C));
            newTV.setText("新建计划");
            mPlanView.addView(view);
            newTV.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The current time is passed as the starting time for the new plan.
                    ODPlanNewActivity.runActivity(ODModuleActivity.this, System.currentTimeMillis());
                }
            });

        } else {
            // 有计划情况
            LinearLayout planlistView = new LinearLayout(this);
            planlistView.setOrientation(LinearLayout.VERTICAL);
            planlistView.removeAllViews();
            for (final ODPlanModel plan : planList) {
                View view = LayoutInflater.from(this).inflate(R.layout.od_plan_item, null);
                // Each row is added before it is bound, because bindPlanItem reads the wrapper's
                // child count to decide on the divider.
                planlistView.addView(view);
                bindPlanItem(plan, view, planlistView);
            }
            mPlanView.addView(planlistView);
        }
    }

    /**
     * 刷新外勤列表UI
     */
    private void refreshOutdoorList() {
        // As for plans, all old rows are dropped before redrawing from outdoorList.
        mOutdoorView.removeAllViews();
        if (CollectionUtils.isEmpty(outdoorList)) {
            View view = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            TextView addTV = view.findViewById(R.id.mAddTV);
            addTV.setBackgroundResource(R.drawable.od_radius_blue_hollow);
            addTV.setTextColor(getResources().getColor(R.color.color_289BF0));
            addTV.setText("发起外勤");
            mOutdoorView.addView(view);
            addTV.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ODOutDoorEnterActivity.runOutdoorActivity(ODModuleActivity.this);
                }
            });
        } else {
            // Each row is added before binding so that the divider check sees the current count.
            LinearLayout outdooView = new LinearLayout(this);
            outdooView.setOrientation(LinearLayout.VERTICAL);
            for (final OutdoorListItem item : outdoorList) {
                View view = LayoutInflater.from(this).inflate(R.layout.od_outdoor_item, null);
                outdooView.addView(view);
                bindOutdoorItem(item, view, outdooView);
            }
            mOutdoorView.addView(outdooView);
        }
    }

    /**
     * Fills one outdoor row and opens its detail screen on click. It returns early when the row
     * view, the item or the wrapper is null.
     */
    private void bindOutdoorItem(final OutdoorListItem outdoorItem, final View convertView, LinearLayout listLayout) {
        if(convertView == null) return;
        if (outdoorItem == null || listLayout == null) {
            return;
        }

        TextView titleTV = convertView.findViewById(R.id.tv_title);
        // Whether the title is shown is decided by OutdoorFieldDelegate, not by the item; a hidden
        // title leaves the text unset.
        if (OutdoorFieldDelegate.isTitleHidden()) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(outdoorItem.title);
        }

        TextView nameTv = convertView.findViewById(R.id.tv_create_by);
        nameTv.setText(outdoorItem.createdByIdInfo != null ? outdoorItem.createdByIdInfo.fullname : "");

        TextView addressTV = convertView.findViewById(R.id.tv_location_detail);
        // The "地址 " prefix is added only when a place exists; otherwise the label is blank.
        String place = "";
        if (!TextUtils.isEmpty(outdoorItem.place)) {
            place = "地址 " + outdoorItem.place;
        }
        addressTV.setText(place);

        TextView timeTV = convertView.findViewById(R.id.tv_created_time);
        timeTV.setText(DateUtils.formatDateTime(outdoorItem.createdAt));

        ImageView logoIV = convertView.findViewById(R.id.img_created_logo);
        // Records with a non-empty startToEnd get the in/out icon; all others get the sign icon.
        int imgResId = R.drawable.od_ic_outdoor_list_sign_logo;
        if (!TextUtils.isEmpty(outdoorItem.startToEnd)) {
            imgResId = R.drawable.od_ic_outdoor_in_out_logo;
        }
        logoIV.setImageResource(imgResId);

        // The row was added before this runs, so the first row sees a count of 1 and hides its
        // divider. The second and later rows see 2 or more, so every row except the first shows a
        // divider.
        convertView.findViewById(R.id.mLineView).setVisibility(listLayout.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        // 外勤详情
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The numeric id is passed to the detail screen as a string.
                OutdoorDetailActivity.runActivity(ODModuleActivity.this, String.valueOf(outdoorItem.id));
            }
        });
    }

    /**
     * Fills one plan row with a start button and a row tap for details. It returns early on a null
     * view, plan or wrapper.
     */
    private void bindPlanItem(final ODPlanModel plan, final View convertView, LinearLayout listLayout) {
        if(convertView == null) return;
        if (plan == null || listLayout == null) {
            return;
        }
        RelativeLayout planItemView = convertView.findViewById(R.id.mPlanItemView);
        TextView titleTV = convertView.findViewById(R.id.mTitleTV);
        titleTV.setText(plan.getTitle());
        TextView timeTV = convertView.findViewById(R.id.mTimeTV);
        // Overdue plans show their time in the orange-red color; all others use grey.
        timeTV.setTextColor(plan.isOverdue() ? getResources().getColor(R.color.color_FF6432) : getResources().getColor(R.color.color_999999));
        // The time range is formatted relative to the current moment, so the same plan can render
        // differently on another day.
        timeTV.setText(ODPlanUtils.formatPlanTimeRange(System.currentTimeMillis(), plan.getStartAt(), plan.getEndAt()));
        // Same divider rule as outdoor rows: every row except the first shows the line.
        convertView.findViewById(R.id.mLineView).setVisibility(listLayout.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        // 开始外勤
        View startView = convertView.findViewById(R.id.mStartTV);
        startView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Wraps this one plan in a list because convertAssociate takes a collection.
                List list = new ArrayList<>();
                list.add(plan);
                RelateModel relate = plan.getRelate();
                // A plan without a relate object gets a new empty one, so starting an outdoor
                // record always has a model to carry the plan link.
                if (relate == null) {
                    relate = new RelateModel();
                }
                // Overwrites any existing outdoorPlan association with this plan alone.
                relate.outdoorPlan = ODPlanModel.convertAssociate(list);
                ODOutDoorEnterActivity.runRelateActivity(ODModuleActivity.this, relate);
            }
        });
        // 外勤计划详情
        planItemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ODPlanDetailActivity.runActivity(ODModuleActivity.this, plan.getId());
            }
        });
    }

    /**
     * One shared listener for the four fixed views, dispatched by view id; other ids do nothing.
     * The field view goes through the permission check rather than opening a screen directly.
     */
    public OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.mFabButton) {
                ODOutDoorEnterActivity.runActivity(ODModuleActivity.this);
            } else if (v.getId() == R.id.mFieldView) {
                fieldPermission.checkAndStartFieldLocation();
            } else if (v.getId() == R.id.mPlanAllView) {
                ODPlanActivity.runActivity(ODModuleActivity.this);
            } else if (v.getId() == R.id.mOutdoorAllView) {
                OutdoorListActivity.runActivity(ODModuleActivity.this);
            }
        }
    };

}
