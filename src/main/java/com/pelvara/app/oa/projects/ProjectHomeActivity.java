/*
 * Shows one project's home screen: a ListView of project posts under a header that summarises
 * dates, task progress, contracts, customers, approval and a statistics chart, plus a bottom bar
 * for files and group chat. onCreate reads the project id from the intent, builds a
 * ProjectHomePresenter bound to it and starts four loads. The presenter answers through the
 * ProjectContract.View methods here, most of which fill or hide one part of the header.
 * Pull-to-refresh repeats those loads, load-more asks for posts with 1 instead of 0, and EventBus
 * events from other screens trigger selective reloads. Header widgets are looked up in initView,
 * so callbacks that touch them need initView to have run first.
 */
package com.pelvara.app.oa.projects;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.projects.adapter.ProjectPostsAdapter;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.polymer.ProjectContract;
import com.pelvara.app.oa.projects.presenter.ProjectHomePresenter;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.CircleProgressView;
import com.pelvara.app.oa.projects.view.ProjectLogActivity;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProjectContract.View, so data reaches the screen through the presenter's calls to the
 * methods below rather than being fetched here.
 */
public class ProjectHomeActivity extends BaseActivity implements ProjectContract.View {

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    /**
     * A single Toast kept for reuse by showCustomToast.
     */
    private Toast toast;
    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;
    @BindView(R.id.project_post)
    ListView project_posts;
    private ProjectContract.Presenter presenter;
    private ProjectPostsAdapter postsAdapter;
    private View headerView;
    private TextView dateText;
    private CircleProgressView taskCompleteProgress;
    private CircleProgressView taskDoingProgress;
    private CircleProgressView taskDoneProgress;
    private TextView myTaskCountText;
    private TextView myContractCountText;
    private CrmLineChart lineChart;
    /**
     * Reused data-set list that is handed to ChartDataUtil.fillStatisticLineChart on each chart
     * update.
     */
    private ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
    private TextView customCountText;
    private TextView firstCustomText;

