/*
 * Configures the shared contract list screen to show plan or term items for one type. The type
 * comes from the launching intent and selects the title, the amount label, the search filter and
 * the fragment's arguments. Optional extras carry a date range that presets the filter popup, and
 * the two sort tabs each reset the list with a single sort key.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractTermsListFragment;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ContractPlanListActivity extends ContractListActivity {

    private int type;

    /**
     * Passes dueDateAreaType as a String; initFilterPop parses it with StringUtils.toInt.
     */
    public static void startAction(Context context, int type, String dueDateAreaType, long executeDateStart, long executeDateFinish) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dueDateAreaType", dueDateAreaType);
        intent.putExtra("executeDateStart", executeDateStart);
        intent.putExtra("executeDateFinish", executeDateFinish);
        context.startActivity(intent);
    }

    public static void startAction(Context context, int type) {
        Intent intent = new Intent(context, ContractPlanListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    protected boolean isFabVisible() {
        return false;
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected void initFilterPop() {
        gradeSearchPop = new ContractGradeSearchPop(11, type, this);
        // The date range is applied only when the activity was started through the overload that
        // carries these extras.
        if (getIntent().hasExtra("dueDateAreaType")) {
            gradeSearchPop.setSignDateRange(
                    StringUtils.toInt(getIntent().getStringExtra("dueDateAreaType")),
                    getIntent().getLongExtra("executeDateStart", 0),
                    getIntent().getLongExtra("executeDateFinish", 0));
        }
        mContractTabOptionView.setLeftTabTitle(getString(R.string.contract_execute_time));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountLabel(this, type));
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSearchClick() {
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAmountSortChanged(int sortType) {
                // Each sort change sends a map holding only its own key, so an amount sort does
                // not carry the execute-date sort with it.
                Map<String, String> filter = new HashMap<>();
                filter.put("amountSort", String.valueOf(sortType));
                listFragment.onFiltersReset(1, filter);
            }

            @Override
            public void onSignDateSortChanged(int sortType) {
                Map<String, String> filter = new HashMap<>();
                filter.put("executeDateSort", String.valueOf(sortType));
                listFragment.onFiltersReset(1, filter);
            }
        });
    }

    @Override
    protected void createListFragment() {
        listFragment = new ContractTermsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // putAll runs after putInt, so an intent "type" extra overwrites the value just stored.
        // Both hold the same value, unless the intent has no "type" and the computed default of 2
        // remains.
        bundle.putAll(getIntent().getExtras());
        listFragment.setArguments(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type is read before super.onCreate, so it is already set if the overridden hooks run
        // during the base creation. It defaults to 2 when the extra is absent.
        type = getIntent().getIntExtra("type", 2);
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the layout that contains the totals view already
        // exists.
        findViewById(R.id.linear_total).setVisibility(View.GONE);
    }

    @Override
    public void setSelfTitle() {
        setTitle(ContractUtils.getPlanTitle(this, type));
    }
}
