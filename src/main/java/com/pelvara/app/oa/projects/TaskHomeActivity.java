/*
 * Shows the task landing screen: three counts fetched from the server, and tiles that open task
 * lists, the report screen or task creation. onCreate binds the views, registers for bus events,
 * wires every tile to one click listener and loads the counts. The counts are reloaded when an
 * associate status event with status 103 arrives, or when a task is deleted or changes status. The
 * create item of the options menu is turned into a search entry.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * description : 我的任务 top模块
 */
public class TaskHomeActivity extends BaseActivity {
    /**
     * Raw values from the last successful response, kept as received; null until then.
     */
    public String todayCount,weekCount,totalCount;
    @BindView(R.id.task_now_count)
    TextView task_now_count;
    @BindView(R.id.task_recent_count)
    TextView task_recent_count;
    @BindView(R.id.task_all_count)
    TextView task_all_count;
    @BindView(R.id.task_home_now)
    RelativeLayout task_home_now;
    @BindView(R.id.task_home_recent)
    RelativeLayout task_home_recent;
    @BindView(R.id.task_home_all)
    RelativeLayout task_home_all;
    @BindView(R.id.task_home_allocat)
    RelativeLayout task_home_allocat;
    @BindView(R.id.task_home_create)
    RelativeLayout task_home_create;
    @BindView(R.id.task_home_copy)
    RelativeLayout task_home_copy;
    @BindView(R.id.task_home_undering)
    RelativeLayout task_home_undering;
    @BindView(R.id.task_home_report)
    RelativeLayout task_home_report;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * One listener serves every tile and dispatches on the view id. The number passed to
     * openTaskList selects which list opens. Only the today, recent and all tiles record the same
     * tracking event code.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == R.id.task_home_all){
                ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 0);
                PelvaraAgent.trackEvent("M00026");
            }else if(v.getId() == R.id.task_home_now){
		        ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 1);
                PelvaraAgent.trackEvent("M00026");
            }else if(v.getId() == R.id.task_home_recent){
		        ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 2);
                PelvaraAgent.trackEvent("M00026");
            }else if(v.getId() == R.id.task_home_allocat){
                ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 4);
            }else if(v.getId() == R.id.task_home_create){
                ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 5);
            }else if(v.getId() == R.id.task_home_copy){
                ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 6);
            }else if(v.getId() == R.id.task_home_undering){
                ProjectInvokeHelper.openTaskList(TaskHomeActivity.this, 7);
            }else if(v.getId() == R.id.task_home_report){
                TaskReportActivity.actionStart(TaskHomeActivity.this);
            }else if(v.getId() == R.id.fab){
                TaskActivity.runActivity(TaskHomeActivity.this);
            }
        }
    };

    /**
     * Turns a count string into display text. A value parsed as 0 becomes the task_no_data string,
     * any other parsed value is shown as its integer, and text that makes toInt throw is returned
     * unchanged. For example, "0" shows the no-data text and "12" shows "12".
     */
    private String formatCount(String count){
        int c = 0;
        try {
            c = StringUtils.toInt(count);
        } catch (Exception e) {
            return count;
        }
        if(c == 0){
            return getString(R.string.task_no_data);
        }
        return String.valueOf(c);
    }
    //通过接口加载顶部数据
    private void loadTaskCounts(){
        // GETs the entrance endpoint with no parameters; the three counts are read from the keys
        // today, week and total.
        PelvaraRestClient.getWithCallbacks(this, "project/tasks/entrance", null,
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String tag, JSONObject jsonObject) {
                        // A null body leaves the fields and texts as they were.
                        if(jsonObject != null){
                            todayCount = JSONUtils.getString(jsonObject,"today");
                            weekCount = JSONUtils.getString(jsonObject,"week");
                            totalCount = JSONUtils.getString(jsonObject,"total");
                            task_now_count.setText(formatCount(todayCount));
                            task_recent_count.setText(formatCount(weekCount));
                            task_all_count.setText(formatCount(totalCount));
                        }
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int errCode, String errMsg, String url) {
                        // On failure the returned message is shown as a toast, and the counts keep
                        // their previous text.
                        Toast.makeText(context,errMsg,Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_home_layout);
        // Binds after setContentView, since the @BindView lookups need the inflated layout.
        ButterKnife.bind(this);
        // Registration is what delivers the two onEventMainThread events below to this screen.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("任务");
        task_home_all.setOnClickListener(clickListener);
        task_home_now.setOnClickListener(clickListener);
        task_home_recent.setOnClickListener(clickListener);
        task_home_allocat.setOnClickListener(clickListener);
        task_home_create.setOnClickListener(clickListener);
        task_home_copy.setOnClickListener(clickListener);
        task_home_undering.setOnClickListener(clickListener);
        task_home_report.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);
        // Counts are fetched once here; later refreshes come only from the event handlers.
        loadTaskCounts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        // Reuses the list menu but gives its create item the search icon, so action_create opens
        // search on this screen.
        menu.findItem(R.id.action_create).setIcon(R.drawable.ic_search_black);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create){
            // Sets the inherited search flag before opening the search for type 3.
            mBooleanIsSearch = true;
            ProjectInvokeHelper.openWorkSearchByType(this, 3);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //关联更新
    public void onEventMainThread(AssociateStatusEvent statusEvent){
        // Only status 103 reloads the counts; other statuses and null events are ignored.
        if(statusEvent == null){
            return;
        }
        if(statusEvent.status == 103){
            loadTaskCounts();
        }
    }

    public void onEventMainThread(OnTaskChangedEvent statusEvent){
        if(statusEvent == null){
            return;
        }
        // Reloads the counts for deleted and status-changed tasks; other change types leave them
        // as they are.
        switch (statusEvent.type){
            case OnTaskChangedEvent.TYPE_TASK_DELETED:
            case OnTaskChangedEvent.TYPE_TASK_STATUS:
                loadTaskCounts();
                break;
        }
    }

}
