/*
 * One menu operation, run on the item the menu was opened for.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

/**
 * 权限
 */

public interface IAccess{
    void perform(Object data);
}
