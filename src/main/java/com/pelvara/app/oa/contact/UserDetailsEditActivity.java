/*
 * Screen for editing a user's name, job title, departments and join date. onCreate resolves the
 * user from a string id extra before initViews reads it, so the extra must name a known user. Each
 * edit follows the same path: the local UserObj and label are updated, then saveField sends a
 * one-key JSON body to "contacts/<sId>", and on success rewrites the label through
 * formatFieldValue. The date picker works through the shared pickedYear, pickedMonth and pickedDay
 * fields: parseJoinDate seeds them from the shown date, dateSetListener updates them, and
 * saveJoinDate reads them on confirm.
 */
package com.pelvara.app.oa.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateFormatter;
import com.pelvara.lib.sdk.utils.IdParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys of the JSON body sent by saveField, one per request.
     */
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_JOBTITLE = "jobTitle";
    public static final String COLUMN_ALLDEPARTMENTIDS = "allDepartmentIds";

    public static final int ENTRYDATE = 1;

    private TextView nameView, departmentView, positionView, joinTimeView;

    private UserObj editedUser;

    private List<DepartObj> departments;

    /**
     * Picked date with a 1-based month, because parseJoinDate adds 1 to Calendar.MONTH. The same
     * values are passed to the picker builder and read back when saving.
     */
    private int pickedYear, pickedMonth, pickedDay;

    /**
     * Cached picker, built once and reused. saveJoinDate clears it after a successful pick, so the
     * next open builds a new one from the current picked values.
     */
    private Dialog datePickerDialog;

    /**
     * Limits are compared with the trimmed input length in showEditDialog.
     */
    private final int maxNameLength = 16;
    private final int maxJobTitleLength = 20;

    public static final String EXTRA_USER = "user";

    /**
     * Only records the date as the user scrolls; nothing is saved until the confirm listener calls
     * saveJoinDate. The time and yDayType arguments are ignored.
     */
    private com.pelvara.design.dialog.picker.OnDateSetListener dateSetListener = new com.pelvara.design.dialog.picker.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int month, int day, int hour, int minute,
                              int second, int yDayType) {
            pickedYear = year;
            pickedMonth = month;
            pickedDay = day;
        }
    };

    @Override
    public void onBackPressed() {
        // RESULT_OK only reaches a caller that used startActivityForResult; actionUserDetailsEdit
        // uses plain startActivity.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    /**
     * The user is passed as an id string. onCreate reads it back with getSerializableExtra and a
     * cast to String.
     */
    public static void actionUserDetailsEdit(Context context, String user) {
        Intent intent = new Intent(context, UserDetailsEditActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_edit_layout);
        if (getIntent().hasExtra(EXTRA_USER)) {
            // A null or unknown id yields whatever ContactManager returns for that id. initViews
            // dereferences editedUser right away.
            editedUser = UserObj.fromUserId((String) getIntent().getSerializableExtra(EXTRA_USER));
        }

        initTitleBar();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.contact_edit_str);

        findViewById(R.id.btn_name).setOnClickListener(this);
        findViewById(R.id.btn_department).setOnClickListener(this);
        findViewById(R.id.btn_position).setOnClickListener(this);
        findViewById(R.id.btn_intime).setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.textview_name);
        departmentView = (TextView) findViewById(R.id.textview_department);
        positionView = (TextView) findViewById(R.id.textview_position);
        joinTimeView = (TextView) findViewById(R.id.textview_intime);

        nameView.setText(editedUser.getFullName());
        // Kept in a field: it becomes the preselection in the department chooser and is replaced
        // by onDepartmentsSelected.
        departments = ContactManager.getInstance().getDepartmentsOfUser(editedUser.getId());
        departmentView.setText(Contact.buildContactsString(departments));
        positionView.setText(editedUser.getJobTitle());
        joinTimeView.setText(DateFormatter.formatDate(editedUser.getJoinAt()));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_name:
                // The type code selects the validation branch in showEditDialog: 1 is the name and
                // 2 is the job title. A fresh EditText is made for each dialog.
                showEditDialog(new EditText(this), nameView, 1);
                break;
            case R.id.btn_department:
                ChooseParentOrgActivity.ChooseArgs chooseArgs = new ChooseParentOrgActivity.ChooseArgs();
                chooseArgs.isMultiSelect = true;
                chooseArgs.allowRoot = true;
                // Current department ids are preselected. The callback returns true after handling
                // the selection.
                chooseArgs.selectedIds = Contact.extractIds(departments);
                chooseArgs.callback = new ChooseParentOrgActivity.SelectCallback() {
                    @Override
                    public boolean onSelected(List<Long> ids) {
                        onDepartmentsSelected(ids);
                        return true;
                    }
                };
                ChooseParentOrgActivity.runActivity(this, chooseArgs);
                break;
            case R.id.btn_position:
                showEditDialog(new EditText(this), positionView, 2);
                break;
            case R.id.btn_intime:
                String initDateTime = (String) joinTimeView.getText();
                // Seeds the picked fields from the shown text before a new dialog is built, so it
                // opens on the current join date. A cached dialog keeps the values it was built
                // with.
                parseJoinDate(initDateTime);
                if (datePickerDialog == null) {
                    datePickerDialog = createDatePickerDialog();
                }
                datePickerDialog.setCanceledOnTouchOutside(true);
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            default:
                break;
        }
    }

    protected Dialog createDatePickerDialog() {
        int maxYear;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The upper year bound is the current calendar year. The builder gets the picked year and
        // a span derived from it.
        maxYear = calendar.get(Calendar.YEAR);
        return new com.pelvara.design.dialog.picker.DatePickerDialogBuilder(this)
                .setType(7)
                .setYears(pickedYear, 50, maxYear - pickedYear)
                .setMonth(pickedMonth).setDay(pickedDay)
                .setOnDateSetListener(dateSetListener)
                .setOnConfirmListener(new com.pelvara.design.dialog.picker.OnDateClickListener() {
                    @Override
                    public void onClick(View v, int startYear, int startMonth,
                                        int startDay, int startYDayType, int endYear, int endMonth, int endDay) {

                        // The confirm arguments are ignored; saveJoinDate uses the fields filled
                        // by dateSetListener.
                        saveJoinDate();
                    }
                }).create();
    }

    private void saveJoinDate() {
        // Unpadded text, e.g. 2021-3-7. The parse result is epoch milliseconds, since it is
        // compared with currentTimeMillis.
        String time = pickedYear + "-" + pickedMonth + "-" + pickedDay;
        long joinDate = 0;
        try {
            joinDate = IdParser.parseDate(time);
            // A future date shows a reminder toast, and nothing is stored or sent. A
            // ParseException also returns without saving.
            if (joinDate > System.currentTimeMillis()) {
                Toast.makeText(this, R.string.in_time_remind_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // joinAt is stored as a millisecond string, the same form initViews formats with
        // DateFormatter.
        editedUser.setJoinAt(String.valueOf(joinDate));
        joinTimeView.setText(DateFormatter.formatDate(String.valueOf(joinDate)));
        datePickerDialog = null;

        // joinDate is boxed to Long, which makes formatFieldValue take its date branch on success.
        saveField("joinedAt", joinDate, joinTimeView);
    }

    private void parseJoinDate(String time) {
        try {
            if (!TextUtils.isEmpty(time)) {
                // The shown text must match yyyy-MM-dd. Otherwise ParseException leaves the picked
                // fields at their previous values.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date d = sdf.parse(time);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                pickedYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based: "2019-04-15" gives 2019, 4 and 15.
                pickedMonth = calendar.get(Calendar.MONTH) + 1;
                pickedDay = calendar.get(Calendar.DATE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    void onDepartmentsSelected(List<Long> ids) {
        // The list is replaced before buildDepartmentIdArray runs, because that method reads the
        // field.
        departments = ContactManager.getInstance().getDepartments(ids);
        departmentView.setText(Contact.buildContactsString(departments));
        saveField(COLUMN_ALLDEPARTMENTIDS, buildDepartmentIdArray(), departmentView);
    }

    // collects the server ids of the selected departments
    private JSONArray buildDepartmentIdArray() {
        // Ids keep the order of the departments list. An empty selection sends [].
        JSONArray keyArray = new JSONArray();
        for (int i = 0; i < departments.size(); i++) {
            keyArray.put(departments.get(i).getSId());
        }
        return keyArray;
    }

    /**
     * The dialog is prefilled with the label's current text. The positive button validates by
     * fieldType, updates editedUser, then calls saveField. Too long input only shows a toast. An
     * unknown type saves nothing.
     */
    private void showEditDialog(EditText editText, TextView field, int fieldType) {
        if (fieldType == 5) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        editText.setText(field.getText());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = editText.getText().toString().trim();
                boolean validInput = true;
                // column stays empty only when validInput is false, so an empty key is never sent.
                String column = "";
                switch (fieldType) {
                    case 1:
                        // The length is checked after trim. For example, 17 visible characters are
                        // rejected for a name, while 16 plus surrounding spaces pass.
                        if (s.length() > maxNameLength) {
                            Toast.makeText(UserDetailsEditActivity.this,
                                    getResources().getString(R.string.name_hint) + maxNameLength + getResources().getString(R.string.size_hint),
                                    Toast.LENGTH_SHORT).show();
                            validInput = false;
                        } else {
                            editedUser.setName(s);
                            column = COLUMN_FULLNAME;
                        }
                        break;
                    case 2:
                        if (s.length() > maxJobTitleLength) {
                            Toast.makeText(UserDetailsEditActivity.this,
                                    getResources().getString(R.string.position_hint) + maxJobTitleLength + getResources().getString(R.string.size_hint),
                                    Toast.LENGTH_SHORT).show();
                            validInput = false;
                        } else {
                            editedUser.setJobTitle(s);
                            column = COLUMN_JOBTITLE;
                        }
                        break;
                    default:
                        validInput = false;
                        break;
                }
                if (validInput) {
                    saveField(column, s, field);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Moves the cursor to the end of the prefilled text and requests the soft keyboard
                // once the dialog is visible.
                Editable editable = editText.getText();
                Selection.setSelection(editable, editable.length());
                InputMethodManager imm = (InputMethodManager) UserDetailsEditActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    private void saveField(String column, Object value, final TextView field) {
        // showDialog is paired with dismissDialog in both callbacks, so every request path closes
        // it.
        showDialog();
        JSONObject data = new JSONObject();
        try {
            // The body holds exactly one key, e.g. {"jobTitle":"Engineer"} or
            // {"joinedAt":1614556800000}.
            data.put(column, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.sendJsonRequest(this, "contacts/" + editedUser.getSId(), null, data.toString(),
                new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Callers have already changed editedUser, and in some cases the label,
                        // before this request. Neither callback reverts them, so only the toast
                        // signals a failure.
                        dismissDialog();
                        Toast.makeText(UserDetailsEditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        // The label is rewritten from the sent value, not from the response body.
                        field.setText(formatFieldValue(value));
                    }
                }
        );
    }

    /**
     * Maps each value type saveField receives back to display text. A JSONArray is not read; the
     * label is rebuilt from the departments field. Any other type gives null.
     */
    private String formatFieldValue(Object value) {
        if (value instanceof String) {
            return (String) value;

        } else if (value instanceof JSONArray) {
            return Contact.buildContactsString(departments);

        } else if (value instanceof Long) {
            return DateFormatter.formatDate(String.valueOf(value));
        }
        return null;
    }
}
