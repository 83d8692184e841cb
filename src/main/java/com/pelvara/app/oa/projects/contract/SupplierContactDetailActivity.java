/*
 * Shows one supplier contact's phone, email and remark, taken from the SupplierContacts object
 * carried in the launching intent. startAction puts the object in the intent; onCreate binds the
 * views, reads it back under the same key, and fills the views. The mobile button records an
 * analytics event and then dials the number shown.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierContacts;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class SupplierContactDetailActivity extends ContractBaseActivity {
    @BindView(R.id.tel)
    TextView tel;
    @BindView(R.id.mobile_btn)
    ImageButton mobileBtn;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.supplier_remark)
    TextView supplierRemark;

    private SupplierContacts contact;


    /**
     * Needs ButterKnife.bind and contact set first; if the extra is missing, contact is null and
     * the first line throws.
     */
    private void initView() {
        tel.setText(contact.phone);
        email.setText(contact.email);
        supplierRemark.setText(contact.remark);
        mobileBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PelvaraAgent.trackEvent("M10509");
                // Dials the text in the tel view, which is contact.phone as set above, not a value
                // read again from the model.
                Utils.callPhone(SupplierContactDetailActivity.this, tel.getText().toString());
            }
        });
    }


    public static void startAction(Context context, SupplierContacts contact) {
        Intent intent = new Intent(context, SupplierContactDetailActivity.class);
        // The key must equal the one read in onCreate.
        intent.putExtra("CONTACT_MODEL_KEY", contact);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_contact_detail_activity);
        ButterKnife.bind(this);
        // Must come after bind and before initView, which reads contact.
        contact = (SupplierContacts) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        initToolbar();
        setTitle("联系人");
        initView();
    }
}
