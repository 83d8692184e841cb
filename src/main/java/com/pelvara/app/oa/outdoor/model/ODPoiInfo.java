package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 选择位置页的一个分类页签: id 为 0 时按默认关键词搜索, 否则按 keyWord 和 searchKey("|" 分隔)
 */
public class ODPoiInfo implements Serializable {
    public int id;
    public String tab;
    public String keyWord;
    public String searchKey;
}
