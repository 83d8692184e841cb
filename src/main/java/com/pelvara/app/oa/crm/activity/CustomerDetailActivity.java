package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * One customer's detail page, hosting CustomerDetailFragment. Opened with a customer id, or by
 * the deep link wbg://crm/customer/detail?id=. mode 1 is a customer of the open sea.
 */
public class CustomerDetailActivity extends RootActivity {
    private static final String EXTRA_CUSTOMER_ID = "customerId";
    private static final String EXTRA_MODE = "mode";
    /**
     * Request code of CustomerLocationActivity started by the fragment.
     */
    private static final int REQUEST_LOCATION = 4139;

    private CustomerDetailFragment fragment;

    public static void navToCustomerDetail(Context context, long customerId) {
        navToCustomerDetail(context, customerId, 0);
    }

    public static void navToCustomerDetail(Context context, long customerId, int mode) {
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_ID, customerId);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        Intent intent = getIntent();
        long customerId = intent.getLongExtra(EXTRA_CUSTOMER_ID, -1L);
        if (intent.getBooleanExtra(DeepLink.IS_DEEP_LINK, false)) {
            customerId = StringUtils.toLong(intent.getStringExtra("id"));
        }
        if (savedInstanceState == null) {
            fragment = new CustomerDetailFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("customerId", customerId);
            arguments.putInt("mode", intent.getIntExtra(EXTRA_MODE, 0));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (CustomerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null && fragment != null) {
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            if (poiData != null) {
                fragment.updateCustomerLocation(poiData);
            }
        }
    }
}
