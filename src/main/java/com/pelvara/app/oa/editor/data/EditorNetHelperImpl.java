/*
 * Fetches the four editor file lists over HTTP GET and reports each outcome to an
 * OnRequestListListener. Each load method builds a request for its path from IEditorNetHelper.Urls
 * and tags it with the stored context. On success it passes the parsed data to the listener method
 * for that list. On error, or when the parsed data is null, it calls onGetListFailed with that
 * list's numeric code. The three paged lists send limit and offset as query parameters, and the
 * recent list sends neither.
 */
package com.pelvara.app.oa.editor.data;

import android.content.Context;

import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.List;

public class EditorNetHelperImpl implements IEditorNetHelper {

    /**
     * This is used only as the tag on each request, so every request made by one helper instance
     * carries the same tag.
     */
    private Context context;

    /**
     * The context is stored by reference and kept for the whole life of the helper.
     */
    public EditorNetHelperImpl(Context context) {
        this.context = context;
    }

    // onGetListFailed 的第一个参数标识失败的列表：0 全部，1 最近，2 我创建的，3 分享给我的
    @Override
    public void loadSharedList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        // The ints are turned into decimal strings by concatenation, so limit 20 and offset 40 are
        // sent as "20" and "40".
        PelvaraRestClient.get(Urls.API_EDITOR_SHARED)
                .param("limit", "" + limit)
                .param("offset", "" + offset)
                .tag(context)
                .execute(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onError(String errorCode, String errorDesp) {
                        // Only the description reaches the listener, and errorCode is dropped.
                        listener.onGetListFailed(3, errorDesp);
                    }

                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
                        // A null payload does not reach onGetSharedList but becomes failure code 3
                        // with a fixed message.
                        if (response.data != null) {
                            listener.onGetSharedList(response.data);
                        } else {
                            listener.onGetListFailed(3, "数据解析出错");
                        }
                    }
                });
    }

    @Override
    public void loadCreatedAndSharedList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        // This is the combined list. Its results go to onGetAllList, and its failures use code 0.
        PelvaraRestClient.get(Urls.API_EDITOR_ALL).tag(context)
                .param("limit", "" + limit)
                .param("offset", "" + offset)
                .execute(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onError(String errorCode, String errorDesp) {
                        listener.onGetListFailed(0, errorDesp);
                    }

                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
                        if (response.data != null) {
                            listener.onGetAllList(response.data);
                        } else {
                            listener.onGetListFailed(0, "数据解析出错");
                        }
                    }
                });
    }

    @Override
    public void loadRecentList(final EditorNetResponse.OnRequestListListener listener) {
        // This request has no paging parameters. Its payload is a bare List<EditorModel>, not the
        // paged wrapper that carries a total.
        PelvaraRestClient.get(Urls.API_EDITOR_RECENT).tag(context)
                .execute(new WbgResponseCallback<WbgResponse<List<EditorModel>>>() {
                    @Override
                    public void onError(String errorCode, String errorDesp) {
                        listener.onGetListFailed(1, errorDesp);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<EditorModel>> recentModel) {
                        // An empty list is non-null and counts as success. Only a null payload
                        // falls back to failure code 1.
                        if (recentModel.data != null) {
                            listener.onGetRecentList(recentModel.data);
                        } else {
                            listener.onGetListFailed(1, "数据解析出错");
                        }
                    }
                });
    }

    @Override
    public void loadCreatedList(int limit, int offset, final EditorNetResponse.OnRequestListListener listener) {
        PelvaraRestClient.get(Urls.API_EDITOR_CREATED)
                .param("limit", "" + limit)
                .param("offset", "" + offset)
                .tag(context)
                .execute(new WbgResponseCallback<WbgResponse<EditorCreatedOrSharedListModel>>() {
                    @Override
                    public void onError(String errorCode, String errorDesp) {
                        listener.onGetListFailed(2, errorDesp);
                    }

                    @Override
                    public void onSuccess(WbgResponse<EditorCreatedOrSharedListModel> response) {
                        if (response.data != null) {
                            // The created list is delivered through onGetMineList, and its
                            // failures use code 2.
                            listener.onGetMineList(response.data);
                        } else {
                            listener.onGetListFailed(2, "数据解析出错");
                        }
                    }
                });
    }
}
