/*
 * Keeps picked weeks grouped under a month key from the inherited getKey. A week spanning two
 * months is filed by its last day when its row position is below four, and by its first day
 * otherwise. toggle removes the week if its group holds it, else appends it; getSelected returns
 * that group or null.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.app.oa.workreport.widget.calendar.impl.ISelectTime;
import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekTime extends ISelectTime<WeekInfo> {

    private Map<String,List<WeekInfo>> weekGroups = new HashMap<String, List<WeekInfo>>();

    @Override
    public Object getAllSelected() {
        return getWeekGroups();
    }

    @Override
    public Object getSelected(int year, int month) {
        return getWeeks(year, month);
    }

    public Map<String, List<WeekInfo>> getWeekGroups()
    {
        return weekGroups;
    }

    public List<WeekInfo> getWeeks(int year, int month)
    {
        return getWeeksByKey(getKey(year, month));
    }

    public List<WeekInfo> getWeeksByKey(String key)
    {
        return this.weekGroups.get(key);
    }

    @Override
    public void toggle(WeekInfo week) {
        boolean hasCurrent = false;
        // 确定key
        String key ;
        // 位置小于4时根据最后一天确定key，否则根据第一天
        if(week.getPosition() < 4)
        {
            // Requires a full seven-day row, or get(6) throws.
            CalendarInfo last = week.getDays().get(6);
            key = getKey(last.getYear(),last.getMonth());
        }
        else
        {
            CalendarInfo first = week.getDays().get(0);
            key = getKey(first.getYear(),first.getMonth());
        }
        List<WeekInfo> weekGroup = getWeeksByKey(key);
        if(weekGroup == null)
        {
            weekGroup = new ArrayList<WeekInfo>();
            weekGroups.put(key, weekGroup);
        }

        // contains uses equals, which WeekInfo does not override, so only the same instance is
        // removed. The loop body runs at most once and never on an empty group.
        for(int i=0;i<weekGroup.size();++i)
        {
            if(weekGroup.contains(week))
            {
                weekGroup.remove(week);
                hasCurrent = true;
                break;
            }
        }
        if(!hasCurrent){
            weekGroup.add(week);
        }
    }

    @Override
    public void clear() {
        weekGroups.clear();
    }
}
