/*
 * Form for a sales opportunity, working in two modes chosen by the "type" extra: 0 creates a new
 * one for the customer passed in, and 1 loads an existing one by "opportunityId" and lets only the
 * customer's owner change it. On start it loads dictionary data for the progress and level choices
 * in two ways, a background DictLoadTask thread and an OpportunityDictApi request.
 * fillOpportunityFromForm copies field values into the shared opportunity model before a create or
 * update request. In view mode an update is sent when the date picker closes with needsUpdate set,
 * and selections from other screens return through onActivityResult as handler messages.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CreateOpportunityApi;
import com.pelvara.oa.net.CrmNet.OpportunityDetailApi;
import com.pelvara.oa.net.CrmNet.OpportunityDictApi;
import com.pelvara.oa.net.CrmNet.OpportunityDictApi.OpportunityDictResponse;
import com.pelvara.oa.net.CrmNet.UpdateOpportunityApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.KeyboardUtils;
import com.pelvara.oa.util.DateFormatUtil;
import com.pelvara.oa.views.MyDateAndTimePicker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateOpportunityActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opportunity_detail);
		// A value other than 0 or 1 skips both setup branches below, so only the customer
		// selector, back and save setup runs.
		opportunityType = getIntent().getIntExtra("type", 0);	
		isDialogShowing();
		
		OpportunityDictApi dictApi = new OpportunityDictApi();
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
				CreateOpportunityActivity.this, dictApi, 
				new OpportunityDictCallback(CreateOpportunityActivity.this));
		PelvaraRestClient.execute(dictApi);
		
		backButton = findViewById(R.id.topbarBack);
		TextView titleView = findViewById(R.id.opportunity_detail_title);
		saveButton = findViewById(R.id.topbarText);
		saveButton.setTextSize(18);
		nameInput = findViewById(R.id.opportunity_detail_name);
		nameInput.setParamsField("name");
		customerSelector = findViewById(R.id.opportunity_detail_customer);
		amountInput = findViewById(R.id.opportunity_detail_amount);
		amountInput.setParamsField("expectedAmount");
		descriptionInput = findViewById(R.id.opportunity_detail_description);
		descriptionInput.setParamsField("description");
		expectedTimeSelector = findViewById(R.id.opportunity_detail_expected_time);
		progressSelector = findViewById(R.id.opportunity_detail_progress);
		levelSelector  = findViewById(R.id.opportunity_detail_level);
		dateTimePicker = findViewById(R.id.cp_date_picker);
		progressItems = new ArrayList<DictItem>();
		levelItems = new ArrayList<DictItem>();
		
		customer = (CustomerModel) getIntent().getSerializableExtra("customer");
		// Create mode needs the "customer" extra, because its name is read right away.
		if (opportunityType == 0) {
			titleView.setText("新建机会");
			saveButton.setText("保存");
			editable = true;
			saveButton.setVisibility(View.VISIBLE);
			customerSelector.setContent(customer.getName());
			// The expected time defaults to now, both in the model and in the selector, where it
			// is shown as yyyy-MM-dd; the amount starts at "1.00".
			long expectTimeStamp = System.currentTimeMillis();
			opportunity.setExpectedTime(expectTimeStamp);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			amountInput.setText("1.00");
			expectedTimeSelector.setContent(format.format(expectTimeStamp));
			progressSelector.setOnClickListener(clickListener);
			levelSelector.setOnClickListener(clickListener);
			expectedTimeSelector.setOnClickListener(clickListener);
			this.amountInput.setEditable(true);
			this.descriptionInput.setEditable(true);
			this.nameInput.setEditable(true);
			this.progressSelector.setEditable(true);
			this.levelSelector.setEditable(true);
			this.expectedTimeSelector.setEditable(true);
			expectedTimeSelector.hideArrow();
		} else if (opportunityType == 1){
			titleView.setText("机会信息");
			editable = false;
			nameInput.setEditable(false);
			amountInput.setEditable(false);
			descriptionInput.setEditable(false);
			// Defaults to 0 if the extra is missing; the id is kept so onActivityResult can reload
			// the same opportunity.
			opportunityId = getIntent().getLongExtra("opportunityId", 0);
			loadOpportunity(opportunityId);
			// The owner id is an int turned into a string to compare with the current user's id
			// string, so owner 42 matches only a user id of exactly "42".
			isOwner = TextUtils.equals(YXUser.currentUser(this).getId(), Integer.toString(customer.getOwner()));
			if (isOwner) {
				saveButton.setVisibility(View.VISIBLE);
				nameInput.setOnClickListener(clickListener);
				amountInput.setOnClickListener(clickListener);
				descriptionInput.setOnClickListener(clickListener);
				progressSelector.setOnClickListener(clickListener);
				levelSelector.setOnClickListener(clickListener);
				expectedTimeSelector.setOnClickListener(clickListener);
			} else {
				// Non-owners get read-only fields and no save button; INVISIBLE keeps the button's
				// space in the bar.
				saveButton.setVisibility(View.INVISIBLE);
				progressSelector.setEditable(false);
				levelSelector.setEditable(false);
				expectedTimeSelector.setEditable(false);
				nameInput.setEnabled(false);
				amountInput.setEnabled(false);
				descriptionInput.setEnabled(false);
			}
		}
		customerSelector.setEditable(false);
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 4121 reloads the opportunity only on RESULT_OK. Requests 4097 and 4098 with
		// result code 20 become handler messages 1001 and 1002, carrying the "select" int (default
		// 1) in obj and 1 in arg1; any other combination sends nothing.
		if (requestCode == 4121) {
			if (resultCode == RESULT_OK) {
				loadOpportunity(opportunityId);
			}
		} else {
			Message message = null;
			switch (requestCode) {
				case 4097 : {
					if (20 == resultCode) {
						message = handler.obtainMessage(1001);
						message.obj = data.getIntExtra("select", 1);
						message.arg1 = 1;
					}
					break;
				}
				case 4098 : {
					if (20 == resultCode) {
						message = handler.obtainMessage(1002);
						message.obj = data.getIntExtra("select", 1);
						message.arg1 = 1;
					}
					break;
				}
			}
			if (null != message) {
				handler.sendMessage(message);
			}
		}
	}
	
	private android.view.View.OnClickListener clickListener = new OpportunityClickListener(this);
 	
	int opportunityType = 0;
	boolean editable = false;
	CrmCustomEditText amountInput;
	CrmCustomSelectItemView customerSelector;
	CrmCustomSelectItemView progressSelector;
	CrmCustomSelectItemView levelSelector;
	CrmCustomSelectItemView expectedTimeSelector;
	TextView saveButton;
	private TextView backButton;
	/**
	 * progress and level both start at 1 and are written into the model by
	 * fillOpportunityFromForm.
	 */
	int progress = 1;
	CrmCustomEditText nameInput;
	MyDateAndTimePicker dateTimePicker;
	ArrayList<DictItem> progressItems;
	ArrayList<DictItem> levelItems;
	CrmCustomEditText descriptionInput;
	CustomerModel customer;
	int level = 1;
	OpportunityModel opportunity = new OpportunityModel();
	Handler handler = new OpportunityHandler(this);
	long opportunityId;
	boolean isOwner;

	void showDatePicker(CrmCustomSelectItemView selector) {
		KeyboardUtils.hideSoftInput(this);
		dateTimePicker.setVisibility(View.VISIBLE);
		dateTimePicker.setOnDateTimeChangeListener(new ExpectedTimeChangeListener(this, selector));
		// An empty selector falls back to now; otherwise the picker starts at the expected time
		// held in the model, not at the selector's text.
		if (TextUtils.isEmpty(selector.getContent())) {
			dateTimePicker.setDateTime(System.currentTimeMillis());
		} else {
			dateTimePicker.setDateTime(opportunity.getExpectedTime());
		}
	}

	void handleDictResponse(OpportunityDictResponse response) {
		// The response is handled on a new background thread rather than on the caller's thread.
		new Thread(new DictResponseTask(this, response)).start();
	}

	void showOpportunity(OpportunityModel model) {
		nameInput.setText(model.getName());
		customerSelector.setContent(customer.getName());
		// Groups thousands and forces two decimals, so 1234.5 shows as "1,234.50" and 1000 as
		// "1,000.00"; fillOpportunityFromForm strips the commas again when it reads the value
		// back.
		DecimalFormat format = new DecimalFormat("###,###.##");
		format.setMinimumFractionDigits(2);
		String amount = format.format(model.getExpectedAmount());
		amountInput.setText(amount);
		// Shown as the name followed by the percentage, so a percentage of 30 gives "name (30%)".
		progressSelector.setContent(model.getProgressName() + " (" + model.getPercentage() + "%)");
		expectedTimeSelector.setContent(DateFormatUtil.formatDate(String.valueOf(model.getExpectedTime())));
		levelSelector.setContent(model.getLevelName());
		descriptionInput.setText(model.getDescription());
	}

	boolean verifyInput() {
		// Only name and description are checked; the amount is instead parsed leniently in
		// fillOpportunityFromForm.
		return nameInput.verify() && descriptionInput.verify();
	}

	void createOpportunity() {
		showLoading();
		// The expected time is sent as the selector's text alongside the model.
		CreateOpportunityApi createApi = new CreateOpportunityApi(opportunity, expectedTimeSelector.getContent());
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
				CreateOpportunityActivity.this, createApi,
				new CreateOpportunityCallback(CreateOpportunityActivity.this));
		PelvaraRestClient.execute(createApi);
	}

	boolean startEditing() {
		editable = true;
		return true;
	}

	void enableTextEditing() {
		nameInput.setEditable(true);
		amountInput.setEditable(true);
		descriptionInput.setEditable(true);
	}

	boolean requestUpdate() {
		// Sets the flag that hideDatePicker checks before it sends an update.
		needsUpdate = true;
		return true;
	}
	
	final void ensureCoverLayout() {
		showLoading();
		// Sends an update built from the model and the selector's date text, so callers must fill
		// the model first.
		UpdateOpportunityApi updateApi = new UpdateOpportunityApi(opportunity, expectedTimeSelector.getContent());
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
				CreateOpportunityActivity.this, updateApi,
				new UpdateOpportunityCallback(CreateOpportunityActivity.this));
		PelvaraRestClient.execute(updateApi);
	}
	
	final void isDialogShowing() {
		// Starts DictLoadTask on a new thread each time it is called.
		new Thread(new DictLoadTask(this)).start();
	}
	
	final void loadOpportunity(long opportunityId) {
		OpportunityDetailApi loadApi = new OpportunityDetailApi(opportunityId);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
				CreateOpportunityActivity.this, loadApi, new OpportunityDetailCallback(CreateOpportunityActivity.this));
		PelvaraRestClient.execute(loadApi);
	}

	// 获取选中的position位置
	private static int findDictIndex(List<DictItem> dicts, int selectedId) {
		// Returns the index of the last item whose id matches, or 0 when none does: for ids [1, 2,
		// 3] and selectedId 2 it returns 1, and for selectedId 5 it returns 0, so the first item's
		// name is used.
		int index = 0;
		for (int i = 0; i < dicts.size(); i++) {
			DictItem item = dicts.get(i);
			if (item.getId() == selectedId) {
				index = i;
			}
		}
		return index;
	}

	final void hideDatePicker() {
		dateTimePicker.setVisibility(View.GONE);
		// In view mode a pending change is saved when the picker closes. The flag is cleared
		// before the request so a second close does not resend it; in editable mode the flag stays
		// set.
		if (needsUpdate) {
			if (!editable) {
				needsUpdate = false;
				fillOpportunityFromForm();
				ensureCoverLayout();
			}
		}
	}

	boolean needsUpdate;

	final void fillOpportunityFromForm() {
		opportunity.setName(nameInput.getContent());
		// An empty or unparsable amount becomes 0; otherwise commas are removed first, so
		// "1,234.50" parses as 1234.5.
		if (TextUtils.isEmpty(amountInput.getContent())) {
			opportunity.setExpectedAmount(0);
		}else {
			try {
				opportunity.setExpectedAmount(Double.parseDouble(amountInput.getContent().replace(",", "")));
			} catch (NumberFormatException e) {
				opportunity.setExpectedAmount(0);
			}
		}
		opportunity.setProgress(progress);
		// Names are looked up only once dictionary items exist; with empty lists the progress and
		// level ids are still set, but the model keeps its previous names.
		if (!progressItems.isEmpty()) {
			opportunity.setProgressName(progressItems
					.get(findDictIndex(progressItems, progress)).getName());
		}
		opportunity.setLevel(level);
		if (!levelItems.isEmpty()) {
			opportunity.setLevelName(levelItems.get(
					findDictIndex(levelItems, level)).getName());
		}
		opportunity.setDescription(descriptionInput.getContent());
		opportunity.setCustomerId(customer.getId());
	}
	
	@Override
	public void onBackPressed() {
		// While the form is editable, back asks for confirmation through the dialog listeners
		// instead of leaving at once.
		if (editable) {
			showTitleDialog("", "是否确定退出编辑？", "确定", new ConfirmExitListener(this), "取消",
					new CancelExitListener(this));
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		expectedTimeSelector.getLocationOnScreen(location);
		// Touches within the date selector's vertical band, and any touch while the picker is
		// hidden, are left alone; otherwise a touch above the picker's top edge closes it. For a
		// selector at y 400 with height 100, touches from y 400 to 500 never close it.
		if (((ev.getRawY() >= location[1]) && (ev.getRawY() <= location[1]
                + expectedTimeSelector.getHeight()))
                || dateTimePicker.getVisibility() != View.VISIBLE ) {
			
		} else {
			int[] l = new int[2];
			dateTimePicker.getLocationOnScreen(l);
			if (ev.getRawY() < l[1]) {
				hideDatePicker();				
			}
		}
		// The event is always passed on, so closing the picker does not swallow the touch.
		return super.dispatchTouchEvent(ev);
	}
}
