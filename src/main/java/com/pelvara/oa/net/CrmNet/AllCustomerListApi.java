/*
 * Requests one page of all customers, with offset and limit passed as strings. Both values go into
 * the query parameters and, parsed as integers, into a JSON body. Each element of the reply's data
 * array is mapped with Gson into a CustomerModel.
 */
package com.pelvara.oa.net.CrmNet;

import com.google.gson.Gson;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCustomerListApi extends PelvaraServerAPI{

    private static final String RELATIVE_URL = "customer/all";

    /**
     * Kept as strings because RequestParams takes them as they are. getPostString parses them, so
     * they must hold decimal integers.
     */
    String offset;
    String limit;

    public AllCustomerListApi(String offset,String limit) {
        super(RELATIVE_URL);
        this.offset = offset;
        this.limit = limit;

    }

    @Override
    public RequestParams getRequestParams() {

        // Starts from the base class parameters so its entries are kept, then appends the paging
        // pair.
        RequestParams params = super.getRequestParams();
        params.add("offset", offset);
        params.add("limit", limit);

        return params;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", Integer.parseInt(offset));
            jsonObject.put("limit", Integer.parseInt(limit));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject jsonObject){
        GetSubordinatesCustomerInfoAPIResponse response = null;
        try {
            response = new GetSubordinatesCustomerInfoAPIResponse(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response ;
    }

    @Override
    protected int getHttpRequestType(){
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetSubordinatesCustomerInfoAPIResponse extends BasicResponse {

      public List<CustomerModel> customerList = new ArrayList<>();


      public GetSubordinatesCustomerInfoAPIResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        JSONArray jsonArray = null;
        // Without data, customerList stays empty. When data is present it must be an array,
        // because getJSONArray throws for anything else and the whole response is then lost.
        if(jsonObject != null && jsonObject.has("data")){
          jsonArray = jsonObject.getJSONArray("data");
        }

        if(jsonArray != null){
          // One Gson instance serves every element. Each element is turned back into text so Gson
          // can map it into the model.
          Gson gson = new Gson();
          for(int x = 0; x < jsonArray.length(); x++){

            JSONObject customerJsonObject = jsonArray.getJSONObject(x);
            CustomerModel customerModels = gson.fromJson(customerJsonObject.toString(),CustomerModel.class);

            customerList.add(customerModels);

          }


        }
      }

    }

}
