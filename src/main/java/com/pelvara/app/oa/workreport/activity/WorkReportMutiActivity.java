/*
 * Shows a paged, searchable, multi-select list of projects or tasks loaded from the server, and
 * returns the chosen items to the caller as an activity result. runActivity passes the type,
 * title, project ids and report type in the Intent, and parks the preselected list in App's shared
 * data under "selectModels"; onCreate reads that list back, builds the adapter and starts the
 * first load. loadProjects fetches pages of 20 by offset, and restoreSelection marks the loaded
 * rows whose ids are in selectedModels. Row clicks, the select-all checkbox and the OK button all
 * work on the shared isSelect flags, selectedModels and allSelected.
 */
package com.pelvara.app.oa.workreport.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.workreport.adapter.MutiSelectTaskAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportMutiActivity extends BaseActivity {

    /**
     * 空视图
     */
    @BindView(R.id.error_textview)
    EmptyView emptyView;

    /**
     * Select-all checkbox. Code also checks and unchecks it itself, and each such call runs its
     * listener again, so selectAll or deselectAll can fire as a side effect.
     */
    @BindView(R.id.action_mode_bar_stub)
    CheckBox mCheckBox;

    @BindView(R.id.et_response_person)
    LinearLayout bottomLayout;

    @BindView(R.id.tv_calling_coming)
    ListView listView;

    @BindView(R.id.reset_pwd_result_note)
    MaterialRefreshLayout materialRefreshLayout;

    @BindView(R.id.et_keyword)
    LinearLayout commentLayoutLine;

    @BindView(R.id.tv_calling_time)
    Button okBtn;

    @BindView(R.id.tv_company)
    FrameLayout bottomBar;

    @BindView(R.id.tv_calling_create_time)
    RelativeLayout rootView;

    private MutiSelectTaskAdapter adapter;

    /**
     * Either "workProjectSelect" or "workTaskSelect". It chooses both the request body and the URL
     * in loadProjects, and any other value leaves the URL null.
     */
    private String intentType = null;

    /**
     * Every row loaded so far, across all pages, starting with the "-1"/"无" placeholder after each
     * refresh. Select-all, search and selection restore all work on this list, not on the
     * adapter's contents.
     */
    private List<MutiSelectModel> allModels = new ArrayList<>();

    /**
     * The list returned on OK. Rows added by a click are the same objects as in allModels, but
     * rows passed in by the caller are matched to loaded rows by id only.
     */
    protected List<MutiSelectModel> selectedModels = new ArrayList<>();

    /**
     * For project selection only: 1 picks "project/main/all", and any other value picks the
     * leader/participator endpoint.
     */
    private int workReportType = 0;

    /**
     * The selection goes through App.putData rather than the Intent, and onCreate reads it back
     * with the same "selectModels" key, so the two keys must match. The result comes back to the
     * caller's onActivityResult under requestCode.
     */
    public static void runActivity(Activity activity, String intentType, String title, String projectId, List<MutiSelectModel> selectedModels, int workReportType, int requestCode) {
        Intent intent = new Intent(activity, WorkReportMutiActivity.class);
        intent.putExtra("intent_type", intentType);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_project_id", projectId);
        intent.putExtra("work_report_type", workReportType);
        App.putData("selectModels", selectedModels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_create_dialog_fragment);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra("intent_title"));
        okBtn.setOnClickListener(okClickListener);

        // The caller's preselection replaces the empty default list. It must be in place before
        // loadProjects so that restoreSelection can mark matching rows.
        selectedModels = (List<MutiSelectModel>) App.getData("selectModels");
        adapter = new MutiSelectTaskAdapter(this);
        listView.setAdapter(adapter);

        // initListeners reads intentType and workReportType, which loadProjects needs, so it must
        // run first. The dialog shown here is dismissed by both the success and the error
        // callback.
        initListeners();
        showDialog();
        loadProjects(true);
    }

    private void initListeners() {
        intentType = getIntent().getStringExtra("intent_type");
        workReportType = getIntent().getIntExtra("work_report_type", 0);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Unchecking clears everything only when allSelected is true. The row-click
                // handler sets allSelected to false before unchecking, so deselecting one row
                // keeps the other selections.
                if (b) {
                    selectAll();
                } else {
                    if (allSelected) {
                        deselectAll();
                    }
                }
            }
        });
        // Pull-down reloads from offset 0, and pull-up asks for the next page from the current
        // offset.
        materialRefreshLayout.setLoadMore(true);
        materialRefreshLayout.setProgressColors(new int[]{Color.parseColor("#ffc85a")});
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadProjects(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicking a selected row removes it by id and leaves the select-all state.
                // Clicking an unselected row adds it, and checks the box once the counts match:
                // with 5 loaded rows (placeholder included) and 4 selected, picking the fifth
                // gives 5 == 5, and setChecked(true) then runs selectAll, which rebuilds
                // selectedModels from allModels.
                MutiSelectModel model = (MutiSelectModel) adapterView.getItemAtPosition(i);
                if (model.isSelect) {
                    removeSelected(model);
                    model.isSelect = false;
                    // Must be false before setChecked(false), so that the checkbox listener skips
                    // deselectAll.
                    allSelected = false;
                    mCheckBox.setChecked(false);
                } else {
                    selectedModels.add(model);
                    model.isSelect = true;
                    if (allModels.size() == selectedModels.size()) {
                        mCheckBox.setChecked(true);
                    }
                }
                updateOkButton();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Puts selectedModels on the launching Intent as "muti_select_data_key" and returns it with
     * RESULT_OK. The cast means the list and its items must be Serializable when the extra is
     * written.
     */
    private OnSingleClickListener okClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == okBtn) {
                Intent intent = getIntent();
                intent.putExtra("muti_select_data_key", (Serializable) selectedModels);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Set by selectAll and cleared by deselectAll or by deselecting a row. It tells the checkbox
     * listener whether an uncheck should clear every selection.
     */
    private boolean allSelected = false;
    private void selectAll() {
        // Clearing first keeps ids from being listed twice. The copy then takes every loaded row,
        // including the "无" placeholder.
        selectedModels.clear();
        allSelected = true;
        for (MutiSelectModel model : allModels) {
            model.isSelect = true;
        }
        selectedModels.addAll(allModels);
        okBtn.setEnabled(true);
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    private void deselectAll(){
        // Also drops any preselected entries that were never loaded, because the whole list is
        // cleared, not only the loaded rows.
        selectedModels.clear();
        allSelected = false;
        for(MutiSelectModel model : allModels){
            model.isSelect = false;
        }
        adapter.notifyDataSetChanged();
        updateOkButton();
    }


    private String keyword;

    /**
     * Only a submit filters the list. Text changes return false, which leaves them to the
     * SearchView's default handling.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String keyword) {
            WorkReportMutiActivity.this.keyword = keyword;
            if (!TextUtils.isEmpty(WorkReportMutiActivity.this.keyword)) {
                // Both the filter and its continuation run on UI_THREAD_EXECUTOR, so the in-memory
                // scan of allModels runs on the main thread, before the adapter is updated.
                Task.call(new Callable<List<MutiSelectModel>>() {
                    @Override
                    public List<MutiSelectModel> call() throws Exception {
                        return searchModels();
                    }

                    public List<MutiSelectModel> searchModels() {
                        return filterByTitle(WorkReportMutiActivity.this.keyword);
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<List<MutiSelectModel>, Void>() {
                    @Override
                    public Void then(Task<List<MutiSelectModel>> task) throws Exception {
                        return handleResults(task);
                    }

                    public Void handleResults(Task<List<MutiSelectModel>> task) {
                        // A null or empty result only shows a toast, and the adapter keeps showing
                        // what it showed before.
                        List<MutiSelectModel> list = task.getResult();
                        if (list != null) {
                            if (list.isEmpty()) {
                                App.showToast("暂无搜索结果");
                            } else {
                                adapter.addAll(list);
                            }
                        } else {
                            App.showToast("暂无搜索结果");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * A case-sensitive substring match on the titles of loaded rows only, kept in load order:
     * keyword "Plan" keeps "Test Plan" and drops "plan b". Empty text never gets here, because
     * submit skips it.
     */
    protected List<MutiSelectModel> filterByTitle(String keyword){
        List<MutiSelectModel> results = new ArrayList<>();
        for(int i=0;i<allModels.size(); i++){
            if(allModels.get(i).getTitle().contains(keyword)){
                results.add(allModels.get(i));
            }
        }
        return results;
    }

    protected SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_star_border_black);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Closing the search puts the full loaded list back in the adapter, undoing any
                // filtered view.
                adapter.addAll(allModels);
                return true;  // Return true to collapse action view
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Looks up the search text field by id only to set its hint.
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.select_dialog_listview);
        searchTextView.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the search item visible each time the menu is prepared.
        menu.findItem(R.id.action_search).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    protected void updateOkButton() {
        // Puts the count of selectedModels into the complete_btn string. A selected placeholder
        // row counts as one.
        okBtn.setText(getString(R.string.complete_btn, selectedModels.size()));
    }

    /**
     * Number of server items received so far. The "无" placeholder is not counted, so it is the
     * next page's start.
     */
    private int offset;
    /**
     * The body always carries offset and limit 20, plus sort 0 and type -1 for projects, or
     * projectIds for tasks. For example, intent_project_id "12,15" yields projectIds ["12","15"]
     * as strings.
     */
    private void loadProjects(final boolean isRefresh) {
        if (isRefresh) {
            offset = 0;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("offset", offset);
            json.put("limit", 20);
            if ("workProjectSelect".equals(intentType)) {
                json.put("sort", 0);
                json.put("type", -1);
            } else if ("workTaskSelect".equals(intentType)) {
                JSONArray ids = new JSONArray();
                // Task selection needs this extra: the comma split reads it directly.
                String[] arr = getIntent().getStringExtra("intent_project_id").split(",");
                for (String id : arr) {
                    ids.put(id);
                }
                json.put("projectIds", ids);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = null;
        if ("workProjectSelect".equals(intentType)) {
            url = workReportType == 1 ? "project/main/all" : "api/project/main/project/LeaderAndParticipator";
        } else if ("workTaskSelect".equals(intentType)) {
            url = "api/project/projects/all/tasks";
        }
        PelvaraRestClient.post(url).body((json.toString())).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> obj) {
                // A refresh rebuilds allModels from scratch, with the "无" row under id "-1" always
                // first.
                if (isRefresh) {
                    allModels.clear();
                    allModels.add(new MutiSelectModel("-1", "无"));
                }

                List<MutiSelectModel> data = new ArrayList<>();
                if (obj.data.items != null && obj.data.items.size() > 0) {
                    for (ProjectModel model : obj.data.items) {
                        data.add(new MutiSelectModel(Long.toString(model.id), model.title, model.leadersInfo));
                    }
                }

                allModels.addAll(data);
                // The offset is still 0 on the first page because it only advances below. So the
                // adapter gets all of allModels, placeholder included, while later pages append
                // just the new rows. For example, a first page of 20 items shows 21 rows and sets
                // offset to 20, which is what the next request sends.
                if (offset == 0) {
                    adapter.addAll(allModels);
                } else {
                    adapter.addListBottom(data);
                }
                // Runs on every page so that newly loaded rows pick up their selected flags, and
                // it runs before offset advances.
                restoreSelection();
                if (obj.data.items != null) {
                    offset += obj.data.items.size();
                }
                dismissDialog();
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                emptyView.setVisibility(CollectionUtils.isEmpty(allModels) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                App.showToast(errMsg);
                dismissDialog();
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * Equal counts are taken to mean that everything is selected. If the box is already checked,
     * setChecked(true) would not fire the listener, so selectAll is called directly. Otherwise
     * each loaded row is compared by id with each selection, which takes rows × selections
     * comparisons.
     */
    private void restoreSelection() {
        if (allModels.size() == selectedModels.size()) {
            if (mCheckBox.isChecked()) {
                selectAll();
            } else {
                mCheckBox.setChecked(true);
            }
        } else {
            if (!CollectionUtils.isEmpty(selectedModels)) {
                for (MutiSelectModel all : allModels) {
                    for (MutiSelectModel selected : selectedModels) {
                        if (TextUtils.equals(selected.getId(), all.getId())) {
                            all.isSelect = true;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            updateOkButton();
        }

    }

    /**
     * Removes at most one entry per call, the last one whose id matches. If no id matches, the
     * list is left unchanged.
     */
    protected void removeSelected(MutiSelectModel model){
        int index = -1;
        for(int i=0; i< selectedModels.size(); i++){
            if(TextUtils.equals(selectedModels.get(i).getId(), model.getId())){
                index = i;
            }
        }
        if(index != -1){
            selectedModels.remove(index);
        }
    }

}
