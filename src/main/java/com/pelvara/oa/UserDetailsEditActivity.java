/*
 * Edits one employee's name, departments, job title and entry date. The intent user is reloaded
 * from UserModel with the caller's admin flag, and each row's click opens a text input dialog, the
 * organization chooser, or a date-wheel dialog. Every change goes through updateField, which shows
 * a loading state and sends a ContactModifyApi request carrying the field name and value, with a
 * FieldUpdateCallback given the target text view and value. displayText maps such values back to
 * text: a String as is, a JSONArray of department ids to the names of the current organizations, a
 * Long timestamp to a formatted date. The picker fields pickedYear, pickedMonth and pickedDay are
 * filled from the shown date on click and read by saveEntryDate.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.DateSetListener;
import com.pelvara.oa.dialog.DateWheelDialog;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ContactModifyApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 员工信息编辑
 */

public class UserDetailsEditActivity extends YXActivity implements View.OnClickListener {
    /**
     * Reloaded record from UserModel, not the raw intent object.
     */
    User user;
    private View nameRow;
    // 所属部门信息的一整行区域，包括左右的文字
    private View departmentRow;
    private View jobTitleRow;
    private View entryDateRow;
    private TextView nameText;
    private TextView departmentText;
    private TextView jobTitleText;
    TextView entryDateText;
    /**
     * Current department list; replaced when the chooser returns and read by displayText for
     * department updates.
     */
    List<Organization> organizations;
    /**
     * pickedMonth is zero-based like Calendar.MONTH; saveEntryDate adds 1 when building the date
     * string.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    /**
     * Built lazily on the first entry-date click and reused until saveEntryDate clears it.
     */
    Dialog dateDialog;
    private DateSetListener dateSetListener = new DateSetHandler(this);

