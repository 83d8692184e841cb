package com.pelvara.app.oa.file.model;

/**
 * Description: 文件的来源
 */
public enum  FileSource {

    /**
     * The default source that PreviewParam starts with.
     */
    NORMAL,

    COLLECTION,//收藏

    NET_DISK,//网盘

    OUTSIDE//外部来源

}
