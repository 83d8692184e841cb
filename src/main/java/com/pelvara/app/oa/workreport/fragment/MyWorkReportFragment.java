/*
 * Shows the current user's reported work hours as a paged table, with a pair of regular and
 * overtime columns for each day. applyFilters and setSelectedTasks update the task, day and
 * project state and reset offset to 0. onRefreshData then posts that state to
 * workHours/myWorkhours. renderTable takes the response and either replaces the table (offset 0)
 * or appends rows, then advances offset by the rows received so the next call asks for the
 * following page. The fragment casts its activity to WorkReportManagerActivity to show dialogs and
 * to reload the project and task choices.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.pelvara.app.oa.chat.util.TimeUtils;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.Model.WorkReportModel;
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

public class MyWorkReportFragment extends WorkReportBaseFragment {
    /**
     * Tasks whose ids are sent as taskId; an empty list sends an empty array.
     */
    private List<MutiSelectModel> selectedTasks = new ArrayList<>();
    /**
     * Days sent as singleDay; when empty, onRefreshData sends the list from
     * TimeUtils.getPastFromNow(7) instead.
     */
    private ArrayList<DayInfo> selectedDays = new ArrayList<>();
    /**
     * Rows already shown, sent as the request offset; renderTable adds each page's row count, and
     * 0 means the next response replaces the table.
     */
    private int offset;
    /**
     * Project from the "project" filter; an empty value or "0" stops applyFilters from fetching.
     */
    private String projectId;

    /**
     * Filters are read in list order, so a projectId set by an earlier "project" filter can be
     * blanked by a later emptied "task" filter in the same pass.
     */
    public void applyFilters(List<ProjectFilter> filters) {
        int emptyNumber = 0;
        for (ProjectFilter filter : filters) {
            if (TextUtils.equals(filter.keyName, "project")) {
                this.projectId = filter.value;
            }
            // Only a non-empty day selection replaces selectedDays; a filter with no days keeps
            // the earlier choice.
            if (!CollectionUtils.isEmpty(filter.selectDays)) {
                this.selectedDays = filter.selectDays;
            }
            if (TextUtils.equals(filter.keyName, "task")) {
                this.selectedTasks.clear();
                for (MutiSelectModel item : filter.selectedItems) {
                    // Items without an id are dropped, so they never reach the taskId array.
                    if (item.getId() != null) {
                        this.selectedTasks.add(item);
                    }
                }
            }
            // Counts null-valued filters; the count decides below whether every filter was
            // cleared.
            if (filter.value == null) {
                emptyNumber++;
            }

            if (TextUtils.equals(filter.keyName, "task")) {
                if (isEmptyValue(filter.value)) {//移除task过滤器，必须修改task数据
                    // Reloads the task choices for the current project, then blanks projectId, so
                    // the fetch at the end is skipped unless a later "project" filter sets it
                    // again.
                    if (!TextUtils.isEmpty(projectId)) {
                        ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId(projectId);
                        this.projectId = "";
                    }
                }
            }
        }

        // Any fetch after a filter change starts again at the first page.
        this.offset = 0;

        // With three null-valued filters nothing is fetched; only the activity's project and task
        // choices are reset.
        if (emptyNumber == 3) {//过滤器都清空
            ((WorkReportManagerActivity) getActivity()).getTaskDataByProjectId("");//清空task数据
            ((WorkReportManagerActivity) getActivity()).getAllProjectData();//过滤器都清空,必须修改project数据
        } else {
            // Fetches only for a project other than empty or "0", showing the loading dialog
            // first; onSuccess and onError dismiss it.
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

    /**
     * offset is reset here, so the response replaces the table rather than being appended to the
     * earlier pages.
     */
    public void setSelectedTasks(List<MutiSelectModel> selectedTasks) {
        // The caller's list is kept, not copied, so the clear() in applyFilters empties it too.
        this.selectedTasks = selectedTasks;
        this.offset = 0;
        onRefreshData();
    }

    @Override
    public void onRefreshData() {
        // The body has the shape
        // {"limit":20,"offset":n,"taskId":[...],"date":{"singleDay":[...]}}; with offset 40 it
        // asks for the third page of 20 rows.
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
                    // A label of the form Y年M月D日 becomes Y-M-D: the year and month marks turn into
                    // "-" and the day mark is dropped.
                    singleDays.put(lable.replace("年", "-").replace("月", "-").replace("日", ""));
                }
            } else {
                List<String> dateList = TimeUtils.getPastFromNow(7);
                for (String date_str : dateList) {
                    singleDays.put(date_str);
                }
            }

            date.put("singleDay", singleDays);

            params.put("date", date);
        } catch (JSONException e) {
            // A JSON error is only logged; the request below still goes out with the fields put
            // before it.
            e.printStackTrace();
        }
        PelvaraRestClient.post("workHours/myWorkhours").body(params.toString()).execute(new WbgResponseCallback<WbgResponse<WorkReportModel>>() {
            @Override
            public void onFinish() {
                // Runs after both success and failure and ends the load-more indicator.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(WbgResponse<WorkReportModel> response) {
                if (getActivity() != null) {
                    ((WorkReportManagerActivity) getActivity()).dismissDialog();
                }
                if (response.data != null) {
                    renderTable(response.data);
                }
                int visibility;
                // renderTable has already added the row count to offset. After a first page of 20
                // rows, offset is 20, so the empty view hides and the table shows. Only an empty
                // first page leaves offset at 0 and shows the empty view; an empty later page
                // keeps the table visible.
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
     * Columns bind to fields by name, so each row's workload list is first copied into the fields
     * workloadBean0 to workloadBean13; entries past index 13 are not copied.
     */
    public void renderTable(WorkReportModel model) {
        if (model == null || CollectionUtils.isEmpty(model.projectDetail)) {
            return;
        }
        List<ProjectDetailBean> models = model.projectDetail;
        truncateNames(models);

        for (int i = 0; i < models.size(); i++) {
            for (int j = 0; j < models.get(i).workload.size(); j++) {
                if (j == 0) {
                    models.get(i).workloadBean0 = models.get(i).workload.get(j);
                } else if (j == 1) {
                    models.get(i).workloadBean1 = models.get(i).workload.get(j);
                } else if (j == 2) {
                    models.get(i).workloadBean2 = models.get(i).workload.get(j);
                } else if (j == 3) {
                    models.get(i).workloadBean3 = models.get(i).workload.get(j);
                } else if (j == 4) {
                    models.get(i).workloadBean4 = models.get(i).workload.get(j);
                } else if (j == 5) {
                    models.get(i).workloadBean5 = models.get(i).workload.get(j);
                } else if (j == 6) {
                    models.get(i).workloadBean6 = models.get(i).workload.get(j);
                } else if (j == 7) {
                    models.get(i).workloadBean7 = models.get(i).workload.get(j);
                } else if (j == 8) {
                    models.get(i).workloadBean8 = models.get(i).workload.get(j);
                } else if (j == 9) {
                    models.get(i).workloadBean9 = models.get(i).workload.get(j);
                } else if (j == 10) {
                    models.get(i).workloadBean10 = models.get(i).workload.get(j);
                } else if (j == 11) {
                    models.get(i).workloadBean11 = models.get(i).workload.get(j);
                } else if (j == 12) {
                    models.get(i).workloadBean12 = models.get(i).workload.get(j);
                } else if (j == 13) {
                    models.get(i).workloadBean13 = models.get(i).workload.get(j);
                }
            }

        }

        Column<String> column1 = new Column<>("项目名称", "projectName");
        column1.setFixed(true);
        column1.setCountFormat(createCountFormat("总计："));

        Column<String> column2 = new Column<>("任务名称", "taskName");
        column2.setFixed(true);
        column2.setCountFormat(createCountFormat("- -"));

        List<Column> columnList = new ArrayList<>();
        columnList.add(column1);
        columnList.add(column2);


        // Adds one date column per workload entry of the first row, titled by formatDateWithWeek
        // of its startDate and bound to workloadBean0, workloadBean1 and so on, in list order.
        for (int i = 0; i < models.get(0).workload.size(); i++) {
            Column column = createWorkloadColumn(formatDateWithWeek(models.get(0).workload.get(i).startDate), "workloadBean" + i);
            columnList.add(column);
        }
        TableData tableData = new TableData("", models, columnList, titleDrawFormat);
        // The summary row shows the texts set above in its first two cells and the column sums in
        // its hour cells.
        tableData.setShowCount(true);

        // Later pages are appended to the existing rows; the first page replaces the table data
        // and redraws it.
        if (offset > 0) {
            table.addData(models, true);
        } else {
            table.setTableData(tableData);
            table.invalidate();
        }
        // Advances by this page's row count, which onSuccess then reads to choose visibility.
        offset += model.projectDetail.size();
    }

    /**
     * Builds a date header over two child columns, each summed into the summary row; for
     * "workloadBean2" the children read workloadBean2.regular and workloadBean2.overtime.
     */
    public Column<String> createWorkloadColumn(String date, String fieldName) {
        final Column nameColumn = new Column(this.normalHoursLabel, fieldName + ".regular");
        nameColumn.setAutoCount(true);
        nameColumn.setCountFormat(createStringCountFormat(nameColumn));
        final Column ageColumn = new Column(this.overtimeHoursLabel, fieldName + ".overtime");
        ageColumn.setAutoCount(true);
        ageColumn.setCountFormat(createStringCountFormat(ageColumn));
        Column fruitsColumn = new Column(date, new Column[]{nameColumn, ageColumn});

        return fruitsColumn;
    }
}
