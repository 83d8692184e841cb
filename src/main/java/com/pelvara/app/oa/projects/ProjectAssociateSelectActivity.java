/*
 * Lets the user pick projects to associate, review the picked set and take items off it, or view
 * that set read-only. The starting mode comes from the intent. Select mode loads pages of projects
 * from a category endpoint or a search, and detail mode shows only the projects passed in.
 * selectedProjects and selectedById are kept in step so that loaded rows come back checked and
 * keep the flags of the passed-in copies. displayItems is the one list the adapter reads, rebuilt
 * by updateDisplayList, refreshList and switchMode. Tapping the count bar enters delete mode,
 * where OK applies the removals and returns to select mode; OK in select mode posts the choice on
 * the EventBus and finishes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 关联管理页面--项目
 *
 */
public class ProjectAssociateSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener{
    //查看/选择模式
    public static final     int                     ACTIVITY_TYPE_SELECT    = 1;
    //删除模式
    public static final     int                     ACTIVITY_TYPE_DELETE    = 2;
    //详情相关模式
    public static final     int                     ACTIVITY_TYPE_DETAIL    = 3;

    /**
     * Extra key for the starting mode; initData falls back to select mode when it is absent.
     */
    public static final     String                  INTENT_ACTIVITY_TYPE    = "_intent_activity_type";
    /**
     * Extra key for the already chosen projects, filled by runActivity and read by initData as a
     * Serializable list.
     */
    public static final     String                  INTENT_SELECTED_DATA_LIST    = "_intent_selected_data_list";

    //用于刷新列表
    private                 int                     categoryType            = 0; // 0全部 1我的项目 2公开项目 3归档项目
    /**
     * When set, the next successful load clears loadedProjects as a refresh would; every
     * successful response resets it to false.
     */
    private                 boolean                 resetOnLoad             = false;
    /**
     * Paging position sent to the server. A refresh resets it to 0 and each success adds the page
     * size, so two full pages of 100 leave it at 200. Closing the search sets it to
     * loadedProjects.size().
     */
    private                 int                     offset                  = 0;
    /**
     * A non-empty query sends loads to the all-projects endpoint with queryStr and keeps the
     * results out of loadedProjects.
     */
    private                 String                  queryText               = "";

