/*
 * Bundles a year, a month and two lists of statistics items into one payload. The constructor
 * copies each non-null, non-empty argument into its own freshly created list, so both list fields
 * are never null and stay empty for null or empty input.
 */
package com.pelvara.oa.crm.event;

import com.pelvara.oa.model.CrmModel.StatisticsItem;

import java.util.ArrayList;
import java.util.List;

public class OnCcCurveChangedEvent {
    public int month;
    public int year;
    public ArrayList<StatisticsItem> customerCurves = new ArrayList<>();
    public ArrayList<StatisticsItem> contactCurves = new ArrayList<>();

    public OnCcCurveChangedEvent(int year, int month, List<StatisticsItem> customerList, List<StatisticsItem> contactList) {
        this.year = year;
        this.month = month;
        if (customerList != null && !customerList.isEmpty()) {
            customerCurves.addAll(customerList);
        }

        if (contactList != null && !contactList.isEmpty()) {
            contactCurves.addAll(contactList);
        }
    }
}
