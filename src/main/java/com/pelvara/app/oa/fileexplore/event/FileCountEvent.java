package com.pelvara.app.oa.fileexplore.event;

/**
 * 各类文件数量已更新
 */
public class FileCountEvent {
}
