/*
 * Holds the options of one level of a cascade control.
 */
package com.pelvara.app.oa.approval.model;

import java.util.List;

/**
 * 联动控件某一级的选项
 */
public class CascadeList {
    public List<ApprovalOptionsModel> data;
}
