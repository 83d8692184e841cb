/*
 * Shows a list of one contract's money records: either payment/receive records or invoice/debit
 * entries. Which one depends on the page type and record type read from the launching intent.
 * onCreate stores those extras and an optional contract model before calling super.onCreate, so
 * the fields hold their values before the parent's creation runs. Each overridden hook (filter
 * popup, tab labels, list fragment, add button, title) branches on pageType. A non-null contract
 * model limits the list to that contract's id and hides the right tab.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.ContractGradeSearchPop;
import com.pelvara.app.oa.projects.contract.fragment.ContractInvoiceListFragment;
import com.pelvara.app.oa.projects.contract.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;

import java.util.HashMap;
import java.util.Map;

public class ContractRecordListActivity extends ContractListActivity {
    /**
     * A value of 2 selects the receive/invoice wording and any other value selects payment/debit;
     * it defaults to 2 when the extra is missing.
     */
    private int recordType;
    // 3 shows payment/receive records, any other value shows invoices
    private int pageType;
    /**
     * Null when launched through the three-argument startAction.
     */
    private ContractModel contractModel;

    /**
     * For example, pageType 3 with recordType 2 gives the receive-record title, and pageType 5
     * with recordType 1 gives the debit-record title.
     */
    private String getRecordTitle() {
        if (pageType == 3) {
            return  getString(recordType == 2 ? R.string.contract_receive_record
                    : R.string.contract_payment_record) ;
        } else {
            return  getString(recordType == 2 ? R.string.contract_invoice_record
                    : R.string.contract_debit_record);
        }
    }

    /**
     * Puts no contract model in the intent, so onCreate leaves contractModel null.
     */
    public static void startAction(Context context, int type, int pageType) {
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void initFilterPop() {
        // The popup gets 9 on record pages and 14 on invoice pages, plus the record type.
        gradeSearchPop = new ContractGradeSearchPop(pageType == 3 ? 9
                : 14, recordType, this);
        gradeSearchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes the dimming cover that onSearchClick shows together with the popup.
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
            }
        });
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeHintLabel(this, recordType, pageType));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountTitle(this, recordType, pageType));
        // The right tab is hidden whenever the list is limited to one contract.
        mContractTabOptionView.isHideRightTab(contractModel != null);

        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSearchClick() {
                gradeSearchPop.showAsDropDown(findViewById(R.id.tab_bar));
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAmountSortChanged(int sort) {
                Map<String, String> map = new HashMap<>();
                map.put("amountSort", String.valueOf(sort));
                // Passes 1 and a map holding only this sort key to the fragment.
                listFragment.onFiltersReset(1, map);
            }

            @Override
            public void onSignDateSortChanged(int sort) {
                Map<String, String> map = new HashMap<>();
                // The date sort key differs by page: payDateSort for records, invoiceDateSort for
                // invoices.
                map.put(pageType == 3 ? "payDateSort" : "invoiceDateSort", String.valueOf(sort));
                listFragment.onFiltersReset(1, map);
            }
        });
    }

    @Override
    protected void applyProjectMode() {
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (pageType == 3) {
                    // Without a contract, empty strings are passed for both the id and the name.
                    RecordCreateActivity.startAction(ContractRecordListActivity.this, recordType, contractModel != null ? contractModel.id : "", contractModel != null ? contractModel.name : "", false);
                } else {
                    InvoiceCreateActivity.startAction(ContractRecordListActivity.this, recordType, contractModel, false);
                }
            }
        });
    }

    @Override
    protected boolean isFabVisible() {
        // A permission of 0 counts as no permission and falls back to the parent's rule.
        if (contractModel != null && contractModel.permission != 0) {
            return ContractUtils.isRejected(contractModel.permission);
        } else {
            return super.isFabVisible();
        }
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected void createListFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", recordType);
        if (contractModel != null) {
            // Without a contract, the fragment receives only the type and no CONTRACT_ID.
            bundle.putString("CONTRACT_ID", contractModel.id);
        }

        if (pageType == 3) {
            listFragment = new ContractRecordListFragment();
        } else {
            listFragment = new ContractInvoiceListFragment();
        }

        listFragment.setArguments(bundle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The defaults of 2 and 3 make a launch without extras show receive records.
        recordType = getIntent().getIntExtra("type", 2);
        pageType = getIntent().getIntExtra("CONTRACT_PAGE_TYPE", 3);
        // This key must match the one written by the four-argument startAction.
        contractModel = (ContractModel) getIntent().getSerializableExtra("CONTACT_MODEL_KEY");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the layout, and with it this view, already exists.
        findViewById(R.id.linear_total).setVisibility(View.GONE);
    }

    @Override
    public void setSelfTitle() {
        setTitle(getRecordTitle());
    }

    public static void startAction(Context context, int type, int pageType, ContractModel contractModel) {
        Intent intent = new Intent(context, ContractRecordListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("CONTRACT_PAGE_TYPE", pageType);
        // The key "CONTACT_MODEL_KEY" is the one onCreate reads back.
        intent.putExtra("CONTACT_MODEL_KEY",contractModel);
        context.startActivity(intent);
    }
}
