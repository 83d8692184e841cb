/*
 * Shows one sales lead's company details, a list of up to five similar leads, and buttons to
 * contact the company or turn it into a customer. onCreate binds views, registers with EventBus
 * and starts three requests: the lead detail, similar leads and the remaining contact count. That
 * count is not stored when it arrives; it is posted as an OnContactSalesLeadEvent, and onEvent
 * stores it in every registered detail page. Opening a similar lead pushes another instance of
 * this page onto a static list that the close icon finishes all at once.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SimilarCompanyAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.dialog.HasNoContactCountDialog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.app.oa.crm.view.ConvertToCustomerPopupWindow;
import com.pelvara.app.oa.core.views.ExpandableTextView;
import com.pelvara.app.oa.crm.view.SalesLeadContactPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Registered as the similar-list item listener, so tapping a similar lead opens a new detail page
 * on top of this one.
 */
public class SalesLeadDetailActivity extends RootActivity
        implements RecyclerViewOnItemClickListener {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_legal_person)
    TextView mTvLegalPerson;
    @BindView(R.id.tv_register_money)
    TextView mTvRegisterMoney;
    @BindView(R.id.tv_found_time)
    TextView mTvFoundTime;
    @BindView(R.id.tv_main_scope)
    ExpandableTextView mTvMainScope;
    @BindView(R.id.rv_similar_company)
    RecyclerView mSimilarRecyclerView;
    @BindView(R.id.btn_contact_company)
    TextView mBtnContactCompany;
    @BindView(R.id.btn_convert_customer)
    TextView mBtnConvertCustomer;
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    private SimilarCompanyAdapter similarAdapter;
    /**
     * -1 means no contact count has arrived yet. Until onEvent sets it, the contact and convert
     * buttons only request the count again.
     */
    private int contactCount = -1;
    /**
     * Id of the lead shown here, read from the intent and sent with every request and posted
     * event.
     */
    private String clueId;
    /**
     * ROUTE_SALES_LEAD_LIST or ROUTE_SALES_LEAD_DETAIL; it only decides the event flag that
     * postContactEvent(true) posts.
     */
    private int route;
    /**
     * Null until loadClueDetail succeeds; the contact and convert buttons do nothing while it is
     * null.
     */
    private ClueModel clueModel;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place and the adapter
     * notified, never replaced.
     */
    private List<ClueModel> clueList = new ArrayList<>();
    // Detail pages opened on top of each other, closed together by iv_close
    private static List<Activity> activityStack;

    /**
     * Route values: 0 when opened from the lead list, 1 when opened from a similar item on another
     * detail page.
     */
    public static final int ROUTE_SALES_LEAD_LIST = 0;
    public static final int ROUTE_SALES_LEAD_DETAIL = 1;

    /**
     * The extra keys must match the ones onCreate reads; this static overload takes arguments, so
     * it does not hide Activity.getIntent().
     */
    public static Intent getIntent(Context context, String clueId, int route) {
        Intent intent = new Intent(context, SalesLeadDetailActivity.class);
        intent.putExtra("clue_id", clueId);
        intent.putExtra("activity_route", route);
        return intent;
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.iv_back) {
                onBackPressed();
            } else if (view.getId() == R.id.btn_contact_company) {
                // With no count yet the tap only requests it again; with a count but no lead
                // detail the tap is silently ignored.
                if (contactCount == -1 || clueModel == null) {
                    if (contactCount == -1) {
                        postContactEvent(false);
                    }
                    return;
                }
                // The no-count dialog appears only for a lead never called; an already called lead
                // can be contacted again with a count of 0.
                if (contactCount == 0 && clueModel.called == 0) {
                    new HasNoContactCountDialog(SalesLeadDetailActivity.this).show();
                } else {
                    doContact(1);
                }
            } else if (view.getId() == R.id.btn_convert_customer) {
                // Same guards as the contact button; only the doContact type differs.
                if (contactCount == -1 || clueModel == null) {
                    if (contactCount == -1) {
                        postContactEvent(false);
                    }
                    return;
                }
                if (contactCount == 0 && clueModel.called == 0) {
                    new HasNoContactCountDialog(SalesLeadDetailActivity.this).show();
                } else {
                    doContact(2);
                }
            } else if (view.getId() == R.id.iv_close) {
                // Finishes every stacked detail page, this one included, then empties the shared
                // list so the next page starts a fresh stack.
                if (activityStack != null) {
                    for (Activity activity : activityStack) {
                        activity.finish();
                    }
                    activityStack.clear();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_lead_detail);
        ButterKnife.bind(this);
        de.greenrobot.event.EventBus.getDefault().register(this);

        // A missing route extra falls back to 0, the lead-list route.
        clueId = getIntent().getStringExtra("clue_id");
        route = getIntent().getIntExtra("activity_route", 0);

        initViews();
        initAdapter();
        // Runs after initAdapter because the similar-list callback notifies similarAdapter.
        loadAll();
    }

    private void initViews() {
        mSimilarRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mIvBack.setOnClickListener(clickListener);
        mBtnContactCompany.setOnClickListener(clickListener);
        mBtnConvertCustomer.setOnClickListener(clickListener);
        mIvClose.setOnClickListener(clickListener);
    }

    /**
     * Besides the adapter, this records the page in the shared stack. Example: list, then detail A
     * (size 1, close hidden), then a similar item opening detail B (size 2, close shown on B).
     */
    private void initAdapter() {
        if (activityStack == null) {
            activityStack = new ArrayList<>();
        }
        activityStack.add(this);
        mIvClose.setVisibility(activityStack.size() > 1 ? View.VISIBLE : View.GONE);

        similarAdapter = new SimilarCompanyAdapter(this, clueList);
        similarAdapter.setOnItemClickListener(this);
        mSimilarRecyclerView.setAdapter(similarAdapter);
    }

    /**
     * The three requests run in parallel; each calls showLoading and each callback, success or
     * error, calls dismissLoading.
     */
    private void loadAll() {
        loadClueDetail();
        loadSimilarCompanies();
        postContactEvent(false);
    }

    private void loadClueDetail() {
        showLoading();
        TourcApiController.getClueDetail(this, clueId, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                clueModel = (ClueModel) objects[0];
                showClue(clueModel);
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(SalesLeadDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The contact button shows one filled style for a lead not yet called (called == 0) and one
     * hollow style otherwise; doContact switches to the hollow style after the first contact.
     */
    private void showClue(ClueModel clueModel) {
        if (clueModel == null) {
            return;
        }
        mTvCompanyName.setText(blankIfNull(clueModel.companyName));
        mTvLocation.setText(blankIfNull(clueModel.companyAddress));
        mTvLegalPerson.setText(blankIfNull(clueModel.legalPerson));
        mTvRegisterMoney.setText(blankIfNull(clueModel.regCapital));
        mTvFoundTime.setText(blankIfNull(clueModel.foundTime));
        mTvMainScope.setText(blankIfNull(clueModel.mainScope));
        if (clueModel.called == 0) {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.color_white));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_solid_selector);
            mBtnContactCompany.setText("立刻联系");
        } else {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
            mBtnContactCompany.setText("继续联系");
        }
    }

    /**
     * Treats an empty string and the literal text "null" alike: for example, "null" becomes "" and
     * "Beijing" is kept.
     */
    private String blankIfNull(String content) {
        return TextUtils.isEmpty(content) || TextUtils.equals(content, "null") ? "" : content;
    }

    private void loadSimilarCompanies() {
        showLoading();
        // Asks for 5 similar leads; an empty result leaves the current list as it is.
        TourcApiController.getSimilarClues(this, clueId, 5, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                List<ClueModel> list = (List<ClueModel>) objects[0];
                if (CollectionUtils.isNotEmpty(list)) {
                    clueList.clear();
                    clueList.addAll(list);
                    similarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(SalesLeadDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the remaining contact count and broadcasts it instead of storing it, so all
     * registered pages, this one included, receive it in onEvent. The flag is 1 for a plain
     * refresh; after a contact it is 2 on the list route and 3 on the detail route.
     */
    private void postContactEvent(final boolean isConvert) {
        showLoading();
        TourcApiController.getClueLeftTime(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                int count = (Integer) objects[0];
                int flag = 1;
                if (isConvert) {
                    flag = (route == ROUTE_SALES_LEAD_LIST) ? 2 : 3;
                }
                de.greenrobot.event.EventBus.getDefault().post(new OnContactSalesLeadEvent(count, clueId, flag));
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(SalesLeadDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * type 1 shows the contact list popup, type 2 the convert-to-customer popup; both load the
     * lead's contacts first.
     */
    private void doContact(final int type) {
        showLoading();
        TourcApiController.getClueContacts(this, clueId, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                List<SalesLeadContactModel> contacts = (List<SalesLeadContactModel>) objects[0];
                if (type == 1) {
                    showContactPopup(contacts);
                } else if (type == 2) {
                    PelvaraAgent.trackEvent("M10604");
                    showConvertPopup(contacts);
                }
                // Switches the button to the already-contacted style at once, without waiting for
                // the lead detail to be reloaded.
                if (clueModel.called == 0) {
                    mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
                    mBtnContactCompany.setText("继续联系");
                }
                // Refreshes the count after the contact; on the detail route the event carries
                // flag 3, so the page below marks this lead as called.
                postContactEvent(true);
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(SalesLeadDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cover view is shown together with the popup and hidden by its dismiss listener, so the
     * two stay in step.
     */
    private void showContactPopup(List<SalesLeadContactModel> clueModel) {
        SalesLeadContactPopupWindow window = new SalesLeadContactPopupWindow(this, clueModel);
        window.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Conversion starts only from the popup's next-step callback, which passes the chosen phone
     * and the two include options.
     */
    private void showConvertPopup(final List<SalesLeadContactModel> contacts) {
        final ConvertToCustomerPopupWindow window = new ConvertToCustomerPopupWindow(this, contacts);
        window.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        window.setNextStepCallback(new ConvertToCustomerPopupWindow.NextStepCallback() {
            @Override
            public void convertToCustomer(String phone, boolean useAddress, boolean useContacts) {
                convertToCustomer2(contacts, phone, useAddress, useContacts);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new customer with id -1 from the lead: company name, chosen phone, the address only
     * if useAddress, and the other contacts only if useContacts; then opens CrmCustomerActivity
     * with it and the pre-create data.
     */
    private void convertToCustomer2(final List<SalesLeadContactModel> contacts,
                                    final String phone, final boolean useAddress, final boolean useContacts) {
        showLoading();
        CustomerApiController.getCustomerCreatePre(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // getCustomerCreatePre reports a customer that may not be created through onError.
                CustomerPreModel preModel = (CustomerPreModel) objects[0];
                // A null pre-create result is shown as a missing create-customer permission.
                if (preModel != null) {

                    CustomerModel model = new CustomerModel();
                    model.setId(-1L);
                    model.setName(clueModel.companyName);
                    model.setPhone(phone);
                    if (useAddress) {
                        model.setAddress(clueModel.companyAddress);
                    }
                    if (useContacts) {
                        // Other contacts besides the chosen phone go into the description
                        String contacts2 = "";
                        if (CollectionUtils.isNotEmpty(contacts)) {
                            for (SalesLeadContactModel salesLeadContactModel : contacts) {
                                // Example: contacts A:123 and B:456 with phone 123 give the
                                // description "B:456\n"; if the chosen phone is the only contact
                                // the description is "".
                                if (!TextUtils.equals(phone, salesLeadContactModel.contactValue)) {
                                    contacts2 += salesLeadContactModel.contactName + ":"
                                            + salesLeadContactModel.contactValue + "\n";
                                }
                            }
                        }
                        model.setDescription(contacts2);
                    }

                    Intent intent = CrmCustomerActivity.getIntent(SalesLeadDetailActivity.this,
                            model, preModel, true, true);
                    startActivity(intent);
                } else {
                    Toast.makeText(SalesLeadDetailActivity.this, R.string.crm_no_permission_create_customer, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(SalesLeadDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The new page gets the detail route, so its contacts post flag 3 back to this page.
        Intent intent = getIntent(this, clueList.get(position).clueId, ROUTE_SALES_LEAD_DETAIL);
        startActivity(intent);
    }

    /**
     * Called by EventBus for each posted OnContactSalesLeadEvent. Every event updates the stored
     * count; only flag 3 marks the matching similar lead as called (called = 1) and redraws that
     * one row, stopping at the first match.
     */
    public void onEvent(OnContactSalesLeadEvent event) {
        contactCount = event.contactCount;
        if (event.flag == 3) {
            int size = clueList.size();
            for (int i = 0; i < size; i++) {
                ClueModel model = clueList.get(i);
                if (TextUtils.equals(event.mClueId, model.clueId)) {
                    model.called = 1;
                    similarAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops this page from the shared stack; the remove in onDestroy then finds nothing and
        // does nothing.
        activityStack.remove(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (activityStack != null) {
            activityStack.remove(this);
        }
        super.onDestroy();
    }
}
