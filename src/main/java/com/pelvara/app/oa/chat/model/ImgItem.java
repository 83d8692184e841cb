/*
 * Describes one image in an album list: its server id, size strings, time, selection flag, and the
 * chat and sender it came from.
 */
package com.pelvara.app.oa.chat.model;

import com.pelvara.lib.account.net.NetConstants;

/**
 * 相册中的图片对象
 */
public class ImgItem {

    /**
     * 图片在服务器的 ID
     */
    public String imgId;

    public String length, width, height;

    /**
     * 时间戳
     */
    public long time;

    /**
     * 是否选中，列表使用
     */
    public boolean isSelected;

    /**
     * 聊天会话的会话 ID
     */
    public String chatId;

    /**
     * 图片来源的会话用户 ID
     */
    public String sourceId;

    /**
     * Derives the address from imgId through NetConstants.getFileUrl.
     */
    public String getUrl() {
        return NetConstants.getFileUrl(imgId);
    }
}
