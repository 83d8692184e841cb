package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * An HR notice (hrm/notice/{id}). The regular* and job fields are filled for a regularization
 * notice.
 */
public class HrmNoticeDetailModel {
    public String title;
    public long createTime;
    public String content;
    public List<String> receiverNames;
    public String regularName;
    public String department;
    public String jobTitle;
    public long joinAtTime;
    public long regularTime;
}
