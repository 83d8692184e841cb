package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.PublicProjectAdapter;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches all projects by name (wbg://project/search). The hint shows until a keyword is
 * searched; the cover dims the page while the keyword is being typed.
 */
public class ProjectSearchActivity extends BaseActivity {

    private static final int LIMIT = 20;

    ClearEditText etKeyword;
    RecyclerView rvProject;
    CustomSwipeRefreshView swipeLayout;
    LinearLayout emptyView;
    ImageView emptyImage;
    TextView tvEmptyTitle;
    TextView tvEmptyHint;
    LinearLayout layoutSearchHint;
    FrameLayout coverLayout;

    private PublicProjectAdapter adapter;
    private List<ProjectModel> projects = new ArrayList<>();
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_search_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.project_search));
        emptyImage.setImageResource(R.drawable.empty_project);
        tvEmptyTitle.setText(getString(R.string.project_no_data));
        tvEmptyHint.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        adapter = new PublicProjectAdapter(this, projects, 0, null);
        rvProject.setLayoutManager(new LinearLayoutManager(this));
        rvProject.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search(true);
            }
        });
        swipeLayout.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                search(false);
            }
        });

        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                coverLayout.setVisibility(s.length() > 0 && projects.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etKeyword.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        App.showToast("请输入搜索内容");
                    } else {
                        hideKeyboard(etKeyword);
                        search(true);
                    }
                    return true;
                }
                return false;
            }
        });
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(etKeyword);
                coverLayout.setVisibility(View.GONE);
            }
        });
    }

    private void search(final boolean refresh) {
        if (TextUtils.isEmpty(keyword)) {
            swipeLayout.setRefreshing(false);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", "-1");
            params.put("sort", "0");
            params.put("offset", refresh ? 0 : projects.size());
            params.put("limit", LIMIT);
            params.put("queryStr", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        swipeLayout.showLoading();
        PelvaraRestClient.post("project/main/all").body(params.toString())
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                        List<ProjectModel> items = response.data == null ? null : response.data.items;
                        if (refresh) {
                            projects.clear();
                        }
                        if (items != null) {
                            projects.addAll(items);
                        }
                        adapter.notifyDataSetChanged();
                        swipeLayout.setState(items == null || items.size() < LIMIT ? 2 : 1);
                        layoutSearchHint.setVisibility(View.GONE);
                        coverLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(projects.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        App.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        swipeLayout.dissmissLoading();
                    }
                });
    }
}
