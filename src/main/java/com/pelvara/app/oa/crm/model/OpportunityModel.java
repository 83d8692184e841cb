/*
 * Holds one opportunity's fields and converts them in both directions: buildCreateJson turns a
 * model into request JSON, and analysisCustomField fills the entries of customFieldList from the
 * raw customField JSON string. Both sides treat custom field types 1, 4 and 7 as plain text
 * values. Every other type is a comma-separated list of option ids, resolved against the field's
 * optionList. customFieldList must already hold the field definitions before analysisCustomField
 * runs, because values are only copied into matching existing entries.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpportunityModel extends CrmModel {
    /**
     * A null model yields an empty JSONObject rather than an exception.
     */
    public static JSONObject buildCreateJson(OpportunityModel om) {
        JSONObject jo = new JSONObject();
        if (om == null) {
            return jo;
        }

        JsonHelp.put(jo, "name", om.getName());
        JsonHelp.put(jo, "customerId", om.getCustomerId());
        // Formats with at most two decimals and a period separator regardless of device locale,
        // e.g. 1234.567 becomes "1234.57" and 10.0 becomes "10"; the amount is sent as a string.
        JsonHelp.put(jo, "expectedAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(om.getExpectedAmount()));
        // A zero expected time means unset, so the key is omitted entirely rather than sent as 0.
        if (om.getExpectedTime() != 0) {
            JsonHelp.put(jo, "expectedTime", om.getExpectedTime());
        }
        JsonHelp.put(jo, "level", om.getLevel());
        JsonHelp.put(jo, "progressId", om.getProgressId());
        JsonHelp.put(jo, "stageId", om.getStageId());

        // Null or empty descriptions are sent as an empty string, so the key is always present.
        String desc = om.getDescription();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        JsonHelp.put(jo, "description", desc);

        JSONArray cvilJson = new JSONArray();
        List<CrmCustomFieldModel> customs = om.customFieldList;
        if (customs != null) {
            for (CrmCustomFieldModel custom : customs) {
                JSONObject cv = new JSONObject();

                // types 1, 4 and 7 carry a plain value, the others a list of selected options
                if (custom.type == 1
                        || custom.type == 4
                        || custom.type == 7) {
                    // Empty plain values are skipped, so the field does not appear in the item
                    // list at all.
                    if (!TextUtils.isEmpty(custom.value)) {
                        JsonHelp.put(cv, "id", custom.id);
                        JsonHelp.put(cv, "type", custom.type);
                        JsonHelp.put(cv, "value", custom.value);
                        cvilJson.put(cv);
                    }
                } else {
                    // Selected options come from optionList.selectedItemList, which
                    // analysisCustomField sets when parsing.
                    List<DictItem> selectedItemList = custom.optionList.selectedItemList;
                    if (selectedItemList != null && selectedItemList.size() > 0) {
                        // Joins the selected option ids with commas, e.g. ids 3 and 5 give "3,5";
                        // the list was checked non-empty, so there is always a trailing comma for
                        // the next line to remove.
                        StringBuilder selectedStr = new StringBuilder();
                        for (DictItem dictItem : selectedItemList) {
                            selectedStr.append(dictItem.getId()).append(",");
                        }
                        selectedStr.deleteCharAt(selectedStr.length() - 1);
                        if (!TextUtils.isEmpty(selectedStr.toString())) {
                            JsonHelp.put(cv, "id", custom.id);
                            JsonHelp.put(cv, "type", custom.type);
                            JsonHelp.put(cv, "value", selectedStr.toString());
                            cvilJson.put(cv);
                        }
                    }
                }
            }
        }

        // The item array is wrapped in an object under customValueItemList, the same shape
        // analysisCustomField reads back.
        JSONObject cv = new JSONObject();
        JsonHelp.put(cv, "customValueItemList", cvilJson);
        JsonHelp.put(jo, "customValueList", cv);

        return jo;
    }


    public long customerId;
    public String customerName;
    public UserMeta ownerInfo;
    public UserMeta customerOwnerIdInfo;
    public long id;
    /**
     * Raw JSON string shaped as an object whose customValueItemList array holds objects with id
     * and value; analysisCustomField parses it into customFieldList.
     */
    public String customField;
    public List<CrmCustomFieldModel> customFieldList;
    public String description;
    /**
     * Zero means no expected time; buildCreateJson then leaves it out.
     */
    public long expectedTime;
    public int level;
    public int stageId;
    public double expectedAmount;
    public int progressId;
    public long createdAt;
    public String levelName;
    public int progress;
    public long updatedAt;
    public String progressName;
    public List<String> operations;
    public int opportunityScore;
    public String name;
    public int changesType;
    public String stageAmount;
    public int days;

    /**
     * Both lists start empty, so a fresh model iterates over empty lists instead of null.
     */
    public OpportunityModel() {
        customFieldList = new ArrayList<>();
        operations = new ArrayList<>();
    }

    // 解析
    public void analysisCustomField() {
        if (TextUtils.isEmpty(this.customField)) {
            return;
        }
        try {
            JSONObject customFieldObj = new JSONObject(customField);
            JSONArray ja = customFieldObj.optJSONArray("customValueItemList");
            // Returns without changes when the array key is missing.
            if (ja == null) {
                return; //解析customFieldList错误
            }
            for (int index = 0, count = ja.length(); index < count; index++) {
                JSONObject obj = ja.optJSONObject(index);
                // A missing id reads as 0 via optInt, and a missing value as an empty string,
                // which the next check skips.
                int idS = obj.optInt("id");
                String valueS = obj.optString("value");
                if (TextUtils.isEmpty(valueS)) {
                    continue; //value字段为空
                }
                //将解析到customFieldList中的对应customField中
                if (customFieldList == null) {
                    return; //客户自定字段customFieldList字段为空
                }
                // Only the first definition with a matching id is updated; the break below ends
                // the search.
                for (CrmCustomFieldModel customFieldModel : customFieldList) {
                    if (customFieldModel.id != idS) { //客户自定字段customFieldList和customField的id对应不上
                        continue;
                    }
                    if (customFieldModel.type == 1
                            || customFieldModel.type == 4
                            || customFieldModel.type == 7) {
                        customFieldModel.value = valueS;
                    } else {
                        // Splits on commas and keeps only the numeric pieces, e.g. "3,abc,5" gives
                        // ids 3 and 5.
                        String[] optionItemIdArray = valueS.split(",");
                        List<Integer> optionItemList = new ArrayList<>();
                        for (String item : optionItemIdArray) {
                            // The pattern allows digits only, so negative numbers and pieces with
                            // spaces such as " 5" are dropped.
                            if (item.matches("[0-9]+")) {
                                optionItemList.add(StringUtils.toInt(item));
                            }
                        }
                        // Resolves ids in the order they appear in the value string; an id with no
                        // matching option is left out, and the result replaces any earlier
                        // selection.
                        ArrayList<DictItem> dictItems = new ArrayList<>();
                        List<DictItem> dictitemList = customFieldModel.optionList.optionItemList;
                        for (Integer integer : optionItemList) {
                            int IdS = integer;
                            for (DictItem dictItem : dictitemList) {
                                if (IdS == dictItem.getId()) {
                                    dictItems.add(dictItem);
                                    break;
                                }
                            }
                        }
                        customFieldModel.optionList.selectedItemList = dictItems;
                    }
                    break;
                }
            }

        } catch (Exception e) {
            PelvaraLog.error(e);
        }
    }

    public int getChangesType() {
        return changesType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public UserMeta getCustomerOwnerIdInfo() {
        return customerOwnerIdInfo;
    }

    public String getDescription() {
        return description;
    }

    public double getExpectedAmount() {
        return expectedAmount;
    }

    public long getExpectedTime() {
        return expectedTime;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getName() {
        return name;
    }

    public List<String> getOperations() {
        return operations;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressId() {
        return progressId;
    }

    public String getProgressName() {
        return progressName;
    }

    public int getStageId() {
        return stageId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setChangesType(int changesType) {
        this.changesType = changesType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerOwnerIdInfo(UserMeta customerOwnerIdInfo) {
        this.customerOwnerIdInfo = customerOwnerIdInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpectedAmount(double expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public void setExpectedTime(long expectedTime) {
        this.expectedTime = expectedTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public void setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void setProgressName(String progressName) {
        this.progressName = progressName;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
