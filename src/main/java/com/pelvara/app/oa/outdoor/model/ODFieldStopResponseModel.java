/*
 * Serializable reply holding one boolean result, which is false unless the payload sets it.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 关闭外勤轨迹的结果
 */
public class ODFieldStopResponseModel implements Serializable {
    public boolean result;
}
