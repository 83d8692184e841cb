/*
 * Screen that pages through a project's posts in a pull-to-refresh list. startAction passes the
 * project id and the user permission as extras, and onCreate reads them back, with 0 when they are
 * missing. Refresh and load-more both go through loadProjectLogs, which asks ProjectDataSourceImpl
 * for one page starting at an offset and hands the result to the adapter.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectPostsAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;

public class ProjectLogActivity extends BaseActivity {

    private long projectId;

    /**
     * Extra keys must match the ones onCreate reads. Both values are longs, so getLongExtra finds
     * them.
     */
    public static void startAction(Context context, long id, long userPermission) {
        Intent intent = new Intent(context, ProjectLogActivity.class);
        intent.putExtra("projectId", id);
        intent.putExtra("userPermission", userPermission);
        context.startActivity(intent);
    }

    @BindView(R.id.project_post)
    ListView projectPost;

    @BindView(R.id.material_layout)
    MaterialRefreshLayout materialRefreshLayout;

    private ProjectPostsAdapter postsAdapter;

    /**
     * offset is the number of posts already shown: 0 for a refresh, the adapter count for
     * load-more. Both callbacks end both refresh animations, whichever gesture started the
     * request.
     */
    public void loadProjectLogs(long projectId, final int offset) {
        try {
            final ProjectDataSourceImpl dataSource = new ProjectDataSourceImpl(projectId);
            dataSource.loadPostsPage(projectId, offset, new ProjectDataSource.LoadDataCallback<List<ProjectPost>>() {
                @Override
                public void fail(String code, String reason) {
                    showToast(reason);
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }

                @Override
                public void succeed(List<ProjectPost> data) {
                    if (data != null) {
                        // The flag is true only for offset 0, so the adapter can tell the first
                        // page apart from a following one.
                        postsAdapter.setData(offset == 0, data);

                        // A full page means more may exist. For example, 50 posts keep load-more
                        // on, while 37 turn it off. Null data leaves the load-more state as it
                        // was.
                        boolean hasNext = data.size() >= 50;
                        materialRefreshLayout.setLoadMore(hasNext);
                    }
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            });
        } catch (Exception e) {
            // Errors while building the data source or starting the request are only logged. The
            // user sees no message.
            PelvaraLog.error("ProjectHomePresenter", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_log_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.project_log));
        projectId = getIntent().getLongExtra("projectId",0L);
        postsAdapter = new ProjectPostsAdapter(this, null);
        projectPost.setAdapter(postsAdapter);

        long userPermission = getIntent().getLongExtra("userPermission", 0L);
        postsAdapter.setUserPermission(userPermission);

        // Load-more starts enabled, and the first page's size then decides whether it stays on.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadProjectLogs(projectId, 0);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // If 50 posts are shown, the next request asks from offset 50.
                loadProjectLogs(projectId, postsAdapter.getCount());
            }
        });

        loadProjectLogs(projectId, 0);
    }
}
