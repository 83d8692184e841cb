package com.pelvara.app.oa.editor.data;

/**
 * All results and failures come back through the listener; none of these methods return data
 * directly.
 */
public interface IEditorNetHelper {

    /**
     * Relative endpoint paths, one for each load method. They are package-private, so only this
     * package can read them.
     */
    public static final class Urls {
        /**
         * 最近编辑的文件
         */
        static final String API_EDITOR_RECENT = "editor/recent";
        /**
         * 我创建的文件
         */
        static final String API_EDITOR_CREATED = "editor/created";
        /**
         * 分享的文件
         */
        static final String API_EDITOR_SHARED = "editor/shared";
        /**
         * 全部文件
         */
        static final String API_EDITOR_ALL = "editor/createdAndShared";
    }

    /**
     * 获取分享给我的文件
     *
     * @param limit    分页参数，每页的条目数
     * @param offset   分页参数，偏移
     * @param listener 结果回调
     */
    public void loadSharedList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);

    /**
     * 获取我创建的和分享的文件列表
     *
     * @param limit    分页参数，每页的条目数
     * @param offset   分页参数，偏移
     * @param listener 结果回调
     */
    public void loadCreatedAndSharedList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);

    /**
     * 获取最近编辑的文件列表
     *
     * @param listener 结果回调
     */
    public void loadRecentList(EditorNetResponse.OnRequestListListener listener);

    /**
     * 获取我创建的文件列表
     *
     * @param limit    分页参数，每页的条目数
     * @param offset   分页参数，偏移
     * @param listener 结果回调
     */
    public void loadCreatedList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);
}
