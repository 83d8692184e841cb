/*
 * The edit view receives a title and then either a URL to load or an error message.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

/**
 * 在线编辑文档
 */
public interface IFileEditView extends BaseView {
    void setTitle(String title);

    void onUrlReceived(String url);

    void loadErrorPage(String msg);
}
