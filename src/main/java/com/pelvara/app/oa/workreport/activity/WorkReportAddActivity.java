/*
 * Screen for creating, editing or copying a work report: the user picks days, one project and that
 * project's tasks with per-day normal and overtime hours, and the result is sent to the server as
 * the properties of a form. Launch extras set the mode and may carry a prefilled form model, which
 * is bound at once and then replaced by the definition fetched in loadOptions. Child screens
 * report back over EventBus with day toggles, project picks, edited tasks and status changes.
 * These handlers share the selectedDays map, the project field, the adapter's task list, taskIds
 * and editTaskIndex. A report is sent from the OK menu item, guarded by a one-second repeat check,
 * or from the save choice in the back dialog.
 */
package com.pelvara.app.oa.workreport.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.workreport.Model.report.DateTimeModel;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectTimeEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectTaskAdapter;
import com.pelvara.app.oa.workreport.event.OnTaskEvent;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarUtil;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkReportAddActivity extends BaseActivity {

    /**
     * Intent extra keys. INTENT_TYPE carries one of SUBMIT, EDIT or COPY, and INTENT_WORK_REPORT
     * carries a serialised ApprovalOptionsModel used as prefill.
     */
    public static final String INTENT_FORM_ID = "form_id";
    public static final String INTENT_OPTONS = "_options";
    public static final String INTENT_WORK_REPORT = "work_report";
    /**
     * SUBMIT and COPY both create a new report with a POST at submit time, while EDIT updates
     * formId with a PUT.
     */
    public static final int SUBMIT = 0;
    public static final int EDIT = 1;
    public static final int COPY = 2;
    public static final String INTENT_TYPE = "_type";
    /**
     * Opens a copy of an existing report, prefilled from its first category. No form id is passed,
     * so submitting creates a new report. It returns without doing anything when the report or its
     * first category is missing.
     */
    public static void copyWorkReport(Context context, ApprovalDetailModel report) {
        if (report == null || report.categories == null || report.categories.isEmpty() || report.categories.get(0) == null) {
            return;
        }
        Intent intent = new Intent(context , WorkReportAddActivity.class);
        intent.putExtra(INTENT_OPTONS, report.type);
        intent.putExtra(INTENT_TYPE, COPY);
        intent.putExtra(INTENT_WORK_REPORT, report.categories.get(0));
        context.startActivity(intent);
    }

    /**
     * Opens an existing report for editing. It expects model.categories to hold at least one
     * entry, because the first one becomes the prefill.
     */
    public static void navWorkReportActivity(Context context, ApprovalDetailModel model){
        Intent intent = new Intent(context, WorkReportAddActivity.class);
        intent.putExtra(INTENT_FORM_ID, model.getId());
        intent.putExtra(INTENT_OPTONS, model.type);
        intent.putExtra(INTENT_TYPE, EDIT);
        intent.putExtra(INTENT_WORK_REPORT, model.categories.get(0));
        context.startActivity(intent);
    }

    /**
     * tvWorkTime, tvWorkProject and tvProjectPerson are written by refreshSelectedDays and
     * showProjectInfo, and tvNormalTime and tvOverTime by setTotalTime.
     */
    @BindView(R.id.tv_oppo_num_hint)        TextView tvName;
    @BindView(R.id.tabMode)                 View center;
    @BindView(R.id.custom_title) TextView tvTotal;
    @BindView(2131759459) TextView tvWorkTime;
    @BindView(2131759457) TextView tvWorkType;
    @BindView(2131759461) TextView tvWorkProject;
    @BindView(2131759462) LinearLayout layoutProjectPerson;
    @BindView(2131759440) TextView tvProjectPerson;
    @BindView(2131759441) TextView tvNormal;
    @BindView(2131759442) TextView tvNormalTime;
    @BindView(2131759443) TextView tvOver;
    @BindView(2131759444) TextView tvOverTime;
    @BindView(R.id.layout_audio_view) RecyclerView recycler;

    /**
     * Set by the back dialog's save choice, so that onSubmitResult shows a toast and closes the
     * screen instead of opening the approval screen.
     */
    private boolean saveOnly = false;
    /**
     * Time of the last accepted OK tap, used for the 1000 ms repeat guard in
     * onOptionsItemSelected.
     */
    private long lastClickTime;
    private SelectTaskAdapter taskAdapter;
    /**
     * Starts from the launch extra and can switch to EDIT later through a StatusEvent.
     */
    private int mode = SUBMIT;
    /**
     * Form definition whose children drive both parsing and submission. It comes from the intent
     * first, then is replaced by the loadOptions response.
     */
    protected ApprovalOptionsModel options;
    /**
     * Target id for both the PUT in updateReport and the DELETE in deleteReport.
     */
    private String formId;
    /**
     * Equals EDIT only when the screen was launched in EDIT mode, and stays 0 (SUBMIT) otherwise.
     * This lets the back dialog tell a launched edit apart from a report that became EDIT later.
     */
    protected int editing = 0;
    /**
     * Passed on to WorkReportTaskActivity with every task launch.
     */
    private boolean required; // 对应了 options required 属性

    /**
     * Local copy of the days selected in the SelectTime singleton, keyed by the day label. It is
     * rebuilt only by refreshSelectedDays.
     */
    private Map<String, DayInfo> selectedDays = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any event can arrive and unregistered in onDestroy, so the onEvent
        // handlers below only run while the screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_report_add);
        ButterKnife.bind(this);
        initToolbar();
        tvName.setText(Account.getInstance().getUserName());
        setupRecyclerView();

        // Only edit launches carry a form id.
        if (getIntent().hasExtra(INTENT_FORM_ID)) {
            formId = getIntent().getStringExtra(INTENT_FORM_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            mode = getIntent().getIntExtra(INTENT_TYPE, SUBMIT);
            if (mode == EDIT) {
                editing = EDIT;
            }
        }
        // A prefill is bound right away so values appear before the network reply. Without one,
        // today and the two days before it are preselected.
        if (getIntent().hasExtra(INTENT_WORK_REPORT)) {
            options = (ApprovalOptionsModel)getIntent().getSerializableExtra(INTENT_WORK_REPORT);
            bindOptions();
        }else{
            initDefaultDays();
        }
        // Runs for every mode. In EDIT and COPY mode the URL is built from options.getId(), so
        // those launches need INTENT_WORK_REPORT.
        loadOptions();
    }

    private void setupRecyclerView() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new SelectTaskAdapter(this);
        recycler.setAdapter(taskAdapter);
        // Opens the task editor for an existing row. editTaskIndex is set after the launch call,
        // and the edited task comes back later as an OnTaskEvent, which then replaces this row
        // instead of appending a new one.
        taskAdapter.setOnItemClickListener(new SelectTaskAdapter.OnClickListener() {
            @Override
            public void onItemClick(WorkTaskEntity task, int position) {
                WorkReportTaskActivity.runActivity(WorkReportAddActivity.this,
                        project.getId(), task.getId(),
                        (ArrayList<WorkTaskTimeEntity>) task.getWorkTaskTimes(),
                        taskIds, required);
                editTaskIndex = position;
            }
        });
        // Deletes a task after confirmation. updateTotals runs afterwards so that both the shown
        // totals and taskIds drop the removed task.
        taskAdapter.setOnItemLongClickListener(new SelectTaskAdapter.OnLongClickListener() {
            @Override
            public void onItemLongClick(final WorkTaskEntity task) {
                new AlertDialog.Builder(WorkReportAddActivity.this)
                        .setTitle("删除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                taskAdapter.removeTask(task);
                                updateTotals(taskAdapter.getTasks());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Clears the SelectTime singleton and toggles three consecutive days ending today. Because the
     * set was just cleared and the days differ, each toggle adds a day.
     */
    private void initDefaultDays(){
        SelectTime.getInstance().getSelectedDays().clear();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // The day type comes from CalendarUtil and is lowered by one per earlier day.
        int dayType = CalendarUtil.getDayValues(year, month, day)[1];

        for(int i = 0; i < 3; i++){
            // When the count reaches zero, setting DATE to 0 on a lenient Calendar moves it to the
            // last day of the previous month. For example, on the 2nd the loop selects the 2nd,
            // the 1st, and then that previous month's last day.
            if(day <= 0){
                // 跨月时取上个月最后一天
                c.set(Calendar.DATE, 0);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DATE);
                dayType = CalendarUtil.getDayValues(year, month, day)[2];
            }
            SelectTime.getInstance().getSelectedDays()
                    .toggle(new DayInfo(new CalendarInfo(year, month, day), dayType));
            dayType -= 1;
            day -= 1;
        }
        // Copies the new selection into selectedDays and the time label.
        refreshSelectedDays();
    }

    /**
     * Fetches the form definition, from a fixed path for new reports or by the option id
     * otherwise. On success it replaces options and binds again, which can reapply the project and
     * tasks. For the three listed error codes a blocking dialog closes the screen, and for other
     * codes only the progress dialog is dismissed.
     */
    private void loadOptions() {
        PelvaraRestClient.get(mode == SUBMIT ? "options/work_report?depth=2" : String.format("options/%s?depth=2", options.getId()))
                .tag(this).execute(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                super.onSuccess(response);
                dismissDialog();
                options = response.data;
                bindOptions();
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                dismissDialog();
                if("30512".equals(code) || "30511".equals(code) || "30510".equals(code)){
                    showErrorDialog(message);
                }
            }
        });
    }

    /**
     * Sets the title and parses the child fields. With null options nothing changes.
     */
    protected void bindOptions() {
        if (options != null) {
            setTitle(options.getName());
            parseOptionValues(options.getChildren());
        }
    }

    /**
     * Walks the form's child fields. reportWorkList supplies the required flag and the saved
     * project with its tasks, and workReportSelect supplies the saved dates. Children of other
     * types are skipped.
     */
    private Boolean parseOptionValues(List<ApprovalOptionsModel> items) {
        for (ApprovalOptionsModel options : items) {
            if ("reportWorkList".equals(options.getType())) {

                // If the key is absent, the previous value of required is kept. The cast expects a
                // Boolean value.
                if (options.properties.containsKey("required")) {
                    required = (boolean) options.properties.get("required");
                }

                if (options.getValue() != null) {
                    // The value is written to JSON and read back so that the generic value becomes
                    // typed WorkTimeEntity objects.
                    String items1 = Convert.toJson(options.getValue());
                    ArrayList<WorkTimeEntity> workTimes = Convert.fromJson(items1,
                            new TypeToken<ArrayList<WorkTimeEntity>>() {
                            }.getType());
                    // Only the first project of the first work time is shown; any others in the
                    // value are ignored, and an empty value shows none.
                    if (workTimes.isEmpty()) {
                        continue;
                    }
                    WorkProjectEntity workProjectEntity = workTimes.get(0).getWorkProjects().get(0);
                    applyProject(workProjectEntity);
                }
            } else if ("workReportSelect".equals(options.getType())) {
                if (options.getValue() != null) {
                    String items1 = Convert.toJson(options.getValue());
                    // The same JSON round trip produces a DateTimeModel whose dates are epoch
                    // milliseconds.
                    DateTimeModel model = Convert.fromJson(items1, new TypeToken<DateTimeModel>() {}.getType());
                    selectDates(model.getDates());
                }
            }
        }
        return false;
    }

    /**
     * Shows a saved project: its details are fetched asynchronously for the name and leaders,
     * while its tasks replace the adapter data and the totals at once. Null tasks become an empty
     * list, so the totals show zero.
     */
    protected void applyProject(WorkProjectEntity project) {
        if (project != null) {
            loadProject(project.getId());
            List<WorkTaskEntity> tasks = project.getWorkTask();
            if(tasks == null ) tasks = new ArrayList<>();

            taskAdapter.updateData(tasks, true);
            updateTotals(tasks);
        }
    }

    /**
     * Project currently chosen, or null before any choice. Both adding a task and submitting
     * require it.
     */
    private IdName project;
    /**
     * Loads the project by id and stores its id, title and leaders. Success with null data leaves
     * project unchanged. An error only shows a toast, and the progress dialog is dismissed in
     * every case.
     */
    private void loadProject(String projectId) {
        PelvaraRestClient.get(String.format("project/projects/%s", projectId))
                .execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                ProjectModel data = response.data;
                if (null != data) {
                    // The numeric id is turned into a string so it can be compared with event ids
                    // through TextUtils.equals in onEvent(OnSimpleIdNameEvent).
                    project = new IdName(""+data.id, data.title, data.leadersInfo);
                    showProjectInfo();
                }
                dismissDialog();

            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                dismissDialog();
            }
        });
    }

    /**
     * Replaces the singleton's selection with the given timestamps, then refreshes selectedDays
     * and the label.
     */
    private void selectDates(List<Long> dates) {
        SelectTime.getInstance().getSelectedDays().clear();
        Calendar c = Calendar.getInstance();
        for(Long dayLong : dates){
            // A single Calendar instance is reused for every date, so year, month and day are read
            // in the device's default time zone.
            c.setTimeInMillis(dayLong);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            int dayType = CalendarUtil.getDayIndex(year, month, day);

            SelectTime.getInstance().getSelectedDays()
                    .toggle(new DayInfo(new CalendarInfo(year, month, day), dayType));
        }
        refreshSelectedDays();
    }

    @OnClick({2131759456, R.id.panelWorkTime, R.id.panelWorkProject, R.id.panelTask})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.panelWorkTime:
                // The chosen days come back as DayInfo events rather than as an activity result.
                startActivity(new Intent(this, WorkReportTimeActivity.class));
                break;
            case R.id.panelWorkProject:
                // The current project id is passed as the preselection. The choice returns as an
                // OnSimpleIdNameEvent of type "projectSelect".
                ApprovalSingleListActivity.runActivity(this, "projectSelect", project == null ? null : project.getId(), null);
                break;
            case R.id.panelTask:
                // An index of -1 marks the coming OnTaskEvent as a new task to append. It is reset
                // here even when a check below stops the launch.
                editTaskIndex = -1;
                if (project == null || TextUtils.isEmpty(project.getId())) {
                    App.showToast("请先选择一个项目");
                    break;
                }
                if(selectedDays == null || selectedDays.isEmpty()){
                    App.showToast("请先选择时间");
                    break;
                }

                // Builds one empty time entry per selected day, titled with the day label, with
                // the date parsed back from that label.
                ArrayList<WorkTaskTimeEntity> workTaskTimeEntities = new ArrayList<>();
                for(Map.Entry<String, DayInfo> day : selectedDays.entrySet()){
                    DayInfo dayInfo = day.getValue();
                    WorkTaskTimeEntity workTaskTimeEntity = new WorkTaskTimeEntity();
                    workTaskTimeEntity.setTitle(dayInfo.getLable());
                    long workDate = DateUtils.parse(dayInfo.getLable(), "yyyy年MM月dd日");
                    workTaskTimeEntity.setWorkDate(workDate);
                    workTaskTimeEntities.add(workTaskTimeEntity);
                }
                // The entries are sorted by title string. Labels use zero-padded fields, so text
                // order matches date order; for example, month "09" sorts before "10".
                Collections.sort(workTaskTimeEntities, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTitles((WorkTaskTimeEntity) o1, (WorkTaskTimeEntity) o2);
                    }

                    public int compareTitles(WorkTaskTimeEntity cl1, WorkTaskTimeEntity cl2) {
                        return cl1.getTitle().compareTo(cl2.getTitle());
                    }
                });
                // taskIds holds the ids of the tasks already present, as rebuilt by updateTotals.
                WorkReportTaskActivity.runActivity(this, project.getId(), null, workTaskTimeEntities, taskIds, required);
                break;
            default:
                break;
        }
    }



    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The OK item's title is replaced every time the menu is prepared.
        MenuItem item = menu.findItem(R.id.action_ok);
        item.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.squarecamera__menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_ok:
                // lastClickTime moves only on an accepted tap. After a tap accepted at t, a tap at
                // t+800 ms is rejected with a toast, and one at t+1200 ms is accepted.
                Calendar c = Calendar.getInstance();
                long timeMillis = c.getTimeInMillis();
                if (timeMillis - lastClickTime > 1000) {
                    lastClickTime = timeMillis;
                    submitReport();
                } else {
                    App.showToast("请勿重复操作");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks days, then project, then tasks, and stops with a toast at the first one missing. It
     * then builds a properties map keyed by child field id and sends it. It needs options to be
     * non-null.
     */
    private void submitReport() {
        if(selectedDays == null || selectedDays.isEmpty()){
            App.showToast("请选择时间");
            return;
        }

        if(project == null || project.getId() == null){
            App.showToast("请选择项目");
            return;
        }

        if(taskAdapter.getTasks() == null || taskAdapter.getTasks().isEmpty()) {
            App.showToast("请选择任务");
            return;
        }

        Map<String,Object> properties = new HashMap<>();
        for (ApprovalOptionsModel valueModel : options.children) {
            if (valueModel.type.equals("workReportSelect")) {
                // Each label is parsed back to epoch milliseconds, and the list is sorted
                // ascending before being stored as a DateTimeModel.
                List<Long> daysEntity = new ArrayList<>(selectedDays.size());
                for(Map.Entry<String, DayInfo> day : selectedDays.entrySet()){
                    daysEntity.add(DateUtils.parse(day.getValue().getLable(), "yyyy年MM月dd日"));
                }
                Collections.sort(daysEntity, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareDates((Long)o1, (Long)o2);
                    }

                    public int compareDates(Long cl1, Long cl2) {
                        return cl1.compareTo(cl2);
                    }
                });
                DateTimeModel dateTimeModel = new DateTimeModel();
                dateTimeModel.setType("0");
                dateTimeModel.setDates(daysEntity);
                properties.put(valueModel.id, dateTimeModel);

            }else if (valueModel.type.equals("reportWorkList")) {

                // Per-day totals are built by position. The first task creates one entry per time
                // entry. Each later task with the same number of entries adds its hours to the
                // entry at the same index. For example, two tasks whose first day has 2 and 3
                // normal hours give a first entry of 5.
                List<WorkProjectTimeEntity> workProjectTimeEntities = new ArrayList<>();
                List<WorkTaskEntity> dataTask = taskAdapter.getTasks();
                for(WorkTaskEntity task : dataTask){
                    List<WorkTaskTimeEntity> workTaskTimes = task.getWorkTaskTimes();
                    for(int i = 0; i < workTaskTimes.size(); i++){
                        WorkTaskTimeEntity timeEntity = workTaskTimes.get(i);
                        if(workProjectTimeEntities.size() == workTaskTimes.size()){
                            WorkProjectTimeEntity projectTimeEntity = workProjectTimeEntities.get(i);
                            // Sums are stored as strings formatted by keepTwoDecimalPlaces; for
                            // example, 1.5 plus 2.25 is stored as 3.75.
                            projectTimeEntity.setNormalTotal(StringUtils.keepTwoDecimalPlaces(projectTimeEntity.getNormalTotalDou() + timeEntity.getNormalDou()));
                            projectTimeEntity.setOverTimeTotal(StringUtils.keepTwoDecimalPlaces(projectTimeEntity.getOverTimeTotalDou() + timeEntity.getOverTimeDou()));
                        }else{
                            WorkProjectTimeEntity projectTimeEntity = new WorkProjectTimeEntity();
                            projectTimeEntity.setNormalTotal(timeEntity.getNormal());
                            projectTimeEntity.setOverTimeTotal(timeEntity.getOverTime());
                            // The work date is stored as the string form of its epoch
                            // milliseconds.
                            projectTimeEntity.setWorkDate(timeEntity.getWorkDate()+"");
                            workProjectTimeEntities.add(projectTimeEntity);
                        }
                    }
                }

                // The payload always holds exactly one work time with one project, which carries
                // every adapter task and the per-day totals.
                WorkProjectEntity workProjectEntity = new WorkProjectEntity();
                workProjectEntity.setId(project.getId());
                workProjectEntity.setName(project.getName());
                workProjectEntity.setWorkTask(dataTask);
                workProjectEntity.setDayWorkTime(workProjectTimeEntities);

                List<WorkProjectEntity> projectEntities = new ArrayList<>();
                projectEntities.add(workProjectEntity);

                WorkTimeEntity workTime = new WorkTimeEntity();
                workTime.setWorkTimeType("0");
                workTime.setWorkProjects(projectEntities);

                List<WorkTimeEntity> workTimeEntities = new ArrayList<>();
                workTimeEntities.add(workTime);

                properties.put(valueModel.id, workTimeEntities);
            }
        }

        // Request body: the form id plus the properties map.
        Map<String,Object> json = new HashMap<>();
        json.put("id", options.getId());
        json.put("properties", properties);

        // With excludeFieldsWithoutExposeAnnotation, Gson writes only the entity fields marked
        // @Expose, while the map keys and values are still written.
        Gson gson = Convert.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation());
        String content = gson.toJson(json);

        // COPY posts like SUBMIT because a copy has no formId of its own.
        if (mode == SUBMIT || COPY == mode)  {
            submitNewReport(content);
        }else if (mode == EDIT) {
            updateReport(content);
        }
    }

    /**
     * POSTs the body to the path named by options.type. onFinish dismisses the progress dialog
     * whether the call succeeds or fails.
     */
    private void submitNewReport(String content) {
        PelvaraRestClient.post(options.type).tag(this).body(content)
                .execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                onSubmitResult(response.data);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * PUTs the body to options.type followed by formId.
     */
    private void updateReport(String content) {
        PelvaraRestClient.put(String.format("%s/%s", options.type, formId)).tag(this).body(content)
                .execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                onSubmitResult(response.data);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * In save-only mode it shows a toast and closes. Otherwise it opens the approval screen for
     * the returned report, or shows a retry toast when the response has no data.
     */
    private void onSubmitResult(ApprovalDetailModel detailModel) {
        if (saveOnly) {
            App.showToast("保存成功");
            finish();
            return;
        }
        if (null != detailModel) {
            WorkReportApprovalActivity.navWorkReportApprovalActivity(this, detailModel);
        } else {
            App.showToast("请稍后再试~");
        }
    }

    /**
     * Runs for every DayInfo posted on the EventBus. The selection must be copied into
     * selectedDays first, because syncTaskTimes aligns each task with that map.
     */
    public void onEvent(DayInfo day) {
            refreshSelectedDays();
            syncTaskTimes();
    }

    /**
     * Flattens the singleton's day groups into selectedDays. Keying by label merges duplicate
     * days, and clearing first drops days that are no longer selected.
     */
    private void refreshSelectedDays(){
        Map<String, List<DayInfo>> sDays = SelectTime.getInstance().getSelectedDays().getDayGroups();
        ArrayList<DayInfo> dayInfos = new ArrayList<>();
        for(Map.Entry<String, List<DayInfo>> days : sDays.entrySet()){
            dayInfos.addAll(days.getValue());
        }

        selectedDays.clear();
        for(DayInfo day : dayInfos){
            selectedDays.put(day.getLable(), day);
        }
        // With no selected day the label is cleared. Otherwise the label shown is whichever day
        // comes first in the map's iteration order, not necessarily the earliest.
        tvWorkTime.setText(dayInfos.isEmpty() ? "" : dayInfos.get(0).getLable() + "...");
    }

    // 让每个任务的工时日期与已选日期保持一致
    private void syncTaskTimes(){
        // For each task, a copy of the selection is made. Existing entries still selected are kept
        // and struck off the copy. Entries for unselected days are removed, and their hours are
        // subtracted from the task's totals. Days left over become new empty entries, and the list
        // is sorted by title. For example, selection {A, B, C} and entries {A, D} end up as A, B,
        // C, with D's hours removed.
        Map<String, DayInfo> diffDays = new HashMap<>();
        List<WorkTaskEntity> taskEntities = taskAdapter.getTasks();
        for(WorkTaskEntity task : taskEntities){
            diffDays.putAll(selectedDays);
            List<WorkTaskTimeEntity> tasks = task.getWorkTaskTimes();

            for (Iterator<WorkTaskTimeEntity> it = tasks.iterator(); it.hasNext(); ) {
                WorkTaskTimeEntity value = it.next();
                if (diffDays.containsKey(value.getTitle())) {
                    diffDays.remove(value.getTitle());
                } else {
                    it.remove();
                    // Totals are written with String.valueOf, not with keepTwoDecimalPlaces.
                    task.setNormalTotal(String.valueOf(task.getNormalTotalDou() - value.getNormalDou()));
                    task.setOverTimeTotal(String.valueOf(task.getOverTimeTotalDou() - value.getOverTimeDou()));
                }
            }

            if (!diffDays.isEmpty()) {
                for (Map.Entry<String, DayInfo> day : diffDays.entrySet()) {
                    DayInfo dayInfo = day.getValue();
                    WorkTaskTimeEntity workTaskTimeEntity = new WorkTaskTimeEntity();
                    workTaskTimeEntity.setTitle(dayInfo.getLable());
                    long workDate = DateUtils.parse(dayInfo.getLable(), "yyyy年MM月dd日");
                    workTaskTimeEntity.setWorkDate(workDate);
                    tasks.add(workTaskTimeEntity);
                }
                Collections.sort(tasks, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTitles((WorkTaskTimeEntity) o1, (WorkTaskTimeEntity) o2);
                    }

                    public int compareTitles(WorkTaskTimeEntity cl1, WorkTaskTimeEntity cl2) {
                        return cl1.getTitle().compareTo(cl2.getTitle());
                    }
                });
            }
            // Cleared so the next task starts from a fresh copy of the selection.
            diffDays.clear();
        }
        // The adapter is refreshed and the grand totals and taskIds are recomputed after every
        // task has been aligned.
        taskAdapter.notifyDataSetChanged();
        updateTotals(taskEntities);
    }

    /**
     * Handles a project pick of type "projectSelect" or "onlyProjectId". Choosing the same id
     * again does nothing. A different project replaces the current one, clears its tasks and
     * resets the shown totals to zero.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if ("projectSelect".equals(event.type) || "onlyProjectId".equals(event.type)) {
            if (project == null || !TextUtils.equals(project.getId(), event.id)) {
                project = new IdName(event.id, event.name, event.leadersInfo);
                showProjectInfo();
                taskAdapter.clear();
                setTotalTime(0, 0);
            }
        }
    }

    /**
     * Shows the project name. The leaders row stays hidden unless leaders are present; otherwise
     * their full names are joined with "、", and the final separator is removed, so two leaders
     * show as "A、B".
     */
    private void showProjectInfo() {
        tvWorkProject.setText(project.getName());
        layoutProjectPerson.setVisibility(View.GONE);
        if(project.getLeadersInfo() == null || project.getLeadersInfo().isEmpty()){
            return;
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<UserMeta> leadersInfo = project.getLeadersInfo();
        for(int i = 0; i < leadersInfo.size(); i++) {
            sb.append(leadersInfo.get(i).fullname + "、");
        }
        sb.deleteCharAt(sb.length() - 1);
        tvProjectPerson.setText(sb.toString());
        layoutProjectPerson.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both totals formatted with keepTwoDecimalPlaces.
     */
    public void setTotalTime(double normal, double overTime) {
        tvNormalTime.setText(StringUtils.keepTwoDecimalPlaces(normal));
        tvOverTime.setText(StringUtils.keepTwoDecimalPlaces(overTime));
    }

    /**
     * -1 means the next OnTaskEvent appends a new task. Any other value is the index of the row
     * being edited.
     */
    private int editTaskIndex = -1;
    /**
     * Receives a task from the editor and sums its per-day hours into the task totals; for
     * example, entries of 8 and 4.5 normal hours store "12.5". The target row is new or existing
     * depending on editTaskIndex. The index is reset to -1 afterwards, so later events append
     * unless a row is clicked again.
     */
    public void onEvent(OnTaskEvent event) {
        List<WorkTaskEntity> data = taskAdapter.getTasks();
        WorkTaskEntity workTaskEntity;
        if(editTaskIndex == -1){
            workTaskEntity = new WorkTaskEntity();
            data.add(workTaskEntity);
        }else{
            workTaskEntity = data.get(editTaskIndex);
        }
        List<WorkTaskTimeEntity> workTaskTimeEntities = event.getTaskTimes();
        double normalTatal = 0;
        double overTimeTatal = 0;
        for(WorkTaskTimeEntity entity : workTaskTimeEntities){
            normalTatal += entity.getNormalDou();
            overTimeTatal += entity.getOverTimeDou();
        }
        workTaskEntity.setId(event.getTask().getId());
        workTaskEntity.setName(event.getTask().getName());
        workTaskEntity.setWorkTaskTimes(workTaskTimeEntities);
        workTaskEntity.setNormalTotal(normalTatal + "");
        workTaskEntity.setOverTimeTotal(overTimeTatal + "");
        taskAdapter.notifyDataSetChanged();
        updateTotals(data);
        editTaskIndex = -1;
    }

    /**
     * Ids of the current tasks, rebuilt on every updateTotals call and passed to the task editor.
     */
    private ArrayList<String> taskIds = new ArrayList<>();
    /**
     * Sums every task's totals into the header and rebuilds taskIds in task order.
     */
    private void updateTotals(List<WorkTaskEntity> tasks){
        taskIds.clear();
        double normalTatal = 0;
        double overTimeTatal = 0;
        for(WorkTaskEntity task : tasks){
            taskIds.add(task.getId());
            normalTatal += task.getNormalTotalDou();
            overTimeTatal += task.getOverTimeTotalDou();
        }
        setTotalTime(normalTatal, overTimeTatal);
    }

    /**
     * A close event finishes the screen unless it is already finishing. An edit event switches to
     * EDIT with the given id, so later submits PUT to it and a discard from the back dialog
     * deletes it.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseCreatePageEvent()) {
            if (!WorkReportAddActivity.this.isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            mode = EDIT;
            formId = event.getId();
        }
    }


    /**
     * The back key never closes the screen directly; it offers two choices. The first saves
     * through submitReport in save-only mode. The second deletes the report when it became EDIT
     * after launch, and otherwise just closes.
     */
    @Override
    public void onBackPressed() {
        final MaterialDialog dlg = new MaterialDialog.Builder(WorkReportAddActivity.this)
                .items(new CharSequence[]{getString(R.string.schedule_no_invite), getString(R.string.catalyst_perf_monitor_off)}).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        switch (i) {
                            case 0:
                                saveOnly = true;
                                submitReport();
                                break;
                            case 1:
                                if (mode == EDIT && editing == SUBMIT) {
                                    deleteReport();
                                } else {
                                    finish();
                                }
                                break;
                        }
                    }
                }).build();
        // This check avoids showing the dialog on a screen that is closing or stacking a second
        // copy.
        if (!isFinishing() && !dlg.isShowing()) {
            dlg.show();
        }
    }

    /**
     * DELETEs work_report followed by formId. On success it posts a refresh StatusEvent before
     * closing. On failure it shows the message and closes as well.
     */
    private void deleteReport() {
        showDialog();
        PelvaraRestClient.delete(String.format("%s/%s", "work_report", formId))
                .tag(this).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                finish();
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                App.showToast(message);
                finish();
            }
        });
    }

    /**
     * Kept in a field so that the button callback can dismiss the same dialog.
     */
    private MaterialDialog errorDialog;
    /**
     * The dialog cannot be cancelled by back or an outside touch, so its single button, which also
     * closes the screen, is the only way out.
     */
    private void showErrorDialog(final String message){

        errorDialog = new MaterialDialog.Builder(WorkReportAddActivity.this)
                .content(message)
                .positiveText("知道了")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        errorDialog.dismiss();
                        WorkReportAddActivity.this.finish();
                    }
                }).build();
        errorDialog.show();
    }
}
