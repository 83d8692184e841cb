/*
 * Gathers recommendation data for a customer visit and opens IntelligentAssistantActivity when at
 * least one kind of data was found. A public entry point picks a route: 1 is a POI, 2 is a POI
 * plus a time, and 3 is a customer only. startRecommendFlow then fetches the server's switch map
 * and starts that route's loaders, which finish independently. Each loader writes into one shared
 * IntelligentAssistantParams and sets a static done flag, then calls launchIfReady, whether it
 * succeeded, failed or was switched off. launchIfReady waits for the flags its route needs, then
 * clears them and finishes the calling Activity. The class also builds the weather code table and
 * reads and writes the recommendation switches.
 */
package com.pelvara.app.oa.crm.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntelligentAssistantUtils {

    /**
     * Builds a new table on every call, keyed by weather code. The keys are sparse: 0 to 32, 49,
     * 53 to 58, 301 and 302. A lookup of any other code, such as 40, gets null from
     * SparseArray.get. Several codes share one drawable, such as 3 and 4. Each entry holds the
     * code, its name, an icon and a tip shown to the user.
     */
    public static SparseArray<Weather> buildWeatherTable() {
        SparseArray<Weather> array = new SparseArray<>();
        array.put(0, new Weather(0, "晴", R.drawable.icon_weather_00, "天气晴朗，很适合外出拜访客户哦"));
        array.put(1, new Weather(1, "多云", R.drawable.icon_weather_01, "天气凉爽，很适合外出拜访客户哦"));
        array.put(2, new Weather(2, "阴", R.drawable.icon_weather_02, "天气凉爽，很适合外出拜访客户哦"));
        array.put(3, new Weather(3, "阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦"));
        array.put(4, new Weather(4, "雷阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦"));
        array.put(5, new Weather(5, "雷阵雨伴有冰雹", R.drawable.icon_weather_05, "雨水降临，外出时记得带把伞哦"));
        array.put(6, new Weather(6, "雨夹雪", R.drawable.icon_weather_06, "雨水降临，外出时记得带把伞哦"));
        array.put(7, new Weather(7, "小雨", R.drawable.icon_weather_07, "雨水降临，外出时记得带把伞哦"));
        array.put(8, new Weather(8, "中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        array.put(9, new Weather(9, "大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦"));
        array.put(10, new Weather(10, "暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        array.put(11, new Weather(11, "大暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        array.put(12, new Weather(12, "特大暴雨", R.drawable.icon_weather_12_25, "雨水降临，外出时记得带把伞哦"));
        array.put(13, new Weather(13, "阵雪", R.drawable.icon_weather_13, "天冷路滑，外出时记得增添衣物"));
        array.put(14, new Weather(14, "小雪", R.drawable.icon_weather_14, "天冷路滑，外出时记得增添衣物"));
        array.put(15, new Weather(15, "中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        array.put(16, new Weather(16, "大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物"));
        array.put(17, new Weather(17, "暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物"));
        array.put(18, new Weather(18, "雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧"));
        array.put(19, new Weather(19, "冻雨", R.drawable.icon_weather_19, "雨水降临，外出时记得带把伞哦"));
        array.put(20, new Weather(20, "沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧"));
        array.put(21, new Weather(21, "小到中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        array.put(22, new Weather(22, "中到大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦"));
        array.put(23, new Weather(23, "大到暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦"));
        array.put(24, new Weather(24, "暴雨到大暴雨", R.drawable.icon_weather_10_11_23_24, "极端天气，外出路上一定要注意安全"));
        array.put(25, new Weather(25, "大暴雨到特大暴雨", R.drawable.icon_weather_12_25, "极端天气，外出路上一定要注意安全"));
        array.put(26, new Weather(26, "小到中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        array.put(27, new Weather(27, "中到大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物"));
        array.put(28, new Weather(28, "大到暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物"));
        array.put(29, new Weather(29, "浮尘", R.drawable.icon_weather_29, "空气有些差，外出路上戴个口罩吧"));
        array.put(30, new Weather(30, "扬沙", R.drawable.icon_weather_30, "空气有些差，外出路上戴个口罩吧"));
        array.put(31, new Weather(31, "强沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧"));
        array.put(32, new Weather(32, "浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全"));

        array.put(49, new Weather(49, "强浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全"));
        array.put(53, new Weather(53, "霾", R.drawable.icon_weather_53, "空气有些差，外出路上戴个口罩吧"));
        array.put(54, new Weather(54, "中度霾", R.drawable.icon_weather_54, "空气有些差，外出路上戴个口罩吧"));
        array.put(55, new Weather(55, "重度霾", R.drawable.icon_weather_55_56, "空气有些差，外出路上戴个口罩吧"));
        array.put(56, new Weather(56, "严重霾", R.drawable.icon_weather_55_56, "极端天气，外出路上一定要注意安全"));
        array.put(57, new Weather(57, "大雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧"));
        array.put(58, new Weather(58, "特强浓雾", R.drawable.icon_weather_58, "极端天气，外出路上一定要注意安全"));
        array.put(301, new Weather(301, "雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦"));
        array.put(302, new Weather(302, "雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物"));
        return array;
    }

    /**
     * These completion flags are static, so every flow in the process shares them. A loader sets
     * its flag when it succeeds, fails or is skipped. Only resetFlags clears them, and it clears
     * all four together.
     */
    private static boolean nearbyCustomerDone;
    private static boolean weatherDone;
    private static boolean clueDone;
    private static boolean successExpDone;

    /**
     * Reports the switch map to the callback as its only argument, which callers read as
     * objects[0]. On a request error, the error string goes to onError instead.
     */
    public static void fetchRecommendSwitches(Context context, final CrmApiCallback callback) {
        PelvaraRestClient.getResult(context, "crm/preference/switch/recommend/feed", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String e, JSONObject obj, JSONArray array, String msg) {
                if(!TextUtils.isEmpty(e)) {
                    callback.onError(e);
                }else{
                    Map<String, Integer> result = new HashMap<>();
                    // Each top-level key of the response becomes an entry. optInt turns a missing
                    // or non-numeric value into 0, and callers treat 0 as off.
                    Iterator<String> it = obj.keys();
                    while(it.hasNext()) {
                        String key = it.next();
                        result.put(key, obj.optInt(key));
                    }
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Skips the request when there is no POI or the switch is off. It still marks the step done
     * and calls launchIfReady, so the route can complete.
     */
    private static void loadNearbyCustomers(final Context context, boolean allowed, final PoiData poiData, final long customerId, final IntelligentAssistantParams params) {
        if(poiData == null || !allowed) {
            nearbyCustomerDone = true;
            launchIfReady(context, params);
            return;
        }
        // An error still counts as done. In that case nearbyCustomerList keeps whatever params
        // already held.
        CustomerApiController.searchNearbyCustomers(context, poiData, 5.0, "", "OWNED", 0, 1000, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... objects) {
                nearbyCustomerDone = true;
                // The customer list is read from the second callback argument, not the first.
                List<CustomerModel> list = (List<CustomerModel>) objects[1];
                //去除当前需要跟进的客户
                for(CustomerModel model : list) {
                    // Only the first matching entry is removed. The break leaves the loop right
                    // after the removal, so iteration never continues over the modified list.
                    if(model.getId() == customerId) {
                        list.remove(model);
                        break;
                    }
                }
                params.nearbyCustomerList = list;

                launchIfReady(context, params);
            }

            @Override
            public void onError(String error) {
                nearbyCustomerDone = true;
                launchIfReady(context, params);
            }
        });
    }

    /**
     * Needs a non-empty customer name and an enabled switch. Otherwise it marks the step done at
     * once.
     */
    private static void loadSuccessExpCustomers(final Context context, boolean allowed, final String customerName, final IntelligentAssistantParams params) {
        if(TextUtils.isEmpty(customerName) || !allowed) {
            successExpDone = true;
            launchIfReady(context, params);
            return;
        }

        TourcApiController.getRecommendedCompanies(context, customerName, 1, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                successExpDone = true;
                // On success the list comes from the first callback argument. On error
                // successExpCustomerList is left unset.
                params.successExpCustomerList = (List) objects[0];
                launchIfReady(context, params);
            }

            @Override
            public void onError(String s) {
                successExpDone = true;
                launchIfReady(context, params);
            }
        });
    }

    /**
     * Needs a company name, a POI and an enabled switch. The route 1 caller passes the customer
     * name as the company name.
     */
    private static void loadClues(final Context context, boolean allowed, PoiData poiData, String corpName, final IntelligentAssistantParams params) {
        if(TextUtils.isEmpty(corpName) || poiData == null || !allowed) {
            clueDone = true;
            launchIfReady(context, params);
            return;
        }
        TourcApiController.getNearbyCustomers(context, poiData, corpName, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                clueDone = true;
                // On success the clue list comes from the first callback argument. A failed
                // request only sets the flag.
                params.clueList = (List) objects[0];
                launchIfReady(context, params);
            }

            @Override
            public void onError(String s) {
                clueDone = true;
                launchIfReady(context, params);
            }
        });
    }

    /**
     * Called only from loadWeatherForPoi, once poiData holds province data.
     */
    private static void loadWeather(final Context context, PoiData poiData, long datetime, final IntelligentAssistantParams params) {
        TourcApiController.getWeather(context, poiData, datetime, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                weatherDone = true;
                // The start and end forecasts arrive as the first and second arguments. On error
                // both stay null, and route 2 then treats weather as missing.
                params.startWeatherModel = (WeatherModel) objects[0];
                params.endWeatherModel = (WeatherModel) objects[1];
                launchIfReady(context, params);
            }

            @Override
            public void onError(String s) {
                weatherDone = true;
                launchIfReady(context, params);
            }
        });
    }

    /**
     * Weather needs province-level location data. When the POI has none, it is filled in by
     * reverse geocoding the POI's coordinates before the weather request.
     */
    private static void loadWeatherForPoi(final Context context, boolean allowed, final PoiData poiData, final long datetime, final IntelligentAssistantParams params) {
        if(poiData == null || !allowed) {
            weatherDone = true;
            launchIfReady(context, params);
            return;
        }
        //没有省市信息
        if(TextUtils.isEmpty(poiData.province)) {
            // The forward geocode callback below is left empty because only reverseGeoCode is
            // called here.
            GeoCoder coder = GeoCoder.newInstance();
            coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // A failed lookup shows a toast and marks weather done, so the route can still
                    // launch with its other results.
                    if(reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        App.showToast("位置解析获取失败");
                        weatherDone = true;
                        launchIfReady(context, params);
                    }else{
                        ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
                        // The address fields are written into the caller's PoiData object.
                        // Anything else holding this object sees the filled-in province, city and
                        // district.
                        poiData.province = component.province;
                        poiData.city = component.city;
                        poiData.district = component.district;
                        // The location is normalised on both paths, so loadWeather gets data
                        // prepared the same way.
                        CrmMapUtils.normalizeMunicipality(poiData);
                        loadWeather(context, poiData, datetime, params);
                    }
                }
            });
            // Looks up the address within a 200 metre radius of the POI's latitude and longitude.
            coder.reverseGeoCode(new ReverseGeoCodeOption().newVersion(1).radius(200).location(new LatLng(poiData.latitude, poiData.longitude)));
        }else{
            CrmMapUtils.normalizeMunicipality(poiData);
            loadWeather(context, poiData, datetime, params);
        }
    }

    //从客户进入，只推荐成功经验
    public static void startCustomerFlow(final Context context, final long customerId, final String customerName) {
        // Route 3 runs with no POI and a time of 0.
        startRecommendFlow(context, 3, null, customerId, customerName, 0);
    }

    //从Poi点进入
    public static void startPoiFlow(final Context context, final PoiData poiData, final long customerId, final String customerName) {
        // Route 1 runs with a time of 0, so only the timed route passes a real datetime.
        startRecommendFlow(context, 1, poiData, customerId, customerName, 0);
    }

    //从Poi及时间进入
    public static void startPoiTimedFlow(final Context context, final PoiData poiData, final long customerId, final String customerName, long datetime) {
        startRecommendFlow(context, 2, poiData, customerId, customerName, datetime);
    }

    /**
     * The flowType given here becomes params.route, and it decides both which loaders start and
     * which flags launchIfReady waits for.
     */
    private static void startRecommendFlow(final Context context, final int flowType, final PoiData poiData, final long customerId, final String customerName, final long datetime) {
        fetchRecommendSwitches(context, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                Map<String, Integer> switchMap = (Map<String, Integer>) objects[0];
                // Any value other than 1 counts as off, so 0 and 2 both stop the flow. In that
                // case no loader starts and the flags are never touched.
                if(!switchMap.containsKey("isRecommend") ||
                        (switchMap.containsKey("isRecommend") && switchMap.get("isRecommend") != 1)) {
                    //若总开关不存在或者开关为关闭状态，直接跳出流程
                    if(context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                    return;
                }

                // A new params object is made for each flow. Results from separate flows never mix
                // in it, though the done flags are still shared.
                IntelligentAssistantParams params = new IntelligentAssistantParams();
                params.route = flowType;

                //是否启用周边客户
                boolean nearCustomerAllowed = switchMap.containsKey("isRecommendCustomerLbs") &&
                        switchMap.get("isRecommendCustomerLbs") == 1;

                //是否启用商机
                boolean clueAllowed = switchMap.containsKey("isRecommendLeads") &&
                        switchMap.get("isRecommendLeads") == 1;

                //成功经验
                boolean successExpAllowed = switchMap.containsKey("isRecommendCustomerSucexp") &&
                        switchMap.get("isRecommendCustomerSucexp") == 1;

                //天气情况
                boolean weatherAllowed = switchMap.containsKey("isRecommendWeather") &&
                        switchMap.get("isRecommendWeather") == 1;

                // The inputs are copied into params so the launched activity gets them along with
                // the results.
                params.poiData = poiData;
                params.customerId = customerId;
                params.customerName = customerName;
                params.time = datetime;

                // Loaders that are skipped call launchIfReady at once, before this method moves
                // on. For example, with route 1 and all three switches off, the first two calls
                // see unfinished flags and return. The third call finds every flag set, so it
                // clears them and finishes without launching.
                if(params.route == 1) {
                    //从Poi点进入，周边客户(开关启用则开始)+成功经验(开关启用则开始)+商机(开关启用则开始)
                    loadNearbyCustomers(context, nearCustomerAllowed, poiData, customerId, params);
                    loadSuccessExpCustomers(context, successExpAllowed, customerName, params);
                    loadClues(context, clueAllowed, poiData, customerName, params);
                }else if(params.route == 2) {
                    //从Poi及时间进入，周边客户(开关启用则开始)+天气(开关启用则开始)+成功经验(开关启用则开始)
                    loadNearbyCustomers(context, nearCustomerAllowed, poiData, customerId, params);
                    loadWeatherForPoi(context, weatherAllowed, poiData, datetime, params);
                    loadSuccessExpCustomers(context, successExpAllowed, customerName, params);
                }else if(params.route == 3) {
                    //从客户点进入，成功经验(开关启用则开始)
                    loadSuccessExpCustomers(context, successExpAllowed, customerName, params);
                }
            }

            // If fetching the switches fails, the calling Activity is closed, no loader runs, and
            // nothing is launched.
            @Override
            public void onError(String s) {
                if(context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });
    }

    /**
     * Clears all four flags so the next flow starts from a clean state. It also closes the calling
     * Activity, which happens after any startActivity call in launchIfReady.
     */
    private static void resetFlags(Context context) {
        nearbyCustomerDone = false;
        clueDone = false;
        successExpDone = false;
        weatherDone = false;

        if(context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    /**
     * Each loader calls this when it ends. It does nothing until every flag its route needs is
     * set. Once they are, the activity is launched only if there is content, and resetFlags runs
     * either way.
     */
    private static void launchIfReady(Context context, IntelligentAssistantParams params) {
        if(params.route == 1) {
            if(nearbyCustomerDone && successExpDone && clueDone) {
                // Route 1 launches if any one of its three lists is non-empty. For example, two
                // empty lists plus one clue is enough.
                if(ArrayUtils.isNotEmpty(params.nearbyCustomerList) ||
                        ArrayUtils.isNotEmpty(params.successExpCustomerList) ||
                        ArrayUtils.isNotEmpty(params.clueList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }

                resetFlags(context);
            }
        }else if(params.route == 2) {
            if(weatherDone && successExpDone && nearbyCustomerDone) {
                // Weather counts only when both the start and end forecasts are present. Having
                // just one of them, with empty lists, does not launch.
                if((params.startWeatherModel != null && params.endWeatherModel != null) ||
                        ArrayUtils.isNotEmpty(params.successExpCustomerList) ||
                        ArrayUtils.isNotEmpty(params.nearbyCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }

                resetFlags(context);
            }
        }else if(params.route == 3) {
            // Route 3 waits only for successExpDone. The other three flags are not checked here,
            // though resetFlags still clears them.
            if(successExpDone) {
                if(ArrayUtils.isNotEmpty(params.successExpCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }

                resetFlags(context);
            }
        }else {
            // An unknown route launches nothing and goes straight to resetting.
            resetFlags(context);
        }
    }

    /**
     * Sends a single key with 1 for on or 0 for off. The callback's onResult gets no arguments on
     * success.
     */
    public static void setRecommendSwitch(Context context, String key, boolean checked, final CrmApiCallback callback) {
        JSONObject object = new JSONObject();
        int switchVal = checked ? 1 : 0;
        try{
            // If put fails, the exception is printed and the empty object is still posted.
            object.put(key, switchVal);
        }catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.post(context, "crm/preference/switch/recommend", null, String.valueOf(object), new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String e, JSONObject obj, JSONArray array, String msg) {
                if(!TextUtils.isEmpty(e)) {
                    callback.onError(e);
                }else{
                    // A data value above 0 means success. A value of 0, or a missing field, is
                    // reported through onError with a failure message.
                    int data = obj.optInt("data");
                    if(data > 0) {
                        callback.onResult();
                    }else{
                        callback.onError("设置失败");
                    }
                }
            }
        });
    }
}
