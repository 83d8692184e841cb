/*
 * Serializable id and type pair; isContact reports whether StringUtils.toInt turns type into 2.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

public class PlanContact implements Serializable{
    public String id;
    public String type;

    public boolean isContact(){
        return StringUtils.toInt(type) == 2;
    }
}
