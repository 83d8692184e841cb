/*
 * Models one approval option as a Serializable node with its own id, name, type and value, nested
 * children and items lists, and a free-form properties map keyed by strings. Most public
 * properties* methods are typed readers over that map: a missing map, missing key or value of the
 * wrong type gives a fixed default instead of an error. The few setters that write flags go into
 * the same map, and only when it already exists. copy and copyForIndex rebuild a node and its
 * children and items recursively, and getModelFromMap turns raw maps from the properties map into
 * child nodes. equals and hashCode look only at id, so the id suffixes that copyForIndex adds are
 * what keep its copies distinct.
 */
package com.pelvara.app.oa.approval.model;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.app.oa.approval.nc.model.ExecutionAction;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ApprovalOptionsModel implements Serializable {
    @Expose
    public boolean viewable = true;
    @Expose
    public boolean editable = false;
    @Expose
    public boolean passThrough = false;
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String type;
    @Expose
    public String version;
    @Expose
    public String amount;
    /**
     * Declared as Object, so it can hold whatever the producer stored. copy passes the same
     * reference on rather than duplicating it.
     */
    @Expose
    public Object value;
    @Expose
    public String date;
    /**
     * Copied recursively by copy. copyForIndex suffixes the ids of the copied entries with the
     * parent index.
     */
    @Expose
    public List<ApprovalOptionsModel> children;
    /**
     * Backing store for every properties* reader and for the flag setters. A null map makes all
     * readers return defaults and all flag setters do nothing.
     */
    @Expose
    public Map<String, Object> properties;
    /**
     * Handled like children in copy and copyForIndex; the four-argument constructor leaves it
     * null.
     */
    @Expose
    public List<ApprovalOptionsModel> items;
    @Expose
    public RelateModel relate;
    @Expose
    public String key;
    //关联数据权限
    @Expose
    private RelateControlModel relateControl;
    /**
     * Kept as text; propertiesWeight converts it to an int on demand.
     */
    @Expose
    public String weight;
    /**
     * Unlike the other property keys, this flag is written by setPropertiesForbidden and read back
     * by propertiesForbidden, so both must use this same key.
     */
    private static final String FORBIDDEN_KEY = "_forbidden_key";
    private boolean isWck;
    private boolean commentAble;

    /**
     * Leaves every field at its declared default, so children, items and properties start null.
     */
    public ApprovalOptionsModel() {
    }

    public ApprovalOptionsModel(String id) {
        this.id = id;
    }

    /**
     * Fills the other exposed text fields with fixed starting values and an empty children list.
     * The properties map is stored as passed, not copied, so later flag setters write into the
     * caller's map.
     */
    public ApprovalOptionsModel(String id, String name, String type, Map<String, Object> properties) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.version = "1";
        this.amount = "0.0";
        this.value = "";
        this.date = "";
        this.children = new ArrayList<>();
        this.properties = properties;
    }

    /**
     * The id is built as type, underscore, name: name "Title" with type "text" gives id
     * "text_Title". Two nodes built from the same pair are therefore equal under equals.
     */
    public static ApprovalOptionsModel buildApprovalOptionModel(String name, String type) {
        ApprovalOptionsModel approvalOptionsModel = new ApprovalOptionsModel();
        approvalOptionsModel.setName(name);
        approvalOptionsModel.setType(type);
        approvalOptionsModel.setId(type + "_" + name);
        return approvalOptionsModel;
    }

    /**
     * Returns null for null input. The children and items lists are copied one level per recursion
     * step, and a null list in the source becomes an empty list in the copy. The properties map is
     * a new LinkedHashMap that keeps key order, but its values are the same objects, so a nested
     * list or map inside properties is shared with the source.
     */
    public static ApprovalOptionsModel copy(ApprovalOptionsModel user) {
        if (user == null) {
            return null;
        }
        ApprovalOptionsModel newOption = new ApprovalOptionsModel();
        newOption.setId(user.getId());
        newOption.setKey(user.getKey());
        // Reads the raw name and type fields rather than getName and getType, so the display-name
        // and externalType fallbacks are not written into the copy.
        newOption.setName(user.name);
        newOption.setType(user.type);
        newOption.setVersion(user.getVersion());
        newOption.setAmount(user.getAmount());
        newOption.setValue(user.getValue());
        newOption.setDate(user.date);
        newOption.setWeight(user.getWeight());
        // set ApprovalOptionsModel children
        List<ApprovalOptionsModel> newChildren = new ArrayList<>();
        // Goes through copy for each child, so grandchildren are copied too.
        if (user.getChildren() != null && user.getChildren().size() > 0) {
            for (ApprovalOptionsModel child : user.getChildren()) {
                newChildren.add(copy(child));
            }
        }
        newOption.setChildren(newChildren);
        // set Map of properties
        Map<String, Object> newPropertyMap = new LinkedHashMap<>();
        if (user.getProperties() != null && user.getProperties().size() > 0) {
            for (Map.Entry<String, Object> entry : user.getProperties().entrySet()) {
                newPropertyMap.put(entry.getKey(), entry.getValue());
            }
        }
        newOption.setProperties(newPropertyMap);
        // set List of ApprovalOptionsModel
        List<ApprovalOptionsModel> newItems = new ArrayList<>();
        if (user.getItems() != null && user.getItems().size() > 0) {
            for (ApprovalOptionsModel aOModel : user.getItems()) {
                newItems.add(copy(aOModel));
            }
        }
        newOption.setItems(newItems);
        // set others
        newOption.viewable = user.viewable;
        // These three flags are plain public fields with no setters, so they are assigned
        // directly.
        newOption.editable = user.editable;
        newOption.passThrough = user.passThrough;
        // RelateModel.copy and RelateControlModel.copy receive the source values as they are,
        // including null when the source has none.
        newOption.setRelate(RelateModel.copy(user.getRelate()));
        newOption.setRelateControl(RelateControlModel.copy(user.getRelateControl()));
        // Not part of the exposed fields, so it has to be carried over explicitly or the copy
        // would lose it.
        newOption.commentAble = user.isCommentAble();
        newOption.setWck(user.isWck());

        return newOption;
    }

    /**
     * Same as copy, except that each direct child and item gets "-" plus the index appended to its
     * id. For example, child "amount" under index 2 becomes "amount-2". This keeps the copies
     * distinct from the template under id-based equals. The node's own id and anything below the
     * first level are left unchanged.
     */
    public static ApprovalOptionsModel copyForIndex(ApprovalOptionsModel user, int parentOptionModelIndex) {
        if (user == null) {
            return null;
        }
        ApprovalOptionsModel newOption = new ApprovalOptionsModel();
        newOption.setId(user.getId());
        newOption.setKey(user.getKey());
        newOption.setName(user.name);
        newOption.setType(user.type);
        newOption.setVersion(user.getVersion());
        newOption.setAmount(user.getAmount());
        newOption.setValue(user.getValue());
        newOption.setDate(user.date);
        newOption.setWeight(user.getWeight());
        // set ApprovalOptionsModel children
        List<ApprovalOptionsModel> newChildren = new ArrayList<>();
        if (user.getChildren() != null && user.getChildren().size() > 0) {
            for (ApprovalOptionsModel child : user.getChildren()) {
                //---这里给子表的id加父表添加的位置---//
                ApprovalOptionsModel approvalOptionsModel = copy(child);
                // copy(child) is never null here only if the list holds no null entries, since
                // copy returns null for null input.
                approvalOptionsModel.setId(approvalOptionsModel.getId() + "-" + parentOptionModelIndex);
                //---这里到此结束---//
                newChildren.add(approvalOptionsModel);
            }
        }
        newOption.setChildren(newChildren);
        // set Map of properties
        Map<String, Object> newPropertyMap = new LinkedHashMap<>();
        if (user.getProperties() != null && user.getProperties().size() > 0) {
            for (Map.Entry<String, Object> entry : user.getProperties().entrySet()) {
                newPropertyMap.put(entry.getKey(), entry.getValue());
            }
        }
        newOption.setProperties(newPropertyMap);
        // set List of ApprovalOptionsModel
        List<ApprovalOptionsModel> newItems = new ArrayList<>();
        if (user.getItems() != null && user.getItems().size() > 0) {
            for (ApprovalOptionsModel aOModel : user.getItems()) {
                //---这里给子表的id加父表添加的位置---//
                ApprovalOptionsModel itemCopy = copy(aOModel);
                // The same suffix rule as the children loop, applied to items.
                itemCopy.setId(itemCopy.getId() + "-" + parentOptionModelIndex);
                //---这里到此结束---//
                newItems.add(itemCopy);
            }
        }
        newOption.setItems(newItems);
        // set others
        newOption.viewable = user.viewable;
        newOption.editable = user.editable;
        newOption.passThrough = user.passThrough;
        newOption.setRelate(RelateModel.copy(user.getRelate()));
        newOption.setRelateControl(RelateControlModel.copy(user.getRelateControl()));
        newOption.commentAble = user.isCommentAble();
        newOption.setWck(user.isWck());
        return newOption;
    }

    /**
     * Reads only id, key, version, name, type, amount, weight and properties. Other keys in the
     * map are ignored. A value under one of the text keys that is not a String raises
     * ClassCastException, because the casts are unchecked.
     */
    private static ApprovalOptionsModel getModelFromMap(Map<String, Object> map) {
        ApprovalOptionsModel optionsModel = new ApprovalOptionsModel();
        if (map.containsKey("id")) {
            optionsModel.setId((String) map.get("id"));
        }
        if (map.containsKey("key")) {
            optionsModel.setKey((String) map.get(("key")));
        }
        if (map.containsKey("version")) {
            optionsModel.setVersion((String) map.get("version"));
        }
        if (map.containsKey("name")) {
            optionsModel.setName((String) map.get("name"));
        }
        if (map.containsKey("type")) {
            optionsModel.setType((String) map.get("type"));
        }
        if (map.containsKey("amount")) {
            optionsModel.setAmount((String) map.get("amount"));
        }
        if (map.containsKey("weight")) {
            optionsModel.setWeight((String) map.get("weight"));
        }
        if (map.containsKey("properties")) {
            // A properties entry that is not a map is ignored rather than rejected, which leaves
            // the node's properties null.
            if (map.get("properties") instanceof Map) {
                Map<?, Object> config = (Map<?, Object>) map.get("properties");
                Map<String, Object> properties = new LinkedHashMap<>();
                for (Map.Entry<?, Object> entry : config.entrySet()) {
                    // Keys that are not strings are dropped, because the model's properties map is
                    // typed by String keys.
                    if (entry.getKey() instanceof String) {
                        properties.put((String) entry.getKey(), entry.getValue());
                    }
                }
                optionsModel.setProperties(properties);
            }
        }
        return optionsModel;
    }

    /**
     * Only a real Boolean counts. The string "true" or the number 1 falls back to def.
     */
    private boolean propertiesBoolean(String key, boolean def) {
        if (properties == null) {
            return def;
        }
        if (properties.containsKey(key)) {
            Object object = properties.get(key);
            if (object instanceof Boolean) {
                return (boolean) object;
            }
        }
        return def;
    }

    /**
     * Only string values are parsed: "12" gives 12, while "abc", a missing key or a stored Integer
     * all give 0.
     */
    private int propertiesInteger(String key) {
        if (properties == null) {
            return 0;
        }
        if (properties.containsKey(key)) {
            Object object = properties.get(key);
            if (object instanceof String) {
                try {
                    return Integer.valueOf((String)object);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns an empty string rather than null for a missing map, missing key or non-string value,
     * so callers can test with isEmpty.
     */
    private String propertiesString(String key) {
        if (properties == null) {
            return "";
        }
        if (properties.containsKey(key)) {
            Object object = properties.get(key);
            if (object instanceof String) {
                return (String) object;
            }
        }
        return "";
    }

    /**
     * Non-string elements are skipped, so ["a", 3, "b"] gives ["a", "b"]. The returned list is
     * always a new list, never null.
     */
    private List<String> propertiesStringArray(String key) {
        List<String> strings = new LinkedList<>();
        if (properties == null) {
            return strings;
        }
        if (properties.containsKey(key)) {
            Object object = properties.get(key);
            if (object instanceof List<?>) {
                for (Object element : (List<?>) object) {
                    if (element instanceof String) {
                        strings.add((String) element);
                    }
                }
            }
        }
        return strings;
    }

    /**
     * Identity is the id alone, so two nodes with equal ids are equal whatever their names, values
     * or properties. Two nodes with null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApprovalOptionsModel that = (ApprovalOptionsModel) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    /**
     * Kept consistent with equals by hashing only the id; null ids hash to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Returns null when children is null or empty, and when index is at or past the end.
     */
    public ApprovalOptionsModel getChildByIndex(int index) {
        if (CollectionUtils.isEmpty(children)) {
            return null;
        }
        if (index >= children.size()) {
            return null;
        }
        return children.get(index);
    }

    public List<ApprovalOptionsModel> getChildren() {
        return children;
    }

    public boolean isCommentAble() {
        return commentAble;
    }

    public String getId() {
        return id;
    }

    public List<ApprovalOptionsModel> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    /**
     * A non-empty displayName property takes precedence over the name field. Without one, this
     * returns name as stored, which may be null.
     */
    public String getName() {
        String displayName = propertiesDisplayName();
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public RelateModel getRelate() {
        return relate;
    }

    public RelateControlModel getRelateControl() {
        return relateControl;
    }

    public RelateModel getRelateModel() {
        return relate;
    }

    /**
     * Falls back to the externalType property only when the type field is null. Because
     * propertiesString yields "" when absent, this never returns null.
     */
    public String getType() {
        return this.type == null ? propertiesExternalType() : this.type;
    }

    public Object getValue() {
        return value;
    }

    public String getVersion() {
        return version;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isWck() {
        return isWck;
    }

    public String propertiesAccuracy() {
        return propertiesString("accuracy");
    }

    /**
     * Always returns a new Actions, empty when there is no actions map. Keys map as url to tag, id
     * to label, params to options and toKeys to keys.
     */
    public Actions propertiesActions() {
        Actions actions = new Actions();
        if (properties == null) {
            return actions;
        }
        if (!properties.containsKey("actions") || !(properties.get("actions") instanceof Map)) {
            return actions;
        }

        Map<?, ?> actionsMap = (Map<?, ?>) properties.get("actions");
        // A value of the wrong type ends the filling at that key, and the actions gathered so far
        // are returned unchanged.
        try {
            if (actionsMap.containsKey("url")) {
                actions.setTag((String) actionsMap.get("url"));
            }
            if (actionsMap.containsKey("id")) {
                actions.setLabel((String) actionsMap.get("id"));
            }
            if (actionsMap.containsKey("params")) {
                actions.addOptions((List) actionsMap.get("params"));
            }
            if (actionsMap.containsKey("toKeys")) {
                actions.addKeys((List) actionsMap.get("toKeys"));
            }
        } catch (ClassCastException e) {
        }
        return actions;
    }

    /**
     * The stored flag is forbidAdd, so this inverts it: a missing flag means adding is allowed.
     */
    public boolean propertiesAddable() {
        return !propertiesBoolean("forbidAdd", false);
    }

    public boolean propertiesAssetControl() {
        return propertiesBoolean("wbg_asset_out", false);
    }

    public int propertiesBackfileType() {
        return propertiesInteger("backfileType");
    }

    public boolean propertiesCheckRole() {
        return propertiesBoolean("hasCheckRole", false);
    }

    public String propertiesCheckRoleKey() {
        return propertiesString("checkRoleKey");
    }

    /**
     * Each list element is turned into a node through getModelFromMap, so every element must be a
     * map; a non-map element raises ClassCastException from the cast in the loop.
     */
    public List<ApprovalOptionsModel> propertiesChildren() {
        List<ApprovalOptionsModel> children = new ArrayList<>();
        if (properties == null) {
            return children;
        }
        if (!properties.containsKey("children") || !(properties.get("children") instanceof List<?>)) {
            return children;
        }

        List<?> childRef;
        try {
            childRef = (List<?>) properties.get("children");
        } catch (ClassCastException e) {
            childRef = new ArrayList<>();
        }
        for (Object object : childRef) {
            children.add(getModelFromMap((Map<String, Object>) object));
        }
        return children;
    }

    public boolean propertiesCreateSubformNum() {
        return propertiesBoolean("createSubformNum", false);
    }

    public boolean propertiesDeclare() {
        return propertiesBoolean("declare", false);
    }

    /*默认选择范围, 是否只保留人员、部门和群组*/
    public List<Long> propertiesDefaultScope(boolean includePerson) {
        // Behaviour splits on how the data is missing: a null properties map gives an empty list,
        // but a missing or non-list defaultScope gives null, so callers must handle both.
        List<Long> scopeIds = new ArrayList<>();
        if (properties == null) {
            return scopeIds;
        }
        if (!properties.containsKey("defaultScope") || !(properties.get("defaultScope") instanceof List<?>)) {
            return null;
        }
        // Only string entries are read, each converted through StringUtils.toLong and boxed.
        for (Object id : (List<?>) properties.get("defaultScope")) {
            if (id instanceof String) {
                scopeIds.add(Long.valueOf(StringUtils.toLong((String) id)));
            }
        }
        // With includePerson false, every parsed id is returned without looking anything up.
        if (!includePerson) {
            return scopeIds;
        }
        List<Long> onlyPerson = new ArrayList<>();
        for (long id : scopeIds) {
            // Each id is looked up in ContactDoc. Only ids whose contact is a UserObj, DepartObj
            // or GroupObj are kept, and order is preserved.
            Contact contact = ContactDoc.getInstance().getContact(id);
            if (contact instanceof UserObj || contact instanceof DepartObj || contact instanceof GroupObj) {
                onlyPerson.add(id);
            }
        }
        return onlyPerson;
    }

    public String propertiesDefaultValue() {
        return propertiesString("defaultValue");
    }

    public boolean propertiesDeletable() {
        return !propertiesBoolean("forbidDelete", false);
    }

    public String propertiesDisplayName() {
        return propertiesString("displayName");
    }

    /**
     * Defaults to true, unlike most boolean readers here: editing is allowed unless the editable
     * property is explicitly false.
     */
    public boolean propertiesEditable() {
        return propertiesBoolean("editable", true);
    }

    public boolean propertiesEnabled() {
        return propertiesBoolean("enabled", false);
    }

    /**
     * Each entry's fromId becomes the action name and its action map becomes the params. A missing
     * executionActions key gives an empty list.
     */
    public List<ExecutionAction> propertiesExecutionActions() {
        List<ExecutionAction> actions = new ArrayList<>();
        if (properties == null) {
            return actions;
        }
        if (!properties.containsKey("executionActions")) {
            return actions;
        }

        // If the value or any element has the wrong type, the loop stops and the actions added
        // before that element are returned.
        try {
            List<?> childRef = (List<?>) properties.get("executionActions");
            for (Object object : childRef) {
                Map<?, ?> execution = (Map<?, ?>) object;
                ExecutionAction action = new ExecutionAction();
                if (execution.containsKey("fromId")) {
                    action.setName((String) execution.get("fromId"));
                }
                if (execution.containsKey("action")) {
                    action.setParams((Map) execution.get("action"));
                }
                actions.add(action);
            }
        } catch (ClassCastException e) {
        }
        return actions;
    }

    public List<String> propertiesExp() {
        return propertiesStringArray("exp");
    }

    public String propertiesExternalType() {
        return propertiesString("externalType");
    }

    public String propertiesFieldName() {
        return propertiesString("fieldName");
    }

    /**
     * Reads the flag stored by setPropertiesForbidden under FORBIDDEN_KEY.
     */
    public boolean propertiesForbidden() {
        return propertiesBoolean(FORBIDDEN_KEY, false);
    }

    /**
     * Reads the key "fromHand" and defaults to true when it is missing or not a Boolean.
     */
    public boolean propertiesFormHand() {
        return propertiesBoolean("fromHand", true);
    }

    /*公式计算*/
    public String propertiesFormula() {
        return propertiesString("formula");
    }

    /*公式计算字段*/
    public String propertiesFormulaKey() {
        return propertiesString("formulaKey");
    }

    /*公式多算*/
    public List<String> propertiesFormulaMore() {
        // Collects the pos strings from a list of maps. Entries that are not maps, or whose pos is
        // missing or not a string, are skipped.
        List<String> poses = new ArrayList<>();
        if (properties == null) {
            return poses;
        }
        if (!properties.containsKey("formulaMore") || !(properties.get("formulaMore") instanceof List<?>)) {
            return poses;
        }
        for (Object formula : (List<?>) properties.get("formulaMore")) {
            if (!(formula instanceof Map<?, ?>)) {
                continue;
            }
            Map<?, ?> entry = (Map<?, ?>) formula;
            if (entry.containsKey("pos") && entry.get("pos") instanceof String) {
                poses.add((String) entry.get("pos"));
            }
        }
        return poses;
    }

    public String propertiesFormulaMoreName() {
        return propertiesString("inFormulaMoreName");
    }

    /**
     * Builds a fresh FIFO queue of the string tokens under rpn, in list order, so a consumer can
     * poll them one by one. Non-string tokens are skipped.
     */
    public LinkedBlockingQueue<String> propertiesFuncFormula() {
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        if (properties == null) {
            return queue;
        }
        if (properties.containsKey("rpn")) {
            Object object = properties.get("rpn");
            if (object instanceof List<?>) {
                for (Object ele : (List<?>) object) {
                    if (ele instanceof String) {
                        queue.offer((String) ele);
                    }
                }
            }
        }
        return queue;
    }

    public boolean propertiesInFormulaMore() {
        return propertiesBoolean("inFormulaMore", false);
    }

    public boolean propertiesInformula() {
        return propertiesBoolean("inFormula", false);
    }

    public boolean propertiesIsAmount() {
        return propertiesBoolean("isAmount", false);
    }

    public boolean propertiesIsThousandth() {
        return propertiesBoolean("isThousandth", false);
    }

    public boolean propertiesIscaserequired() {
        return propertiesBoolean("isCaseRequired", false);
    }

    /**
     * Accepts two shapes for items: a JSON text holding a list of strings, or a list of maps. A
     * missing key or any other shape gives an empty list.
     */
    public List<ElementPropertyItem> propertiesItems() {
        List<ElementPropertyItem> elements = new ArrayList<>();
        if (properties == null) {
            return elements;
        }
        if (properties.containsKey("items")) {
            Object object = properties.get("items");
            // The string form is decoded through Convert.fromJson with a List<String> TypeToken,
            // and each string becomes one ElementPropertyItem. A null decode result leaves the
            // list empty.
            if (object instanceof String) {
                String item = (String) object;
                List<String> stringItems = (List<String>) Convert.fromJson(item, new TypeToken<List<String>>() {
                }.getType());
                if (stringItems != null) {
                    elements = new ArrayList<>();
                    for (String s : stringItems) {
                        elements.add(new ElementPropertyItem(s));
                    }
                }
            } else if (object instanceof List<?>) {
                // List entries that are not maps are skipped. For map entries, nothing here
                // catches a cast failure, so each field value has to match the type it is cast to.
                for (Object ele : (List<?>) object) {
                    if (ele instanceof Map<?, ?>) {
                        Map<?, ?> items = (Map<?, ?>) ele;
                        ElementPropertyItem element = new ElementPropertyItem();
                        // addInput and selected must be Booleans, and value, addInputText and
                        // hrmLeaveType must be strings; hrmLeaveType is then converted with
                        // StringUtils.toInt.
                        if (items.containsKey("addInput")) {
                            element.setEdit((Boolean) items.get("addInput"));
                        }
                        if (items.containsKey("selected")) {
                            element.setSelected((Boolean) items.get("selected"));
                        }
                        if (items.containsKey("value")) {
                            element.setValue((String) items.get("value"));
                        }
                        if (items.containsKey("addInputText")) {
                            element.setAddInputText((String) items.get("addInputText"));
                        }
                        if (items.containsKey("hrmLeaveType")) {
                            element.setHrmLeaveType(StringUtils.toInt((String) items.get("hrmLeaveType")));
                        }
                        elements.add(element);
                    }
                }
            }
        }
        return elements;
    }

    public String propertiesLabel1() {
        return propertiesString("label1");
    }

    public String propertiesLabel2() {
        return propertiesString("label2");
    }

    public boolean propertiesManualAdd() {
        return propertiesBoolean("handAdd", false);
    }

    public boolean propertiesNeedDefaultValue() {
        return propertiesBoolean("needDefaultValue", false);
    }

    public String propertiesPlaceholder() {
        return propertiesString("placeholder");
    }

    /**
     * Joins the string elements of the position list with commas after passing each through
     * StringUtils.toInt. A missing or non-list value gives "".
     */
    public String propertiesPosition() {
        StringBuilder sb = new StringBuilder();
        if (properties == null) {
            return "";
        }
        if (properties.containsKey("position")) {
            Object object = properties.get("position");
            if (object instanceof List<?>) {
                for (Object element : (List<?>) object) {
                    if (element instanceof String) {
                        try {
                            sb.append(StringUtils.toInt((String) element));
                        } catch (NumberFormatException e) {
                            sb.append("");
                        }
                        sb.append(",");
                    }
                }
                // Every appended element is followed by a comma, so the last one is cut off here.
                // Two elements give "a,b," and end as "a,b". With no string elements the builder
                // is empty and the result is "".
                String string = "";
                if (sb.toString().endsWith(",") && sb.length() > 1) {
                    string = sb.substring(0, sb.length() - 1);
                }
                return string;
            }
        }
        return "";
    }

    public boolean propertiesReadOnly() {
        return propertiesBoolean("readonly", false);
    }

    public boolean propertiesReasonHidden() {
        return propertiesBoolean("reasonHidden", false);
    }

    /**
     * Same key as the no-argument overload, but the caller chooses the fallback instead of false.
     */
    public boolean propertiesReasonHidden(boolean defaultValue) {
        return propertiesBoolean("reasonHidden", defaultValue);
    }

    /**
     * Flattens each entry of the form key plus elementKey list into one pair per element. For
     * example, key "a" with elementKey ["x","y"] gives (a,x) and (a,y).
     */
    public List<Pair<String, String>> propertiesRelationControlEle() {
        List<Pair<String, String>> values = new LinkedList<>();
        if (properties == null) {
            return values;
        }
        if (properties.containsKey("relationControlElements")) {
            try {
                List<?> relationControl = (List<?>) properties.get("relationControlElements");
                for (Object object : relationControl) {
                    Map<?, ?> controlItem = (Map<?, ?>) object;
                    // An entry without both key and elementKey adds nothing. A value of the wrong
                    // type stops the whole scan, keeping the pairs found so far.
                    if (controlItem.containsKey("key") && controlItem.containsKey("elementKey")) {
                        String key = (String) controlItem.get("key");
                        List<String> keys = (List<String>) controlItem.get("elementKey");
                        for (String elementKey : keys) {
                            // Pairs with an empty or null key, or an empty element key, are
                            // dropped one at a time.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(elementKey)) {
                                values.add(new Pair<>(key, elementKey));
                            }
                        }
                    }
                }
            } catch (ClassCastException e) {
            }
        }
        return values;
    }

    public List<String> propertiesRelationEleOpenKey() {
        return propertiesStringArray("relationEleOpenKey");
    }

    public List<String> propertiesRelationEleOpenSubKey() {
        return propertiesStringArray("relationEleOpenSubKey");
    }

    public List<String> propertiesRelationKeys() {
        return propertiesStringArray("relationKey");
    }

    public List<String> propertiesRelationMainKeys() {
        return propertiesStringArray("relationMainKey");
    }

    public boolean propertiesRelationNc() {
        return propertiesBoolean("relationNc", false);
    }

    /**
     * Accepts the id as a string or as an Integer. A missing map, missing key, unparsable string
     * or any other type all give 71.
     */
    public int propertiesRelationNcId() {
        if (properties == null) {
            return 71;
        }
        if (properties.containsKey("relationNcId")) {
            Object object = properties.get("relationNcId");
            if (object instanceof String) {
                try {
                    return Integer.valueOf((String) object);
                } catch (NumberFormatException e) {
                    return 71;
                }
            } else if (object instanceof Integer) {
                return (int) object;
            }
        }
        return 71;
    }

    public List<String> propertiesRelationOpenPosition() {
        return propertiesStringArray("relationOpenPosition");
    }

    public List<String> propertiesRelationPosition() {
        return propertiesStringArray("relationPosition");
    }

    public List<String> propertiesRelationType() {
        return propertiesStringArray("relationType");
    }

    public boolean propertiesRequird() {
        return propertiesBoolean("required", false);
    }

    public int propertiesRowNumber() {
        return propertiesInteger("rowno");
    }

    /**
     * True only when selectWay is exactly the string "tree"; any other value or type gives false.
     */
    public boolean propertiesSelectByTree() {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey("selectWay")) {
            Object object = properties.get("selectWay");
            if (object instanceof String) {
                return "tree".equals((String) object);
            }
        }
        return false;
    }

    public String propertiesSelectType() {
        return propertiesString("selectType");
    }

    public String propertiesSubformFormulaName() {
        return propertiesString("subformFormulaName");
    }

    public String propertiesTenantId() {
        return propertiesString("tenantId");
    }

    public String propertiesUnit() {
        return propertiesString("unit");
    }

    public String propertiesValue() {
        return propertiesString("value");
    }

    /**
     * Reads the weight field, not the properties map, and converts it with StringUtils.toInt.
     */
    public int propertiesWeight() {
        return StringUtils.toInt(weight);
    }

    /**
     * Stores the inverse flag forbidAdd so that propertiesAddable reads it back. With a null
     * properties map the call does nothing, and propertiesAddable keeps returning true.
     */
    public void setAddable(boolean addable) {
        if (properties != null) {
            properties.put("forbidAdd", !addable);
        }
    }

    public ApprovalOptionsModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public ApprovalOptionsModel setChildren(List<ApprovalOptionsModel> children) {
        this.children = children;
        return this;
    }

    /**
     * Like the other flag setters, this is silently ignored while properties is null.
     */
    public void setCreateSubformNum(boolean createSubformNum) {
        if (properties != null) {
            properties.put("createSubformNum", createSubformNum);
        }
    }

    public ApprovalOptionsModel setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * Stores the inverse as forbidDelete, which propertiesDeletable inverts again when reading.
     */
    public void setDeletable(boolean deletable) {
        if (properties != null) {
            properties.put("forbidDelete", !deletable);
        }
    }

    public ApprovalOptionsModel setId(String id) {
        this.id = id;
        return this;
    }

    public ApprovalOptionsModel setItems(List<ApprovalOptionsModel> items) {
        this.items = items;
        return this;
    }

    public ApprovalOptionsModel setKey(String key) {
        this.key = key;
        return this;
    }

    public ApprovalOptionsModel setName(String name) {
        this.name = name;
        return this;
    }

    public ApprovalOptionsModel setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return this;
    }

    /**
     * Writes the same key that propertiesForbidden reads, so the two stay paired.
     */
    public void setPropertiesForbidden(boolean forbidden) {
        if (properties != null) {
            properties.put(FORBIDDEN_KEY, forbidden);
        }
    }

    /**
     * Writes the readonly key read by propertiesReadOnly, only when a properties map exists.
     */
    public void setReadonly(boolean readonly) {
        if (properties != null) {
            properties.put("readonly", readonly);
        }
    }

    public void setRelate(RelateModel relate) {
        this.relate = relate;
    }

    public void setRelateControl(RelateControlModel relateControl) {
        this.relateControl = relateControl;
    }

    public ApprovalOptionsModel setType(String type) {
        this.type = type;
        return this;
    }

    public ApprovalOptionsModel setValue(Object value) {
        this.value = value;
        return this;
    }

    public ApprovalOptionsModel setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Not exposed to Gson serialization, so the flag set here is carried on only by copy,
     * copyForIndex or Java serialization.
     */
    public void setWck(boolean wck) {
        isWck = wck;
    }

    public ApprovalOptionsModel setWeight(String weight) {
        this.weight = weight;
        return this;
    }
}
