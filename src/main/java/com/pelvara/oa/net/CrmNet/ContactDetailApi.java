/*
 * Fetches the detail of one contact. The contact id goes into the URL path and, as an integer,
 * into a JSON body. The reply's data value is mapped into a ContactModel with the outer API's
 * Gson.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailApi extends PelvaraServerAPI {

  private static final String RELATIVE_URL = "contact/%s/detail";

  private String contactId;


  public ContactDetailApi(String contactId) {
    // Example: contactId "7" gives contact/7/detail.
    super(String.format(RELATIVE_URL, contactId));
    this.contactId = contactId;
  }

  @Override
  protected String getPostString() {
    JSONObject jsonObject = new JSONObject();

    try {
      // The id must be a decimal integer string, because it is parsed before it is put.
      jsonObject.put("contactId", Integer.parseInt(contactId));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  @Override
  protected GetContactDetailApiResponse parseResponse(JSONObject jsonObject) {

    GetContactDetailApiResponse response = null;

    try {

      response = new GetContactDetailApiResponse(jsonObject);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return response;
  }

  @Override
  protected int getHttpRequestType() {
    return HTTP_REQUEST_TYPE_GET;
  }

  public class GetContactDetailApiResponse extends BasicResponse {

    public ContactModel contact;

    public GetContactDetailApiResponse(JSONObject jsonObject) throws JSONException {
      super(jsonObject);

      if (jsonObject == null || !jsonObject.has("data")) {
        return;
      }

      // getString returns the data value as text even when it is an object, and Gson then parses
      // that text. contact stays null when data is missing or its text is empty.
      String jsonData = jsonObject.getString("data");
      if (!TextUtils.isEmpty(jsonData)) {
        contact = ContactDetailApi.this.mGson.fromJson(jsonData, ContactModel.class);
      }
    }
  }
}
