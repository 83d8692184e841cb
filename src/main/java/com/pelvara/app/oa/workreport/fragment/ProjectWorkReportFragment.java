/*
 * Shows work hours reported on projects as a paged table. Each project-task row lists its
 * reporting users, with each user's regular and overtime hours per day. applyFilters and
 * setSelectedTasks update the task, day, user and project state and reset offset to 0, and
 * onRefreshData posts that state to workHours/projectWorkhours. renderTable copies each user's
 * daily entries into named fields the columns bind to, then replaces the table on the first page
 * or appends later pages, moving offset forward by the rows received. The fragment casts its
 * activity to WorkReportManagerActivity for the loading dialog and for reloading project and task
 * choices.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.ArrayColumn;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.count.StringCountFormat;
import com.bin.david.form.data.table.TableData;
import com.pelvara.app.oa.chat.util.TimeUtils;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.Model.WorkReportModel;
import com.pelvara.app.oa.workreport.Model.WorkloadBean;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectWorkReportFragment extends WorkReportBaseFragment {
    /**
     * Tasks whose ids go into taskId; an empty list sends an empty array.
     */
    private List<MutiSelectModel> selectedTasks = new ArrayList<>();
    /**
     * Days sent as singleDay; kept until a filter brings a non-empty selection.
     */
    private ArrayList<DayInfo> selectedDays = new ArrayList<>();
    /**
     * Ids from the "workloadMen" filter, sent as strings in userId; null or empty sends an empty
     * array.
     */
    private Long[] userIds;
    /**
     * Rows already shown and the next request's offset; 0 means the next response replaces the
     * table.
     */
    private int offset;
    /**
     * Project from the "project" filter; empty or "0" means applyFilters does not fetch.
     */
    private String projectId;
    // 内容单元格的背景色
    private int boyBackGroundColor = Color.WHITE;

    /**
     * Filters are read in list order, so a projectId set by an earlier "project" filter can be
     * blanked by an emptied "task" filter later in the same list.
     */
    public void applyFilters(List<ProjectFilter> filters) {
        int emptyNumber = 0;
        for (ProjectFilter filter : filters) {
            if (TextUtils.equals(filter.keyName, "project")) {
                this.projectId = filter.value;
            }
            // A filter with no days leaves the earlier day choice as it is.
            if (!CollectionUtils.isEmpty(filter.selectDays)) {
                this.selectedDays = filter.selectDays;
            }
            if (TextUtils.equals(filter.keyName, "task")) {
                this.selectedTasks.clear();
                for (MutiSelectModel item : filter.selectedItems) {
                    if (item.getId() != null) {
                        this.selectedTasks.add(item);
                    }
                }
            }
            if (TextUtils.equals(filter.keyName, "workloadMen")) {
                // Stored as given; null principalIds here makes the request send no user ids.
                this.userIds = filter.principalIds;
            }
            // Counts null-valued filters; four of them is taken below as every filter cleared.
            if (filter.value == null) {
                emptyNumber++;
            }

            if (TextUtils.equals(filter.keyName, "task")) {
                // Emptying the task filter reloads the task choices for the current project and
                // blanks projectId, so the fetch below is skipped unless a later "project" filter
                // sets it again.
                if (isEmptyValue(filter.value)) {
                    if (!TextUtils.isEmpty(projectId)) {
                        ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId(projectId);
                        this.projectId = "";
                    }
                }
            }
        }
        // Any fetch after a filter change begins at the first page.
        this.offset = 0;

        // Nothing is fetched here; the activity clears its task choices and reloads every project.
        if (emptyNumber == 4) { // 4个过滤器为空
            ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId("");
            ((WorkReportManagerActivity) getActivity()).getAllProjectData();
        } else {
            // Fetches only for a project other than empty or "0", showing the dialog that both
            // callbacks dismiss.
            if (!TextUtils.isEmpty(projectId)) {
                if (TextUtils.equals("0", projectId)) {
                    // 0 不请求
                } else {
                    ((WorkReportManagerActivity) getActivity()).showDialog();
                    onRefreshData();
                }
            }
        }
    }

    @Override
    public void setupTable() {
        super.setupTable();
        // Every content cell gets the same color, whatever its CellInfo holds.
        table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                return boyBackGroundColor;
            }
        });
    }

    /**
     * The caller's list is stored as is, so a later clear() in applyFilters empties it. offset is
     * reset, so the response replaces the table.
     */
    public void setSelectedTasks(List<MutiSelectModel> selectedTasks) {
        this.selectedTasks = selectedTasks;
        this.offset = 0;
        onRefreshData();
    }

    @Override
    public void onRefreshData() {
        // The body has the shape
        // {"limit":20,"offset":n,"taskId":[...],"date":{"singleDay":[...]},"userId":[...]}; with
        // offset 20 it asks for rows 21 to 40.
        JSONObject params = new JSONObject();
        try {
            params.put("limit", 20);
            params.put("offset", offset);

            JSONArray taskIds = new JSONArray();
            if (!CollectionUtils.isEmpty(selectedTasks)) {
                for (MutiSelectModel item : selectedTasks) {
                    taskIds.put(item.getId());
                }
            }
            params.put("taskId", taskIds);

            JSONObject date = new JSONObject();
            JSONArray singleDays = new JSONArray();
            if (!CollectionUtils.isEmpty(selectedDays)) {
                for (DayInfo day : selectedDays) {
                    String lable = day.getLable();
                    // A label Y年M月D日 becomes Y-M-D: the year and month marks turn into "-" and the
                    // day mark is removed.
                    singleDays.put(lable.replace("年", "-").replace("月", "-").replace("日", ""));
                }
            } else {
                // Without selected days, the dates TimeUtils.getPastFromNow(7) returns are sent
                // instead.
                List<String> dateList = TimeUtils.getPastFromNow(7);
                for (String date_str : dateList) {
                    singleDays.put(date_str);
                }
            }
            date.put("singleDay", singleDays);
            params.put("date", date);

            // 人员
            JSONArray personIds = new JSONArray();
            if (userIds != null && userIds.length > 0) {
                for (Long id : userIds) {
                    // Each Long is sent as its decimal string, so 42 goes out as "42".
                    personIds.put(String.valueOf(id.longValue()));
                }
            }
            params.put("userId", personIds);
        } catch (JSONException e) {
            // Only logged; the request below still goes out with the fields put before the
            // failure.
            e.printStackTrace();
        }

        PelvaraRestClient.post("workHours/projectWorkhours").body(params.toString()).execute(new WbgResponseCallback<WbgResponse<WorkReportModel>>() {
            @Override
            public void onFinish() {
                // Called after success or failure to stop the load-more indicator.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(WbgResponse<WorkReportModel> response) {
                // Rendering runs before the dialog is dismissed, and renderTable advances offset,
                // which the visibility checks below read.
                if (response.data != null) {
                    renderTable(response.data);
                }
                if (getActivity() != null) {
                    ((WorkReportManagerActivity) getActivity()).dismissDialog();
                }
                int visibility;
                // After a non-empty first page, offset is already above 0, so the empty view hides
                // and the table shows. An empty first page leaves offset at 0 and shows only the
                // empty view, while an empty later page keeps the table.
                visibility = (offset == 0 && (response.data == null || CollectionUtils.isEmpty(response.data.projectDetail))) ?
                        View.VISIBLE : View.GONE;
                emptyView.setVisibility(visibility);
                visibility = (offset != 0 || (response.data != null && !CollectionUtils.isEmpty(response.data.projectDetail)) ?
                        View.VISIBLE : View.GONE);
                table.setVisibility(visibility);
            }

            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
                if (getActivity() != null) {
                    ((WorkReportManagerActivity) getActivity()).dismissDialog();
                }
            }
        });
    }

    /**
     * Each row carries a userWorkload list. Each user entry's workload list is copied into its
     * workloadBean0 to workloadBean13 fields so column paths can reach them by name; entries past
     * index 13 are not copied.
     */
    public void renderTable(WorkReportModel model) {
        if (model == null || CollectionUtils.isEmpty(model.projectDetail)) {
            return;
        }
        List<ProjectDetailBean> models = model.projectDetail;
        truncateNames(models);

        for (int i = 0; i < models.size(); i++) {
            for (int j = 0; j < models.get(i).userWorkload.size(); j++) {
                for (int k = 0; k < models.get(i).userWorkload.get(j).getWorkload().size(); k++) {
                    if (k == 0) {
                        models.get(i).userWorkload.get(j).workloadBean0 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 1) {
                        models.get(i).userWorkload.get(j).workloadBean1 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 2) {
                        models.get(i).userWorkload.get(j).workloadBean2 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 3) {
                        models.get(i).userWorkload.get(j).workloadBean3 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 4) {
                        models.get(i).userWorkload.get(j).workloadBean4 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 5) {
                        models.get(i).userWorkload.get(j).workloadBean5 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 6) {
                        models.get(i).userWorkload.get(j).workloadBean6 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 7) {
                        models.get(i).userWorkload.get(j).workloadBean7 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 8) {
                        models.get(i).userWorkload.get(j).workloadBean8 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 9) {
                        models.get(i).userWorkload.get(j).workloadBean9 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 10) {
                        models.get(i).userWorkload.get(j).workloadBean10 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 11) {
                        models.get(i).userWorkload.get(j).workloadBean11 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 12) {
                        models.get(i).userWorkload.get(j).workloadBean12 = models.get(i).userWorkload.get(j).workload.get(k);
                    } else if (k == 13) {
                        models.get(i).userWorkload.get(j).workloadBean13 = models.get(i).userWorkload.get(j).workload.get(k);
                    }
                }
            }
        }

        Column<String> projectColumn = new Column<>("项目名称", "projectName");
        projectColumn.setFixed(true);
        projectColumn.setCountFormat(createCountFormat("总计："));
        Column taskColumn = new Column<>("任务名称", "taskName");
        taskColumn.setFixed(true);
        taskColumn.setCountFormat(createCountFormat("- -"));
        // Planned and approved hours per row, each summed into the summary row.
        final Column predictWorkloadColumn = new Column("预计工作量(小时)", "predictWorkload");
        predictWorkloadColumn.setAutoCount(true);
        predictWorkloadColumn.setCountFormat(createStringCountFormat(predictWorkloadColumn));
        final Column confirmWorkloadColumn = new Column("已审批通过工作量(小时)", "confirmWorkload");
        confirmWorkloadColumn.setAutoCount(true);
        confirmWorkloadColumn.setCountFormat(createStringCountFormat(confirmWorkloadColumn));
        // ArrayColumn reads userName from each element of userWorkload, so a row shows one entry
        // per reporting user; the anonymous StringCountFormat adds no overrides.
        ArrayColumn userColumn = new ArrayColumn("报工人", "userWorkload.userName");
        userColumn.setAutoCount(true);
        userColumn.setCountFormat(new StringCountFormat<String>(userColumn) {
        });

        List<Column> columnList = new ArrayList<>();
        columnList.add(projectColumn);
        columnList.add(taskColumn);
        columnList.add(predictWorkloadColumn);
        columnList.add(confirmWorkloadColumn);
        columnList.add(userColumn);

        // Date headers come from the first row's first user entry: one column per workload entry,
        // titled by formatDateWithWeek of its startDate and bound to userWorkload.workloadBean0,
        // userWorkload.workloadBean1 and so on.
        for (int i = 0; i < models.get(0).userWorkload.get(0).getWorkload().size(); i++) {
            Column column = createWorkloadColumn(formatDateWithWeek(((WorkloadBean) models.get(0).userWorkload.get(0).getWorkload().get(i)).startDate), "userWorkload.workloadBean" + i);
            columnList.add(column);
        }
        // Titles here are drawn with custTitleDrawFormat rather than the titleDrawFormat of the
        // personal report.
        final TableData tableData = new TableData("", models, columnList, custTitleDrawFormat);
        tableData.setShowCount(true);

        // Later pages are appended; the first page replaces the table data and redraws.
        if (offset > 0) {
            table.addData(models, true);
        } else {
            table.setTableData(tableData);
            table.invalidate();
        }
        // Moves offset on by this page's row count, counting project rows, not user entries.
        offset += model.projectDetail.size();
    }

    /**
     * Both children are ArrayColumns because their path runs through the userWorkload list. For
     * "userWorkload.workloadBean3" they read userWorkload.workloadBean3.regular and
     * userWorkload.workloadBean3.overtime for each user, and each is summed into the summary row.
     */
    public Column<String> createWorkloadColumn(String date, String fieldName) {
        final Column nameColumn = new ArrayColumn(this.normalHoursLabel, fieldName + ".regular");
        nameColumn.setAutoCount(true);
        nameColumn.setCountFormat(createStringCountFormat(nameColumn));
        final Column ageColumn = new ArrayColumn(this.overtimeHoursLabel, fieldName + ".overtime");
        ageColumn.setAutoCount(true);
        ageColumn.setCountFormat(createStringCountFormat(ageColumn));
        Column fruitsColumn = new Column(date, new Column[]{nameColumn, ageColumn});

        return fruitsColumn;
    }
}
