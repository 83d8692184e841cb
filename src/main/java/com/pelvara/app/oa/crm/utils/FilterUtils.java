/*
 * Builds, edits and serializes the lists of Filter objects behind the CRM search screens for
 * contacts, contracts, customers and opportunities. Factory methods return fixed filter lists, and
 * appendCustomFields adds filters made from custom field models. applyFieldRules, hideFilter and
 * showFilter then toggle visibility. applySceneCondition fills values and display text from a
 * saved scene, and buildFilterJson turns a CrmFilterCondition into the request JSON. Each filter
 * is handled by its type: 1 holds the scene name, 2 contact ids, 3 free text, 4 a comma-separated
 * date range and 5 selected dictionary ids.
 */
package com.pelvara.app.oa.crm.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.db.OpportunityDictsManager;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterUtils {

    /**
     * Resets every filter in place through Filter.clear. A null or empty list is ignored.
     */
    public static void clearFilters(List<Filter> filters) {
        if (ArrayUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                filter.clear();
            }
        }
    }

    /**
     * Always returns a new list, even for null input, so callers can edit it without touching the
     * origin. Each element comes from filter.copy(), so how deep the copy goes depends on that
     * method.
     */
    public static List<Filter>copyFilters(List<Filter>origin){
        List<Filter>newList=new ArrayList<>();
        if (ArrayUtils.isNotEmpty(origin)){
            for (Filter filter:origin){
                newList.add(filter.copy());
            }
        }
        return newList;
    }

    /**
     * Maps custom field types onto filter types: 1 and 4 become text (3), 7 becomes date (4), and
     * 10 and 11 become dictionary (5) with the field's option items. Other types keep Filter's
     * default type. The key joins id and type, so field id 15 of type 7 gives key "15_7". A null
     * field yields a blank filter.
     */
    private static Filter createFilterFromField(CrmCustomFieldModel field) {
        Filter filter = new Filter();
        if (field != null) {
            switch (field.type) {
                case 1:
                case 4:
                    filter.type = 3;
                    break;
                case 7:
                    filter.type = 4;
                    break;
                case 10:
                case 11:
                    filter.type = 5;
                    // Field types 10 and 11 need a non-null optionList here.
                    filter.setAllItems(field.optionList.optionItemList);
                    break;
            }
            filter.title = field.name;
            filter.key = field.id + "_" + field.type;
            filter.hidden = false;
        }
        return filter;
    }

    /**
     * Converts the fields one by one and keeps their order. A null or empty field list gives an
     * empty list.
     */
    private static List<Filter> createFiltersFromFields(List<CrmCustomFieldModel> fieldList) {
        List<Filter> filterList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(fieldList)) {
            for (CrmCustomFieldModel field : fieldList) {
                filterList.add(createFilterFromField(field));
            }
        }
        return filterList;
    }

    public static void appendCustomFields(List<Filter> existList, List<CrmCustomFieldModel> fieldList) {
        if (existList == null) {
            existList = new ArrayList<>();
        }
        // Keep the description filter at the end, after the custom fields
        Filter noteFilter = null;
        // Every factory in this class ends with the "description" filter, so this check moves it
        // behind the appended custom fields. If the last key differs, fields are simply appended.
        int count = existList.size();
        if (count > 0) {
            Filter lastFilter = existList.get(count - 1);
            if (TextUtils.equals(lastFilter.key, "description")) {
                noteFilter = existList.remove(count - 1);
            }
        }
        existList.addAll(createFiltersFromFields(fieldList));
        if (noteFilter != null) {
            existList.add(noteFilter);
        }
    }

    /**
     * Indexes rules by field name, so with duplicate rules the last one wins. Only filters that
     * have a matching rule change: hidden becomes true when rule.hidden is 1 and false otherwise,
     * and filters without a rule keep their current visibility.
     */
    public static void applyFieldRules(List<Filter> filters, List<FieldRule> rules) {
        Map<String, FieldRule> hiddenMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(rules)) {
            for (FieldRule rule : rules) {
                hiddenMap.put(rule.field, rule);
            }
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (hiddenMap.containsKey(filter.key)) {
                    filter.hidden = (hiddenMap.get(filter.key).hidden == 1);
                }
            }
        }
    }

    /**
     * Clears all filters before copying the scene's saved values in, so nothing from an earlier
     * scene remains. Nothing happens after the clear if the scene or its condition is null.
     */
    public static void applySceneCondition(List<Filter>filters,CustomerSceneModel scene) {
        clearFilters(filters);
        if (ArrayUtils.isNotEmpty(filters)&&scene!=null&&scene.condition!=null){
            for (Filter filter:filters){
                // The scene-picker filter only shows the scene name and takes no value from the
                // condition.
                if (filter.type==1) {
                    filter.desc=scene.name;
                    continue;
                }
                // org.json optString returns an empty string for an absent key, so filters the
                // scene does not mention get an empty value and an empty description.
                String value=scene.condition.optString(filter.key);
                if (value!=null){
                    filter.value=value;
                    if (filter.type==3){
                        filter.desc=value;
                    }else if (filter.type==5){
                        // Dictionary filters keep the matching DictItems and show their names
                        // joined, for example "A、B".
                        filter.selectedItems=selectDictItems(filter.allItems,value);
                        filter.desc=joinDictNames(filter.selectedItems);
                    }
                    else if (filter.type==4){
                        filter.desc=formatDateRange(value);
                    }
                    else if (filter.type==2){
                        filter.desc=buildContactIdsString(value);
                    }
                }
            }
        }
    }

    /**
     * The contact filter set has only scope as type 2, and every other filter is plain text,
     * including the date and owner fields.
     */
    public static List<Filter>createContactFilters(){
        List<Filter>filters=new ArrayList<>();
        filters.add(new Filter(2,"部门或人员","scope",null,true));
        filters.add(new Filter(3,"联系人姓名","name",null,false));
        filters.add(new Filter(3,"客户名称","customerName",null,false));
        filters.add(new Filter(3,"部门","department",null,false));
        filters.add(new Filter(3,"职位","title",null,false));
        filters.add(new Filter(3,"电话","phone",null,false));
        filters.add(new Filter(3,"邮箱","email",null,false));
        filters.add(new Filter(3,"联系地址","address",null,false));
        filters.add(new Filter(3,"更新时间","updatedAt",null,false));
        filters.add(new Filter(3,"录入时间","createdAt",null,false));
        filters.add(new Filter(3,"负责人","owner",null,false));
        filters.add(new Filter(3,"备注","description",null,false));
        return filters;
    }

    public static List<Filter>createContractFilters(){
        List<Filter>filters=new ArrayList<>();
        filters.add(new Filter(2,"部门或人员","scope",null,true));
        filters.add(new Filter(3,"合同名称","name",null,false));
        filters.add(new Filter(3,"客户名称","customerName",null,false));
        filters.add(new Filter(3,"商机名称","opportunityId",null,false));
        filters.add(new Filter(3,"合同金额","totalAmount",null,false));
        filters.add(new Filter(3,"折扣","discount",null,false));
        filters.add(new Filter(4,"签约日期","signedDate",null,false));
        filters.add(new Filter(2,"签约人","signedPerson",null,false));
        filters.add(new Filter(3,"客户签约人","customerSignedPerson",null,false));
        // Payment types come from PayUtils at build time, so later changes to that list need a
        // rebuilt filter list.
        filters.add(new Filter(5,"付款方式","payType", PayUtils.getPayTypes(),false));
        filters.add(new Filter(4,"开始日期","startDate",null,false));
        filters.add(new Filter(4,"结束日期","endDate",null,false));
        filters.add(new Filter(3,"合同编号","contractNum",null,false));
        filters.add(new Filter(3,"回款金额","paidAmount",null,false));
        filters.add(new Filter(4,"更新时间","updatedAt",null,false));
        filters.add(new Filter(4,"录入时间","createdAt",null,false));
        filters.add(new Filter(2,"录入人","createdById",null,false));
        filters.add(new Filter(3,"备注","description",null,false));
        return filters;
    }

    public static List<Filter> createCustomerFilters() {
        // These four titles are read from SyncVersionManager, with the given Chinese defaults used
        // when nothing is stored.
        String status=SyncVersionManager.getInstance().getVersionOrDefault("customer_status_name","客户状态");
        String source=SyncVersionManager.getInstance().getVersionOrDefault("customer_source_name","客户来源");
        String category=SyncVersionManager.getInstance().getVersionOrDefault("customer_category_name","客户分类");
        String level=SyncVersionManager.getInstance().getVersionOrDefault("customer_level_name","客户级别");
        List<Filter>filterList=new ArrayList<>();
        filterList.add(new Filter(1,"场景管理","sceneModel",null,false));
        filterList.add(new Filter(2,"部门或人员","scope",null,true));
        // The status options include an unknown entry only when CrmUtils.hasUnknownState() is true
        // at the time of the call.
        filterList.add(new Filter(5,status,"status",CrmUtils.hasUnknownState()?CustomerDictsManager.getInstance().getStatusItemsWithUnknown():CustomerDictsManager.getInstance().getStatusItems(),false));
        filterList.add(new Filter(5,source,"source",CustomerDictsManager.getInstance().getSourceItems(),false));
        filterList.add(new Filter(5,category,"category",CustomerDictsManager.getInstance().getCategoryItems(),false));
        filterList.add(new Filter(5,level,"level",CustomerDictsManager.getInstance().getLevelItems(),false));
        filterList.add(new Filter(3,"客户名称","name",null,false));
        filterList.add(new Filter(3,"电话","phone",null,false));
        filterList.add(new Filter(3,"QQ","qq",null,false));
        filterList.add(new Filter(3,"微信","weChat",null,false));
        filterList.add(new Filter(3,"传真","fax",null,false));
        filterList.add(new Filter(3,"网址","url",null,false));
        filterList.add(new Filter(3,"地址","address",null,false));
        filterList.add(new Filter(3,"邮编","zipcode",null,false));
        filterList.add(new Filter(4,"更新时间","updatedAt",null,false));
        filterList.add(new Filter(4,"录入时间","createdAt",null,false));
        filterList.add(new Filter(4,"跟进时间","followupAt",null,false));
        filterList.add(new Filter(4,"未成交掉保时间","fallAtDeal",null,true));
        filterList.add(new Filter(4,"未跟进掉保时间","fallAtComment",null,true));
        filterList.add(new Filter(4,"绑定时间","bindAt",null,true));
        filterList.add(new Filter(2,"客户负责人","owner",null,false));
        filterList.add(new Filter(2,"录入人","createdById",null,false));
        // Deal status has no stored dictionary, so its two options are built inline with ids 0 and
        // 1.
        ArrayList<DictItem>dealStatusItems=new ArrayList<>();
        dealStatusItems.add(new DictItem("未成交",0));
        dealStatusItems.add(new DictItem("已成交",1));
        filterList.add(new Filter(5,"成交状态","dealStatus",dealStatusItems,false));
        filterList.add(new Filter(3,"备注","description",null,false));
        return filterList;
    }

    /**
     * Used whenever no condition is given: it sorts newest first by createdAt and has no filter
     * list.
     */
    public static CrmFilterCondition createDefaultCondition() {
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderDirection = "DESC";
        condition.orderField = "createdAt";
        return condition;
    }

    public static List<Filter> createOpportunityFilters() {
        List<Filter>filterList=new ArrayList<>();
        filterList.add(new Filter(2,"部门或人员","scope",null,true));
        filterList.add(new Filter(3,"商机名称","name",null,false));
        filterList.add(new Filter(3,"客户名称","customerName",null,false));
        filterList.add(new Filter(3,"预计成交金额","expectedAmount",null,false));
        filterList.add(new Filter(4,"预计成交时间","expectedTime",null,false));
        filterList.add(new Filter(5,"商机级别","level", OpportunityDictsManager.getInstance().getTypes(),false));
        filterList.add(new Filter(4,"更新时间","updatedAt",null,false));
        filterList.add(new Filter(4,"录入时间","createdAt",null,false));
        filterList.add(new Filter(4,"跟进时间","followupAt",null,false));
        filterList.add(new Filter(3,"备注","description",null,false));
        return filterList;
    }

    /**
     * Builds the request body. Filters that are empty, hidden or of the scene type are left out.
     * The scope filter becomes a top-level "scope" array of longs, and every other filter becomes
     * a string entry under "items" keyed by filter.key. Sort fields are always written, and "item"
     * is added only when it is non-empty.
     */
    public static JSONObject buildFilterJson(CrmFilterCondition filterCondition) {
        if (filterCondition == null) {
            filterCondition = createDefaultCondition();
        }
        JSONObject condition = new JSONObject();
        try {
            JSONObject items = new JSONObject();
            if (ArrayUtils.isNotEmpty(filterCondition.filterList)) {
                for (Filter filter : filterCondition.filterList) {
                    if (!TextUtils.isEmpty(filter.value) && !filter.hidden &&
                            filter.type != 1) {
                        if (TextUtils.equals(filter.key, "scope")) {
                            JSONArray scope = new JSONArray();
                            // A scope value of "12,34" becomes the array [12,34]. Each part is
                            // parsed with StringUtils.toLong.
                            String[] scopes = filter.value.split(",");
                            for (String value : scopes) {
                                scope.put(StringUtils.toLong(value));
                            }
                            condition.put("scope", scope);
                        } else {
                            items.put(filter.key, filter.value);
                        }
                    }
                }
            }
            condition.put("items", items);
            condition.put("orderField", filterCondition.orderField);
            condition.put("orderDirection", filterCondition.orderDirection);
            if (!TextUtils.isEmpty(filterCondition.item)) {
                condition.put("item", filterCondition.item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return condition;
    }


    /**
     * Rebuilds the display text for a comma-separated contact id value through the Contact
     * helpers.
     */
    private static String buildContactIdsString(String value) {
        return Contact.buildIdsString(Contact.toIds(value));
    }

    /**
     * Joins the item names with '、' and drops the trailing separator, so names A and B give "A、B".
     * An empty or null list gives "".
     */
    private static String joinDictNames(List<DictItem> items) {
        if (!ArrayUtils.isNotEmpty(items)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (DictItem item : items) {
            sb.append(item.getName());
            sb.append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Selects items by string id in the order of the ids in value, so allItems with ids 1, 2 and 3
     * and value "3,9,1" give [item 3, item 1]. Unknown ids are dropped, and a repeated id adds the
     * item twice. Among items that share an id, the last one wins.
     */
    private static ArrayList<DictItem> selectDictItems(List<DictItem> allItems, String value) {
        Map<String, DictItem> dictMap = new HashMap<>();
        if (ArrayUtils.isNotEmpty(allItems)) {
            for (DictItem item : allItems) {
                dictMap.put(String.valueOf(item.getId()), item);
            }
        }
        ArrayList<DictItem> selectedList = new ArrayList<>();
        String[]selectedIds=value!=null?value.split(","):null;
        if (selectedIds != null) {
            for (String sid : selectedIds) {
                if (dictMap.containsKey(sid)) {
                    selectedList.add(dictMap.get(sid));
                }
            }
        }
        return selectedList;
    }


    /**
     * Expects "start,end" in a form StringUtils.toLong can parse, where 0 means an open end. "0,0"
     * gives "". "0,X" gives "早于" plus the formatted X, "X,0" gives "晚于" plus the formatted X, and
     * "X,Y" gives both dates joined by "至". Any input without exactly two parts gives "".
     */
    private static String formatDateRange(String value) {
        String[]selectedValues=value!=null?value.split(","):null;
        if (selectedValues!=null&&selectedValues.length==2){
            long startTime=StringUtils.toLong(selectedValues[0]);
            long endTime=StringUtils.toLong(selectedValues[1]);
            // Both dates are formatted before the zero checks, and only the non-zero ones are
            // used.
            String startDate= DateUtils.formatDate(String.valueOf(startTime));
            String endDate=DateUtils.formatDate(String.valueOf(endTime));
            if (startTime==0L&&endTime==0L){
                return "";
            }else if (startTime==0L){
                return "早于"+endDate;
            }else if (endTime==0L){
                return "晚于"+startDate;
            }else {
                return startDate+"至"+endDate;
            }
        }
        return "";
    }

    /**
     * Hides only the first filter with the key. Later duplicates stay as they are.
     */
    public static void hideFilter(List<Filter>filters,String key) {
        if (ArrayUtils.isNotEmpty(filters)) {
            for (Filter filter:filters){
                if (TextUtils.equals(filter.key,key)){
                    filter.hidden=true;
                    break;
                }
            }
        }
    }

    /**
     * Also returns true for a null or empty list, so "no filters" counts as nothing selected.
     */
    public static boolean isAllEmpty(List<Filter> filterList) {
        if (ArrayUtils.isNotEmpty(filterList)){
            for (Filter filter:filterList){
                if (!filter.isEmpty()){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike hideFilter, this updates every filter with key "scope", setting both the stored ids
     * and their display text.
     */
    public static void setScopeValue(List<Filter> filterList, String uids) {
        if (ArrayUtils.isNotEmpty(filterList)){
            for (Filter filter:filterList){
                if (TextUtils.equals(filter.key,"scope")){
                    filter.desc=buildContactIdsString(uids);
                    filter.value=uids;
                }
            }
        }

    }

    /**
     * Mirrors hideFilter: it shows only the first filter whose key matches.
     */
    public static void showFilter(List<Filter>filters,String key) {
        if (ArrayUtils.isNotEmpty(filters)) {
            for (Filter filter:filters){
                if (TextUtils.equals(filter.key,key)){
                    filter.hidden=false;
                    break;
                }
            }
        }
    }

}
