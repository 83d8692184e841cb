/*
 * Creates a CRM approval of one of two kinds, a deal record ("DEAL") or a contract refund
 * ("REFUND"), chosen by the "type" intent extra. onCreate reads the extras, initView shapes the
 * form for that kind, and loadApprovers fetches the allowed approvers. Customer and contract picks
 * come back as AssociateEvents, which keep the two fields consistent. The send menu item runs
 * verifyInputs; on success fillApproval copies the screen state into the approval, and the
 * matching create call posts it and returns the new id to the caller.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.KeyboardChangeManager;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CanVerifyView;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the keyboard listener only to show the bottom bar while the soft keyboard is open.
 */
public class CreateCrmApprovalActivity extends RootActivity implements KeyboardChangeManager.KeyboardChangeListener {
    @BindView(R.id.layout_select_customer)
    CrmCustomSelectItemView mViewSelectCustomer;
    @BindView(R.id.layout_select_contract)
    CrmCustomSelectItemView mViewSelectContract;
    @BindView(R.id.layout_leader)
    CrmCustomSelectItemView mViewLeader;
    @BindView(R.id.layout_contract_amount)
    CrmCustomEditText mViewContractAmount;
    @BindView(R.id.et_description)
    CrmCustomEditText mViewDescription;

    @BindView(R.id.voice_image)
    ImageView mVoiceInputBtn;

    /**
     * Created on the first fillApproval and reused afterwards, so a resubmit after an error
     * updates the same object.
     */
    private CrmApproval approval;
    /**
     * Whenever a contract is set, this customer is set from that contract's customer id and name
     * (see onCreate and onEventMainThread).
     */
    private CustomerModel customer;
    private ContractModel contract;

    /**
     * Filled by loadApprovers; its size decides whether the approver field is fixed, auto-filled
     * or a picker.
     */
    private List<UserMeta> approvers = new ArrayList<>();
    /**
     * Stays 0 until a single approver is auto-assigned or the picker returns a choice.
     */
    private long approverId;

    /**
     * Order matters: verifyInputs stops at the first failing view, so it is filled in form order
     * from top to bottom.
     */
    private List<View> verifiableViews = new ArrayList<>();
    private String approvalType;
    private KeyboardChangeManager keyboardManager;

    @BindView(R.id.bottom_bar)
    LinearLayout mBottomBar;

    @BindView(R.id.bottom_bar_shadow)
    ImageView mBottomBarShadow;

