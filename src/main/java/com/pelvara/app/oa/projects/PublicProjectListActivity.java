/*
 * Shows a paged list of projects fetched from one of two server endpoints chosen by an int "type"
 * extra, where 1 selects the public list and any other value the archived list. Pull-to-refresh
 * and load-more both go through loadPage, whose success path parses the "items" array and hands it
 * to showProjects, which either replaces or extends the shared projects list depending on
 * isFirstPage. The isFirstPage flag must be set before each loadPage call, because both the
 * success and failure paths read it to decide which refresh indicator to stop. Project change
 * events and a successful unarchive started from the adapter's callback also reload the first
 * page.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.PublicProjectAdapter;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公开项目 / 归档项目列表
 */
public class PublicProjectListActivity extends BaseActivity {
    /**
     * Page size sent as the limit parameter and compared against each returned page to decide
     * whether more pages may exist.
     */
    public static final int LIMIT = 20;
    /**
     * Rows accumulated across pages; its size is the offset of the next load-more request, so
     * after two full pages the next request starts at offset 40.
     */
    private List<ProjectModel> projects = new ArrayList<>();
    /**
     * True for requests that restart from offset 0; it is read only when a response or failure
     * arrives, so it reflects the most recently started request.
     */
    private boolean isFirstPage = true;//第一页
    @BindView(R.id.refersh_Layout)
    MaterialRefreshLayout refershLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.empty_view)
    View mEmptyView;
    private PublicProjectAdapter adapter;

    /**
     * 1 for the public endpoint, 2 for the archive endpoint; also handed to the adapter.
     */
    private int listType;

    /**
     * 从后台返回的数据中解析项目
     */
    private void parseItems(JSONArray items, List<ProjectModel> dataModels) {
        // A null or empty array adds nothing, so a first-page response without items clears the
        // list and shows the empty view.
        if (items == null || items.length() <= 0) {
            return;
        }
        ProjectModel model;
        for (int i = 0, len = items.length(); i < len; i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                String tempStr = item.toString();
                model = Convert.fromJson(tempStr, ProjectModel.class);
                dataModels.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
                // Stops at the first entry that is not a JSON object, keeping the entries
                // converted before it and dropping the rest of that page.
                return;
            }
        }
    }

    /**
     * 加载一页项目数据
     */
    private void loadPage(int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(LIMIT));
        // Any listType other than 1 reads archived projects.
        String mUrl = listType == 1 ? "project/projects/query/publicpro" : "project/projects/query/archive";
        PelvaraRestClient.getWithCallbacks(this, mUrl, params, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String s, JSONObject jsonObject) {
                // A null body ends handling here without stopping the refresh indicator.
                if (jsonObject == null) {
                    return;
                }
                List<ProjectModel> projects = new ArrayList<>();
                JSONArray items = jsonObject.optJSONArray("items");
                parseItems(items, projects);
                showProjects(projects);
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int i, String s, String s1) {
                // Stops the indicator that matches the request kind, so a failed load-more does
                // not leave the footer spinning.
                if (isFirstPage) {
                    refershLayout.finishRefresh();
                } else {
                    refershLayout.finishRefreshLoadMore();
                }
                App.showToast(s1);
            }
        });
    }

    /**
     * 设置刷新的监听器
     */
    private void setRefreshListener() {
        refershLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts from offset 0 and makes the response replace the list.
                isFirstPage = true;
                loadPage(0);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isFirstPage = false;
                // The offset equals the rows already held, so the next page follows directly on
                // the last one.
                loadPage(projects.size());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_project_list);
        ButterKnife.bind(this);
        initToolbar();
        setEmptyView();
        EventBus.getDefault().register(this);
        // Callers of invoke pass the type as an int; when it is absent or 0, a deep link may carry
        // it as a string under the same key instead.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
            if (isDeepLink) {
                String str = getIntent().getStringExtra("type");
                if (!TextUtils.isEmpty(str)) {
                    // For example a deep link with type "1" becomes 1 and opens the public list;
                    // any other value ends in the archive list.
                    type = StringUtils.toInt(str);
                }
            }
        }
        if (1 == type) {
            listType = 1;
            setTitle(getString(R.string.project_public));
        } else {
            listType = 2;
            setTitle(getString(R.string.project_archive));
        }
        // Tapping unarchive on a row passes that project's id to unarchiveProject.
        adapter = new PublicProjectAdapter(this, projects, listType, new Callback<ProjectModel>() {
            @Override
            public void call(ProjectModel data) {
                unarchiveProject(data.id);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
        setRefreshListener();
        refershLayout.autoRefresh();
        loadPage(0);
    }

    /**
     * Named by the EventBus convention so it runs on the main thread; both change kinds reload the
     * first page.
     */
    public void onEventMainThread(OnProjectChangedEvent projectChangedEvent) {
        if (projectChangedEvent == null) return;
        switch (projectChangedEvent.type) {
            case OnProjectChangedEvent.PROJECT_LIST_CHANGED:
                isFirstPage = true;
                loadPage(0);
                break;
            case OnProjectChangedEvent.PROJECT_DELETED:
                isFirstPage = true;
                loadPage(0);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        // Replaces the icon of the menu's first item with a search icon.
        menu.getItem(0).setIcon(R.drawable.task_home_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not matched here.
        switch (item.getItemId()) {
            case R.id.action_move:
                ProjectInvokeHelper.openProjectSearch(this, 9);
                break;
        }
        return true;
    }

    /**
     * 取消项目归档
     */
    private void unarchiveProject(long id) {
        showDialog();
        JSONObject mJsonObject = new JSONObject();
        if (id == 0) return;
        JsonHelp.put(mJsonObject, "id", id);
        // Sends {"id": id} as the JSON body with no query parameters.
        PelvaraRestClient.postWithCallbacks(this, "project/projects/unarchive", null, mJsonObject.toString(),
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String s, JSONObject jsonObject) {
                        dismissDialog();
                        // Reloads from offset 0, then posts a list-changed event to EventBus
                        // subscribers.
                        loadPage(0);
                        EventBus.getDefault().post(OnProjectChangedEvent.projectListChanged());
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int i, String s, String s1) {
                        dismissDialog();
                        App.showToast(s1);
                    }
                });
    }


    /**
     * 显示数据
     */
    private void showProjects(List<ProjectModel> projects) {
        // A first-page result discards the previously loaded rows before the new ones are added.
        if (isFirstPage) {
            this.projects.clear();
            refershLayout.finishRefresh();
        } else {
            refershLayout.finishRefreshLoadMore();
        }
        this.projects.addAll(projects);
        // Emptiness is checked through the adapter after the merge, so an empty load-more on a
        // non-empty list keeps the list visible.
        if (adapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        // Load-more stays enabled while the page just returned holds at least 20. A first page of 20 enables
        // it, while a first page of 13 disables it.
        refershLayout.setLoadMore(projects.size() >= LIMIT);
    }

    /**
     * Type 1 opens the public list; other values open the archive list.
     */
    public static void invoke(Context context, int type) {
        Intent intent = new Intent(context, PublicProjectListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    protected void setEmptyView() {
        ImageView emptyImge = findViewById(R.id.empty_image);
        emptyImge.setImageResource(R.drawable.empty_project);
        TextView emptyView = findViewById(R.id.tv_empty_title);
        emptyView.setText(getString(R.string.project_no_data));
        TextView hint = findViewById(R.id.tv_empty_hint);
        // The hint line is hidden, although its text is still set.
        hint.setVisibility(View.GONE);
        hint.setText(R.string.project_no_data_toast);
    }
}
