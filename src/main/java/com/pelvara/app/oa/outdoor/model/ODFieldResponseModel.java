package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤轨迹状态: "1" 未开启, "0" 或 "2" 已开启
 */
public class ODFieldResponseModel implements Serializable {
    public String result;
}
