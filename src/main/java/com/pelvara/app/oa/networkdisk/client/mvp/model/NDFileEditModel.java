/*
 * Fetches an editing URL for a document from one of two endpoints keyed by docId and passes it to
 * the presenter with receiveUrl. Each load opens the dialog before the GET, shows an error page
 * with the server message on failure, and closes the dialog in onFinish. init only asks the
 * presenter to show the save-success state.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.mvp.presenter.IFileEditPresenter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * 文档编辑Model
 */
public class NDFileEditModel extends BaseModel implements IFileEditModel<IFileEditPresenter> {

    public NDFileEditModel(Context context) {
        super(context);
    }

    @Override
    public void loadShiMoUrl(String docId, final IFileEditPresenter presenter) {
        presenter.startDialog();
        // docId fills the %1$s slot, so docId "abc" requests "shiMo/getUrl/abc"; a null docId
        // becomes the text "null" in the path.
        BaseRequest base = PelvaraRestClient.get(String.format("shiMo/getUrl/%1$s", docId));
        base.tag(context);
        GetRequest request = (GetRequest) base;
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                super.onSuccess(response);
                // The tracking event is sent only on success, and only for this endpoint, not for
                // the yiqixie load.
                PelvaraAgent.trackEvent("M10609");
                presenter.receiveUrl(response.data);
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                presenter.showLoadErrorPage(message);
            }

            @Override
            public void onFinish() {
                // Closing the dialog here rather than in onSuccess or onError gives a single close
                // point for both outcomes.
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }

    @Override
    public void loadYiqixieDocument(String docId, final IFileEditPresenter presenter) {
        presenter.startDialog();
        // The path is built the same way as above, so docId "abc" gives "yiqixie/document/abc".
        BaseRequest base = PelvaraRestClient.get(String.format("yiqixie/document/%1$s", docId));
        base.tag(context);
        GetRequest request = (GetRequest) base;
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                super.onSuccess(response);
                presenter.receiveUrl(response.data);
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                presenter.showLoadErrorPage(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                presenter.stopDialog();
            }
        });
    }

    @Override
    public void init(IFileEditPresenter presenter) {
        presenter.showSaveSuccess();
    }
}