    /**
     * searchEnabled and starred drive the action_search item in onCreateOptionsMenu; both start
     * false, so that item stays hidden until refreshMenu runs.
     */
    private boolean searchEnabled = false;
    private boolean starred = false;
    /**
     * Stays 0 when the intent extra is missing or empty, and onCreate treats 0 as no project.
     */
    private long projectId;
    /**
     * Last title received through setTitle(String, String), passed on to the statistics screen.
     */
    private String title = "";
    /**
     * Badge on the task board entry, shown until the per-user flag click_task_board is set.
     */
    private View newIconView;
    private TextView projectLogText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_home_layout);
        ButterKnife.bind(this);
        // Registers the onEventMainThread handlers at the bottom of the class; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
        initToolbar();

        // Clears the label until the presenter calls setTitle with the project name.
        setTitle("");
        // The id arrives as a string extra and is converted with StringUtils.toLong; a missing or
        // empty extra leaves projectId at 0.
        String id = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(id)) {
            projectId = StringUtils.toLong(id);
        }
        // Zero is the value left when no id was given, so it is reported as a missing project.
        if (projectId == 0) {
            Toast.makeText(this, "项目不存在", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The presenter and its data source are both bound to this project id; it must exist
        // before any load call or any view callback that queries it through getUserPermission,
        // getMemberIds or getTitle.
        presenter = new ProjectHomePresenter(this, new ProjectDataSourceImpl(projectId));
        initView();

        // 加载数据
        showLoading();
        // The loading dialog opened just above is closed only when the presenter calls
        // dismissLoading. The four loads are separate requests whose results come back through the
        // View callbacks below; the second argument 0 for posts matches what pull-to-refresh
        // sends.
        presenter.loadProjectDetail(projectId);
        presenter.loadProjectNews(projectId, 0);
        presenter.loadCustomData(projectId); presenter.loadApprovalData(projectId);

    }

    /**
     * Applies the shared line-chart style, then turns off dragging and touch so the chart is
     * display-only inside the scrolling list.
     */
    private void initChart() {
        ChartDataUtil.styleLineChart(this, lineChart, false);
        lineChart.setDragEnabled(false);
        lineChart.setTouchEnabled(false);
    }


    /**
     * Rebuilt whenever refreshMenu calls invalidateOptionsMenu. action_search acts as the star
     * toggle, hidden while searchEnabled is false and given an icon chosen by starred, and
     * action_message gets the settings icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_detail_menu, menu);
        menu.findItem(R.id.action_search).setVisible(searchEnabled);
        menu.findItem(R.id.action_search).setIcon(starred ? R.drawable.project_home_star : R.drawable.project_home_unstar);
        menu.findItem(R.id.action_message).setIcon(R.drawable.project_home_setting);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only asks the presenter to toggle attention; the icon changes once refreshMenu is called
        // with the new star state.
        if (item.getItemId() == R.id.action_search) {
            presenter.toggleAttention(projectId);
        } else if (item.getItemId() == R.id.action_message) {
            ProjectSettingActivity.startAction(this,projectId);
            // Logs the analytics event M00069 after opening the settings screen.
            PelvaraAgent.onEvent("M00069");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the presenter created in onCreate, so later loads and queries go to the one set
     * last.
     */
    @Override
    public void setPresenter(ProjectContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void refreshMenu(long id, boolean oldStar) {
        // The star item becomes visible according to ProjectUtils.alwaysTrue() on the next menu
        // rebuild; the id argument is not used here.
        searchEnabled = ProjectUtils.alwaysTrue();
        starred = oldStar;

        invalidateOptionsMenu();
    }

    @Override
    public void setDate(long startDate, long endDate) {
        // A zero start or end means no range, so a placeholder string is shown; otherwise both
        // timestamps go through DateUtils.formatDate and are joined with " 至 ".
        if (startDate == 0 || endDate == 0) {
            dateText.setText(getString(R.string.project_date_txt));
        } else {
            dateText.setText(DateUtils.formatDate(String.valueOf(startDate)) + " 至 " + DateUtils.formatDate(String.valueOf(endDate)));
        }
    }

    @Override
    public void setTaskCompleteDegress(int complete, int doing) {
        taskDoingProgress.setCurProgress(doing);
        taskDoneProgress.setCurProgress(complete);
        // Percent done is complete / (complete + doing) * 100 in float, truncated by the int cast:
        // 3 done and 1 doing gives 0.75 * 100 = 75. With both zero the division is 0/0f, which is
        // NaN, and the cast turns NaN into 0.
        taskCompleteProgress.setProgress((int) ((complete / (float) (complete + doing)) * 100));
        taskCompleteProgress.initProgress();

    }

    @Override
    public void setMyTaskCountTxt(String doingCount, String doneCount) {
        String fullText = "进行中 " + doingCount + " 个    已完成 " + doneCount + " 个";
        SpannableStringBuilder spanText = new SpannableStringBuilder(fullText);
        // The counts are coloured by locating them in the built text. indexOf takes the first
        // match and lastIndexOf the last, so equal counts such as "2" and "2" still colour two
        // places, the doing slot and the done slot.
        int start = fullText.indexOf(doingCount);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start, start + doingCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start2 = fullText.lastIndexOf(doneCount);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start2, start2 + doneCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        myTaskCountText.setText(spanText);
    }

    @Override
    public void setMyContractTxt(boolean hasContract, String doingCount, String doneCount, String accomplishedCount) {
        // Without contracts the whole section is hidden and no text is built.
        if (hasContract) {
            findViewById(R.id.my_contract_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.my_contract_layout).setVisibility(View.GONE);
            return;
        }
        String fullText = "待审批 " + doingCount + " 个    已通过 " + doneCount + " 个    已完成 " + accomplishedCount + " 个";
        SpannableStringBuilder spanText = new SpannableStringBuilder(fullText);
        int start = fullText.indexOf(doingCount);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start, start + doingCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The done count is searched only after the end of the doing span, so if both are "5" the
        // second span lands on the 已通过 figure instead of the first 5 again; the last count uses
        // lastIndexOf for the same reason.
        int start2 = fullText.indexOf(doneCount, start + doingCount.length());
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start2, start2 + doneCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start3 = fullText.lastIndexOf(accomplishedCount);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)), start3, start3 + accomplishedCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myContractCountText.setText(spanText);
    }

    @Override
    public void initCustomData(List<GeneralModel> customerList) {
        // Hidden when the list is null or empty or the permission fails canWatchCustomer.
        // Otherwise, for three customers, the count "3" goes through the project_custom_count
        // format string and the name of customerList.get(0) is shown.
        if (customerList == null || customerList.isEmpty() || !ProjectUtils.canWatchCustomer(presenter.getUserPermission())) {
            headerView.findViewById(R.id.project_custom_layout).setVisibility(View.GONE);
            return;
        }
        String count = String.valueOf(customerList.size());
        customCountText.setText(getString(R.string.project_custom_count, count));
        firstCustomText.setText(customerList.get(0).name);
        firstCustomText.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.project_custom_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void isShowLogBtn(boolean isShowLog) {
        projectLogText.setVisibility(isShowLog ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLineChartData(long startTime, long endTime, List<ProjectStatisticModel> data) {
        // The stats permission decides whether the whole progress section appears; without it
        // nothing is drawn into the chart.
        if (ProjectUtils.canWatchStat(presenter.getUserPermission())) {
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            return;
        }
        // setInitData writes into models from the start and end times and the raw data, and the
        // result is passed to ChartDataUtil together with the reused lineDataSets list.
        ArrayList<ProjectStatisticModel> models = new ArrayList<>();
        ProjectStatisticModel.setInitData(startTime, endTime, data, models);
        ChartDataUtil.fillStatisticLineChart(this, lineChart, lineDataSets, models);
    }

    @Override
    public void setBottomLayout(long permission, boolean isManagerOrController) {
        // The bar shows if either of its buttons would show: files by canWatchOnlineDisk, chat for
        // managers or controllers. With no disk permission and no manager role the bar is hidden;
        // a manager without disk permission sees only the chat button.
        boolean isShowFile = ProjectUtils.canWatchOnlineDisk(permission);
        findViewById(R.id.bottom_bar).setVisibility(isShowFile || isManagerOrController ? View.VISIBLE : View.GONE);
        findViewById(R.id.file_Layout).setVisibility(isShowFile ? View.VISIBLE : View.GONE);
        findViewById(R.id.chart_Layout).setVisibility(isManagerOrController ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void initApprovalData(ApprovalListItem item) {
        // A null item means there is no approval to show, so the header block is hidden.
        if (item != null) {
            bindApprovalData(item);
            headerView.findViewById(R.id.approval_layout).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.approval_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Most views are found with the activity's findViewById, which searches the whole window and
     * reaches the header once it is attached to the list; only the container comes from headerView
     * directly.
     */
    private void bindApprovalData(ApprovalListItem item) {
        ApprovalListStatusUtil.bindListItem(item,
                headerView.findViewById(R.id.approval_layout),
                (TextView) findViewById(R.id.date_create),
                (TextView) findViewById(R.id.date_update),
                (TextView) findViewById(R.id.title),
                (SimpleDraweeView) findViewById(R.id.avatar),
                (TextView) findViewById(R.id.ownerName),
                (TextView) findViewById(R.id.user_department),
                (TextView) findViewById(R.id.approval_brief));

        UserMeta approverInfo = item.approverInfo;
        // A missing approverInfo becomes an empty id before the current-user check.
        String approverId = approverInfo == null ? "" : approverInfo.id;
        boolean approverIsMe = Account.getInstance().isCurrentUserId(approverId);//是否是审批人
        ApprovalListStatusUtil.bindStatus(this, item,
                (TextView) findViewById(R.id.status_text),
                (ImageView) findViewById(R.id.status_bg),
                item.id,
                item.status,
                item.bePushed,
                approverIsMe,
                item.approverInfo,
                item.approvalListInfo,
                true);        //设置状态

        ApprovalListStatusUtil.showCompletedIcon((ImageView) findViewById(R.id.approval_completed_mark), item.dealingMark, item.status);

    }

    private void initView() {
        // Inflated with the list as parent but not attached, so ListView layout params apply; it
        // is added as a header further down.
        headerView = LayoutInflater.from(this).inflate(R.layout.project_share_header_layout, project_posts, false);
        dateText = headerView.findViewById(R.id.project_date);
        lineChart = headerView.findViewById(R.id.lineChart);
        myTaskCountText = headerView.findViewById(R.id.my_task_count);
        myContractCountText = headerView.findViewById(R.id.my_contract_count);
        customCountText = headerView.findViewById(R.id.project_custom_count);
        firstCustomText = headerView.findViewById(R.id.first_custom);
        projectLogText = headerView.findViewById(R.id.project_log);
        taskCompleteProgress = headerView.findViewById(R.id.task_complete_degress);
        taskDoingProgress = headerView.findViewById(R.id.task_doing_txt);
        taskDoneProgress = headerView.findViewById(R.id.task_done_txt);

        newIconView = headerView.findViewById(R.id.iv_new_icon);
        // The badge shows until the click_task_board flag is set by a tap on task_complete_layout.
        newIconView.setVisibility(SecurePref.getInstance().getUserBoolean("click_task_board") ? View.GONE : View.VISIBLE);
        initChart();
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        project_posts.addHeaderView(headerView);
        // The adapter starts with null data; showProjectNewsData fills it.
        postsAdapter = new ProjectPostsAdapter(this, null);
        project_posts.setAdapter(postsAdapter);
        // Every clickable part shares clickListener, which branches on the view id.
        headerView.findViewById(R.id.task_complete_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.my_task_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.my_contract_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.project_custom_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.progress_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.approval_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.createPost).setOnClickListener(clickListener);
        // file_Layout and chart_Layout belong to the activity's bottom bar, not the header, so
        // they are looked up on the activity.
        findViewById(R.id.file_Layout).setOnClickListener(clickListener);
        findViewById(R.id.chart_Layout).setOnClickListener(clickListener);
        projectLogText.setOnClickListener(clickListener);

        // Load-more starts enabled; showProjectNewsData later turns it off when a page has fewer
        // than 50 posts.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh repeats the same four loads as onCreate without the loading
                // dialog; dismisRefresh stops the spinner.
                presenter.loadProjectDetail(projectId);
                presenter.loadProjectNews(projectId, 0);
                presenter.loadCustomData(projectId); presenter.loadApprovalData(projectId);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Passes 1 where refresh and the event handlers pass 0 for the posts request.
                presenter.loadProjectNews(projectId, 1);
            }
        });
    }

    @Override
    public void setViewByUserpermission(long permission) {
        // Disk permission controls comment_layout_line, post-creation permission the createPost
        // button and task permission the task board; the adapter gets the same permission and the
        // member ids for its own rows.
        findViewById(R.id.comment_layout_line).setVisibility(ProjectUtils.canWatchOnlineDisk(permission) ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.createPost).setVisibility(ProjectUtils.canCreateProjectPosts(permission) ? View.VISIBLE : View.GONE);
        postsAdapter.setUserPermission(permission);
        postsAdapter.setPrincipalIds(presenter.getMemberIds());
        headerView.findViewById(R.id.task_complete_layout).setVisibility(ProjectUtils.canWatchTask(permission) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title, String type) {
        // Kept for the statistics screen; the type argument is not used.
        this.title = title;
        setTitle(title);
    }

    @Override
    public void showProjectNewsData(List<ProjectPost> listData) {
        // Null is ignored and leaves the list and empty view as they were, while an empty list
        // shows the empty view.
        if (listData == null) {
            return;
        }
        postsAdapter.setData(true, listData);
        headerView.findViewById(R.id.emptyView).setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
        // A page of at least 50 posts keeps load-more on and a smaller one turns it off: 50 posts
        // keep it, 49 disable it.
        materialRefreshLayout.setLoadMore((listData.size() >= 50) ? true : false);
    }

    @Override
    public void showToast(String msg) {
        showCustomToast(msg);
    }

    @Override
    public void dismisRefresh() {
        // Both the refresh and the load-more indicators are stopped, since the caller does not say
        // which one ran.
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
    }

    @SuppressLint("ShowToast")
    private void showCustomToast(String msg) {
        // The Toast is created on first use and then reused, so a new message replaces the text of
        // the existing one instead of creating another.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.task_complete_layout) {
                // Marks the board as seen, so the badge stays hidden on later visits.
                SecurePref.getInstance().putUserBoolean("click_task_board", true);
                newIconView.setVisibility(View.GONE);
                startActivity(ProjectDetailActivity.getIntent(ProjectHomeActivity.this, projectId,presenter.getTitle()));
            } else if (v.getId() == R.id.my_task_layout) {
                ProjectInvokeHelper.openTaskListForProject(ProjectHomeActivity.this, 8, projectId);
            } else if (v.getId() == R.id.my_contract_layout) {
                ProjectInvokeHelper.openContractList(ProjectHomeActivity.this, String.valueOf(projectId), "3");
            } else if (v.getId() == R.id.project_custom_layout) {
                ProjectCustomerInfoActivity.startAction(ProjectHomeActivity.this, projectId, presenter.getUserPermission(),false);
            } else if (v.getId() == R.id.progress_layout) {
                ProjectStatisticalActivity.actionStart(ProjectHomeActivity.this, title, projectId);
            } else if (v.getId() == R.id.approval_layout) {
                ProjectInvokeHelper.openProjectApproval(ProjectHomeActivity.this, String.valueOf(projectId));
            } else if (v.getId() == R.id.file_Layout) {
                //没有网盘的访问权限时给出提示
                if (!ProjectUtils.canWatchOnlineDisk(presenter.getUserPermission())) {
                    Toast.makeText(ProjectHomeActivity.this, R.string.folder_authority_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The folder id, title, permission and member ids all come from the presenter; the
                // member ids are wrapped with Arrays.asList before being passed on.
                ProjectNetWorkDiskActivity.startDiskContent(ProjectHomeActivity.this,
                        presenter.getFolderId(),
                        presenter.getTitle(),
                        projectId, presenter.getUserPermission(),
                        java.util.Arrays.asList(presenter.getMemberIds()));

            } else if (v.getId() == R.id.chart_Layout) {
                // A group chat id of 0 is treated as not created yet: a toast asks to try again
                // later instead of opening the room.
                if (presenter.getGroupChatId() == 0) {
                    Toast.makeText(ProjectHomeActivity.this, "正在生成群组，请稍后再试。", Toast.LENGTH_SHORT).show();
                } else {
                    ProjectInvokeHelper.openChatRoom(ProjectHomeActivity.this, String.valueOf(presenter.getGroupChatId()),false);
                }
            } else if (v.getId() == R.id.createPost) {
                Bundle bundle = new Bundle();
                bundle.putLong("request_project_id", projectId);
                // The new-post screen gets the project id in a bundle under request_project_id
                // plus the member ids; the animation override comes straight after starting it, as
                // overridePendingTransition requires.
                ProjectNewsCreateActivity.runActivity(ProjectHomeActivity.this, bundle, presenter.getMemberIds());
                overridePendingTransition(ContextUtil.getAnimId("push_up_in"), ContextUtil.getAnimId("no_anim"));
            } else if (v.getId() == R.id.project_log) {
                ProjectLogActivity.startAction(ProjectHomeActivity.this, projectId, presenter.getUserPermission());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering from the bus balances the register in onCreate, so events stop reaching
        // this activity after it is destroyed.
        presenter.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 评论 or 点赞
     */
    public void onEventMainThread(CommentAndLikeActionEvent event) {
        // Any comment or like reloads the posts with 0, as a refresh does.
        if (event != null) {
            presenter.loadProjectNews(projectId, 0);
        }
    }

    public void onEventMainThread(DeleteEvent event) {
        // Only delete events whose type string equals "602" reload the posts; other deletions are
        // ignored.
        if (event != null && event.type.equals(String.valueOf(602))) {
            presenter.loadProjectNews(projectId, 0);
        }
    }

    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        // Events for other projects are dropped, so several open project screens each react only
        // to their own id.
        if (event.projectId != projectId) {
            return;
        }
        // Edits reload posts and details, a new post reloads posts only, deletion closes this
        // screen and a customer update reloads customers and posts; other types do nothing.
        switch (event.type) {
            case OnProjectChangedEvent.PROJECT_CHANGED:
                presenter.loadProjectNews(projectId, 0);
                presenter.loadProjectDetail(projectId);
                break;
            case OnProjectChangedEvent.PROJECT_CREATE_NEWS:
                presenter.loadProjectNews(projectId, 0);
                break;
            case OnProjectChangedEvent.PROJECT_DELETED:
                finish();
                break;
            case OnProjectChangedEvent.PROJECT_UPDATE_CUSTOM:
                presenter.loadCustomData(projectId);
                presenter.loadProjectNews(projectId, 0);
                break;
        }
    }

    /**
     * Unlike project events, task events are not checked against projectId, so any of the four
     * listed task changes reloads this project's detail and posts.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event != null) {
            switch (event.type) {
                case OnTaskChangedEvent.TYPE_TASK_CHANGE:
                case OnTaskChangedEvent.TYPE_TASK_CREATE:
                case OnTaskChangedEvent.TYPE_TASK_STATUS:
                case OnTaskChangedEvent.TYPE_TASK_DELETED:
                    presenter.loadProjectDetail(projectId);
                    presenter.loadProjectNews(projectId, 0);
                    break;
            }
        }
    }
}
