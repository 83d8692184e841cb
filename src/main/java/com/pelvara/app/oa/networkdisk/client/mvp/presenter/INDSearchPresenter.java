/*
 * Callbacks for search results; an empty result passes back the searched keyword.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import java.util.List;

public interface INDSearchPresenter extends IBasePresenter {

    void showSearchResults(List<Object> data);

    void onSearchEmptyData(String keyword);

}
