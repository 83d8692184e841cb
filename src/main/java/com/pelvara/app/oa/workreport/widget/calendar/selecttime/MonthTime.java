/*
 * Keeps picked months grouped by year: the overridden getKey ignores its month argument, so every
 * month of a year shares one list. toggle labels the incoming month, then removes a stored month
 * with the same label or else appends the new one, with no cap on how many are held.
 * getSelected(year, month) therefore returns the whole year's list for any month.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthTime extends ISelectTime<MonthInfo> {

    private Map<String, List<MonthInfo>> monthGroups = new HashMap<String, List<MonthInfo>>();

    @Override
    public Object getAllSelected() {
        return getMonthGroups();
    }

    @Override
    public Object getSelected(int year, int month) {
        return getMonths(year, month);
    }

    public Map<String, List<MonthInfo>> getMonthGroups()
    {
        return monthGroups;
    }

    public List<MonthInfo> getMonths(int year, int month)
    {
        return getMonthsByKey(getKey(year,month));
    }

    public List<MonthInfo> getMonthsByKey(String key)
    {
        return this.monthGroups.get(key);
    }

    @Override
    public void toggle(MonthInfo month) {
        boolean hasCurrent = false;
        // 确定key
        String key = getKey(month.getInfo().getYear(),0);
        List<MonthInfo> monthInfo = getMonthsByKey(key);
        if(monthInfo == null)
        {
            monthInfo = new ArrayList<MonthInfo>();
            monthGroups.put(key, monthInfo);
        }

        // The month is held zero-based, so 0 is shown as 01 here. The label is set on the argument
        // before the search, so it is relabelled even when it is the one being removed.
        String lable = formatNumber(month.getInfo().getYear()) + "年" + formatNumber(month.getInfo().getMonth() + 1)+ "月";
        month.setLabel(lable);

        for(int i=0;i<monthInfo.size();++i)
        {
            MonthInfo oldDay = monthInfo.get(i);
            if(oldDay.getLabel().equals(lable))
            {
                hasCurrent = true;
                monthInfo.remove(i);
                break;
            }
        }

        if(!hasCurrent){
            monthInfo.add(month);
        }
    }

    @Override
    public void clear() {
        monthGroups.clear();
    }

    @Override
    protected String getKey(int year, int month) {
        return year+"年";
    }
}
