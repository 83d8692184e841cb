/*
 * Click handler for file rows in the search-by-file picker. toggle flips a search result in the
 * activity's selectedFiles map, keyed by its dbId string, then redraws the adapter. toFile
 * converts a result into a MyFile, taking record id and creation time from the element, and id,
 * name, url and size from its fileMeta JSON.
 */
package com.pelvara.oa;

import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.SearchResultGroupModel.Elements;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tap on a file row of SearchByFileChooseActivity ticks or unticks the file (files chosen
 * earlier stay as they are). Chosen files are kept by their record id (dbId).
 */
class FileRowClickListener implements View.OnClickListener {
    private final SearchByFileChooseActivity$SearchByFileChooseAdapter adapter;
    private final Elements element;

    FileRowClickListener(SearchByFileChooseActivity$SearchByFileChooseAdapter adapter, Elements element) {
        this.adapter = adapter;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        toggle(adapter, element);
    }

    static void toggle(SearchByFileChooseActivity$SearchByFileChooseAdapter adapter, Elements element) {
        SearchByFileChooseActivity activity = adapter.activity;
        // Files in lastChosenFiles are locked: if one has this dbId as its record id, the tap is
        // ignored; for example, recordid 42 matches dbId "42" and nothing changes.
        for (MyFile file : activity.lastChosenFiles) {
            if (file.getRecordid() != null && String.valueOf(file.getRecordid()).equals(element.dbId)) {
                return;
            }
        }
        if (activity.selectedFiles.containsKey(element.dbId)) {
            activity.selectedFiles.remove(element.dbId);
        } else {
            activity.selectedFiles.put(element.dbId, toFile(element));
        }
        adapter.notifyDataSetChanged();
    }

    static MyFile toFile(Elements element) {
        MyFile file = new MyFile();
        try {
            // A dbId that is not a number gets record id 0 instead of failing the tap.
            file.setRecordid(Long.valueOf(element.dbId));
        } catch (NumberFormatException e) {
            file.setRecordid(0L);
        }
        file.setCreateTime(parseLong(element.createAt));
        // Empty or malformed fileMeta leaves the file without id, name, url and size; a JSON error
        // is only printed.
        if (!TextUtils.isEmpty(element.fileMeta)) {
            try {
                JSONObject json = new JSONObject(element.fileMeta);
                file.setFileid(JsonUtils.getJsonString(json, "id"));
                file.setFname(JsonUtils.getJsonString(json, "name"));
                file.setRemotesrc(JsonUtils.getJsonString(json, "url"));
                file.setFsize(JsonUtils.getJsonString(json, "length"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private static Long parseLong(String value) {
        try {
            // Both null and non-numeric text give null, so a bad createAt never throws.
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
