/*
 * Loads a user's activity feed from activities/{userId} on the OA base URL and turns each item
 * into a ContactFeedListModel. One constructor takes just the user id. The other takes a query
 * map: its userid value fills the path, and the map itself plus the keys type, offset and limit go
 * to the base constructor. The response reads "data.total" and walks "data.items", copying only
 * the fields that are present and non-null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ContactFeedListModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFeedListApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "activities/%s";
    public final static String OFFSET = "offset";
    public final static String LIMIT = "limit";
    public final static String USER_ID = "userid";
    public final static String TYPE = "type";

    public ContactFeedListApi(String user) {
        super(String.format(RELATIVE_URL, user));
    }

    public ContactFeedListApi(Map<String,Object> query) {
        // The map must hold a String under userid. Another type makes the cast throw
        // ClassCastException, and a missing entry gives the path activities/null.
        super(String.format(RELATIVE_URL, (String) query.get(USER_ID)), query, new String[]{TYPE, OFFSET, LIMIT});
    }

    protected int getHttpRequsetType() {
        return 1;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    protected ContactFeedListApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned when a JSONException escapes the response constructor. That includes a
        // reply with no "data" object or no "items" array.
        ContactFeedListApiResponse response = null;
        try {
            response = new ContactFeedListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    public static class ContactFeedListApiResponse extends BasicResponse {
        final ContactFeedListApi api;
        public final List<ContactFeedListModel> mList = new ArrayList<ContactFeedListModel>();
        public final String mTotal;

        public ContactFeedListApiResponse(ContactFeedListApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;

            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            // total is kept as text, and when absent it defaults to "0" rather than null.
            if (dataJsonObject.has("total")) {
                mTotal = dataJsonObject.getString("total");
            } else {
                mTotal = "0";
            }
            JSONArray itemArray = dataJsonObject.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); i++) {
                ContactFeedListModel model = new ContactFeedListModel();
                JSONObject itemJsonObject = itemArray.getJSONObject(i);

                // isNull is true for both a missing key and a JSON null, so either case leaves the
                // matching model field unset.
                if (!itemJsonObject.isNull("id")) {
                    model.setRecordId(itemJsonObject.getString("id"));
                }

                if (!itemJsonObject.isNull("createdAt")) {
                    model.setCreatedAt(itemJsonObject.getString("createdAt"));
                }

                if (!itemJsonObject.isNull("title")) {
                    model.setTitle(itemJsonObject.getString("title"));
                }

                if (!itemJsonObject.isNull("content")) {
                    model.setContent(itemJsonObject.getString("content"));
                }

                if (!itemJsonObject.isNull("objectType")) {
                    model.setObjectType(itemJsonObject.getString("objectType"));
                }
                if (!itemJsonObject.isNull("objectId")) {
                    model.setObjectId(itemJsonObject.getString("objectId"));
                }

                // The images array is copied element by element into a String array of the same
                // length, so ["a.jpg","b.jpg"] gives a two-element array. getString turns
                // non-string entries into their text.
                if (!itemJsonObject.isNull("images")) {
                    JSONArray jsonArray = itemJsonObject.getJSONArray("images");
                    String[] images = new String[jsonArray.length()];
                    for (int j = 0; j < jsonArray.length(); j++) {
                        images[j] = jsonArray.getString(j);
                    }
                    model.setImages(images);
                }

                // attachTotal is stored as a string through setAttachments.
                if (!itemJsonObject.isNull("attachTotal")) {
                    model.setAttachments(itemJsonObject.getString("attachTotal"));
                }
                mList.add(model);
            }

        }
    }



}
