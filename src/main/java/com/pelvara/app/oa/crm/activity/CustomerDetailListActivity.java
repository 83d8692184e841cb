package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerDetailFragmentAdapter;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.data.CustomerUi;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer details to swipe through, one page per customer of the list that opened it
 * (CustomerRepository). Only the selected page loads; mode 1 is the open sea.
 */
public class CustomerDetailListActivity extends RootActivity implements CustomerUi {
    private static final int REQUEST_LOCATION = 4139;

    public MyViewPager mViewPager;
    private CustomerDetailFragmentAdapter adapter;
    private final List<CustomerModel> customers = new ArrayList<>();

    public static Intent buildIntent(Context context, int position, int mode) {
        Intent intent = new Intent(context, CustomerDetailListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail_list);
        mViewPager = findViewById(R.id.view_pager);
        customers.addAll(CustomerRepository.getInstance().getCustomers());
        adapter = new CustomerDetailFragmentAdapter(getSupportFragmentManager(), customers, getIntent().getIntExtra("mode", 0));
        int position = getIntent().getIntExtra("position", 0);
        CustomerRepository.getInstance().setSelectedPosition(position);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CustomerRepository.getInstance().setSelectedPosition(position);
                loadPage(position);
            }
        });
        CustomerRepository.getInstance().addListener(this);
    }

    /**
     * Starts whichever of the page's three loads has not run yet.
     */
    private void loadPage(int position) {
        Fragment fragment = adapter.getFragment(position);
        if (!(fragment instanceof CustomerDetailFragment) || fragment.getView() == null) {
            return;
        }
        CustomerDetailFragment detailFragment = (CustomerDetailFragment) fragment;
        if (!detailFragment.isCustomerLoaded()) {
            detailFragment.loadCustomerDetail();
        }
        if (!detailFragment.isCommentsLoaded()) {
            detailFragment.loadComments();
        }
        if (!detailFragment.isTourcLoaded()) {
            detailFragment.loadTourc();
        }
    }

    /**
     * Moves to the next customer, or closes when this was the last one.
     */
    public void toNextPage() {
        int next = mViewPager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            mViewPager.setCurrentItem(next);
        } else {
            finish();
        }
    }

    @Override
    public void attainCustomers(List<CustomerModel> newCustomers) {
        customers.clear();
        customers.addAll(newCustomers);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            Fragment fragment = adapter.getFragment(mViewPager.getCurrentItem());
            PoiData poiData = (PoiData) data.getSerializableExtra("poidata");
            if (fragment instanceof CustomerDetailFragment && poiData != null) {
                ((CustomerDetailFragment) fragment).updateCustomerLocation(poiData);
            }
        }
    }

    @Override
    protected void onDestroy() {
        CustomerRepository.getInstance().removeListener(this);
        super.onDestroy();
    }
}
