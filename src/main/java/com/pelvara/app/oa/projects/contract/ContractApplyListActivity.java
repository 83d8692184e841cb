/*
 * Shows a contract application list as a title dropdown with two categories over a pager of four
 * tabs, each tab a ContractApplyListFragment told its page number through a "CONTRACT_PAGE_TYPE"
 * argument. startAction puts that same key into the launch intent. onCreate reads it into pageType
 * before initView runs, and initView uses it to choose the tab to open. Picking a category in the
 * dropdown posts an OnContractEvent on the default EventBus instead of talking to the fragments
 * directly.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.fragment.ContractApplyListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ViewPagerAdapter;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.view.CategorySelector;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractApplyListActivity extends ContractBaseActivity {
    @BindView(R.id.custom_title)
    TextView custom_title;
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Page to open first, read from the launch intent in onCreate; 0 when the extra is absent.
     */
    private int pageType = 0;

    /**
     * Uses the same key as the launch extra, so a fragment receives the same number the activity
     * would use to open it.
     */
    private Bundle createPageTypeArgs(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("CONTRACT_PAGE_TYPE", type);
        return bundle;
    }

    private List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(0, getString(R.string.contract_apply_todo)));
        list.add(new CategorySelector.CategoryItem(1, getString(R.string.contract_apply_done)));
        return list;
    }

    private void initView() {

        // The selector drives custom_title, so the ButterKnife bind in onCreate must happen before
        // this runs.
        CategorySelector selector = new CategorySelector(this, custom_title, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int index, String s) {
                custom_title.setText(s);
                // The mapping is not the identity: the first category (index 0) posts ofType13(2)
                // and the second (index 1) posts ofType13(1).
                if (index == 0) {
                    EventBus.getDefault().post(OnContractEvent.ofType13(2));
                } else if (index == 1) {
                    EventBus.getDefault().post(OnContractEvent.ofType13(1));
                }
            }
        });
        custom_title.setText(selector.getSelectedName());
        selector.select(0, true);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment contractAllFragment = new ContractApplyListFragment();
        contractAllFragment.setArguments(createPageTypeArgs(0));
        Fragment contractFragment = new ContractApplyListFragment();
        contractFragment.setArguments(createPageTypeArgs(1));
        Fragment contractRecordFragment = new ContractApplyListFragment();
        contractRecordFragment.setArguments(createPageTypeArgs(2));
        Fragment contractInvoiceFragment = new ContractApplyListFragment();
        contractInvoiceFragment.setArguments(createPageTypeArgs(3));

        // Tabs are added in page-number order, so adapter position n holds the fragment whose
        // argument is n; setCurrentItem below relies on that.
        adapter.addFragment(getString(R.string.contract_all_title), contractAllFragment);
        adapter.addFragment(getString(R.string.contract_title), contractFragment);
        adapter.addFragment(getString(R.string.contract_record_title), contractRecordFragment);
        adapter.addFragment(getString(R.string.contract_invoice_title), contractInvoiceFragment);

        viewPager.setAdapter(adapter);

        // Tab titles come from the adapter's titles, so the adapter must be set on the pager
        // first.
        tab.setupWithViewPager(viewPager);

        // Values 0 to 3 select the tab of the same number; any other value skips every case and
        // leaves tab 0, so pageType 7 opens the first tab.
        int selectPage = 0;
        switch (pageType) {
            case 0:
                selectPage = 0;
                break;
            case 1:
                selectPage = 1;
                break;
            case 2:
                selectPage = 2;
                break;
            case 3:
                selectPage = 3;
                break;
        }
        viewPager.setCurrentItem(selectPage);
    }

    /**
     * Launches the list with pageType selecting the initial tab; out-of-range values fall back to
     * the first tab.
     */
    public static void startAction(Context context, int pageType) {
        Intent intent = new Intent(context, ContractApplyListActivity.class);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contract_apply_list_activity);
        ButterKnife.bind(this);

        initToolbar();

        // Read before initView because initView picks the starting tab from pageType.
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 0);

        setTitle("");
        custom_title.setVisibility(View.VISIBLE);
        initView();
    }
}
