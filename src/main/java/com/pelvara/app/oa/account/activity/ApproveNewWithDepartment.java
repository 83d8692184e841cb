/*
 * Department step of approving a new member, launched by AuditDetailActivity for a result. Tapping
 * the department row opens ChooseDeptActivity with request 601. A result of 602 fills deptName and
 * deptId and shows the name. The accept button returns result 604 with the extras "dept" and
 * "deptid", and only after a department is chosen. The skip button returns "nodept" with deptid
 * "0". deptId "0" is the shared marker for "no department" across these steps.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.ChooseDeptActivity;

public class ApproveNewWithDepartment extends BaseActivity {

	@BindView(R.id.relativelayout_approvenew_department)RelativeLayout          relativelayout_approvenew_department;
	@BindView(R.id.textview_approvenew_deptname)TextView                         textview_approvenew_deptname;
	@BindView(R.id.textview_approvenew_abrovechoose)TextView                     textview_approvenew_abrovechoose;
	@BindView(R.id.textview_approvenew_acceptchoose)TextView                     textview_approvenew_acceptchoose;
	
	private String                                                           deptName;
	/**
	 * "0" means nothing has been picked yet. The accept button refuses while it holds, and
	 * AuditDetailActivity turns "0" into an empty deptIds list.
	 */
	private String                                                           deptId="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_new_with_department);
		this.initToolbar();
		// Binding must follow setContentView because the annotated fields are looked up in the
		// inflated layout.
		ButterKnife.bind(this);
	}

	@Override
	protected void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			onSetupToolbar(toolbar);
			this.setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
				@Override public void onSingleClick(View v) {
					onBackPressed();
				}
			});
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}
			View title_bar_line = findViewById(R.id.title_bar_line);
			// The divider under the toolbar is shown only on API 19 and older.
			if (title_bar_line != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				title_bar_line.setVisibility(View.VISIBLE);
			}
			setTitle("待审核");
		}
	}

	@OnClick(R.id.relativelayout_approvenew_department)
	public void relativelayout_approvenew_department_onClick() {
		Intent intent = new Intent(ApproveNewWithDepartment.this, ChooseDeptActivity.class);
		// The "from" extra tells the shared chooser which screen opened it.
		intent.putExtra("from", "ApproveNewWithDepartment");
		startActivityForResult(intent, 601);
	}
	
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Any other result, such as backing out of the chooser, leaves the previous choice
		// untouched. A matching result is expected to carry extras.
		if (requestcode == 601 && resultcode == 602) {
			deptName = data.getExtras().getString("deptname");
			deptId = data.getExtras().getString("deptid");
			textview_approvenew_deptname.setText(deptName);
		}
	}

	@OnClick(R.id.textview_approvenew_acceptchoose)
	public void textview_approvenew_acceptchoose_onClick() {
		// Example: tapping accept before picking a department leaves deptId at "0", so a toast
		// asks for a department and the screen stays open.
		if (deptId.equals("0")) {
			Toast.makeText(this, "请选择所属部门", Toast.LENGTH_SHORT).show();
		} else {
			setResultAndFinish(textview_approvenew_deptname.getText().toString());
		}
	}
	
	@OnClick(R.id.textview_approvenew_abrovechoose)
	public void textview_approvenew_abrovechoose_onClick() {
		setResultAndFinish("nodept");
	}
	
	/**
	 * Builds the result for AuditDetailActivity, which reads "dept" and "deptid" when it sees
	 * result 604 for its request 605.
	 */
	private void setResultAndFinish(String deptString) {
		Intent intent = new Intent();
		intent.putExtra("dept", deptString);
		// Resets a previously picked id so that skipping never returns it. Example: pick a
		// department with id "12", then tap skip, and deptid is "0", not "12".
		if (deptString.equals("nodept")) {
			deptId="0";
		}
		// An empty label text also reports deptid "0", so the caller treats it as no department.
		if(deptString.isEmpty()){
			intent.putExtra("deptid", "0");
		}else{
			intent.putExtra("deptid", deptId);
		}
		setResult(604, intent);
		finish();
	}

}
