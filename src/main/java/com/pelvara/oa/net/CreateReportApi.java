/*
 * POSTs a new report to the OA server's "reports" endpoint. The short constructor delegates to the
 * full one with no mentions, no receipt and a null customerId. getPostString builds one JSON body
 * from the fields: title, content, report date, type, customer id, recipients, user and group
 * scopes, receipt flag, existing attachment ids, uploaded file descriptions and mentions. The
 * reply is wrapped by a nested response class that only applies the base parse, and a JSON error
 * gives a null response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateReportApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "reports";
    private String title;
    private String content;
    private int type;
    private ArrayList<String> reportToIds;
    private ArrayList<String> userScope;
    private ArrayList<String> groupScope;
    private String [] attachments;
    private ArrayList<MyFile> files;
    private ArrayList<String> mAtUser;
    private ArrayList<String> mAtGroup;
    private boolean mBooleanReceiptRequired;
    private String customerId; //客户id
    /**
     * Held as a long but sent as its decimal string, so 12345 becomes "12345".
     */
    private long reportDate;
    public CreateReportApi(String title, String content,long reportDate, int type, ArrayList<String> reportToIds,ArrayList<String> userScope, ArrayList<String> groupScope, String[] attachments, ArrayList<MyFile> files) {
        // The null customerId makes put remove that key, so reports built this way carry no
        // "customerId".
        this(title, content, reportDate, type, reportToIds, userScope, groupScope, attachments, files, null, null, false,null);

    }
    public CreateReportApi(String title, String content,long reportDate, int type, ArrayList<String> reportToIds,ArrayList<String> userScope,ArrayList<String> groupScope, String[] attachments, ArrayList<MyFile> files, ArrayList<String> mAtUser, ArrayList<String> mAtGroup,boolean mBooleanReceiptRequired,String customerId) {
        super(RELATIVE_URL);
        this.title = title;
        this.content = content;
        this.type = type;
        this.reportDate = reportDate;
        this.reportToIds = reportToIds;
        this.userScope = userScope;
        this.groupScope = groupScope;
        this.attachments = attachments;
        this.files = files;
        this.mAtUser = mAtUser;
        this.mAtGroup = mAtGroup;
        this.mBooleanReceiptRequired = mBooleanReceiptRequired;
        this.customerId = customerId;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title",title);
            jsonObject.put("content",content);
            jsonObject.put("reportDate",String.valueOf(reportDate));
            jsonObject.put("type",type);
            jsonObject.put("customerId", customerId);

            JSONArray array = new JSONArray();
            // reportToIds, userScope and groupScope must all be non-null. A null list throws
            // NullPointerException, which the JSONException catch does not handle, while an empty
            // list sends [].
            for (String id : reportToIds) {
                array.put(id);
            }
            jsonObject.put("reportToIds",array);
            array = new JSONArray();
            for (String id : userScope) {
                array.put(id);
            }
            jsonObject.put("userScope",array);

            array = new JSONArray();
            for (String id : groupScope) {
                array.put(id);
            }
            jsonObject.put("groupScope",array);
            // The receipt flag goes out as the string "1" or "0", not as a JSON boolean.
            jsonObject.put("receiptRequired", mBooleanReceiptRequired ? "1" : "0");

            array = new JSONArray();
            // Each optional list below is left out when null and sent as [] when empty.
            if(attachments!=null){
                for (String id : attachments) {
                    array.put(id);
                }
                jsonObject.put("attachments",array);
            }
            array = new JSONArray();
            if(files!=null){
                for (MyFile file : files) {
                    JSONObject obj = new JSONObject();
                    // Every uploaded file is described with a fixed version "1", and every other
                    // value is copied from the MyFile getters.
                    obj.put("id",file.getFileid());
                    obj.put("version","1");
                    obj.put("name",file.getFname());
                    obj.put("type",file.getType());
                    obj.put("length",file.getFsize());
                    obj.put("createdAt",file.getFtime());
                    obj.put("url",file.getRemotesrc());



                    array.put(obj);

                }
                jsonObject.put("newAttachments",array);
            }
            array = new JSONArray();
            if(mAtUser != null) {
                for (String id : mAtUser) {
                    array.put(id);
                }
                jsonObject.put("atUser", array);
            }

            array = new JSONArray();
            if(mAtGroup != null) {
                for (String id : mAtGroup) {
                    array.put(id);
                }
                jsonObject.put("atGroup", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    @Override
    public CreateGroupApiResponse parseResponse(JSONObject jsonObject) {
        CreateGroupApiResponse response = null;
        try {
            response = new CreateGroupApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    /**
     * This nested type shares its simple name with other request classes but is bound to
     * CreateReportApi. It keeps nothing beyond the base parse and the parent link.
     */
    public static class CreateGroupApiResponse extends BasicResponse {

        final CreateReportApi parentApi;

        public CreateGroupApiResponse(CreateReportApi parentApi, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;
        }

    }
}
