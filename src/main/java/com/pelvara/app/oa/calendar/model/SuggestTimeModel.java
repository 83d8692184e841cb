/*
 * Holds busy-time data for a set of users and answers whether a proposed start-to-end range is
 * free. parseResponse builds the model from a server response: Convert fills the plain fields, and
 * busyQuarterMap is walked by hand into data, keyed first by day start and then by slot number,
 * with each slot listing strings from the response. checkSuggest then reads data day by day, using
 * checkConflict to scan slot ranges within one day, and returns a status code.
 */
package com.pelvara.app.oa.calendar.model;

import android.text.TextUtils;

import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestTimeModel implements Serializable {


    /**
     * 时间
     */
    public HashMap<Long, HashMap<Integer, List<String>>> data;
    /**
     * 包含用户列表
     */
    public List<String> refUsers;
    /**
     * 参会人员信息
     */
    public List<UserMeta> refUsersInfo;

    private static final long serialVersionUID = 8154761516415028624L;

    /**
     * Returns true at the first slot in [start, mainEventCount) whose list is non-empty. An empty
     * range, such as start equal to the end, gives false. Every slot number in the range must be a
     * key in timeMap, or get returns null and size() throws.
     */
    private static boolean checkConflict(int start, int mainEventCount, HashMap<Integer, List<String>> timeMap) {
        boolean isConflict = false;
        for (int i = start; i < mainEventCount; i++) {
            int slotCount = timeMap.get(i).size();
            if (slotCount > 0) {
                isConflict = true;
                break;
            }
        }
        return isConflict;
    }

    /**
     * 检查用户是否有时间冲突
     * 返回 18 表示冲突，19 表示可用，20 表示缺少当天数据
     */
    public static int checkSuggest(SuggestTimeModel model, long startTime, long endTime) {
        // Both ends are reduced to the start of their day so they match the day keys stored in
        // data. model.data must already be set, for example by parseResponse.
        long startDay = ScheduleUtil.startOfDay(startTime);
        long endDay = ScheduleUtil.startOfDay(endTime);
        // 开始和结束不在同一天
        if (endDay > startDay) {
            // 先查询第一天
            HashMap<Integer, List<String>> sMap = model.data.get(startDay);
            if (sMap == null) {
                return 20;
            } else {
                // 判断中间是否有时间被占用
                int startTimeS = ScheduleUtil.getFiveMinuteSlot(startTime);
                // The first day is scanned from the start slot up to the map's size. This treats
                // the size as one past the last slot, so it assumes slot keys run from 0 with no
                // gaps.
                int slot = sMap.size();
                boolean isConflict = checkConflict(startTimeS, slot, sMap);
                if (isConflict) {
                    return 18;
                } else {
                    // Whole days strictly between the first and last day are checked across all
                    // their slots. A day missing from data returns 20 before any later day is
                    // looked at.
                    long temp = startDay + ScheduleData.DAY_MILLS;
                    while (temp < endDay) {
                        HashMap<Integer, List<String>> tempM = model.data.get(temp);
                        if (tempM == null) {
                            return 20;
                        } else {
                            int start = 0;
                            int dayEndSlot = tempM.size();
                            boolean isC = checkConflict(start, dayEndSlot, tempM);
                            if (isC) {
                                return 18;
                            }
                        }
                        temp += ScheduleData.DAY_MILLS;
                    }
                    // 查询最后一天
                    HashMap<Integer, List<String>> tempM = model.data.get(temp);
                    if (tempM == null) {
                        return 20;
                    } else {
                        int endSlot = ScheduleUtil.getFiveMinuteSlot(endTime);
                        boolean isC = checkConflict(0, endSlot, tempM);
                        if (isC) {
                            return 18;
                        }
                    }

                    // 全部条件满足
                    return 19;
                }
            }
        } else {
            // 开始结束在同一天
            HashMap<Integer, List<String>> sMap = model.data.get(startDay);
            if (sMap == null) {
                return 20;
            } else {
                int startS = ScheduleUtil.getFiveMinuteSlot(startTime);
                int endS = ScheduleUtil.getFiveMinuteSlot(endTime);
                boolean isConflict = SuggestTimeModel.checkConflict(startS, endS, sMap);
                if (isConflict) {
                    return 18;
                } else {
                    return 19;
                }
            }
        }
    }

    /**
     * 整理时间数据
     */
    public static SuggestTimeModel parseResponse(JSONObject response) {
        try {
            if (response == null) {
                return null;
            }
            // Convert fills the fields that map directly from the response, and data is then
            // overwritten with the hand-built map below.
            SuggestTimeModel model = Convert.fromJson(response.toString(), SuggestTimeModel.class);

            HashMap<Long, HashMap<Integer, List<String>>> temp =
                    new HashMap<Long, HashMap<Integer, List<String>>>();
            // getJSONObject throws JSONException when busyQuarterMap is absent or is not an
            // object, and the catch turns that into a null result.
            JSONObject object = response.getJSONObject("busyQuarterMap");
            if (object != null) {
                Iterator<String> stringIterator = object.keys();
                while (stringIterator.hasNext()) {
                    String firstKey = stringIterator.next();
                    HashMap<Integer, List<String>> secondMap = new HashMap<Integer, List<String>>();

                    if (firstKey != null && !TextUtils.isEmpty(firstKey)) {
                        JSONObject timeRangeObject;
                        if (object.has(firstKey)) {
                            timeRangeObject = object.getJSONObject(firstKey);

                            Iterator<String> secondIt = timeRangeObject.keys();
                            while (secondIt.hasNext()) {
                                String secondKey = secondIt.next();
                                if (secondKey != null && !TextUtils.isEmpty(secondKey)) {
                                    JSONArray timeSlotArray;
                                    if (timeRangeObject.has(secondKey)) {
                                        timeSlotArray = timeRangeObject.getJSONArray(secondKey);
                                    } else {
                                        timeSlotArray = null;
                                    }
                                    if (timeSlotArray != null) {
                                        List<String> slotContainer = new ArrayList<>();
                                        for (int i = 0; i < timeSlotArray.length(); i++) {
                                            String mUserId = timeSlotArray.getString(i);
                                            slotContainer.add(mUserId);
                                        }
                                        // Slot and day keys are parsed with Integer.valueOf and
                                        // Long.valueOf. A non-numeric key throws
                                        // NumberFormatException, which the JSONException catch
                                        // does not handle, so it reaches the caller.
                                        secondMap.put(Integer.valueOf(secondKey), slotContainer);
                                    }
                                }
                            }
                        }
                        // A day is stored even when none of its slots held an array, leaving an
                        // empty map. A later checkConflict with a non-empty range on that day then
                        // throws.
                        temp.put(Long.valueOf(firstKey), secondMap);
                    }
                }
            }
            model.data = temp;
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
