/*
 * Holds the outdoor-work settings and turns their raw flag values into booleans for root use,
 * picture access, required pictures and exception skipping.
 */
package com.pelvara.app.oa.outdoor.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.Root;

import java.io.Serializable;

/**
 * 外勤配置.
 */
public class OutdoorConfig implements Serializable{

    /**
     * 是否允许root用外勤
     */
    public int allowRoot;
    /**
     * 是否允许添加图片
     */
    public String accessToPicture;
    /**
     * 是否允许跳过异常原因
     */
    public int leaveException;

    /**
     * 是否需要图片
     */
    public boolean needPicture;

    /**
     * 外勤拜访异常范围
     */
    public int leaveRange;

    /**
     * 是否允许root用外勤
     */
    public static boolean isAllowRoot(int allowRoot) {
        // Blocks only when Root().isRooted() is true and allowRoot is exactly 1. Any other allowRoot
        // value allows.
        return !new Root().isRooted() || allowRoot != 1;
    }

    /**
     * 是否允许root用外勤
     */
    public static boolean isAllowRoot(String device, int allowRoot){
        // Only a device value of "1" counts here. The result is false just when device is "1" and
        // allowRoot is 1; for example, device "2" with allowRoot 1 gives true.
        boolean isAndroid = !TextUtils.isEmpty(device) && TextUtils.equals(device, "1");
        return !isAndroid || allowRoot != 1;
    }

    public boolean isAccessToPicture() {
        // Null, empty or "0" give true; any other text, such as "1", gives false.
        return TextUtils.isEmpty(accessToPicture) || "0".equals(accessToPicture);
    }

    public boolean isLeaveException() {
        return leaveException != 0;
    }

    public boolean isNeedPicture() {
        return needPicture;
    }
}
