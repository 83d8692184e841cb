package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The field template of a contract type (api/project/contract/type/{id}): the default fields with
 * their visibility and whether they are required, and the type's custom fields.
 */
public class ContractFieldModel implements Serializable {

    private List<DefaultFieldsBean> defaultFields;
    private List<CustomFieldsBean> customFields;

    public List<DefaultFieldsBean> getDefaultFields() {
        return defaultFields;
    }

    public List<CustomFieldsBean> getCustomFields() {
        return customFields;
    }

    /**
     * A built-in contract field, named by its key (name, number, amount ...). status 0 shows it;
     * required 1 makes it compulsory.
     */
    public static class DefaultFieldsBean implements Serializable {
        private String name;
        private String value;
        private int required;
        private int status;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public int getRequired() {
            return required;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * A custom field of a contract with its value. type 1 is text (valueStr), 2 an amount
     * (valueDou), 3 a date (valueDate, edited as customDate), 4 a single choice (valueSingle) and 5
     * a multiple choice (valueList). The template sends the field's id as customFieldId; status
     * "1" hides the field.
     */
    public static class CustomFieldsBean implements Serializable {
        private String id;
        private String customFieldId;
        private String name;
        private int type;
        private int required;
        private String status;
        private List<OptionsBean> options;
        public String fieldName;
        public String valueStr;
        public String valueDou;
        public String valueDate;
        public String valueSingle;
        public List<String> valueList = new ArrayList<>();
        public long customDate;
        public List<OptionsBean> selectedItems = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCustomFieldId() {
            return customFieldId;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public int getRequired() {
            return required;
        }

        public String getStatus() {
            return status;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }
    }
}
