/*
 * Holds one CRM view's id, name and field lists, and syncs each field model's required flag either
 * from a pre-loaded field set or from the view's own fieldId and required pairs.
 */
package com.pelvara.app.oa.crm.model;

import android.util.SparseIntArray;

import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class ViewModel implements Serializable {

    public int viewId;
    public String viewName;

    public List<CustomField> customField;
    public List<FieldRule> fieldRule;
    public List<CrmCustomFieldModel> customFieldList; //客户自定义字段列表

    public static final int ID_DEFAULT_VIEW = -1;
    public static final int ID_ALL_VIEW = -2;

    public class CustomField implements Serializable {
        public int fieldId;
        public int required;
    }

    public static void refreshViewModelRequired(CustomerPreModel preModel, ViewModel viewModel) {
        if (viewModel == null) {
            return;
        }

        // The all-fields view has its list replaced by a copy of preModel.customFieldView, so
        // preModel must be non-null only on this branch.
        if (viewModel.viewId == ID_ALL_VIEW) {
            viewModel.customFieldList = CollectionUtils.copyList(preModel.customFieldView);
        } else {
            List<CustomField> fieldList = viewModel.customField;
            List<CrmCustomFieldModel> fieldModelList = viewModel.customFieldList;
            if (fieldList != null && fieldModelList != null) {
                // If the sizes differ, no required flag is changed.
                if (fieldList.size() != fieldModelList.size()) {
                    return;
                }
                SparseIntArray array = new SparseIntArray();
                for (CustomField customField : fieldList) {
                    array.put(customField.fieldId, customField.required);
                }

                // An id missing from the map gets 0, which is the SparseIntArray default. If two
                // entries share a fieldId, the last put wins.
                for (CrmCustomFieldModel customFieldModel : fieldModelList) {
                    customFieldModel.required = array.get(customFieldModel.id);
                }
            }

        }
    }

}