    /**
     * Drives row binding, row taps, the back button, menu items and paging; initData, switchMode,
     * onBackPressed and OK change it.
     */
    protected               int                     activityType            = ACTIVITY_TYPE_SELECT;

    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.pull_refresh_list)
    protected   RecyclerView                    mListView;
    @BindView(R.id.swipe_layout)
    protected   CustomSwipeRefreshView          swipeRefreshView;
    /**
     * Bar showing the selection count; tapping it enters delete mode, and switchMode hides it
     * until updateSummary shows it again.
     */
    @BindView(R.id.sum_layout)
    protected   RelativeLayout                  sumLayout;
    @BindView(R.id.sum_select)
    protected   TextView                        sumSelect;

    /**
     * Shown instead of the list when displayItems is empty.
     */
    @BindView(R.id.empty_view)
    protected   RelativeLayout                  emptyView;
    @BindView(R.id.empty_image)
    protected ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    protected TextView emptyTitle;
    @BindView(R.id.tv_empty_hint)
    protected TextView emptyHint;

    //基础对象
    protected               Context                 context;
    protected               LayoutInflater          inflater;
    protected               SearchView              searchView;

    /**
     * Category ids; they match the CategorySelector items built in initView and the values
     * categoryType takes.
     */
    public static final     int                     TYPE_ALL                = 0;
    public static final     int                     TYPE_MINE               = 1;
    public static final     int                     TYPE_PUBLIC             = 2;
    public static final     int                     TYPE_ARCHIVE            = 3;

    /**
     * Rows the adapter shows, each a project with its check state; built from loaded pages in
     * select mode and from selectedProjects in delete and detail modes.
     */
    private List<AssociateItemWrapper> displayItems = new ArrayList<>();
    /**
     * Browse results gathered across pages, never search results; refreshList rebuilds the select
     * list from it without a request.
     */
    private List<ProjectModel> loadedProjects = new ArrayList<>();
    /**
     * The current choice in pick order; contains, remove and removeAll on it compare with
     * ProjectModel.equals.
     */
    private List<ProjectModel> selectedProjects = new ArrayList<>();
    /**
     * Index of selectedProjects by id, used to mark loaded rows as checked; every change to the
     * list must also be made here.
     */
    private Map<Long, ProjectModel> selectedById = new HashMap<>();
    /**
     * Projects taken off in the current delete session; switchMode empties it, and only OK in
     * delete mode applies it to selectedProjects.
     */
    private List<ProjectModel> removedProjects = new ArrayList<>();

    /**
     * Submitting stores the text, and only non-empty text restarts from offset 0 and loads. An
     * empty submit stores "" but loads nothing. Typing alone triggers nothing.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            ProjectAssociateSelectActivity.this.queryText = s;
            // 搜索
            if (!TextUtils.isEmpty(ProjectAssociateSelectActivity.this.queryText)) {
                ProjectAssociateSelectActivity.this.offset = 0;
                loadProjects(true);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Pairs a project with its shown check state; row taps flip checked so that a rebind keeps the
     * box right.
     */
    protected class AssociateItemWrapper {
        public ProjectModel project;
        public boolean checked;

        public AssociateItemWrapper(ProjectModel project, boolean checked) {
            this.project = project;
            this.checked = checked;
        }
    }

    /**
     * Holds one row's views; checkContainer is the remove control in delete mode, and the adapter
     * hides headerView in every mode.
     */
    static class ProjectAssociateViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView headerView;
        public TextView titleView;
        public View checkContainer;

        public ProjectAssociateViewHolder(View itemView) {
            super(itemView);
            checkContainer = itemView.findViewById(R.id.check);
            titleView = itemView.findViewById(R.id.title);
            headerView = itemView.findViewById(R.id.project_header);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Reads displayItems directly, so whoever changes that list must notify the adapter
     * afterwards.
     */
    protected class AssociateListAdapter extends BaseRecyclerAdapter<ProjectAssociateViewHolder> {
        @Override
        public void onBindViewHolder(final ProjectAssociateViewHolder holder, int position) {
            // update content
            final AssociateItemWrapper wrapper = displayItems.get(position);
            final ProjectModel project = wrapper.project;
            holder.headerView.setVisibility(View.GONE);
            holder.titleView.setText(Html.fromHtml(StringUtils.toHtmlText(project.title)));

            // Delete mode shows the remove control on every row except isFromControl projects,
            // which cannot be taken off here.
            if (ACTIVITY_TYPE_DELETE == activityType) {
                holder.checkBox.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.GONE);
                holder.checkContainer.setVisibility(View.VISIBLE);
                if (project.isFromControl) {
                    holder.checkContainer.setVisibility(View.GONE);
                }
                holder.checkContainer.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Takes the row off the shown list only and records the project;
                        // selectedProjects stays as it was until OK, so back discards the change.
                        displayItems.remove(wrapper);
                        removedProjects.add(project);
                        if (displayItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // getAdapterPosition gives the row's index now, after earlier removals,
                        // not its index at bind time; the range change rebinds the rows after it.
                        mListView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                        mListView.getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                // Select mode disables isFromControl rows and sets the box from the wrapper, so
                // recycled views show the right state.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(!project.isFromControl);
                holder.checkContainer.setVisibility(View.GONE);
                holder.checkBox.setChecked(wrapper.checked);
            } else if (ACTIVITY_TYPE_DETAIL == activityType) {
                // Detail mode shows only the title.
                holder.checkBox.setVisibility(View.GONE);
                holder.checkContainer.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap toggles the project in both selectedProjects and
                    // selectedById and updates the count, and taps on isFromControl rows do
                    // nothing. In delete and detail modes a tap opens the project's detail page.
                    if (ACTIVITY_TYPE_SELECT == activityType) {
                        if (project.isFromControl) {
                            return;
                        }
                        // Membership is tested on the list by equals, while the map is keyed by
                        // id.
                        if (selectedProjects.contains(project)) {
                            holder.checkBox.setChecked(false);
                            wrapper.checked = false;
                            selectedProjects.remove(project);
                            selectedById.remove(project.id);
                        } else {
                            holder.checkBox.setChecked(true);
                            wrapper.checked = true;
                            selectedProjects.add(project);
                            selectedById.put(project.id, project);
                        }
                        updateSummary();
                    } else {
                        ProjectInvokeHelper.openProjectDetail(String.valueOf(project.id));
                    }
                }
            });
        }

        @Override
        public ProjectAssociateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProjectAssociateViewHolder(inflater.inflate(R.layout.associate_project_item_layout
                    , parent, false));
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }
    }

    /**
     * Wraps each project from source into a row, first clearing the rows when refresh is true. A
     * project whose id is in selectedById starts checked and takes isFromControl and isCanDelete
     * from the stored copy. For example, if id 7 was passed in with isFromControl true, a loaded
     * project 7 shows checked and locked.
     */
    private void updateDisplayList(List<ProjectModel> source, boolean refresh) {
        if (refresh) {
            displayItems.clear();
        }
        for (ProjectModel item : source) {
            ProjectModel previous = selectedById.get(item.id);
            boolean selected = previous != null;
            if (selected) {
                item.isFromControl = previous.isFromControl;
                item.isCanDelete = previous.isCanDelete;
            }

            displayItems.add(new AssociateItemWrapper(item, selected));
        }

        // Visibility depends on the whole shown list, so an empty later page keeps the earlier
        // rows on screen.
        if (displayItems == null || displayItems.isEmpty()) {
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        mListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the page, sets the refresh view to state 2 when a paging load returns no items and to
     * 1 otherwise, then updates the count.
     */
    private void handleLoadResult(List<ProjectModel> items, boolean refresh) {
        this.updateDisplayList(items, refresh);

        if (!refresh && (items == null || items.isEmpty())) {
            swipeRefreshView.setState(2);
        } else {
            swipeRefreshView.setState(1);
        }

        updateSummary();
    }

    /**
     * Also makes the bar visible again, since switchMode hides it; with three picked it reads
     * 已经选择3个项目.
     */
    private void updateSummary() {
        if (sumLayout.getVisibility() == View.GONE) {
            sumLayout.setVisibility(View.VISIBLE);
        }
        sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个项目", selectedProjects.size()));
    }

    /**
     * Posts a request for one page of up to 100 projects from the current offset. On success the
     * page is shown, offset moves past it, and outside a search the page is added to
     * loadedProjects.
     */
    private void loadProjects(final boolean refresh) {
        swipeRefreshView.showLoading();
        if (refresh) {
            offset = 0;
        }

        // 按分类选择接口, 搜索时使用全部项目接口
        String url = "";
        // Categories 1 to 3 have their own endpoints; 0 and any other value use the all-projects
        // endpoint.
        switch (categoryType) {
            case TYPE_MINE:
                url = "project/main/mine";// 我的项目
                break;
            case TYPE_PUBLIC:
                url = "project/main/public"; // 公开项目
                break;
            case TYPE_ARCHIVE:
                url = "project/main/archive"; // 归档项目
                break;
            default:
                url = "project/main/all";// 全部项目
                break;
        }

        JsonObject params = new JsonObject();
        params.addProperty("type", "-1");
        params.addProperty("sort", "0");
        params.addProperty("offset", offset);
        params.addProperty("limit", 100);
        // The onlyType filter is sent only in the my-projects category.
        if (categoryType == 1) {
            params.addProperty("onlyType", 0);
        }
        // A search replaces the category endpoint but keeps the category's params, so onlyType is
        // still sent while searching under my projects.
        if (!queryText.isEmpty()) {
            params.addProperty("queryStr", queryText);
            url = "project/main/all";
        }

        // Both callbacks dismiss this dialog and the list's loading indicator.
        showDialog();
        BaseBodyRequest req = PelvaraRestClient.post(url);
        req.body(params.toString());
        ((PostRequest) req).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {

            @Override
            public void onError(String s, String msg) {
                App.showToast(msg);
                dismissDialog();
                swipeRefreshView.dissmissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> result) {
                dismissDialog();
                swipeRefreshView.dissmissLoading();
                // On a refresh or category change the cached browse list is cleared only when no
                // search is running, so search results never replace it.
                if (refresh || resetOnLoad) { // 刷新时清除项目列表, 搜索时不清除, 偏移量递增
                    if (queryText.isEmpty()) {
                        loadedProjects.clear();
                    }
                }

                resetOnLoad = false;

                List<ProjectModel> items = result.data.items;

                // Whether displayItems is cleared depends on refresh alone, not on resetOnLoad;
                // changeCategory passes true, so it is cleared anyway.
                handleLoadResult(items, refresh);
                // Moves offset past this page for the next onLoad; an offset of 100 plus 40 items
                // gives 140.
                offset += items.size();

                // In a search, offset still at 0 after the add means the first page returned
                // nothing, which shows the toast; search pages are never cached.
                if (!queryText.isEmpty()) {
                    if (offset == 0) {
                        App.showToast("暂无搜索结果");
                    }
                } else {
                    loadedProjects.addAll(items);
                }
            }
        });
    }

    /**
     * Adds each selected project by id without clearing first, so a caller that removed projects
     * must clear the map before calling; for a repeated id the later project wins.
     */
    private void rebuildSelectedMap() {
        for (ProjectModel project: selectedProjects) {
            selectedById.put(project.id, project);
        }
    }

    /**
     * Reads the passed selection before the mode, so the map is ready when the first page marks
     * rows. Select mode then loads from offset 0 and detail mode shows only the passed projects.
     * Any other mode value loads nothing.
     */
    private void initData() {
        if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Serializable serializable = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            if (serializable instanceof List) {
                selectedProjects.addAll((List<ProjectModel>) serializable);
                rebuildSelectedMap();
            }
        }

        activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
        if (ACTIVITY_TYPE_SELECT == activityType) {
            loadProjects(true);
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            switchMode(ACTIVITY_TYPE_DETAIL);
        }
    }

    /**
     * Builds the category selector in the title, the list adapter, the refresh and load listeners,
     * the count-bar tap and the empty-view texts. The refresh view is disabled while its listeners
     * stay registered.
     */
    private void initView() {
        setTitle("");
        // 初始化选择器
        ArrayList<CategorySelector.CategoryItem> categoryItems = new ArrayList<>();
        // Ids 0 to 3 match the TYPE_ constants, and the listener hands the chosen id to
        // changeCategory.
        categoryItems.add(new CategorySelector.CategoryItem(0, "全部项目"));
        categoryItems.add(new CategorySelector.CategoryItem(1, "我的项目"));
        categoryItems.add(new CategorySelector.CategoryItem(2, "公开项目"));
        categoryItems.add(new CategorySelector.CategoryItem(3, "归档项目"));
        CategorySelector categorySelector = new CategorySelector(this, mTitleView, categoryItems,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int i, String s) {
                        mTitleView.setText(s);
                        changeCategory(i);
                    }
                });

        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(categorySelector.getSelectedTitle());

        mListView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setEnabled(false);

        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

        sumLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emptyView.setVisibility(View.GONE);
                switchMode(ACTIVITY_TYPE_DELETE);
            }
        });

        emptyImage.setImageResource(R.drawable.empty_project);
        emptyTitle.setText("暂无项目");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Choosing the current category again does nothing; otherwise the list reloads from offset 0
     * with resetOnLoad set. Any active search text stays, so the reload still goes through the
     * all-projects endpoint.
     */
    private void changeCategory(final int type) {
        if (categoryType == type) {
            return;
        }
        resetOnLoad = true;
        this.categoryType = type;
        loadProjects(true);
    }

    /**
     * 入口
     * @param context         上下文
     * @param projectType  承接对象类型
     * @param selectable true 选择/查看  false 详情
     */
    public static void runActivity(Context context, ProjectAssociateType projectType, boolean selectable) {
        Intent intent = new Intent(context, ProjectAssociateSelectActivity.class);
        // The passed selection goes in as a converted list from projectType.data, which initData
        // reads back.
        intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) ProjectModel.convertAssociate2(projectType.data));
        // selectable true opens select mode and false opens detail mode.
        intent.putExtra(INTENT_ACTIVITY_TYPE, selectable ? ACTIVITY_TYPE_SELECT : ACTIVITY_TYPE_DETAIL);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the select-mode rows from loadedProjects without a request, reapplying checks and
     * flags from selectedById. It also installs a fresh adapter and notifies it either at the
     * start of a fade or at once. It is used on leaving delete mode and on closing the search.
     */
    protected void refreshList(boolean needAnim) {
        emptyView.setVisibility(View.GONE);

        displayItems.clear();
        for (ProjectModel item: loadedProjects) {
            ProjectModel previous = selectedById.get(item.id);
            boolean selected = previous != null;
            if (selected) {
                item.isFromControl = previous.isFromControl;
                item.isCanDelete = previous.isCanDelete;
            }
            displayItems.add(new AssociateItemWrapper(item, selected));
        }
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        this.mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        if (needAnim) {
            Animation fade = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListView.startAnimation(fade);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }
        updateSummary();
    }

    /**
     * Sets the mode, refreshes the menu and adds a slide animator so removals animate. It hides
     * the count bar and shows only the selected projects, all checked. Emptying removedProjects
     * makes each delete session start fresh.
     */
    protected void switchMode(int type) {
        activityType = type;
        invalidateOptionsMenu();
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));

        sumLayout.setVisibility(View.GONE);

        displayItems.clear();
        removedProjects.clear();
        for (ProjectModel project: selectedProjects) {
            displayItems.add(new AssociateItemWrapper(project, true));
        }
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        Animation fade = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.startAnimation(fade);
    }

    /**
     * Back from delete mode returns to select mode and drops pending removals, since
     * selectedProjects was never changed. Select and detail modes finish.
     */
    @Override
    public void onBackPressed() {
        if (ACTIVITY_TYPE_SELECT == activityType) {
            finish();
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            activityType = ACTIVITY_TYPE_SELECT;
            refreshList(true);
            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_project_select_layout);
        initToolbar();
        inflater = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE));
        ButterKnife.bind(this);
        initView();
        initData();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setIcon(R.drawable.ic_search_black);

        // Closing the search clears the query, points offset at the end of the cached list so
        // paging continues browsing, and restores the rows without a reload.
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        queryText = "";
                        // With 200 cached projects the next onLoad asks from offset 200.
                        offset = loadedProjects.size();
                        refreshList(false);
                        return true;
                    }
                });
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchView.SearchAutoComplete searchSrcTextView = searchView.findViewById(R.id.search_src_text);
        searchSrcTextView.setHint("搜索...");
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLoad() {
        // Delete and detail modes never page, because their lists hold only the passed-in projects.
        if (activityType == ACTIVITY_TYPE_SELECT) {
            loadProjects(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In delete mode OK removes the taken-off projects and rebuilds the map from the rest,
        // clearing it first. It then returns to select mode with the list rebuilt. In select mode
        // OK converts the choice, posts it as an AssociateEvent and finishes. Detail mode does
        // nothing.
        if (item.getItemId() == R.id.ok) {
            if (ACTIVITY_TYPE_DELETE == activityType) {
                activityType = ACTIVITY_TYPE_SELECT;
                selectedProjects.removeAll(removedProjects);
                selectedById.clear();
                rebuildSelectedMap();
                refreshList(true);
                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                AssociateType associateType = new ProjectAssociateType();
                associateType.setDataList(ProjectModel.convertAssociate(selectedProjects));
                AssociateEvent associateEvent = new AssociateEvent(associateType);
                EventBus.getDefault().post(associateEvent);
                PelvaraLog.log(this.getClass(), String.format(Locale.getDefault(), "select %d data", selectedProjects.size()));
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are only made visible here and never hidden, so in other modes they keep whatever
        // state the menu already has.
        if (ACTIVITY_TYPE_SELECT == activityType) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        swipeRefreshView.setRefreshing(false);
        // 更新数据
        loadProjects(true);
    }
}
