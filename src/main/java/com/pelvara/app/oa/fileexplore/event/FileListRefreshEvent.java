package com.pelvara.app.oa.fileexplore.event;

/**
 * 文件列表需要刷新
 */
public class FileListRefreshEvent {
}
