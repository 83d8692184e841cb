/*
 * Connects a file-edit view to an NDFileEditModel supplied by the caller. loadUrl and saveFile
 * reject an empty URL locally, showing both a toast and the error page, and otherwise pass it to
 * the model. The model reports back through the IFileEditPresenter callbacks, each forwarded to
 * the view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.presenter;

import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDFileEditModel;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IFileEditView;

public class NDFileEditPresenter extends BasePresenter<IFileEditView> implements IFileEditPresenter {

    private IFileEditView view;
    private NDFileEditModel model;

    /**
     * The model is injected here rather than created, so the caller decides which instance, and
     * which state, the presenter uses.
     */
    public NDFileEditPresenter(IFileEditView view, NDFileEditModel model) {
        this.view = view;
        this.model = model;
    }

    public void loadUrl(String url) {

        // A null or empty URL never reaches the model; the same message goes to both a toast and
        // the error page.
        if (TextUtils.isEmpty(url)) {

            showToast("参数错误");
            view.loadErrorPage("参数错误");

        } else {

            model.loadYiqixieDocument(url, this);
        }
    }

    public void saveFile(String url) {
        if (TextUtils.isEmpty(url)) {

            showToast("参数错误");
            view.loadErrorPage("参数错误");

        } else {

            // Saving uses the model's loadShiMoUrl, while loading uses loadYiqixieDocument.
            model.loadShiMoUrl(url, this);
        }
    }

    public void requestFileInfo() {
        // The model receives this presenter as its callback for whatever file info it fetches.
        model.init(this);
    }

    /**
     * Not part of IFileEditPresenter, so only callers holding this concrete type can set the
     * title.
     */
    public void showTitle(String title) {
        view.setTitle(title);
    }

    @Override
    public void showSaveSuccess() {
        // A fixed success message is shown as a toast rather than as a separate view state.
        view.showToastMessage("保存成功");
    }

    @Override
    public void showLoadErrorPage(String msg) {
        view.loadErrorPage(msg);
    }

    @Override
    public void receiveUrl(String url) {
        view.onUrlReceived(url);
    }

    @Override
    public void startDialog() {
        view.startDialog();
    }

    @Override
    public void stopDialog() {
        view.stopDialog();
    }

    @Override
    public void showToast(String message) {
        view.showToastMessage(message);
    }
}
