package com.pelvara.oa;

/**
 * The close button of CrmContactCheckVcfActivity drops the scanned card.
 */
class CloseVcfListener extends FinishClickListener {

    CloseVcfListener(CrmContactCheckVcfActivity activity) {
        super(activity);
    }
}
