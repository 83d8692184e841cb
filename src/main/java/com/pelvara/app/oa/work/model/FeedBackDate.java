package com.pelvara.app.oa.work.model;

import java.util.List;

/**
 * feedback/types 的返回：可选的反馈模块名称
 */
public class FeedBackDate {
    public List<String> types;
}
