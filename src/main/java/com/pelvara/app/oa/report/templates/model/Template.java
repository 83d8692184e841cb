/*
 * Holds a report template: its id, name, type, icon, class and the ordered list of field models.
 * fromJson builds one from a JSONObject and converts each node with Convert. The Gson annotation
 * maps the same node list for other deserialization paths. initDefault copies values from a
 * previous report's elements into the matching fields by node id.
 */
package com.pelvara.app.oa.report.templates.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements Serializable {
    private String id;
    private String name;

    /**
     * The value "basic" makes isBasicTemplate return true.
     */
    private String templateClass;

    /**
     * Gson reads this list from the templateNodeDTOList key, which is the same key fromJson reads
     * by hand.
     */
    @SerializedName("templateNodeDTOList")
    private List<EModel> items = new ArrayList<>();

    private int type;
    private int icon;

    /**
     * fromJson never sets this, so templates built there are always usable.
     */
    private boolean usable = true;

    /**
     * fromJson leaves both lists null, so their getters hand back fresh empty lists.
     */
    private List<Long> reportToIds;
    private List<UserMeta> reportToIdsInfo;

    /**
     * Nodes that Convert returns as null are skipped. A JSONException stops the loop but keeps the
     * nodes already added.
     */
    public static Template fromJson(JSONObject object) {
        Template template = new Template();
        template.id = JsonHelp.getString(object, "id");
        template.name = JsonHelp.getString(object, "name");
        template.type = JsonHelp.getInt(object, "type");
        template.icon = JsonHelp.getInt(object, "icon");
        template.templateClass = JsonHelp.getString(object, "templateClass");
        JSONArray array = JsonHelp.getJSONArray(object, "templateNodeDTOList");
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                EModel model = Convert.fromJson(itemObj.toString(), EModel.class);
                if (model != null) {
                    template.items.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public List<EModel> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public List<Long> getReportToIds() {
        // When the field is null a new list is returned each call, so anything added to it is
        // lost.
        return reportToIds == null ? new ArrayList<Long>() : reportToIds;
    }

    @NonNull
    public List<UserMeta> getReportToInfos() {
        return reportToIdsInfo == null ? new ArrayList<UserMeta>() : reportToIdsInfo;
    }

    public int getType() {
        return type;
    }

    public boolean hasItem() {
        return items != null && !items.isEmpty();
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 根据之前的日志填充默认值
     */
    public void initDefault(List<ElementModel> prev) {
        // Every item whose id equals a previous element's templateNodeId gets that element's
        // value. For example, a previous element with id "a" and an item "a" of type "radio"
        // copies composite content. Text, amount, number, date and datetime fields copy simple
        // content, and any other type is left alone.
        if (prev == null) return;
        for (int i = 0; i< prev.size(); i++) {
            ElementModel prevEModel = prev.get(i);
            String prevId = prevEModel.templateNodeId;
            for (int j = 0; j < items.size(); j++) {
                EModel itemEModel = items.get(j);
                if (itemEModel.getId().equals(prevId)) {
                    EType eType = EType.map(itemEModel.getType());
                    switch (eType) {
                        case TEXTAREA:
                            itemEModel.setSimpleContent(prevEModel.simpleContent);
                            break;
                        case AMOUNT:
                            itemEModel.setSimpleContent(prevEModel.simpleContent);
                            break;
                        case NUMBER:
                            itemEModel.setSimpleContent(prevEModel.simpleContent);
                            break;
                        case DATE:
                            itemEModel.setSimpleContent(prevEModel.simpleContent);
                            break;
                        case DATETIME:
                            itemEModel.setSimpleContent(prevEModel.simpleContent);
                            break;
                        case RADIO:
                            itemEModel.setCompositeContent(prevEModel.getCompositeContent());
                            break;
                        case SELECT:
                            itemEModel.setCompositeContent(prevEModel.getCompositeContent());
                            break;
                        case CHECKBOX:
                            itemEModel.setCompositeContent(prevEModel.getCompositeContent());
                            break;
                    }
                }
            }
        }
    }

    public boolean isUsable() {
        return usable;
    }

    /**
     * 是否是基础版模板
     */
    public boolean isBasicTemplate() {
        // Comparing from the literal makes a null templateClass return false.
        return "basic".equals(templateClass);
    }
}
