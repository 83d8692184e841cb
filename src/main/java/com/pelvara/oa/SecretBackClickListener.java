package com.pelvara.oa;

/**
 * The back button of SecretActivity closes it.
 */
class SecretBackClickListener extends FinishClickListener {

    SecretBackClickListener(SecretActivity activity) {
        super(activity);
    }
}
