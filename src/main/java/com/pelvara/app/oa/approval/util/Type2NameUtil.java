/*
 * Maps an approval type string to its display name; null and unknown types fall through to the
 * generic name.
 */
package com.pelvara.app.oa.approval.util;

/**
 * 审批类型转显示名称
 */
public class Type2NameUtil {

    /**
     * "reimburse" 为报销, "vacate" 为请假, 其他类型统称审批
     */
    public static String toName(String type) {
        if ("reimburse".equals(type)) {
            return "报销";
        }
        if ("vacate".equals(type)) {
            return "请假";
        }
        return "审批";
    }
}
