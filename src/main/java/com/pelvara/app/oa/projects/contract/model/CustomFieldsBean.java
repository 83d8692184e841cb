/*
 * Describes one custom form field in two parts. The definition is fieldId, fieldType, name, type,
 * options and display. The entry made for it is desc, value, valueList, mData, deleteField and the
 * allItems and selectedItems lists. clear() wipes only the entry so the definition can be reused,
 * and copy() builds a new bean from the current one. The item-list setters refill the bean's own
 * lists in place rather than adopting the caller's list.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomFieldsBean implements Serializable {
    private String fieldId;
    private int fieldType;
    private String name;
    private String type;
    public String desc;
    public String value;
    private List<OptionsBean> options;
    private boolean display;
    public List<String> valueList;
    public List<OptionsBean> allItems = new ArrayList<>();
    public List<OptionsBean> selectedItems = new ArrayList<>();
    public List<SupplierCustomer> mData;
    public int deleteField;

    /**
     * The two item lists are emptied, not replaced, so any other code holding a reference to them
     * sees them empty too.
     */
    public void clear() {
        desc = null;
        value = null;
        valueList = null;
        mData = null;
        deleteField = 0;
        if (ArrayUtils.isNotEmpty(selectedItems)) {
            selectedItems.clear();
        }
        if (ArrayUtils.isNotEmpty(allItems)) {
            allItems.clear();
        }
    }

    /**
     * options, valueList and mData are shared with the original by reference, while allItems and
     * selectedItems are refilled into the copy's own lists, so emptying the copy's item lists
     * leaves the original's intact. deleteField is not carried over and starts at 0.
     */
    public CustomFieldsBean copy() {
        CustomFieldsBean copyItem = new CustomFieldsBean();
        copyItem.fieldId = this.fieldId;
        copyItem.type = this.type;
        copyItem.fieldType = this.fieldType;
        copyItem.name = this.name;
        copyItem.desc = this.desc;
        copyItem.value = this.value;
        copyItem.display = this.display;
        copyItem.options = this.options;
        copyItem.valueList = this.valueList;
        copyItem.mData = this.mData;
        copyItem.setAllItems(this.allItems);
        copyItem.setSelectedItems(this.selectedItems);
        return copyItem;

    }

    public String getFieldId() {
        return fieldId;
    }

    public int getFieldType() {
        return fieldType;
    }

    public String getName() {
        return name;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public String getType() {
        return type;
    }

    public boolean isDisplay() {
        return display;
    }

    /**
     * Emptiness is judged on desc alone; a bean with a value or selected items but a null or empty
     * desc still counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(desc);
    }

    public void setAllItems(List<OptionsBean> allItems) {
        this.allItems.clear();
        CollectionUtils.addAll(this.allItems, allItems);
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public void setSelectedItems(List<OptionsBean> selectedItems) {
        this.selectedItems.clear();
        CollectionUtils.addAll(this.selectedItems, selectedItems);
    }

    public void setType(String type) {
        this.type = type;
    }

}
