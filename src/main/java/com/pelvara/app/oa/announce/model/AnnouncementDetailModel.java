/*
 * Announcement detail fields layered on the shared detail model. isRichText is true only when
 * contentType equals 1, so a missing (0) or any other value reads as not rich text.
 */
package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.gson.JsonSerializable;

@JsonSerializable
public class AnnouncementDetailModel extends BasicDetailModel {
    public int contentType; // 内容类型 1-富文本
    public long publicPeriodUntil; // 公示期结束时间 数值

    public String annTypeId;
    public String annTypeName; // 公告类型名称
    public String firstLink; // http链接url
    public int forbidComment; //是否禁止评论

    public boolean isRichText() {
        return contentType == 1;
    }
}
