/*
 * Builds form rows for CRM custom fields inside a given LinearLayout, and parses the server's
 * field and value JSON into CrmCustomFieldModel objects. Fields of type 1 and 4 become
 * CrmCustomEditText rows; every other type becomes a CrmCustomSelectItemView row. The add methods
 * share two one-shot flags, top margin and hidden divider, which only the next created row
 * consumes and resets. The editable flag persists and reaches edit-text rows only. The static
 * helpers parse field rules and turn type-7 fields into Sort entries, and need no instance.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustomFieldController {
    private Context context;
    private LinearLayout container;
    /**
     * One-shot flag set by the margin variants of the add methods and reset to false by whichever
     * row builder runs next.
     */
    private boolean needsTopMargin;
    /**
     * One-shot flag like needsTopMargin; while false, the next row shows its divider.
     */
    private boolean hideDivider;
    /**
     * Persistent flag read only by createEditText, so setEditable must be called before the
     * edit-text rows are added; select rows ignore it.
     */
    private boolean editable;

    public CrmCustomFieldController(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Adds the row 30 pixels below the previous one; the returned view is already in the
     * container.
     */
    public View addFieldWithTopMargin(CrmCustomFieldModel field) {
        needsTopMargin = true;
        return createFieldView(field);
    }

    public View addField(CrmCustomFieldModel field) {
        return createFieldView(field);
    }

    /**
     * The divider flag set here is used by the next created view only.
     */
    public View addFieldWithoutDivider(CrmCustomFieldModel field) {
        hideDivider = true;
        return createFieldView(field);
    }

    /**
     * Sets both one-shot flags, so the single row it creates gets the margin and no divider, and
     * later rows get neither.
     */
    public View addFieldWithTopMarginWithoutDivider(CrmCustomFieldModel field) {
        needsTopMargin = true;
        hideDivider = true;
        return createFieldView(field);
    }

    /**
     * Dispatches on type alone: 1 and 4 are typed-in values (text and number per the comments in
     * createEditText), and any other type, including unknown or missing ones, gets a select row.
     */
    private View createFieldView(CrmCustomFieldModel field) {
        if (field.type == 1
                || field.type == 4) {
            return createEditText(field);
        } else {
            return createSelectItemView(field);
        }
    }

    private CrmCustomSelectItemView createSelectItemView(CrmCustomFieldModel field) {
        CrmCustomSelectItemView item = new CrmCustomSelectItemView(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing the flag here keeps the margin from reaching later rows.
        if (needsTopMargin) {
            params.topMargin = 30;
            needsTopMargin = false;
        }
        item.setLayoutParams(params);
        // The divider is set explicitly both ways on the new view, so only the flag decides it.
        if (hideDivider) {
            item.showDivider(false);
            hideDivider = false;
        } else {
            item.showDivider(true);
        }
        if (field.hideRightArrow) {
            item.hideArrow();
        }

        item.setTitle(field.name);
        item.setRequired(field.required == 1);
        // Type 7 shows the stored value passed through DateUtils.formatDate, and types 10 and 11
        // show the names of the selected options; every other type shows only the title.
        if (field.type == 7) {
            item.setContent(DateUtils.formatDate(field.value));
        } else if (field.type == 10
                || field.type == 11) {
            if (field.optionList.selectedItemList != null && !field.optionList.selectedItemList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int size = field.optionList.selectedItemList.size();
                for (int i=0; i<size; i++) {
                    sb.append(field.optionList.selectedItemList.get(i).getName());
                    // A separator follows every name and the last one is then removed, so names A
                    // and B give "A、B".
                    sb.append("、");
                }
                if (size > 0) {
                    sb.deleteCharAt(sb.length()-1);
                }
                item.setContent(sb.toString());
            }
        }

        container.addView(item);
        return item;
    }

    private CrmCustomEditText createEditText(CrmCustomFieldModel field) {
        CrmCustomEditText editText = new CrmCustomEditText(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (needsTopMargin) {
            params.topMargin = 30;
            needsTopMargin = false;
        }
        editText.setLayoutParams(params);
        if (hideDivider) {
            editText.showDivider(false);
            hideDivider = false;
        } else {
            editText.showDivider(true);
        }
        editText.setEditable(editable);
        if (field.hideRightArrow) {
            editText.hideRightArrow();
        }

        // Title, text and required mark come straight from the model, and the type-specific length
        // and input settings come after them.
        editText.setTitle(field.name);
        editText.setText(field.value);
        editText.setRequired(field.required == 1);
        // Only types 1 and 4 reach this method, so the switch needs no default branch.
        switch (field.type) {
            case 1: //文本
                editText.setMaxLength(5000);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case 4: //数字
                editText.setMaxLength(16);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }

        container.addView(editText);
        return editText;
    }

    /**
     * @param fieldString 字段数组
     * @param valuesString 字段值
     */
    public static ArrayList<CrmCustomFieldModel> parseFields(String fieldString, String valuesString) {
        // Works in two passes: it first builds one model per element of the field array, then
        // overlays values from the customValueItemList of the values object, matching by id. An
        // empty field string returns an empty list and the values are never read.
        ArrayList<CrmCustomFieldModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(fieldString)) {
            return list;
        }
        try {
            JSONArray result = new JSONArray(fieldString);
            int length = result.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = result.getJSONObject(i);
                CrmCustomFieldModel field = new CrmCustomFieldModel();
                // Missing keys fall back to id 0, type 0 (rendered as a select row), an empty name
                // and value, and an orderIndex equal to the array position.
                field.id = json.optInt("id", 0);
                field.type = json.optInt("type");
                field.name = json.optString("name", "");
                field.value = json.optString("content", "");
                field.orderIndex = json.optInt("orderIndex", i);
                field.required = json.optInt("required", 0);
                JSONObject optionListJson = json.optJSONObject("optionList");
                // Option items are attached only when both optionList and its optionItemList
                // exist; otherwise the model keeps the optionList it was constructed with.
                if (optionListJson != null) {
                    JSONArray optionItemListJson = optionListJson.optJSONArray("optionItemList");
                    if (optionItemListJson != null) {
                        ArrayList<DictItem> optionItemList = new ArrayList<>();
                        int size = optionItemListJson.length();
                        for (int j = 0; j < size; j++) {
                            JSONObject optionItem = optionItemListJson.getJSONObject(j);
                            DictItem item = new DictItem();
                            item.setId(optionItem.optInt("id"));
                            item.setName(optionItem.optString("name", ""));
                            item.setOrderIndex(optionItem.optInt("orderIndex"));
                            optionItemList.add(item);
                        }
                        field.optionList.optionItemList = optionItemList;
                    }
                }
                list.add(field);
            }

            if (!TextUtils.isEmpty(valuesString)) {
                //设置客户自定义字段的值
                JSONArray arr = new JSONObject(valuesString).optJSONArray("customValueItemList");
                if (arr != null) {
                    int size = arr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject valueItem = arr.optJSONObject(i);
                        int fieldId = valueItem.optInt("id");
                        String value = valueItem.optString("value");
                        // Empty values are skipped, so the field keeps the content from the field
                        // array. The break below stops at the first field with that id, so if ids
                        // repeat, only the first such field gets the value.
                        if (!TextUtils.isEmpty(value)) {
                            for (CrmCustomFieldModel field : list) {
                                if (field.id == fieldId) {
                                    // Types 1, 4 and 7 store the raw string; every other type
                                    // reads the value as comma-separated option ids.
                                    if (field.type == 1
                                            || field.type == 4
                                            || field.type == 7) {
                                        field.value = value;
                                    } else {
                                        ArrayList<Integer> valueIds = new ArrayList<>();
                                        String[] valueIdsArr = value.split(",");
                                        for (String valueId : valueIdsArr) {
                                            // Only plain digit runs are kept: "3,x, 5" gives [3],
                                            // because "x" is not numeric and " 5" has a leading
                                            // space.
                                            if (valueId.matches("[0-9]+")) {
                                                valueIds.add(Integer.valueOf(StringUtils.toInt(valueId)));
                                            }
                                        }

                                        ArrayList<DictItem> selectedItems = new ArrayList<>();
                                        ArrayList<DictItem> optionItems = field.optionList.optionItemList;
                                        // The selected items follow the order of the ids in the
                                        // value, not the option order. An id with no matching
                                        // option is dropped, and a repeated id adds the same item
                                        // twice.
                                        for (int vid : valueIds) {
                                            for (DictItem dictItem : optionItems) {
                                                if (vid == dictItem.getId()) {
                                                    selectedItems.add(dictItem);
                                                    break;
                                                }
                                            }
                                        }
                                        field.optionList.selectedItemList = selectedItems;
                                    }

                                    break;
                                }
                            }

                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing, but the models already added are returned. A malformed
            // values string therefore still yields the full field list, without values.
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<FieldRule> parseFieldRules(String json) {
        // Any exception from Convert.fromJson is caught, not only JSON errors, and leaves the list
        // empty; the result is always a new list, never null.
        ArrayList<FieldRule> rules = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return rules;
        }

        try {
            List<FieldRule> fieldRules = (List<FieldRule>) Convert.fromJson(json, new TypeToken<List<FieldRule>>(){}.getType());
            if (ArrayUtils.isNotEmpty(fieldRules)) {
                rules.addAll(fieldRules);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rules;
    }

    public static List<Sort> buildDateSorts(List<CrmCustomFieldModel> fields) {
        // Only type-7 fields produce a Sort, in input order, and a null or empty input gives an
        // empty list. orderType joins the field id with "_7", so field id 12 gives "12_7"; the
        // content is the field name plus a fixed suffix.
        List<Sort> sorts = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(fields)) {
            for (CrmCustomFieldModel field : fields) {
                if (field.type == 7) {
                    Sort sort = new Sort();
                    sort.title = field.name;
                    sort.content = field.name + "排序";
                    sort.orderType = field.id + "_7";
                    sort.isDescFirstSelected = true;
                    sort.visibility = View.VISIBLE;
                    sorts.add(sort);
                }
            }
        }
        return sorts;
    }

    /**
     * Affects only edit-text rows created after this call.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
