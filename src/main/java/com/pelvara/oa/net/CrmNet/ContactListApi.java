/*
 * Requests one page of the current user's contacts, with string offset and limit sent as query
 * parameters and as integers in a JSON body. The reply's data array is parsed by hand into
 * ContactModel objects. The id is required, name, phone and title default to empty strings, and an
 * optional customer array becomes a list of CustomerModel objects holding only an id and a name.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListApi extends PelvaraServerAPI{

    private static final String RELATIVE_URL = "contact/my";

    /**
     * Added to the query as they are. getPostString parses them, so they must hold decimal
     * integers.
     */
    String offset;
    String limit;

    public ContactListApi(String offset,String limit) {

        super(RELATIVE_URL);

        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public RequestParams getRequestParams() {

        // The base class parameters come first, and the paging pair is appended to them.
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
    protected BasicResponse parseResponse(JSONObject jsonObject) {
        GetAllContactsInfoApiResponse response = null;
        try {
            response = new GetAllContactsInfoApiResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetAllContactsInfoApiResponse extends BasicResponse{

      public List<ContactModel> contactList = new ArrayList<>();


      public GetAllContactsInfoApiResponse(JSONObject jsonObject) throws JSONException {

        super(jsonObject);

        JSONArray jsonArray = null;
        if(jsonObject != null && jsonObject.has("data")){
          jsonArray = jsonObject.getJSONArray("data");
        }

        // When data is absent or its array has no elements, contactList stays empty.
        if(jsonArray != null && jsonArray.length() > 0){


            for(int x = 0; x < jsonArray.length(); x++){

              JSONObject contactJsonObject = jsonArray.getJSONObject(x);
              ContactModel contactModel = new ContactModel();
              // There is no has check for id. An element without it makes getInt throw, the loop
              // stops, and parseResponse returns null for the whole page.
              int id = contactJsonObject.getInt("id");
              // Text fields that are missing become empty strings, not null, so each setter below
              // gets a value.
              String name = "";
              String phone = "";
              String title = "";

              if(contactJsonObject.has("name")){
                name = contactJsonObject.getString("name");
              }

              if(contactJsonObject.has("phone")){
                phone = contactJsonObject.getString("phone");
              }

              if(contactJsonObject.has("title")){
                title = contactJsonObject.getString("title");
              }
              // When customer is absent, setCustomer is never called for this contact.
              if(contactJsonObject.has("customer")){
                JSONArray customers = contactJsonObject.getJSONArray("customer");
                List<CustomerModel> customerModelList = new ArrayList<>();
                for(int p = 0; p < customers.length(); p++){
                  JSONObject customer = customers.getJSONObject(p);
                  CustomerModel customerModel = new CustomerModel();
                  // Each customer entry must carry both id and name, and only these two fields are
                  // copied into the model.
                  customerModel.setId(customer.getInt("id"));
                  customerModel.setName(customer.getString("name"));
                  customerModelList.add(customerModel);
                }
                contactModel.setCustomer(customerModelList);
              }

              contactModel.setId(id);
              contactModel.setName(name);
              contactModel.setPhone(phone);
              contactModel.setTitle(title);

              // Contacts are appended in the same order as the reply's data array.
              contactList.add(contactModel);

            }

        }

      }
    }

}
