/*
 * Hosts a project's schedule in four views: day, week and month scales of a Gantt chart, plus a
 * calendar. A category selector on the toolbar title switches between them. onCreate reads the
 * shared ProjectCalendarParams, prepares both fragments and builds the selector. It then asks the
 * server whether the project may be forwarded, and that reply, success or error, selects the first
 * category. The selection drives fragment swapping and menu rebuilding through viewType. The menu
 * offers orientation toggling and forwarding in the Gantt views, and a search popup in the
 * calendar view. Forwarding requests a share link and opens a forward screen with it.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.lib.account.net.NetConstants;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.projects.fragment.GanttFragment;
import com.pelvara.app.oa.projects.fragment.ProjectCalendarFragment;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCalendarActivity extends BaseActivity {

    @BindView(R.id.custom_title)
    TextView tvTitle;

    /**
     * Only set in loadForwardPermission, from params, so it holds 0 until that has run.
     */
    private long projectId;
    private String title;
    /**
     * Current category type: 0 until the first selection arrives, then 1 to 3 for the Gantt scales
     * or 4 for the calendar. onCreateOptionsMenu and the selector listener both branch on it.
     */
    private int viewType;

    private GanttFragment ganttFragment;
    private ProjectCalendarFragment calendarFragment;

    private CategorySelector categorySelector;
    private FragmentManager fragmentManager;
    private ProjectCalendarParams params;
    /**
     * Set from the permission reply and left false on error, which keeps the forward item hidden.
     */
    private boolean hasForwardPermission;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the calendar fragment, whichever view is showing.
        calendarFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_calendar);
        ButterKnife.bind(this);
        initData();
        initView();
        loadForwardPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_2_icon, menu);
        MenuItem iconA = menu.findItem(R.id.iv_1);
        MenuItem iconB = menu.findItem(R.id.iv_2);
        MenuItem iconC = menu.findItem(R.id.action_share);
        iconB.setIcon(R.drawable.ic_project_calendar_search);
        // The calendar view shows only the search icon, and Gantt views show the orientation
        // toggle plus forward when permitted. For viewType 0, before any selection, the icons keep
        // the visibility the menu resource gives them.
        if (viewType == 4) {
            iconC.setVisible(false);
            iconA.setVisible(false);
            iconB.setVisible(true);
        } else if (viewType == 1 || viewType == 2 || viewType == 3) {
            iconA.setVisible(true);
            iconC.setVisible(hasForwardPermission);
            iconB.setVisible(false);
            iconC.setIcon(R.drawable.ic_forward);
            // The icon shows the orientation a tap switches to: while landscape it shows the
            // portrait icon, and the reverse.
            iconA.setIcon(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                    R.drawable.icon_screen_portrait :
                    R.drawable.icon_screen_landscape);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_1) {
            // Tapping flips the requested orientation and sets the icon for the next switch
            // straight away.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                item.setIcon(R.drawable.icon_screen_landscape);
                //横屏 切换至竖屏
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                //竖屏 切换至横屏
                item.setIcon(R.drawable.icon_screen_portrait);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (item.getItemId() == R.id.iv_2) {
            // Anchors the calendar fragment's search popup to the toolbar set up by initToolbar.
            calendarFragment.showPopup(toolbar);
        } else if (item.getItemId() == R.id.action_share) {
            shareProject();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareProject() {
        showDialog();
        // The body is projectId plus forwardType 2, the same type value that loadForwardPermission
        // puts at the end of its path.
        JSONObject param = new JSONObject();
        try {
            param.put("projectId", projectId);
            param.put("forwardType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = PelvaraRestClient.post("api/project/projects/forward/link");
        request.tag(this);
        request.body(param.toString());
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse response) {
                dismissDialog();
                // response.data is read as a string map that holds linkId.
                Map<String, String> map = (Map<String, String>) response.data;
                String host = NetConstants.baseUrl;
                // Joins the base URL and path with exactly one slash. A base ending in '/' is used
                // as is, and any other base gets '/' added before 'share/project/calendar?id=' and
                // the linkId.
                String url = host + (host.endsWith("/") ? "" : "/") +
                        "share/project/calendar?id=" + map.get("linkId");
                // Opens the forward screen with a title built from the project title and the share
                // URL.
                WXForwardActivity.actionStart(ProjectCalendarActivity.this,
                        "【微办公】" + title + "项目视图", url, "");
            }
        });
    }

    /**
     * 加载是否有转发权限
     */
    private void loadForwardPermission() {
        // Without params nothing is requested, so no category gets selected and projectId stays 0.
        if (params == null) {
            return;
        }
        projectId = params.projectId;
        GetRequest request = PelvaraRestClient
                .get("project/projects/forward/permission/" + projectId
                        + "/2");
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(errorMessage);
                // The first category is selected only after this reply, on success or failure, so
                // the menu rebuilt for it already has the final hasForwardPermission. The viewType
                // 0 check stops a late reply from overriding a view the user already picked.
                if (viewType == 0) {
                    categorySelector.setSelection(0, true);
                }
            }

            @Override
            public void onSuccess(WbgResponse response) {
                hasForwardPermission = (boolean) response.data;
                if (viewType == 0) {
                    categorySelector.setSelection(0, true);
                }
            }
        });
    }

    private void initView() {
        initToolbar();
        setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        // The CategoryItem ids 1 to 4 are the type values that the listener and viewType use.
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(1, "日视图"));
        list.add(new CategorySelector.CategoryItem(2, "周视图"));
        list.add(new CategorySelector.CategoryItem(3, "月视图"));
        list.add(new CategorySelector.CategoryItem(4, "日历视图"));
        categorySelector = new CategorySelector(this, tvTitle, list, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String toLabel) {
                // Reselecting the current type is ignored. Since viewType starts at 0, the first
                // selection always goes through.
                if (type == viewType) {
                    return;
                }
                tvTitle.setText(toLabel);
                viewType = type;
                // Rebuilds the menu so onCreateOptionsMenu picks icons for the new viewType.
                invalidateOptionsMenu();
                // Types 1 to 3 share the Gantt fragment and differ only in the scale passed: 0 for
                // day, 1 for week, 2 for month.
                if (type == 1) {
                    Log.i(TAG, "onTypeChanged: day " + ganttFragment.getUserVisibleHint());
                    fragmentManager.beginTransaction()
                            .hide(calendarFragment)
                            .show(ganttFragment)
                            .commit();
                    ganttFragment.setScale(0);
                } else if (type == 2) {
                    Log.i(TAG, "onTypeChanged: week " + ganttFragment.getUserVisibleHint());
                    fragmentManager.beginTransaction()
                            .hide(calendarFragment)
                            .show(ganttFragment)
                            .commit();
                    ganttFragment.setScale(1);
                } else if (type == 3) {
                    Log.i(TAG, "onTypeChanged: view " + ganttFragment.getUserVisibleHint());
                    fragmentManager.beginTransaction()
                            .hide(calendarFragment)
                            .show(ganttFragment)
                            .commit();
                    ganttFragment.setScale(2);
                } else if (type == 4) {
                    // The calendar view is shown in portrait, so a landscape request is undone
                    // first.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // The calendar fragment is added on first use rather than in initData, and
                    // later switches only hide and show it.
                    if (!fragmentManager.getFragments().contains(calendarFragment)) {
                        fragmentManager.beginTransaction()
                                .add(R.id.main_content, calendarFragment)
                                .commit();
                    }
                    fragmentManager.beginTransaction()
                            .hide(ganttFragment)
                            .show(calendarFragment)
                            .commit();
                }
            }
        });
    }

    private void initData() {
        // params comes from the App data store under "params" and may be null. In that case title
        // stays null and the fragments receive a null argument.
        params = (ProjectCalendarParams) App.getData("params");
        title = params != null ? params.title : null;
        fragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager already holds the fragments, so
        // they are reused instead of being created a second time.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof GanttFragment) {
                ganttFragment = (GanttFragment) fragment;
            } else if (fragment instanceof ProjectCalendarFragment) {
                calendarFragment = (ProjectCalendarFragment) fragment;
            }
        }
        // One bundle carrying params is given to whichever fragments are newly created here.
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        if (calendarFragment == null) {
            calendarFragment = new ProjectCalendarFragment();
            calendarFragment.setArguments(bundle);
        }
        if (ganttFragment == null) {
            ganttFragment = new GanttFragment();
            ganttFragment.setArguments(bundle);
            // Only the Gantt fragment is attached here, which makes it the initial content.
            fragmentManager.beginTransaction().add(R.id.main_content, ganttFragment).commit();
        }
    }
}
