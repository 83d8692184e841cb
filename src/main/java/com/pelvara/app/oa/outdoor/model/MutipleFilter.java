/*
 * Serializable filter option made of an id, a label and a checked flag. A static helper turns a
 * list of type ids into comma-joined labels.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 外勤类型筛选项
 */
public class MutipleFilter implements Serializable {
    public long id;
    public String content;
    public boolean isCheck;

    /**
     * 类型 id 转为显示文字, 如 [1, 2] 为 "签到,签退"; 空列表为 "全部"
     */
    public static String getOutdoorTypes(List<Long> outdoorTypes) {
        if (outdoorTypes == null || outdoorTypes.isEmpty()) {
            return "全部";
        }
        StringBuilder builder = new StringBuilder();
        for (Long type : outdoorTypes) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            // Only id 2 maps to the sign-out label. Every other id, null included, maps to
            // sign-in, so [1, 3, null] gives three sign-in labels.
            builder.append(type != null && type == 2 ? "签退" : "签到");
        }
        return builder.toString();
    }
}
