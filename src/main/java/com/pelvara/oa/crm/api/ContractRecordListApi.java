/*
 * Fetches the receivable records of one contract by GET. Each element of "data" is turned into a
 * ContractPlan by the API's Gson, except "newAttachments", which is mapped into MyFile objects by
 * hand. Any JSONException while building the response makes parseResponse return null, not a
 * partial list.
 */
package com.pelvara.oa.crm.api;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivable records (payments received) of a contract, e.g. "contract/42/record/list". Each
 * record has the fields of a ContractPlan.
 */
public class ContractRecordListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "contract/%s/record/list";

    public ContractRecordListApi(long contractId) {
        super(String.format(RELATIVE_URL, contractId));
    }

    @Override
    protected ContractRecordListResponse parseResponse(JSONObject json) {
        try {
            return new ContractRecordListResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    /**
     * records is empty when "data" is missing.
     */
    public static class ContractRecordListResponse extends BasicResponse {
        public List<ContractPlan> records = new ArrayList<ContractPlan>();

        public ContractRecordListResponse(ContractRecordListApi api, JSONObject json) throws JSONException {
            super(json);
            // A null json or a missing "data" leaves records empty.
            if (json != null && json.has("data")) {
                // A "data" that is not an array throws, and parseResponse then returns null.
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONArray attachments = object.optJSONArray("newAttachments");
                    // The attachments are removed before Gson runs, so Gson never sees them. They
                    // are mapped by hand below because the server's keys (id, name, length, url)
                    // differ from MyFile's setters.
                    object.remove("newAttachments");
                    ContractPlan record = api.mGson.fromJson(object.toString(), ContractPlan.class);
                    if (attachments != null) {
                        List<MyFile> files = new ArrayList<MyFile>();
                        for (int j = 0; j < attachments.length(); j++) {
                            // An element that is not an object throws and loses the whole
                            // response.
                            JSONObject fileObject = attachments.getJSONObject(j);
                            MyFile file = new MyFile();
                            file.setFileid(fileObject.optString("id"));
                            // Version and length are read as ints and stored as strings, so a
                            // missing value becomes "0".
                            file.setFversion(String.valueOf(fileObject.optInt("version")));
                            file.setFname(fileObject.optString("name"));
                            file.setType(fileObject.optString("type"));
                            file.setFsize(String.valueOf(fileObject.optInt("length")));
                            file.setCreateTime(fileObject.optLong("createdAt"));
                            file.setRemotesrc(fileObject.optString("url"));
                            file.setRecordid(fileObject.optLong("recordId"));
                            files.add(file);
                        }
                        // Without "newAttachments", the record keeps whatever value Gson left in
                        // that field.
                        record.newAttachments = files;
                    }
                    records.add(record);
                }
            }
        }
    }
}
