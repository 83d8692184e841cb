package com.pelvara.oa.fragment;

/**
 * Search box of ActivitiesListFragment: opens the search (search type 1).
 */
class CustomerDeleteClickListener extends FeedSearchTouch {

    CustomerDeleteClickListener(ActivitiesListFragment fragment) {
        super(fragment.getActivity(), 1);
    }
}
