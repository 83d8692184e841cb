/*
 * Receives only the clicked item's id, not the MenuItem itself.
 */
package com.pelvara.app.oa.networkdisk.view.widget;

/**
 * 标题栏菜单点击，返回 true 表示已处理
 */
public interface OnMenuItemSelectedListener {
    boolean onMenuItemSelected(int itemId);
}
