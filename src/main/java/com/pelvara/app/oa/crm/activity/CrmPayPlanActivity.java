/*
 * Screen for adding a payment-collection plan to a contract, or for viewing and editing an
 * existing one; which of the two depends on whether a plan id came in the intent. In create mode
 * the form is filled in locally and saved from the menu item. In view mode the plan is fetched
 * through ContractApiController, and the server's operation list decides whether it may be edited
 * or deleted; edits are sent back as soon as they are made. The shared ContractPlan field is the
 * model every path works on: readForm copies the text inputs into it, the date picker and contact
 * selector set the date and owner directly, and getApi sends it. A successful create, update or
 * delete posts OnContractPlanChangedEvent on EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.utils.CrmUtils;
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
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class CrmPayPlanActivity extends BaseCreateActivity {
    private CrmCustomEditText stageInput;
    private CrmCustomSelectItemView customerView;
    private CrmCustomSelectItemView planDateView;
    private CrmCustomEditText shouldGetInput;
    private CrmCustomSelectItemView responsePersonView;
    private CrmCustomEditText descInput;

    /**
     * Only copied into the plan in create mode (see readForm); it stays 0 when the activity was
     * opened with a plan id.
     */
    private long contractId;
    /**
     * A value of 0, meaning no "plan_id" extra, selects create mode in onCreate; any other value
     * is the id fetched by loadPlan.
     */
    private long planId;
    /**
     * Model for the whole screen. It is a new object in create mode and is replaced by the server
     * copy each time loadPlan succeeds in view mode.
     */
    private ContractPlan plan;
    /**
     * Starts true so create mode can save; in view mode loadPlan overwrites it from the
     * CONTRACT_PLAN_EDIT operation.
     */
    private boolean editable = true;
    /**
     * Set only by loadPlan from CONTRACT_PLAN_DELETE; it controls the delete icon and the delete
     * action.
     */
    private boolean canDelete;

    // 0 创建 / 1 查看已有计划
    private int mode = 0;
    /**
     * Both dialogs are built lazily on first use and reused afterwards.
     */
    private MaterialDialog exitDialog, deleteDialog;
    /**
     * Together with setMinimumFractionDigits(2) in onCreate, 1234567.5 is shown as "1,234,567.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###.##");
    /**
     * Set by setDateField each time the picker opens: true when the plan already had a date. The
     * negative and cancel callbacks use it to decide whether to show a date or clear the field.
     */
    private boolean dateSelected;

    /**
     * Intent for create mode. Because it carries no plan id, onCreate picks mode 0. createStage is
     * the number of existing stages; the form proposes the next one.
     */
    public static Intent buildIntent(Context context, long contractId, String customerName, int createStage) {
        Intent intent = new Intent(context, CrmPayPlanActivity.class);
        intent.putExtra("contract_id", contractId);
        intent.putExtra("customer_name", customerName);
        intent.putExtra("create_stage", createStage);
        return intent;
    }

    /**
     * Intent for view mode. The activity will load this plan from the server and needs no contract
     * id.
     */
    public static Intent buildIntent(Context context, long planId) {
        Intent intent = new Intent(context, CrmPayPlanActivity.class);
        intent.putExtra("plan_id", planId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_pay_plan);
        setRootBackground(R.color.color_f5f5f5);
        initToolbar();
        // Applied here so fillForm and the amount update callback always show two decimals.
        amountFormat.setMinimumFractionDigits(2);
        Intent intent = getIntent();
        contractId = intent.getLongExtra("contract_id", 0);
        planId = intent.getLongExtra("plan_id", 0);
        if (planId == 0) {
            mode = 0;
        } else {
            mode = 1;
        }
        initView();
        // Registered in both modes, but the listener only reacts when mode is 1 and editing is
        // allowed.
        setAttachChangeListener();
        if (mode == 0) {
            plan = new ContractPlan();
            String customerName = intent.getStringExtra("customer_name");
            customerView.setContent(customerName);
            customerView.setEditable(false);
            int createStage = intent.getIntExtra("create_stage", 0);
            // Proposes the next stage number. For example, createStage 2 fills in "3".
            stageInput.setText(String.valueOf(createStage + 1));
            stageInput.setEditable(true);
            shouldGetInput.setEditable(true);
            descInput.setEditable(true);

            // A new plan defaults its owner to the signed-in user, so the responsible-person field
            // is already valid before any selection is made.
            UserMeta owner = new UserMeta();
            owner.id = Account.getInstance().getUserId();
            owner.fullname = Account.getInstance().getUserName();
            plan.ownerInfo = owner;
            responsePersonView.setContent(Account.getInstance().getUserName());
            setTitle("添加回款计划");
            // In create mode only these two selectors get the click listener. The text fields are
            // edited in place, because setEditable(true) was called above.
            planDateView.setOnClickListener(clickListener);
            responsePersonView.setOnClickListener(clickListener);
        } else if (mode == 1) {
            setTitle("回款计划");
            stageInput.setEditable(false);
            shouldGetInput.setEditable(false);
            descInput.setEditable(false);
            loadPlan();
            final View contentView = findViewById(R.id.root_view);
            // Posted so that getHeight is read after the root view has been laid out, not while it
            // is still unmeasured during onCreate.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addActivityWaterMark(CrmPayPlanActivity.this, contentView.getHeight() + Utils.dp2px(22.0F), Utils.dp2px(22.0F));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem menuItem = menu.findItem(R.id.tv_right);
        // The one menu item is a text "save" button in create mode. In view mode it becomes a
        // delete icon only once loadPlan has set canDelete and applyPermissions has invalidated
        // the menu.
        if (mode == 0) {
            menuItem.setTitle("保存");
        } else {
            menuItem.setTitle("");
            if (canDelete) {
                menuItem.setIcon(R.drawable.icon_crm_delete);
            } else {
                menuItem.setIcon(null);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Saving only starts the attachment upload when every field check passes. The plan
            // request itself is issued from getApi.
            if (editable && mode == 0) {
                if (isFormValid()) {
                    delegateHelper.uploadAttachments();
                }
            } else if (mode == 1 && canDelete) {
                showDeleteConfirm();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only create mode asks for confirmation, because its form holds unsaved input. View mode
        // has already sent each edit to the server.
        if (mode == 0) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected EditText getEditText() {
        return descInput.getEditText();
    }

    /**
     * Refreshes the plan from the form and the attachment delegate, then starts the create or
     * update request itself. It returns null, so no RequestBuilder is handed back to the caller.
     */
    @Override
    protected RequestBuilder getApi() {
        readForm();
        plan.attachments = StringUtils.join(delegate.getAttachments());
        plan.newAttachments = delegate.getNewAttachments();
        if (mode == 0) {
            createPlan();
        } else {
            updatePlan();
        }
        return null;
    }

    /**
     * Checks run in this order and stop at the first failure, so the user sees at most one toast
     * from these helpers per attempt.
     */
    private boolean isFormValid() {
        return isStageValid()
                && planDateView.verify()
                && isAmountValid()
                && responsePersonView.verify();
    }

    /**
     * Only the integer part is limited. For example, "1,234,567.89" splits on the dot to
     * "1,234,567", and removing the commas gives 7 digits, which passes. A 13-digit integer part
     * shows a toast. A failed verify or a null content returns false without a toast.
     */
    private boolean isAmountValid() {
        if (shouldGetInput.verify()) {
            if (shouldGetInput.getContent() != null) {
                String[] split = shouldGetInput.getContent().split("\\.");
                if (split[0].replaceAll(",", "").length() <= 12)
                    return true;
                else {
                    Toast.makeText(this, "应收款整数位不能超过12位", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The stage must parse to a number from 1 to 30 inclusive. For example, 0 and 31 both show the
     * range toast and return false.
     */
    private boolean isStageValid() {
        if (stageInput.verify()) {
            int stage = StringUtils.toInt(stageInput.getContent());
            if (stage > 0 && stage < 31)
                return true;
            else
                Toast.makeText(this, "期数必须在1-30之间", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void createPlan() {
        // The 500 ms argument is passed to the progress dialog; loadPlan and deletePlan call
        // showDialog without it.
        showDialog(500L);
        ContractApiController.createPlan(this, plan, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                setSubmitting(false);
                dismissDialog();
                // The callback data is cast to int, and 0 means success. For any other code the
                // dialog is dismissed but the activity stays open, with no message.
                if ((int) data == 0) {
                    Toast.makeText(CrmPayPlanActivity.this, "新增回款计划成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnContractPlanChangedEvent());
                    finish();
                }
            }
        });
    }

    private void updatePlan() {
        showDialog(500L);
        ContractApiController.updatePlan(this, plan, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                // The plan is reloaded from the server for any result code. The success toast and
                // the change event are shown and posted only for code 0.
                setSubmitting(false);
                dismissDialog();
                loadPlan();
                int result = (int) data;
                if (result == 0) {
                    Toast.makeText(CrmPayPlanActivity.this, "修改回款计划成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnContractPlanChangedEvent());
                }
            }
        });
    }

    private void initView() {
        stageInput = findViewById(R.id.et_number);
        customerView = findViewById(R.id.item_customer);
        planDateView = findViewById(R.id.et_plan_date);
        shouldGetInput = findViewById(R.id.et_should_get);
        responsePersonView = findViewById(R.id.et_response_person);
        descInput = findViewById(R.id.et_desc);

        ViewGroup container = findViewById(R.id.attachment_container);
        // Puts the delegate's file list inside this form, so attachments shown and chosen here
        // belong to the plan that getApi sends.
        container.addView(delegate.getFileListView());

        bottomBar.showFeature(131);
    }

    private void loadPlan() {
        showDialog();
        // Used both for the first display and, after each successful update, to refresh the form
        // with the server's values.
        ContractApiController.loadPlanDetail(this, planId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                if (data instanceof ContractPlan) {
                    plan = (ContractPlan) data;
                    // CONTRACT_PLAN_ACCESS is required to view the plan at all. Without it, or
                    // when the data is not a ContractPlan, the screen shows a no-permission toast
                    // and closes.
                    if (plan.operations != null && plan.operations.contains("CONTRACT_PLAN_ACCESS")) {
                        editable = plan.operations.contains("CONTRACT_PLAN_EDIT");
                        canDelete = plan.operations.contains("CONTRACT_PLAN_DELETE");
                        // applyPermissions runs before fillForm, so the listeners and enabled
                        // state are in place when the values appear.
                        applyPermissions();
                        fillForm(plan);
                    } else {
                        Toast.makeText(CrmPayPlanActivity.this,
                                R.string.crm_no_permission_view_contract_plan,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(CrmPayPlanActivity.this,
                            R.string.crm_no_permission_view_contract_plan,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void fillForm(ContractPlan plan) {
        stageInput.setText(String.valueOf(plan.stage));
        // paidDate is an epoch-millisecond value, passed to DateUtils.formatDate as a string.
        planDateView.setContent(DateUtils.formatDate(String.valueOf(plan.paidDate)));
        shouldGetInput.setText(amountFormat.format(plan.receivable));
        customerView.setContent(plan.customerName);
        // The owner's display name comes from the local contact lookup by id. If no contact is
        // found, the field keeps its previous text.
        Contact contact = UserObj.fromUserId(plan.ownerInfo.id);
        if (contact != null) {
            responsePersonView.setContent(contact.getFullName());
        }
        if (!TextUtils.isEmpty(plan.description)) {
            descInput.setText(plan.description);
        }
        // The server stores the attachment list as one joined string; getApi joins it again with
        // StringUtils.join before sending.
        delegate.setAttachments(CrmUtils.splitToList(plan.attachments));
        delegate.setNewAttachments(plan.newAttachments);
    }

    /**
     * Only the stage, description and amount are read from the views. paidDate and ownerInfo are
     * written straight into the plan by the date picker and the contact selector.
     */
    private void readForm() {
        plan.stage = StringUtils.toInt(stageInput.getContent());
        if (mode == 0) {
            // In view mode the contract id comes with the loaded plan, so it is not overwritten
            // with the intent value, which is 0 there.
            plan.contractId = contractId;
        }
        plan.description = descInput.getContent();
        // The comma-formatted text is turned back into a number. For example, "1,234,567.50"
        // becomes 1234567.5. The amount field must not be null here.
        plan.receivable = StringUtils.toDouble(shouldGetInput.getContent().replaceAll(",", ""));
    }

    private void applyPermissions() {
        // Rebuilds the options menu so onCreateOptionsMenu sees the canDelete value just loaded.
        invalidateOptionsMenu();
        customerView.setEditable(false);
        if (editable) {
            bottomBar.setVisibility(View.VISIBLE);
            // In view mode each text field opens the separate update screen on click instead of
            // being edited in place; the params field name labels the value being edited.
            stageInput.setParamsField("stage");
            stageInput.setOnClickListener(clickListener);
            shouldGetInput.setParamsField("receivable");
            shouldGetInput.setOnClickListener(clickListener);
            descInput.setParamsField("description");
            descInput.setOnClickListener(clickListener);
            planDateView.setOnClickListener(clickListener);
            responsePersonView.setOnClickListener(clickListener);
        } else {
            // Read-only plans disable the fields and hide the arrows and the bottom bar. The
            // selectors get no click listener here, so they stay inert.
            stageInput.setEnabled(false);
            shouldGetInput.setEnabled(false);
            descInput.setEnabled(false);
            bottomBar.setVisibility(View.GONE);
            planDateView.hideArrow();
            responsePersonView.hideArrow();
        }
        delegate.getAttachmentContainer().setEditable(canDelete);
    }

    private void setAttachChangeListener() {
        delegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onImagesChange() {
                // In editable view mode, adding or removing images or files is saved at once by
                // starting the upload. Create mode waits for the save button.
                if (editable && mode == 1) {
                    delegateHelper.uploadAttachments();
                }
            }

            @Override
            public void onFilesChange() {
                if (editable && mode == 1) {
                    delegateHelper.uploadAttachments();
                }
            }

            @Override
            public void onAtUsers(List<Contact> contacts) {

            }

            @Override
            public void onVoteChange() {

            }
        });
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The date picker opens only when editing is allowed. In create mode editable keeps
            // its default of true.
            if (view.getId() == R.id.et_plan_date) {
                if (editable) {
                    showDatePicker(planDateView);
                }
            } else if (view.getId() == R.id.et_response_person) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam(
                        "负责人", new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectIds, int selectCount) {
                                // Returning false rejects the selection unless exactly one person
                                // was picked.
                                if (selectIds.size() != 1) return false;
                                Contact contact = ContactDoc.getInstance().getContact(selectIds.get(0));
                                UserMeta meta = new UserMeta();
                                meta.id = contact.getSId();
                                meta.fullname = contact.getFullName();
                                plan.ownerInfo = meta;
                                responsePersonView.setContent(plan.ownerInfo.fullname);
                                // In view mode the new owner is sent at once through updatePlan.
                                // In create mode it stays in the plan until save.
                                if (editable && mode == 1) {
                                    updatePlan();
                                }
                                return true;
                            }
                        });
                ContactBookActivity.runActivity(CrmPayPlanActivity.this, param);
            } else if (view.getId() == R.id.et_desc
                    || view.getId() == R.id.et_number
                    || view.getId() == R.id.et_should_get) {
                final CrmCustomEditText editText = (CrmCustomEditText) view;
                String content = editText.getContent();
                if (editText.getId() == R.id.et_should_get) {
                    // The amount is handed to the update screen without grouping commas. For
                    // example, "1,234.00" is sent as "1234.00".
                    content = content.replaceAll(",", "");
                }
                Intent intent = CrmUpdateActivity.getIntent(CrmPayPlanActivity.this,
                        editText.getTitle(),
                        editText.maxLength(),
                        editText.isRequired(),
                        content,
                        editText.getInputType(),
                        new CrmUpdateActivity.OnUpdateCallback() {
                            @Override
                            public void onUpdate(String result) {
                                if (editText.getId() == R.id.et_should_get) {
                                    // The raw result is parsed and reformatted, so the field keeps
                                    // its grouped two-decimal display.
                                    shouldGetInput.setText(amountFormat.format(StringUtils.toDouble(result)));
                                } else {
                                    editText.setText(result);
                                }
                                // The edited value is copied into the plan and checked. Only a
                                // valid form triggers the upload that leads to getApi sending the
                                // update.
                                readForm();
                                if (isFormValid()) {
                                    delegateHelper.uploadAttachments();
                                }
                            }
                        });
                startActivity(intent);
            }
        }
    };

    /**
     * Runs only after the confirmation in showDeleteConfirm. On code 0 it notifies listeners and
     * closes the screen; other codes just dismiss the progress dialog.
     */
    public void deletePlan(long id) {
        showDialog();
        ContractApiController.deletePlan(this, id, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String error) {
                dismissDialog();
                Toast.makeText(CrmPayPlanActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                if ((int) data == 0) {
                    Toast.makeText(CrmPayPlanActivity.this, "删除回款计划成功", Toast.LENGTH_SHORT).show();
                    // The event post and finish are scheduled through App.runOnUiThread.
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnContractPlanChangedEvent());
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void showExitConfirm() {
        if (exitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("是否确定退出编辑?");
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            // Confirming leaves create mode without saving anything; the plan model is discarded
            // with the activity.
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

    private void showDeleteConfirm() {
        if (deleteDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("确认删除此回款计划?");
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                    // plan here is the copy returned by loadPlan, because the delete action is
                    // only reachable in view mode with canDelete set.
                    deletePlan(plan.id);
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

    private void showDatePicker(final CrmCustomSelectItemView dateView) {
        Utils.hideSoftInput(this);
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long ts = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                dateView.setContent(DateUtils.formatDate(String.valueOf(ts)));
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                // In editable view mode the form is checked before the date is stored and sent.
                // planDateView.verify sees the date already shown by onDateSet, so a failed check
                // leaves paidDate unchanged. In create mode the date is only stored.
                if (editable && mode == 1) {
                    if (isFormValid()) {
                        plan.paidDate = timestamp;
                        updatePlan();
                    }
                } else {
                    plan.paidDate = timestamp;
                }
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View vv, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                // When the picker is dismissed without confirming, a plan that had a date shows
                // the time built from the picker's current values; a plan with no date gets an
                // empty field again.
                if (dateSelected) {
                    dateView.setContent(DateUtils.formatDate(String.valueOf(timestamp)));
                } else {
                    dateView.setContent("");
                }
            }
        });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
            @Override
            public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                long timestamp = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                if (dateSelected) {
                    dateView.setContent(DateUtils.formatDate(String.valueOf(timestamp)));
                } else {
                    dateView.setContent("");
                }
            }
        });
        // Only the plan date field has a stored timestamp to start the picker from.
        if (dateView.getId() == R.id.et_plan_date) {
            setDateField(dateView, builder, plan.paidDate);
        }
        builder.create().show();
    }

    /**
     * A timestamp of 0 means no date has been chosen yet. The picker then starts at the current
     * time and the field shows it for now; dateSelected is false, so cancelling clears the field
     * again.
     */
    private void setDateField(CrmCustomSelectItemView dateView, TimePickerDialog.Builder builder, long ts) {
        if (ts == 0) {
            dateSelected = false;
            long now = System.currentTimeMillis();
            builder.setTime(now);
            dateView.setContent(DateUtils.formatDate(String.valueOf(now)));
        } else {
            dateSelected = true;
            dateView.setContent(DateUtils.formatDate(String.valueOf(ts)));
            builder.setTime(ts);
        }
    }
}
