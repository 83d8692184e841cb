/*
 * Runs a keyword search over the network disk with a GET request and reports the result to an
 * INDSearchPresenter. The dialog opens before the request and closes in onFinish. Folders and
 * files from the response are merged into one list. A failed request and an empty result both end
 * in onSearchEmptyData, so the presenter sees no difference between the two.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDSearchPresenter;
import com.pelvara.app.oa.networkdisk.model.DiskKeywordSearchResponseModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NDSearchModel extends BaseModel implements INDSearchModel<INDSearchPresenter> {

    public NDSearchModel(Context context) {
        super(context);
    }

    private HashMap<String, String> buildSearchParams(String keyword, String folderId, int searchType) {
        final HashMap<String, String> params = new HashMap<>();
        // Every searchType except 801 adds the extra newApi parameter; 801 sends only keyword and
        // folderId.
        if (searchType != 801) {
            params.put("newApi", "5.4.3");
        }
        // String.valueOf on a null String yields the text "null", so a null keyword or folderId is
        // sent as that literal word rather than omitted.
        params.put("keyword", String.valueOf(keyword));
        params.put("folderId", String.valueOf(folderId));
        return params;
    }

    @Override
    public void search(final String keyword, String folderId, int searchType, final INDSearchPresenter presenter) {
        if (presenter == null) {
            return;
        }
        presenter.startDialog();

        final GetRequest request = PelvaraRestClient.get("onlinedisk/queryKeyword");
        request.tag(this.context).params(buildSearchParams(keyword, folderId, searchType));
        request.execute(new WbgResponseCallback<WbgResponse<DiskKeywordSearchResponseModel>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                // No error message is shown; the error code and message are dropped and the
                // keyword is passed to the empty-result path.
                presenter.onSearchEmptyData(keyword);
            }

            @Override
            public void onFinish() {
                presenter.stopDialog();
            }

            @Override
            public void onSuccess(WbgResponse<DiskKeywordSearchResponseModel> response) {
                // Folders are added before files, so in the shown list every folder precedes the
                // first file.
                List<Object> list = new ArrayList<>();
                if (response != null && response.data != null) {
                    list.addAll(response.data.folders);
                    list.addAll(response.data.fileMetaDataDTOs);
                }
                // Also covers a null response or null data, which leave the list empty.
                if (!list.isEmpty()) {
                    presenter.showSearchResults(list);
                } else {
                    presenter.onSearchEmptyData(keyword);
                }
            }
        });
    }
}
