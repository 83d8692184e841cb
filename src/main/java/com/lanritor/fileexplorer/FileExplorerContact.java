/*
 * Interfaces that link the picker activity and its fragments. Fragments implement Fragment or
 * FileExplorerFragment, so the host can forward back presses and read the selection state. The
 * host implements the contact interfaces, so fragments can switch pages, show or dismiss loading,
 * report selection changes and finish.
 */
package com.lanritor.fileexplorer;

import java.util.List;

/**
 * 本地文件相关页面接口定义
 */

interface FileExplorerContact {

    /**
     * 所有页面fragment基类
     */
    interface Fragment {
        /**
         * The activity calls this on every back key and ignores the returned value.
         */
        boolean handleBack();
    }

    /**
     * 文件分类页面
     */
    interface FileCategoryContact extends BaseFileExplorerContact {

    }

    /**
     * 文件浏览器fragment
     */
    interface FileExplorerFragment extends Fragment {
        /**
         * The activity reuses this object when it shows a cached fragment again; a null return
         * makes it build new selection info.
         */
        FileSelectionInfo getSelectionInfo();
    }

    /**
     * 文件列表页面
     */
    interface FileContentContact extends BaseFileExplorerContact {

        /**
         * 选择的文件变更
         *
         * @param selectedFiles 已选择文件
         */
        void onSelectedFilesChanged(List<Object> selectedFiles);
    }

    /**
     * 基类
     */
    interface BaseFileExplorerContact {

        /**
         * 显示加载弹层
         */
        void showLoading();

        /**
         * 退出加载弹层
         */
        void dismissLoading();

        /**
         * 展示文件分类列表
         */
        void showCategory();

        /**
         * 展示文件列表，有可能是所有文件、音乐、视频等
         *
         * @param category 目标文件分类
         * @param path     展示文件列表参数
         */
        void showContent(FileCategory category, String path);

        /**
         * 结束当前界面
         */
        void finishCurrentPage();
    }
}
