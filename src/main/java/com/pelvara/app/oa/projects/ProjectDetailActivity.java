/*
 * Shows one project's task boards as draggable pages and lets the user filter, move and batch-edit
 * the tasks on them. onCreate starts two independent requests: one for the project, which supplies
 * the title, member lists and permission mask, and one for the boards. Whichever arrives last
 * triggers binding, and boardsPending covers the case where the boards arrive first. Loaded boards
 * stay in taskBoards and are copied into displayedBoards, the list the TaskBoardController
 * renders; it holds either every board or filtered copies built from the search tags in
 * selectedTags. Drag callbacks record source and target positions, drag end sends one move request
 * and reloads, and event bus messages from other screens trigger reloads or close the page.
 */
package com.pelvara.app.oa.projects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.TaskBoardController;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPager;
import com.pelvara.app.oa.projects.draggedviewpager.DraggedViewPagerListener;
import com.pelvara.app.oa.projects.draggedviewpager.PageDragSetting;
import com.pelvara.app.oa.projects.event.OnInputMethodManagerHideEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.TaskBoardChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.MenuRedCircleAction;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目-列表页
 */
public class ProjectDetailActivity extends BaseActivity {

    private static final String TAG = ProjectDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys written by getIntent and read back in onCreate. REQUEST_ID carries a long
     * that falls back to 0 when absent, and REQUEST_NAME is shown as the title until the project
     * itself loads.
     */
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_NAME = "request_name";

    /**
     * Number of requests still holding the loading dialog open. Every showLoading call must be
     * matched by exactly one hideLoading call, so that the dialog closes only when the last of the
     * overlapping requests finishes.
     */
    private int loadingCount;

    private View emptyView;

    private long projectId;

    private DraggedViewPager taskBoardPager;
    private TaskBoardController taskBoardController;
    /**
     * Boards currently handed to the controller: either the same objects as taskBoards or filtered
     * copies, plus a trailing add-board entry with id -1 when the user may create boards. Drag
     * page and index values refer to this list, not to taskBoards.
     */
    private ArrayList<TaskBoardModel> displayedBoards = new ArrayList<>();
    /**
     * Every board from the last successful load, sorted by sequence. The tag filter, the board
     * count in the search panel and the principal ranking all read from this list.
     */
    private ArrayList<TaskBoardModel> taskBoards = new ArrayList<>();

    /**
     * Copied from the project's leadersInfo in loadPrincipalsFromProject and combined with
     * participatorUsers to build the principal filter chips.
     */
    private ArrayList<UserMeta> leaderUsers = new ArrayList<>();

    private ArrayList<UserMeta> participatorUsers = new ArrayList<>();

    /**
     * 项目信息(可得到user权限)
     */
    private ProjectModel project;

    /**
     * 本页模式 0 普通模式 1 搜索模式
     */
    public int mode;
    /**
     * Search UI views, looked up in initViews. Most search and binding methods below dereference
     * them, so initViews has to run before any of those methods.
     */
    private TextView panTitleView;
    private EditText searchInput;
    private LinearLayout principalContainer;
    private AutoLinearLayout tagContainer;
    private View bottomLayout;
    private View searchBar;
    private View closeSearchButton;
    /**
     * Active search tags in display order: keyword tags first, then the other types in the order
     * they were picked. Adding a tag that Tag.equals considers already present does nothing.
     */
    private List<Tag> selectedTags = new ArrayList<>();
    /**
     * Drives the calendar menu entry and its unread dot. It is rebound to a fresh action view
     * every time the options menu is created.
     */
    private MenuRedCircleAction calendarAction = new MenuRedCircleAction();
    /**
     * Reused by showMeToast so that each new message replaces the text of this one toast instead
     * of creating another.
     */
    Toast toast;

    /**
     * task拖动标记
     */
    private int dragFromPage = -1;
    private int dragToPage = -1;
    /**
     * The two index fields stay -1 while a whole board is dragged, because only cross-page item
     * moves set them. onDragEnded relies on this to tell a task drag from a board drag.
     */
    private int dragFromIndex = -1;
    private int dragToIndex = -1;
    /**
     * 收到boards回调时project可能还没返回， 保存本地等待重新绑定
     */
    private boolean boardsPending;

