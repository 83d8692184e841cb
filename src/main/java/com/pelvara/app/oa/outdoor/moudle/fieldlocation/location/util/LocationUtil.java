/*
 * Static helpers that convert vendor fixes to FieldLocation and process lists of FieldStay.
 * Coordinates are stored as the string ["lat","lng"]; the from-converters and formatCoordinate
 * write it, and parseCoordinate reads it back. filterStays drops type 0–2 points that have no end
 * time, then insertGapStays adds a type 0 gap entry wherever one stay ends before the next starts.
 * filterCoordinate keeps a parsed point only when the two vendors are compatible.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.model.FieldLocation;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Root;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.map.geolocation.TencentLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtil {

    /**
     * Matches the first ["lat","lng"] pair; the lazy groups stop at the first closing quote, so
     * each group holds one number string.
     */
    private static final Pattern coordinatePattern = Pattern.compile("\\[\"(.*?)\",\"(.*?)\"\\]");

    /**
     * Returns a new list with every input stay in order, plus a synthetic stay after stay i
     * whenever its end time is earlier than the start time of stay i+1. Example: A ends at 100 and
     * B starts at 160, giving [A, gap(100 to 160, num "0"), B]. Null input gives an empty list.
     */
    public static List<FieldStay> insertGapStays(List<FieldStay> destList){
        List<FieldStay> resultList = new ArrayList<>();
        if(destList!=null) {
            for (int i = 0; i < destList.size(); i++) {
                FieldStay fieldStay = destList.get(i);
                // The last stay has no successor, so it is added without a gap check.
                if(i < destList.size() - 1) {
                    resultList.add(fieldStay);
                    FieldStay nextFieldStay = destList.get(i+1);
                    String startTime = fieldStay.getEndTime();
                    String endTime = nextFieldStay.getStartTime();
                    if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                        long start = StringUtils.toLong(startTime);
                        long end = StringUtils.toLong(endTime);
                        if (start < end) {
                            FieldStay fieldStay1 = new FieldStay();
                            fieldStay1.setStartTime(fieldStay.getEndTime());
                            fieldStay1.setEndTimeTemp(nextFieldStay.getStartTime());
                            fieldStay1.tracePointType = 0;
                            // num records the index of the stay that the gap follows.
                            fieldStay1.setNum(String.valueOf(i));
                            resultList.add(fieldStay1);
                        }
                    }
                } else {
                    resultList.add(fieldStay);
                }
            }
        }
        return resultList;
    }


    /**
     * Builds a FieldLocation from an AMap fix; with vendor 1 the coordinates are first converted
     * from GCJ-02 to BD-09 and written back into the passed location, so the caller's object
     * changes. A null location gives an empty FieldLocation.
     */
    public static FieldLocation fromAMapLocation(AMapLocation location, int mapServiceVendor){
        FieldLocation fieldLocation = new FieldLocation();
        if(location != null){
            if(mapServiceVendor == 1){
                double[] doubles = MapUtils.gcj02ToBd09(location.getLatitude(), location.getLongitude());
                if(doubles!=null && doubles.length > 1){
                    location.setLatitude(doubles[0]);
                    location.setLongitude(doubles[1]);
                }
            }
            fieldLocation.setCoordinate("[\"" + location.getLatitude()
                    + "\",\"" + location.getLongitude() + "\"]");
            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddress());
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getAccuracy());
            fieldLocation.setMapServiceVendor(mapServiceVendor);
            // Root status is checked on every conversion: 1 if rooted, 0 if not.
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    /**
     * Baidu fixes keep their coordinates as they are and are always tagged vendor 1; the radius
     * serves as horizontal accuracy.
     */
    public static FieldLocation fromBDLocation(BDLocation location){
        FieldLocation fieldLocation = new FieldLocation();
        if(location != null){
            fieldLocation.setCoordinate("[\"" + location.getLatitude()
                    + "\",\"" + location.getLongitude() + "\"]");
            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddrStr());
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getRadius());
            fieldLocation.setMapServiceVendor(1);
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    //删除冗余的active点
    public static List<FieldStay> filterStays(List<FieldStay> datas){
        // Type 0–2 points are kept only if they have an end time, and all other types are kept.
        // Example: [type 1 ending 100, type 2 with no end, type 3] becomes [type 1, type 3] before
        // gaps are inserted.
        List<FieldStay> fieldStays = new ArrayList<>();
        if(datas != null){
            for (FieldStay fieldStay : datas) {
                if(fieldStay.tracePointType == 0
                        || fieldStay.tracePointType == 1
                        || fieldStay.tracePointType == 2){
                    if(!TextUtils.isEmpty(fieldStay.getEndTime())) {
                        fieldStays.add(fieldStay);
                    }
                }else{
                    fieldStays.add(fieldStay);
                }
            }
        }
        return insertGapStays(fieldStays);
    }

    /**
     * Writes the same string form as the converters. Example: (30.5, 120.1) gives
     * ["30.5","120.1"].
     */
    public static String formatCoordinate(double lat, double lng){
        return "[\"" + lat + "\",\"" + lng + "\"]";
    }

    /**
     * True only for non-null points of type 0, 1 or 2, the same types for which filterStays
     * requires an end time.
     */
    public static boolean isValidTracePoint(FieldStay fieldStay) {
        return fieldStay != null
                && (fieldStay.tracePointType == 0
                || fieldStay.tracePointType == 1
                || fieldStay.tracePointType == 2);

    }

    /**
     * Unlike fromAMapLocation, the converted BD-09 values go only into the result and the Tencent
     * fix is left unchanged; if the conversion yields fewer than two values, the coordinate stays
     * unset.
     */
    public static FieldLocation fromTencentLocation(TencentLocation location,int mapServiceVendor) {
        FieldLocation fieldLocation = new FieldLocation();
        if (location != null) {
            if (mapServiceVendor == 1) {
                double[] doubles = MapUtils.gcj02ToBd09(location.getLatitude(),
                        location.getLongitude());
                if (doubles != null && doubles.length > 1) {
                    fieldLocation.setCoordinate("[\"" + doubles[0]
                            + "\",\"" + doubles[1] + "\"]");
                }
            } else {
                fieldLocation.setCoordinate("[\"" + location.getLatitude()
                        + "\",\"" + location.getLongitude() + "\"]");
            }
            fieldLocation.setCity(location.getCity());
            fieldLocation.setPlace(location.getAddress());
            fieldLocation.setMapServiceVendor(mapServiceVendor);
            fieldLocation.setSpeed(location.getSpeed());
            fieldLocation.setHaccuracy(location.getAccuracy());
            fieldLocation.setRootStatus(new Root().isRooted() ? 1 : 0);
        }
        return fieldLocation;
    }

    /**
     * Returns null for empty input, no match, an empty group, or text that BigDecimal cannot
     * parse, which is logged. Example: ["30.5","120.1"] gives LatLng(30.5, 120.1).
     */
    public static LatLng parseCoordinate(String coordinate) {
        if (!TextUtils.isEmpty(coordinate)) {
            Matcher matcher = coordinatePattern.matcher(coordinate);
            if (matcher.find()) {
                String latStr = matcher.group(1);
                String lngStr = matcher.group(2);
                if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
                    try {
                        BigDecimal bd1 = new BigDecimal(String.valueOf(latStr));

                        BigDecimal bd2 = new BigDecimal(String.valueOf(lngStr));
                        double latitude = bd1.doubleValue();
                        double longitude = bd2.doubleValue();
                        return new LatLng(latitude, longitude);
                    } catch (Exception e) {
                        PelvaraLog.debug("Exception",e.getMessage()+"");
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the point only when both vendors match or the pair is 2 and 4 in either order.
     * Example: (2,4) and (3,3) keep it, (1,2) returns null, and so does a null point.
     */
    public static LatLng filterCoordinate(LatLng latLng,int startVendor,int endVendor){
        if(latLng == null){
            return null;
        }
        if(startVendor == endVendor
        ||(startVendor == 2
                && endVendor == 4)
        || (startVendor == 4
                && endVendor == 2)){
            return latLng;
        }
        return null;
    }
}
