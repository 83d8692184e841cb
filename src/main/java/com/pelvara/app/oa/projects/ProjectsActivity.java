package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.BadgeMenuAction;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.projects.adapter.ProjectListAdapter;
import com.pelvara.app.oa.projects.adapter.StarProjectAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectListData;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.CustomGridView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen of the projects module. A header holds the starred-project grid, the unfinished-task
 * line and the shortcut entries. Below it an expandable list shows one group holding every loaded
 * project.
 */
public class ProjectsActivity extends BaseActivity {
    /**
     * This list and the map below are handed to ProjectListAdapter by reference. Loads change them
     * in place and must never reassign them, or the adapter would keep showing the old objects.
     */
    private ArrayList<String> groupNames = new ArrayList<>();
    private HashMap<String, ArrayList<ProjectModel>> projectsByGroup = new HashMap<>();
    private EmptyView emptyView;
    private MaterialRefreshLayout refreshLayout;
    private ExpandableListView expandableListView;
    private ProjectListAdapter projectListAdapter;
    private BadgeMenuAction badgeMenu = new BadgeMenuAction();
    private TextView taskingText;
    private StarProjectAdapter starProjectAdapter;
    private CustomGridView projectGridView;
    private LinearLayout starLayout;
    private View dividerLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle(getString(R.string.project_title));

