/*
 * One-method contract; rows that return equal getTag values belong to the same group.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

/**
 * 带分组标题的列表项，getTag 为所在分组的标题
 */
public interface Tag {
    String getTag();
}
