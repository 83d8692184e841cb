/*
 * Screen for composing a project task, with title, description with mentions, principals, copy
 * scope, optional start and due times, priority, linked records, attachments and an optional
 * project and board. Input comes from intent extras and, when opened with from_draft, from a
 * DraftModel. Picker results come back through onActivityResult and an EventBus SelectProjectModel
 * event. Sending validates, sets the inherited mode to 0 and starts the attachment upload, and
 * getApi then builds the create request; the draft dialogs set mode 1 or 2 instead, so getApi
 * builds a save or update draft request. Times are kept in pairs: startMillis and endTimeMillis
 * hold what is submitted, with 0 meaning none, while the default fields remember the last values,
 * seed the pickers and restore the times when the date switch is turned back on.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.CreateTaskModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.projects.model.ParentTaskModel;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited state: delegate for attachments and mentions, delegateHelper for uploads,
 * bottomBar, mode, and flag, which onCreate sets to true when the screen was opened with
 * from_draft.
 */
public class TaskActivity extends BaseCreateActivity {
    /**
     * Start time sent with a task or draft. 0 means no start time, and both request builders also
     * skip it while the date switch is off.
     */
    private long startMillis = 0;
    private long endTimeMillis = 0;
    /**
     * Last chosen or defaulted start and due times. They set the picker's initial position and are
     * copied back into startMillis and endTimeMillis when the date switch is turned on.
     */
    private long defaultStartMillis = 0;
    private long defaultEndMillis = 0;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView scopeText;
    private TextView towhoText;
    private TextView projectText;
    private TextView boardText;
    private SwitchCompat dateSwitch;
    private View timeLayout;
    private TextView startDateText;
    private TextView startTimeText;
    private TextView endDateText;
    private TextView endTimeText;
    private TextView priorityText;
    protected ProgressBar progressBar;
    /**
     * Contacts the principal picker is limited to. onCreate fills it from the Long[] stored by the
     * three-argument runActivity; otherwise it is null. When it is non-empty, initViews hides the
     * copy scope row.
     */
    protected ArrayList<Contact> sourceContacts;

    /**
     * Numeric priority option id. It starts at 0 and is sent as is in both the task and the draft.
     */
    private int priority;

    @Override
    protected EditText getEditText() {
        return contentEdit;
    }

    /**
     * Starts the screen with no linked record. The null cast selects the RelateModel overload
     * rather than the DraftModel one.
     */
    public static void runActivity(Context context) {
        runActivity(context, (RelateModel) null);
    }

    /**
     * The description field takes @-mentions: typing '@' opens the contact picker.
     */
    private void setupViews() {
        // Runs before initViews, so the description view is looked up by id here, because
        // contentEdit has not been assigned yet.
        bindInputView(findViewById(R.id.report_content));
    }

    /**
     * Asks the input method to show the keyboard for the title. The null check covers a call that
     * arrives before initViews has assigned the field.
     */
    private void showKeyboard() {
        if (titleEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Looks up every view and wires the click listeners, the linked record processor, the date
     * switch and the default times. onCreate calls it after flag, parentTaskId and sourceContacts
     * are known, because the code below reads all three.
     */
    protected void initViews() {
        initToolbar();
        setTitle(R.string.task_title);
        progressBar = findViewById(R.id.load_progress_bar);
        titleEdit = findViewById(R.id.task_title);
        titleEdit.requestFocus();
        // The keyboard request is posted 300 ms later, so it runs after the title has taken focus
        // and the window is attached.
        titleEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                showKeyboard();

            }
        }, 300);
        contentEdit = findViewById(R.id.report_content);
        scopeText = findViewById(R.id.reporte_scope);
        towhoText = findViewById(R.id.reporte_towho);
        projectText = findViewById(R.id.select_project);
        boardText = findViewById(R.id.select_project_board);
        timeLayout = findViewById(R.id.layout_time);
        startDateText = findViewById(R.id.tv_start_date);
        startTimeText = findViewById(R.id.tv_start_time);
        endDateText = findViewById(R.id.tv_end_date);
        endTimeText = findViewById(R.id.tv_end_time);

