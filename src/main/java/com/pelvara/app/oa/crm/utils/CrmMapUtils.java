/*
 * Normalizes a point's region names and hands a driving route to one of three map apps, from the
 * device's current position to that point. locateAndNavigate starts a Baidu location request. The
 * first fix stops the locator, fills a two-slot array with latitude then longitude, and opens a
 * chooser dialog. The Baidu choice passes both points unchanged with coord_type bd09ll. The Gaode
 * and Tencent choices first convert the destination and the current position with
 * MapUtils.bd09ToGcj02.
 */
package com.pelvara.app.oa.crm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.net.URISyntaxException;

public class CrmMapUtils {

    /**
     * Rewrites data in place, and data must be non-null. If province or city starts with one of
     * six region names, both fields get that region's full name, and the first match in the chain
     * wins. For example, an empty province with city "上海" sets both to "上海市".
     */
    public static void normalizeMunicipality(PoiData data) {
        String province = data.province;
        String city = data.city;
        String district = data.district;

        // When neither name is present the method returns before the district step, so the
        // district is left as it is.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return;
        }

        if (TextUtils.isEmpty(province)) {
            province = "";
        }

        if (TextUtils.isEmpty(city)) {
            city = "";
        }

        if (province.startsWith("北京") || city.startsWith("北京")) {
            data.province = "北京市";
            data.city = "北京市";
        } else if (province.startsWith("天津") || city.startsWith("天津")) {
            data.province = "天津市";
            data.city = "天津市";
        } else if (province.startsWith("上海") || city.startsWith("上海")) {
            data.province = "上海市";
            data.city = "上海市";
        } else if (province.startsWith("重庆") || city.startsWith("重庆")) {
            data.province = "重庆市";
            data.city = "重庆市";
        } else if (province.startsWith("香港") || city.startsWith("香港")) {
            data.province = "香港特别行政区";
            data.city = "香港特别行政区";
        } else if (province.startsWith("澳门") || city.startsWith("澳门")) {
            data.province = "澳门特别行政区";
            data.city = "澳门特别行政区";
        }
        // A district ending in the traditional 區 has every 區 replaced by 区, so "X區" becomes "X区".
        if (!TextUtils.isEmpty(district) && district.endsWith("區")) {
            char c = district.charAt(district.length() - 1);
            district = district.replace(c + "", "区");
            data.district = district;
        }
    }

    /**
     * True when data is non-null and has a province or a city, which is the same test that
     * normalizeMunicipality uses for its early return.
     */
    public static boolean hasLocation(PoiData data) {
        return data != null && (!TextUtils.isEmpty(data.province) || !TextUtils.isEmpty(data.city));
    }

    /**
     * coords holds latitude then longitude in the same coordinate system as data. The destination
     * address is Uri-encoded so that characters such as & or spaces cannot break the query. Only a
     * malformed URI is caught; it is logged and shown as a toast.
     */
    public static void launchBaiduMap(Context context, double[] coords, PoiData data) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("intent://map/direction?");
            //起点
            sb.append("origin=latlng:").append(coords[0]).append(",").append(coords[1]).append("|name:我的位置")
                    .append("&destination=latlng:").append(data.latitude).append(",").append(data.longitude).append("|name:").append(Uri.encode(data.addressDetail)) // 终点
                    .append("&mode=driving&coord_type=bd09ll&src=exampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

            PelvaraLog.debug("map", " Baidu: " + sb.toString());
            Intent intent = Intent.parseUri(sb.toString(), 0);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            PelvaraLog.error("crm-map", "FAILED to launch Baidu map");
            Toast.makeText(context, R.string.failed_to_launch_baidu_map, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects coords and data that the chooser callback has already converted, and opens the route
     * URI through an ACTION_VIEW intent.
     */
    public static void launchGaodeMap(Context context, double[] coords, PoiData data) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        StringBuilder sb = new StringBuilder("androidamap://route?sourceApplication=exampleapp");  //起点
        sb.append("&slat=").append(coords[0]).append("&slon=").append(coords[1]).append("&sname=我的位置")  //终点
                .append("&dlat=").append(data.latitude).append("&dlon=").append(data.longitude).append("&dname=").append(Uri.encode(data.addressDetail))
                .append("&dev=" + 0).append("&m=" + 0).append("&t=" + 2);

        PelvaraLog.debug("map", " Gaode: " + sb.toString());
        it.setData(Uri.parse(sb.toString()));
        context.startActivity(it);
    }

    /**
     * Like the Gaode launcher, this receives coordinates the chooser has already converted and
     * opens a qqmap route URI with the encoded address as its destination name.
     */
    public static void launchTencentMap(Context context, double[] coords, PoiData data) {
        Intent it = new Intent();
        StringBuilder sb = new StringBuilder("qqmap://map/routeplan?");
        sb.append("type=drive")   //交通方式
                .append("&from=我的位置").append("&fromcoord=").append(coords[0]).append(",").append(coords[1])   //起点
                .append("&to=").append(Uri.encode(data.addressDetail)).append("&tocoord=").append(data.latitude).append(",").append(data.longitude)   //终点
                .append("&coord_type=2&policy=0&referer=exampleapp");

        PelvaraLog.debug("map", " Tencent: " + sb.toString());
        it.setData(Uri.parse(sb.toString()));
        context.startActivity(it);
    }


    /**
     * The title string comes from App.context, while the dialog itself is built on the passed
     * context.
     */
    private static void showMapChooser(final Context context, final double[] coords, final PoiData data) {
        MapItemDialog dialog = new MapItemDialog(context);
        dialog.setTitle(App.context.getString(R.string.find_way_by));
        dialog.setView(dialog.createView());
        dialog.setOnMapSelectedListener(new MapItemDialog.OnMapSelectedListener() {
            @Override
            public void onGaodeMapSelected() {
                // The destination is converted on a clone, so the caller's PoiData keeps its
                // coordinates and a later Baidu choice still gets them unconverted.
                PoiData poiData = (PoiData) data.clone();
                double[] latLngD = MapUtils.bd09ToGcj02(poiData.latitude, poiData.longitude);
                poiData.latitude = latLngD[0];
                poiData.longitude = latLngD[1];
                launchGaodeMap(context, MapUtils.bd09ToGcj02(coords[0], coords[1]), poiData);
            }

            @Override
            public void onBaiduMapSelected() {
                launchBaiduMap(context, coords, data);
            }

            @Override
            public void onTencentMapSelected() {
                PoiData poiData = (PoiData) data.clone();
                double[] latLngD = MapUtils.bd09ToGcj02(poiData.latitude, poiData.longitude);
                poiData.latitude = latLngD[0];
                poiData.longitude = latLngD[1];
                launchTencentMap(context, MapUtils.bd09ToGcj02(coords[0], coords[1]), poiData);
            }
        });
        dialog.show();
    }

    /**
     * coords is filled only inside the callback, before showMapChooser is called, so the chooser
     * never receives the zeroed array. The locator is stopped on that first fix.
     */
    public static void locateAndNavigate(final Context context, final PoiData data) {
        final double[] coords = new double[2];
        final BaiDuLocationUtils locator = new BaiDuLocationUtils();
        locator.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
            @Override
            public void onLocationReceived(BDLocation location) {
                locator.stop();
                PelvaraLog.info("crm-map", "" + location.getLatitude() + "," + location.getLongitude());
                coords[0] = location.getLatitude();
                coords[1] = location.getLongitude();
                showMapChooser(context, coords, data);
            }
        });
        locator.start();
    }
}
