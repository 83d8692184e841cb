package com.pelvara.oa.fragment;

/**
 * Search box of ShareListFragment: opens the search of posts (search type 1).
 */
class SearchTouchListener extends FeedSearchTouch {

    SearchTouchListener(ShareListFragment fragment) {
        super(fragment.getActivity(), 1);
    }
}
