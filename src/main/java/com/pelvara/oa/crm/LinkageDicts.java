/*
 * Serves two-level dictionaries, where each first-level name maps to its second-level names, from
 * the preferences "crm_linkage_dicts", and parses the stored JSON again on every call.
 * getFirstLevel starts refresh, which sends at most one request per type at a time, carrying the
 * stored version. A successful answer with items replaces the stored items and version. A failed
 * answer clears the type's mark so the next getFirstLevel asks again. getSecondLevel never
 * refreshes and only reads what refresh last stored.
 */
package com.pelvara.oa.crm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.crm.model.TwoLinkageModel;
import com.pelvara.oa.net.CrmNet.ClueTwoLinkageApi;
import com.pelvara.oa.net.CrmNet.ClueTwoLinkageApi.ClueTwoLinkageResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The two-level dictionaries of the sales leads (ClueTwoLinkageApi.TYPE_REGION: province and city,
 * TYPE_INDUSTRY: industry and sub-industry). Each is kept as the server sent it ("items": a JSON
 * array of {"name": ..., "items": [names]}) with its version, in the preferences
 * "crm_linkage_dicts", and is asked for again, by version, once per run. Before the first answer a
 * dictionary has one empty entry, which filters nothing.
 */
public final class LinkageDicts {
    private static final String PREFS = "crm_linkage_dicts";
    /**
     * Types that have a request in flight or answered this run. It is guarded by the class lock,
     * which refresh holds as a static synchronized method and which the failure callback takes
     * explicitly.
     */
    private static final Set<String> sRefreshed = new HashSet<String>();

    private LinkageDicts() {
    }

    public static List<String> getFirstLevel(String type) {
        refresh(type);
        // The keys of the LinkedHashMap keep the stored order. The list is a copy, so callers may
        // change it.
        return new ArrayList<String>(parse(type).keySet());
    }

    public static Map<String, List<String>> getSecondLevel(String type) {
        // A HashMap copy loses the stored order, so use it to look up children by first-level
        // name, not to list them.
        return new HashMap<String, List<String>>(parse(type));
    }

    private static SharedPreferences prefs() {
        return PelvaraOAApplication.getAppContext().getSharedPreferences(PREFS, 0);
    }

    private static LinkedHashMap<String, List<String>> parse(String type) {
        LinkedHashMap<String, List<String>> dict = new LinkedHashMap<String, List<String>>();
        String items = prefs().getString(type + "_items", "");
        if (!TextUtils.isEmpty(items)) {
            try {
                JSONArray array = new JSONArray(items);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // An entry may also be a plain string, which gives a name with no children:
                    // ["A", {"name":"B","items":["b1"]}] parses to A -> [], B -> [b1].
                    String name = item != null ? item.optString("name") : array.optString(i);
                    List<String> children = new ArrayList<String>();
                    JSONArray childArray = item != null ? item.optJSONArray("items") : null;
                    if (childArray != null) {
                        for (int j = 0; j < childArray.length(); j++) {
                            JSONObject child = childArray.optJSONObject(j);
                            children.add(child != null ? child.optString("name") : childArray.optString(j));
                        }
                    }
                    // A repeated name replaces the earlier children but keeps the first position,
                    // since LinkedHashMap keeps insertion order on re-put.
                    dict.put(name, children);
                }
            } catch (JSONException e) {
                // Only the JSONArray constructor can throw here, so unreadable stored text leaves
                // dict empty and falls to the placeholder below.
                e.printStackTrace();
            }
        }
        // An absent, empty or "[]" value yields the single entry "" -> [""].
        if (dict.isEmpty()) {
            List<String> none = new ArrayList<String>();
            none.add("");
            dict.put("", none);
        }
        return dict;
    }

    private static synchronized void refresh(final String type) {
        // Set.add returns false when the type is already marked, so a second call this run sends
        // nothing.
        if (!sRefreshed.add(type)) {
            return;
        }
        // Version 0 is sent when nothing has been stored yet.
        ClueTwoLinkageApi api = new ClueTwoLinkageApi(type, prefs().getInt(type + "_version", 0));
        new PelvaraHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (response instanceof ClueTwoLinkageResponse && response.status == 0) {
                    TwoLinkageModel model = ((ClueTwoLinkageResponse) response).mTwoLinkageModel;
                    // A success with empty items keeps the stored dictionary and version, and the
                    // type stays marked, so nothing is asked again this run.
                    if (model != null && !TextUtils.isEmpty(model.items)) {
                        prefs().edit().putString(type + "_items", model.items)
                                .putInt(type + "_version", model.version).apply();
                    }
                } else {
                    // Unmarking on failure, including a null or foreign response, lets the next
                    // getFirstLevel retry.
                    synchronized (LinkageDicts.class) {
                        sRefreshed.remove(type);
                    }
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
