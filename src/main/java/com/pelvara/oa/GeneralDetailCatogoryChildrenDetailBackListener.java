package com.pelvara.oa;

/**
 * The back button of GeneralDetailCatogoryChildrenDetailActivity closes it.
 */
class GeneralDetailCatogoryChildrenDetailBackListener extends FinishClickListener {

    GeneralDetailCatogoryChildrenDetailBackListener(GeneralDetailCatogoryChildrenDetailActivity activity) {
        super(activity);
    }
}
