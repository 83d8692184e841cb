/*
 * Serializable holder of two int counts, open and close, which default to zero.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 开启和未开启外勤轨迹的人数
 */
public class CountResponseModel implements Serializable {
    public int open;
    public int close;
}