    /**
     * 将修改后的字段值转换为显示文本
     */
    String displayText(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof JSONArray) {
            // The array's contents are ignored; names come from organizations, which
            // onActivityResult replaces before calling updateField.
            return UserDepartmentRelationModel.getInstance(this).getDepNamesByOrganizations(organizations);
        } else if (value instanceof Long) {
            // The timestamp is passed to formatDate as its decimal string.
            return DateFormatUtil.formatDate(String.valueOf(((Long) value).longValue()));
        }
        // Any other value type, including null, yields null.
        return null;
    }

    /**
     * 提交选择的入职日期
     */
    void saveEntryDate() {
        // No zero padding: month index 0 becomes 1 and day 5 stays 5, giving a string like
        // year-1-5.
        String date = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
        long time = 0L;
        // If parsing fails, time stays 0L and that value is still sent.
        try {
            time = DateFormatUtil.parseDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Cleared so the next click builds a new dialog seeded with the new date.
        dateDialog = null;
        updateField("joinedAt", new Long(time), entryDateText);
    }

    @Override
    protected final void initBackButton() {
        // The back view may be absent from the layout; when it is a TextView its label is set to
        // the go-back string.
        View backButton = findViewById(R.id.back);
        if (backButton != null) {
            if (backButton instanceof TextView) {
                ((TextView) backButton).setText(R.string.go_back);
            }
            backButton.setOnClickListener(new BackClickHandler(this));
        }
    }

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, UserDetailsEditActivity.class);
        // Read back in onCreate through getSerializableExtra("user").
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details_edit);

        if (getIntent().hasExtra("user")) {
            user = (User) getIntent().getSerializableExtra("user");
            // Without a matching row the activity throws instead of showing an empty form.
            user = UserModel.getInstance(this).queryUserByUserId(user.getUserId(), YXUser.isAdmin(this));
            if (user == null) {
                throw new IllegalArgumentException("no valid user");
            }
        }

        initBackButton();
        setTitleRes(R.string.personal_details_edit);
        nameRow = findViewById(R.id.name_row);
        departmentRow = findViewById(R.id.department_row);
        jobTitleRow = findViewById(R.id.jobtitle_row);
        entryDateRow = findViewById(R.id.entry_date_row);
        nameRow.setOnClickListener(this);
        departmentRow.setOnClickListener(this);
        jobTitleRow.setOnClickListener(this);
        entryDateRow.setOnClickListener(this);

        nameText = findViewById(R.id.nickname_text);
        departmentText = findViewById(R.id.department_text);
        jobTitleText = findViewById(R.id.jobtitle_text);
        entryDateText = findViewById(R.id.entry_date_text);
        nameText.setText(user.getFullname());
        // Loaded by user id; the department row shows their joined names.
        organizations = UserDepartmentRelationModel.getInstance(this).queryOrgsByUserId(user.getUserId());
        departmentText.setText(UserDepartmentRelationModel.getInstance(this).getDepNamesByOrganizations(organizations));
        jobTitleText.setText(user.getJobTitle());
        entryDateText.setText(DateFormatUtil.formatDate(user.getEntryDate()));
    }

    @Override
    public void onClick(View v) {
        // A fresh EditText per click; only the name and job-title branches use it.
        final EditText editText = new EditText(this);
        switch (v.getId()) {
            case R.id.name_row:
                showInputDialog(editText, nameText, 1);
                break;
            case R.id.department_row:
                // The current list is handed over so the chooser can show it; the new selection
                // comes back through onActivityResult.
                ChooseParentOrgActivity.startForSelection(this,
                        (ArrayList<Organization>) organizations);
                break;
            case R.id.jobtitle_row:
                showInputDialog(editText, jobTitleText, 2);
                break;
            case R.id.entry_date_row:
                // Seeds the picker from the shown yyyy-MM-dd text; if the text is empty or
                // unparsable the previous picked values stay, which start at 0.
                String date = (String) entryDateText.getText();
                try {
                    if (!TextUtils.isEmpty(date)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd");
                        Date value = format.parse(date);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(value);
                        pickedYear = cal.get(Calendar.YEAR);
                        pickedMonth = cal.get(Calendar.MONTH);
                        pickedDay = cal.get(Calendar.DAY_OF_MONTH);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The dialog keeps its first seed values until saveEntryDate clears it.
                if (dateDialog == null) {
                    String currentDate = user.getEntryDate();
                    if (currentDate != null && !TextUtils.isEmpty(currentDate)) {

                    }
                    dateDialog = new DateWheelDialog(activity, user.getEntryDate(),
                            dateSetListener, pickedYear, pickedMonth, pickedDay, 1);
                    dateDialog.setOnDismissListener(new DialogDismissListener(this));
                }
                // Reused dialogs are only shown again when not already visible, so repeated taps
                // do not stack them.
                dateDialog.setCanceledOnTouchOutside(true);
                if (!dateDialog.isShowing()) {
                    dateDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with result 2 carries the chooser's selection under "selectedOrgs".
        if (requestCode == 0) {
            if (resultCode == 2) {
                organizations = (ArrayList<Organization>) data.getSerializableExtra("selectedOrgs");
                departmentText.setText(UserDepartmentRelationModel.getInstance(this).getDepNamesByOrganizations(organizations));
                // Ids are collected in list order, so two selected organizations give a
                // two-element array in the same order, sent as "allDepartmentIds".
                JSONArray orgIdArray = new JSONArray();
                for (int i = 0; i < organizations.size(); i++) {
                    Organization org = organizations.get(i);
                    orgIdArray.put(org.getOrganizationId());
                }
                updateField("allDepartmentIds", orgIdArray, departmentText);
            }
        }
    }

    /**
     * Type picks the field: 1 is the name and 2 the job title here, and 5 would switch the
     * keyboard to email input. The input starts with the row's current text, and cancel closes the
     * dialog without a request.
     */
    private void showInputDialog(final EditText editText, final TextView textView, final int type) {
        if (type == 5) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        editText.setText(textView.getText());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(editText);
        builder.setPositiveButton("确定", new InputConfirmListener(this, editText, type, textView));
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new InputShowListener(this, editText));
        dialog.show();
    }

    /**
     * The loading state is shown before the request starts; the response handler is built around
     * the request and a callback holding the text view and value.
     */
    void updateField(final String field, final Object value,
                             final TextView textView) {
        showDefaultLoading();
        ContactModifyApi request = new ContactModifyApi(user.getUserId(), field, value);
        new PelvaraHttpResponseHandler(this, request, new FieldUpdateCallback(
                this, textView, value));
        PelvaraRestClient.execute(request);
    }
}
