/*
 * Pager adapter that builds one customer-detail fragment per customer and passes the customer's id
 * and the display mode in its arguments. Each getItem call also posts a preload event when the
 * repository's acquireFlag allows it for that position. The new fragment is stored in a three-slot
 * array at position modulo 3, and getFragment reads from that array. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.pelvara.app.oa.crm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.fragment.CustomerDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CustomerDetailFragmentAdapter extends FragmentStatePagerAdapter {

    private List<CustomerModel> customers;
    /**
     * Slots are shared by positions that are 3 apart: positions 1 and 4 both use slot 1, and
     * whichever page was created last takes it.
     */
    private Fragment[] fragments = new Fragment[3];
    private int mode;

    public CustomerDetailFragmentAdapter(FragmentManager fm, List<CustomerModel> customers, int mode) {
        super(fm);
        this.customers = customers;
        this.mode = mode;
    }

    public Fragment getFragment(int position) {
        return fragments[position % 3];
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Fragment getItem(int position) {

        // The preload event is posted only when acquireFlag returns true for this position.
        if (CustomerRepository.getInstance().acquireFlag(position)) {
            EventBus.getDefault().post(new OnPreLoadCustomerEvent());
        }

        CustomerDetailFragment customerDetailFragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("customerId", customers.get(position).getId());
        bundle.putInt("mode", mode);
        customerDetailFragment.setArguments(bundle);
        fragments[position % 3] = customerDetailFragment;
        return customerDetailFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