    /**
     * Shared by the customer, contract and approver rows, which it tells apart by view id; it is
     * attached only to rows the user may change.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_select_customer) {
                List<CustomerModel> models = new ArrayList<>();
                // The current customer, if any, is handed to the picker as the preselected item.
                if (customer != null) {
                    models.add(customer);
                }
                SelectCustomerActivity.runActivity(CreateCrmApprovalActivity.this, 1002, 2, models, null);
            } else if (v.getId() == R.id.layout_select_contract) {
                List<ContractModel> models = new ArrayList<>();
                if (contract != null) {
                    models.add(contract);
                }
                // When no customer is chosen the contract picker gets 0 here; otherwise it gets
                // the chosen customer's id.
                long customerId = 0;
                if (customer != null) {
                    customerId = customer.getId();
                }
                SelectContractsActivity.runActivity(CreateCrmApprovalActivity.this, models, customerId, 0, 2);
            } else if (v.getId() == R.id.layout_leader) {
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择审批人", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> uids, int type) {
                        // Only the first selected id is used. approverId is set even when no local
                        // contact matches, in which case the row text is left unchanged.
                        approverId = uids.get(0);
                        Contact user = ContactDoc.getInstance().getContact(approverId);
                        if (user != null) {
                            mViewLeader.setContent(user.getFullName());
                        }
                        return true;
                    }
                });
                // Limits the picker to the fetched approvers: their string ids are converted to
                // longs, resolved to contacts and grouped into sections.
                ArrayList<ContactSection> ctSection = new ArrayList<>();
                List<Long> uids = new ArrayList<>();
                if (ArrayUtils.isNotEmpty(approvers)) {
                    for (UserMeta userMeta : approvers) {
                        uids.add(StringUtils.toLong(userMeta.id));
                    }
                }
                List<Contact> users = ContactDoc.getInstance().getContactsFromCollection(uids);
                ContactDoc.buildSections(users, ctSection);
                param.sourceSections = ctSection;
                ContactBookActivity.runActivity(CreateCrmApprovalActivity.this, param);
            }
        }
    };

    /**
     * Posts a refund approval. On success it posts OnCreateEvent code 9 and returns RESULT_OK with
     * "create_result_data" holding JSON such as {"id":42} for a new id of 42. On error the loading
     * state ends and the message is shown, so the user can send again.
     */
    private void submitRefund() {
        fillApproval();
        showLoading();
        CrmApprovalApiController.createRefund(this, approval, new CrmApiCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... args) {
                dismissLoading();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted through App.post rather than sent inline, so listeners run after
                        // this callback returns.
                        EventBus.getDefault().post(new OnCreateEvent<>(9));
                    }
                });
                // The callback delivers the new approval id as a boxed Long in the first argument;
                // the cast unboxes it.
                long id = (long) args[0];
                JSONObject param = new JSONObject();
                JsonHelp.put(param, "id", id);
                Intent data = new Intent();
                data.putExtra("create_result_data", param.toString());
                setResult(Activity.RESULT_OK, data);
                Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Same flow as submitRefund, but calls createDeal and posts OnCreateEvent code 8.
     */
    private void submitDeal() {
        fillApproval();
        showLoading();
        CrmApprovalApiController.createDeal(this, approval, new CrmApiCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... args) {
                dismissLoading();
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnCreateEvent<>(8));
                    }
                });
                long id = (long) args[0];
                JSONObject param = new JSONObject();
                JsonHelp.put(param, "id", id);
                Intent data = new Intent();
                data.putExtra("create_result_data", param.toString());
                setResult(Activity.RESULT_OK, data);
                Toast.makeText(CreateCrmApprovalActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Runs only after verifyInputs has passed and relies on customer and contract both being set
     * by then.
     */
    private void fillApproval() {
        if (approval == null) {
            approval = new CrmApproval();
        }
        approval.customerId = customer.getId();
        approval.contractId = contract.id;
        approval.approvedById = approverId;
        approval.description = mViewDescription.getContent();
        // The amount is copied only for refunds; for deals the amount row is hidden by initView.
        if (TextUtils.equals(approvalType, "REFUND")) {
            approval.contractAmount = mViewContractAmount.getContent();
        }
    }

    /**
     * Three outcomes: no approvers disables the row, shows red placeholder text and a hint, and
     * verifyInputs then blocks sending. Exactly one approver is filled in and locked. Two or more
     * make the row open the picker.
     */
    private void loadApprovers() {
        CrmApprovalApiController.getMyApprovals(this, new CrmApiCallback() {
            @Override
            public void onError(String msg) {
                Toast.makeText(CreateCrmApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... args) {
                List<UserMeta> approverList = (List<UserMeta>) args[0];
                // Clearing before adding makes a repeated load replace the list instead of
                // appending duplicates.
                approvers.clear();
                approvers.addAll(approverList);
                if (approvers.isEmpty() || approvers.size() == 1) {
                    mViewLeader.setEnabled(false);
                    mViewLeader.setEditable(false);
                    if (approvers.isEmpty()) {
                        mViewLeader.setContentTextColor(getResources().getColor(R.color.color_FF5757));
                        mViewLeader.setContent("暂无审批人");
                        findViewById(R.id.tv_no_approver_hint).setVisibility(View.VISIBLE);
                    } else if (approvers.size() == 1) {
                        mViewLeader.setContentTextColor(getResources().getColor(R.color.color_333333));
                        // A null single entry leaves approverId at 0 and the row text unset.
                        if (approvers.get(0) != null) {
                            mViewLeader.setContent(approvers.get(0).fullname);
                            approverId = StringUtils.toLong(approvers.get(0).id);
                        }
                    }

                } else {
                    mViewLeader.setOnClickListener(clickListener);
                }
            }
        });
    }

    /**
     * Checks the registered views in order, skipping hidden ones (such as the amount row for
     * deals) and any that are not CanVerifyView. On the first failure it scrolls to that view,
     * focuses it and returns false. For a select row it also hides the keyboard and reopens the
     * row's picker.
     */
    private boolean verifyInputs() {
        for (final View v : verifiableViews) {
            if (v.getVisibility() == View.VISIBLE && v instanceof CanVerifyView) {
                // 没有审批人时无法提交
                if (v == mViewLeader && approvers.isEmpty()) {
                    findViewById(R.id.layout_scroll).scrollTo(0, v.getTop());
                    return false;
                } else {
                    if (!((CanVerifyView) v).verify()) {
                        findViewById(R.id.layout_scroll).scrollTo(0, v.getTop());
                        if (v instanceof CrmCustomSelectItemView) {
                            Utils.hideSoftInput(this);
                            v.setFocusable(true);
                            v.setFocusableInTouchMode(true);
                            // The click is delayed 100 ms so it runs after the soft input has been
                            // asked to hide.
                            App.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.performClick();
                                }
                            }, 100);
                        }
                        v.requestFocus();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The type should be "DEAL" or "REFUND". Any other value keeps the default title, and the send
     * item then submits nothing.
     */
    public static Intent buildIntent(Context context, String type) {
        Intent data = new Intent(context, CreateCrmApprovalActivity.class);
        data.putExtra("type", type);
        return data;
    }

    /**
     * A passed contract also fixes the customer, because onCreate derives the customer from it.
     */
    public static Intent buildIntent(Context context, ContractModel contract, String type) {
        Intent data = new Intent(context, CreateCrmApprovalActivity.class);
        data.putExtra("contract", contract);
        data.putExtra("type", type);
        return data;
    }

    public static Intent buildIntent(Context context, CustomerModel customer, String type) {
        Intent data = new Intent(context, CreateCrmApprovalActivity.class);
        data.putExtra("customer", customer);
        data.putExtra("type", type);
        return data;
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound views. It sets each kind's title
     * and rules: deals get an optional remarks field and no amount row, while refunds require a
     * reason. A preset contract or customer is shown read-only and gets no click listener.
     */
    private void initView() {
        initToolbar();
        verifiableViews.add(mViewSelectCustomer);
        verifiableViews.add(mViewSelectContract);
        verifiableViews.add(mViewLeader);
        verifiableViews.add(mViewContractAmount);
        verifiableViews.add(mViewDescription);

        if (TextUtils.equals(approvalType, "DEAL")) {
            setTitle("添加成交记录");
            mViewDescription.setRequired(false);
            mViewDescription.setTitle("备注");
            mViewContractAmount.setVisibility(View.GONE);
        } else if (TextUtils.equals(approvalType, "REFUND")) {
            setTitle("新增合同退款");
            mViewDescription.setRequired(true);
            mViewDescription.setTitle("退款原因");
        }
        mViewContractAmount.setEditable(true);
        mViewDescription.setEditable(true);
        if (contract != null) {
            mViewSelectContract.setContent(contract.name);
            mViewSelectContract.setEditable(false);
        } else {
            mViewSelectContract.setOnClickListener(clickListener);
        }
        if (customer != null) {
            mViewSelectCustomer.setContent(customer.getName());
            mViewSelectCustomer.setEditable(false);
        } else {
            mViewSelectCustomer.setOnClickListener(clickListener);
        }

        // Touches on the voice button are all passed to the voice delegate, whose return value
        // decides whether the touch is consumed.
        mVoiceInputBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceDelegate.handleTouch(event);
            }
        });
    }

    /**
     * Order matters: views are bound before initView uses them, and the extras are read first so
     * initView can show preset values. A contract extra takes precedence over a customer extra.
     * loadApprovers runs last and finishes asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_crm_approval);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        approvalType = getIntent().getStringExtra("type");
        contract = (ContractModel) getIntent().getSerializableExtra("contract");
        if (contract != null) {
            customer = new CustomerModel();
            customer.setId(contract.customerId);
            customer.setName(contract.customerName);
        } else {
            customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        }
        keyboardManager = new KeyboardChangeManager(this);
        keyboardManager.setKeyboardChangeListener(this);
        initView();
        loadApprovers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // The single right-hand menu item is retitled as the send action handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.tv_right).setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate, so the finished screen no longer receives events.
        EventBus.getDefault().unregister(this);
        keyboardManager.unregisterLayoutListener();
        super.onDestroy();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so views can be updated
     * directly. Re-picking the same customer returns early and keeps the current contract. A
     * different customer clears the contract, and an empty pick clears both. A contract pick
     * overwrites the customer from the contract, while an empty contract pick clears only the
     * contract.
     */
    public void onEventMainThread(AssociateEvent event) {
        AssociateType type = event.getType();
        if (type instanceof CustomerAssociateType) {
            List<AssociateData> datas = type.getData();
            if (!datas.isEmpty()) {
                final CustomerModel customerModel = CustomerModel.convertAssociate(datas.get(0));
                // Customers are compared by id only, so a same-id pick with a different name
                // changes nothing.
                if (customer != null && customer.getId() == customerModel.getId()) {
                    return;
                }
                customer = customerModel;
                mViewSelectCustomer.setContent(customerModel.getName());
                mViewSelectContract.setContent(null);
                contract = null;
            } else {
                mViewSelectCustomer.setContent(null);
                mViewSelectContract.setContent(null);
                customer = null;
                contract = null;
            }
        } else if (type instanceof ContractAssociateType) {
            List<AssociateData> datas = type.getData();
            if (!datas.isEmpty()) {
                final ContractModel contractModel = ContractModel.convertAssociate(datas.get(0));
                mViewSelectContract.setContent(contractModel.name);
                mViewSelectCustomer.setContent(contractModel.customerName);
                contract = contractModel;
                // Reuses an existing customer object and overwrites its id and name, so the
                // customer always matches the picked contract.
                if (customer == null) {
                    customer = new CustomerModel();
                }
                customer.setId(contractModel.customerId);
                customer.setName(contractModel.customerName);
            } else {
                mViewSelectContract.setContent(null);
                contract = null;
            }
        }
    }

    @Override
    public void onKeyboardChange(boolean show, int keyboardHeight) {
        // The bar and its shadow are shown while the keyboard is up and hidden (GONE) otherwise.
        mBottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mBottomBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Nothing is sent unless every visible field passes; an unknown type passes
            // verification and still sends nothing.
            if (verifyInputs()) {
                if (TextUtils.equals(approvalType, "DEAL")) {
                    submitDeal();
                } else if (TextUtils.equals(approvalType, "REFUND")) {
                    submitRefund();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
