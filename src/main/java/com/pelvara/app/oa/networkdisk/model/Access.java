/*
 * Nine permission constants carry codes 0 through 8, and two static helpers turn a list of integer
 * codes into a readable phrase. getAccessName maps one code to a label by a switch on the raw int,
 * and any other value gets an empty label. buildAccessString joins those labels, or returns a
 * fixed all-permissions label instead.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.List;

public enum Access {

    // 0,1,2,3,4,5,6,7,8为权限值
    PREVIEW(0),
    UPLOAD_Create(1),
    DOWNLOAD(2),
    COPY(3),

    MOVE(4),
    RENAME(5),
    DELETE(6),
    SETTING(7),
    EDIT(8);
    private int index;

    private Access(int index) {
        this.index = index;
    }

    /**
     * Uses isNoLabel false, so only lists of exactly 8 codes, or more than 8, collapse to a fixed
     * label.
     */
    public static String buildAccessString(List<Integer> authorities) {

        return buildAccessString(authorities, false);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public static String buildAccessString(List<Integer> authorities, boolean isNoLabel) {
        if (CollectionUtils.isEmpty(authorities)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each label before the last two is followed by "、" and the second-to-last by "和"; [0,2,6]
        // gives "预览、下载和删除". A one-element list gets no separator, since i is never equal to size -
        // 2 = -1.
        for (int i = 0; i < authorities.size(); i++) {
            if (i < authorities.size() - 2) {
                sb.append(getAccessName(authorities.get(i))).append("、");
            } else if (i == authorities.size() - 2) {
                sb.append(getAccessName(authorities.get(i))).append("和");
            } else {
                sb.append(getAccessName(authorities.get(i)));
            }
        }
        // These thresholds test only the list size, not which codes the list holds.
        if (isNoLabel) {
            if (authorities.size() >= 4) {
                return "全部权限";
            }
        } else {
            if (authorities.size() == 8) {
                return "全部权限(除编辑)";
            } else if (authorities.size() > 8) {
                return "全部权限(含编辑)";
            }

        }
        // One or two codes get the "仅" prefix, so [0] yields "仅预览".
        return authorities.size() > 2 ? sb.toString() : "仅" + sb.toString();
    }

    public static String getAccessName(int authority) {
        String str;
        switch (authority) {
            case 0:
                str = "预览";
                break;
            case 1:
                str = "上传";
                break;
            case 2:
                str = "下载";
                break;
            case 3:
                str = "复制";
                break;
            case 4:
                str = "移动";
                break;
            case 5:
                str = "重命名";
                break;
            case 6:
                str = "删除";
                break;
            case 7:
                str = "设置文件夹权限";
                break;
            case 8:
                str = "编辑";
                break;
            default:
                str = "";
        }
        return str;
    }
}
