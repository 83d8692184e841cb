/*
 * Holds one default setting read from JSON: a work type, a second-level type, a template id, a
 * title, content, and three arrays of user ids for report, copy and at recipients. Fields are
 * private and set only by the static fromJson factories, since there are no setters. The array
 * overload calls the object overload once per element, and callers read the values through the
 * getters.
 */
package com.pelvara.app.oa.core.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettingModel {

    public static final String INVALID_SECOND_TYPE = "invalid_second_type";
    /**
     * WORK_TYPE through AT_TO name the JSON fields that fromJson reads into the matching fields
     * below.
     */
    public static final String WORK_TYPE = "workType";
    public static final String SECOND_TYPE = "secondType";
    public static final String TEMPLATE_ID = "templateId";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String REPORT_TO = "reportTo";
    public static final String COPY_TO = "copyTo";
    public static final String AT_TO = "atTo";
    public static final String ID = "id";

    /**
     * 工作类型
     */
    private int workType;
    /**
     * 二级类型
     */
    private String secondType;
    /**
     * 模板ID
     */
    private String templateId;
    /**
     * 默认标题
     */
    private String title;
    /**
     * 默认内容
     */
    private String content;
    /**
     * 上级(接收人)
     */
    private long[] reportTo;
    /**
     * 抄送人
     */
    private long[] copyTo;
    /**
     * @谁看
     */
    private long[] atTo;

    public long[] getAtTo() {
        return atTo;
    }

    public String getContent() {
        return content;
    }

    public long[] getCopyTo() {
        return copyTo;
    }

    public long[] getReportTo() {
        return reportTo;
    }

    public String getSecondType() {
        return secondType;
    }

    public String getTemplateId() {
        // Unlike the other getters, this one returns an empty string when no template id was set,
        // so callers get a non-null value.
        if (templateId == null) {
            return "";
        }
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public int getWorkType() {
        return workType;
    }

    /**
     * Reads each field by its key constant through JsonHelp. Each recipient list is read as a JSON
     * array and converted to long[]. What is stored when a key is absent depends on JsonHelp.
     */
    public static DefaultSettingModel fromJson(JSONObject jsonObject) {
        DefaultSettingModel model = new DefaultSettingModel();
        model.workType = JsonHelp.getInt(jsonObject, WORK_TYPE);
        model.secondType = JsonHelp.getString(jsonObject, SECOND_TYPE);
        model.templateId = JsonHelp.getString(jsonObject, TEMPLATE_ID);
        model.title = JsonHelp.getString(jsonObject, TITLE);
        model.content = JsonHelp.getString(jsonObject, CONTENT);
        model.reportTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(jsonObject, REPORT_TO));
        model.copyTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(jsonObject, COPY_TO));
        model.atTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(jsonObject, AT_TO));
        return model;
    }

    public static ArrayList<DefaultSettingModel> fromJson(JSONArray jsonArray) {
        ArrayList<DefaultSettingModel> models = new ArrayList<>();

        // Each element is parsed on its own. If getJSONObject throws a JSONException, for example
        // because element 1 of a three-element array is a plain string, the error is logged and
        // that element is skipped. The result then holds two models, with the rest kept in order.
        for (int index = 0; index < jsonArray.length(); ++index) {
            try {
                DefaultSettingModel model = fromJson(jsonArray.getJSONObject(index));
                models.add(model);
            } catch (JSONException e) {
                PelvaraLog.error(DefaultSettingModel.class.getName(), e.toString());
            }
        }
        return models;
    }
}
