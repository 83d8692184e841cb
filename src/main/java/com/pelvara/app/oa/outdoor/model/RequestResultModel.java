package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 操作结果
 */
public class RequestResultModel implements Serializable {
    public boolean result;
}
