/*
 * Looks up company data from two search endpoints and turns the JSON replies into BusinessModel
 * objects for a CrmApiCallback. getCompanyInfo fetches one company's details by name and reports a
 * single model; searchCompanyByName fetches one page of name matches with highlighted names and
 * reports a count with a list. Both send GET requests through PelvaraRestClient.getResult, treat
 * an empty error string as success, and report every failure through callback.onError.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApiController {

    /**
     * Result is onResult(BusinessModel) on success. The callback is used without a null check, so
     * it must not be null.
     */
    public static void getCompanyInfo(Context context, String filterKeyword, final CrmApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        try {
            // If encoding fails, the unencoded keyword is sent as given; UTF-8 is always available
            // on the platform, so the catch is not reached in practice.
            filterKeyword = URLEncoder.encode(filterKeyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("name", filterKeyword);
        PelvaraRestClient.getResult(context, "rush/api/shuidi/info/search", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, final JSONObject jsonObject, JSONArray jsonArray, String s) {
                if (TextUtils.isEmpty(error)) {
                    BusinessModel businessModel = new BusinessModel();
                    // A reply without a result object counts as a parse error rather than as an
                    // empty model.
                    if (jsonObject.has("result")) {
                        try {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            // optString yields an empty string for any missing key, so absent
                            // fields never stop the model from being reported.
                            businessModel.companyName = resultObj.optString("companyname");//公司名
                            businessModel.legalPerson = resultObj.optString("fddb");//法人
                            businessModel.address = resultObj.optString("address"); //地址
                            businessModel.registerDate = resultObj.optString("register_date");//注册时间
                            businessModel.registerMoney = resultObj.optString("zczb");//注册资金
                            businessModel.operatingScope = resultObj.optString("zyfw");//经营范围
                            callback.onResult(businessModel);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("数据解析出错");
                        }
                    } else {
                        callback.onError("数据解析出错");
                    }
                } else {

                    callback.onError(error);

                }

            }
        });
    }

    /**
     * pageNumber is sent as the page query value; result is onResult(int, List<BusinessModel>).
     */
    public static void searchCompanyByName(Context context, final int pageNumber, String filterKeyword, final CrmApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("keywords", filterKeyword);
        PelvaraRestClient.getResult(context, "rush/api/shuidi/name/search", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, final JSONObject jsonObject, JSONArray jsonArray, String s) {
                if (TextUtils.isEmpty(error)) {
                    // When docs is missing, the list stays empty and onResult still fires with it.
                    JSONArray docsJsonArray = jsonObject.optJSONArray("docs");
                    List<BusinessModel> items = new ArrayList<>();
                    if (docsJsonArray != null) {
                        int docsJsonArrayLength = docsJsonArray.length();
                        for (int i = 0; i < docsJsonArrayLength; i++) {
                            try {
                                BusinessModel businessModel1 = new BusinessModel();
                                JSONObject obj = docsJsonArray.getJSONObject(i);
                                businessModel1.companyName = obj.optString("name");
                                // Rewrites highlight tags as HTML font tags for display, for
                                // example "<hl>Acme</hl> Ltd" becomes "<font
                                // color=\"#FF6450\">Acme</font> Ltd".
                                businessModel1.hlCompanyName = obj.optString("hl_name").replace("<hl>", "<font color=\"#FF6450\">").replace("</hl>", "</font>");
                                businessModel1.legalPerson = obj.optString("person");
                                businessModel1.operatingState = obj.optString("status");
                                items.add(businessModel1);
                            } catch (JSONException e) {
                                callback.onError("数据解析出错");
                                e.printStackTrace();
                            }
                        }
                    }
                    // Taken from numFound and passed as the first onResult argument; it is 0 when
                    // the key is absent.
                    int pageCount = jsonObject.optInt("numFound");
                    callback.onResult(pageCount, items);
                } else if (TextUtils.equals(error, "未知的错误")) {
                    callback.onError("请输入有效的关键字");
                } else {
                    callback.onError(error);
                }

            }
        });
    }
}
