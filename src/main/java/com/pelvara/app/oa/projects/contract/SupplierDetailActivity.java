/*
 * Shows a supplier or customer record passed in the launching intent, with its contacts listed as
 * rows. onCreate reads the SupplierCustomer back, copies its type into kind, then calls initView
 * to set titles and initData to fill values. A type of 0 gives supplier wording and any other
 * value gives customer wording. Each contact row opens SupplierContactDetailActivity for that
 * contact.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.OnSingleClickListener;

public class SupplierDetailActivity extends ContractBaseActivity {
    @BindView(R.id.supplier_name)
    GeneralSingleItemView supplierName;
    @BindView(R.id.supplier_number)
    GeneralSingleItemView supplierNumber;
    @BindView(R.id.supplier_type)
    GeneralSingleItemView supplierType;
    @BindView(R.id.supplier_type1)
    GeneralSingleItemView supplierType1;
    @BindView(R.id.supplier_tel)
    GeneralSingleItemView supplierTel;
    @BindView(R.id.supplier_idc)
    GeneralSingleItemView supplierIdc;
    @BindView(R.id.supplier_back)
    GeneralSingleItemView supplierBack;
    @BindView(R.id.supplier_back_id)
    GeneralSingleItemView supplierBackId;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;
    @BindView(R.id.contactsContainer)
    LinearLayout contactsContainer;

    private SupplierCustomer customer;
    /**
     * A copy of customer.type, set in onCreate: 0 selects supplier titles and any other value
     * selects customer titles.
     */
    private int kind;


    /**
     * Inflated with attachToRoot false, so the caller adds the row. A null contact yields a row
     * with its default texts and no click handler.
     */
    private View createContactView(SupplierContacts contact) {
        View view = LayoutInflater.from(this).inflate(R.layout.contract_single_line_item, contactsContainer, false);
        if (view == null || contact == null)
            return view;
        TextView tvTitle, tvContent;
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content1);
        tvTitle.setText(contact.name);
        tvContent.setText(contact.phone);
        tvContent.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The anonymous listener captures this contact, so each row opens its own entry.
                SupplierContactDetailActivity.startAction(SupplierDetailActivity.this, contact);
            }
        });
        return view;
    }

    private void initData() {
        supplierName.setContent(customer.name);
        supplierNumber.setContent(customer.number);
        // Uses the same test as kind: type 0 shows the supplier word and type 1 or higher shows
        // the customer word.
        supplierType.setContent(customer.type == 0 ? "供应商" : "客户");
        supplierType1.setContent(customer.supplierType);
        supplierTel.setContent(customer.phoneNumber);
        supplierIdc.setContent(customer.taxpayerNumber);
        supplierBack.setContent(customer.accountBank);
        supplierBackId.setContent(customer.accountNumber);
        supplierRemark.setText(customer.remark);

        // With a null list the container stays as inflated. Otherwise it is emptied first, then
        // one row is added per contact in list order.
        if (customer.contacts != null) {
            contactsContainer.removeAllViews();
            for (SupplierContacts contact : customer.contacts) {
                contactsContainer.addView(createContactView(contact));
            }
        }
    }

    /**
     * Sets only the titles; initData supplies the values.
     */
    private void initView() {
        setTitle(kind == 0 ? "供应商详情" : "客户详情");
        initReadOnlyItem(supplierName, kind == 0 ? "供应商名称" : "客户名称");
        initReadOnlyItem(supplierNumber, kind == 0 ? "供应商编号" : "客户编号");
        initReadOnlyItem(supplierType, kind == 0 ? "供应商类别" : "客户类别");
        initReadOnlyItem(supplierType1, kind == 0 ? "供应商类型" : "客户类型");

        initReadOnlyItem(supplierTel, "联系电话");
        initReadOnlyItem(supplierIdc, "纳税人识别号");
        initReadOnlyItem(supplierBack, "开户行");
        initReadOnlyItem(supplierBackId, "开户账号");
    }


    public static void startAction(Context context, SupplierCustomer customer) {
        Intent intent = new Intent(context, SupplierDetailActivity.class);
        // The key must equal the one read in onCreate.
        intent.putExtra("SUPPLIER_MODEL_KEY", customer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_detail_activity);
        ButterKnife.bind(this);
        customer = (SupplierCustomer) getIntent().getSerializableExtra("SUPPLIER_MODEL_KEY");
        // A missing extra leaves customer null, and this line throws before any view is filled.
        kind = customer.type;
        initToolbar();
        initView();
        initData();
    }
}
