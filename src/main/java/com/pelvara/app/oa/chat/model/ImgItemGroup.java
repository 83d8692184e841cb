/*
 * Sorts image items into one time-labelled group. setGroupTime picks a label and a half-open
 * [startTime, endTime) window from a sample time, inRange tests items against that window, and
 * addItem collects them. The window must be set before inRange is used: both bounds start at zero,
 * so until then no item matches.
 */
package com.pelvara.app.oa.chat.model;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.chat.util.TimeUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgItemGroup {
    private List<ImgItem> list;
    private String headName;
    private long startTime;
    private long endTime;

    public void addItem(@NonNull ImgItem item){
        if (list == null) list = new ArrayList<>();
        list.add(item);
    }

    @NonNull
    public List<ImgItem> getAllList() {
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public String getHeadName() {
        return headName;
    }

    /**
     * Start is inclusive and end exclusive. The week and month groups share the week-start
     * boundary, so an item at that instant lands only in the week group.
     */
    public boolean inRange(ImgItem item){
        if (item.time < endTime && item.time >= startTime)return true;
        return false;
    }

    public void resetAll(){
        if (list == null) return;
        for (ImgItem item : list){
            item.isSelected = false;
        }
    }

    /**
     * Checks the newest bucket first: anything from this week's start onward gets an open end of
     * Long.MAX_VALUE. Otherwise it tries the current month's days before this week, then the prior
     * month when this week began no later than the month did. Failing those, it uses the sample's
     * own calendar month.
     */
    public void setGroupTime(long currentTime){
        long dayStart = TimeUtils.getWeekStart(System.currentTimeMillis());
        if (dayStart <= currentTime){
            headName = "本周" ;
            startTime = dayStart;
            endTime = 9223372036854775807L;
            return;
        }
        long thisMonthStart = TimeUtils.getMonthStart(System.currentTimeMillis());
        long thisMonthEnd = thisMonthStart - 1;
        long lastMonthStart = TimeUtils.getMonthStart(thisMonthEnd);
        if (thisMonthStart < dayStart && thisMonthStart < currentTime){
            headName = "这个月";
            startTime = thisMonthStart;
            endTime = dayStart;
        }else if (thisMonthStart >= dayStart && lastMonthStart < currentTime){
            headName = DateUtils.format(currentTime, "yyyy年MM月");
            startTime = lastMonthStart;
            endTime = dayStart;
        }else {
            headName = DateUtils.format(currentTime, "yyyy年MM月");
            startTime = TimeUtils.getMonthStart(currentTime);
            endTime = TimeUtils.getMonthEnd(currentTime);
        }
    }
}
