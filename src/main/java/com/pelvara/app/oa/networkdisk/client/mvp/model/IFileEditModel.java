/*
 * Model contract for online editing. Each call also takes the presenter, whose type P is chosen by
 * the implementer.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 在线编辑文档的地址
 */
public interface IFileEditModel<P> {
    void loadShiMoUrl(String docId, P presenter);

    void loadYiqixieDocument(String docId, P presenter);

    void init(P presenter);
}
