/*
 * Lists one customer's contracts by hosting ContractListFragment, configured through arguments
 * with the customer's id and whether the current user owns that customer. The add button in the
 * title bar opens the contract form with this customer preset.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.fragment.CRMFragment.ContractListFragment;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.uicomp.DialogClickListener;

public class CustomerContractsListActivity extends RootActivity {
    private TextView backButton;
    private TextView titleView;
    private ImageView addButton;
    private ContractListFragment contractFragment;

    CustomerModel customer;

    /**
     * True only when the customer's owner id equals the current user's id; the fragment receives
     * it as "hasPermission".
     */
    boolean hasPermission = false ;

    private DialogClickListener clickListener = new DialogClickListener() {
        @Override
        public void logic(View v) {
            switch (v.getId()) {
                case R.id.img_title_btn_right: {
                    // A new contract for this customer: the contract form with the customer fixed.
                    android.content.Intent intent = CrmContractActivity.createIntent(CustomerContractsListActivity.this);
                    intent.putExtra("is_customer_sticky", true);
                    intent.putExtra("customer", customer);
                    startActivity(intent);
                    break;
                }
                case R.id.back: {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_customer_contract_list);
        // The "customer" extra is required, since onCreate reads its owner and id directly.
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");

        // The current user's id is a string, so it is parsed to long for the comparison with the
        // owner.
        if (customer.getOwner() == Long.parseLong(YXUser.currentUser(this).getId())) {
            hasPermission = true ;
        }
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.titleview);
        addButton = findViewById(R.id.img_title_btn_right);

        titleView.setText("合同");
        titleView.setVisibility(View.VISIBLE);

        addButton.setImageResource(R.drawable.ablum_add_normal);
        addButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        contractFragment = new ContractListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("contract_type", 3);
        bundle.putLong("customerId", customer.getId());
        bundle.putBoolean("hasPermission",hasPermission);
        contractFragment.setArguments(bundle);


        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the earlier one, and adding again would stack a second list.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.content, contractFragment);
            transaction.commit();
        }
    }

}
