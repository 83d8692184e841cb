/*
 * Wraps a mission list reply by passing the JSON to BasicResponse and keeping the api that
 * produced it, with mList exposed as a final list.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyTasks;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksListApi$MyMissionListApiResponse extends BasicResponse {
    public final List<MyTasks> mList = new ArrayList<>();
    final MyTasksListApi api;

    public MyTasksListApi$MyMissionListApiResponse(final MyTasksListApi api, final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
    }
}
