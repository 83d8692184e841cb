/*
 * Shows a pageable, pull-to-refresh list of projects fetched by POST from a server path that the
 * static entry points choose, with an optional type filter carried in the intent. onCreate reads
 * the path, title and type from the intent, wires the adapter and refresh listener, and starts the
 * first load. loadPage builds an offset-based request and, on success, replaces or extends the
 * projects list, then updates the adapter, the empty view and whether more can be loaded. Project
 * change events received over EventBus between onCreate and onDestroy reload from the first page.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.PublicProjectAdapter;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project lists of the project home: all projects, the user's own projects, or the projects of
 * one project type (a team group). Public and archived projects have their own screen.
 */
public class ProjectListActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TYPE = "type";
    /**
     * Page size sent as the limit; a reply with fewer items than this is taken as the last page.
     */
    private static final int LIMIT = 20;

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private PublicProjectAdapter adapter;
    /**
     * Single list behind the adapter: a refresh clears it and load-more appends to it, so its size
     * is the next offset.
     */
    private List<ProjectModel> projects = new ArrayList<>();
    private String url;
    /**
     * Null for the all and personal lists, in which case loadPage sends "-1" as the type.
     */
    private String type;

    public static void allProjects(Context context) {
        start(context, "project/main/all", context.getString(R.string.project_all), null);
    }

    public static void personalProjects(Context context) {
        start(context, "project/main/mine", context.getString(R.string.project_personal), null);
    }

    /**
     * Uses the same path as allProjects, so only the type sent by loadPage narrows the result.
     */
    public static void teamProjects(Context context, String type) {
        start(context, "project/main/all", context.getString(R.string.project_team), type);
    }

    /**
     * Public and archived lists are handled by PublicProjectListActivity, which receives only an
     * integer mode from here.
     */
    public static void publicProjects(Context context) {
        PublicProjectListActivity.invoke(context, 1);
    }

    public static void archiveProjects(Context context) {
        PublicProjectListActivity.invoke(context, 2);
    }

    private static void start(Context context, String url, String title, String type) {
        Intent intent = new Intent(context, ProjectListActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // A null type is still put as an extra, so getStringExtra returns null for it in onCreate.
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_project_list);
        initToolbar();
        url = getIntent().getStringExtra(EXTRA_URL);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        refreshLayout = findViewById(R.id.refersh_Layout);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        adapter = new PublicProjectAdapter(this, projects, 0, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadPage(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadPage(false);
            }
        });
        // Registered here and unregistered in onDestroy, so change events arrive only while the
        // activity exists.
        EventBus.getDefault().register(this);
        refreshLayout.autoRefresh();
        loadPage(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A changed, deleted or archived project reloads the list from the start.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        // A null event and events of any other type are ignored.
        if (event != null && (event.type == OnProjectChangedEvent.PROJECT_CHANGED || event.type == OnProjectChangedEvent.PROJECT_DELETED || event.type == OnProjectChangedEvent.PROJECT_LIST_CHANGED)) {
            loadPage(true);
        }
    }

    private void loadPage(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            // Example: with 40 projects shown, load-more asks for offset 40 and limit 20, while a
            // refresh always starts at 0.
            params.put("offset", refresh ? 0 : projects.size());
            params.put("limit", LIMIT);
            params.put("sort", 0);
            params.put("type", TextUtils.isEmpty(type) ? "-1" : type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(url).body(params.toString())
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        // A reply without data is handled like an empty page rather than failing.
                        List<ProjectModel> items = response.data == null ? null : response.data.items;
                        if (refresh) {
                            // The list is cleared only when the reply arrives, so the old rows
                            // stay visible while a refresh is in flight.
                            projects.clear();
                        }
                        if (items != null) {
                            projects.addAll(items);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(projects.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(projects.isEmpty() ? View.GONE : View.VISIBLE);
                        // Load-more stays on only after a full page: 20 items keeps it on, while
                        // 13 items or a missing item list turns it off.
                        refreshLayout.setLoadMore(items != null && items.size() >= LIMIT);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        // On error the list and views stay as they were, and only the message is
                        // shown.
                        App.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        // Both indicators are stopped because this callback does not know whether
                        // a refresh or a load-more started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }
}
