/*
 * Renaming takes the item as an Object, with its suffix and the typed name given separately.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

/**
 * 重命名
 */
public interface INDRenameModel<P> {
    void renameFile(Object data, String fileSuffix, String inputString, P presenter);
}
