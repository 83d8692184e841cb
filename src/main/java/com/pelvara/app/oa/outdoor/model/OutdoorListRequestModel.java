/*
 * Serializable paging request made of a type plus offset and limit ints.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤记录列表的请求
 */
public class OutdoorListRequestModel implements Serializable {
    public int type;
    public int offset;
    public int limit;
}
