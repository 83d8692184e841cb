/*
 * Requests the document list from documents/list on the OA URL type and maps each item to a MyFile
 * record. Params go to the base class with the key names id and count, held in LASTRECORDID and
 * PAGESIZE; the body is an empty JSON object. Parsing reads top-level fields and, when present, a
 * nested fileMetaDataDTO object for the file's name, url, id, type, length and version.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFileListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "documents/list";
    /**
     * Public key names that callers use in the params map; their values are id and count.
     */
    public static final String LASTRECORDID = "id";
    public static final String PAGESIZE = "count";

    public MyFileListApi() {
        super(RELATIVE_URL);

    }

    public MyFileListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, new String[] { LASTRECORDID, PAGESIZE });
    }

    @Override
    protected String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected MyFileListApiResponse parseResponse(JSONObject json) {
        MyFileListApiResponse response = null;
        try {
            // Returns null when parsing throws JSONException; a NumberFormatException from the id
            // conversion is not a JSONException and propagates to the caller.
            response = new MyFileListApiResponse(this, json);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return response;
    }

    protected int getHttpRequsetType() {
        return 1;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class MyFileListApiResponse extends BasicResponse {
        private final MyFileListApi api;

        public final List<MyFile> mList = new ArrayList<MyFile>();

        public MyFileListApiResponse(MyFileListApi api, JSONObject json) throws JSONException{

            super(json);
            this.api = api;
            JSONObject data = json.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                MyFile myFile = new MyFile();
                JSONObject object = jsonArray.getJSONObject(i);
                // Every field is guarded by isNull, so an item with none of these keys still
                // yields a MyFile with only createTime set by this code.
                if (!object.isNull("id")) {
                    // The id is read as a string and parsed as a long, so "305" becomes 305.
                    myFile.setRecordid(Long.valueOf(object.getString("id")));
                }
                // All six file fields come from the nested object; when it is null or absent, none
                // of them is set.
                if (!object.isNull("fileMetaDataDTO")) {
                    JSONObject fileMeta = object.getJSONObject("fileMetaDataDTO");
                    if (!fileMeta.isNull("name")) {
                        myFile.setFname(fileMeta.getString("name"));
                    }
                    if (!fileMeta.isNull("url")) {
                        myFile.setRemotesrc(fileMeta.getString("url"));
                    }
                    if (!fileMeta.isNull("id")) {
                        myFile.setFileid(fileMeta.getString("id"));
                    }
                    if (!fileMeta.isNull("type")) {
                        myFile.setType(fileMeta.getString("type"));
                    }
                    if (!fileMeta.isNull("length")) {
                        myFile.setFsize(fileMeta.getString("length"));
                    }
                    if (!fileMeta.isNull("version")) {
                        myFile.setFversion(fileMeta.getString("version"));
                    }
                }
                if (!object.isNull("scopeList")) {

                    // scopeList is stored as its JSON array text.
                    myFile.setFfrom(object.getJSONArray("scopeList").toString());
                }
                if (!object.isNull("createdAt")) {
                    // createdAt and the other top-level fields below are copied as text without
                    // conversion.
                    myFile.setFtime(object.getString("createdAt"));
                }
                if (!object.isNull("carrierType")) {
                    myFile.setCarriertype(object.getString("carrierType"));
                }
                if (!object.isNull("carrierId")) {
                    myFile.setCarrierId(object.getString("carrierId"));
                }
                if (!object.isNull("createdByMe")) {
                    myFile.setCreatedByMe(object.getString("createdByMe"));
                }
                if(!object.isNull("commentUsername")){
                    myFile.setCommentusername(object.getString("commentUsername"));
                }
                // createTime is the device clock at parse time.
                myFile.setCreateTime(System.currentTimeMillis());
                mList.add(myFile);
            }
        }
    }

}
