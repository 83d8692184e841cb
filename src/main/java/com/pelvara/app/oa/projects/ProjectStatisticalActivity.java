/*
 * Shows a project's task statistics as four pie charts, two stacked bar charts and a line chart,
 * and lets the user pick charts to share through a forward link. onCreate styles the charts and
 * starts two independent requests: loadStatistics fills statisticModel and draws every chart, and
 * loadForwardPermission decides whether the share menu item appears. Choosing share turns on share
 * mode, where the share panel and checkboxes become visible and chart taps toggle checkboxes
 * instead of opening detail screens. Checkbox changes keep selectedChartIndexes and the OK button
 * count in step, and the OK button posts the selection. Back or a WeiXinEvent leaves share mode
 * and clears the selection.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.lib.account.net.NetConstants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.WXForwardActivity;
import com.pelvara.app.oa.projects.data.ChartDataUtil;
import com.pelvara.app.oa.projects.event.WeiXinEvent;
import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmHorizontalBarChart;
import com.pelvara.design.widget.chart.CrmLineChart;
import com.pelvara.design.widget.chart.CrmPieChart;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatisticalActivity extends BaseActivity {


    @BindView(R.id.ok_btn)
    Button okBtn;
    @BindView(R.id.bottom_bar)
    FrameLayout bottomBar;
    @BindView(R.id.task_complete)
    CrmPieChart completeChart;
    @BindView(R.id.project_statistic_txt)
    TextView project_statistic_txt;
    @BindView(R.id.expir_chart)
    CrmPieChart expir_chart;
    /**
     * Read from the "projectId" extra in onCreate; 0 means no id was passed as a long. It feeds
     * both network requests and the detail screens.
     */
    private long projectId;
    /**
     * Stays null until loadStatistics succeeds; the click listener and getTaskStatistics check for
     * null, so taps before the data arrives do nothing.
     */
    private ProjectStatisticModel statisticModel;
    @BindView(R.id.priority_piechart)
    CrmPieChart priority_piechart;
    @BindView(R.id.distribution_piechart)
    CrmPieChart distribution_piechart;
    @BindView(R.id.doingLineChart)
    CrmLineChart doingLineChart;
    @BindView(R.id.barChart)
    CrmBarChart barChart;
    @BindView(R.id.horizontalBarChart)
    CrmHorizontalBarChart horizontalBarChart;
    /**
     * Project name from the launching intent, used only in the forwarded link's title.
     */
    private String title;
    @BindView(R.id.llShare)
    LinearLayout llShare;
    @BindView(R.id.cbAllSelect)
    CheckBox cbAllSelect;
    @BindView(R.id.cbTaskCompletion)
    CheckBox cbTaskCompletion;
    @BindView(R.id.cbOverdueRate)
    CheckBox cbOverdueRate;
    @BindView(R.id.cbDailyTaskProgress)
    CheckBox cbDailyTaskProgress;
    @BindView(R.id.cbTaskStatistics)
    CheckBox cbTaskStatistics;
    @BindView(R.id.cbMemberTaskProgress)
    CheckBox cbMemberTaskProgress;
    @BindView(R.id.cbTaskAllocation)
    CheckBox cbTaskAllocation;
    @BindView(R.id.cbPriorityDis)
    CheckBox cbPriorityDis;
    @BindView(R.id.comment_layout_line)
    LinearLayout commentLayoutLine;
    @BindView(R.id.llTop)
    LinearLayout llTop;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    /**
     * Defaults to false, so the share item stays hidden until the permission request returns true.
     */
    private boolean hasSharePermission;
    /**
     * Kept from onCreateOptionsMenu so entering share mode can hide the item without rebuilding
     * the menu.
     */
    private MenuItem shareMenuItem;
    /**
     * One listener serves all seven chart areas and the OK button. In share mode a chart tap flips
     * that chart's checkbox; otherwise it opens a detail screen with the values that chart was
     * drawn from.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Every branch below reads statisticModel, so nothing can act before the statistics
            // have loaded.
            if (statisticModel == null) {
                return;
            }
            // Share mode is read from the panel's visibility rather than a separate flag, so
            // showing or hiding llShare is what switches modes.
            boolean isShareMode = llShare.getVisibility() == View.VISIBLE;
            if (v.getId() == R.id.task_complete) {
                if (isShareMode) {
                    cbTaskCompletion.setChecked(!cbTaskCompletion.isChecked());
                } else {
                    //任务完成度跳转
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_taskcompldegree), getTaskStatistics(1));
                }
            } else if (v.getId() == R.id.expir_chart) {
                if (isShareMode) {
                    cbOverdueRate.setChecked(!cbOverdueRate.isChecked());
                } else {
                    //任务逾期率跳转
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_expir), getTaskStatistics(2));
                }
            } else if (v.getId() == R.id.priority_piechart) {
                if (isShareMode) {
                    cbPriorityDis.setChecked(!cbPriorityDis.isChecked());
                } else {
                    //优先级跳转
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_priority), getPriorityValues());

                }
            } else if (v.getId() == R.id.distribution_piechart) {
                if (isShareMode) {
                    cbTaskAllocation.setChecked(!cbTaskAllocation.isChecked());
                } else { //任务分配
                    ProjectStatisticDetailActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_distrbut), getDistributionValues());
                }
            } else if (v.getId() == R.id.ll_customer_status) {  //每日任务进展
                if (isShareMode) {
                    cbDailyTaskProgress.setChecked(!cbDailyTaskProgress.isChecked());
                } else {
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_dayprocess),
                            statisticModel.processStatistic, projectId);
                }
            } else if (v.getId() == R.id.ll_opportunity) {//任务看板
                if (isShareMode) {
                    cbTaskStatistics.setChecked(!cbTaskStatistics.isChecked());
                } else {
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_board),
                            statisticModel.boardTaskStatistic, projectId);
                }
            } else if (v.getId() == R.id.ll_contract_amount) { //成员任务进展
                if (isShareMode) {
                    cbMemberTaskProgress.setChecked(!cbMemberTaskProgress.isChecked());
                } else {
                    ProjectStatisticBarActivity.actionStart(ProjectStatisticalActivity.this, getString(R.string.project_statistic_member),
                            statisticModel.memberTasks, projectId);
                }

            } else if (v.getId() == R.id.ok_btn) {
                // Posting with no charts selected is refused with a toast; no request is made.
                if (CollectionUtils.isEmpty(selectedChartIndexes)) {
                    showToast("请选择需要转发的图表！");
                    return;
                }
                submitForwardLink();
            }
        }
    };
    /**
     * Ids of the selected charts in the order they were selected: 0 completion, 1 overdue, 2 daily
     * progress, 3 task board, 4 member progress, 5 allocation, 6 priority. Its size is the count
     * on the OK button, and it is sent as linkViews.
     */
    private List<Integer> selectedChartIndexes = new ArrayList<>();
    /**
     * Shared by the seven chart checkboxes. It keeps the select-all box in step with them and then
     * records the change in selectedChartIndexes.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The select-all box is checked only when all seven chart boxes are; one unchecked box
            // leaves it unchecked.
            if (isChecked) {
                if (cbTaskCompletion.isChecked() && cbOverdueRate.isChecked() && cbDailyTaskProgress.isChecked() &&
                        cbMemberTaskProgress.isChecked() && cbTaskAllocation.isChecked() && cbPriorityDis.isChecked() &&
                        cbTaskStatistics.isChecked()) {
                    cbAllSelect.setChecked(true);
                } else {
                    cbAllSelect.setChecked(false);
                }
            } else {
                // The states are saved first because unchecking the select-all box runs its own
                // listener, which unchecks every chart box. Restoring the saved values afterwards
                // undoes that for the boxes that should stay checked.
                boolean cb1 = cbTaskCompletion.isChecked();
                boolean cb2 = cbOverdueRate.isChecked();
                boolean cb3 = cbDailyTaskProgress.isChecked();
                boolean cb7 = cbTaskStatistics.isChecked();
                boolean cb4 = cbMemberTaskProgress.isChecked();

                boolean cb5 = cbPriorityDis.isChecked();
                boolean cb6 = cbTaskAllocation.isChecked();
                cbAllSelect.setChecked(false);
                cbTaskCompletion.setChecked(cb1);
                cbOverdueRate.setChecked(cb2);
                cbDailyTaskProgress.setChecked(cb3);
                cbTaskStatistics.setChecked(cb7);
                cbMemberTaskProgress.setChecked(cb4);
                cbPriorityDis.setChecked(cb5);
                cbTaskAllocation.setChecked(cb6);
            }
            // Called once per state change of a chart box; toggleChartSelection flips list
            // membership and does not read isChecked.
            toggleChartSelection(buttonView);
        }
    };

    /**
     * Fills the task board chart and the member progress chart from two JSON strings in
     * statisticModel. If ChartDataUtil returns no data for either one, that chart's whole section
     * is hidden instead of showing an empty chart.
     */
    private void initBarCharts() {
        //项目任务看板
        ArrayList<ProjectStatisticModel> boardList = new ArrayList<>();
        ProjectStatisticModel.parsingData(boardList, statisticModel.boardTaskStatistic);

        // The two charts need different parsers (parsingData versus parsingMemberTaskData), but
        // both are drawn by the same stacked-bar builder.
        BarData boardBarData = ChartDataUtil.createStackedBarData(boardList, "");
        if (boardBarData != null) {
            barChart.setData(boardBarData);
            barChart.invalidate();
        } else {
            // The task board container is hidden, not just the chart, so no empty card remains.
            findViewById(R.id.task_board_line).setVisibility(View.GONE);
        }
        //成员任务进展
        ArrayList<ProjectStatisticModel> memberList = new ArrayList<>();
        ProjectStatisticModel.parsingMemberTaskData(memberList, statisticModel.memberTasks);
        BarData memberBarData = ChartDataUtil.createStackedBarData(memberList, "");
        if (memberBarData != null) {
            horizontalBarChart.setData(memberBarData);
            horizontalBarChart.invalidate();
        } else {
            findViewById(R.id.line111).setVisibility(View.GONE);
        }
    }


    /**
     * The extras written here are the ones onCreate reads back: "title" as a string and
     * "projectId" as a long.
     */
    public static void actionStart(Context context, String title, long projectId) {
        Intent starter = new Intent(context, ProjectStatisticalActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("projectId", projectId);
        context.startActivity(starter);
    }


    /**
     * Flips the checkbox's fixed id in selectedChartIndexes: added if missing, removed if present.
     * A null button or an unrecognised id changes nothing, but the OK button text is still
     * refreshed.
     */
    private void toggleChartSelection(CompoundButton v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.cbTaskCompletion) {
            if (!selectedChartIndexes.contains(0)) {
                selectedChartIndexes.add(0);
            } else {
                // The cast makes the call remove(Object), which removes the value 0. Without it,
                // remove(int) would remove whatever sits at position 0.
                selectedChartIndexes.remove((Integer) 0);
            }
        } else if (v.getId() == R.id.cbOverdueRate) {
            if (!selectedChartIndexes.contains(1)) {
                selectedChartIndexes.add(1);
            } else {
                selectedChartIndexes.remove((Integer) 1);
            }
        } else if (v.getId() == R.id.cbDailyTaskProgress) {
            if (!selectedChartIndexes.contains(2)) {
                selectedChartIndexes.add(2);
            } else {
                selectedChartIndexes.remove((Integer) 2);
            }
        } else if (v.getId() == R.id.cbTaskStatistics) {
            if (!selectedChartIndexes.contains(3)) {
                selectedChartIndexes.add(3);
            } else {
                selectedChartIndexes.remove((Integer) 3);
            }
        } else if (v.getId() == R.id.cbMemberTaskProgress) {
            if (!selectedChartIndexes.contains(4)) {
                selectedChartIndexes.add(4);
            } else {
                selectedChartIndexes.remove((Integer) 4);
            }
        } else if (v.getId() == R.id.cbTaskAllocation) {
            if (!selectedChartIndexes.contains(5)) {
                selectedChartIndexes.add(5);
            } else {
                selectedChartIndexes.remove((Integer) 5);
            }
        } else if (v.getId() == R.id.cbPriorityDis) {
            if (!selectedChartIndexes.contains(6)) {
                selectedChartIndexes.add(6);
            } else {
                selectedChartIndexes.remove((Integer) 6);
            }
        }
        updateOkButtonText();
    }

    /**
     * Draws the four pie charts from the parsed counts. The colour arrays are ordered to match the
     * value arrays, and a chart is left untouched when ChartDataUtil returns null.
     */
    private void setupPieCharts() {
        PieData pieData = ChartDataUtil.createPieData(getTaskStatistics(1), new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_green)});
        if (pieData != null) {
            completeChart.setData(pieData);
            completeChart.invalidate();
        }


        // Values are {on-time open, overdue open}, coloured green and orange.
        PieData pieDataExpire = ChartDataUtil.createPieData(getTaskStatistics(2), new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_orange)});
        if (pieDataExpire != null) {
            expir_chart.setData(pieDataExpire);
            expir_chart.invalidate();
        }


        // Three colours match getPriorityValues' order: low, middle, high.
        PieData pieDataPriority = ChartDataUtil.createPieData(getPriorityValues(), new int[]{getResources().getColor(R.color.project_statistic_gray), getResources().getColor(R.color.project_statistic_priority_middle),
                getResources().getColor(R.color.project_statistic_priority_hight)});
        if (pieDataPriority != null) {
            priority_piechart.setData(pieDataPriority);
            priority_piechart.invalidate();
        }


        // Values are {distributed, notDistributed}, coloured green and gray.
        PieData pieDataDistr = ChartDataUtil.createPieData(getDistributionValues(), new int[]{getResources().getColor(R.color.project_statistic_green), getResources().getColor(R.color.project_statistic_gray)});
        if (pieDataDistr != null) {
            distribution_piechart.setData(pieDataDistr);
            distribution_piechart.invalidate();
        }
    }


    /**
     * Fetches the statistics with the project id in both the URL and the parameters, then builds
     * the model and draws every chart in one pass. The progress dialog is dismissed first so it
     * closes on failure too.
     */
    private void loadStatistics() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("projectId", "" + projectId);
        PelvaraRestClient.getResult(this, ProjectNetHelper.statisticTaskUrl(projectId), params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String result, JSONObject obj, JSONArray ay, String jsonpCallback) {
                dismissDialog();
                // A missing JSON object counts as failure, and the raw result text is shown as a
                // toast; the charts stay unfilled and statisticModel stays null.
                if (obj != null) {
                    statisticModel = ProjectStatisticModel.bildModel(obj);
                    // The summary line takes today's completed, created and delayed counts from a
                    // separate JSON string in the model.
                    JSONObject jsonObject = JSONUtils.toJSONObject(statisticModel.todayProcessStatistic);
                    String completed = JSONUtils.getString(jsonObject, "completed");
                    String created = JSONUtils.getString(jsonObject, "created");
                    String delayed = JSONUtils.getString(jsonObject, "delayed");
                    setSummaryText(completed, created, delayed);

                    setupPieCharts();
                    // 设置任务看板和成员任务图表
                    initBarCharts();
                    //任务进展图表
                    ArrayList<ProjectStatisticModel> modelList = new ArrayList<>();
                    // The line chart's points come from the "taskProcessStat" field nested in
                    // processStatistic, and begin and end bound the period.
                    ProjectStatisticModel.parsingProcessData(modelList, JSONUtils.getString(JSONUtils.toJSONObject(statisticModel.processStatistic), "taskProcessStat"));

                    long begin = JSONUtils.getLong(JSONUtils.toJSONObject(statisticModel.processStatistic), "begin");
                    long end = JSONUtils.getLong(JSONUtils.toJSONObject(statisticModel.processStatistic), "end");
                    ArrayList<ProjectStatisticModel> xList = new ArrayList<>();
                    // setInitData runs only when there are points; otherwise xList stays empty and
                    // is passed as is.
                    if (modelList.size() > 0) {
                        ProjectStatisticModel.setInitData(begin, end, modelList, xList);
                    }
                    // If no line data comes back, the daily progress section is hidden.
                    LineData lineData = ChartDataUtil.createStatisticLineData(xList);
                    if (lineData != null) {
                        doingLineChart.setData(lineData);
                        doingLineChart.invalidate();
                    } else {
                        findViewById(R.id.doingLine).setVisibility(View.GONE);
                    }
                } else {
                    // Failure case: the raw response text becomes the toast message.
                    Toast.makeText(ProjectStatisticalActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Posts the selected chart ids and the note as a forward request. On success it builds a share
     * link from the returned linkId and opens the forward screen. A JSONException is only printed,
     * and the body built so far is still posted.
     */
    private void submitForwardLink() {
        showDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("projectId", projectId);
            json.put("linkDesc", etContent.getText().toString());//转发附言
            // The same forward type 1 appears in the permission request path.
            json.put("forwardType", 1); //1：微信转发
            JSONArray ay = new JSONArray();
            for (Integer i : selectedChartIndexes) {
                // Every index is sent unchanged (0 completion, 1 overdue, ...). For example, a
                // selection of [0, 3] posts linkViews [0, 3].
                ay.put(i);
            }
            json.put("linkViews", ay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tagging the request with this activity associates it with this screen.
        PostRequest request = PelvaraRestClient.post("project/projects/forward/link");
        request.tag(this);
        request.body(json.toString());
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                dismissDialog();
                // Success data is read as a map and only "linkId" is used.
                Map<String, String> map = (Map<String, String>) response.data;
                String projectProgressUrl;
                String baseUrl = NetConstants.baseUrl;
                // Adds a slash only when baseUrl lacks one, so the path joins with exactly one
                // slash whether or not the configured base ends in "/".
                if (!baseUrl.endsWith("/")) {
                    baseUrl += "/";
                }
                // For a returned linkId of 17, the link ends in "share/project/statistics?id=17".
                projectProgressUrl = baseUrl + "share/project/statistics?id=" + map.get("linkId");
                WXForwardActivity.actionStart(ProjectStatisticalActivity.this, "【工作台】" + title + "项目统计",
                        projectProgressUrl, etContent.getText().toString());
            }

            @Override
            public void onError(String error, String reason) {
                dismissDialog();
                showToast(reason);
            }
        });
    }

    /**
     * Asks whether this project may be forwarded with type 1. The answer only sets a flag and
     * rebuilds the menu, so the share item can appear after the screen is already shown.
     */
    private void loadForwardPermission() {
        GetRequest request = PelvaraRestClient.get("project/projects/forward/permission/" + projectId + "/1");
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                // invalidateOptionsMenu makes onCreateOptionsMenu run again and read the new flag.
                hasSharePermission = (Boolean) response.data;
                invalidateOptionsMenu();
            }

            @Override
            public void onError(String error, String reason) {
                // On error the flag stays false and the share item stays hidden.
                showToast(reason);
            }
        });
    }

    /**
     * Connects the checkbox logic and the 200-character note limit. It runs before the statistics
     * request, so the listeners exist before any chart can be shown.
     */
    private void initListeners() {
        cbTaskCompletion.setOnCheckedChangeListener(checkedChangeListener);
        cbOverdueRate.setOnCheckedChangeListener(checkedChangeListener);
        cbDailyTaskProgress.setOnCheckedChangeListener(checkedChangeListener);
        cbTaskStatistics.setOnCheckedChangeListener(checkedChangeListener);
        cbMemberTaskProgress.setOnCheckedChangeListener(checkedChangeListener);
        cbPriorityDis.setOnCheckedChangeListener(checkedChangeListener);
        cbTaskAllocation.setOnCheckedChangeListener(checkedChangeListener);

        // Select-all copies its state to every chart box. Each copy that changes a box runs
        // checkedChangeListener, and that is how the selection list is updated.
        cbAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbTaskCompletion.setChecked(isChecked);
                cbOverdueRate.setChecked(isChecked);
                cbDailyTaskProgress.setChecked(isChecked);
                cbTaskStatistics.setChecked(isChecked);
                cbMemberTaskProgress.setChecked(isChecked);
                cbPriorityDis.setChecked(isChecked);
                cbTaskAllocation.setChecked(isChecked);
            }
        });

        // 设置转发文本
        tvHint.setText("还可输入200字");
        // The length filter stops input at 200 characters, so the remaining count in the hint
        // never goes below zero.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, 15 characters typed gives 200 - 15 = 185, shown as "还可输入185字".
                int length = 200 - editable.length();
                tvHint.setText("还可输入" + length + "字");
            }
        });
    }

    /**
     * Reads the first element of the distribution array and returns {distributed, notDistributed}.
     * On a JSONException it returns null, and the pie chart and detail screen receive null.
     */
    private int[] getDistributionValues() {
        int[] intValue = null;
        try {
            JSONArray array = JSONUtils.toJSONArray(statisticModel.distributedStatistic);
            // Only index 0 of the array is used; any other elements are ignored.
            int distributed = JSONUtils.getInt(array.getJSONObject(0), "distributed");
            int notDistributed = JSONUtils.getInt(array.getJSONObject(0), "notDistributed");
            intValue = new int[]{distributed, notDistributed};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return intValue;
    }

    /**
     * Returns {low, middle, high} from the first element of the priority array. Unlike
     * getDistributionValues, a parse failure returns the zero-filled array and logs the error
     * instead of returning null.
     */
    private int[] getPriorityValues() {
        // Starts as {0, 0, 0}, so fields read before an exception keep their values and the rest
        // stay zero.
        int[] priority = new int[3];
        try {
            JSONArray array = JSONUtils.toJSONArray(statisticModel.priorityStatistic);
            priority[0] = JSONUtils.getInt(array.getJSONObject(0), "low");
            priority[1] = JSONUtils.getInt(array.getJSONObject(0), "middle");
            priority[2] = JSONUtils.getInt(array.getJSONObject(0), "high");
        } catch (JSONException e) {
            e.printStackTrace();
            PelvaraLog.error("ProjectStatisticalActivity:", e.getMessage());
        }
        return priority;
    }

    private int[] getTaskStatistics(int type) {
        if (statisticModel == null) {
            return null;
        }

        JSONObject obj = JSONUtils.toJSONObject(statisticModel.taskStatistic);
        int done = JSONUtils.getInt(obj, "done");
        int todo = JSONUtils.getInt(obj, "todo");
        int delayedTodo = JSONUtils.getInt(obj, "delayedTodo");

        int[] value = null;

        if (type == 1) {
            value = new int[]{todo, done};
        } else if (type == 2) {
            value = new int[]{todo - delayedTodo, delayedTodo};
        }
        return value;
    }

    /**
     * The select-all box and all seven chart boxes are shown or hidden together when entering or
     * leaving share mode.
     */
    private void setCheckBoxesVisibility(int visibility) {
        cbAllSelect.setVisibility(visibility);
        cbTaskCompletion.setVisibility(visibility);
        cbOverdueRate.setVisibility(visibility);
        cbDailyTaskProgress.setVisibility(visibility);
        cbTaskStatistics.setVisibility(visibility);
        cbMemberTaskProgress.setVisibility(visibility);
        cbPriorityDis.setVisibility(visibility);
        cbTaskAllocation.setVisibility(visibility);
    }

    /**
     * Builds the summary sentence and colours the completed and delayed counts; the created count
     * keeps the default colour.
     */
    private void setSummaryText(String completed, String created, String delayed) {
        String str = "完成了" + completed + "个任务，新增" + created + "个任务，有" + delayed + "个任务变为逾期。";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        // indexOf finds the completed number because only the three-character prefix "完成了" comes
        // before it. With completed "3", the span covers index 3 to 4.
        int i = str.indexOf(completed);
        StringUtils.highlight(getResources().getColor(R.color.project_statistic_22),
                str, i, i + completed.length());
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_22)),
                i, i + completed.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // lastIndexOf is used because the delayed number is the last number in the sentence and
        // could equal an earlier count. With completed "2", created "5", delayed "2", indexOf
        // would find the completed "2" instead.
        i = str.lastIndexOf(delayed);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.project_statistic_11)),
                i, i + delayed.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        project_statistic_txt.setText(spannableString);
    }

    /**
     * The button label is a format string filled with the number of selected charts.
     */
    protected void updateOkButtonText() {
        okBtn.setText(getString(R.string.choose_file_submit, selectedChartIndexes.size()));
    }


    @Override
    public void onBackPressed() {
        // In share mode Back closes the panel instead of leaving the screen; either visible panel
        // counts as share mode.
        if (llShare.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE) {
            llShare.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            commentLayoutLine.setVisibility(View.GONE);
            setCheckBoxesVisibility(View.GONE);
            etContent.setText("");

            // Checking and then unchecking select-all makes its listener run both ways over the
            // chart boxes. A single setChecked(false) would not fire if the box was already
            // unchecked, and the selection would remain.
            cbAllSelect.setChecked(true);
            cbAllSelect.setChecked(false);

            // Rebuilding the menu brings the share item back, since it was hidden directly when
            // share mode started.
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be bound before initListeners and the chart styling, which use the
        // bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_statistical_layout);
        ButterKnife.bind(this);
        // Registration here is matched by unregister in onDestroy; in between, onEvent receives
        // WeiXinEvent posts.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("项目统计");
        initListeners();
        // getLongExtra returns 0 when the id was not passed as a long.
        projectId = getIntent().getLongExtra("projectId", 0);
        title = getIntent().getStringExtra("title");
        // For a deep link, the id may arrive as text, such as "42", which is converted to 42. The
        // string is tried only when the long lookup gave 0.
        if (projectId == 0 && getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String id = getIntent().getStringExtra("projectId");
            if (!TextUtils.isEmpty(id)) {
                projectId = StringUtils.toLong(id);
            }
        }

        //初始化饼状图
        ChartDataUtil.stylePieChart(completeChart);
        ChartDataUtil.stylePieChart(expir_chart);
        ChartDataUtil.stylePieChart(priority_piechart);
        ChartDataUtil.stylePieChart(distribution_piechart);
        //初始化线形图
        ChartDataUtil.styleSparklineChart(doingLineChart);

        //初始化项目看板、成员任务
        ChartDataUtil.styleBarChart(barChart);
        ChartDataUtil.styleBarChart(horizontalBarChart);

        // Only these views and the three section layouts below get the shared listener; its id
        // branches match exactly this set.
        completeChart.setOnClickListener(clickListener);
        expir_chart.setOnClickListener(clickListener);

        distribution_piechart.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);

        findViewById(R.id.ll_customer_status).setOnClickListener(clickListener);
        findViewById(R.id.ll_opportunity).setOnClickListener(clickListener);
        findViewById(R.id.ll_contract_amount).setOnClickListener(clickListener);
        priority_piechart.setOnClickListener(clickListener);


        // Both requests start at once and finish independently; the share item can appear before
        // the charts are drawn.
        loadStatistics();
        loadForwardPermission();
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the item's visibility always follows
     * hasSharePermission at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_share_menu, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        // Hidden until permission is confirmed true.
        shareMenuItem.setVisible(hasSharePermission);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity is destroyed stops events reaching it afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Exits share mode the same way Back does: it hides the panels, clears the note and selection,
     * and rebuilds the menu. A null event is ignored.
     */
    public void onEvent(WeiXinEvent event) {
        if (event == null) {
            return;
        }
        llShare.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        commentLayoutLine.setVisibility(View.GONE);
        etContent.setText("");
        setCheckBoxesVisibility(View.GONE);

        // The same on-then-off toggle as in onBackPressed forces the select-all listener to run
        // even when the box is already unchecked.
        cbAllSelect.setChecked(true);
        cbAllSelect.setChecked(false);

        invalidateOptionsMenu();

    }

    /**
     * Only the share item has an action here; it shows the panel, note area and checkboxes, which
     * puts the click listener into share mode.
     */
    @Override
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            llShare.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            commentLayoutLine.setVisibility(View.VISIBLE);
            // The item is hidden directly; leaving share mode later restores it by rebuilding the
            // menu.
            shareMenuItem.setVisible(false);
            setCheckBoxesVisibility(View.VISIBLE);
        }
        // Returns true for every item, including ones this screen does not act on.
        return true;
    }
}
