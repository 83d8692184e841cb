/*
 * Fetches project lists with a POST to one of two endpoints and hands back just the item list.
 * Results are cached per list and per page. The cache is read when the live request fails, and
 * cached data is delivered through the same success path. Both public loaders share
 * requestProjects and differ only in URL and paging.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListData {
    public static void loadProjects(int offSet, int limit, final ProjectDataSource.LoadDataCallback<List<ProjectModel>> loadDataCallback) {
        requestProjects(offSet, limit, "project/main/all", loadDataCallback);
    }

    private static void requestProjects(int offSet, int limit, final String url, final ProjectDataSource.LoadDataCallback<List<ProjectModel>> loadDataCallback) {
        JSONObject paramJson = new JSONObject();
        // Filters are sent only when offset or limit is nonzero; with both at 0 the body is an
        // empty JSON object. Otherwise sort 0, type -1 and status 1 are always added, so
        // loadProjects(20, 20, cb) sends offset 20, limit 20 and those three fixed values.
        if (offSet != 0 || limit != 0) {
            try {
                paramJson.put("offset", offSet);
                paramJson.put("limit", limit);
                paramJson.put("sort", 0);
                paramJson.put("type", -1);
                paramJson.put("status", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PostRequest request = PelvaraRestClient.post(url);
        request.body(paramJson.toString());
        // The key includes the url, so the all-projects and starred lists are cached apart. Pages
        // of one list have their own key, from offset and limit, so each page is cached apart.
        request.cacheKey("project/projects/query" + url + "_" + offSet + "_" + limit);
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
            // Cached responses go through onSuccess, so the caller cannot tell them from a live
            // response.
            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ProjectModel>> wbgResponse) {
                onSuccess(wbgResponse);
            }

            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> wbgResponse) {
                // Only the items list of the list model reaches the caller.
                loadDataCallback.succeed(wbgResponse.data.items);
            }
        });
    }


    /**
     * Passes 0 for both offset and limit, so the body carries no filters and the cache key ends in
     * _0_0.
     */
    public static void loadStarredProjects(final ProjectDataSource.LoadDataCallback<List<ProjectModel>> loadDataCallback) {
        requestProjects(0, 0, "project/main/stars", loadDataCallback);
    }


}
