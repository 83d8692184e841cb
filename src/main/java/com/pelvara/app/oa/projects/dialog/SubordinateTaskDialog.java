/*
 * Builds a right-side filter panel for subordinate tasks and turns the user's choices into a map
 * of query parameters for SubTaskDataListener. The user sets a creation date range and a due date
 * range through one shared time picker, and also sets a title, a leader or creator role and
 * principal users chosen in a grid. The four millis fields and principalIds hold the edits in
 * progress, and SubSelectedData holds the values last confirmed with OK. show() copies the
 * confirmed values back into the views, so edits made without OK are lost when the dialog is
 * reopened. onCreate must run before fillFromSelectedData, because it binds the views and creates
 * selectedData.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.CreateTaskUserAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.view.MyGridView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubordinateTaskDialog extends Dialog {
    private Activity activity;
    @BindView(R.id.radio_leader)
    RadioButton radio_leader;
    @BindView(R.id.radio_create)
    RadioButton radio_create;
    @BindView(R.id.et_name)
    EditText taskName;
    @BindView(R.id.create_start_time)
    TextView create_start_time;
    @BindView(R.id.create_end_time)
    TextView create_end_time;
    @BindView(R.id.end_start_time)
    TextView end_start_time;
    @BindView(R.id.end_end_time)
    TextView end_end_time;
    @BindView(R.id.users_grid)
    MyGridView mUsersGrid;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.btn_reset)
    Button btn_reset;
    /**
     * Users shown in the grid at first, loaded from the ids given to the constructor and handed to
     * the adapter in onCreate.
     */
    private ArrayList<UserObj> userList = new ArrayList<>();
    /**
     * Principals being edited. The grid's selection callback replaces them, each confirm clears
     * them, and show() restores them from selectedData.
     */
    private List<Long> principalIds = new ArrayList<>();
    public SubTaskDataListener dataListener;
    private CreateTaskUserAdapter userAdapter;
    private TimePickerDialog timePicker;
    /**
     * For all four millis fields, 0 means the bound is not set: the range check and
     * buildQueryParams both skip zero values.
     */
    private long createStartMillis;
    private long createEndMillis;
    private long dueStartMillis;
    private long dueEndMillis;
    /**
     * Tells onTimeSelected which field the next picker result fills: 1 is creation start, 2
     * creation end, 3 due start and 4 due end. At 0 any picker result is dropped.
     */
    private int pickerTarget = 0;
    /**
     * The last confirmed filter. It is created in onCreate, replaced on reset and written by
     * buildQueryParams.
     */
    private SubSelectedData selectedData;

    /**
     * One listener serves all six clickable views and tells them apart by identity.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Each time field records its target before opening the shared picker, so the result
            // lands in the right field.
            if (v == create_start_time) {
                pickerTarget = 1;
                timePicker.show();
            } else if (v == create_end_time) {
                pickerTarget = 2;
                timePicker.show();
            } else if (v == end_start_time) {
                pickerTarget = 3;
                timePicker.show();
            } else if (v == end_end_time) {
                pickerTarget = 4;
                timePicker.show();
            } else if (v == btn_ok) {
                // An inverted range keeps the dialog open with the user's edits intact.
                if (!isTimeRangeValid()) {
                    Toast.makeText(activity, "结束时间不能小于起始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dataListener != null) {
                    // Besides building the map, buildQueryParams saves the values into
                    // selectedData, so they come back on the next show.
                    dataListener.onQueryChanged(buildQueryParams());
                }
                dismiss();
            } else if (v == btn_reset) {
                // Reset puts back the defaults (no dates, empty title, leader role, no principals)
                // and refreshes the views. The listener is not told until OK is pressed.
                selectedData = new SubSelectedData();
                fillFromSelectedData();
            }
        }
    };

    /**
     * userIds may be null, which leaves the grid empty at first. Gravity and animation make the
     * window slide in from the right.
     */
    public SubordinateTaskDialog(Activity context, List<Long> userIds, SubTaskDataListener dataListener) {
        super(context, R.style.myalertdialog);
        this.activity = context;
        Window window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
        if (userIds != null) {
            userList.addAll(ContactDoc.getInstance().getUsersByIds(userIds));
        }
        this.dataListener = dataListener;
    }

    // Produces "id1&principals=id2&principals=id3"; the first key comes from the map entry
    private String joinPrincipalIds(List<Long> principals) {
        // A one-element list [5] gives "5&" in the loop and "5" after trimming. An empty list
        // returns "".
        StringBuilder paramsBuilder = new StringBuilder("");
        if (principals.size() > 0) {
            for (int i = 0; i < principals.size(); i++) {
                if (i == 0) {
                    paramsBuilder.append(String.valueOf(principals.get(i)));
                    paramsBuilder.append("&");
                    continue;
                }
                paramsBuilder.append("principals=");
                paramsBuilder.append(String.valueOf(principals.get(i)));
                paramsBuilder.append("&");
            }
            // Removes the "&" left by the last iteration. The size check keeps this from running
            // on an empty builder, where index -1 would throw.
            paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
        }
        return paramsBuilder.toString();
    }

    /**
     * A range fails only when both ends are set and start is after end. For example, start 2000
     * with end 1000 gives false, while start 2000 with end 0 passes as open-ended.
     */
    private boolean isTimeRangeValid() {
        if (createStartMillis != 0 && createEndMillis != 0 && createStartMillis > createEndMillis) {
            return false;
        }
        if (dueStartMillis != 0 && dueEndMillis != 0 && dueStartMillis > dueEndMillis) {
            return false;
        }
        return true;
    }

    /**
     * mili is epoch milliseconds as a decimal string. It is parsed, stored in the targeted field
     * and shown with formatTime.
     */
    private void onTimeSelected(String mili) {
        if (TextUtils.isEmpty(mili)) {
            return;
        }
        switch (pickerTarget) {
            case 1:
                createStartMillis = Long.valueOf(mili);
                create_start_time.setText(DateUtils.formatTime(Long.valueOf(mili)));
                break;
            case 2:
                createEndMillis = Long.valueOf(mili);
                create_end_time.setText(DateUtils.formatTime(Long.valueOf(mili)));
                break;
            case 3:
                dueStartMillis = Long.valueOf(mili);
                end_start_time.setText(DateUtils.formatTime(Long.valueOf(mili)));
                break;
            case 4:
                dueEndMillis = Long.valueOf(mili);
                end_end_time.setText(DateUtils.formatTime(Long.valueOf(mili)));
                break;
        }
    }

    /**
     * Adds a date key only for a non-zero bound, and adds an AreaType of -1 for any range with at
     * least one bound set. For example, only a creation start of 1000, an empty title and leader
     * checked give {createdAtBegin:"1000", createdAtAreaType:"-1", role:"1"}.
     */
    private Map<String, String> buildQueryParams() {
        Map<String, String> params = new HashMap<>();
        if (createStartMillis != 0) {
            params.put("createdAtBegin", String.valueOf(createStartMillis));
        }
        if (createEndMillis != 0) {
            params.put("createdAtEnd", String.valueOf(createEndMillis));
        }
        if (dueStartMillis != 0) {
            params.put("dueDateBegin", String.valueOf(dueStartMillis));
        }
        if (dueEndMillis != 0) {
            params.put("dueDateEnd", String.valueOf(dueEndMillis));
        }
        if (createStartMillis != 0 || createEndMillis != 0) {
            params.put("createdAtAreaType", String.valueOf(-1));
        }
        if (dueStartMillis != 0 || dueEndMillis != 0) {
            params.put("dueDateAreaType", String.valueOf(-1));
        }
        if (!"".equals(taskName.getText().toString())) {
            params.put("titles", taskName.getText().toString());
        }
        // Role is 1 when the leader radio is checked, otherwise 2.
        params.put("role", String.valueOf(radio_leader.isChecked() ? 1 : 2));
        if (principalIds.size() > 0) {
            String ids = joinPrincipalIds(principalIds);
            params.put("principals", ids);
        }
        // Stores what was sent as the confirmed state, which fillFromSelectedData copies back on
        // the next show.
        selectedData.createStart = createStartMillis;
        selectedData.createEnd = createEndMillis;
        selectedData.dueStart = dueStartMillis;
        selectedData.dueEnd = dueEndMillis;
        selectedData.title = taskName.getText().toString();
        selectedData.role = radio_leader.isChecked() ? 1 : 2;
        selectedData.principals.clear();
        selectedData.principals.addAll(principalIds);
        // Clears the edits in progress; show() refills them from selectedData before the user
        // edits again.
        principalIds.clear();
        return params;
    }

    /**
     * Copies the confirmed state into the working fields and views; it is used by show() and
     * reset. A role of 2 checks the creator radio, and any other value checks leader. Setting
     * pickerTarget to 0 drops any picker result until a time field is tapped.
     */
    private void fillFromSelectedData() {
        taskName.setText(selectedData.title);
        create_start_time.setText(selectedData.createStart != 0 ? DateUtils.formatDate(String.valueOf(selectedData.createStart)) : "");
        create_end_time.setText(selectedData.createEnd != 0 ? DateUtils.formatDate(String.valueOf(selectedData.createEnd)) : "");
        end_start_time.setText(selectedData.dueStart != 0 ? DateUtils.formatDate(String.valueOf(selectedData.dueStart)) : "");
        end_end_time.setText(selectedData.dueEnd != 0 ? DateUtils.formatDate(String.valueOf(selectedData.dueEnd)) : "");
        pickerTarget = 0;
        principalIds.clear();
        principalIds.addAll(selectedData.principals);
        createStartMillis = selectedData.createStart;
        createEndMillis = selectedData.createEnd;
        dueStartMillis = selectedData.dueStart;
        dueEndMillis = selectedData.dueEnd;
        if (selectedData.role == 2) {
            radio_create.setChecked(true);
            radio_leader.setChecked(false);
        } else {
            radio_leader.setChecked(true);
            radio_create.setChecked(false);
        }
        // Rebuilds the grid from the restored principal ids.
        ArrayList<UserObj> tmpUsers = ContactDoc.getInstance().getUsersByIds(principalIds);
        setUserList(tmpUsers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subordinate_task_dialog);
        ButterKnife.bind(this);

        // When the grid reports a selection, the callback replaces the working principals and
        // redraws the grid with those users.
        userAdapter = new CreateTaskUserAdapter(activity, userList, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> userIds, int mode) {
                principalIds.clear();
                principalIds.addAll(userIds);
                ArrayList<UserObj> tmp = ContactDoc.getInstance().getUsersByIds(userIds);
                userAdapter.setUserList(tmp);
                return true;
            }
        });
        mUsersGrid.setAdapter(userAdapter);
        // Default confirmed state, needed before show() calls fillFromSelectedData.
        selectedData = new SubSelectedData();
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getContext());
        builder.addFlags(7);
        // The date-changed callback and both picker buttons convert the picked fields to millis
        // and pass them to onTimeSelected, so the target field updates on any of them.
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int amOrPm) {
                long millis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                onTimeSelected(millis + "");
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int amOrPm) {
                long millis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                onTimeSelected(millis + "");
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int amOrPm) {
                long millis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                onTimeSelected(millis + "");
            }
        });
        timePicker = builder.create();
        create_start_time.setOnClickListener(clickListener);
        create_end_time.setOnClickListener(clickListener);
        end_start_time.setOnClickListener(clickListener);
        end_end_time.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);
        btn_reset.setOnClickListener(clickListener);
    }

    /**
     * Does nothing before onCreate, because the adapter does not exist yet.
     */
    public void setUserList(ArrayList<UserObj> userList) {
        if (null != userAdapter) {
            userAdapter.setUserList(userList);
        }
    }

    /**
     * Only refills userList; the grid is not redrawn here.
     */
    public void loadUsers(ArrayList<Long> principals) {
        userList.clear();
        userList.addAll(ContactDoc.getInstance().getUsersByIds(principals));
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show it runs onCreate, which binds the
        // views and creates selectedData that fillFromSelectedData reads.
        super.show();
        fillFromSelectedData();
    }

    /**
     * The defaults have zero dates (none set), an empty title, no principals and role 1 (leader).
     */
    static class SubSelectedData {
        public long createStart;
        public long createEnd;
        public String title = "";
        public long dueStart;
        public long dueEnd;
        public List<Long> principals = new ArrayList<>();
        public int role = 1;
    }

    public interface SubTaskDataListener {
        void onQueryChanged(Map<String, String> data);
    }
}
