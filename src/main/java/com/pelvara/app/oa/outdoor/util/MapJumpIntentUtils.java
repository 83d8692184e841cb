/*
 * Builds intents that show a point in an installed map app, or in a web map when none is
 * installed. Both public entry points list installed apps found in the three-row package table.
 * With none installed they build a Baidu or AMap web intent, and with one they build that app's
 * intent. With several they show a picker dialog that starts the chosen app itself, and return
 * null. buildMapAppIntent routes by display name and converts between BD09 and GCJ02 as the target
 * needs, where coord code 1 means BD09.
 */
package com.pelvara.app.oa.outdoor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapJumpIntentUtils {
    /**
     * Each row is a package name, then a display name. The display name is the key
     * buildMapAppIntent matches on, and rows are referenced by indexes 0, 1 and 2, so the order
     * must stay.
     */
    private static final String[][] mapApps = new String[][]{
            {"com.baidu.BaiduMap", "百度地图"},
            {"com.autonavi.minimap", "高德地图"},
            {"com.tencent.map", "腾讯地图"}
    };

    /**
     * The result follows the device's package order, not the table order, and is empty when no
     * listed app is installed.
     */
    private static List<String> getInstalledMapApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packinfos = pm.getInstalledPackages(0);
        List<String> supportMaps = new ArrayList<String>();
        for (PackageInfo info : packinfos) {
            PelvaraLog.debug("sop", info.packageName);
            for (String[] mapApp : mapApps) {
                if (info.packageName.equals(mapApp[0])) {
                    supportMaps.add(mapApp[1]);
                    break;
                }
            }
        }
        return supportMaps;
    }

    /**
     * 构造WEB百度地图的intent
     */
    private static Intent buildBaiduWebIntent(Context context, String coord, double doubleLat, double doubleLng, String name) {
        Intent intent = null;
        try {
            //检查API Key
            String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.baidu.lbsapi.API_KEY");
            if (null == apiKey) {
                App.showToast("无法获取百度地图权限");
                return null;
            }

            //需先转成百度坐标bd09ll
            if (2 == StringUtils.toInt(coord) || 4 == StringUtils.toInt(coord)) {
                double[] doubles = MapUtils.gcj02ToBd09(doubleLat, doubleLng);
                doubleLat = doubles[0];
                doubleLng = doubles[1];
            }

            StringBuilder uri = new StringBuilder();
            uri.append("http://api.map.baidu.com/marker?")
                    .append("location=").append(doubleLat).append(",").append(doubleLng)
                    .append("&title=").append("选择的位置");
            if (!TextUtils.isEmpty(name)) {
                // name is URL encoded before it is appended.
                uri.append("&content=").append(Uri.encode(name));
            }
            uri.append("&output=").append("html");

            intent = new Intent(Intent.ACTION_VIEW);

            PelvaraLog.debug("MapUrl", "WEB=" + uri.toString());
            intent.setData(Uri.parse(uri.toString()));

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return intent;
    }

    public static Intent buildMapIntentWithBaiduFallback(Context context, String coord, double lat, double lng, String name) {
        List<String> names = getInstalledMapApps(context);
        Intent intent = null;
        // With two or more apps, the dialog is shown and null is returned, so a null result does
        // not always mean failure. The chosen app's intent is started from the dialog without
        // going back to the caller.
        switch (names.size()) {
            case 0: // 使用百度web地图
                intent = buildBaiduWebIntent(context, coord, lat, lng, name);
                break;
            case 1:
                intent = buildMapAppIntent(names.get(0), context, coord, lat, lng, name);
                break;
            default:
                new MaterialDialog.Builder(context)
                        .title("请选择应用以打开位置")
                        .items(names).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Rebuilds the intent from the tapped display name, which comes
                                // from the table via getInstalledMapApps; a null intent is simply
                                // not started.
                                Intent intent = buildMapAppIntent(text.toString(), context, coord, lat, lng, name);
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        })
                        .show();
                break;
        }
        return intent;
    }

    /**
     * Expects BD09 coordinates. name is URL encoded, and a null name becomes the text "null".
     * Returns null if the URI cannot be parsed.
     */
    private static Intent buildBaiduAppIntent(double lat, double lng, String name) {
        StringBuilder uri = new StringBuilder();
        uri.append("intent://map/marker?")
                .append("location=").append(lat).append(",").append(lng)
                .append("&title=").append("选择的位置")
                .append("&content=").append(Uri.encode(name))
                .append("&src=").append("sampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        Intent intent = null;
        try {
            // The #Intent;...;end fragment sets the scheme and target package, so the parsed
            // intent is addressed to the Baidu map app.
            intent = Intent.parseUri(uri.toString(), 0);
        } catch (URISyntaxException e) {
            //do nothing
        }
        PelvaraLog.debug("MapUrl", "BAIDU=" + uri.toString());
        return intent;
    }


    /*
    * 构造高德地图的intent
    * */
    private static Intent buildAmapAppIntent(Context context, double lat, double lon, String amapAddress) {
        // The app name is inserted without encoding and only the point name is encoded; lat and
        // lon are sent as given, since buildMapAppIntent has already converted BD09 input.
        StringBuilder uri = new StringBuilder("androidamap://viewMap?sourceApplication=")
                .append(context.getResources().getString(R.string.app_name))
                .append("&poiname=")
                .append(Uri.encode(amapAddress))
                .append("&lat=")
                .append(lat)
                .append("&lon=")
                .append(lon)
                .append("&dev=0");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PelvaraLog.debug("MapUrl", "GAODE=" + uri.toString());
        intent.setData(Uri.parse(uri.toString()));
        return intent;
    }

    /**
     * 构造WEB高德地图的intent
     *
     * @param coord   坐标类型: 1 表示baidu坐标
     */
    private static Intent buildAmapWebIntent(Context context, String coord, double doubleLat, double doubleLng, String name) {
        // Only NameNotFoundException is caught here, and it leads to the same toast and null
        // return as a missing key.
        String apiKey = null;
        try {
            //检查API Key
            apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (null == apiKey) {
            App.showToast("无法获取高德地图权限");
            return null;
        }

        //百度坐标需先转换
        if (1 == StringUtils.toInt(coord)) {
            double[] doubles = MapUtils.bd09ToGcj02(doubleLat, doubleLng);
            doubleLat = doubles[0];
            doubleLng = doubles[1];
        }
        StringBuilder uri = new StringBuilder();
        uri.append("http://m.amap.com/navi/?")
                .append("dest=").append(doubleLat).append(",").append(doubleLng)
                .append("&destName=").append(Uri.encode(name))
                .append("&key=").append(apiKey);

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        PelvaraLog.debug("MapUrl", "WEB=" + uri.toString());
        intent.setData(Uri.parse(uri.toString()));
        return intent;
    }


    /*
    * 构造腾讯地图的intent
    * */
    private static Intent buildTencentMapIntent(double lat, double lng, String name) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Coordinates and title are inserted unencoded; only the address is encoded, and it is
        // sent as given with no coordinate conversion here.
        StringBuilder uri = new StringBuilder("qqmap://map/marker?marker=coord:")
                .append(lat)
                .append(",")
                .append(lng)
                .append(";title:")
                .append("选择的位置")
                .append(";addr:")
                .append(Uri.encode(name))
                .append("&referer=myapp");
        intent.setData(Uri.parse(uri.toString()));
        return intent;
    }

    /**
     * Dispatches the same way as the Baidu fallback, except that with no map app installed it
     * builds the AMap web intent, which is null when the key cannot be read.
     */
    @Nullable
    public static Intent buildMapIntentWithAmapFallback(Context context, String coord, double lat, double lng, String name) {
        List<String> names = getInstalledMapApps(context);
        Intent intent = null;
        switch (names.size()) {
            case 0: // 使用高德web地图
                intent = buildAmapWebIntent(context, coord, lat, lng, name);
                break;
            case 1:
                intent = buildMapAppIntent(names.get(0), context, coord, lat, lng, name);
                break;
            default:
                new MaterialDialog.Builder(context)
                        .title("请选择应用以打开位置")
                        .items(names).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                Intent intent = buildMapAppIntent(text.toString(), context, coord, lat, lng, name);
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            }
                        })
                        .show();
                break;
        }
        return intent;
    }

    private static Intent buildMapAppIntent(String which, Context context, String coord, double doubleLat, double doubleLng, String name) {
        if (which.equals(mapApps[0][1])) {         //判断是否是百度地图
            double[] doubles;
            // Any code other than 1 is treated as GCJ02 and converted, whereas buildBaiduWebIntent
            // converts only codes 2 and 4.
            if (1 != StringUtils.toInt(coord)) {
                doubles = MapUtils.gcj02ToBd09(doubleLat, doubleLng);
            } else {
                doubles = new double[]{doubleLat, doubleLng};
            }

            return buildBaiduAppIntent(doubles[0], doubles[1], name);
        }

        // For AMap and Tencent, BD09 input (code 1) is converted to GCJ02, and other codes pass
        // unchanged.
        if (1 == StringUtils.toInt(coord)) {
            final double[] doubles = MapUtils.bd09ToGcj02(doubleLat, doubleLng);
            doubleLat = doubles[0];
            doubleLng = doubles[1];
        }

        if (which.equals(mapApps[1][1])) {         //判断是否是高德地图
            return buildAmapAppIntent(context, doubleLat, doubleLng, name);
        } else if (which.equals(mapApps[2][1])) {        //判断是否是腾讯地图
            return buildTencentMapIntent(doubleLat, doubleLng, name);
        }

        // Reached only for a display name outside the table, and the result is null.
        return null;
    }
}
