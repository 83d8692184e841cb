/*
 * Loads and saves one default-settings record for a work type, optionally narrowed by a second
 * type and a template id, through the default endpoint. loadDefaults fetches the record, caches
 * its first item as the current setting and notifies every registered Observer. updateField and
 * updateFields copy that setting, apply the changes and pass it to saveSetting. saveSetting adds
 * the type fields and sends PUT when the record has an id, or POST otherwise. A save response
 * replaces the cached setting, so later updates build on the server's copy; SimpleCallBack shows
 * the result as a toast and undoes a checkbox change on error.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：默认属性设置
 */

public class DefaultSettingUtil {
    private Context context;
    private int workType;
    /**
     * invalid_second_type is a sentinel meaning no second type; it keeps secondType out of both
     * the query and the saved body.
     */
    private String secondType;
    private String templateId;
    /**
     * The cached record starts empty. An update before loadDefaults finishes therefore sends only
     * the new fields plus the types, with no id, so saveSetting posts it as a new record.
     */
    private JSONObject setting;

    private List<Observer> observers = new ArrayList<>();

    public static class SimpleCallBack implements OnHttpFinished {
        CheckBox checkBox;

        public SimpleCallBack(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onFinished(String errMsg, List<DefaultSettingModel> objList, String logid) {
            if (errMsg != null) {
                Toast.makeText(checkBox.getContext(), errMsg, Toast.LENGTH_SHORT).show();
                // The checkbox is expected to have been toggled by the user before the request, so
                // an error flips it back.
                checkBox.setChecked(!checkBox.isChecked());
            } else if (checkBox.isChecked()) {
                Toast.makeText(checkBox.getContext(), R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(checkBox.getContext(), R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface Observer {
        void onChanged(JSONObject settings);
    }

    public DefaultSettingUtil(Context context, int workType) {
        // Uses the sentinel second type and no template.
        this(context, workType, "invalid_second_type",null);
    }

    public DefaultSettingUtil(Context context, int workType, String secondType, String templateId) {
        this.secondType = secondType;
        this.workType = workType;
        this.context = context;
        this.templateId = templateId;
        setting = new JSONObject();
    }

    public void loadDefaults(final OnHttpFinished callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("workType", workType + "");
        if (!TextUtils.equals(secondType, "invalid_second_type")) {
            params.put("secondType", secondType + "");
        }
        if (!TextUtils.isEmpty(templateId)) {
            params.put("templateId", templateId);
        }
        PelvaraRestClient.getResult(context, "default", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject r, JSONArray ra, String logid) {
                // The callback receives the error and the parsed items before anything is cached;
                // observers are told only when at least one item came back.
                JSONArray jsonArray = JsonHelp.getJSONArray(r, "items");
                List<DefaultSettingModel> objList = DefaultSettingModel.fromJson(jsonArray);
                if (callback != null) {
                    callback.onFinished(error, objList, logid);
                }
                if (null == jsonArray || jsonArray.length() == 0) {
                    return;
                }
                try {
                    // Only the first item becomes the setting; any further items are ignored.
                    setting = jsonArray.getJSONObject(0);

                    for (int i = 0; i < observers.size(); i++) {
                        observers.get(i).onChanged(setting);
                    }
                } catch (JSONException e) {
                    PelvaraLog.error(this.getClass().getName(), e.toString());
                }
            }
        });
    }

    /**
     * Null observers are skipped. Adding the same observer twice makes it notified twice.
     */
    public void addObserver(Observer observer) {
        if (observer == null) {
            return;
        }
        observers.add(observer);
    }

    public void updateField(@NonNull String key, @NonNull Object newValue, @Nullable OnHttpFinished callback) {
        try {
            // Works on a copy made by serialising and reparsing, so setting changes only when a
            // save response arrives.
            JSONObject jsonObject = new JSONObject(setting.toString());
            jsonObject.put(key, newValue);
            saveSetting(jsonObject, callback);
        } catch (JSONException e) {
            PelvaraLog.error(this.getClass().getName(), e.toString());
        }
    }

    public void updateFields(@NonNull Map<String, Object> fields, @Nullable OnHttpFinished callback) {

        try {
            JSONObject jsonObject = new JSONObject(setting.toString());
            // Later entries overwrite keys already in the setting; an empty map re-saves the
            // current setting unchanged.
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            saveSetting(jsonObject, callback);
        } catch (JSONException e) {
            PelvaraLog.error(this.getClass().getName(), e.toString());
        }
    }

    public void saveSetting(JSONObject jsonObject, final OnHttpFinished callback) {
        PelvaraRestClient.IHttpResult iHttpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject r, JSONArray ra, String logid) {
                // A null response leaves the cached setting as it was, and the callback then gets
                // an empty list.
                if (r != null) {
                    setting = r;
                }
                if (callback != null) {
                    List<DefaultSettingModel> list = new ArrayList<>();
                    if (r != null) {
                        list.add(DefaultSettingModel.fromJson(r));
                    }
                    callback.onFinished(error, list, logid);
                }
            }
        };
        try {
            jsonObject.put("workType", workType);
            if (!"invalid_second_type".equals(secondType)) {
                jsonObject.put("secondType", secondType);
            }
            // templateId is put even when it is null; org.json's put with a null value removes the
            // key instead of storing null.
            jsonObject.put("templateId",templateId);
        } catch (JSONException e) {
            PelvaraLog.error(this.getClass().getName(), e.toString());
        }
        // An id marks a record that already exists on the server, such as one loaded by
        // loadDefaults, so it is updated with PUT; without an id, POST creates it.
        if (jsonObject.has("id")) {
            PelvaraRestClient.putResult(context, "default", null, jsonObject.toString(), iHttpResult);
        } else {
            PelvaraRestClient.postResult(context, "default", null, jsonObject.toString(), iHttpResult);
        }
    }

    public interface OnHttpFinished{

        void onFinished(String errMsg, List<DefaultSettingModel> objList, String logid);
    }
}
