/*
 * Drives a form for creating a CRM sales opportunity, or for viewing an existing one and saving
 * each field as it changes. onCreate starts from an empty Opportunity, and initView reads the
 * intent extras. An id of -1 opens editing mode, using custom fields and rules from the passed
 * PreModel; the toolbar save then validates, copies the views into opportunity.item and calls
 * create. Any other id loads the record from the server, and each later field change is sent
 * through update and reloaded. Picker and dictionary results come back as EventBus events, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.KeyboardChangeManager;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.selectitem.EditableView;
import com.pelvara.lib.sdk.utils.AntiShakeUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the keyboard listener so the bottom bar holding the voice button is shown only while
 * the soft keyboard is up.
 */
public class CrmOpportunityActivity extends RootActivity implements KeyboardChangeManager.KeyboardChangeListener {

    /**
     * Whether the field being picked already held a date when the picker opened; set by
     * initTimePicker and read by the negative and cancel callbacks to decide between showing a
     * date and blanking the field.
     */
    private boolean timeSet;
    private MaterialDialog exitDialog;
    /**
     * loadOpportunity replaces this whole object after each successful fetch, so callbacks read it
     * when they run rather than keeping their own reference.
     */
    private Opportunity opportunity;
    private CrmCustomFieldController customFieldController;
    /**
     * Starts true so the create form is editable; in view mode it is recomputed from the loaded
     * record's OPPORTUNITY_EDIT operation.
     */
    private boolean canEdit = true;
    /**
     * True only in create mode. When false, each picked value is validated and saved at once; when
     * true, values wait for the toolbar save, and only then is the save menu item inflated.
     */
    private boolean editing = false;
    /**
     * Holds the six fixed views added in initView, followed by the custom-field views that
     * buildCustomFields appends. Validation walks this order, so the first failure found is the
     * topmost field.
     */
    private List<View> fieldViews = new ArrayList<>();
    /**
     * Level choices taken from the "level" field rule; filled by initLevelDicts and passed to the
     * dictionary screen as the option list.
     */
    private ArrayList<DictItem> levelOptions = new ArrayList<>();
    private CustomerModel customer;
    /**
     * Maps each custom-field view to its index in customFieldList. Fixed views have no entry, and
     * several methods use a null lookup to tell the two kinds apart.
     */
    private Map<View, Integer> viewFieldIndex = new HashMap<>();
    /**
     * The reverse of viewFieldIndex: custom-field index to view, read by syncCustomFieldValues
     * when it copies text back into the model.
     */
    private SparseArray<View> customFieldViews = new SparseArray<>();
    private KeyboardChangeManager keyboardManager;
    /**
     * Position in fieldViews of the custom select view last tapped. Together with
     * currentFieldIndex it records where a 4135 selection result belongs, since that result
     * arrives later as an event with no view attached.
     */
    private int currentViewIndex;
    private int currentFieldIndex;
    /**
     * Created in onCreate with a 500 ms window and used to ignore repeated taps on the save menu
     * item.
     */
    private AntiShakeUtils antiShakeUtils;

    /**
     * Number of fixed (non-custom) field views at the start of fieldViews.
     */
    private int fixedFieldCount;

    @BindView(R.id.scroll_layout)
    ScrollView mScrollLayout;
    @BindView(R.id.et_name)
    CrmCustomEditText mEtOpportunityName;
    @BindView(R.id.item_customer)
    CrmCustomSelectItemView mItemCustomer;
    @BindView(R.id.et_amount)
    CrmCustomEditText mEtAmount;
    @BindView(R.id.item_expected_time)
    CrmCustomSelectItemView mItemTime;
    @BindView(R.id.item_level)
    CrmCustomSelectItemView mItemLevel;
    @BindView(R.id.et_desc)
    CrmCustomEditText mEtDesc;
    @BindView(R.id.my_define_view_parent)
    LinearLayout customFieldLayoutParent;

    @BindView(R.id.bottom_bar_shadow)
    ImageView mBottomBarShadow;
    @BindView(R.id.bottom_bar)
    LinearLayout mBottomBar;
    @BindView(R.id.voice_image)
    ImageView mVoiceInputBtn;