        // A project passed in with a board fixes the placement: the row shows it, loses its arrow
        // and gets no click listener. Otherwise tapping the row starts project selection.
        selectedProject = (SelectProjectModel) getIntent().getSerializableExtra("selectProjectModel");
        if (selectedProject != null && selectedProject.board != null) {
            refreshProjectUi();
            findViewById(R.id.select_project_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.select_project_layout).setOnClickListener(clickListener);
        }

        // For a subtask, meaning a parentId extra was given, the whole project row is hidden.
        if (!TextUtils.isEmpty(parentTaskId)) {
            findViewById(R.id.select_project_layout).setVisibility(View.GONE);
        }

        // With a preset contact list, the copy scope row is hidden, so buildCreateTaskModel leaves
        // userScope and groupScope unset.
        if (sourceContacts != null && sourceContacts.size() > 0) {
            findViewById(R.id.scope_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.scope_layout).setOnClickListener(clickListener);
        findViewById(R.id.towho_layout).setOnClickListener(clickListener);
        findViewById(R.id.layout_start_time).setOnClickListener(clickListener);
        findViewById(R.id.layout_end_time).setOnClickListener(clickListener);
        // Linked records of the customer and approval types. The processor's detail view is shown
        // inside associate_layout, and its model goes into both the task and the draft.
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
        builder.types("customer", "approval");
        associateProcessor = builder.build();
        findViewById(R.id.associate_add).setOnClickListener(clickListener);
        ((LinearLayout) findViewById(R.id.associate_layout)).addView(associateProcessor.getDetailView().getView());
        dateSwitch = findViewById(R.id.date_switch);
        // Turning the switch off moves the submitted times into the defaults and zeroes them.
        // Turning it on restores them and redraws the labels. Example: a start of 10:15 and an end
        // of 11:15 come through an off/on cycle unchanged.
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    timeLayout.setVisibility(View.VISIBLE);
                    setTimeText(defaultStartMillis, startDateText, startTimeText);
                    setTimeText(defaultEndMillis, endDateText, endTimeText);
                    startMillis = defaultStartMillis;
                    endTimeMillis = defaultEndMillis;

                } else {
                    timeLayout.setVisibility(View.GONE);
                    defaultEndMillis = endTimeMillis;
                    endTimeMillis = 0;
                    defaultStartMillis = startMillis;
                    startMillis = 0;
                }
                timeLayout.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        // Rounds up to the next quarter hour strictly after now. Example: at 10:07:30 the integer
        // division gives 40 quarter-hour slots of the epoch, and 41 slots gives 10:15; at exactly
        // 10:15:00.000 the result is 10:30.
        defaultStartMillis = (1 + System.currentTimeMillis() / (15 * 60 * 1000)) * (15 * 60 * 1000);
        // The default due time is one hour after the rounded start.
        defaultEndMillis = defaultStartMillis + 1 * (60 * 60 * 1000);
        // A dueTime extra, passed with an empty start, pre-fills the times and turns the section
        // on. Without that extra, the quarter-hour defaults above stay in place and the switch
        // stays off.
        setTimeRange("", getIntent().getStringExtra("dueTime"));
        PelvaraAgent.bindTextWatcher(titleEdit, "");
        PelvaraAgent.bindTextWatcher(contentEdit, "");

