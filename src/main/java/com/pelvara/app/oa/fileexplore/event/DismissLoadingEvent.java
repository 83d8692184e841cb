package com.pelvara.app.oa.fileexplore.event;

/**
 * 扫描结束，关闭加载框
 */
public class DismissLoadingEvent {
}
