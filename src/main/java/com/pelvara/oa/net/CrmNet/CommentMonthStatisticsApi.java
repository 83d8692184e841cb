/*
 * Posts the ids of a list of contacts and a year value to fetch four comment statistics curves.
 * Each curve array under data is parsed into a list of StatisticsItem objects using the outer
 * API's Gson. The request lists the ids in the same order as the contacts. The response creates
 * all four lists before reading anything, so they are empty, not null, when data is absent.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMonthStatisticsApi extends PelvaraServerAPI {

    private static final String RELATVIE_URL = "crm/search/comment/curve" ;
    private List<ContactsModel> list;
    /**
     * Sent unchanged as the year field. The code does not convert it.
     */
    private long time;

    public CommentMonthStatisticsApi(List<ContactsModel> list, long time) {
        super(RELATVIE_URL);
        this.list = list ;
        this.time = time ;

    }

    @Override
    protected int getHttpRequestType(){
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        // The ids keep the order of the given contacts. An empty list sends an empty scope array.
        JSONArray list_id = new JSONArray();
        for (int x = 0 ; x < list.size(); x++){
            list_id.put(list.get(x).getContactId());
        }
        try {
            jsonObject.put("scope",list_id) ;
            // Put as a long, so it goes out as a JSON number.
            jsonObject.put("year",time) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject){
        CommentMonthStatisticsResponse response = null;
        try {
            response = new CommentMonthStatisticsResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response ;
    }

    public class CommentMonthStatisticsResponse extends BasicResponse {

        public List<StatisticsItem> normalCurve ;  //普通点评
        public List<StatisticsItem> reportCurve ;  //日报点评
        public List<StatisticsItem> outdoorCurve ; //外勤点评
        public List<StatisticsItem> taskCurve ;  //任务点评

        public CommentMonthStatisticsResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // All four lists are created before the data check, so a response that was built never
            // exposes null curves.
            normalCurve = new ArrayList<>();
            reportCurve = new ArrayList<>();
            taskCurve = new ArrayList<>();
            outdoorCurve = new ArrayList<>();

            // Once data exists, each of the four keys must be present and hold an array. A missing
            // key makes getJSONArray throw, the constructor stops, and parseResponse returns null,
            // even if earlier curves were already filled.
            if(jsonObject != null && jsonObject.has("data")){
                JSONObject itemObject = jsonObject.getJSONObject("data");

                JSONArray normalItems = itemObject.getJSONArray("normalCurve") ;
                for (int x = 0 ; x < normalItems.length() ; x++){
                    JSONObject object = normalItems.getJSONObject(x) ;
                    // mGson belongs to the outer API instance, which this inner class reaches
                    // through CommentMonthStatisticsApi.this.
                    StatisticsItem item = CommentMonthStatisticsApi.this.mGson.fromJson(object.toString(), StatisticsItem.class);
                    normalCurve.add(item);
                }

                // The curves are read in the order normal, task, report, outdoor. Each loop fills
                // only its own list, so reordering them changes nothing except which missing key
                // is hit first.
                JSONArray taskItems = itemObject.getJSONArray("taskCurve") ;
                for (int x = 0 ; x < taskItems.length() ; x++){
                    JSONObject object = taskItems.getJSONObject(x) ;
                    StatisticsItem item = CommentMonthStatisticsApi.this.mGson.fromJson(object.toString(), StatisticsItem.class);
                    taskCurve.add(item);
                }

                JSONArray reportItems = itemObject.getJSONArray("reportCurve") ;
                for (int x = 0 ; x < reportItems.length() ; x++){
                    JSONObject object = reportItems.getJSONObject(x) ;
                    StatisticsItem item = CommentMonthStatisticsApi.this.mGson.fromJson(object.toString(), StatisticsItem.class);
                    reportCurve.add(item);
                }

                JSONArray outdoorItems = itemObject.getJSONArray("outdoorCurve") ;
                for (int x = 0 ; x < outdoorItems.length() ; x++){
                    JSONObject object = outdoorItems.getJSONObject(x) ;
                    StatisticsItem item = CommentMonthStatisticsApi.this.mGson.fromJson(object.toString(), StatisticsItem.class);
                    outdoorCurve.add(item);
                }

            }

        }
    }
}
