/*
 * Describes one custom form field with its current value and its option lists, and offers copy()
 * to duplicate it. The @Expose fields are the ones Gson serializes when limited to exposed fields;
 * hideRightArrow is not marked.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.Expose;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

@JsonSerializable
public class CrmCustomFieldModel implements Serializable {

    private static final long serialVersionUID = -1927803001491265069L;

    @Expose public int id;
    @Expose public int type;
    @Expose public String name;
    @Expose public String value;
    @Expose public int orderIndex;
    @Expose public int required;
    @Expose public OptionList optionList = new OptionList();

    public boolean hideRightArrow;

    @SuppressWarnings("unused")
    public class OptionList implements Serializable {
        private static final long serialVersionUID = -3154145300562770552L;
        @Expose public ArrayList<DictItem> optionItemList = new ArrayList<>();
        @Expose public ArrayList<DictItem> selectedItemList = new ArrayList<>();
    }

    /**
     * Copies the scalar fields into fresh option lists that hold the same DictItem objects, so
     * adding to or removing from the copy's lists leaves the source lists intact while the items
     * stay shared. hideRightArrow is not copied and stays false. A null optionList or inner list
     * gives empty lists. The new OptionList is created through this, so its enclosing instance is
     * the source model.
     */
    public CrmCustomFieldModel copy() {
        CrmCustomFieldModel model = new CrmCustomFieldModel();
        model.id = this.id;
        model.type = this.type;
        model.name = this.name;
        model.value = this.value;
        model.orderIndex = this.orderIndex;
        model.required = this.required;
        OptionList optionlist = new OptionList();
        if (this.optionList != null) {
            if (this.optionList.optionItemList != null) {
                optionlist.optionItemList.addAll(this.optionList.optionItemList);
            }
            if (this.optionList.selectedItemList != null) {
                optionlist.selectedItemList.addAll(this.optionList.selectedItemList);
            }
        }
        model.optionList = optionlist;
        return model;
    }
}
