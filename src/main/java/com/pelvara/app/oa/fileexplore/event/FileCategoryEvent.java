package com.pelvara.app.oa.fileexplore.event;

/**
 * 切换文件分类页：0 浏览目录，1 图片，2 文档，3 音乐，4 视频，5 压缩包，6 安装包，99 分类首页
 */
public class FileCategoryEvent {
    private int category;

    public FileCategoryEvent(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
