package com.pelvara.app.oa.fileexplore.event;

/**
 * 开始扫描本地文件
 */
public class FileScanStartEvent {
}
