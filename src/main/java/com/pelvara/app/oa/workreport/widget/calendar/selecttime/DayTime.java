/*
 * Keeps the days picked in a calendar, grouped in lists under a key that the inherited getKey
 * builds from year and month. toggle adds a day or removes the stored one with the same label, and
 * adds nothing once fourteen days are held across all groups. getSelected and getAllSelected
 * return one group or the live map itself.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayTime extends ISelectTime<DayInfo> {

    private Map<String, List<DayInfo>> dayGroups = new HashMap<String, List<DayInfo>>();

    @Override
    public Object getAllSelected() {
        return getDayGroups();
    }

    @Override
    public Object getSelected(int year, int month) {
        return getDays(year, month);
    }

    public Map<String, List<DayInfo>> getDayGroups()
    {
        return dayGroups;
    }

    public List<DayInfo> getDays(int year, int month)
    {
        return getDaysByKey(getKey(year,month));
    }

    public List<DayInfo> getDaysByKey(String key)
    {
        // Returns null for a month never toggled; a group emptied by toggling stays in the map as
        // an empty list.
        return this.dayGroups.get(key);
    }

    @Override
    public void toggle(DayInfo day) {
        boolean hasCurrent = false;
        // 确定key
        String key = getKey(day.getInfo().getYear(),day.getInfo().getMonth());
        List<DayInfo> dayGroup = getDaysByKey(key);
        if(dayGroup == null)
        {
            dayGroup = new ArrayList<DayInfo>();
            dayGroups.put(key, dayGroup);
        }

        // Days are matched by this label, not by object, so a new DayInfo for a stored date
        // removes the stored one.
        String lable = key + formatNumber(day.getInfo().getDay()) + "日";
        for(int i=0;i<dayGroup.size();++i)
        {
            DayInfo oldDay = dayGroup.get(i);
            if(oldDay.getLable().equals(lable))
            {
                hasCurrent = true;
                dayGroup.remove(i);
                break;
            }
        }

        // The count is taken after any removal, so deselecting at fourteen still works, while a
        // new day at fourteen only shows the toast.
        if (isLimitReached()) {
            App.showToast("最多可选择14天");
        } else if(!hasCurrent){
           day.setLable(lable);
            dayGroup.add(day);
        }
    }

    private boolean isLimitReached() {
        boolean isLimitReached = false;
        int totalCount = 0;
        for (Map.Entry<String, List<DayInfo>> entry : dayGroups.entrySet()) {
            totalCount += entry.getValue().size();
        }
        if (totalCount >= 14) {
            isLimitReached = true;
        }
        return isLimitReached;
    }

    @Override
    public void clear() {
        dayGroups.clear();
    }
}
