/*
 * Wraps one public nested map: a long key, then an integer key, then a list of integers.
 */
package com.pelvara.oa.model;

import java.util.HashMap;
import java.util.List;

/**
 * 事项提醒为推荐时间提供的数据模型
 */

public class SuggestScheduleTimeModel {
    public HashMap<Long, HashMap<Integer, List<Integer>>> data = new HashMap<>();

    /**
     * Replaces the map reference. Null is accepted.
     */
    public void setData(HashMap<Long, HashMap<Integer, List<Integer>>> data){
        this.data = data;
    }
}
