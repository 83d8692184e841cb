package com.pelvara.oa;

import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.CRMFragment.ContractListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

/**
 * The title menu of the contract list on CrmFragmentActivity: "我的合同" (type 1) or "我下属的合同"
 * (type 2) becomes the title and the list's contract type.
 */
class ContractTypeSelectListener implements OptionMenu.OptionMenuItemClickListener {
    private final CrmFragmentActivity activity;
    private final IconCompoundText title;

    ContractTypeSelectListener(CrmFragmentActivity activity, IconCompoundText title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        title.setText(item.getTitle());
        Fragment fragment = activity.contentFragment;
        if (fragment instanceof ContractListFragment) {
            ((ContractListFragment) fragment).setContractType(item.getId() + 1);
        }
    }
}
