/*
 * Host callbacks that menu items use to pin or delete an item.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

public interface IAction {
    void setTop(Object item);
    void delete(Object file);
}
