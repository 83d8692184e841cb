package com.pelvara.oa.provider;

import com.pelvara.oa.sdk.model.AbstractModel;

/**
 * Class Entity
 */
class ClassEntity {

    /**
     * the class
     */
    Class<? extends AbstractModel> mClazz;

    /**
     * load more or not
     */
    boolean mLoadMore;

    /**
     * only local or only from service
     */
    int mFetchDataApproach;

    /**
     * Constructor
     * @param clazz the class
     * @param loadMore load more or not
     * @param fetchDataApproach only local or only from service
     */
    public ClassEntity(Class<? extends AbstractModel> clazz, boolean loadMore, int fetchDataApproach) {
        // Settings of one matched route. fetchDataApproach is 1 for only local, 2 for only
        // network, and 3 for the base and /loadmore paths.
        super();
        mClazz = clazz;
        mLoadMore = loadMore;
        mFetchDataApproach = fetchDataApproach;
    }
}
