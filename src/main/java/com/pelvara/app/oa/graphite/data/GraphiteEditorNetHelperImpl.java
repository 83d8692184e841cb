/*
 * Fetches four lists of editor documents through the REST client and reports each result to a
 * GraphiteEditorNetResponse.OnRequestListListener. Each fetch builds a GET request, tags it with
 * the stored context, adds limit and offset where the list is paged, and executes it with an
 * asynchronous callback. Non-null data goes to a listener method specific to that list. A
 * transport error or null data goes to onGetListFailed with a code naming the list: 0 for
 * created-and-shared, 1 for recent, 2 for created and 3 for shared.
 */
package com.pelvara.app.oa.graphite.data;

import android.content.Context;

import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.util.List;

public class GraphiteEditorNetHelperImpl implements GraphiteEditorNetHelper {


    /**
     * Used only as the tag on each request.
     */
    private Context context;

    public GraphiteEditorNetHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public void fetchCreatedAndShared(int limit, int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        // Paging values are sent as decimal strings, e.g. limit 20 becomes "20".
        GetRequest req = PelvaraRestClient.get("api/v2/editor/createdAndShared");
        req.tag(context);
        req.param("limit", limit + "");
        req.param("offset", offset + "");
        req.execute(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
            @Override
            public void onError(String s, String s1) {
                // Only the second error string reaches the listener, paired with this list's code
                // 0.
                listener.onGetListFailed(0,s1);
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorListModel> wbgResponse) {
                GraphiteEditorListModel model = wbgResponse.data;
                // Null data counts as a failure with the same code and a fixed parse-error
                // message, so the listener never receives a null model.
                if (model != null) {
                    listener.onGetAllList(model);
                } else {
                    listener.onGetListFailed(0, "数据解析出错");
                }
            }
        });
    }

    @Override
    public void fetchCreated(int limit, int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        // Same paging as fetchCreatedAndShared, but success goes to onGetMineList and failures
        // carry code 2.
        GetRequest req = PelvaraRestClient.get("api/v2/editor/created");
        req.param("limit", limit + "");
        req.param("offset", offset + "");
        req.tag(context);
        req.execute(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
            @Override
            public void onError(String s, String s1) {
                listener.onGetListFailed(2,s1);
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorListModel> wbgResponse) {
                GraphiteEditorListModel model = wbgResponse.data;
                if (model != null) {
                    listener.onGetMineList(model);
                } else {
                    listener.onGetListFailed(2,"数据解析出错");
                }

            }
        });
    }

    @Override
    public void fetchRecent(final GraphiteEditorNetResponse.OnRequestListListener listener) {
        // Sends no paging parameters. The payload is a bare list rather than a list model, and
        // failures carry code 1.
        GetRequest req = PelvaraRestClient.get("api/v2/editor/recent");
        req.tag(context);
        req.execute(new WbgResponseCallback<WbgResponse<List<GraphiteEditorModel>>>() {
            @Override
            public void onError(String s, String s1) {
                listener.onGetListFailed(1,s1);
            }

            @Override
            public void onSuccess(WbgResponse<List<GraphiteEditorModel>> wbgResponse) {
                List<GraphiteEditorModel> list = wbgResponse.data;
                if (list != null) {
                    listener.onGetRecentList(list);
                } else {
                    listener.onGetListFailed(1, "数据解析出错");
                }

            }
        });
    }

    @Override
    public void fetchShared(int limit, int offset, final GraphiteEditorNetResponse.OnRequestListListener listener) {
        // Success goes to onGetSharedList and failures carry code 3.
        GetRequest req = PelvaraRestClient.get("api/v2/editor/shared");
        req.param("limit", limit + "");
        req.param("offset", offset + "");
        req.tag(context);
        req.execute(new WbgResponseCallback<WbgResponse<GraphiteEditorListModel>>() {
            @Override
            public void onError(String s, String s1) {
                listener.onGetListFailed(3,s1);
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorListModel> wbgResponse) {
                GraphiteEditorListModel model = wbgResponse.data;
                if (model != null) {
                    listener.onGetSharedList(model);
                } else {
                    listener.onGetListFailed(3, "数据解析出错");
                }

            }
        });
    }

}
