/*
 * Lets the user fill in a new approval form. The serialized options from the intent become a
 * category wheel, and the chosen category's field definitions become a ReimburseChildren whose
 * items the parent screen draws through the overridden addItemView. Each row shows either a
 * read-only value or an edit box depending on its field type, and its required flag is kept in the
 * view tag. Confirm checks the required rows, then submitRecord posts one JSON record with status
 * "1". The back button offers to save or discard when any row holds text, and a CloseEvent on the
 * event bus finishes the screen while it is registered between onCreate and onDestroy.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.model.GeneralOptions;
import com.pelvara.oa.model.GeneralOptions$GeneralCategoryOption1;
import com.pelvara.oa.model.GeneralOptions$GeneralOptionsDetail;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.model.ReimburseChildren.Items;
import com.pelvara.oa.net.GeneralSumbitApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建审批单的输入项页面
 */
public class GeneralCreateAddOneActivity
			extends GeneralDetailCatogoryChildrenDetailActivity
			implements View.OnClickListener {

	/**
	 * Category options read from the "options" intent extra; when this is null or has no
	 * categories, no wheel and no rows are built.
	 */
	GeneralOptions options;

	/**
	 * Form kind from the "type" intent extra; it picks the title text, and only "all" keeps the
	 * category picker visible.
	 */
	private String type;

	private LoadingDialog loadingDialog;

	AbstractWheel categoryWheel;

	/**
	 * Category at the wheel's current position; renderItems builds the rows from its details and
	 * does nothing while it is null.
	 */
	GeneralOptions$GeneralCategoryOption1 selectedCategory;

	ReimburseChildren.Items currentItem ;

	/**
	 * Record being edited; every renderItems call rebuilds it, and submitRecord sends nothing
	 * while it is null.
	 */
	ReimburseChildren currentChildren2;

	AlertDialog confirmDialog ;

	boolean pickingDate ;
	boolean edited ;
	/**
	 * True when the last picker opened was for the start-date row; showDateTimePicker reads it to
	 * choose the end-date default and then updates it.
	 */
	boolean lastPickedStart ;
	int pendingIndex ;
	
	/**
	 * Picked date values keyed by item index; showDateTimePicker reads the entry at
	 * startDateIndex, where a time of 0 means no start date has been picked yet.
	 */
	HashMap<Integer, DateValueHolder> dateValues = 
					new HashMap<Integer, DateValueHolder> ();
	
	/**
	 * startDateIndex and endDateIndex are item indexes that decide which rows showDateTimePicker
	 * treats as the start date and the end date.
	 */
	int selectedIndex, startDateIndex, endDateIndex ;
	
	/**
	 * When set, the end-date picker opened right after the start picker begins at the start date
	 * instead of the end row's stored value; showDateTimePicker clears it after that one use.
	 */
	boolean resetDefaultTime;
	
	protected boolean editable ;
	
	protected String categoryType;

	/**
	 * Phone fields get the phone keypad and other fields get a max height of 100 pixels. isPhone
	 * is unboxed, so it must not be null.
	 */
	static void setupInput(EditText text, Boolean isPhone) {
		if (isPhone) {
			text.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			text.setMaxHeight(100);
		}
		text.setFocusable(true);
	}

	// 显示日期时间选择器，结束时间未填时默认取开始时间
	static void showDateTimePicker(GeneralCreateAddOneActivity activity, Items item,
			TextView valueView, int index) {
		activity.findViewById(R.id.wheel_picker_time_container).setVisibility(View.VISIBLE);
		MyDateAndTimePicker picker = activity.findViewById(2131428427);
		picker.setVisibility(View.VISIBLE);
		picker.setOnDateTimeChangeListener(new DateTimeChangeListener(activity, item, index, valueView));
		// Example for an empty end row: with a start time T already picked, the picker opens at T;
		// with a start time of 0, it opens at the current time.
		if (TextUtils.isEmpty(valueView.getText().toString())) {
			if (index == activity.startDateIndex) {
				picker.setDateTime(System.currentTimeMillis());
			}
			if (index == activity.endDateIndex) {
				// dateValues must already hold an entry for startDateIndex here, because .time is
				// read from it directly.
				long startTime = activity.dateValues.get(activity.startDateIndex).time;
				if (startTime == 0L) {
					picker.setDateTime(System.currentTimeMillis());
				} else {
					picker.setDateTime(startTime);
				}
			}
		} else {
			// Filled rows keep epoch milliseconds as a decimal string in item.value, so
			// Long.valueOf must be able to parse it.
			if (index == activity.startDateIndex) {
				picker.setDateTime(Long.valueOf(item.value));
			}
			if (index == activity.endDateIndex) {
				// resetDefaultTime only matters when the start picker was the one opened just
				// before.
				if (activity.lastPickedStart) {
					if (activity.resetDefaultTime) {
						picker.setDateTime(Long.valueOf(activity.dateValues.get(Integer.valueOf(activity.startDateIndex)).time));
						activity.resetDefaultTime = false;
					} else {
						picker.setDateTime(Long.valueOf(item.value));
					}
				} else {
					picker.setDateTime(Long.valueOf(item.value));
				}
			}
		}
		// Recorded after the picker is set up, so the next call knows whether the start row came
		// immediately before it.
		activity.lastPickedStart = index == activity.startDateIndex;
	}

	/**
	 * Sets edited and always returns true.
	 */
	static boolean markEdited(GeneralCreateAddOneActivity activity) {
		activity.edited = true;
		return true;
	}

	/**
	 * Sets resetDefaultTime and always returns true.
	 */
	static boolean markResetDefaultTime(GeneralCreateAddOneActivity activity) {
		activity.resetDefaultTime = true;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableHideKeyboardOnTouch();
		
		loadingDialog = new LoadingDialog(this);
		
		currentItem = new ReimburseChildren.Items();
		
		options = (GeneralOptions) getIntent().getSerializableExtra("options");
			
		type = getIntent().getStringExtra("type");
		
		if ("all".equals(type)) {
			findViewById(R.id.btn_picker_category).setOnClickListener(this);
			
			findViewById(R.id.tv_refresh_picker).setVisibility(View.VISIBLE);
		}
		
		// Replaces the back listener set by the parent onCreate, so back taps reach onClick and
		// its unsaved-data prompt.
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		findViewById(R.id.btn_picker_category).setOnClickListener(this);
		
		// refreshTitle must run before categoryType is read below, because refreshTitle is what
		// assigns categoryWheel.
		if (options != null && !options.getCategorys().isEmpty()) {
		
			refreshTitle();
			
			TextView title = findViewById(R.id.title_text);
			
			if ("conference".equals(type)) {
				title.setText("预约会议室");
			} else if ("travel".equals(type)) {
				title.setText("出差审批");
			} else if ("outgoing".equals(type)) {
				title.setText("外出审批");
			} else if ("purchase".equals(type)) {
				title.setText("采购申请");
			} else if ("vehicle".equals(type)) {
				title.setText("车辆申请");
			} else if ("general".equals(type)) {
				title.setText("普通审批");
			} else if ("overtime".equals(type)) {
				title.setText("加班申请");
			} else if ("vacate".equals(type)) {
				title.setText("请假申请");
			}  else if ("all".equals(type)) {
				title.setText("车辆申请");
			} else {
				// Any type not listed above gets an empty title.
				title.setText("");
			}
			
			// Read once here, from the wheel position that refreshTitle set to 0; submitRecord
			// sends whatever categoryType holds when it runs.
			categoryType = ((GeneralOptions$GeneralCategoryOption1) options.getCategorys().get(
					categoryWheel.getCurrentItem())).getTypeString();
		}
		
		// Paired with the unregister in onDestroy; onEvent(CloseEvent) is reached only while the
		// screen is registered.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts, not key repeats. It closes whichever picker is open,
		// checking the category wheel first, and consumes the key even when neither picker is
		// visible, so the key never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (findViewById(R.id.wheel_picker_container).getVisibility() == View.VISIBLE) {
				hideWheel(null);
			} else if (findViewById(R.id.wheel_picker_time_container).getVisibility() == View.VISIBLE) {
				hideDateWheel(null);
			}
			
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The parent's refreshTitle is private, so this version stands on its own. It sets up the
	 * confirm button and, when categories exist, fills the wheel with their names, selects the
	 * first one and renders its rows.
	 */
	protected void refreshTitle() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		TextView rightBtnText = findViewById(R.id.rightBtn);
		rightBtnText.setText("确认");
		findViewById(R.id.rightBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.rightBtn).setOnClickListener(this);
		
		findViewById(R.id.btn_picker_category).setOnClickListener(this);

		if (options != null && options.getCategorys().size() > 0) {
			categoryWheel = findViewById(R.id.wheel);
			categoryWheel.setVisibility(View.VISIBLE);
			// Scrolling listener
			CategoryWheelChangingListener changingListener2 = new CategoryWheelChangingListener(
					this);
			CategoryWheelScrollListener scrollListener = new CategoryWheelScrollListener(
					this);
			categoryWheel.addScrollingListener(scrollListener);

			// Wheel labels follow the list order, so wheel position i maps to
			// options.getCategorys().get(i).
			String[] categorys2 = new String[options.getCategorys().size()];

			for (int i = 0; i < options.getCategorys().size(); i++) {
				GeneralOptions$GeneralCategoryOption1 category = (GeneralOptions$GeneralCategoryOption1) options.getCategorys().get(
						i);
				categorys2[i] = category.getNameString();
			}

			CategoryWheelAdapter adapter2 = new CategoryWheelAdapter(
					this, this, categorys2);
			
			categoryWheel.setViewAdapter(adapter2);
			
			categoryWheel.setCurrentItem(0);
			
			categoryWheel.addChangingListener(changingListener2);
			
			// selectedCategory must be set before renderItems, which returns without building rows
			// while it is null.
			selectedCategory = (GeneralOptions$GeneralCategoryOption1) options.getCategorys().get(
					categoryWheel.getCurrentItem());
			
			showWheel();
			
			renderItems();

			categoryWheel.invalidate();
		}
		// Fixed-type forms hide the category picker that was shown above, so only "all" lets the
		// user change the category.
		if (!"all".equals(type)) {
			findViewById(R.id.wheel_picker_container).setVisibility(View.GONE);
			findViewById(R.id.btn_picker_category).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true at the first non-list row whose value view or edit box shows non-blank text;
	 * trimming makes whitespace-only input count as empty.
	 */
	protected boolean hasEditedItems () {
		
		for (int i = 0; i < getItemsContainer().getChildCount(); i ++) {
			
			View child = getItemsContainer().getChildAt(i);
			
			Object viewTag = child.getTag (R.id.item_type);
			
			// List rows are prefilled with their first option, so their text would always count as
			// an edit.
			if ("list".equals(viewTag)) {
				continue;
			}
			
			EditText valueEditText = child.findViewById(R.id.accounting_input);
			
			TextView valueTextView = child.findViewById(R.id.accounting_value);
			
			if (!TextUtils.isEmpty(ScreenTextUtils.trim(valueTextView.getText().toString())) || 
					!TextUtils.isEmpty(ScreenTextUtils.trim(valueEditText.getText().toString()))) {
				
				return true;
			}
		}
		
		return false;
	}

	private void showWheel() {
		findViewById(R.id.wheel_picker_container).setVisibility(View.VISIBLE);
	}
	
	public void hideWheel(View view) {
		findViewById(R.id.wheel_picker_container).setVisibility(View.GONE);
	}

	public void hideDateWheel(View view) {
		findViewById(R.id.wheel_picker_time_container).setVisibility(
				View.GONE);
	}
	
	/**
	 * Builds a fresh record for selectedCategory with amount "0", the current time in milliseconds
	 * as its date, and one item per detail. List items keep their option JSON and start at value
	 * "0", the first option; other items start empty. Attach details are left out, and setChildren
	 * makes the parent redraw the rows through addItemView.
	 */
	protected void renderItems() {
		if (selectedCategory == null) {
				return ;
		}
		currentChildren2 = new ReimburseChildren();
		ArrayList<ReimburseChildren.Items> items = currentChildren2.items;
		if (selectedCategory != null) {
			currentChildren2.id = selectedCategory.getIdString();
			currentChildren2.name = selectedCategory.getNameString();
			currentChildren2.amount = "0";
			// Calendar.getTime returns an absolute instant, so the locale does not change the
			// stored millisecond value.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			Date date = calendar.getTime();
			currentChildren2.date = Long.toString(date.getTime());
			for (int i = 0; i < selectedCategory.getDetails().size(); i++) {
				GeneralOptions$GeneralOptionsDetail detail = (GeneralOptions$GeneralOptionsDetail) selectedCategory.getDetails()
						.get(i);

				ReimburseChildren.Items item = new ReimburseChildren.Items();

				item.name = detail.nameString;
				item.id = detail.idString;
				item.type = detail.typeString;
				item.version = detail.versionString;
				item.value = "";
				if (item.type.equals("list")) {
					item.properties.put("items", detail.itemsString);
					item.properties.put("required", detail.requiredString);
					item.value = "0";
				} else {
					item.properties.put("required", detail.requiredString);
				}
				if (!"attach".equals(item.type))
					items.add(item);
			}
		}
		ReimburseCategory category = new ReimburseCategory();
		category.setName(selectedCategory.getNameString());
		category.setAmount("0");
		setCategory(category);
		setChildren(currentChildren2);
	}
	
	@Override
	public void onClick(View view) {

		try {
			switch (view.getId()) {
			case R.id.back_btn:

				// ConfirmDialogListener handles the user's choice in the action sheet; the
				// isFinishing check keeps the dialog from being shown on an activity that is
				// closing.
				if (hasEditedItems()) {
					ActionSheetDialog dialog = new ActionSheetDialog(
							this, "请选择", "保存审批单", "不保存退出", new ConfirmDialogListener(this));
					if (!isFinishing()) {
						dialog.show();
					}
				} else {
					finish();
				}
				
				break;

			case R.id.rightBtn:
				boolean isCheckPass = true;
				
				// Stops at the first required row whose value view and edit box are both blank
				// after trimming and shows a toast with its label; for example, an empty required
				// row labelled 日期 gives "请填写日期". Required means the string "true" stored in the
				// default view tag by addItemView.
				for (int i = 0; i < getItemsContainer().getChildCount(); i ++) {
					
					View child = getItemsContainer().getChildAt(i);
					
					String viewTag = (String) child.getTag ();
					
					TextView valueTextView = child.findViewById(R.id.accounting_value);
					
					EditText valueEditText = child.findViewById(R.id.accounting_input);
					
					if ("true".equals(viewTag) && 
							TextUtils.isEmpty(ScreenTextUtils.trim(valueTextView.getText().toString()))
							&& TextUtils.isEmpty(ScreenTextUtils.trim(valueEditText.getText().toString()))) {
						
						Toast.makeText(this, "请填写" + ((TextView)child.findViewById(R.id.accounting_label)).getText().toString(), 
								Toast.LENGTH_SHORT).show();
						
						isCheckPass = false;
						
						break;
					}
				}
				
				if (isCheckPass) {
					submitRecord("1");
				}
				
				break;
			case R.id.btn_picker_category:
				showWheel();
				break;

			default:
				break;
			}

		} catch (JSONException ex) {
			// Only submitRecord throws JSONException here, while building its payload; the error
			// is printed and the screen stays open.
			ex.printStackTrace();
		}
	}

	/**
	 * Final override of the parent's row builder, called by the parent's renderItems for each
	 * item. Each row stores the required string as its default tag and the item type under
	 * R.id.item_type, and onClick and hasEditedItems read these back.
	 */
	@Override
	public final void addItemView(Items item, int index) {
		View v = getLayoutInflater().inflate(R.layout.view_item_accounting,
				null);
		
		v.findViewById(R.id.icon_next).setVisibility(View.VISIBLE);
		
		v.setTag(item.properties.get("required"));
		v.setTag(R.id.item_type, item.type);

		TextView labelView = (TextView) v
				.findViewById(R.id.accounting_label);
		TextView valueView = (TextView) v
				.findViewById(R.id.accounting_value);
		
		EditText valueInputView = v.findViewById(R.id.accounting_input);

		valueInputView.addTextChangedListener(new ItemTextWatcher(this, item, valueInputView));
		valueInputView.setOnClickListener(new ItemFocusClickListener(this, item));
		
		valueInputView.setOnClickListener(new ItemDateClickListener(this, item));
		
		String key = item.name;
		String displayValue = "" ;
		
		boolean isValueText = true;
		
		// Only the exact string "true" counts as required; any other value, including null, labels
		// the row as optional.
		if ("true".equals(item.properties.get("required"))) {
			labelView.setText(key);
		} else {
			labelView.setText(key + "(选填)");
		}

		// A list value is an index into the option JSON array; for example, options ["A","B"] with
		// value "1" show "B".
		if (item.type.equals("list")) {
			String str = (String) item.properties.get("items");
			try {
				JSONArray array = new JSONArray(str);
				displayValue = array.get(Integer.parseInt(item.value)).toString();
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
		} else if (item.type.equals("date")) {
			displayValue = ScreenTextUtils.formatDate(item.value);
		} else if (item.type.equals("string")) {
			// Strings and numbers are typed into the edit box; list, date and any other type are
			// shown read-only in the value view.
			displayValue = item.value;
			
			isValueText = false;
			
		} else if (item.type.equals("number")) {
			displayValue = item.value;
			
			isValueText = false;
		}

		if (isValueText) {
			valueView.setText(displayValue);
			valueView.setVisibility(View.VISIBLE);
		} else {
			valueInputView.setText(displayValue);
			valueInputView.setVisibility(View.VISIBLE);
			
			// Edit-box rows hide the required marker.
			v.findViewById(R.id.accounting_required).setVisibility(View.GONE);
			
			valueView.setVisibility(View.GONE);
		}
		
		// Row taps go to ItemViewClickListener with the row index and both value views.
		v.setOnClickListener(new ItemViewClickListener(this, item, valueView, index, valueInputView));

		getItemsContainer().addView(v);
	}
	
	/**
	 * Sends the current record as a one-element JSON array holding id, amount, date and
	 * properties, where properties maps each item id to its value, for example
	 * [{"id":"c1","amount":"0","date":"…","properties":{"f1":"x"}}]. status and categoryType
	 * travel with it in GeneralSumbitApi, and GeneralCreateSubmitResponseHandler receives the
	 * response. With no record it only shows the network error toast.
	 */
	protected void submitRecord(String status) throws JSONException {
		if (currentChildren2 != null) {
			// Shown only when not already visible; dismissLoading hides it.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			JSONArray recordsArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("id", currentChildren2.id);
			obj.put("amount", currentChildren2.amount);
			obj.put("date", currentChildren2.date);
			JSONObject properities = new JSONObject();
			for (int j = 0; j < currentChildren2.items.size(); j++) {
				Items item = currentChildren2.items.get(j);
				// When two items share an id, only the last value is kept, because put overwrites
				// the earlier one.
				properities.put(item.id, item.value);
			}
			obj.put("properties", properities);
			recordsArray.put(obj);

			GeneralSumbitApi callApi = new GeneralSumbitApi(
					recordsArray, status, categoryType);
			new PelvaraHttpResponseHandler(
					this, callApi, new GeneralCreateSubmitResponseHandler(this));
			PelvaraRestClient.execute(callApi);
		} else {
			Toast.makeText(this, R.string.network_connect_error, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Does nothing when the dialog is absent or already hidden.
	 */
	final protected void dismissLoading() {
    	if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
    	}
	}
	
	/**
	 * Finishes on any CloseEvent posted while the screen is registered.
	 */
	public void onEvent(CloseEvent event) {
    	finish();
    }

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Each finish, including those from onEvent and the back prompt, plays the slide-out-right
	 * exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_slide_out_right);
	}
	
	/**
	 * Applies the same exit animation after finishActivity.
	 */
	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		overridePendingTransition(0, R.anim.activity_slide_out_right);
	}
	
}
