/*
 * Local file categories, each holding a fixed index and a display label; type(int) turns a stored
 * index back into its category.
 */
package com.lanritor.fileexplorer;

/**
 * 本地文件分类，type 即分类页计数表的下标
 */
public enum FileCategory {
    Image(0, "图片"),
    Doc(1, "文档"),
    Audio(2, "音乐"),
    Video(3, "视频"),
    Rar(4, "压缩包"),
    Apk(5, "安装包"),
    All(6, "全部文件");

    public final int type;
    public final String name;

    FileCategory(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public static FileCategory type(int type) {
        for (FileCategory category : values()) {
            if (category.type == type) {
                return category;
            }
        }
        // An index that matches no category falls back to All, e.g. type(9) returns All.
        return All;
    }
}
