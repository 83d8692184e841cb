package com.pelvara.oa;

/**
 * The back button of CorporationRegisterInfo closes it.
 */
class RegisterBackListener extends FinishClickListener {

    RegisterBackListener(CorporationRegisterInfo activity) {
        super(activity);
    }
}
