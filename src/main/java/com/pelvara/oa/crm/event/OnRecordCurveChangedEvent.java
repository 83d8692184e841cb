/*
 * Serializable payload carrying a year and a month, four lists of statistics items and a list of
 * contact models. The constructor copies each non-null, non-empty argument into its own freshly
 * created ArrayList. As a result, every list field is non-null and stays empty when its argument
 * is null or empty. The fields are separate lists from the callers' lists, so later additions to
 * those lists do not show up here.
 */
package com.pelvara.oa.crm.event;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnRecordCurveChangedEvent implements Serializable {
    public int month;
    public int year;
    public ArrayList<StatisticsItem> normalItems = new ArrayList<>();
    public ArrayList<StatisticsItem> outdoorItems = new ArrayList<>();
    public ArrayList<StatisticsItem> reportItems = new ArrayList<>();
    public ArrayList<StatisticsItem> taskItems = new ArrayList<>();
    public ArrayList<ContactsModel> contactsModels = new ArrayList<>();

    public OnRecordCurveChangedEvent(int year, int month,
                                     List<StatisticsItem> normalList,
                                     List<StatisticsItem> outdoorList,
                                     List<StatisticsItem> contactList,
                                     List<StatisticsItem> opptyList,
                                     List<ContactsModel> models) {
        this.year = year;
        this.month = month;
        if (normalList != null && !normalList.isEmpty()) {
            normalItems.addAll(normalList);
        }

        if (outdoorList != null && !outdoorList.isEmpty()) {
            outdoorItems.addAll(outdoorList);
        }

        // Arguments map by position, not by name: the third list fills reportItems and the fourth
        // fills taskItems.
        if (contactList != null && !contactList.isEmpty()) {
            reportItems.addAll(contactList);
        }

        if (opptyList != null && !opptyList.isEmpty()) {
            taskItems.addAll(opptyList);
        }

        if (models != null && !models.isEmpty()) {
            contactsModels.addAll(models);
        }
    }
}
