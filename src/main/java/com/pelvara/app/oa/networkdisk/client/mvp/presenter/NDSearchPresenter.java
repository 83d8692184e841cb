/*
 * Sends a keyword search to NDSearchModel and relays the outcomes to the search view. A result
 * list goes to setData, an empty result goes to onSearchEmptyData with the keyword, and dialog
 * start/stop calls pass straight through.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDSearchModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskSearchView;

import java.util.List;

public class NDSearchPresenter extends BasePresenter<IDiskSearchView> implements INDSearchPresenter {

    private IDiskSearchView searchView;
    private NDSearchModel searchModel;

    public NDSearchPresenter(Context context, IDiskSearchView searchView) {
        this.searchView = searchView;
        this.searchModel = new NDSearchModel(context);
    }

    @Override
    public void showSearchResults(List<Object> results) {
        searchView.setData(results);
    }

    /**
     * Nothing is validated here, so an empty keyword or path reaches the model unchanged. This
     * presenter travels with the request.
     */
    public void search(String keyword, String path, int type) {
        searchModel.search(keyword, path, type, this);
    }

    @Override
    public void onSearchEmptyData(String keyword) {
        searchView.onSearchEmptyData(keyword);
    }

    @Override
    public void startDialog() {
        searchView.startDialog();
    }

    @Override
    public void stopDialog() {
        searchView.stopDialog();
    }
}