        findViewById(R.id.layout_priority).setOnClickListener(clickListener);
        priorityText = findViewById(R.id.tv_priority);
        bottomBar.showFeature(131);
    }

    /**
     * One listener serves every tappable row, dispatched by view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.select_project_layout) {
                // Opens the project selection screen unless a project with a non-zero id is
                // already set and the screen came from the project calendar. In that case only a
                // board is chosen, and onActivityResult applies a board result under request code
                // 4105.
                if (selectedProject == null || selectedProject.id == 0 || !TaskActivity.this.getIntent().getBooleanExtra("fromProjectcalendar", false)) {
                    TaskSelectProjectActivity.actionStart(TaskActivity.this, selectedProject);
                } else {
                    ProjectSingleHelper.getInstance().selectBoard(TaskActivity.this, selectedProject);
                }
            } else if (view.getId() == R.id.towho_layout) {
                ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {

                    @Override
                    public boolean onSelect(List<Long> checkedIds, int selectPosition) {
                        // The picker's checked list replaces the principals entirely, and the
                        // label is rebuilt from the new ids.
                        principalIds.clear();
                        principalIds.addAll(checkedIds);
                        towhoText.setText(Contact.buildIdsString(principalIds));
                        return true;
                    }
                };
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                        getString(R.string.task_add_principal), principalIds, selectListener);
                // The current user is left out of the picker when the delegate asks for it.
                if (delegate.isExcludeSelf()) {
                    param.excludeIds = new ArrayList<>();
                    param.excludeIds.add(ContactDoc.getUserIdLong());
                }
                // Preset contacts narrow the choice to those people only.
                if (sourceContacts != null) {
                    param.sourceItems = sourceContacts;
                }
                ContactBookActivity.runActivity(TaskActivity.this, param);
                PelvaraAgent.onEvent("");

            } else if (view.getId() == R.id.associate_add) {
                associateProcessor.showSelectView();
            } else if (view.getId() == R.id.scope_layout) {
                ContactBookParam.ISelect selectListener = new ContactBookParam.ISelect() {

                    @Override
                    public boolean onSelect(List<Long> checkedIds, int selectPosition) {
                        // The checked list replaces the copy scope entirely. Unlike the principal
                        // picker, this one is never limited to sourceContacts.
                        scopeIds.clear();
                        scopeIds.addAll(checkedIds);
                        scopeText.setText(Contact.buildIdsString(checkedIds));
                        return true;
                    }
                };
                ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                        "选择抄送范围", scopeIds, selectListener);
                if (delegate.isExcludeSelf()) {
                    param.excludeIds = new ArrayList<>();
                    param.excludeIds.add(ContactDoc.getUserIdLong());
                }
                ContactBookActivity.runActivity(TaskActivity.this, param);
                PelvaraAgent.onEvent("");
            } else if (view.getId() == R.id.layout_priority) {
                TaskDetail taskDetail = new TaskDetail();
                taskDetail.priority = priority;
                // The current priority is passed as a string. The chosen option comes back in
                // onActivityResult under request code 4104.
                ProjectSingleHelper.getInstance().showPrioritySelect(TaskActivity.this, String.valueOf(priority));
            } else if (view.getId() == R.id.layout_start_time) {
                // The start and due rows share one picker; the tapped view decides which field it
                // edits.
                showTimeWheel(view);
            } else if (view.getId() == R.id.layout_end_time) {
                showTimeWheel(view);
                PelvaraAgent.onEvent("");
            }
        }
    };

    /**
     * Zeroes both the submitted and the default value. The next picker opening therefore falls
     * back to today's midnight, plus 17 hours for a due time outside drafts. It shows the same
     * 18sp placeholder that setTimeText uses for 0.
     */
    private void clearTime(View view) {
        if (view.getId() == R.id.layout_start_time) {
            startMillis = 0;
            defaultStartMillis = 0;
            startDateText.setVisibility(View.GONE);
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            startTimeText.setText("暂无时间");
        } else if (view.getId() == R.id.layout_end_time) {
            endTimeMillis = 0;
            defaultEndMillis = 0;
            endDateText.setVisibility(View.GONE);
            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            endTimeText.setText("暂无时间");
        }
    }

    /**
     * Handlers for the draft dialogs shown by onBackPressed. Saving and updating use the same
     * attachment upload as sending; only mode differs, and getApi reads mode to choose the
     * request.
     */
    class DraftListener implements DraftOptionInterface {

        @Override
        public void onSaveDraft() {
            // mode 1 makes getApi build a new-draft request.
            mode = 1;
            delegateHelper.uploadAttachments();
        }

        @Override
        public void onDeleteDraft() {
            DraftUtil.deleteDraft(TaskActivity.this, draftId);
        }

        @Override
        public void onDiscard() {
            finish();
        }

        @Override
        public void onUpdateDraft() {
            // mode 2 makes getApi update the draft identified by draftId.
            mode = 2;
            delegateHelper.uploadAttachments();
        }
    }

    /**
     * Restores a draft into the form. It must run after initViews, because it writes to views and
     * to the associateProcessor created there.
     */
    private void fillFromDraft() {
        if (draftModel != null) {
            delegate.setNewAttachments(draftModel.newAttachments);
            delegate.setAttachments(draftModel.attachments);
            titleEdit.setText(draftModel.title);
            contentEdit.setText(draftModel.content);
            // The cursor moves to the end of the title only when the title has 1 to 49 characters.
            if (!TextUtils.isEmpty(draftModel.title) && draftModel.title.length() < 50) {
                titleEdit.setSelection(draftModel.title.length());
            }
            if (!TextUtils.isEmpty(draftModel.content)) {
                contentEdit.setSelection(contentEdit.getText().length());
            }
            // Keeping the draft id lets the update request and the post-create delete target the
            // same draft.
            draftId = draftModel.id;
            // Mentioned users are registered with the delegate before the content is rebuilt
            // below, so the coloured mentions and the delegate's selection match.
            delegate.addContactIds(draftModel.atUser);
            // Draft times are used as stored, with no 17-hour shift because flag is true here.
            // They switch the time section on unless both are empty.
            setTimeRange(draftModel.startDate, draftModel.dueDate);
            if (!TextUtils.isEmpty(draftModel.content)) {
                // Replaces the plain text set above with text in which the draft's user and group
                // mentions are coloured.
                contentEdit.setText(AtUtils.createContactText(this, getResources().getColor(R.color.replay_to_color), draftModel.content, draftModel.atUser, draftModel.atGroup));
            }
            PelvaraLog.debug("dev", "mTaskDetail.receiptRequired == " + draftModel.receiptRequired);
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                // Only the literal "1" means a receipt is required. An empty value leaves the
                // delegate's setting as it was.
                delegate.setReceiptRequired("1".equals(draftModel.receiptRequired));
            }
            associateProcessor.loadModel(draftModel.relate);
            priority = draftModel.priority;
            // The label comes from the first priority option whose id parses to the stored
            // priority. If no option matches, the label keeps its layout text.
            for (MutiSelectModel model : ProjectSingleHelper.getInstance().buildPriorityOptions()) {
                if (StringUtils.toInt(model.getId()) == priority) {
                    priorityText.setText(model.getTitle());
                    break;
                }
            }
        }
    }

    /**
     * Snapshot of the form for draft requests. Times are included only while the switch is on and
     * they are non-zero. Principals and copy scope are not stored in the draft.
     */
    private DraftModel buildDraftModel() {
        DraftModel model = new DraftModel();
        model.title = titleEdit.getText().toString();
        model.workType = String.valueOf(103);
        model.content = contentEdit.getText().toString();
        if (dateSwitch.isChecked()) {
            if (startMillis != 0) {
                model.startDate = String.valueOf(startMillis);
            }
            if (endTimeMillis != 0) {
                model.dueDate = String.valueOf(endTimeMillis);
            }
        }
        model.attachments = delegate.getDraftAttachments();
        model.newAttachments = delegate.getNewAttachments();
        model.relate = associateProcessor.getCreateModel();
        model.id = draftId;
        model.priority = priority;
        return model;
    }

    /**
     * 0 renders the placeholder at 18sp and hides the date. Any other value shows the formatted
     * date and time at 20sp, the same sizes updateTime uses.
     */
    private void setTimeText(long millis, TextView dateText, TextView timeText) {
        if (millis == 0) {
            dateText.setVisibility(View.GONE);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            timeText.setText("暂无时间");
        } else {
            dateText.setVisibility(View.VISIBLE);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            dateText.setText(DateUtils.formatDate(String.valueOf(millis)));
            timeText.setText(DateUtils.formatTime(millis));
        }
    }

    /**
     * Returns false and stops the send on the first failed rule: an empty or whitespace-only
     * title, or a missing board when the screen came from the project calendar.
     */
    private boolean checkInput() {

        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            View titleLayout = findViewById(R.id.task_name_layout);
            // Scrolls so that the row's top margin is also in view. Example: a row at top 420 with
            // a top margin of 24 scrolls to 396.
            findViewById(R.id.scrollview).scrollTo(0, titleLayout.getTop() - ((LinearLayout.LayoutParams) titleLayout.getLayoutParams()).topMargin);
            ProjectUtils.highlightView(findViewById(R.id.task_name_layout));
            showToast(getString(R.string.contract_toast, getString(R.string.task_name)));
            return false;
        }

        if (getIntent().getBooleanExtra("fromProjectcalendar", false) && !hasBoard()) {
            Toast.makeText(this, "请选择任务分组", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean hasBoard() {
        return selectedProject != null && selectedProject.board != null;
    }

    /**
     * Passes the description to the delegate's pruneContacts, then locks the form and shows
     * progress. Every branch's onFinish undoes both. For a mode other than 0, 1 or 2, the lock and
     * progress bar are set but no request is built.
     */
    @Override
    protected RequestBuilder getApi() {
        delegate.pruneContacts(contentEdit.getText().toString());
        setSubmitting(true);
        progressBar.setVisibility(View.VISIBLE);
        RequestBuilder requestBuilder = null;
        // mode is set by the caller before delegateHelper.uploadAttachments(): 0 creates the task, 1 saves a
        // new draft, 2 updates an existing draft. Any other value returns a null builder.
        switch (mode) {
            case 0:
                // When a board is chosen, sends a separate board request first. Its reply is not
                // read and the create request does not wait for it.
                fetchProjectBoard();
                requestBuilder = new RequestBuilder();
                requestBuilder.setTag(this);
                requestBuilder.setMethod(2);
                requestBuilder.setUrl("project/projects/tasks/create");
                // The body is the JSON of the project envelope built by buildCreateTaskModel.
                requestBuilder.setBody(Convert.toJson(buildCreateTaskModel()));
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onError(String code, String msg) {
                        Toast.makeText(TaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Broadcasts the failure as an AssociateStatusEvent for listeners on the
                        // default EventBus.
                        EventBus.getDefault().post(AssociateStatusEvent.createFailed(103));
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                        setSubmitting(false);

                    }

                    @Override
                    public void onSuccess(WbgResponse<TaskDetail> response) {
                        Toast.makeText(TaskActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(AssociateStatusEvent.createSuccess(103));
                        // A subtask notifies its parent by id. Otherwise, a task placed on a board
                        // notifies its project. A task with neither posts no change event.
                        if (!TextUtils.isEmpty(parentTaskId)) {
                            EventBus.getDefault().post(OnTaskChangedEvent.taskSubCreatedEvent(parentTaskId));
                        } else if (hasBoard()) {
                            EventBus.getDefault().post(OnTaskChangedEvent.taskCreatedEvent(String.valueOf(selectedProject.id)));
                        }

                        // When opened from a draft, the draft is deleted after creation, and this
                        // branch does not call finish itself.
                        if (flag) {
                            DraftUtil.deleteDraft(TaskActivity.this, draftId);
                        } else {
                            // For a deep-link launch, the new task is returned to the caller as
                            // JSON under create_result_data. It holds the id, the title under both
                            // name and title, the object type, 1 if any attachment exists and 0
                            // otherwise, and the creation time.
                            if (getIntent().getBooleanExtra("is_deep_link_flag", false) && response != null) {
                                JSONObject data = new JSONObject();
                                JsonHelp.put(data, "id", response.data.id);
                                JsonHelp.put(data, "name", response.data.title);
                                JsonHelp.put(data, "objectType", "103");
                                JsonHelp.put(data, "title", response.data.title);
                                JsonHelp.put(data, "attach", delegate.getDraftAttachments().isEmpty() && delegate.getNewAttachments().isEmpty() ? 0 : 1);
                                JsonHelp.put(data, "createTime", response.data.createdAt);
                                Intent intent = new Intent();
                                intent.putExtra("create_result_data", data.toString());
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    }
                });
                break;
            case 1:
                // Saves the form as a new draft and closes with RESULT_OK on success.
                requestBuilder = DraftUtil.createDraftRequest(this, buildDraftModel());
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String msg) {
                        Toast.makeText(TaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                        setSubmitting(false);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(TaskActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            case 2:
                // Updates the existing draft and posts a draft refresh event before closing with
                // RESULT_OK.
                requestBuilder = DraftUtil.updateDraftRequest(this, buildDraftModel());
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String msg) {
                        Toast.makeText(TaskActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                        setSubmitting(false);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        DraftUtil.postRefreshEvent();
                        Toast.makeText(TaskActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
        }
        return requestBuilder;
    }

    /**
     * Wraps the task in a project envelope. Project and board ids are set only when both are
     * positive. Otherwise a non-zero projectId extra supplies the project alone, and with neither
     * the envelope id stays unset.
     */
    private ParentTaskModel buildCreateTaskModel() {
        ParentTaskModel parentTaskModel = new ParentTaskModel();
        if (selectedProject != null && selectedProject.board != null && selectedProject.id > 0 && selectedProject.board.id > 0) {
            parentTaskModel.id = String.valueOf(selectedProject.id);
            parentTaskModel.taskBoardId = String.valueOf(selectedProject.board.id);
        } else if (getIntent().getLongExtra("projectId", 0) != 0) {
            parentTaskModel.id = String.valueOf(getIntent().getLongExtra("projectId", 0));
        }
        CreateTaskModel createTaskModel = new CreateTaskModel();
        createTaskModel.title = titleEdit.getText().toString();
        createTaskModel.content = contentEdit.getText().toString();
        // The same switch-and-zero rule as buildDraftModel decides which times are sent.
        if (dateSwitch.isChecked()) {
            if (endTimeMillis != 0) {
                createTaskModel.dueDate = String.valueOf(endTimeMillis);
            }
            if (startMillis != 0) {
                createTaskModel.startDate = String.valueOf(startMillis);
            }
        }

        // Principals and copy scope are sent only while their rows are visible. Hiding a row in
        // refreshProjectUi or initViews therefore also drops its ids from the request.
        if (findViewById(R.id.towho_layout).getVisibility() == View.VISIBLE) {
            createTaskModel.principalIds = principalIds;
        }

        if (findViewById(R.id.scope_layout).getVisibility() == View.VISIBLE) {
            // The same id list is used as both the user scope and the group scope.
            createTaskModel.userScope = createTaskModel.groupScope = scopeIds;
        }
        createTaskModel.attachments = delegate.getAttachments();
        createTaskModel.newAttachments = delegate.getNewAttachments();
        // Mentioned contact ids from the delegate are passed to buildAtScope.
        createTaskModel.buildAtScope(delegate.getSelectedContactIds());
        createTaskModel.priority = priority;
        // parent is set only for a subtask.
        if (!TextUtils.isEmpty(parentTaskId)) {
            createTaskModel.parent = new ParentId(parentTaskId);
        }
        createTaskModel.relate = associateProcessor.getCreateModel();
        parentTaskModel.task = createTaskModel;
        return parentTaskModel;
    }


    /**
     * Posts the chosen project and board ids to the board action endpoint. Without a board,
     * nothing is sent.
     */
    private void fetchProjectBoard() {
        if (!hasBoard()) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("projectId", String.valueOf(selectedProject.id));
            params.put("taskBoardId", String.valueOf(selectedProject.board.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(this, "project/projects/action/board", null, params.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String responseStm, JSONObject jsonObject, JSONArray jsonArray, String s) {
            }
        });
    }

    /**
     * Both arguments are millisecond strings. When both are empty, nothing changes, so the
     * quarter-hour defaults from initViews stay in place.
     */
    private void setTimeRange(String start, String end) {
        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
            return;
        }
        // Both the submitted and the default fields take the parsed values, so the switch listener
        // later copies the same times back.
        defaultStartMillis = startMillis = StringUtils.toLong(start);
        // outside of drafts the due date gets 17 hours added
        defaultEndMillis = endTimeMillis = flag ? StringUtils.toLong(end) : StringUtils.toLong(end) + 17 * 60 * 60 * 1000;
        // Checking the switch fires its listener when it was off. That shows the time rows and
        // writes the defaults set here into the labels.
        dateSwitch.setChecked(true);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4104) {
            String json = data.getStringExtra("single_select_id_key");
            final String itemTitle = data.getStringExtra("single_select_title_key");
            priorityText.setText(itemTitle);
            // priority holds the option id parsed as an int, and the label shows the option title.
            priority = StringUtils.toInt(json);
        } else if (resultCode == RESULT_OK && requestCode == 4105) {
            String json = data.getStringExtra("single_select_id_key");
            final String itemTitle = data.getStringExtra("single_select_title_key");
            // The board id comes back as a string and is parsed to a long. Without a selected
            // project, the board is dropped.
            SelectProjectModel.Board board = new SelectProjectModel.Board(StringUtils.toLong(json), itemTitle);
            if (selectedProject != null) {
                selectedProject.board = board;
                refreshProjectUi();
            }
        }
    }

    /**
     * Opens the date and time picker for the row passed in, with minutes stepping by 15. A date
     * change, the negative button and the positive button all write the picked time through
     * updateTime.
     */
    public void showTimeWheel(final View view) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(31);
        builder.setMinuteStep(15);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                updateTime(view, time);
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View widget, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                updateTime(view, time);
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View widget, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                updateTime(view, time);
            }
        });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
            @Override
            public void onCancel(DialogInterface dialogInterface, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                if (endTimeMillis > 0) {
                    long time = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                    updateTime(view, time);
                }
            }
        });
        // Clearing zeroes the row's time and shows the placeholder.
        builder.setClearCallback(new TimePickerDialog.ClearCallback() {
            @Override
            public void clear() {
                clearTime(view);
            }
        });
        if (view.getId() == R.id.layout_start_time) {
            // With no default, the start picker opens at today's local midnight.
            if (defaultStartMillis == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                defaultStartMillis = calendar.getTimeInMillis();
            }
            builder.setTime(defaultStartMillis);
        } else if (view.getId() == R.id.layout_end_time) {
            if (defaultEndMillis == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The due picker opens at today's midnight in drafts, and otherwise at 17:00
                // today, which is midnight plus 17 hours. This matches the shift in setTimeRange.
                defaultEndMillis = flag ? calendar.getTimeInMillis() : calendar.getTimeInMillis() + 17 * 60 * 60 * 1000;
            }
            builder.setTime(defaultEndMillis);
        }
        TimePickerDialog timePickerDialog = builder.create();
        timePickerDialog.show();
    }

    /**
     * Writes the time into both the submitted and the default field, so an off/on cycle of the
     * switch and the next picker opening both keep it.
     */
    private void updateTime(View view, long time) {
        if (view.getId() == R.id.layout_start_time) {
            startDateText.setVisibility(View.VISIBLE);
            startTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            startMillis = time;
            defaultStartMillis = time;
            startDateText.setText(DateUtils.formatDate(String.valueOf(time)));
            startTimeText.setText(DateUtils.formatTime(time));
        } else if (view.getId() == R.id.layout_end_time) {
            endDateText.setVisibility(View.VISIBLE);
            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            endTimeMillis = time;
            defaultEndMillis = time;
            endDateText.setText(DateUtils.formatDate(String.valueOf(time)));
            endTimeText.setText(DateUtils.formatTime(time));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        // The send item is forced visible whatever the menu resource sets.
        menu.findItem(R.id.send).setVisible(true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initViews, because setTimeRange there uses it to decide the 17-hour
        // shift.
        flag = getIntent().getBooleanExtra("from_draft", false);
        setContentView(R.layout.task_layout);
        // Registered so that onEventMainThread receives the selected project. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Contact ids stored by the three-argument runActivity arrive through App data keyed by
        // this class. When present, they limit the principal picker through sourceContacts and are
        // also set on the delegate's contact param.
        Object object = App.getData(TaskActivity.class);
        if (object instanceof Long[]) {
            Long[] longs = (Long[]) object;
            sourceContacts = ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(longs));
            ContactBookParam param = new ContactBookParam();
            param.sourceItems = sourceContacts;
            delegate.setContactParam(param);
        }

        // Needed before initViews, which hides the project row for a subtask.
        parentTaskId = getIntent().getStringExtra("parentId");

        setupViews();
        initViews();
        ViewGroup layout = findViewById(R.id.attachment_container);
        layout.addView(delegate.getFileListView());
        // A draft is loaded only when both from_draft and the draft extra are present. Otherwise
        // the linked record passed as intent_related, which may be null, is loaded.
        if (flag && getIntent().hasExtra("draft")) {
            draftModel = (DraftModel) getIntent().getSerializableExtra("draft");
            fillFromDraft();
        } else {
            //关联业务
            RelateModel model = (RelateModel) getIntent().getSerializableExtra("intent_related");
            associateProcessor.loadModel(model);
        }

        // A deep-link launch pre-fills principals from toids and copy scope from copyids. The
        // scope label changes only when ids were given.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            principalIds.addAll(Contact.toIds(getIntent().getStringExtra("toids")));
            scopeIds.addAll(Contact.toIds(getIntent().getStringExtra("copyids")));
            towhoText.setText(Contact.buildIdsString(principalIds));
            if (scopeIds.size() > 0) {
                scopeText.setText(Contact.buildIdsString(scopeIds));
            }
            // From IM, the principals are fixed: the row loses its click listener and its arrow.
            if ("IM".equals(getIntent().getStringExtra("from"))) {
                findViewById(R.id.towho_layout).setOnClickListener(null);
                findViewById(R.id.arrow_right_1).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for a posted SelectProjectModel. Null is ignored, and
     * a new model replaces the previous one, board included.
     */
    public void onEventMainThread(SelectProjectModel selectProjectModel) {
        if (selectProjectModel != null) {
            selectedProject = selectProjectModel;
            refreshProjectUi();
        }
    }

    /**
     * Shows the project and board and decides which contact rows are visible. buildCreateTaskModel
     * relies on that visibility to decide whether principals and scope are sent.
     */
    private void refreshProjectUi() {
        if (projectText != null) {
            projectText.setText(selectedProject.title);
            if (selectedProject.board != null) {
                boardText.setText(selectedProject.board.title);
                boardText.setVisibility(View.VISIBLE);
                findViewById(R.id.scope_layout).setVisibility(View.GONE);
                // With a board, the principal row stays visible only when a preset contact list
                // exists.
                if (sourceContacts == null || sourceContacts.isEmpty()) {
                    findViewById(R.id.towho_layout).setVisibility(View.GONE);
                }
            } else {
                boardText.setVisibility(View.GONE);
                findViewById(R.id.scope_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.towho_layout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.scope_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.towho_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                if (checkInput()) {
                    mode = 0;
                    delegateHelper.uploadAttachments();
                }
                PelvaraAgent.onEvent("M10550");
                return true;
            case android.R.id.home:
                onBackPressed();
                PelvaraAgent.onEvent("");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (flag) {
            DraftUtil.showDraftChangeDialog(this, new DraftListener());
        } else if (TextUtils.isEmpty(parentTaskId) &&
                (!TextUtils.isEmpty(titleEdit.getText().toString()) || !TextUtils.isEmpty(contentEdit.getText().toString())
                        || !delegate.getDraftAttachments().isEmpty() || !delegate.getNewAttachments().isEmpty())
                ) {
            DraftUtil.showUnsavedDraftDialog(this, new DraftListener());
        } else {
            super.onBackPressed();
        }
    }


    private AssociateProcessor associateProcessor;
    /**
     * Chosen principal ids. Picker results replace them, and a deep-link launch fills them from
     * toids.
     */
    private ArrayList<Long> principalIds = new ArrayList<>();
    /**
     * Chosen copy scope ids, used as both user and group scope when sent.
     */
    private ArrayList<Long> scopeIds = new ArrayList<>();
    private SelectProjectModel selectedProject;
    /**
     * Id of the draft being edited. It stays null until fillFromDraft sets it.
     */
    private String draftId;
    private DraftModel draftModel;
    /**
     * Parent task id from the parentId extra. A non-empty value marks the task as a subtask.
     */
    private String parentTaskId;

    public static void runActivity(Context context, RelateModel model) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("intent_related", model);
        context.startActivity(intent);
    }

    /**
     * The contact ids are passed through App data rather than the intent. onCreate reads them back
     * using this class as the key.
     */
    public static void runActivity(Activity activity, Bundle bundle, Long[] longs) {
        App.putData(TaskActivity.class, longs);
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Sets from_draft, which makes flag true and sends back presses and post-create cleanup down
     * the draft paths.
     */
    public static void runActivity(Context context, DraftModel draftModel) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("from_draft", true);
        intent.putExtra("draft", draftModel);
        context.startActivity(intent);
    }

}