    /**
     * Receives the board menu actions from the controller. Each action either opens another screen
     * scoped to the board or sends, through batchUpdateTasks, one request that applies to every
     * task on that board.
     */
    private TaskBoardController.OnTaskboardEventListener taskboardListener = new TaskBoardController.OnTaskboardEventListener() {

        @Override
        public void onAddTask(final TaskBoardModel model) {
            addTask(model.id, model.title);
        }

        @Override
        public void onCopy(final TaskBoardModel model) {
            // Both ids are passed to the copy screen as strings.
            CopyTaskActivity.startActionBatch(ProjectDetailActivity.this, String.valueOf(projectId), String.valueOf(model.id));
        }

        @Override
        public void onRefresh() {
            loadTaskBoards();
        }

        @Override
        public void onAddCreator(final TaskBoardModel model) {
            // Lets the user pick one person as creator of every task on the board. Only the first
            // selected id is sent, and an empty selection sends nothing.
            ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(getString(R.string.task_update_acceptor), new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> result, int itemCount) {
                    if (!CollectionUtils.isEmpty(result)) {
                        batchUpdateTasks(model, "projects/tasks/batch/creator", "createdById", result.get(0));
                    }
                    return true;
                }
            });
            // Once the project is loaded, the picker is limited to participators followed by
            // leaders. Before that, sourceItems is left as the builder set it.
            if (project != null) {
                param.sourceItems = new ArrayList<>();
                if (project.participators != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(project.participators)));
                }
                if (project.leaders != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(project.leaders)));
                }
            }
            ContactBookActivity.runActivity(ProjectDetailActivity.this, param);
        }

        @Override
        public void onAddPrinciple(final TaskBoardModel model) {
            ArrayList<Long> host = new ArrayList<>();
            // The picker opens with nothing preselected. Every selected id goes into one JSON
            // array, so confirming with no one selected still sends the request, with an empty
            // array.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam(getString(R.string.task_add_principal), host, new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> result, int itemCount) {
                    JSONArray ids = new JSONArray();
                    try {
                        if (!CollectionUtils.isEmpty(result)) {
                            for (Long id : result) {
                                ids.put(id);
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    batchUpdateTasks(model, "projects/tasks/batch/principal", "principals", ids);
                    return true;
                }
            });
            if (project != null) {
                param.sourceItems = new ArrayList<>();
                if (project.participators != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(project.participators)));
                }
                if (project.leaders != null) {
                    param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(project.leaders)));
                }
            }
            ContactBookActivity.runActivity(ProjectDetailActivity.this, param);
        }

        @Override
        public void onMove(final TaskBoardModel model) {
            MoveTaskActivity.startActionBatch(ProjectDetailActivity.this, String.valueOf(projectId), String.valueOf(model.id));
        }

        @Override
        public void onModifyDueDate(final TaskBoardModel model) {
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(ProjectDetailActivity.this);
            builder.addFlags(31);
            builder.setYearRange(15, 15);
            builder.setPositiveText("保存");
            builder.setNegativeText("清除");
            builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                    long millis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                    // The save button sends the chosen moment as epoch milliseconds in string
                    // form.
                    batchUpdateTasks(model, "projects/tasks/batch/due", "millis", String.valueOf(millis));
                }
            });
            builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                    // Passing null makes batchUpdateTasks leave out the millis key, so this
                    // request carries only the board and project ids.
                    batchUpdateTasks(model, "projects/tasks/batch/due", "millis", null);
                }
            });
            builder.create().show();
        }
    };

    /**
     * Builds the launch intent for this screen. Callers pass the project id and a name to show
     * until the loaded project title replaces it.
     */
    public static Intent getIntent(Context context, long id, String name) {
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra(REQUEST_ID, id);
        intent.putExtra(REQUEST_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent navigation flag exists only from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_project_detail);
        EventBus.getDefault().register(this);
        initToolbar();
        String name = getIntent().getStringExtra(REQUEST_NAME);
        setTitle(name);
        emptyView = findViewById(R.id.empty_view);
        // Defaults to 0 when the extra is missing, and every request path below is then built with
        // id 0.
        projectId = getIntent().getLongExtra(REQUEST_ID, 0);
        taskBoardPager = findViewById(R.id.draggable_view_pager);
        taskBoardPager.setItemMoveDelay(200);
        taskBoardPager.setPageSwapDelay(400);
        taskBoardPager.setDraggedViewPagerListener(new DraggedViewPagerListener() {
            @Override
            public void onDragItemMoved(int from, int to) {
                PelvaraLog.debug("taskboard", "from " + from + " to " + to);
                // Only the first reported page is kept as the source, while the target is
                // overwritten on every move. A board dragged over pages 0, 1 and 2 therefore ends
                // with from 0 and to 2.
                if (dragFromPage == -1) {
                    dragFromPage = from;
                }
                dragToPage = to;
            }

            @Override
            public void onDragStarted() {
                PelvaraLog.info(TAG, "onDragStarted");
            }

            @Override
            public void onDragEnded() {
                PelvaraLog.info(TAG, "onDragEnded");
                // Both indices still at -1 means no task moved across pages, so the whole board
                // was dragged. Otherwise a task was dragged. All four fields are reset afterwards
                // so the next drag starts clean.
                if (dragFromIndex == -1 && dragToIndex == -1) {
                    moveTaskBoard();
                } else {
                    moveTask();
                }
                dragFromPage = dragToPage = dragFromIndex = dragToIndex = -1;
            }

            @Override
            public void onDragItemMovedAcrossPages(int fromPage, int fromIndex, int toPage, int toIndex) {
                PelvaraLog.debug("task", "from page " + fromPage + " index " + fromIndex + " to page " + toPage + " index " + toIndex);
                // Same first-wins, last-wins rule as board drags. A task taken from page 0 index
                // 3, passed through page 1 index 0 and dropped at page 2 index 1 ends as from (0,
                // 3) to (2, 1).
                if (dragFromPage == -1) {
                    dragFromPage = fromPage;
                }
                dragToPage = toPage;
                if (dragFromIndex == -1) {
                    dragFromIndex = fromIndex;
                }
                dragToIndex = toIndex;
            }
        });
        ButterKnife.bind(this);

        // The controller receives displayedBoards itself, so binding works by mutating that list
        // in place and then notifying the pager.
        taskBoardController = new TaskBoardController(this, displayedBoards, R.layout.item_project_taskboard, R.layout.item_project_task, 0);
        taskBoardController.setEventListener(taskboardListener);
        taskBoardPager.setController(taskBoardController);
        // initViews must run before the loads, because their callbacks rebuild the principal chips
        // in principalContainer and may leave search mode through searchInput, both of which it
        // looks up.
        initViews();

        // The two requests run independently and in either order. bindTaskBoards needs the
        // permission mask from the project, which is why boardsPending exists.
        loadProject();
        loadTaskBoards();

        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // The watermark starts 30 dp below the toolbar. The code runs inside a posted
                // Runnable so the toolbar has been laid out and its height is known.
                SafeWaterMarkUtils.addActivityWaterMark(ProjectDetailActivity.this, toolbar.getHeight() + Utils.dp2px(30), 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_board, menu);
        menu.findItem(R.id.item_search).setIcon(R.drawable.ic_project_board_search);
        MenuItem item = menu.findItem(R.id.item_calendar);
        // The calendar entry shows only after the project has loaded and its permission mask
        // allows the calendar. refreshProjectUi invalidates the menu, so this check runs again
        // once the load finishes.
        if (project != null && ProjectUtils.canWatchCalendar(project.userPermission)) {
            item.setVisible(true);
            View view = MenuItemCompat.getActionView(item);
            calendarAction.bindView(view);
            calendarAction.setIconRes(R.drawable.ic_project_board_calendar_icon);
            // The red dot stays until the user has tapped the calendar once. The tap stores a
            // per-user flag, so later visits start without the dot.
            if (SecurePref.getInstance().getUserBoolean("click_calendar")) {
                calendarAction.hideRedCircle();
            } else {
                calendarAction.showRedCircle();
            }
            calendarAction.setItemClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SecurePref.getInstance().putUserBoolean("click_calendar", true);
                    calendarAction.hideRedCircle();
                    openCalendar();
                }
            });
        } else {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The event is posted before unregistering, so other screens learn that this detail page
        // closed.
        EventBus.getDefault().post(OnProjectChangedEvent.projectDetailDestory());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) {
            return;
        }
        // Change, create and status events apply only when their project id matches this page. A
        // provided taskDetail is patched into the boards in place; without it, all boards reload.
        switch (event.type) {
            case OnTaskChangedEvent.TYPE_TASK_CHANGE:
            case OnTaskChangedEvent.TYPE_TASK_CREATE:
            case OnTaskChangedEvent.TYPE_TASK_STATUS:
                if (projectId != StringUtils.toLong(event.projectId)) {
                    break;
                }
                if (event.taskDetail != null) {
                    taskBoardController.refreshTask(event.taskDetail);
                } else {
                    loadTaskBoards();
                }
                break;
            // Deletion is handled without a project check. The controller removes whichever view
            // it currently treats as current.
            case OnTaskChangedEvent.TYPE_TASK_DELETED:
                taskBoardController.removeCurrentView();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_search) {
            enterSearchMode();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows exactly one panel: 0 is the main list of tag types, 1 principals, 2 priority, 3 status
     * and 4 due dates. Any other value changes nothing except refocusing the search input.
     */
    private void showPanel(int type) {
        switch (type) {
            case 0: {
                findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                // The title counts taskBoards, the unfiltered list, so with five loaded boards it
                // reads 5 followed by the board label, even while a filter hides some of them.
                panTitleView.setText(taskBoards.size() + "个任务板");
                break;
            }
            case 1: {
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitleView.setText("负责人");
                break;
            }
            case 2: {
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitleView.setText("优先级");
                break;
            }
            case 3: {
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.GONE);
                panTitleView.setText("状态");
                break;
            }
            case 4: {
                findViewById(R.id.layout_pan_main).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_status).setVisibility(View.GONE);
                findViewById(R.id.layout_principal).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_priority).setVisibility(View.GONE);
                findViewById(R.id.layout_pan_due_time).setVisibility(View.VISIBLE);
                panTitleView.setText("截止日期");
                break;
            }
        }
        searchInput.requestFocus();
    }

    /**
     * Builds one chip for a tag. Keyword chips get a white background with green text. Priority
     * chips are colored by value, "2" and "1" each with their own color and anything else grey.
     * Every other type shares one colored background.
     */
    private void addTagView(Tag tag) {
        TextView tagView = new TextView(this);
        tagView.setPadding(Utils.dp2px(6), Utils.dp2px(4), Utils.dp2px(6), Utils.dp2px(4));
        tagView.setTextSize(12);
        if (tag.type == Tag.TYPE_KEYWORD) {
            tagView.setBackgroundResource(R.drawable.shape_ffffff_radius_2);
            tagView.setTextColor(getResources().getColor(R.color.project_green));
        } else if (tag.type == Tag.TYPE_PRIORITY) {
            if (TextUtils.equals(tag.value, "2")) {
                tagView.setBackgroundResource(R.drawable.shape_fd9797_radius_2);
                tagView.setTextColor(getResources().getColor(R.color.color_white));
            } else if (TextUtils.equals(tag.value, "1")) {
                tagView.setBackgroundResource(R.drawable.shape_ffc83a_radius_2);
                tagView.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                tagView.setBackgroundResource(R.drawable.shape_cccccc_radius_2);
                tagView.setTextColor(getResources().getColor(R.color.color_white));
            }
        } else {
            tagView.setBackgroundResource(R.drawable.shape_1ab394_radius_2);
            tagView.setTextColor(getResources().getColor(R.color.color_white));
        }
        tagView.setText(tag.text);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = Utils.dp2px(6);
        tagContainer.addView(tagView, params);
    }

    /**
     * Rebuilds all chips from selectedTags, then re-adds the search input last so typing continues
     * after the chips. It then reapplies the filter, so every tag change flows through here.
     */
    private void refreshTagViews() {
        tagContainer.removeAllViews();
        for (Tag tag : selectedTags) {
            addTagView(tag);
        }
        tagContainer.addView(searchInput);
        searchInput.requestFocus();
        applyTagFilter();
    }

    /**
     * Sets mode 1, which makes loadTaskBoards leave search mode after a reload. The panel
     * listeners are attached again on each entry, and the soft keyboard is requested for the
     * search input.
     */
    private void enterSearchMode() {
        mode = 1;
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);

        // 屏蔽点击事件
        bottomLayout.setVisibility(View.VISIBLE);
        // Touches that land on the bottom panel outside its own clickable children are consumed
        // here, so they never fall through to the boards underneath.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.layout_pan_main).setVisibility(View.VISIBLE);

        // 初始化状态， 点击状态单元格时显示状态专属panel，因此需要加载相应点击事件
        findViewById(R.id.tag_type_status).setOnClickListener(panelClickListener);
        findViewById(R.id.tag_type_principal).setOnClickListener(panelClickListener);
        findViewById(R.id.tag_type_priority).setOnClickListener(panelClickListener);
        findViewById(R.id.tag_type_due_time).setOnClickListener(panelClickListener);
        findViewById(R.id.btn_back_due_time).setOnClickListener(panelClickListener);
        findViewById(R.id.btn_back_principal).setOnClickListener(panelClickListener);
        findViewById(R.id.btn_back_priority).setOnClickListener(panelClickListener);
        findViewById(R.id.btn_back_status).setOnClickListener(panelClickListener);
        showPanel(0);

        // 显示输入状态
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(searchInput, 0);
    }

    /**
     * Reverses enterSearchMode: hides the keyboard and panels, drops every tag and rebinds the
     * unfiltered taskBoards. Clearing the text does not re-enter onSearchTextChanged, because
     * afterTextChanged ignores empty text.
     */
    private void exitSearchMode() {
        Utils.hideSoftInput(this, searchInput);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        tagContainer.removeAllViews();
        tagContainer.addView(searchInput);
        selectedTags.clear();

        // 还原数据状态
        mode = 0;
        searchInput.setText("");
        searchInput.setHint("搜索任务");
        bindTaskBoards(taskBoards, getUserPermission());
    }

    /**
     * With no tags, the full list is bound. Otherwise filtered copies of the boards are bound and
     * taskBoards itself stays untouched.
     */
    private void applyTagFilter() {
        ArrayList<TaskBoardModel> filterBoards = new ArrayList<>();
        if (selectedTags.isEmpty()) {
            bindTaskBoards(taskBoards, getUserPermission());
        } else {
            for (TaskBoardModel taskBoardModel : taskBoards) {
                // Boards with no tasks, and boards where no task matches, are left out of the
                // filtered view entirely. With boards A (2 matches), B (empty) and C (0 matches),
                // only a copy of A with those two tasks is shown.
                if (taskBoardModel.getData() == null || taskBoardModel.getData().isEmpty()) {
                    continue;
                }
                TaskBoardModel filterBoard = null;
                for (TaskDetail task : taskBoardModel.getData()) {
                    boolean passed = matchesTags(task);
                    if (passed) {
                        if (filterBoard == null) {
                            // The copy is created on the first matching task only, which keeps
                            // boards without matches out of filterBoards.
                            filterBoard = new TaskBoardModel(taskBoardModel, false);
                            filterBoards.add(filterBoard);
                        }
                        filterBoard.getData().add(task);
                    }
                }
            }
            // bindTaskBoards may still append the add-board entry after the filtered boards when
            // the permission allows it.
            bindTaskBoards(filterBoards, getUserPermission());
        }
    }

    /**
     * 所有标签条件均为 或
     */
    private boolean matchesTags(TaskDetail task) {
        // A task passes as soon as any single tag matches, so adding tags can only widen the
        // result. With the keyword "report" and high priority selected, tasks whose title contains
        // "report" show, and so does every high-priority task.
        for (Tag tag : selectedTags) {
            if (tag.type == Tag.TYPE_SHOW_STATUS) {
                // Status value "0" matches only a status of exactly "0". Value "1" matches every
                // other status, including a null one.
                if (TextUtils.equals(tag.value, "0") && TextUtils.equals(task.status, tag.value)) {
                    return true;
                } else if (TextUtils.equals(tag.value, "1") && !TextUtils.equals(task.status, "0")) {
                    return true;
                }
            } else if (tag.type == Tag.TYPE_KEYWORD) {
                // Case-sensitive substring test of the task title against the keyword.
                if (task.title.contains(tag.text)) {
                    return true;
                }
            } else if (tag.type == Tag.TYPE_PRIORITY) {
                // The int priority is compared as a decimal string, so priority 2 matches value
                // "2".
                if (TextUtils.equals(tag.value, Integer.toString(task.priority))) {
                    return true;
                }
            } else if (tag.type == Tag.TYPE_PRINCIPAL) {
                // Principal tags hold a full name, not an id. A task matches if any of its
                // principal ids resolves to a valid contact whose full name equals that name
                // exactly.
                if (task.principalIds != null && task.principalIds.length > 0) {
                    for (Long userId : task.principalIds) {
                        Contact contact = UserObj.fromUserId(userId);
                        if (UserObj.isValidUser(contact)) {
                            if (TextUtils.equals(contact.getFullName(), tag.value)) {
                                return true;
                            }
                        }
                    }
                }
            } else if (tag.type == Tag.TYPE_DUE_TIME) {
                // dueDate holds epoch milliseconds as a string. Tasks without a due date never
                // match any due-time tag.
                if (!TextUtils.isEmpty(task.dueDate)) {
                    long dueTime = Long.valueOf(task.dueDate);
                    // Overdue means strictly earlier than the current instant.
                    if (dueTime < System.currentTimeMillis()) {
                        // 已超期
                        if (TextUtils.equals(tag.value, "0")) {
                            return true;
                        }
                    }
                    // Today's local midnight plus N days, so the "1" bound is local midnight two
                    // days ahead, which is the end of tomorrow.
                    long dayStart = DateUtils.getDayStart(System.currentTimeMillis());
                    // Each window is an upper bound only, so the windows nest: an overdue task
                    // also falls under "1", "2" and "3". A task due at 15:00 tomorrow is before
                    // dayStart plus two days, so it matches "1", "2" and "3" but not "0".
                    if (dayStart + 86400000 * 2 > dueTime) {
                        // 两天内到期
                        if (TextUtils.equals(tag.value, "1")) {
                            return true;
                        }
                    }
                    // Eight days after today's midnight covers the rest of today plus the next
                    // seven days.
                    if (dayStart + 86400000 * 8 > dueTime) {
                        // 一周内到期
                        if (TextUtils.equals(tag.value, "2")) {
                            return true;
                        }
                    }
                    // The long literal is needed here: 31 days of milliseconds is 2,678,400,000,
                    // which exceeds the int range. The 2-day and 8-day products still fit in an
                    // int.
                    if (dayStart + 86400000L * 31 > dueTime) {
                        // 一个月内到期
                        if (TextUtils.equals(tag.value, "3")) {
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Runs only for non-empty text, and only acts once the text contains a space. Spaces separate
     * keywords, and each complete keyword becomes its own tag.
     */
    private void onSearchTextChanged() {
        String text = searchInput.getText().toString();
        if (TextUtils.indexOf(text, ' ') != -1) {
            int end = text.lastIndexOf(" ");
            String[] keywords;
            // Text ending in a space has only complete words. "foo bar " clears the input and
            // yields the tags foo and bar.
            if (end == text.length() - 1) { // 以空格结尾的text
                searchInput.setText("");
                keywords = text.trim().split(" ");
                // Copying over the full length gives a same-size copy, so every token stays a
                // keyword.
                keywords = Arrays.copyOfRange(keywords, 0, keywords.length);
            } else {
                // The last token is still being typed, so it stays in the input. "foo bar" yields
                // the tag foo and leaves "bar" in the field. Because "bar" has no space, the
                // listener's re-entry stops there.
                keywords = text.split(" ");
                searchInput.setText(keywords[keywords.length - 1]);
                keywords = Arrays.copyOfRange(keywords, 0, keywords.length - 1);
            }

            List<Tag> keywordTags = new ArrayList<>(keywords.length);
            for (String keyword : keywords) {
                // Consecutive or leading spaces produce empty tokens, which are skipped. "a  b "
                // yields only a and b.
                if (keyword.isEmpty()) {
                    continue;
                }
                Tag tag = new Tag();
                tag.text = keyword;
                tag.type = Tag.TYPE_KEYWORD;
                tag.value = keyword;
                keywordTags.add(tag);
            }

            // Adds the whole batch and refreshes the chips once, rather than once per keyword.
            addTags(keywordTags);
        }
    }

    /**
     * The hint is updated even when the tag was not in the list.
     */
    private void removeTag(Tag tag) {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
            refreshTagViews();
            applyTagFilter();
        }
        updateSearchHint();
    }

    /**
     * Keywords are inserted after the leading run of keyword tags, so they stay grouped at the
     * front. Adding keyword b to [keyword a, priority high] gives insert index 1 and the list [a,
     * b, high]. Other types are appended at the end.
     */
    private void addTag(Tag tag) {
        if (!selectedTags.contains(tag)) {
            if (tag.type != Tag.TYPE_KEYWORD) {
                selectedTags.add(tag);
            } else {
                int insertIndex = 0;
                for (Tag t : selectedTags) {
                    if (t.type == Tag.TYPE_KEYWORD) {
                        insertIndex++;
                    } else {
                        break;
                    }
                }
                selectedTags.add(insertIndex, tag);
            }
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * Applies the same insert rule as addTag to each tag. Because each keyword goes after the ones
     * inserted before it, the typed order is kept: adding x and y to [a, high] gives [a, x, y,
     * high].
     */
    private void addTags(List<Tag> tags) {
        boolean modified = false;
        for (Tag tag : tags) {
            if (!selectedTags.contains(tag)) {
                if (tag.type != Tag.TYPE_KEYWORD) {
                    selectedTags.add(tag);
                } else {
                    int insertIndex = 0;
                    for (Tag t : selectedTags) {
                        if (t.type == Tag.TYPE_KEYWORD) {
                            insertIndex++;
                        } else {
                            break;
                        }
                    }
                    selectedTags.add(insertIndex, tag);
                }
                modified = true;
            }
        }
        if (modified) {
            refreshTagViews();
            updateSearchHint();
        }
    }

    /**
     * A single-space hint keeps the placeholder text from showing next to the chips while any tag
     * is selected.
     */
    private void updateSearchHint() {
        if (selectedTags.isEmpty()) {
            searchInput.setHint("搜索任务");
        } else {
            searchInput.setHint(" ");
        }
    }

    /**
     * Replaces both lists from the project's info lists. With no project, or empty lists, both
     * stay empty and the principal panel ends up with no chips.
     */
    private void loadPrincipalsFromProject() {
        leaderUsers.clear();
        participatorUsers.clear();
        if (project != null && project.leadersInfo != null && !project.leadersInfo.isEmpty()) {
            leaderUsers.addAll(project.leadersInfo);
        }
        if (project != null && project.participatorsInfo != null && !project.participatorsInfo.isEmpty()) {
            participatorUsers.addAll(project.participatorsInfo);
        }
        refreshPrincipalFilters();
    }

    /**
     * On success, the project is parsed, boards that were waiting for it are bound, and the
     * project-dependent UI is applied.
     */
    private void loadProject() {
        showLoading();
        PelvaraRestClient.get(ProjectDetailActivity.this, "project/projects/" + projectId, null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String url, JSONObject object) {
                hideLoading();
                project = Convert.fromJson(object.toString(), ProjectModel.class);
                if (boardsPending) {
                    bindTaskBoards(taskBoards, getUserPermission());
                }
                refreshProjectUi();
            }
        }, new PelvaraRestClient.FailCallBack() {

            @Override
            public void onFail(Context context, int errcode, String parameter, String message) {
                hideLoading();
                showMeToast(message);
                // On failure an empty ProjectModel is created if none exists yet, so project is
                // non-null and later board loads bind at once instead of waiting. A project loaded
                // earlier is kept.
                if (project == null) {
                    project = new ProjectModel();
                }
                if (boardsPending) {
                    bindTaskBoards(taskBoards, getUserPermission());
                }
            }
        });
    }

    /**
     * Loads every board together with its tasks and replaces taskBoards with the result. It also
     * serves as the refresh after any move or batch update.
     */
    private void loadTaskBoards() {
        showLoading();
        PelvaraRestClient.post(ProjectNetHelper.allTasksUrl(projectId)).execute(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
            @Override
            public void onError(String errorCode, String message) {
                hideLoading();
                showMeToast(message);
                // For these three server codes the page closes after showing the message. For
                // other errors the page stays open.
                if (TextUtils.equals(errorCode, "60000")
                        || TextUtils.equals(errorCode, "60001")
                        || TextUtils.equals(errorCode, "60019")) {
                    finish();
                }
            }

            @Override
            public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                taskBoards.clear();
                hideLoading();
                if (response != null && response.data != null) {
                    taskBoards.addAll(response.data);
                }

                // Sorted ascending by sequence. This is the page order in the pager, and
                // moveTaskBoard reads sequences of neighbouring pages in this order.
                Collections.sort(taskBoards, new Comparator<TaskBoardModel>() {

                    @Override
                    public int compare(final TaskBoardModel lhs, final TaskBoardModel rhs) {
                        return lhs.sequence - rhs.sequence;
                    }
                });

                for (TaskBoardModel taskBoard : taskBoards) {
                    // Stamping the project id on each board lets batchUpdateTasks build its
                    // request from the board model alone.
                    taskBoard.projectId = projectId;
                }

                // Without the project the permission mask is unknown, so binding waits and
                // boardsPending tells loadProject's callbacks to bind.
                if (project != null) {
                    bindTaskBoards(taskBoards, getUserPermission());
                } else {
                    boardsPending = true;
                }
                // A reload during search drops all tags, and exitSearchMode rebinds the full board
                // list.
                if (mode == 1) {
                    exitSearchMode();
                }
            }
        });
    }

    /**
     * Returns 0 until a project object exists; the permission checks then run against that mask.
     */
    private long getUserPermission() {
        return project != null ? project.userPermission : 0;
    }

    /**
     * Leaders first, then participators. A person on both lists appears twice.
     */
    private Long[] getAllParticipatorIds() {
        List<Long> allParticipatorIds = new ArrayList<>();
        if (project != null && project.leaders != null) {
            allParticipatorIds.addAll(Arrays.asList(project.leaders));
        }
        if (project != null && project.participators != null) {
            allParticipatorIds.addAll(Arrays.asList(project.participators));
        }
        return allParticipatorIds.toArray(new Long[allParticipatorIds.size()]);
    }

    /**
     * Opens task creation preset to this project and board. It needs the loaded project for its
     * id, title and image, and without it only shows a toast.
     */
    private void addTask(long boardId, String boardTitle) {
        if (project == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        SelectProjectModel selectProjectModel = new SelectProjectModel();
        selectProjectModel.id = project.id;
        selectProjectModel.title = project.title;
        selectProjectModel.bgSmallUrl = project.bgSmallUrl;
        selectProjectModel.board = new SelectProjectModel.Board(boardId, boardTitle);
        bundle.putSerializable("selectProjectModel", selectProjectModel);
        TaskActivity.runActivity(this, bundle, getAllParticipatorIds());
        PelvaraAgent.trackEvent("M10548");
    }

    /**
     * One listener serves the close-search button and panel navigation. Tag-type cells open their
     * sub-panel, and every back button returns to panel 0.
     */
    private OnSingleClickListener panelClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(final View v) {
            if (v == closeSearchButton) {
                exitSearchMode();
                return;
            }
            if (v.getId() == R.id.tag_type_status) {
                showPanel(3);
            } else if (v.getId() == R.id.tag_type_principal) {
                showPanel(1);
            } else if (v.getId() == R.id.tag_type_priority) {
                showPanel(2);
            } else if (v.getId() == R.id.tag_type_due_time) {
                showPanel(4);
            } else if (v.getId() == R.id.btn_back_due_time) {
                showPanel(0);
            } else if (v.getId() == R.id.btn_back_principal) {
                showPanel(0);
            } else if (v.getId() == R.id.btn_back_priority) {
                showPanel(0);
            } else if (v.getId() == R.id.btn_back_status) {
                showPanel(0);
            }
        }
    };

    /**
     * Looks up the search views and wires their listeners. The priority, due-time and status
     * choices are fixed layout views, and each view id maps to one tag value.
     */
    private void initViews() {
        searchBar = findViewById(R.id.layout_search_bar);
        closeSearchButton = findViewById(R.id.btn_close_search);
        closeSearchButton.setOnClickListener(panelClickListener);
        tagContainer = findViewById(R.id.layout_tagview_container);
        tagContainer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                // Tapping the chip area refocuses the input, reopens the keyboard and shows the
                // bottom panel again after dispatchTouchEvent hid it.
                searchInput.requestFocus();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(searchInput, 0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Empty text is skipped, which also stops re-entry when onSearchTextChanged or
                // exitSearchMode clears the field.
                if (!TextUtils.isEmpty(s)) {
                    onSearchTextChanged();
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Backspace on an empty input removes the last chip. With [a, high] and an empty
                // field, one backspace leaves [a].
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && !selectedTags.isEmpty() && TextUtils.isEmpty(searchInput.getText())) {
                    final Tag tag = selectedTags.get(selectedTags.size() - 1);
                    removeTag(tag);
                    return true;
                }
                // Enter turns the trimmed text into a keyword tag and clears the field. The key is
                // consumed even when the field is empty.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(searchInput.getText())) {
                        Tag tag = new Tag();
                        tag.type = Tag.TYPE_KEYWORD;
                        tag.text = tag.value = searchInput.getText().toString().trim();
                        addTag(tag);
                        searchInput.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchInput.requestFocus();
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(searchInput, 0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        panTitleView = findViewById(R.id.tv_pan_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        principalContainer = findViewById(R.id.layout_principal_container);

        // 初始化优先级填充
        OnSingleClickListener priorityListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = Tag.TYPE_PRIORITY;
                TextView textView = (TextView) v;
                tag.text = textView.getText().toString();
                // Priority values "0" low, "1" mid and "2" high are compared with task.priority in
                // matchesTags and pick the chip colour in addTagView.
                if (v.getId() == R.id.tag_priority_low) {
                    tag.value = "0";
                } else if (v.getId() == R.id.tag_priority_mid) {
                    tag.value = "1";
                } else if (v.getId() == R.id.tag_priority_high) {
                    tag.value = "2";
                }

                addTag(tag);
                showPanel(0);
            }
        };
        findViewById(R.id.tag_priority_low).setOnClickListener(priorityListener);
        findViewById(R.id.tag_priority_mid).setOnClickListener(priorityListener);
        findViewById(R.id.tag_priority_high).setOnClickListener(priorityListener);

        // 初始化到期时间
        OnSingleClickListener dueTimeListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = Tag.TYPE_DUE_TIME;
                TextView textView = (TextView) v;
                tag.text = textView.getText().toString();
                // Due-time values "0" to "3" select overdue, the two-day, the eight-day and the
                // 31-day windows in matchesTags.
                if (v.getId() == R.id.tag_due_time_over) {
                    tag.value = "0";
                } else if (v.getId() == R.id.tag_due_time_tomorrow) {
                    tag.value = "1";
                } else if (v.getId() == R.id.tag_due_time_week) {
                    tag.value = "2";
                } else if (v.getId() == R.id.tag_due_time_month) {
                    tag.value = "3";
                }

                addTag(tag);
                showPanel(0);
            }
        };
        findViewById(R.id.tag_due_time_over).setOnClickListener(dueTimeListener);
        findViewById(R.id.tag_due_time_tomorrow).setOnClickListener(dueTimeListener);
        findViewById(R.id.tag_due_time_week).setOnClickListener(dueTimeListener);
        findViewById(R.id.tag_due_time_month).setOnClickListener(dueTimeListener);

        // 初始化状态按钮
        OnSingleClickListener statusOnClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tag tag = new Tag();
                tag.type = Tag.TYPE_SHOW_STATUS;
                TextView textView = (TextView) v;
                tag.text = textView.getText().toString();
                // Completed maps to "1", which matches any status other than "0"; uncompleted maps
                // to "0".
                if (v.getId() == R.id.tag_status_completed) {
                    tag.value = "1";
                } else if (v.getId() == R.id.tag_status_uncompleted) {
                    tag.value = "0";
                }
                addTag(tag);
                showPanel(0);
            }
        };
        findViewById(R.id.tag_status_completed).setOnClickListener(statusOnClickListener);
        findViewById(R.id.tag_status_uncompleted).setOnClickListener(statusOnClickListener);

    }

    /**
     * Copies the references into displayedBoards, so the board objects are shared with whichever
     * list was passed in.
     */
    private void bindTaskBoards(List<TaskBoardModel> taskBoards, long userPermission) {
        displayedBoards.clear();
        displayedBoards.addAll(taskBoards);

        // 无查看任务权限时清空任务
        if (!ProjectUtils.canWatchTask(userPermission)) {
            // Clearing empties the board models themselves. When the full list is bound, these are
            // the same objects held in taskBoards.
            for (TaskBoardModel model : displayedBoards) {
                model.getData().clear();
            }
        }
        // add a "add board" if has permission
        if (ProjectUtils.canCreateTaskboard(userPermission)) {
            // The add-board entry with id -1 is appended after the real boards, unless the last
            // element already has id -1.
            if (displayedBoards.isEmpty() || displayedBoards.get(displayedBoards.size() - 1).id != -1) {
                TaskBoardModel model = new TaskBoardModel();
                model.id = -1;
                model.projectId = projectId;
                displayedBoards.add(model);
            }
        }

        taskBoardController.setUserPermission(userPermission);

        // The list can be empty only when there are no boards and the user may not create one.
        if (displayedBoards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            taskBoardPager.setCanDragedCount(0);
        } else {
            emptyView.setVisibility(View.GONE);
            boolean canCreateBoard = ProjectUtils.canCreateTaskboard(userPermission);
            if (canCreateBoard) {
                // The trailing add-board entry is excluded from the draggable count, so three
                // boards plus the entry give a count of 3.
                taskBoardPager.setCanDragedCount(taskBoardController.getItems().size() - 1);
            } else {
                taskBoardPager.setCanDragedCount(taskBoardController.getItems().size());
            }
        }
        taskBoardPager.notifyDataSetChanged();
    }

    /**
     * Closes the dialog only when the count returns to zero.
     */
    private void hideLoading() {
        loadingCount--;
        if (loadingCount == 0) {
            dismissDialog();
        }
    }

    /**
     * The dialog opens only on the first of overlapping requests.
     */
    private void showLoading() {
        if (loadingCount == 0) {
            showDialog();
        }
        loadingCount++;
    }

    /**
     * A drop on the same page at the same index means the task is back where it started, so no
     * request is sent.
     */
    private void moveTask() {
        if (dragFromPage == dragToPage && dragFromIndex == dragToIndex) {
            return;
        }
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("id", projectId);
            // The source board comes from the first page recorded. The task itself is read from
            // the destination board at the drop index of the displayed data.
            params.put("taskBoardId", displayedBoards.get(dragFromPage).id);
            params.put("destinationBoardId", displayedBoards.get(dragToPage).id);
            // 拖动的task
            params.put("taskId", displayedBoards.get(dragToPage).getData().get(dragToIndex).id);
            // 插入的位置
            final TaskBoardModel model = displayedBoards.get(dragToPage);
            // The server receives the id of the task that will follow the dropped one, or "-1"
            // when it becomes the last. In a board of three tasks, a drop at index 2 sends "-1",
            // and a drop at index 0 sends the id at index 1.
            if (model.getData().isEmpty() || dragToIndex == model.getData().size() - 1) {
                params.put("destinationPositionNext", "-1");
            } else {
                params.put("destinationPositionNext", model.getData().get(dragToIndex + 1).id);
            }
            params.put("millis", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithCallbacks(this, "project/projects/tasks/move", null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void dispatchResult(String url, Object object) {
                // Success reloads the boards so positions match the server.
                hideLoading();
                loadTaskBoards();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context mContext, int errcode, String parameter, String message) {
                hideLoading();
                showMeToast(message);
            }
        });
    }

    /**
     * Sends a board move. A board dropped back on its own page changes nothing and sends no
     * request.
     */
    private void moveTaskBoard() {
        if (dragToPage == dragFromPage) {
            return;
        }
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("id", projectId);
            // The moved board is read at its destination page of displayedBoards.
            params.put("taskBoardId", displayedBoards.get(dragToPage).id);
            int previousSequence;
            // The server receives the sequence of the board that will precede the moved one, or -1
            // when it becomes the first. A drop on page 2 sends the sequence of the board at page
            // 1.
            if (dragToPage == 0) {
                previousSequence = -1;
            } else {
                previousSequence = displayedBoards.get(dragToPage - 1).sequence;
            }
            params.put("destinationPositionLast", previousSequence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithCallbacks(this, "project/projects/board/move", null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void dispatchResult(String url, Object object) {
                hideLoading();
                loadTaskBoards();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context mContext, int errcode, String parameter, String message) {
                hideLoading();
                showMeToast(message);
            }
        });
    }

    /**
     * Applies the settings that depend on the loaded project: title, role range, drag permissions,
     * principal chips and the options menu.
     */
    private void refreshProjectUi() {
        if (project != null) {
            setTitle(project.title);
        }
        if (project != null) {
            taskBoardController.setRoleRange(project.roleRange);
        }
        final boolean canMoveBoards = ProjectUtils.canMoveTaskboard(getUserPermission());
        // Whether a page can be dragged depends on the move-board permission, while page swapping
        // is always allowed.
        taskBoardPager.setPageDragSetting(new PageDragSetting() {
            @Override
            public boolean canDragPage(final int pageIndex) {
                return canMoveBoards;
            }

            @Override
            public boolean canSwapPage(final int pageIndex) {
                return true;
            }
        });
        // Dragging individual tasks depends on the separate move-task permission.
        taskBoardPager.setIsDragEnabled(ProjectUtils.canMoveTask(getUserPermission()));
        loadPrincipalsFromProject();
        invalidateOptionsMenu();
    }

    /**
     * Builds the principal filter chips, ranked so that the current user comes first and the
     * people they most often assign come next.
     */
    private void refreshPrincipalFilters() {
        try {

            ArrayList<UserMeta> allPrincipalList = new ArrayList<>(leaderUsers.size() + participatorUsers.size());

            allPrincipalList.addAll(leaderUsers);
            allPrincipalList.addAll(participatorUsers);

            Long currentUserId = ContactDoc.getUserIdLong();
            ArrayList<SortedPrincipal> principalWrappers = new ArrayList<>(leaderUsers.size() + participatorUsers.size());


            for (UserMeta user : allPrincipalList) {
                SortedPrincipal principal = new SortedPrincipal();
                principal.user = user;
                // The current user gets the maximum score and always sorts first.
                if (user != null && StringUtils.toLong(user.id) == currentUserId) {
                    // 自己权重为Integer最大值，排在第一个
                    principal.score = Integer.MAX_VALUE;
                } else {
                    principal.score = 0;
                }
                principalWrappers.add(principal);
            }

            // Only tasks created by the current user add to the scores. Each time a person is a
            // principal on such a task, their score grows by one.
            for (TaskBoardModel board : taskBoards) {
                if (board.getData() == null || board.getData().isEmpty()) {
                    continue;
                }
                for (TaskDetail task : board.getData()) {
                    if (StringUtils.toLong(task.createdById) != currentUserId) {
                        continue;
                    }
                    if (task.principalIds != null && task.principalIds.length > 0) {
                        Long[] principalIds = task.principalIds;
                        for (Long id : principalIds) {
                            for (SortedPrincipal sortedPrincipal : principalWrappers) {
                                if (sortedPrincipal.user != null && id == StringUtils.toLong(sortedPrincipal.user.id)) {
                                    // The cap keeps the current user's maximum score from
                                    // overflowing when they assign tasks to themselves.
                                    if (sortedPrincipal.score < Integer.MAX_VALUE) {
                                        sortedPrincipal.score++;
                                    }
                                    // The break stops at the first matching wrapper, so a person
                                    // listed as both leader and participator is credited once, on
                                    // the leader entry.
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            // Sorted by descending score. Ties keep the leaders-then-participators order because
            // Collections.sort is stable. With B on 3 tasks and C on 1, the order is the current
            // user, then B, then C, then everyone else at score 0.
            Collections.sort(principalWrappers);

            allPrincipalList.clear();
            principalContainer.removeAllViews();
            for (final SortedPrincipal wrapper : principalWrappers) {
                final TextView tagView = new TextView(ProjectDetailActivity.this);
                tagView.setPadding(Utils.dp2px(7), Utils.dp2px(7), Utils.dp2px(7), Utils.dp2px(7));
                tagView.setTextSize(14);
                tagView.setBackgroundResource(R.drawable.bg_project_search_principal);
                tagView.setTextColor(getResources().getColorStateList(R.color.bg_project_search_principal_txt_selector));
                // A null user yields a chip with empty text.
                tagView.setText(wrapper.user != null ? wrapper.user.fullname : "");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dp2px(10);

                principalContainer.addView(tagView, params);
                tagView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The full name becomes both chip text and tag value, so matchesTags later
                        // compares names, not ids.
                        Tag tag = new Tag();
                        tag.type = Tag.TYPE_PRINCIPAL;
                        tag.text = wrapper.user != null ? wrapper.user.fullname : "";
                        tag.value = wrapper.user != null ? wrapper.user.fullname : "";
                        addTag(tag);
                        showPanel(0);
                    }
                });
            }
        } catch (Exception e) {
            PelvaraLog.error(ProjectDetailActivity.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressLint("ShowToast")
    public void showMeToast(String text) {
        // The first call creates the toast. Later calls only change its text and show it again.
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Opens the project calendar. It needs the loaded project and passes the members as leaders
     * then participators, the permission mask, all participant ids and whether any board has
     * loaded.
     */
    private void openCalendar() {
        if (project == null) {
            Toast.makeText(ProjectDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            ProjectCalendarParams params = new ProjectCalendarParams();
            params.projectId = projectId;
            params.title = project.title;
            params.bgSmallUrl = project.bgSmallUrl;
            ArrayList<UserMeta> principals = new ArrayList<>();
            if (project.leadersInfo != null) {
                principals.addAll(project.leadersInfo);
            }
            if (project.participatorsInfo != null) {
                principals.addAll(project.participatorsInfo);
            }
            params.users = principals;
            params.userPermission = project.userPermission;
            params.allParticipators = getAllParticipatorIds();
            params.hasTaskBoard = taskBoards.size() != 0;

            ProjectInvokeHelper.openProjectCalendar(this, params);
        }
    }

    /**
     * Hides the keyboard when the user touches away from the focused field. Only ACTION_DOWN is
     * inspected, and every event is still delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus == searchInput) {
                int[] topLocation = new int[2];
                searchBar.getLocationOnScreen(topLocation);
                int[] bottomLocation = new int[2];
                bottomLayout.getLocationOnScreen(bottomLocation);
                // A tap between the bottom of the search bar and the top of the bottom panel hides
                // the keyboard and the panel. Taps on the bar or the panel keep both open.
                if (event.getY() > topLocation[1] + searchBar.getHeight() && event.getY() < bottomLocation[1]) {
                    Utils.hideSoftInput(this, (EditText) currentFocus);
                    bottomLayout.setVisibility(View.GONE);
                }
            } else if (currentFocus != null && isShouldHideInput(currentFocus, event)) {
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    EventBus.getDefault().post(new OnInputMethodManagerHideEvent((EditText) currentFocus));
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Events other than ACTION_DOWN go straight to the window's view hierarchy and fall back
        // to onTouchEvent when no view consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only for an EditText touched outside its bounds. The comparisons are strict, so
     * a touch exactly on an edge counts as outside. Focus on any other kind of view returns false.
     */
    public boolean isShouldHideInput(View focus, MotionEvent event) {
        if ((focus instanceof EditText)) {
            final int[] leftTop = {0, 0};
            focus.getLocationInWindow(leftTop);
            final int left = leftTop[0];
            final int top = leftTop[1];
            final int bottom = top + focus.getHeight();
            final int right = left + focus.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the page when this project is deleted elsewhere. The event is ignored until the
     * project has loaded, because the id check reads project.id.
     */
    public void onEventMainThread(final OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        if (project == null) {
            return;
        }
        if (event.type == OnProjectChangedEvent.PROJECT_DELETED && event.projectId == project.id) {
            finish();
        }
    }

    /**
     * Reloads the boards only when the event names this project. It is ignored until the project
     * has loaded.
     */
    public void onEventMainThread(TaskBoardChangedEvent event) {
        if (event == null) {
            return;
        }
        if (project == null) {
            return;
        }
        if (TextUtils.equals(String.valueOf(projectId), event.projectId)) {
            loadTaskBoards();
        }
    }

    /**
     * One search condition. type selects the matching rule in matchesTags, text is shown on the
     * chip, and value is what gets compared.
     */
    private static class Tag {

        /**
         * 关键词标签， 相当于全文搜索
         */
        static final int TYPE_KEYWORD = 0;

        /**
         * 负责人标签
         */
        static final int TYPE_PRINCIPAL = 1;

        /**
         * 优先级标签
         */
        static final int TYPE_PRIORITY = 2;

        /**
         * 状态标签
         */
        static final int TYPE_SHOW_STATUS = 3;

        /**
         * 截止时间标签
         */
        static final int TYPE_DUE_TIME = 4;

        int type;
        String text;
        String value;

        @Override
        public boolean equals(final Object o) {
            // Compares type, text and value. The contains and remove calls on selectedTags rely on
            // this to detect duplicates.
            return o instanceof Tag && type == ((Tag) o).type && TextUtils.equals(text, ((Tag) o).text) && TextUtils.equals(value, ((Tag) o).value);
        }
    }

    /**
     * Pairs a project member with a score, used only to order the principal chips.
     */
    private static class SortedPrincipal implements Comparable<SortedPrincipal> {
        /**
         * 权重
         */
        int score;

        UserMeta user;

        @Override
        public int compareTo(final SortedPrincipal another) {
            // Gives descending order. The subtraction stays in int range because every score lies
            // between 0 and Integer.MAX_VALUE.
            return another.score - this.score;
        }
    }

    /**
     * Sends one PUT that applies a change to every task on a board. The body always holds the
     * board id and the board's project id, plus the given key when a value is present.
     */
    private void batchUpdateTasks(final TaskBoardModel model, String url, String param, Object value) {
        showLoading();
        JSONObject params = new JSONObject();
        try {
            params.put("taskBoardId", model.id);
            params.put("id", model.projectId);
            // A null key or value omits the field entirely, which is how the due-date clear button
            // sends its request.
            if (param != null && value != null) {
                params.put(param, value);
            }
        } catch (Exception ignored) {
        }
        ((PutRequest) PelvaraRestClient.put(url).tag(this)).body(params.toString()).execute(new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(final String errorCode, final String message) {
                App.showToast(message);
            }

            // Loading is released here rather than in onError or onSuccess.
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(final WbgResponse<Void> response) {
                // Success shows a confirmation and reloads all boards to display the changed
                // tasks.
                App.showToast("操作成功");
                loadTaskBoards();
            }
        });
    }
}
