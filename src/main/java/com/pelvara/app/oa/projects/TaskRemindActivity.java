/*
 * Lets the user view, add, edit and delete the reminders of one task, and then save them. onCreate
 * reads the task id from the launching intent, and loadReminds fetches the current reminder model
 * to fill the list and two of the checkboxes. Every add, edit and delete goes through
 * applyRemindChange. It changes remindModel.reminds in memory and rebuilds the row views. Nothing
 * is sent until the menu's send item calls submitReminds. selectedRemind is state shared by
 * showRemindPicker and the picker callbacks: it holds the reminder being edited, or null when a
 * new one is being created, and so decides whether a pick adds or replaces.
 */
package com.pelvara.app.oa.projects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskRemindModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskRemindActivity extends BaseActivity {
    @BindView(R.id.layout1)
    RelativeLayout layout1;
    @BindView(R.id.checkbox1)
    CheckBox checkbox1;
    @BindView(R.id.layout2)
    RelativeLayout layout2;
    @BindView(R.id.checkbox2)
    CheckBox checkbox2;
    @BindView(R.id.layout3)
    RelativeLayout layout3;
    @BindView(R.id.checkbox3)
    CheckBox checkbox3;
    @BindView(R.id.task_remind_container)
    LinearLayout taskRemindContainer;
    @BindView(R.id.create_remind)
    LinearLayout createRemind;

    /**
     * Rows and checkboxes are matched by view identity, so tapping anywhere on a row flips its
     * checkbox.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == layout1) {
                checkbox1.toggle();
            } else if (view == layout2) {
                checkbox2.toggle();
            } else if (view == layout3) {
                checkbox3.toggle();
            }
        }
    };
    /**
     * Starts empty so the screen works before loadReminds answers; the response replaces the whole
     * object, and submitReminds posts it back as JSON.
     */
    private TaskRemindModel remindModel = new TaskRemindModel();
    private String taskId;
    /**
     * Set by showRemindPicker just before the dialog opens and cleared by applyRemindChange;
     * non-null means the next pick replaces this entry instead of adding one.
     */
    private TaskRemindModel.TaskRemindTime selectedRemind; // 编辑提醒时间

    public static void startAction(Context context, String taskId) {
        Intent intent = new Intent(context, TaskRemindActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remind);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.task_remind_txt));

        // Must be read before loadReminds, whose request path is built from taskId.
        this.taskId = getIntent().getStringExtra("taskId");

        initView();
        loadReminds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        // The send item is forced visible here and serves as the confirm button that triggers
        // submitReminds.
        menu.findItem(R.id.send).setVisible(true);
        menu.findItem(R.id.send).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; every item is still passed to the superclass.
        if (item.getItemId() == R.id.send) {
            submitReminds();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        layout1.setOnClickListener(rowClickListener);
        layout2.setOnClickListener(rowClickListener);
        layout3.setOnClickListener(rowClickListener);

        createRemind.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Passing null opens the picker for a new reminder at the current time, and the
                // pick is appended.
                showRemindPicker(null);
            }
        });
    }

    /**
     * Offers two outcomes. The positive button gives a concrete date and time, which becomes an
     * absolute reminder. The remind callback gives a relative option, which becomes a reminder
     * built from a type and an ahead count. Both report through applyRemindChange with action 1
     * when an existing reminder is being edited and 0 otherwise.
     */
    protected void showRemindPicker(final TaskRemindModel.TaskRemindTime remindTime) {
        // setRemindValue 传入提前几天
        // setRemindSelected false去除提醒item选中
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(31);
        builder.setRemindEnabled(true);
        builder.setMinuteStep(1);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int day_or_night) {
                long selectTime = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                // selectedRemind is read when the button is pressed, not when the dialog is built,
                // so it reflects the value stored at the end of this method.
                applyRemindChange(TaskRemindModel.buildModel(selectTime), selectedRemind == null ? 0 : 1);
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int day_or_night) {
            }
        });
        builder.setRemindClickCallback(new TimePickerDialog.OnReMindClickCallback() {
            @Override
            public void onRemindSelected(String value, String name) {
                // The option's display name is mapped back to a numeric type, and its value string
                // is parsed as the ahead count.
                int type = TaskRemindModel.getTypeByStr(name);
                applyRemindChange(TaskRemindModel.buildModel(type, StringUtils.toInt(value)), selectedRemind == null ? 0 : 1);
            }
        });

        if (remindTime == null) {
            builder.setTime(System.currentTimeMillis());
            builder.setRemindSelected(true);
        } else {
            // 编辑提醒
            switch (remindTime.type) {
                case 4:
                case 5:
                case 6:
                    builder.setRemindType(TaskRemindModel.getStrByType(remindTime.type));
                    builder.setRemindValue(String.valueOf(remindTime.ahead));
                    builder.setRemindSelected(true);
                    builder.setTime(System.currentTimeMillis());
                    break;
                case 7:
                    builder.setTime(remindTime.remindTime);
                    builder.setRemindSelected(false);
                    break;
            }
        }
        // Stored after the builder is configured and before show, so the callbacks above can tell
        // which reminder is being edited.
        selectedRemind = remindTime;
        builder.create().show();
    }

    private View createRemindView(final TaskRemindModel.TaskRemindTime remindTime) {
        // A null entry yields no view, and refreshRemindViews skips it.
        if (remindTime == null) return null;

        // Inflated with attachToRoot false; the caller adds it to the container.
        final View view = LayoutInflater.from(TaskRemindActivity.this).inflate(R.layout.task_remind_time_layout, taskRemindContainer, false);
        TextView text = view.findViewById(R.id.text);
        ImageView delete = view.findViewById(R.id.delete);

        text.setText(TaskRemindModel.getTextByType(this, remindTime));
        delete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view1) {
                // Slides the row left by its own width over 280 ms and removes the reminder only
                // once the animation ends. The removal rebuilds all rows, so the slid view is
                // discarded rather than reset.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, -view.getWidth());
                animator.setDuration(280);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        applyRemindChange(remindTime, 2);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }
        });
        // Tapping the row body reopens the picker in edit mode for this reminder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                showRemindPicker(remindTime);
            }
        });
        return view;
    }

    /**
     * Action 0 appends, 1 replaces selectedRemind with item, and 2 removes item. A null item or
     * any other action leaves the list as it is, but selectedRemind is still cleared and
     * visibility updated. Example: with 9 reminders, adding one gives 10, which hides the create
     * button, so no eleventh can be added from this screen.
     */
    final void applyRemindChange(TaskRemindModel.TaskRemindTime item, int action) {
        // The list can be null after a server response that has no reminders.
        if (remindModel.reminds == null) {
            remindModel.reminds = new ArrayList<>();
        }

        if (item != null) {
            if (action == 0) {
                remindModel.reminds.add(item);
            } else if (action == 1) {
                replaceRemind(item, selectedRemind);
            } else if (action == 2) {
                remindModel.reminds.remove(item);
            }
            refreshRemindViews();
        }
        // Cleared on every path so that a later create is not treated as an edit.
        selectedRemind = null;
        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        createRemind.setVisibility(remindModel.reminds.size() >= 10 ? View.GONE : View.VISIBLE);
    }

    /**
     * Called after loading. The server may return a null model or a null list, so both are
     * replaced with empty ones before the same view and visibility rules as applyRemindChange are
     * applied.
     */
    private void updateContainerState() {
        if (remindModel == null) {
            remindModel = new TaskRemindModel();
        }
        if (remindModel.reminds == null) {
            remindModel.reminds = new ArrayList<>();
        }
        refreshRemindViews();

        taskRemindContainer.setVisibility(remindModel.reminds.size() > 0 ? View.VISIBLE : View.GONE);
        createRemind.setVisibility(remindModel.reminds.size() >= 10 ? View.GONE : View.VISIBLE);
    }

    private void loadReminds() {
        showDialog();
        PelvaraRestClient.get("project/projects/task/reminds/" + taskId).execute(new WbgResponseCallback<WbgResponse<TaskRemindModel>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<TaskRemindModel> jsonArrayWbgResponse) {
                // A null response keeps the current model. A response with null data sets
                // remindModel to null, which updateContainerState replaces with an empty model
                // before the checkboxes read it.
                if (jsonArrayWbgResponse != null) {
                    remindModel = jsonArrayWbgResponse.data;
                }
                updateContainerState();
                // Only the second and third checkboxes are restored from the server, from
                // remindCreator and remindScope.
                checkbox2.setChecked(remindModel.remindCreator);
                checkbox3.setChecked(remindModel.remindScope);
            }
        });
    }

    private void submitReminds() {
        showDialog();
        // taskId is converted with StringUtils.toLong and sent as the model's id, and
        // remindPrincipal is always sent as true.
        remindModel.id = StringUtils.toLong(taskId);
        remindModel.remindPrincipal = true;
        remindModel.remindCreator = checkbox2.isChecked();
        remindModel.remindScope = checkbox3.isChecked();

        BaseBodyRequest request = PelvaraRestClient.post("project/projects/task/addReminds");
        request.body(Convert.toJson(remindModel));
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Object> jsonArrayWbgResponse) {
                App.showToast("保存成功");
                // Listeners on EventBus are told that this task changed, identified by taskId
                // alone, before the screen closes.
                EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent("", "", taskId));
                finish();
            }
        });
    }

    /**
     * Rebuilds every row from scratch after each change, so each row's listeners capture the
     * current list entry.
     */
    private void refreshRemindViews() {
        taskRemindContainer.removeAllViews();
        if (remindModel.reminds.size() == 0) {
            return;
        }

        for (TaskRemindModel.TaskRemindTime item : remindModel.reminds) {
            View view = createRemindView(item);
            if (view != null)
                taskRemindContainer.addView(view);
        }
    }

    /**
     * Swaps oldTime for newTime at the first position whose entry matches oldTime by equ, which
     * keeps the list order. If no entry matches, the list is unchanged and newTime is dropped.
     */
    private void replaceRemind(TaskRemindModel.TaskRemindTime newTime, TaskRemindModel.TaskRemindTime oldTime) {
        if (newTime == null || oldTime == null) return;
        int index = -1;
        for (int i = 0; i < remindModel.reminds.size(); i++) {
            if (remindModel.reminds.get(i).equ(oldTime)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            remindModel.reminds.set(index, newTime);
        }
    }
}
