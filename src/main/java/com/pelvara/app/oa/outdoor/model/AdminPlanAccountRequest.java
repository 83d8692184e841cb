/*
 * Request body that carries one list of Long ids.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 管理员可查看外勤计划的成员和部门 id
 */
public class AdminPlanAccountRequest implements Serializable {
    public List<Long> ids;
}
