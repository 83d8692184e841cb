/*
 * Loads recent files from an id, a count, a chat key and a disk type.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 最近文件
 */
public interface INDRecentModel<P> {
    void loadRecentFiles(int id, int count, String chatKey, int diskType, P presenter);
}
