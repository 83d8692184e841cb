package com.pelvara.app.oa.announce.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

/**
 * Body of a new announcement ("announcements"): the common create fields plus the announcement
 * options.
 */
@JsonSerializable
public class CreateNoticeModel extends BasicCreateModel {
    public int contentType; // 内容类型 1-富文本
    public Long publicPeriodUntil; // 公示期结束时间
    public int forbidComment; // 是否禁止评论
    public String receiptRequired; // 是否需要回执 "1"/"0"
    public String annTypeId;
    public String annTypeName;
}
