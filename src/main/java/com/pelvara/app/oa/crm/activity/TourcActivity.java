/*
 * Hosts two fragments, customer insight and success stories, in a tabbed pager for one customer,
 * and gives both the same arguments. The route extra picks the tab shown first: 2 opens the second
 * tab, and any other value opens the first. Both extras are read back under the keys buildIntent
 * writes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.fragment.CustomerInsightFragment;
import com.pelvara.app.oa.crm.fragment.SuccessExpFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer insight and success stories of one customer, two tabs. route 1 comes from the customer
 * page and opens the insight, route 2 from a success story and opens the stories.
 */
public class TourcActivity extends RootActivity {

    public static Intent buildIntent(Context context, CustomerModel customer, int route) {
        Intent intent = new Intent(context, TourcActivity.class);
        intent.putExtra("customer_model", customer);
        intent.putExtra("route", route);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourc);
        initToolbar();
        CustomerModel customer = (CustomerModel) getIntent().getSerializableExtra("customer_model");
        // A missing route falls back to 1, which opens the insight tab.
        int route = getIntent().getIntExtra("route", 1);
        // A missing customer gives an empty title instead of a crash here; the fragments then
        // receive a null customer in their arguments.
        setTitle(customer == null ? "" : customer.getName());

        // One Bundle instance is set on both fragments, so each receives the same customer and
        // route.
        Bundle arguments = new Bundle();
        arguments.putSerializable("customer_model", customer);
        arguments.putInt("route", route);
        CustomerInsightFragment insightFragment = new CustomerInsightFragment();
        insightFragment.setArguments(arguments);
        SuccessExpFragment successExpFragment = new SuccessExpFragment();
        successExpFragment.setArguments(arguments);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(insightFragment);
        fragments.add(successExpFragment);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // The tab titles are given in the same order as the fragments list, so page 0 is insight
        // and page 1 is success stories.
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"客户洞察", "成功经验"}));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // Example: route 2 selects page 1, the stories. Route 1 or any other value selects page 0.
        viewPager.setCurrentItem(route == 2 ? 1 : 0);
    }
}