    /**
     * Dispatches taps first by view id for the expected-time, level and customer items, then by
     * view type for text fields and custom select fields.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.item_expected_time) {
                showTimePicker(mItemTime);
            } else if (view.getId() == R.id.item_level) {
                // With no level options there is nothing to choose from, so the tap does nothing.
                if (!ArrayUtils.isNotEmpty(levelOptions)) {
                    return;
                }
                ArrayList<DictItem> selectedItems = new ArrayList<>();
                // Pre-selects the current level in the dictionary screen when its id matches one
                // of the options.
                DictItem dictItem = findDictItemById(levelOptions, opportunity.item.getLevel());
                if (dictItem != null) {
                    selectedItems.add(dictItem);
                }
                // 4098: request code for the opportunity level selection
                Intent intent = CrmDictsActivity.getIntent(CrmOpportunityActivity.this,
                        selectedItems, levelOptions, true, "商机级别", true,
                        4098);
                // The choice does not come back through onActivityResult; it arrives as an
                // OnSelectDictEvent carrying request code 4098, which onEvent handles.
                CrmOpportunityActivity.this.startActivity(intent);
            } else if (view.getId() == R.id.item_customer) {
                // The current customer, if any, is passed as the pre-selected entry; the chosen
                // customer comes back through onEvent(AssociateEvent).
                List associates = new ArrayList<>();
                if (customer != null) {
                    associates.add(customer);
                }
                SelectCustomerActivity.runActivity(CrmOpportunityActivity.this, 1002, 2, associates, null);
            } else if (view instanceof CrmCustomEditText) {
                final CrmCustomEditText editText = (CrmCustomEditText) view;
                String value = editText.getContent();
                // Thousands separators are removed before editing, so "1,234.50" opens in the edit
                // screen as "1234.50".
                if (!value.isEmpty() && view == mEtAmount) {
                    value = value.replace(",", "");
                }
                final Intent intent = CrmUpdateActivity.getIntent(CrmOpportunityActivity.this,
                        editText.getTitle(), editText.maxLength(), editText.isRequired(),
                        value, editText.getInputType(), new CrmUpdateActivity.OnUpdateCallback() {
                            // After the edit screen returns, the new text is written to the view
                            // and the whole form is checked. If every field passes, the complete
                            // item is saved; otherwise the first failing field's editor is opened.
                            @Override
                            public void onUpdate(String content) {
                                editText.setText(content);
                                collectFormData();
                                if (validateInputs()) {
                                    collectFormData();
                                    saveOpportunity();
                                } else {
                                    clickInvalidView();
                                }
                            }
                        });
                startActivity(intent);
            } else if (view instanceof CrmCustomSelectItemView) {
                // The fixed select items are matched by id above, so only custom select views
                // reach this branch, and each of them has an entry in viewFieldIndex.
                currentFieldIndex = viewFieldIndex.get(view);
                CrmCustomFieldModel field = opportunity.item.customFieldList.get(currentFieldIndex);
                currentViewIndex = getCurrentViewInmView(view);
                // type 7: date/time field, type 10: multi-select field
                if (field.type == 7) {
                    showTimePicker((CrmCustomSelectItemView) view);
                } else {
                    // Type 10 allows picking several options; any other non-date type picks one.
                    // The result returns as an OnSelectDictEvent with request code 4135.
                    boolean multiSelect = field.type == 10;
                    String title = field.name;
                    boolean required = field.required == 1;
                    CrmCustomFieldModel.OptionList optionList = field.optionList;
                    // 4135: request code for custom field option selection
                    startActivity(CrmDictsActivity.getIntent(CrmOpportunityActivity.this,
                            optionList.selectedItemList, optionList.optionItemList,
                            multiSelect, title, required, 4135));
                }
            }
        }
    };

    /**
     * Returns false at the first failure in fieldViews order. Views hidden by field rules skip the
     * CanVerifyView check. The amount must have at most 12 integer digits and at most 2 decimals:
     * "1,234,567.891" becomes ["1234567","891"], the 3-digit fraction fails, and a toast is shown.
     */
    private boolean validateInputs() {
        for (View v : fieldViews) {
            if (v instanceof CanVerifyView && v.getVisibility() == View.VISIBLE && !((CanVerifyView) v).verify()) {
                return false;
            }
            if (v == mEtAmount && mEtAmount.getVisibility() == View.VISIBLE) {
                // split takes a regex, so the dot is escaped. An empty amount splits to [""],
                // which passes both length checks.
                String[] content = mEtAmount.getContent().replace(",", "").split("\\.");
                if (content[0].length() > 12) {
                    Toast.makeText(CrmOpportunityActivity.this, "商机成交金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (content.length > 1 && content[1].length() > 2) {
                    Toast.makeText(CrmOpportunityActivity.this, "商机成交金额小数位不能超过2位", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the new item to the server. On success it keeps the returned id, broadcasts
     * OnOpportunityChangedEvent through App.post, and, if the caller asked for a result, returns
     * the id and name as JSON before finishing. On failure it shows the server message and keeps
     * the form open.
     */
    private void createOpportunity() {
        showLoading();
        OpportunityApiController.create(this, opportunity.item, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmOpportunityActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                // The server returns the new id as a Long in the generic result object.
                opportunity.item.setId((Long) result);
                Toast.makeText(CrmOpportunityActivity.this, "创建商机成功", Toast.LENGTH_SHORT).show();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnOpportunityChangedEvent());
                    }
                });
                // The caller opts in with the create_need_result extra; without it the activity
                // finishes with no result data.
                boolean need = getIntent().getBooleanExtra("create_need_result", false);
                if (need) {
                    JSONObject jsonObject = new JSONObject();
                    JsonHelp.put(jsonObject, "id", opportunity.item.getId());
                    JsonHelp.put(jsonObject, "name", opportunity.item.getName());
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("create_result_data", jsonObject.toString());
                    setResult(Activity.RESULT_OK, resultIntent);
                }
                finish();
            }
        });
    }