        findViewById(R.id.fab).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(ProjectActivity.getIntent(ProjectsActivity.this));
            }
        });

        emptyView = findViewById(R.id.empty_view);
        expandableListView = findViewById(R.id.listview);
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);

        // The header and footer are added before setAdapter, which older ListView versions
        // require. createHeaderView also assigns the header views that the star-project callback
        // uses.
        expandableListView.addHeaderView(createHeaderView());
        expandableListView.addFooterView(
                getLayoutInflater().inflate(R.layout.project_footer_view, expandableListView, false));
        // Returning true consumes every group click, so groups cannot be collapsed by tapping.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        projectListAdapter = new ProjectListAdapter(this, groupNames, projectsByGroup);
        expandableListView.setAdapter(projectListAdapter);

        refreshLayout = findViewById(R.id.material_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(true);
            }
        });
        refreshLayout.autoRefresh();
        refreshLayout.setLoadMore(true);
        // This starts the first full load (starred projects, first page, unfinished count).
        // autoRefresh above only affects the indicator's state.
        loadProjects(false);
    }

    /**
     * A refresh fetches the starred projects, the first page of projects and the unfinished-task
     * count. A load-more only appends the next page. The refresh indicator stops only after every
     * request started here has reported back, whether it succeeded or failed.
     */
    private void loadProjects(final boolean isLoadMore) {
        // pending[0]: star projects request, pending[1]: project list request
        final boolean[] pending = {!isLoadMore, true};
        // The starred request only runs on refresh. On load-more, pending[0] starts as false, so
        // only the list request gates the indicators.
        if (pending[0])
            ProjectListData.loadStarredProjects(new ProjectDataSource.LoadDataCallback<List<ProjectModel>>() {

                @Override
                public void succeed(List<ProjectModel> datas) {
                    if (CollectionUtils.isEmpty(datas)) {
                        projectGridView.setVisibility(View.GONE);
                        starLayout.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.GONE);
                    } else {
                        starProjectAdapter.setData(datas);
                        projectGridView.setVisibility(View.VISIBLE);
                        starLayout.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                    pending[0] = false;
                    if (!pending[1]) refreshLayout.finishRefresh();
                }

                @Override
                public void fail(String code, String msg) {
                    App.showToast(msg);
                    pending[0] = false;
                    if (!pending[1]) refreshLayout.finishRefresh();
                }
            });

        // The key is the localized "all" string. Its list is created up front so the offset below
        // can read its size even before any load has succeeded.
        if (projectsByGroup.get(getString(R.string.project_all)) == null) {
            projectsByGroup.put(getString(R.string.project_all), new ArrayList<ProjectModel>());
        }

        // The offset is the number of projects already held. With 40 held, a load-more requests
        // items 40 to 59 (page size 20).
        int offset = 0;
        if (isLoadMore) {
            offset = projectsByGroup.get(getString(R.string.project_all)).size();
        }
        ProjectListData.loadProjects(offset, 20, new ProjectDataSource.LoadDataCallback<List<ProjectModel>>() {
            @Override
            public void succeed(List<ProjectModel> projects) {
                // Load-more appends to the existing list. A refresh rebuilds both collections with
                // the single "all" group, in place so the adapter keeps its references.
                if (isLoadMore) {
                    projectsByGroup.get(getString(R.string.project_all)).addAll(projects);
                } else {
                    groupNames.clear();
                    projectsByGroup.clear();
                    groupNames.add(getString(R.string.project_all));
                    projectsByGroup.put(getString(R.string.project_all), new ArrayList<>(projects));
                }
                if (projectListAdapter.getGroupCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    projectListAdapter.notifyDataSetChanged();
                    // Every group is expanded in code because group clicks are swallowed and could
                    // never expand them.
                    for (int i = 0; i < projectListAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                }
                pending[1] = false;
                // Both indicators are stopped here, since this request is the only one that runs
                // on load-more.
                if (!pending[0]) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }

            @Override
            public void fail(String code, String msg) {
                App.showToast(msg);
                pending[1] = false;
                if (!pending[0]) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
        // The unfinished-task count is only requested on refresh, not on load-more.
        if (!isLoadMore) {
            PelvaraRestClient.get("project/projects/query/undoTask")
                    .execute(new WbgResponseCallback<WbgResponse<Integer>>() {
                        @Override
                        public void onSuccess(WbgResponse<Integer> response) {

                            taskingText.setText(String.format("我还有%s个任务未完成", String.valueOf(response.data)));
                        }
                    });

        }
    }

    /**
     * @return header 的视图
     */
    private View createHeaderView() {
        // The view is inflated without a parent because the list attaches it as a header.
        View view = LayoutInflater.from(this).inflate(R.layout.project_home_header_layout, null, false);
        projectGridView = view.findViewById(R.id.mGridView);
        starLayout = view.findViewById(R.id.star_layout);
        dividerLine = view.findViewById(R.id.line10);
        taskingText = view.findViewById(R.id.tasking_txt);
        RelativeLayout taskingLayout = view.findViewById(R.id.tasking_layout);
        taskingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectInvokeHelper.openTaskList(ProjectsActivity.this, 8);
            }
        });

        View allLayout = view.findViewById(R.id.layout_all);
        allLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.allProjects(ProjectsActivity.this);
            }
        });

        View myLayout = view.findViewById(R.id.layout_personal);
        myLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.personalProjects(ProjectsActivity.this);
            }
        });

        View teamLayout = view.findViewById(R.id.layout_team);
        teamLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectTeamInfoActivity.runActivity(ProjectsActivity.this);
            }
        });

        View archive = view.findViewById(R.id.layout_public);
        archive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.publicProjects(ProjectsActivity.this);
            }
        });

        View archiveLayout = view.findViewById(R.id.layout_archive);
        archiveLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ProjectListActivity.archiveProjects(ProjectsActivity.this);
            }
        });
        // The adapter is created here, during onCreate and before any load, so the starred-project
        // callback always finds it set.
        starProjectAdapter = new StarProjectAdapter(this);
        projectGridView.setAdapter(starProjectAdapter);
        return view;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_home_menu, menu);

        final View messageIcon = MenuItemCompat.getActionView(menu.findItem(R.id.action_message));
        if (badgeMenu != null) {
            badgeMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectInvokeHelper.openUnreadNotify(ProjectsActivity.this, "project", "项目通知", false);
                }
            });
            badgeMenu.bindView(messageIcon);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the register in onCreate. Without it, the bus would keep
        // delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Project event types 2 and 4 always reload. Type 7 reloads only when the event's memberId
     * equals the current user's id.
     */
    public void onEventMainThread(OnProjectChangedEvent projectChangedEvent) {
        if (projectChangedEvent == null) {
            return;
        }
        switch (projectChangedEvent.type) {
            case OnProjectChangedEvent.PROJECT_DELETED:
                loadProjects(false);
                break;
            case OnProjectChangedEvent.PROJECT_LIST_CHANGED:
                loadProjects(false);
                break;
            case OnProjectChangedEvent.PROJECT_MEMBER_REMOVE:
                if (projectChangedEvent.memberId == ContactDoc.getUserIdLong()) {
                    loadProjects(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_message:
                ProjectInvokeHelper.openUnreadNotify(this, "project", "项目通知", false);
                break;
            case R.id.action_search:
                ProjectInvokeHelper.openProjectSearch(this, 9);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, so it reflects notifications read on other
        // screens.
        loadUnreadCount();
    }

    private void loadUnreadCount() {
        new NotificationDataImpl().loadNotifications(100, "0", NotificationModule.NotificationTab.ALL.value(), -9, true, new NotificationRequest<NotificationListData>() {
            @Override
            public void onSuccess(NotificationListData data) {
                if (CollectionUtils.isEmpty(data.items)) {
                    badgeMenu.hideBadge();
                } else {
                    int unReadCount = 0;
                    for (NotificationData notificationData : data.items) {
                        // Unread counts are summed across all returned items. A total of 0 hides
                        // the badge, and anything above 99 is shown as "99+".
                        unReadCount += StringUtils.toInt(notificationData.unread);
                    }
                    if (unReadCount == 0) {
                        badgeMenu.hideBadge();
                    } else if (unReadCount > 99) {
                        badgeMenu.setBadgeText(99 + "+");
                        badgeMenu.showBadge();
                    } else {
                        badgeMenu.setBadgeCount(unReadCount);
                        badgeMenu.showBadge();
                    }

                }
            }
        });
    }

    /**
     * Only task event type 4 reloads the project list. All other types are ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent taskChangedEvent) {
        if (taskChangedEvent == null) return;
        switch (taskChangedEvent.type) {
            case OnTaskChangedEvent.TYPE_TASK_STATUS:
                loadProjects(false);
                break;
            default:
                break;
        }

    }
}
