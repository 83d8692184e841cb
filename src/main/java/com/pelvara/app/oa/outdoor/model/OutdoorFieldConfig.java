package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤附加字段的配置: show 为是否显示, mustFull 为是否必填(1 为是)
 */
public class OutdoorFieldConfig implements Serializable {
    public int show;
    public int mustFull;
}
