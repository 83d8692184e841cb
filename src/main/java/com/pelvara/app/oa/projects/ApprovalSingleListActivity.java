package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectListData;
import com.pelvara.app.oa.projects.fragment.ProjectSingleFragment;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one project or one task of a project for a form or a filter. The pick is posted as an
 * OnSimpleIdNameEvent whose type is the type this screen was opened with ("projectSelect",
 * "expenseProjectSelect" or "taskSelect"), and is also set as the activity result.
 */
public class ApprovalSingleListActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_SELECT_ID = "selectId";
    private static final int PAGE_SIZE = 20;

    private String type;
    private String projectId;
    private ProjectSingleFragment fragment;
    private int loadedCount;

    /**
     * For "taskSelect" id is the project whose tasks are listed and selectId the current task.
     * For the project types the current project is whichever of the two is given.
     */
    public static void runActivity(Context context, String type, String id, String selectId) {
        context.startActivity(getIntent(context, type, id, selectId));
    }

    public static void startActivity(Activity activity, String type, String selectId, int requestCode) {
        activity.startActivityForResult(getIntent(activity, type, null, selectId), requestCode);
    }

    private static Intent getIntent(Context context, String type, String id, String selectId) {
        Intent intent = new Intent(context, ApprovalSingleListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_SELECT_ID, selectId);
        return intent;
    }

    private boolean isTaskSelect() {
        return TextUtils.equals("taskSelect", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        initToolbar();
        type = getIntent().getStringExtra(EXTRA_TYPE);
        String id = getIntent().getStringExtra(EXTRA_ID);
        String selectId = getIntent().getStringExtra(EXTRA_SELECT_ID);
        if (isTaskSelect()) {
            projectId = id;
        } else if (TextUtils.isEmpty(selectId)) {
            selectId = id;
        }
        setTitle(isTaskSelect() ? "选择任务" : "选择项目");

        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("selectId", selectId);
        ProjectSingleFragment restored = (ProjectSingleFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        fragment = restored != null ? restored : new ProjectSingleFragment();
        if (restored == null) {
            fragment.setArguments(args);
        }
        fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        if (!isTaskSelect()) {
            // Projects come in pages; the tasks of a project come at once.
            fragment.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadData(false);
                }
            });
        }
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The list view of the fragment exists from onStart on, so the first load starts here.
        loadData(true);
    }

    private void loadData(boolean refresh) {
        if (isTaskSelect()) {
            loadTasks();
        } else {
            loadProjects(refresh);
        }
    }

    private void loadProjects(final boolean refresh) {
        ProjectListData.loadProjects(refresh ? 0 : loadedCount, PAGE_SIZE, new ProjectDataSource.LoadDataCallback<List<ProjectModel>>() {
            @Override
            public void succeed(List<ProjectModel> projects) {
                List<MutiSelectModel> models = new ArrayList<>();
                if (refresh) {
                    loadedCount = 0;
                    // The first row clears the choice: "all" for a filter, nothing for a form.
                    if (TextUtils.equals("expenseProjectSelect", type)) {
                        models.add(new MutiSelectModel("-1", "全部"));
                    } else {
                        models.add(new MutiSelectModel("", "无"));
                    }
                }
                if (projects != null) {
                    loadedCount += projects.size();
                    for (ProjectModel project : projects) {
                        models.add(new MutiSelectModel(String.valueOf(project.id), project.title));
                    }
                }
                fragment.onDataLoaded(models, refresh);
            }

            @Override
            public void fail(String errorCode, String errorMessage) {
                App.showToast(errorMessage);
                fragment.onDataLoaded(null, refresh);
            }
        });
    }

    private void loadTasks() {
        PelvaraRestClient.post(ProjectNetHelper.allTasksUrl(StringUtils.toLong(projectId)))
                .execute(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                        List<MutiSelectModel> models = new ArrayList<>();
                        if (response.data != null) {
                            for (TaskBoardModel board : response.data) {
                                if (board.tasks == null) {
                                    continue;
                                }
                                for (TaskDetail task : board.tasks) {
                                    MutiSelectModel model = new MutiSelectModel(task.id, task.title);
                                    model.createdByIdInfo = task.createdByIdInfo;
                                    model.predictWorkload = task.predictWorkload;
                                    models.add(model);
                                }
                            }
                        }
                        fragment.onDataLoaded(models, true);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        App.showToast(message);
                        fragment.onDataLoaded(null, true);
                    }
                });
    }
}
