/*
 * Builds a POST that asks the server to take one customer from an open sea, sending the customer
 * id and open sea id as a JSON body. The reply is wrapped in a response type that adds no fields
 * of its own to BasicResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquireCustomerFromOpenseaApi extends PelvaraServerAPI {
  private static final String RELATIVE_URL = "opensea/customer/acquire";
  private long customerId;
  private int openseaId;

  public AcquireCustomerFromOpenseaApi(long customerId, int openseaId) {
    super(RELATIVE_URL);
    this.customerId = customerId;
    this.openseaId = openseaId;
  }

  @Override
  protected String getPostString() {

    JSONObject jsonObject = new JSONObject();

    // If either put fails, the error is only printed, and the body is sent without that id.
    try {

      jsonObject.put("customerId", customerId);
      jsonObject.put("openseaId", openseaId);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return jsonObject.toString();


  }

  @Override
  protected AcquireCustomerResponseApi parseResponse(JSONObject jsonObject) {

    // Returns null instead of throwing when the base response constructor rejects the JSON, so
    // callers must check for null.
    try {
      return new AcquireCustomerResponseApi(jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected int getHttpRequestType() {
    return HTTP_REQUEST_TYPE_POST;
  }

  /**
   * An inner (non-static) class, so it can only be created through an instance of the outer API,
   * as parseResponse does.
   */
  public class AcquireCustomerResponseApi extends BasicResponse {

    public AcquireCustomerResponseApi(JSONObject jsonObject) throws JSONException {
      super(jsonObject);
    }

  }

}
