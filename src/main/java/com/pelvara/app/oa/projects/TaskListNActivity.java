/*
 * Shows one of two task lists, in progress or completed, for a list mode that comes from the
 * launching intent. onCreate fixes mode first, because the title, the project flag, the fragment
 * arguments and the subordinate setup all read it. Both TaskListFragment instances are built up
 * front, and the tab handlers swap them into the container. Filter choices from the subordinate
 * dialog and the bottom sort dialog, plus the end of the subordinate load, are not passed to the
 * fragments directly; each is posted on the EventBus as an OnTaskListChengeEvent.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.SubordinateTaskDialog;
import com.pelvara.app.oa.projects.dialog.TaskBottomDialog;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.fragment.TaskListFragment;
import com.pelvara.app.oa.projects.model.BottomDialogModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListNActivity extends BaseActivity {

    /**
     * Set by readDeepLinkMode or the "mode" int extra; 7 enables the subordinate dialog and its
     * menu, and 8 sets fromProject.
     */
    private int mode;
    private long projectId;
    private boolean fromProject;
    private FragmentManager fragmentManager;
    private TaskListFragment doingTaskFragment;
    private TaskListFragment completedTaskFragment;

    // 下属任务列表弹窗
    private ArrayList<Long> subordinateUserIds = new ArrayList<>();
    private SubordinateTaskDialog subordinateTaskDialog;
    private Map<String, String> subTaskFilter;
    /**
     * Read by onCreateOptionsMenu in mode 7 to decide whether the action_create item is shown.
     */
    private boolean hasSubordinates = false;
    private TaskBottomDialog taskBottomDialog;

    // 当前是否展示的是“已完成的Tab”
    private boolean isCompletedTab = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_list_layout);
        // A deep link carries mode as a string extra, while a normal launch carries it as an int.
        if(!readDeepLinkMode()) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        fragmentManager = getSupportFragmentManager();
        initToolbar();
        setTitle(ProjectInvokeHelper.getTaskHomeTitle(this, mode));
        // initData must run before initView, because the floating button's visibility depends on
        // fromProject.
        initData();
        initView();
        initBottomDialog();
        // The fragments must exist before switchTab below passes one of them to showFragment.
        createFragments();
        if (mode == 7) {
            subordinateTaskDialog = new SubordinateTaskDialog(this, subordinateUserIds, new SubordinateTaskDialog.SubTaskDataListener() {
                @Override
                public void onQueryChanged(Map<String, String> map) {
                    subTaskFilter = map;
                    EventBus.getDefault().post(new OnTaskListChengeEvent(-1, -1, subTaskFilter));
                }
            });
            loadSubordinateUsers();
        }
        switchTab(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        // In mode 7 the search item stays hidden until loadSubordinateUsers finds at least one
        // subordinate and calls invalidateOptionsMenu.
        if (mode == 7) {
            // 下属列表（包含筛选、排序）
            menu.findItem(R.id.action_create).setVisible(hasSubordinates);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_taskgrade_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        } else {
            menu.findItem(R.id.action_create).setVisible(true);
            menu.findItem(R.id.action_create).setIcon(R.drawable.ic_search_black);
            menu.findItem(R.id.action_grade_search).setVisible(true);
            menu.findItem(R.id.action_grade_search).setIcon(R.drawable.ic_sort_black);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // The fragment references and the manager are dropped after the base teardown; any
            // exception here is only printed.
            super.onDestroy();
            if (doingTaskFragment != null) {
                doingTaskFragment = null;
            }

            if (completedTaskFragment != null) {
                completedTaskFragment = null;
            }

            fragmentManager =null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            if (mode == 7) {
                // The dialog exists only in mode 7; the null check keeps a tap from crashing if it
                // was never built.
                if (subordinateTaskDialog != null) {
                    subordinateTaskDialog.show();
                }
            } else {
                // Outside mode 7 the same item opens the work search with type 3.
                ProjectInvokeHelper.openWorkSearchByType(this, 3);
            }
            return true;
        }

        if (item.getItemId() == R.id.action_grade_search) {
            if (taskBottomDialog != null) {
                // Both menu items return true, so the base class never handles them.
                taskBottomDialog.changeType(2);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSubordinateUsers() {
        // Only a non-null response object does anything; without one, hasSubordinates stays false
        // and the menu is not rebuilt.
        PelvaraRestClient.getResult(this, "sub/task/detail", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String tag, JSONObject o, JSONArray a, String headers) {
                if (o != null) {
                    JSONArray userArray = JSONUtils.getJSONArray(o, "user");
                    for (int i = 0; i < userArray.length(); i++) {
                        // An entry that is not a valid long is printed and skipped, so the rest of
                        // the array is still read.
                        try {
                            subordinateUserIds.add(userArray.getLong(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (subordinateUserIds.size() > 0) {
                        subordinateTaskDialog.loadUsers(subordinateUserIds);
                        hasSubordinates = true;
                    } else {
                        hasSubordinates = false;
                    }
                    // Rebuilds the menu so onCreateOptionsMenu applies the new hasSubordinates
                    // value.
                    invalidateOptionsMenu();
                    // Posted whether or not any subordinates were found, so the list reloads once
                    // the load finishes.
                    EventBus.getDefault().post(new OnTaskListChengeEvent(0, -1, null));
                }
            }
        });
    }

    private void initBottomDialog() {
        taskBottomDialog = new TaskBottomDialog(this, new TaskBottomDialog.OnPopItemClickListener() {
            @Override
            public void onItemClick(BottomDialogModel item) {
                // Maps the picked item's state to a list type: 4→0, 3→4, 6→10, 7→6 and 5→126; any
                // other state leaves -1. For example, state 3 posts (-1, 4, null).
                int type = -1;
                switch (item.state) {
                    case 4:
                        type = 0;
                        break;
                    case 3:
                        type = 4;
                        break;
                    case 6:
                        type = 10;
                        break;
                    case 7:
                        type = 6;
                        break;
                    case 5:
                        type = 126;
                        break;
                }
                EventBus.getDefault().post(new OnTaskListChengeEvent(-1, type, null));
            }
        });
    }

    /**
     * Description 创建需要展示的对应fragment
     */
    private void createFragments() {
        // Both fragments get the same mode and differ only in the isCompleted flag, which is how
        // each knows which list to load.
        doingTaskFragment = new TaskListFragment();
        Bundle doingBundle = new Bundle();
        doingBundle.putBoolean("isCompleted", false);
        doingBundle.putInt("mode", mode);
        doingTaskFragment.setArguments(doingBundle);

        completedTaskFragment = new TaskListFragment();
        Bundle completedBundle = new Bundle();
        completedBundle.putBoolean("isCompleted", true);
        completedBundle.putInt("mode", mode);
        completedTaskFragment.setArguments(completedBundle);
    }

    private boolean readDeepLinkMode() {
        if(getIntent().getBooleanExtra("is_deep_link_flag", false)){
            // deeplink start
            String modeStr = getIntent().getStringExtra("mode");
            // The string is converted with StringUtils.toInt; the method returns true so the int
            // extra is not read as well.
            mode = StringUtils.toInt(modeStr);
            return true;
        }
        return false;
    }


    /**
     * Description 上部任务类型的切换
     *
     * 1、已完成tab被选中，字体变蓝，进行中tab字体变为灰色，已完成指标条出现，进行中指标条消失
     * 2、进行中tab被选中，字体变蓝，已完成tab字体变为灰色，进行中指标条出现，已完成指标条消失
     */
    private void switchTab(boolean tagComplete) {
        // Tapping the tab that is already shown does nothing, so the fragment is not replaced
        // again.
        if (isCompletedTab == tagComplete) return;
        isCompletedTab = tagComplete;
        TextView mDoingTV = findViewById(R.id.doing_txt);
        TextView mCompleteTV = findViewById(R.id.complete_txt);
        if (tagComplete) {
            mCompleteTV.setTextColor(getResources().getColor(R.color.official_blue));
            mDoingTV.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.VISIBLE);
            findViewById(R.id.indicator_doing).setVisibility(View.GONE);
            showFragment(completedTaskFragment);

        } else {
            mDoingTV.setTextColor(getResources().getColor(R.color.official_blue));
            mCompleteTV.setTextColor(getResources().getColor(R.color.task_home_txt_color_gray));
            findViewById(R.id.indicator_complete).setVisibility(View.GONE);
            findViewById(R.id.indicator_doing).setVisibility(View.VISIBLE);
            showFragment(doingTaskFragment);
        }
    }

    /**
     * 用给定的fragment替换当前展示的fragment
     */
    private void showFragment(Fragment showFragment) {
        FragmentTransaction transNew = fragmentManager.beginTransaction();
        transNew.replace(R.id.fragment, showFragment);
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // at the cost that the swap can be lost if the activity is restored.
        transNew.commitAllowingStateLoss();
    }

    private void initData() {
        try {
            fromProject = mode == 8;
            Object id = App.getData("projectId");
            if (id != null) {
                // The stored value is cast to Long; a value of another type throws, is logged by
                // the catch, and leaves projectId at 0, as does a null value.
                projectId = (Long) id;
            }
        } catch (Exception e) {
            PelvaraLog.error("TaskListNActivity", e.getMessage());
        }

    }

    private void initView() {
        FloatingActionButton mFloatingAction = findViewById(R.id.fab);
        mFloatingAction.setOnClickListener(clickListener);
        findViewById(R.id.doing_layout).setOnClickListener(clickListener);
        findViewById(R.id.complete_layout).setOnClickListener(clickListener);
        // The create button is hidden when mode is 8.
        mFloatingAction.setVisibility(fromProject ? View.GONE : View.VISIBLE);
    }

    public int getMode() {
        return mode;
    }

    public long getProjectId() {
        return projectId;
    }

    public boolean isFromProject() {
        return fromProject;
    }

    /**
     * Built as a field initializer, so it exists before initView attaches it to the three views.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.fab) {
                // The floating button opens TaskActivity and records the tracking event.
                TaskActivity.runActivity(TaskListNActivity.this);
                PelvaraAgent.trackEvent("M10547");
            } else if (v.getId() == R.id.complete_layout) {
                switchTab(true);
            } else if (v.getId() == R.id.doing_layout) {
                switchTab(false);
            }
        }
    };

}
