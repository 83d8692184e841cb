/*
 * Receives the chosen items when a selection screen is confirmed.
 */
package com.pelvara.app.oa.report.templates.model;

import java.util.List;

/**
 * 选择页确定后交回选中的项
 */
public interface ISelectCallback {
    void onSelect(List<ISelectable> items);
}