    /**
     * Finds the view by identity and returns -1 when it is absent; a -1 in currentViewIndex makes
     * the 4135 event handler leave the selection unchanged.
     */
    private int getCurrentViewInmView(View inputView) {
        if (inputView != null && fieldViews != null) {
            int n = fieldViews.size();
            for (int i = 0; i < n; ++i) {
                if (inputView == fieldViews.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Opens an existing record with no PreModel; its rules and custom fields come from the server
     * instead.
     */
    public static Intent getIntent(Context context, long opportunityId) {
        return getIntent(context, null, null, opportunityId);
    }

    /**
     * Reopens the editor of the first failing field by simulating a click on it.
     */
    private void clickInvalidView() {
        final View invalidView = findInvalidView();
        if (invalidView != null) {
            // The click is posted 100 ms later rather than made directly, so it runs after the
            // current callback has returned.
            App.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidView.performClick();
                }
            }, 100L);
        }
    }

    /**
     * Copies text from custom text and number views into customFieldList, matching them by index.
     * Select and date fields are skipped here because onEvent and setTimeValue write their values
     * when they are picked. Every index needs a view in customFieldViews, which buildCustomFields
     * provides.
     */
    private void syncCustomFieldValues() {
        List<CrmCustomFieldModel> customFields = opportunity.item.customFieldList;
        if (customFields != null) {
            final int n = customFields.size();
            for (int i = 0; i < n; ++i) {
                View view = customFieldViews.get(i);
                CrmCustomFieldModel customField = customFields.get(i);
                // type 1: text field, type 4: number field
                if (customField.type == 1) {
                    customField.value = ((CrmCustomEditText) view).getText();
                } else if (customField.type == 4) {
                    String amount = ((CrmCustomEditText) view).getText();
                    // A trailing decimal point is dropped, so "12." is stored as "12".
                    if (amount.endsWith(".")) {
                        amount = amount.substring(0, amount.length() - 1);
                    }
                    customField.value = amount;
                }
            }
        }
    }

    /**
     * Registers the fixed views and records fixedFieldCount before any custom view is appended.
     * The four setParamsField keys link views to server FieldRule entries by field name; name and
     * customer get no key, so field rules never change them.
     */
    private void initView() {
        mEtAmount.setParamsField("expectedAmount");
        mItemTime.setParamsField("expectedTime");
        mItemLevel.setParamsField("level");
        mEtDesc.setParamsField("description");
        fieldViews.add(mEtOpportunityName);
        fieldViews.add(mItemCustomer);
        fieldViews.add(mEtAmount);
        fieldViews.add(mItemTime);
        fieldViews.add(mItemLevel);
        fieldViews.add(mEtDesc);
        fixedFieldCount = fieldViews.size();
        // -1 is the default that getIntent(context, model, customer) writes, and it selects create
        // mode.
        long opportunityId = getIntent().getLongExtra("opportunityId", -1L);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        PreModel premodel = (PreModel) getIntent().getSerializableExtra("preModel");
        // The PreModel supplies the custom field definitions, the rules and the progress list. The
        // first progress is used, and its stages are sorted by their natural ordering so the first
        // stage becomes the starting stageId.
        if (premodel != null) {
            opportunity.item.customFieldList = premodel.customFieldView;
            opportunity.fieldRule = premodel.fieldRule;
            if (premodel.progressView != null && premodel.progressView.size() > 0) {
                opportunity.progressStage = premodel.progressView.get(0);
                opportunity.item.progressId = opportunity.progressStage.id;
                if (opportunity.progressStage.progressStageItem != null && opportunity.progressStage.progressStageItem.size() != 0) {
                    Collections.sort(opportunity.progressStage.progressStageItem);
                    opportunity.item.stageId = opportunity.progressStage.progressStageItem.get(0).id;
                }
            }
        }
        // In create mode, custom fields are built and rules applied right away from the PreModel
        // data.
        if (opportunityId == -1L) {
            setTitle("添加商机");
            setEditable(true);
            buildCustomFields();
            applyFieldRules();
            initLevelDicts();
            // A customer passed by the caller is shown and locked; otherwise tapping the item
            // opens the customer picker.
            if (customer != null) {
                mItemCustomer.setContent(customer.getName());
                mItemCustomer.setEditable(false);
                mItemCustomer.setEnabled(false);
            } else {
                mItemCustomer.setEditable(true);
                mItemCustomer.setOnClickListener(clickListener);
            }
        } else {
            setTitle("商机信息");
            setEditable(false);
            // In view mode the fixed fields start read-only, and fillViews wires the click
            // listeners once the record has loaded.
            loadOpportunity(opportunityId);
        }
        // Touches on the voice button are handed straight to voiceDelegate, and its return value
        // says whether the touch was consumed.
        mVoiceInputBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceDelegate.handleTouch(event);
            }
        });
    }

    /**
     * Copies the fixed text views and custom text fields into opportunity.item. An empty amount
     * becomes 0.0; otherwise separators are removed, so "12,500.75" is stored as 12500.75.
     */
    private void collectFormData() {
        opportunity.item.setName(mEtOpportunityName.getContent());
        if (TextUtils.isEmpty(mEtAmount.getContent())) {
            opportunity.item.setExpectedAmount(0.0);
        } else {
            opportunity.item.setExpectedAmount(StringUtils.toDouble(mEtAmount.getContent().replace(",", "")));
        }
        opportunity.item.setDescription(mEtDesc.getContent());
        // The customer id is written only when a customer with a nonzero id is known, so a loaded
        // record keeps the customerId it came with.
        if (customer != null && customer.getId() != 0L) {
            opportunity.item.setCustomerId(customer.getId());
        }
        syncCustomFieldValues();
    }

    /**
     * Runs the same checks as validateInputs and returns the first failing view, or null if none
     * fails. Unlike validateInputs, it does not look at visibility.
     */
    private View findInvalidView() {
        for (View v : fieldViews) {
            if (v instanceof CanVerifyView && !((CanVerifyView) v).verify()) {
                return v;
            }
            if (v == mEtAmount) {
                String[] content = mEtAmount.getContent().replace(",", "").split("\\.");
                if (content[0].length() > 12) {
                    return mEtAmount;
                }
                if (content.length > 1 && content[1].length() > 2) {
                    return mEtAmount;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by id; returns null for a null or empty list or when no item matches.
     */
    private DictItem findDictItemById(List<DictItem> data, int id) {
        if (ArrayUtils.isNotEmpty(data)) {
            for (DictItem item : data) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the record from the server; this also runs after every successful save to refresh
     * the screen. A missing result, or one without OPPORTUNITY_ACCESS in its operations, closes
     * the screen with a toast.
     */
    private void loadOpportunity(long opportunityId) {
        showLoading();
        OpportunityApiController.getView(this, opportunityId,
                new OpportunityApiController.OpportunityApiCallback() {
                    @Override
                    public void onFailed(String errMsg) {
                        dismissLoading();
                        Toast.makeText(CrmOpportunityActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        Opportunity topic = (Opportunity) result;
                        if (topic == null || topic.operations == null || !topic.operations.contains("OPPORTUNITY_ACCESS")) {
                            Toast.makeText(CrmOpportunityActivity.this, R.string.crm_no_permission_view_opportunity,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        opportunity = topic;
                        // Edit permission is read from the same operations list;
                        // applyEditableState later uses it to wire or lock the fields.
                        canEdit = opportunity.operations.contains("OPPORTUNITY_EDIT");
                        applyFieldRules();
                        initLevelDicts();
                        fillViews();
                    }
                });
    }

    /**
     * A stored value of 0 means no date. In that case the picker starts at the current time, the
     * field shows today's date while the dialog is open, and timeSet is false so cancelling blanks
     * it again.
     */
    private void initTimePicker(CrmCustomSelectItemView itemTimeView, TimePickerDialog.Builder timePickerBuilder, long timeValue) {
        if (timeValue == 0L) {
            timeSet = false;
            long nowTime = System.currentTimeMillis();
            timePickerBuilder.setTime(nowTime);
            itemTimeView.setContent(DateUtils.formatDate(String.valueOf(nowTime)));
        } else {
            timeSet = true;
            itemTimeView.setContent(DateUtils.formatDate(String.valueOf(timeValue)));
            timePickerBuilder.setTime(timeValue);
        }
    }

    private void showTimePicker(final CrmCustomSelectItemView itemView) {
        Utils.hideSoftInput(this);
        TimePickerDialog.Builder timePickerBuilder = new TimePickerDialog.Builder(this);
        timePickerBuilder.addFlags(7);
        // Updates the shown date as the wheels move; nothing is stored in the model until the
        // positive button is pressed.
        timePickerBuilder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timeMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                itemView.setContent(DateUtils.formatDate(String.valueOf(timeMillis)));
            }
        });
        // With no prior date the field is blanked again. With a prior date, it shows the time
        // currently selected in the picker.
        timePickerBuilder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timeMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (timeSet) {
                    itemView.setContent(DateUtils.formatDate(String.valueOf(timeMillis)));
                } else {
                    itemView.setContent("");
                }
            }
        });
        // In view mode the form is validated and, if every field passes, the date is stored and
        // the whole item saved; otherwise the failing field is opened. In create mode the date is
        // only stored until the toolbar save.
        timePickerBuilder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timeMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (!editing) {
                    if (validateInputs()) {
                        setTimeValue(itemView, timeMillis);
                        saveOpportunity();
                    } else {
                        clickInvalidView();
                    }
                } else {
                    setTimeValue(itemView, timeMillis);
                }
            }
        });
        timePickerBuilder.setCancelCallback(new TimePickerDialog.CancelCallback() {
            @Override
            public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timeMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (timeSet) {
                    itemView.setContent(DateUtils.formatDate(String.valueOf(timeMillis)));
                } else {
                    itemView.setContent("");
                }
            }
        });
        // Only custom date fields, which are the ones present in viewFieldIndex, get a clear
        // button. Clearing stores -1, which setTimeValue turns into an empty value.
        if (viewFieldIndex.get(itemView) != null) {
            timePickerBuilder.setClearCallback(new TimePickerDialog.ClearCallback() {
                @Override
                public void clear() {
                    itemView.setContent("");
                    //编辑状态的点击不自动保存
                    if (!editing) {
                        if (validateInputs()) {
                            setTimeValue(itemView, -1L);
                            saveOpportunity();
                        } else {
                            clickInvalidView();
                        }
                    } else {
                        setTimeValue(itemView, -1L);
                    }
                }
            });
        }
        // The expected time comes from the item as millis; a custom date is parsed from its string
        // value with StringUtils.toLong.
        if (itemView.getId() == R.id.item_expected_time) {
            initTimePicker(itemView, timePickerBuilder, opportunity.item.getExpectedTime());
        } else {
            initTimePicker(itemView, timePickerBuilder, StringUtils.toLong(
                    opportunity.item.customFieldList.get(viewFieldIndex.get(itemView).intValue()).value));
        }
        TimePickerDialog timePickerDialog = timePickerBuilder.create();
        timePickerDialog.show();
    }

    /**
     * Scrolls to the first failing field and focuses it.
     */
    private void scrollToInvalidView() {
        View invalidView = findInvalidView();
        if (invalidView != null) {
            // A custom view's getTop is measured inside customFieldLayoutParent, so the parent's
            // own top is added to get its offset in the scroll content.
            if (viewFieldIndex.get(invalidView) == null) {
                mScrollLayout.scrollTo(0, invalidView.getTop());
            } else {
                mScrollLayout.scrollTo(0, invalidView.getTop() + customFieldLayoutParent.getTop());
            }
            // Select items have no text input, so the keyboard is hidden, and they are made
            // focusable so requestFocus can land on them.
            if (invalidView instanceof CrmCustomSelectItemView) {
                Utils.hideSoftInput(this);
                invalidView.setFocusable(true);
                invalidView.setFocusableInTouchMode(true);
            }
            invalidView.requestFocus();
        }
    }

    /**
     * Adds one view per custom field through a controller that is created once and reused on
     * refresh. The first field gets a top margin and the last has no divider; a single field gets
     * both.
     */
    private void buildCustomFields() {
        List<CrmCustomFieldModel> customFields = opportunity.item.customFieldList;
        if (customFields != null) {
            if (customFieldController == null) {
                customFieldController = new CrmCustomFieldController(this, customFieldLayoutParent);
            }
            customFieldController.setEditable(editing);
            final int n = customFields.size();
            for (int i = 0; i < n; ++i) {
                CrmCustomFieldModel customField = customFields.get(i);
                View view;
                if (i == 0) {
                    if (n == 1) {
                        view = customFieldController.addFieldWithTopMarginWithoutDivider(customField);
                    } else {
                        view = customFieldController.addFieldWithTopMargin(customField);
                    }
                } else if (i == n - 1) {
                    view = customFieldController.addFieldWithoutDivider(customField);
                } else {
                    view = customFieldController.addField(customField);
                }
                // In create mode only select views get the listener, because text fields are typed
                // in place. In view mode every custom view gets it, but only if canEdit.
                if ((editing && view instanceof CrmCustomSelectItemView) || (!editing && canEdit)) {
                    view.setOnClickListener(clickListener);
                }
                // The loop index i must equal the field's position in customFieldList, because
                // events and setTimeValue use it to index that list.
                fieldViews.add(view);
                viewFieldIndex.put(view, i);
                customFieldViews.put(i, view);
            }
        }
    }

    /**
     * Builds a map from field name to rule; if two rules share a name, the later one wins. Views
     * with an empty paramsField are not changed.
     */
    private void applyFieldRules() {
        List<FieldRule> ruels = opportunity.fieldRule.items;
        Map<String, FieldRule> map = new HashMap<>();
        if (ruels != null) {
            for (FieldRule ruel : ruels) {
                map.put(ruel.field, ruel);
            }
        }
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                CrmCustomEditText customEditText = (CrmCustomEditText) view;
                String field = customEditText.getParamsField();
                // Required needs a rule with hidden 0 and required 1; the view is visible unless
                // its rule has hidden 1. With no rule the view is visible and optional, and a
                // non-empty fieldName replaces its title.
                if (!TextUtils.isEmpty(field)) {
                    customEditText.setRequired(map.containsKey(field)
                            && map.get(field).hidden == 0
                            && map.get(field).required == 1 ? true : false);
                    // For example, a rule with field "description" and hidden 1 sets that view to
                    // GONE, and validateInputs then skips its required check.
                    customEditText.setVisibility(!map.containsKey(field) || map.get(field).hidden != 1 ? View.VISIBLE : View.GONE);
                    if (map.containsKey(field)) {
                        String newFieldTile = map.get(field).fieldName;
                        if (!TextUtils.isEmpty(newFieldTile)) {
                            customEditText.setTitle(newFieldTile);
                        }
                    }
                }
            } else if (view instanceof CrmCustomSelectItemView) {
                CrmCustomSelectItemView customSelectItemView = (CrmCustomSelectItemView) view;
                String field = customSelectItemView.getParamsField();
                if (!TextUtils.isEmpty(field)) {
                    customSelectItemView.setRequired(map.containsKey(field)
                            && map.get(field).hidden == 0
                            && map.containsKey(field) && map.get(field).required == 1 ? true : false);
                    customSelectItemView.setVisibility(!map.containsKey(field) || map.get(field).hidden != 1 ? View.VISIBLE : View.GONE);
                    if (map.containsKey(field)) {
                        String newFieldTile = map.get(field).fieldName;
                        if (!TextUtils.isEmpty(newFieldTile)) {
                            customSelectItemView.setTitle(newFieldTile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the custom views and rebuilds them from the current customFieldList.
     */
    private void refreshCustomFieldView() {
        int n = fieldViews.size();
        if (n > fixedFieldCount) {
            // Removal runs from the end back to fixedFieldCount, so each removal leaves the lower
            // indices unchanged and the fixed views stay in place.
            for (int i = n - 1; i >= fixedFieldCount; --i) {
                customFieldLayoutParent.removeView(fieldViews.get(i));
                fieldViews.remove(i);
            }
        }
        buildCustomFields();
    }

    /**
     * Takes the options of the "level" rule that has a non-empty option list; if several match,
     * the last one wins. The options are saved through OpportunityDictsManager whenever rules
     * exist, and the name of the current level id is then shown.
     */
    private void initLevelDicts() {
        List<FieldRule> fieldRules = opportunity.fieldRule.items;
        if (ArrayUtils.isNotEmpty(fieldRules)) {
            for (FieldRule item : fieldRules) {
                if (TextUtils.equals(item.field, "level")
                        && ArrayUtils.isNotEmpty(item.options)) {
                    levelOptions.clear();
                    levelOptions.addAll(item.options);
                }
            }
            // When no level rule has options, levelOptions keeps its earlier contents, and those
            // are what get saved.
            OpportunityDictsManager.getInstance().saveTypes(levelOptions);
        }
        for (DictItem item : levelOptions) {
            if (opportunity.item.getLevel() == item.getId()) {
                mItemLevel.setContent(item.getName());
                break;
            }
        }
    }

    /**
     * Switches text fields both ways. Select views are only switched on here; the read-only state
     * for view mode is set by applyEditableState.
     */
    private void setEditable(boolean editable) {
        editing = editable;
        for (View view : fieldViews) {
            if (view instanceof CrmCustomEditText) {
                ((EditableView) view).setEditable(editing);
            }
            if (editing && view instanceof CrmCustomSelectItemView) {
                ((CrmCustomSelectItemView) view).setEditable(true);
                view.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Only text fields count; a picked date, level or customer alone does not trigger the exit
     * confirmation.
     */
    private boolean hasTextInput() {
        for (View v : fieldViews) {
            if (v instanceof CrmCustomEditText && !TextUtils.isEmpty(((CrmCustomEditText) v).getContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog is built once and reused. Confirm dismisses it and finishes the activity; cancel
     * only dismisses it.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CrmOpportunityActivity.this);
            builder.content("是否确定退出编辑?");
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    finish();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }
            });
            exitDialog = builder.build();
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void fillViews() {
        mEtOpportunityName.setText(opportunity.item.getName());
        mItemCustomer.setContent(opportunity.item.customerName);
        // The pattern allows at most two decimals and setMinimumFractionDigits forces two, so
        // 12500.5 is shown as "12,500.50".
        DecimalFormat df = new DecimalFormat("###,###.##");
        df.setMinimumFractionDigits(2);
        String amount = df.format(opportunity.item.getExpectedAmount());
        mEtAmount.setText(amount);
        if (opportunity.item.getExpectedTime() != 0L) {
            mItemTime.setContent(DateUtils.formatDate(String.valueOf(opportunity.item.getExpectedTime())));
        }
        mEtDesc.setText(opportunity.item.getDescription());
        // Custom views are rebuilt for the loaded fields, then their text is copied back into
        // customFieldList so the model matches what is shown.
        refreshCustomFieldView();
        syncCustomFieldValues();
        // Runs last so the click listeners also reach the freshly rebuilt custom views.
        applyEditableState();
    }

    /**
     * Without edit permission, text fields are disabled and select items made non-editable. With
     * it, every view except the customer item gets the click listener, so each tap opens that
     * field's editor.
     */
    private void applyEditableState() {
        if (!canEdit) {
            for (View v : fieldViews) {
                if (v instanceof CrmCustomEditText) {
                    v.setEnabled(false);
                } else if (v instanceof CrmCustomSelectItemView) {
                    ((CrmCustomSelectItemView) v).setEditable(false);
                }
            }
        } else {
            for (View v : fieldViews) {
                // The customer cannot be changed on an existing record, so its item gets no
                // listener.
                if (v == mItemCustomer) {
                    mItemCustomer.setEditable(false);
                } else {
                    v.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * The expected time is stored as millis on the item; a custom date is stored as the millis
     * string in its field value.
     */
    private void setTimeValue(CrmCustomSelectItemView itemTimeView, long timeValue) {
        if (itemTimeView.getId() == R.id.item_expected_time) {
            opportunity.item.setExpectedTime(timeValue);
        } else {
            CrmCustomFieldModel field = opportunity.item.customFieldList.get(viewFieldIndex.get(itemTimeView).intValue());
            // -1 comes from the clear button and is stored as an empty string.
            if (timeValue == -1L) {
                field.value = "";
            } else {
                field.value = String.valueOf(timeValue);
            }
        }
    }

    /**
     * Sends the whole item through update. Only a status of 0 counts as success: it shows a toast,
     * broadcasts the change and reloads the record, which also refreshes every view. Any other
     * status shows nothing.
     */
    private void saveOpportunity() {
        showLoading();
        OpportunityApiController.update(this, opportunity.item,
                new OpportunityApiController.OpportunityApiCallback() {
                    @Override
                    public void onFailed(String errMsg) {
                        dismissLoading();
                        Toast.makeText(CrmOpportunityActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        int status = ((Integer) result).intValue();
                        if (status == 0) {
                            Toast.makeText(CrmOpportunityActivity.this, "修改商机成功", Toast.LENGTH_SHORT).show();
                            App.post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new OnOpportunityChangedEvent());
                                }
                            });
                            // Reloading replaces opportunity with the server copy, so values the
                            // server changed appear on screen.
                            loadOpportunity(opportunity.item.id);
                        }
                    }
                });
    }

    /**
     * Joins the selected names with "、" and removes the trailing separator, so [A, B] shows as
     * "A、B". The view's tag is set to the last item processed.
     */
    private void showSelectedItems(CrmCustomSelectItemView view, List<DictItem> items) {
        StringBuilder strSelectedItems = new StringBuilder();
        if (!items.isEmpty()) {
            for (DictItem model : items) {
                // An item with id -1 adds no text and tags the view with an empty-named item; if
                // only such items are selected, the field shows "".
                if (model.getId() == -1) {
                    strSelectedItems.append("");
                    view.setTag(new DictItem("", model.getId()));
                } else {
                    strSelectedItems.append(model.getName());
                    strSelectedItems.append("、");
                    view.setTag(model);
                }
            }
            if (strSelectedItems.length() > 0) {
                strSelectedItems.deleteCharAt(strSelectedItems.length() - 1);
            }
        }
        view.setContent(strSelectedItems.toString());
    }

    /**
     * Asks before leaving only in create mode and only when some text field has content; otherwise
     * the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (editing && hasTextInput()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The empty opportunity must exist before initView runs, because initView writes the PreModel
     * data into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_opportunity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        antiShakeUtils = new AntiShakeUtils(500L);
        // Replaced by the server copy in view mode once loadOpportunity succeeds.
        opportunity = Opportunity.createEmpty();
        keyboardManager = new KeyboardChangeManager(this);
        keyboardManager.setKeyboardChangeListener(this);
        initToolbar();
        initView();
    }

    /**
     * The save action appears only in create mode; view mode saves each change as it is made.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (editing) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("保存");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters from EventBus and the keyboard layout listener so neither keeps calling this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        keyboardManager.unregisterLayoutListener();
        super.onDestroy();
    }

    /**
     * Receives dictionary results from EventBus through the onEvent naming convention, telling the
     * level picker (4098) and custom-field picker (4135) apart by request code.
     */
    public void onEvent(OnSelectDictEvent event) {
        int requestCode = event.requestCode;
        List<DictItem> selectedItems = event.selectedItems;
        // The level id is taken from the first selected item. The label is first set from
        // levelOptions at position level - 1, then replaced by the selected item's name when the
        // list is not empty.
        if (requestCode == 4098) {
            opportunity.item.setLevel(selectedItems.get(0).getId());
            if (!levelOptions.isEmpty()) {
                if (opportunity.item.getLevel() > 0) {
                    mItemLevel.setContent(levelOptions.get(opportunity.item.getLevel() - 1).getName());
                } else {
                    mItemLevel.setContent("");
                }
            }
            if (ArrayUtils.isNotEmpty(selectedItems)) {
                mItemLevel.setContent(selectedItems.get(0).getName());
            }
        } else if (requestCode == 4135) {
            // The field's selected list is created if missing, then replaced by the new choices,
            // and the remembered view is refreshed to show them.
            List<CrmCustomFieldModel> customFieldList = opportunity.item.customFieldList;
            if (currentViewIndex != -1) {
                if (customFieldList.get(currentFieldIndex).optionList.selectedItemList == null) {
                    customFieldList.get(currentFieldIndex).optionList.selectedItemList = new ArrayList<>();
                }
                if (selectedItems != null) {
                    customFieldList.get(currentFieldIndex).optionList.selectedItemList.clear();
                    if (!selectedItems.isEmpty()) {
                        customFieldList.get(currentFieldIndex).optionList.selectedItemList.addAll(selectedItems);
                    }
                    showSelectedItems((CrmCustomSelectItemView) fieldViews.get(currentViewIndex), selectedItems);
                }
            }
        }
        // Any request code, including ones not handled above, reaches this step. In view mode the
        // form is validated, collected and saved at once; in create mode the choice waits for the
        // toolbar save.
        if (!editing) {
            if (validateInputs()) {
                collectFormData();
                saveOpportunity();
            } else {
                clickInvalidView();
            }
        }
    }

    /**
     * The bottom bar and its shadow are shown only while the keyboard is visible.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int size) {
        mBottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mBottomBarShadow.setVisibility(!isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles the toolbar save: taps within the debounce window are ignored, and it acts only in
     * create mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (antiShakeUtils.isShaking()) {
                return super.onOptionsItemSelected(item);
            }
            // A valid form is collected and created; otherwise the view scrolls to the first
            // failing field instead of opening its editor.
            if (editing) {
                if (validateInputs()) {
                    collectFormData();
                    createOpportunity();
                } else {
                    scrollToInvalidView();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent getIntent(Context context, PreModel model) {
        return getIntent(context, model, null);
    }

    public static Intent getIntent(Context context, PreModel model, CustomerModel customer) {
        return getIntent(context, model, customer, -1L);
    }

    /**
     * Every overload ends here. The default id -1 selects create mode, and a null PreModel or
     * customer leaves that part of initView unused.
     */
    public static Intent getIntent(Context context, PreModel model, CustomerModel customer, long opportunityId) {
        Intent intent = new Intent(context, CrmOpportunityActivity.class);
        intent.putExtra("preModel", model);
        intent.putExtra("customer", customer);
        intent.putExtra("opportunityId", opportunityId);
        return intent;
    }

    /**
     * Only customer associations are handled. The first selected entry becomes the customer and
     * its id is written to the item; an empty selection clears the customer and sets customerId to
     * 0.
     */
    public void onEvent(AssociateEvent event) {
        AssociateType type = event.getType();
        if (type instanceof CustomerAssociateType) {
            List<AssociateData> data = type.getData();
            // Unlike dictionary events, a customer change is not saved here; it is sent with the
            // next create or save.
            if (!data.isEmpty()) {
                customer = CustomerModel.convertAssociate(data.get(0));
                mItemCustomer.setContent(customer.getName());
                opportunity.item.setCustomerId(customer.getId());
            } else {
                customer = null;
                mItemCustomer.setContent("");
                opportunity.item.setCustomerId(0L);
            }
        }
    }
}
