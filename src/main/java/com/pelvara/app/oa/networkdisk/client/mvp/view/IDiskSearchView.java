/*
 * Results arrive untyped as List<Object>, and an empty search hands back its keyword.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.view;

import java.util.List;

/**
 * 网盘搜索
 */
public interface IDiskSearchView extends BaseView {
    void setData(List<Object> payload);

    void onSearchEmptyData(String key);
}
