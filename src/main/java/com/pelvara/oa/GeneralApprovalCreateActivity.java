/*
 * Lets the user fill in and submit one approval form, built from the category that the intent's
 * "options" and "index" extras select. onCreate turns that category's field definitions into a
 * ReimburseChildren bill of items, leaving out attachment fields, and passes the bill to the
 * parent screen. addItemView builds one row per item and stores the row's required flag and type
 * as view tags, which onClick later reads to validate before submitting or to decide whether to
 * offer saving on exit. submitApproval packs the item values into JSON and sends them with a
 * status and categoryType. The date fields share the date-related fields below, which
 * showDateWheel reads and updates to preset its picker.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.GeneralOptions$GeneralOptionsDetail;

import com.pelvara.oa.model.GeneralOptions$GeneralCategoryOption1;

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
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.net.GeneralSumbitApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralApprovalCreateActivity extends GeneralDetailCatogoryChildrenDetailActivity implements View.OnClickListener {
    /**
     * Taken from the selected category's type string; confirming with this null or empty shows an
     * error toast instead of submitting.
     */
    protected String categoryType;
    protected boolean loaded;
    private LoadingDialog loadingDialog;
    AlertDialog dialog;

    GeneralOptions options;
    /**
     * Built in onCreate only when a category index was passed; while it is null, submitApproval
     * just shows the no_select_bill toast.
     */
    ReimburseChildren reimburseBill;
    ReimburseChildren.Items currentItem;
    GeneralOptions$GeneralCategoryOption1 selectedCategory;

    /**
     * Keyed by field index; showDateWheel reads the start entry's time, where 0 means no start
     * date has been picked yet.
     */
    HashMap<Integer, DateItem> dateItems = new HashMap<Integer, DateItem>();
    int lastIndex;
    int pendingIndex;
    /**
     * Compared against the index passed to showDateWheel to tell the start field from the end
     * field.
     */
    int startDateIndex;
    int endDateIndex;
    boolean dateEdited;
    /**
     * True when the date wheel was last opened for the start field, so the next opening of the end
     * field can react to it.
     */
    boolean dateFieldActive;
    /**
     * Raised by markDateReset and cleared by showDateWheel the one time the end field then snaps
     * to the start time.
     */
    boolean dateReset;

    private String approvalType;

    /**
     * usePhoneInput is unboxed, so it must not be null; phone fields get the phone keypad, others
     * get a 100-pixel height cap, and both kinds stay focusable.
     */
    static void setupEditText(EditText text, Boolean usePhoneInput) {
        if (usePhoneInput) {
            text.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            text.setMaxHeight(100);
        }
        text.setFocusable(true);
    }

    // Shows the date wheel and presets it from the field's value or the start date
    static void showDateWheel(GeneralApprovalCreateActivity activity, ReimburseChildren.Items items, TextView view, int index) {
        // The overlay is shown first, then a new listener is attached each time so picker changes
        // go to this item, view and index.
        activity.findViewById(R.id.scrolldate).setVisibility(View.VISIBLE);
        MyDateAndTimePicker picker = activity.findViewById(2131428427);
        picker.setVisibility(View.VISIBLE);
        picker.setOnDateTimeChangeListener(new DateTimeChangeListener(activity, items, index, view));
        // An empty start field opens at the current time; an empty end field opens at the stored
        // start time, e.g. 1700000000000, or at the current time when that start time is still 0.
        if (TextUtils.isEmpty(view.getText().toString())) {
            if (index == activity.startDateIndex) {
                picker.setDateTime(System.currentTimeMillis());
            }
            if (index == activity.endDateIndex) {
                long startTime = activity.dateItems.get(activity.startDateIndex).time;
                if (startTime == 0L) {
                    picker.setDateTime(System.currentTimeMillis());
                } else {
                    picker.setDateTime(startTime);
                }
            }
        } else {
            // A filled field holds epoch milliseconds as a decimal string, parsed with
            // Long.valueOf; text that is not a number throws NumberFormatException here.
            if (index == activity.startDateIndex) {
                picker.setDateTime(Long.valueOf(items.value));
            }
            if (index == activity.endDateIndex) {
                // When the end wheel follows a start-field opening and a reset was flagged, it
                // opens at the start time and clears the flag, so this happens only once.
                if (activity.dateFieldActive) {
                    if (activity.dateReset) {
                        picker.setDateTime(activity.dateItems.get(activity.startDateIndex).time);
                        activity.dateReset = false;
                    } else {
                        picker.setDateTime(Long.valueOf(items.value));
                    }
                } else {
                    picker.setDateTime(Long.valueOf(items.value));
                }
            }
        }
        // Remembers whether this opening was the start field, for the next call.
        activity.dateFieldActive = index == activity.startDateIndex;
    }

    /**
     * Only sets the flag and always returns true.
     */
    static boolean markDateEdited(GeneralApprovalCreateActivity activity) {
        activity.dateEdited = true;
        return true;
    }

    /**
     * Only sets the flag and always returns true; showDateWheel consumes it.
     */
    static boolean markDateReset(GeneralApprovalCreateActivity activity) {
        activity.dateReset = true;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHideKeyboardOnTouch();
        loadingDialog = new LoadingDialog(this);
        currentItem = new ReimburseChildren.Items();
        options = (GeneralOptions) getIntent().getSerializableExtra("options");
        approvalType = getIntent().getStringExtra("type");
        // A type of "all" hides the first title action button.
        if (approvalType != null && approvalType.equals("all")) {
            View lay = findViewById(R.id.title_action_button_1);
            if (lay != null)
                lay.setVisibility(View.GONE);
        }
        // -1 means no category was chosen, in which case no bill is built below and reimburseBill
        // stays null.
        categoryIndex = getIntent().getIntExtra("index", -1);


        findViewById(R.id.action_button).setOnClickListener(this);

        if (options != null) {
            if (!options.getCategorys().isEmpty()) {
                // With categories present, the title text view acts as the confirm control and
                // goes to the same onClick as the close button.
                findViewById(R.id.action_button).setOnClickListener(this);
                ((TextView) findViewById(R.id.title_plus_textview)).setText("确认");
                findViewById(R.id.title_plus_textview).setVisibility(View.VISIBLE);
                findViewById(R.id.title_plus_textview).setOnClickListener(this);
                if (!"all".equals(approvalType)) {
                    findViewById(R.id.title_action_button_1).setVisibility(View.GONE);
                }
                if (categoryIndex >= 0) {
                    categoryType = ((GeneralOptions$GeneralCategoryOption1) options.getCategorys().get(categoryIndex)).getTypeString();
                }
            }
        }

        if (categoryIndex >= 0) {
            // categoryIndex must be a valid position in getCategorys(), or this get throws.
            selectedCategory = (GeneralOptions$GeneralCategoryOption1) options.getCategorys().get(categoryIndex);

            this.categoryType = selectedCategory.getTypeString();
            ((TextView) findViewById(R.id.title_textview)).setText(selectedCategory.getNameString());


            if (selectedCategory != null) {
                reimburseBill = new ReimburseChildren();
                ArrayList<ReimburseChildren.Items> items = reimburseBill.items;
                ReimburseChildren.Items item;
                if (selectedCategory != null) {
                    reimburseBill.id = selectedCategory.getIdString();
                    reimburseBill.name = selectedCategory.getNameString();
                    // Amount starts at "0" and the date is the current time in milliseconds,
                    // written as a decimal string.
                    reimburseBill.amount = "0";

                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    String dateTime = Long.toString(calendar.getTime().getTime());
                    reimburseBill.date = dateTime;

                    List<GeneralOptions$GeneralOptionsDetail> details = selectedCategory.getDetails();
                    // Each detail becomes one item. List items keep their JSON choices under
                    // "items" and start at value "0", the first choice, while other items start
                    // empty. Attach items are built but never added, so they are neither shown nor
                    // submitted.
                    for (int i = 0; i < details.size(); i++) {
                        GeneralOptions$GeneralOptionsDetail detail = details.get(i);
                        item = new ReimburseChildren.Items();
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
                        if (!"attach".equals(item.type)) {
                            items.add(item);
                        }
                    }
                }

                // The category header also starts at amount "0" and is handed over before the
                // bill.
                ReimburseCategory category = new ReimburseCategory();
                category.setName(selectedCategory.getNameString());
                category.setAmount("0");
                setCategory(category);
                setChildren(reimburseBill);
            }
            // Asks the container to lay out and redraw after its rows were changed.
            itemsContainer.requestLayout();
            itemsContainer.postInvalidate();
        }
        // Registered so a CloseEvent can finish this screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean suppress = false;
        // Back with the date wheel open closes only the wheel and consumes the key;
        // getRepeatCount() == 0 ignores auto-repeat from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && findViewById(R.id.scrolldate).getVisibility() == View.VISIBLE) {
            hideDateWheel(null);
            suppress = true;
        } else {
            suppress = super.onKeyDown(keyCode, event);
        }
        return suppress;
    }

    /**
     * Hides only the overlay container; the view argument is not used, and onKeyDown passes null.
     */
    public void hideDateWheel(View v) {
        findViewById(R.id.scrolldate).setVisibility(View.GONE);
    }


    /**
     * -1 until onCreate reads the "index" extra.
     */
    private int categoryIndex = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                boolean hintSave = false;
                // Only non-list rows count as edits, because list rows always show a default
                // choice and would otherwise always trigger the prompt. The first non-blank
                // display text or edit text is enough to stop the scan.
                for (int i = 0; i < getItemsContainer().getChildCount(); i++) {
                    View child = getItemsContainer().getChildAt(i);
                    TextView nameValue = child.findViewById(R.id.custom_normal_content_text);
                    if (!"list".equals(child.getTag(R.id.key))) {
                        EditText et = child.findViewById(R.id.custom_normal_content_edit);
                        String trimName = ScreenTextUtils.trim(nameValue.getText().toString());
                        String trimEdit = ScreenTextUtils.trim(et.getText().toString());
                        if (!TextUtils.isEmpty(trimName) || !TextUtils.isEmpty(trimEdit)) {
                            hintSave = true;
                            break;
                        }
                    }
                }
                if (hintSave) { //有修改弹出 是否保存的提示框
                    ActionSheetDialog dialog = new ActionSheetDialog(GeneralApprovalCreateActivity.this,
                            "请选择", "保存审批单", "不保存退出",
                            new SaveDialogListener(this)
                    );
                    // Showing a dialog on a finishing activity can fail, so the prompt is skipped
                    // then.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.title_plus_textview:
                try {
                    boolean submitApproval = true;
                    if (categoryType != null && !TextUtils.isEmpty(categoryType)) {
                        // Rows whose default tag is "true" are required; the first one with both
                        // its display text and its edit text blank gets a toast naming the row's
                        // title, and submitting stops.
                        for (int i = 0; i < getItemsContainer().getChildCount(); i++) {

                            View child = getItemsContainer().getChildAt(i);
                            String nessary = (String) child.getTag();
                            TextView nameValue = child.findViewById(R.id.custom_normal_content_text);

                            if ("true".equals(nessary) && TextUtils.isEmpty(ScreenTextUtils.trim(nameValue.getText().toString())) &&
                                    TextUtils.isEmpty(ScreenTextUtils.trim(((EditText) child.findViewById(R.id.custom_normal_content_edit)).getText().toString()))) {
                                TextView contentTv = child.findViewById(R.id.custom_normal_title_text);
                                Toast.makeText(this, "请填写" + contentTv.getText().toString(), Toast.LENGTH_SHORT).show();
                                submitApproval = false;
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
                        submitApproval = false;
                    }
                    if (submitApproval) {
                        // The status "1" is sent for a confirmed submission.
                        submitApproval("1");
                    }
                } catch (JSONException e) {
                    // A JSON error while building the request is only printed, and the user gets
                    // no message.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void addItemView(ReimburseChildren.Items items, int index) {
        // The default tag holds the required flag and the R.id.key tag holds the type; onClick
        // reads both to validate rows and to skip list rows.
        View item = getLayoutInflater().inflate(R.layout.item_normal, null);
        item.findViewById(R.id.custom_normal_split).setVisibility(View.VISIBLE);
        item.setTag(items.properties.get("required"));
        item.setTag(R.id.key, items.type);
        TextView contentTv = item.findViewById(R.id.custom_normal_title_text);
        final TextView nameValue = item.findViewById(R.id.custom_normal_content_text);
        EditText et = item.findViewById(R.id.custom_normal_content_edit);
        // The watcher and the click listener are bound to this item.
        et.addTextChangedListener(new ItemTextWatcher(this, items, et));
        et.setOnClickListener(new ItemEditClickListener(this, items));
        String name = items.name;

        // Rows that are not required get an optional suffix after their label.
        if ("true".equals(items.properties.get("required"))) {
            contentTv.setText(name);
        } else {
            contentTv.setText(name + "(选填)");
        }

        boolean nameValueVisible = false;
        String nameStr = "";
        // A list value is an index into the JSON choices, e.g. "0" shows the first entry. An
        // out-of-range index throws JSONException, which is caught and leaves the text empty. A
        // value that is not a number throws NumberFormatException, which this catch does not
        // handle.
        if (items.type.equals("list")) {
            nameValueVisible = true;
            String itemstr = (String) items.properties.get("items");
            try {
                JSONArray array = new JSONArray(itemstr);
                nameStr = array.get(Integer.parseInt(items.value)).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (items.type.equals("date")) {
            nameValueVisible = true;

            nameStr = ScreenTextUtils.formatDate(items.value);
        } else if (items.type.equals("string")) {
            nameStr = items.value;
        } else if (items.type.equals("number")) {
            nameStr = items.value;
        } else {
            // Any other type is shown read-only with empty text.
            nameValueVisible = true;
        }
        // Read-only rows use the text view with its next arrow; string and number rows use the
        // edit box and hide the arrow.
        if (nameValueVisible) {
            nameValue.setText(nameStr);
            nameValue.setVisibility(View.VISIBLE);
        } else {
            et.setText(nameStr);
            et.setVisibility(View.VISIBLE);
            item.findViewById(R.id.custom_normal_content_next).setVisibility(View.GONE);
            nameValue.setVisibility(View.GONE);
        }


        // The row's click listener gets both views and the row index.
        item.setOnClickListener(new ItemClickListener(this, items, nameValue, index, et));
        getItemsContainer().addView(item);
    }

    /**
     * Sends a one-element array such as
     * [{"id":..,"amount":"0","date":..,"properties":{"a":"x","b":"0"}}] for items a="x" and b="0".
     * If two items share an id, the later value wins.
     */
    protected final void submitApproval(String status) throws JSONException {
        if (reimburseBill != null) {
            // The loading dialog is shown only when it is not already up, so repeated submits
            // don't stack dialogs.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONArray jsonarray = new JSONArray();
            JSONObject obj = new JSONObject();

            obj.put("id", reimburseBill.id);
            obj.put("amount", reimburseBill.amount);
            obj.put("date", reimburseBill.date);

            JSONObject json = new JSONObject();

            for (int i = 0; i < reimburseBill.items.size(); i++) {
                ReimburseChildren.Items items = reimburseBill.items.get(i);

                json.put(items.id, items.value);
            }


            obj.put("properties", json);

            jsonarray.put(obj);

            GeneralSumbitApi req = new GeneralSumbitApi(jsonarray, status, categoryType);
            // The response handler is built around the request and SubmitCallback before the
            // request is run.
            new PelvaraHttpResponseHandler(this, req, new SubmitCallback(this));
            PelvaraRestClient.execute(req);
        } else {
            Toast.makeText(this, R.string.no_select_bill, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Dismisses the loading dialog when it is showing and otherwise does nothing.
     */
    protected final void refreshTitle() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Any CloseEvent posted while registered closes this screen.
     */
    public void onEvent(CloseEvent event) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Unregistered before the parent teardown so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and slides this screen out with down_push_out.
        overridePendingTransition(0, R.anim.down_push_out);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Uses the same exit animation as finish().
        overridePendingTransition(0, R.anim.down_push_out);
    }
}
