/*
 * Screen for editing a contact's name, job title, departments and join date, sending each change
 * to the server as its own one-field update. onCreate loads the UserObj from ContactDoc by the id
 * extra that actionUserDetailsEdit sets, and initView fills the four text views from it. Name and
 * title go through showEditDialog, departments through ChooseParentOrgActivity and
 * onDepartmentsChosen, and the join date through the picker and saveJoinDate. Each path ends in
 * updateContactField, which issues a PUT and writes the formatted value into the given view on
 * success. The selectedYear, selectedMonth and selectedDay fields are shared by the picker
 * callbacks, parseJoinDate and saveJoinDate.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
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

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsEditActivity extends BaseActivity {
	/**
	 * Intent extra holding the user id as a String; onCreate reads it back and casts it to String.
	 */
	public final static String EXTRA_USER = "user";
	public static final int ENTRYDATE = 1;

    /**
     * JSON field names used as the single key of the update body built in updateContactField.
     */
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_JOBTITLE = "jobTitle";
    public static final String COLUMN_ALLDEPARTMENTIDS = "allDepartmentIds";

	private UserObj user;

	private TextView nameView;
	private TextView departmentView;
	private TextView positionView;
	private TextView joinDateView;

	private List<DepartObj> departments;

	// initial date
	private int selectedYear;
	/**
	 * Month is kept 1-based here (parseJoinDate adds one to Calendar.MONTH), and saveJoinDate puts
	 * it into the date string as is.
	 */
	private int selectedMonth;
	private int selectedDay;
	/**
	 * Cached picker dialog; saveJoinDate sets it back to null so the next opening rebuilds it from
	 * the newly saved date.
	 */
	private Dialog joinDateDialog;

	/**
	 * keeps the date picked in the join date dialog
	 */
	private TimePickerDialog.DateChangedCallback dateChangedCallback
			= new TimePickerDialog.DateChangedCallback() {

		// Runs as the picker changes, so the fields always hold the latest choice; the positive
		// button ignores its own arguments and saveJoinDate reads these fields instead.
		@Override
		public void onDateSet(int year, int month, int day, int hour, int minute, int second, int week) {
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
		}
	};

	public static void actionUserDetailsEdit(Context context, String userId) {
		Intent intent = new Intent(context, UserDetailsEditActivity.class);
		intent.putExtra(EXTRA_USER, userId);
		context.startActivity(intent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details_edit_layout);
		// The extra is required in practice: initView reads user without a null check, so starting
		// this screen without it, or with an id ContactDoc does not know, fails there.
		if (getIntent().hasExtra(EXTRA_USER)) {
			user = UserObj.fromUserId((String) getIntent().getSerializableExtra(EXTRA_USER));
		}

		initToolbar();
        initView();
    }

	private void initView() {
		setTitle(R.string.contact_edit_str);

		// The type number passed to showEditDialog picks the length limit and JSON field: 1 is the
		// name, 2 the job title.
		findViewById(R.id.btn_name).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				showEditDialog(new EditText(UserDetailsEditActivity.this), nameView, 1);
			}
		});
		findViewById(R.id.btn_department).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				chooseDepartments();
			}
		});
		findViewById(R.id.btn_position).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				showEditDialog( new EditText(UserDetailsEditActivity.this), positionView, 2);
			}
		});
		findViewById(R.id.btn_intime).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				showJoinDatePicker();
			}
		});

		nameView = findViewById(R.id.textview_name);
		departmentView = findViewById(R.id.textview_department);
		positionView = findViewById(R.id.textview_position);
		joinDateView = findViewById(R.id.textview_intime);

		nameView.setText(user.getFullName());
		// departments is kept as a field because chooseDepartments preselects from it and
		// formatFieldValue rebuilds the department text from it.
		departments = ContactDoc.getInstance().getDepartsContaining(user.getId());
		departmentView.setText(Contact.buildContactsString(departments));
		positionView.setText(user.getJobTitle());
		joinDateView.setText(DateUtils.formatDate(user.getJoinAt()));
	}

	/**
	 * Pre-fills the editor with the view's current text; on OK the trimmed value is checked and,
	 * if it passes, stored in user and sent to the server. Types other than 1 and 2 pass no check,
	 * so nothing is sent for them.
	 */
	private void showEditDialog(final EditText editText, final TextView textView, final int type) {
		if (type == 5) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

		editText.setText(textView.getText());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入");

		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setView(editText);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                boolean isOk = false;
				String valueStr = editText.getText().toString().trim();
				String attr = "";
				switch (type) {
				case 1:
					// Length is counted in chars after trimming, e.g. a 17-char name shows the
					// limit toast, and the dialog closes without sending anything.
					if (valueStr.length() <= 16) {
						isOk = true;
						user.setName(valueStr);
						attr = COLUMN_FULLNAME;
					} else {
						Toast.makeText(UserDetailsEditActivity.this, getResources().getString(R.string.name_hint) + "16" + getResources().getString(R.string.size_hint), Toast.LENGTH_SHORT).show();;
					}
					break;
				case 2:
					if (valueStr.length() <= 20) {
						isOk = true;
						// setJobTitle ignores an empty string, so an empty title leaves the local
						// value unchanged while the empty string is still sent to the server.
						user.setJobTitle(valueStr);
						attr = COLUMN_JOBTITLE;
					} else {
						Toast.makeText(UserDetailsEditActivity.this, getResources().getString(R.string.position_hint) + "20" + getResources().getString(R.string.size_hint), Toast.LENGTH_SHORT).show();;
					}
					break;
				}

                if (isOk){
                    updateContactField(attr, valueStr, textView);
                }
			}
		});

		builder.setNegativeButton("取消", null);

		final AlertDialog alertDialog = builder.create();

		// Waits for the dialog to be shown before placing the cursor and requesting the keyboard,
		// since the EditText must be in the dialog's window by then.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// set cursor to end
				Editable editable = editText.getText();
				Selection.setSelection(editable, editable.length());

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});


		alertDialog.show();
	}

	/**
     * 更新字段
     * @param field 字段
     * @param newVal 新值
     */
    private void updateContactField(String field, Object newVal, final TextView view) {
        // The caller has already updated the local model; onError only dismisses the progress
        // dialog and shows the server message, and the view keeps its old text.
        showDialog();

        JSONObject contactJson = new JSONObject();
        try {
            // The body holds exactly one field, e.g. {"jobTitle":"Engineer"} for a title edit,
            // sent to "contacts/" plus the user's SId.
            contactJson.put(field, newVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.putWithAbsCallback(this, "contacts/" + user.getSId(), null,
                contactJson.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String errorCode, String error) {
                        dismissDialog();
                        Toast.makeText(UserDetailsEditActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        // The view text is set only after the server accepts the change, from
                        // formatFieldValue applied to the value that was sent.
                        view.setText(formatFieldValue(newVal));
                    }
                });
    }

    /**
     * Builds the array of SIds of the current departments list, in list order, for the
     * allDepartmentIds update.
     */
    private JSONArray getDepartmentIdsArray() {
        JSONArray jarr = new JSONArray();
        for (int i = 0; i < departments.size(); i++) {
            DepartObj d = departments.get(i);
            jarr.put(d.getSId());
        }
        return jarr;
    }

    /**
     * Loads the text shown in the join date view into the selected fields. On empty text or a
     * parse failure the fields keep their previous values, which start at 0.
     */
    private void parseJoinDate(String timeStr) {
        try {
			if (!TextUtils.isEmpty(timeStr)) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
				Date date = simpleDateFormat.parse(timeStr);

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				selectedYear = cal.get(Calendar.YEAR);
				selectedMonth = cal.get(Calendar.MONTH) + 1;
				selectedDay = cal.get(Calendar.DAY_OF_MONTH);
			}
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the display text by the runtime type of the sent value: a String is shown as is, a
     * JSONArray is replaced by the names from departments, and a Long (the boxed join time) goes
     * through DateUtils.formatDate. Any other type gives null; an exception is logged and gives an
     * empty string.
     */
    private String formatFieldValue(Object newVal) {
        String formattedVal = null;
		try {
			if (newVal instanceof  String) {
				String str = (String) newVal;
				formattedVal = str;
			}else if (newVal instanceof JSONArray) {
				// The array itself is not read; this relies on onDepartmentsChosen having replaced
				// departments before the request was sent.
				formattedVal = Contact.buildContactsString(departments);
			} else if (newVal instanceof Long) {
				Long nValue = (Long) newVal;
				formattedVal = DateUtils.formatDate(String.valueOf(nValue));
			}
		} catch (Exception e) {
			PelvaraLog.logException(e);
			formattedVal = "";
		}
        return formattedVal;
    }

	private void chooseDepartments() {
		ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
		param.multiSelect = true;
		// Passes the current department ids so the chooser opens with them already selected; the
		// callback returning true hands the chosen ids straight to onDepartmentsChosen.
		param.preselectedIds = Contact.extractIds(departments);
		param.callback = new ChooseParentOrgActivity.ISelectDeparts() {
            @Override
            public boolean onSelected(List<Long> ids) {
                onDepartmentsChosen(ids);
                return true;
            }
        };
		ChooseParentOrgActivity.runActivity(this, param);
	}

	void onDepartmentsChosen(List<Long> ids) {

        // update text
		departments = ContactDoc.getInstance().getDepartsByIds(ids);
        departmentView.setText(Contact.buildContactsString(departments));
        JSONArray departIds = getDepartmentIdsArray();
        updateContactField(COLUMN_ALLDEPARTMENTIDS, departIds, departmentView);
    }

	/**
	 * show join date picker
	 */
	private void showJoinDatePicker() {
		// The view text is parsed each time, but an existing cached dialog keeps the date it was
		// built with; only a newly created dialog starts from the parsed values.
		String timeStr = joinDateView.getText().toString();
        parseJoinDate(timeStr);

        if (joinDateDialog == null) {
            joinDateDialog = createJoinDateDialog();
            joinDateDialog.setCanceledOnTouchOutside(true);
		}

        if (!joinDateDialog.isShowing()) {
            joinDateDialog.show();
        }
	}

	/**
	 * create join date dialog
	 */
	protected Dialog createJoinDateDialog() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// specify the current year
		int currentYear = calendar.get(Calendar.YEAR);

		TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
		builder.addFlags(7);
		// The third argument is the number of years from the selected year up to the current year,
		// e.g. a selected year nine years back gives 9. With no parsed date the selected year is
		// still 0.
		builder.setYearWithRange(selectedYear, 50, currentYear - selectedYear);
		builder.setMonth(selectedMonth);
		builder.setDay(selectedDay);
		builder.setDateChangedCallback(dateChangedCallback);
		builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

			@Override
			public void onClick(View button, int year, int month, int day, int hour, int minute,
								int second, int week) {

				saveJoinDate();
			}
		});

		return builder.create();
	}

	/**
	 * save join date
	 */
	private void saveJoinDate() {

		// Builds a "year-month-day" string without zero padding, e.g. 2024-3-5 style, and parses
		// it with StringUtils.parseDate into a millisecond value.
		long joinTime = 0;
		try {
			joinTime = StringUtils.parseDate(selectedYear + "-" + selectedMonth + "-"
					+ selectedDay);

			// A date later than now is refused with a toast; the method returns before anything is
			// stored, and the dialog is kept.
			if (joinTime > System.currentTimeMillis()) {
				Toast.makeText(this,
						R.string.in_time_remind_text, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

        user.setJoinAt(String.valueOf(joinTime));
        joinDateView.setText(DateUtils.formatDate(String.valueOf(joinTime)));
        // Dropping the cached dialog makes the next showJoinDatePicker rebuild it starting at the
        // saved date.
        joinDateDialog = null;
        // joinTime is boxed to Long here, which is the case formatFieldValue turns back into a
        // formatted date.
        updateContactField("joinedAt", joinTime, joinDateView);
	}

    @Override
    public void onBackPressed() {
		// RESULT_OK is set on every back press, whether or not anything was changed.
		setResult(RESULT_OK);
		finish();
        super.onBackPressed();
    }
}
