package com.pelvara.app.oa.crm.controller;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;

import java.util.List;

/**
 * Custom-field filter values: types 1, 4 and 7 hold a plain value, the others a selection of
 * options.
 */
public class CustomFieldUtils {

    /**
     * True when no field carries a value or a selected option; a null list is empty.
     */
    public static boolean isEmpty(List<CrmCustomFieldModel> fields) {
        if (fields == null) {
            return true;
        }
        for (CrmCustomFieldModel field : fields) {
            if (!TextUtils.isEmpty(field.value)) {
                return false;
            }
            if (field.optionList != null && field.optionList.selectedItemList != null
                    && !field.optionList.selectedItemList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every value and selection; the fields themselves stay in the list.
     */
    public static void clear(List<CrmCustomFieldModel> fields) {
        if (fields == null) {
            return;
        }
        for (CrmCustomFieldModel field : fields) {
            field.value = null;
            if (field.optionList != null && field.optionList.selectedItemList != null) {
                field.optionList.selectedItemList.clear();
            }
        }
    }
}
