package com.pelvara.oa;

/**
 * The back button of GeneralDetailCatogoryChildrenDetailActivity closes it.
 */
class BackClickListener5 extends FinishClickListener {

    BackClickListener5(GeneralDetailCatogoryChildrenDetailActivity activity) {
        super(activity);
    }
}
