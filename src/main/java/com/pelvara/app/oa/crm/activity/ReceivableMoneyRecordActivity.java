/*
 * Adds a new receivable payment record to a contract, or shows a saved one and lets the user
 * change it field by field. The mode depends on whether the launch intent carries a record id.
 * Without an id, initNewRecord fills a fresh ContractPlan with defaults, and the save menu item
 * validates the form before starting the attachment upload. With an id, loadContractPlan fetches
 * the record, sets the edit and delete rights from its operations list, and binds it to views that
 * open pickers or editors when tapped. In that mode each change is written into the shared plan
 * and sent with updateRecord, which reloads the record on success. Picker results come back
 * through EventBus events or callbacks, and getApi copies the form into the plan before choosing
 * create or update.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReceivableMoneyRecordActivity extends BaseCreateActivity {

    /**
     * Intent extra keys. When REQUEST_ID is present the screen opens a saved record; the other
     * three keys are read only when it is absent.
     */
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_CONTRACT_ID = "contractId";
    public static final String REQUEST_STAGE = "stage";
    public static final String CUSTOMER_NAME = "customer_name";

    /**
     * Labels loaded from resources in onCreate. A record's isInvoice value is used directly as an
     * index into stateNames, and buildDictItems gives each label its index as id, which keeps ids
     * and indexes aligned.
     */
    private String[] payTypeNames;
    private String[] stateNames;

    private CrmCustomEditText descEditText;
    private CrmCustomEditText amountEditText;
    private CrmCustomSelectItemView payTypeView;
    private CrmCustomSelectItemView ownerView;
    private CrmCustomSelectItemView customerView;
    private CrmCustomSelectItemView timeView;
    private CrmCustomEditText periodsEditText;
    private CrmCustomSelectItemView stateView;

    /**
     * -1, the default read in onCreate, marks a new record that has not been saved yet. Any other
     * value is the server id used to load, update and delete the record.
     */
    private long requestId;
    /**
     * The one record that every callback on this screen reads and writes. Each successful load
     * replaces it entirely, and bindPlanToViews then redraws the views from it.
     */
    private ContractPlan plan;
    private MaterialDialog exitDialog;
    private MaterialDialog deleteDialog;
    /**
     * Both flags are set from the record's operations list after a load. canEdit starts as true so
     * that a new record can be edited before any server data exists.
     */
    private boolean canDelete;
    private boolean canEdit = true;
    /**
     * True only while a new, unsaved record is being filled in. It stops the per-change
     * updateRecord calls and makes the back button ask for confirmation. bindPlanToViews resets it
     * to false.
     */
    private boolean editing;
    /**
     * Set by initTimeValue to record whether the time field held a real date when the picker
     * opened. This decides what cancel and the negative button put back.
     */
    private boolean paidDateSet;
    /**
     * A grouping pattern with at most two decimals, and onCreate also forces at least two. So
     * 1234.5 shows as "1,234.50" and 1234.567 as "1,234.57". The commas must be stripped before
     * parsing, as collectFormValues and validateAmount do.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");

    /**
     * Builds the launch intent for a new record. currentPeriods prefills the stage field, and
     * initNewRecord falls back to 1 when it is missing.
     */
    public static Intent getIntent(Context context, long contractId, String customerName, int currentPeriods) {
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_CONTRACT_ID, contractId);
        intent.putExtra(REQUEST_STAGE, currentPeriods);
        intent.putExtra(CUSTOMER_NAME, customerName);
        return intent;
    }

    /**
     * Builds the launch intent for a saved record. With only the id set, onCreate loads the record
     * from the server.
     */
    public static Intent getIntent(Context context, long requestId) {
        Intent intent = new Intent(context, ReceivableMoneyRecordActivity.class);
        intent.putExtra(REQUEST_ID, requestId);
        return intent;
    }

    @Override
    protected EditText getEditText() {
        return descEditText.getEditText();
    }

    /**
     * Copies the form and both attachment lists into plan, then sends the create or update itself
     * through ContractApiController. It returns null instead of handing a request back to the
     * caller. collectFormValues must run first because it creates plan if it is still null.
     */
    @Override
    protected RequestBuilder getApi() {
        collectFormValues();
        plan.attachments = StringUtils.join(delegate.getImagePaths());
        plan.newAttachments = delegate.getOtherFiles();
        if (requestId == -1) {
            createRecord();
        } else {
            updateRecord();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // editing is true only for an unsaved new record, so only that mode asks before leaving. A
        // saved record has already been stored field by field.
        if (editing) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_money_record);
        setRootBackground(R.color.color_f5f5f5);
        // Registered here and unregistered in onDestroy, so onEvent receives dictionary picker
        // results for as long as the screen exists.
        EventBus.getDefault().register(this);
        initBaseViews();
        // Must be set before any amount is formatted, which happens later in bindPlanToViews or in
        // the edit callback.
        amountFormat.setMinimumFractionDigits(2);
        descEditText = findViewById(R.id.et_desc);
        timeView = findViewById(R.id.item_time);
        customerView = findViewById(R.id.item_customer);
        periodsEditText = findViewById(R.id.et_periods);
        stateView = findViewById(R.id.item_state);
        amountEditText = findViewById(R.id.et_amount);
        payTypeView = findViewById(R.id.item_pay_type);
        ownerView = findViewById(R.id.item_owner);
        bottomBar.showFeature(131);
        ViewGroup attachContainer = findViewById(R.id.attachment_container);
        attachContainer.addView(delegate.getFileListView());
        setAttachChangeListener();
        payTypeNames = getResources().getStringArray(R.array.pay_type);
        stateNames = getResources().getStringArray(R.array.crm_contract_receivable_state);
        // -1 when the extra is missing, which selects the new-record branch below.
        requestId = getIntent().getLongExtra(REQUEST_ID, -1);
        if (requestId == -1) {
            setTitle("添加回款记录");
            initNewRecord();
        } else {
            setTitle("回款记录");
            loadContractPlan();
            final View rootView = findViewById(R.id.root_view);
            // Posted so that the height is read after the root view has been laid out; before
            // layout getHeight returns zero.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addActivityWaterMark(ReceivableMoneyRecordActivity.this, rootView.getHeight() + Utils
                            .dp2px(22.0F), Utils.dp2px(22.0F));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem rightText = menu.findItem(R.id.tv_right);
        // A new record shows a text save item. A saved record shows only an icon: the delete icon
        // when canDelete, otherwise nothing. loadContractPlan calls invalidateOptionsMenu so this
        // runs again once the rights are known.
        if (requestId == -1) {
            rightText.setTitle("保存");
        } else {
            rightText.setTitle("");
            if (canDelete) {
                rightText.setIcon(R.drawable.icon_crm_delete);
            } else {
                rightText.setIcon(null);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the selection from the dictionary picker that clickListener launched. Only the
     * first selected item is used.
     */
    public void onEvent(OnSelectDictEvent event) {
        int requestCode = event.requestCode;
        List<DictItem> selectedItems = event.selectedItems;
        // A picker may return an empty selection. In that case nothing is changed.
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        // 4124: pay type picker, 4128: invoice state picker
        if (requestCode == 4124) {
            plan.payType = selectedItems.get(0).getId();
            payTypeView.setContent(PayUtils.getPayTypeName(plan.payType));
        } else if (requestCode == 4128) {
            plan.isInvoice = selectedItems.get(0).getId();
            stateView.setContent(stateNames[plan.isInvoice]);
        }
        // For a saved, editable record the choice is sent to the server at once. For a new record
        // (editing is true) it waits for the save button.
        if (canEdit && !editing) {
            if ((requestCode == 4124
                    || requestCode == 4128)) {
                updateRecord();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Save is offered only for new records, and only after every field validates. It does
            // not call createRecord directly; it starts the attachment upload through
            // delegateHelper.
            if (canEdit && requestId == -1 && validateAll()) {
                delegateHelper.uploadAttachments();
            } else if (requestId != -1 && canDelete) {
                showDeleteConfirm();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the whole plan as a new record. On status 0 it tells list screens with
     * OnReceivableRecordListChangedEvent and closes this screen. Any other status only clears the
     * progress dialog.
     */
    private void createRecord() {
        showDialog(500);
        ContractApiController.createRecord(this, plan, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                setSubmitting(false);
                dismissDialog();
                int status = (Integer) data;
                if (status == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "回款记录创建成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Deletes by requestId after the user confirms. On status 0 the list-refresh event and finish
     * are run through App.runOnUiThread.
     */
    private void deleteRecord() {
        showDialog(500);
        ContractApiController.deleteRecord(this, requestId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                int state = (Integer) data;
                if (state == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "删除回款记录成功", Toast.LENGTH_SHORT).show();
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFail(String errMsg) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prepares an unsaved plan. The pay type is -1 until one is chosen, the contract id comes from
     * the intent (0 if missing), the paid date is now and the owner is the current account. Text
     * fields stay editable in place, while the selector views open pickers through clickListener.
     */
    private void initNewRecord() {
        editing = true;
        plan = new ContractPlan();
        plan.payType = -1;
        plan.contractId = getIntent().getLongExtra(REQUEST_CONTRACT_ID, 0);
        String customerName = getIntent().getStringExtra(CUSTOMER_NAME);
        customerView.setEditable(false);
        customerView.setContent(customerName);
        periodsEditText.setEditable(true);
        periodsEditText.setText(Integer.toString(getIntent().getIntExtra(REQUEST_STAGE, 1)));
        amountEditText.setEditable(true);
        descEditText.setEditable(true);
        customerView.setEditable(false);
        // Because this value is non-zero, initTimeValue treats the date as already set when the
        // picker opens.
        plan.paidDate = Calendar.getInstance().getTimeInMillis();
        timeView.setOnClickListener(clickListener);
        timeView.setContent(DateUtils.formatDate(Long.toString(plan.paidDate)));
        stateView.setOnClickListener(clickListener);
        stateView.setContent(stateNames[plan.isInvoice]);
        payTypeView.setOnClickListener(clickListener);
        ownerView.setOnClickListener(clickListener);
        Account account = Account.getInstance();
        UserMeta owner = new UserMeta();
        owner.id = account.getUserId();
        owner.fullname = account.getUserName();
        plan.ownerInfo = owner;
        ownerView.setContent(account.getUserName());
    }

    /**
     * Fetches the record by requestId and also runs again after every successful update. Viewing
     * requires "CONTRACT_RECORD_ACCESS" in operations. A null list, a missing entry or a result
     * that is not a ContractPlan all show the no-permission toast and close the screen.
     */
    private void loadContractPlan() {
        showDialog(500);
        ContractApiController.loadRecordDetail(this, requestId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                if (data instanceof ContractPlan) {
                    plan = (ContractPlan) data;
                    if (plan.operations != null && plan.operations.contains("CONTRACT_RECORD_ACCESS")) {
                        canEdit = plan.operations.contains("CONTRACT_RECORD_EDIT");
                        canDelete = plan.operations.contains("CONTRACT_RECORD_DELETE");
                        invalidateOptionsMenu();
                        // Runs after canEdit is set, because bindPlanToViews uses it to choose
                        // between tappable fields and a fully disabled form.
                        bindPlanToViews();
                    } else {
                        Toast.makeText(ReceivableMoneyRecordActivity.this, R.string.crm_no_permission_view_contract_record, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, R.string.crm_no_permission_view_contract_record, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFail(String errMsg) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Fills every view from plan, then sets the mode. With edit rights, fields are not edited in
     * place but open an editor or picker on tap, and each text field is tagged with the plan field
     * it maps to. Without edit rights, everything is disabled and the bottom bar is hidden.
     */
    private void bindPlanToViews() {
        editing = false;
        amountEditText.setText(amountFormat.format(plan.paidAmount));
        periodsEditText.setText(Integer.toString(plan.stage));
        descEditText.setText(plan.description);
        payTypeView.setContent(PayUtils.getPayTypeName(plan.payType));
        timeView.setContent(DateUtils.formatDate(Long.toString(plan.paidDate)));
        stateView.setContent(stateNames[plan.isInvoice]);
        // Requires ownerInfo to be present in the loaded record.
        ownerView.setContent(plan.ownerInfo.fullname);
        customerView.setContent(plan.customerName);
        customerView.setEditable(false);
        delegate.addFilePaths(CrmUtils.splitToList(plan.attachments));
        delegate.addFiles(plan.newAttachments);
        if (canEdit) {
            // Text fields are edited on a separate screen and saved right away
            amountEditText.setEditable(false);
            amountEditText.setParamsField("paidAmount");
            amountEditText.setOnClickListener(clickListener);
            periodsEditText.setEditable(false);
            periodsEditText.setParamsField("stage");
            periodsEditText.setOnClickListener(clickListener);
            descEditText.setEditable(false);
            descEditText.setParamsField("description");
            descEditText.setOnClickListener(clickListener);
            timeView.setOnClickListener(clickListener);
            stateView.setOnClickListener(clickListener);
            payTypeView.setOnClickListener(clickListener);
            ownerView.setOnClickListener(clickListener);
        } else {
            amountEditText.setEditable(false);
            amountEditText.setEnabled(false);
            periodsEditText.setEditable(false);
            periodsEditText.setEnabled(false);
            descEditText.setEnabled(false);
            descEditText.setEditable(false);
            stateView.setEditable(false);
            timeView.setEditable(false);
            ownerView.setEditable(false);
            payTypeView.setEditable(false);
            bottomBar.setVisibility(View.GONE);
        }
        delegate.getAttachmentContainer().setEditable(canEdit);
    }

    /**
     * Reads the three text fields into plan, creating plan if it is null. For example, the amount
     * "1,234.50" becomes 1234.5 once the commas are removed, and the stage "3" becomes 3.
     */
    private void collectFormValues() {
        if (plan == null) {
            plan = new ContractPlan();
        }
        plan.description = descEditText.getContent();
        plan.paidAmount = StringUtils.toDouble(amountEditText.getContent().replaceAll(",", ""));
        plan.stage = StringUtils.toInt(periodsEditText.getContent());
    }

    /**
     * Turns labels into DictItems whose id is the array index. For example, {"a","b"} gives ids 0
     * and 1, which is how isInvoice matches stateNames.
     */
    private ArrayList<DictItem> buildDictItems(String[] names) {
        ArrayList<DictItem> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            DictItem item = new DictItem(names[i], i);
            items.add(item);
        }
        return items;
    }

    /**
     * Seeds the picker. A paidDate of zero means no date yet, so the picker opens at the current
     * time and paidDateSet is cleared. Otherwise it opens at paidDate and the flag is set. In both
     * cases the view shows the starting time.
     */
    private void initTimeValue(CrmCustomSelectItemView timeView, TimePickerDialog.Builder builder, long paidDate) {
        if (paidDate == 0) {
            paidDateSet = false;
            long currentTimeMillis = System.currentTimeMillis();
            builder.setTime(currentTimeMillis);
            timeView.setContent(DateUtils.formatDate(String.valueOf(currentTimeMillis)));
        } else {
            paidDateSet = true;
            timeView.setContent(DateUtils.formatDate(String.valueOf(paidDate)));
            builder.setTime(paidDate);
        }
    }

    /**
     * Builds the date picker for target. Scrolling changes only the display, and the positive
     * button commits the date into plan.paidDate. Negative and cancel reset the display to the
     * picker's time when paidDateSet is true, or to empty otherwise, and never touch plan.
     */
    private void showTimePicker(final CrmCustomSelectItemView target) {
        Utils.hideSoftInput(this);
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int am) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                target.setContent(DateUtils.formatDate(String.valueOf(timestamp)));
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int am) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (paidDateSet) {
                    target.setContent(DateUtils.formatDate(String.valueOf(timestamp)));
                } else {
                    target.setContent("");
                }
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int am) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                // For a new record, or when edit rights are missing, the date is only stored. For
                // a saved, editable record it is stored and saved at once, but only if the whole
                // form validates; if validation fails, the picked date is dropped.
                if (!canEdit || editing) {
                    plan.paidDate = timestamp;
                } else {
                    if (validateAll()) {
                        plan.paidDate = timestamp;
                        updateRecord();
                    }
                }
            }
        });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
            @Override
            public void onCancel(DialogInterface dialogInterface, int year, int month, int day, int hour, int minute, int second, int am) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (paidDateSet) {
                    target.setContent(DateUtils.formatDate(String.valueOf(timestamp)));
                } else {
                    target.setContent("");
                }
            }
        });
        // Only the time view goes through initTimeValue and its paidDateSet bookkeeping.
        if (target.getId() == R.id.item_time) {
            initTimeValue(target, builder, plan.paidDate);
        } else {
            // Other targets open at plan.paidDate directly.
            builder.setTime(plan.paidDate);
        }
        builder.create().show();
    }

    /**
     * Built once and reused. Confirm closes the screen and discards the unsaved record; cancel
     * only hides the dialog.
     */
    private void showExitConfirm() {
        if (exitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("是否却确定退出编辑?");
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

    /**
     * Built once and reused. Confirm calls deleteRecord; cancel only hides the dialog.
     */
    private void showDeleteConfirm() {
        if (deleteDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("确认删除此回款记录?");
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                    deleteRecord();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            });
            deleteDialog = builder.build();
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Sends the current plan as an update. It is called by getApi, by onEvent, by the owner picker
     * and by the time picker whenever a saved record is editable.
     */
    private void updateRecord() {
        showDialog(500);
        ContractApiController.updateRecord(this, plan, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(ReceivableMoneyRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                setSubmitting(false);
                dismissDialog();
                // Reloads the record so the views and permissions reflect what the server saved.
                // The success message and refresh event are shown only when the status is 0.
                loadContractPlan();
                int status = (Integer) data;
                if (status == 0) {
                    Toast.makeText(ReceivableMoneyRecordActivity.this, "修改回款记录成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
                }
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first failure because of &&. So each call
     * shows at most one of the toasts from validatePeriods or validateAmount.
     */
    private boolean validateAll() {
        return timeView.verify() && validatePeriods() && stateView.verify() && validateAmount()
                && payTypeView.verify() && ownerView.verify() && descEditText.verify();
    }

    /**
     * Only the part before the first dot counts, with commas removed. For example, "1,234,567.89"
     * gives "1234567", which has 7 digits and is accepted; an amount with thirteen integer digits
     * is rejected with a toast.
     */
    private boolean validateAmount() {
        if (amountEditText.verify() && amountEditText.getContent() != null) {
            String integer = amountEditText.getContent().split("\\.")[0];
            integer = integer.replaceAll(",","");
            if (integer.length() <= 12) {
                return true;
            } else {
                Toast.makeText(this, "回款金额整数位不能超过12位", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Accepts stages 1 through 30. For example, "30" passes, while "0" or "31" fails with a toast.
     */
    private boolean validatePeriods() {
        if (periodsEditText.verify()) {
            int stage = StringUtils.toInt(periodsEditText.getContent());
            if (stage > 0 && stage < 31) {
                return true;
            } else {
                Toast.makeText(this, "期数只能是1到30之间的数字", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * For a saved, editable record, any file or image change starts the upload at once; a new
     * record waits for the save button. Mentions and votes are ignored.
     */
    private void setAttachChangeListener() {
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onAtUsers(List<Contact> users) {
            }

            @Override
            public void onFilesChange() {
                if (canEdit && requestId != -1) {
                    delegateHelper.uploadAttachments();
                }
            }

            @Override
            public void onImagesChange() {
                if (canEdit && requestId != -1) {
                    delegateHelper.uploadAttachments();
                }
            }

            @Override
            public void onVoteChange() {
            }
        });
    }

    /**
     * One listener for every tappable field, which dispatches on the view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.item_time) {
                showTimePicker(timeView);
            } else if (v.getId() == R.id.item_owner) {
                // Opens a single-user contact picker for the owner. It accepts only exactly one
                // id, builds a UserMeta from that contact and saves at once for a saved, editable
                // record. Any other count leaves plan unchanged.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("负责人", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> contactIds, int contactType) {
                        if (contactIds.size() == 1) {
                            Contact contact = ContactDoc.getInstance().getContact(contactIds.get(0));
                            UserMeta owner = new UserMeta();
                            owner.id = contact.getSId();
                            owner.fullname = contact.getFullName();
                            plan.ownerInfo = owner;
                            ownerView.setContent(plan.ownerInfo.fullname);
                            if (canEdit && !editing) {
                                updateRecord();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                ContactBookActivity.runActivity(ReceivableMoneyRecordActivity.this, param);
            } else if (v.getId() == R.id.item_pay_type) {
                // Opens the dictionary picker with the current pay type preselected. The result
                // comes back in onEvent under request code 4124.
                ArrayList<DictItem> currentSelect = PayUtils.toDictItems(new String[]{PayUtils.getPayTypeName(plan.payType)});
                Intent intent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this, currentSelect, PayUtils.toDictItems(payTypeNames), true, "付款方式", true, 4124);
                startActivity(intent);
            } else if (v.getId() == R.id.item_state) {
                // Preselects the item whose id equals plan.isInvoice. The result arrives in
                // onEvent under request code 4128.
                ArrayList<DictItem> totalItems = buildDictItems(stateNames);
                ArrayList<DictItem> defaultItems = new ArrayList<>();
                for (DictItem item : totalItems) {
                    if (plan.isInvoice == item.getId()) {
                        defaultItems.add(new DictItem(item.getName(), item.getId()));
                    }
                }
                Intent intent = CrmDictsActivity.getIntent(ReceivableMoneyRecordActivity.this, defaultItems, totalItems, true, "是否开票", true, 4128);
                startActivity(intent);
            } else if (v.getId() == R.id.et_desc || v.getId() == R.id.et_amount
                    || v.getId() == R.id.et_periods) {
                // Only reachable for a saved record, because bindPlanToViews attaches this
                // listener to the text fields only when canEdit is true.
                final CrmCustomEditText editText = (CrmCustomEditText) v;
                String preContent = editText.getContent();
                // The amount is handed to the editor without grouping commas, so "1,234.50"
                // becomes "1234.50".
                if (editText.getId() == R.id.et_amount) {
                    preContent = editText.getContent().replaceAll(",", "");
                }
                Intent intent = CrmUpdateActivity.getIntent(ReceivableMoneyRecordActivity.this,
                        editText.getTitle(), editText.maxLength(), editText.isRequired(), preContent,
                        editText.getInputType(), new CrmUpdateActivity.OnUpdateCallback() {
                            @Override
                            public void onUpdate(String value) {
                                if (editText.getId() == R.id.et_amount) {
                                    // Reformats the returned amount, so "1234.5" comes back as
                                    // "1,234.50".
                                    amountEditText.setText(amountFormat.format(StringUtils.toDouble(value)));
                                } else {
                                    editText.setText(value);
                                }
                                // Copies the fields into plan and then validates. On success the
                                // attachment upload starts, the same path the save button takes.
                                // If validation fails, the new text stays on screen but is not
                                // sent.
                                collectFormValues();
                                if (validateAll()) {
                                    delegateHelper.uploadAttachments();
                                }
                            }
                        });
                startActivity(intent);
            }
        }
    };
}
