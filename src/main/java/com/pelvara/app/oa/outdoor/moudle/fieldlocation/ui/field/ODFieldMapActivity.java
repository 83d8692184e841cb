/*
 * Shows one day's field trace on a map: the route between stay points, markers at the ends and at
 * every point, the total distance and the date. onCreate reads a FieldInfo and a mode flag from
 * the intent that runActivity or runMineActivity built; the mode sets the title and which
 * list-screen launcher the menu uses. The trace is requested only after the map reports it has
 * loaded. The response is stored in locationAll, then filtered, given converted coordinates, and
 * drawn by drawRoute followed by drawMarkers. Map lifecycle calls are forwarded to the map view.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODFieldMapActivity extends BaseOrientationActivity {

    /**
     * Intent key for the mode flag; the FieldInfo travels under the literal key "bundle_key".
     */
    private static final String typeExtraKey = "type_tag";

    //外勤详情对象
    private FieldInfo fieldInfo;

    //路程
    private TextView farText;

    //地图控件
    private ODMapView mapView;
    //轨迹数据
    private FieldLocationAll locationAll;
    // 此页面进入逻辑 0为 我的轨迹，1为 分享轨迹
    private int traceMode;

    /**
     * 画轨迹
     *
     * @param stayList
     */
    private void drawRoute(List<FieldStay> stayList) {
        // Reverses the caller's list in place, so drawMarkers, called next with the same list,
        // also sees the reversed order. Each point after the first is joined to the point before
        // it: by a solid line with an arrow when the current point is a valid trace point, and by
        // a red dashed line otherwise. Example: for the reversed order [A, B, C] with B invalid
        // and C valid, A–B is dashed and B–C is solid.
        if (null == stayList || stayList.isEmpty()) {
            return;
        }

        Collections.reverse(stayList);
        if (stayList.isEmpty()) {
            return;
        }

        //控制地图中心位置
        List<LatLng> poiList = new ArrayList<LatLng>();

        //画路线
        for (int i = 0; i < stayList.size(); i++) {
            FieldStay item = stayList.get(i);
            poiList.add(LocationUtil.parseCoordinate(item.coordinate));
            // A single point has no segment, so it gets only the blue point marker.
            if (stayList.size() > 1) {
                if (i > 0) {
                    FieldStay preItem = stayList.get(i - 1);
                    if (LocationUtil.isValidTracePoint(item)) {
                        //画蓝色直线
                        drawBlueLine(LocationUtil.parseCoordinate(preItem.coordinate), LocationUtil.parseCoordinate(item.coordinate)
                                , getResources().getColor(R.color.od_map_blue_line));
                    } else {
                        //画红色虚线
                        drawSegment(LocationUtil.parseCoordinate(preItem.coordinate), LocationUtil.parseCoordinate(item.coordinate)
                                , getResources().getColor(R.color.od_map_red_line), true);
                    }
                }
            } else {
                mapView.drawMarker(LocationUtil.parseCoordinate(item.coordinate), R.drawable.od_ic_map_blue_point, item, 0.5f, 0.56f, 0f);
            }
        }

        // One point centers the camera on it; several points go to the list overload with 300.
        if (poiList.size() == 1) {
            mapView.moveCamera(poiList.get(0));
        } else {
            mapView.moveCamera(poiList, 300);
        }

    }

    /**
     * 画蓝色直线
     *
     * @param preCoordinate
     * @param coordinate
     */
    private void drawBlueLine(LatLng preCoordinate, LatLng coordinate, int color) {
        // Blue solid lines go through drawSegment with the dash flag off.
        drawSegment(preCoordinate, coordinate, color, false);
    }

    private void drawSegment(LatLng preCoordinate, LatLng coordinate, int lineColor, boolean isDashLine) {
        // Only the start coordinate is checked; a null start skips the segment without drawing
        // anything.
        if (null == preCoordinate) {
            return;
        }
        // Dashed lines use drawLine with the dash flag, and solid ones use drawLineWithArrow; both
        // pass 10.
        if (isDashLine) {
            mapView.drawLine(preCoordinate, coordinate, lineColor, 10, true);
        } else {
            mapView.drawLineWithArrow(preCoordinate, coordinate, lineColor, 10, 0);
        }
    }

    private void drawMarkers(List<FieldStay> stayList) {
        // Every non-null point gets the blue point marker, the first also gets the start marker
        // and the last the end marker, each with its own anchor values. A one-item list gets the
        // start marker and a blue point. Because drawRoute has already reversed the list, "first"
        // here is the last point the server sent.
        if (stayList == null) {
            return;
        }
        //画点
        for (int i = 0; i < stayList.size(); i++) {
            FieldStay item = stayList.get(i);
            if (item == null) {
                continue;
            }
            LatLng end = LocationUtil.parseCoordinate(item.coordinate);
            if (i == 0) {//起点
                mapView.drawMarker(end, R.drawable.od_start_point_bg_new, item, 0.5f, 1.25f, 1.0f);
            } else if (i == stayList.size() - 1) {//终点
                mapView.drawMarker(end, R.drawable.od_end_point_bg_new, item, 0.5f, -0.25f, 1.0f);
            }
            //移动点
            mapView.drawMarker(end, R.drawable.od_ic_map_blue_point, item, 0.5f, 0.56f, 0f);
        }
    }

    private List<FieldStay> filterStayPoints(FieldLocationAll locationAll) {
        //点
        List<FieldStay> targetList = new ArrayList<>();
        // A trace with two points or fewer yields an empty list, so nothing is drawn on the map.
        List<FieldStay> orignalList = locationAll.getStayPoints();
        if (orignalList.size() <= 2) {
            return targetList;
        }
        // Copying keeps the removals out of locationAll, which is later handed to the list screen.
        // With more than two points, at most one point is dropped from each end, so the second
        // check still has items. Example: [type 3, A, B, type 3] becomes [A, B].
        List<FieldStay> list = new ArrayList<>(orignalList);
        //判断第一个点是否为移动点
        if (list.get(0).tracePointType == 3) {
            list.remove(0);
        }
        //判断最后一个点是不是移动点
        if (list.get(list.size() - 1).tracePointType == 3) {
            list.remove(list.size() - 1);
        }
        //剪切没有坐标的点
        for (FieldStay stay : list) {
            // Points without a coordinate string are skipped, so every kept point has one to
            // convert.
            if (TextUtils.isEmpty(stay.coordinate)) {
                continue;
            }
            targetList.add(stay);
        }
        return targetList;
    }


    private void initViews(Bundle savedInstanceState) {
        initToolbar();
        // In mode 1 the title is set only when the creator's full name is present; otherwise the
        // default title stays.
        if (traceMode == 1) {
            if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null && !TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setTitle(fieldInfo.getCreatedByIdInfo().fullname + "的轨迹");
            }
        } else {
            setTitle("我的轨迹");
        }
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        // The trace is loaded from this callback, so no request is made before the map has loaded.
        mapView.setOnMapLoadListener(new ODMapView.OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                loadTrace(fieldInfo);
            }
        });

        farText = findViewById(R.id.far_text);

        //加载界面信息
        if (fieldInfo != null) {
            // The trace date is converted from the compact format to the display format; an empty
            // result leaves the date view untouched.
            String dateStr = ODDateUtils.convertDateFormat(fieldInfo.getTraceDate(), ODDateUtils.compactDateFormat, ODDateUtils.dateFormat);
            if (!TextUtils.isEmpty(dateStr)) {
                TextView dateText = findViewById(R.id.date_text);
                dateText.setText(dateStr);
            }
        }

    }

    private void loadTrace(FieldInfo fieldInfo) {
        if (fieldInfo != null) {
            // Sends a GET to outdoorTrace/ plus the id, with the configured start and end times as
            // parameters.
            String url = "outdoorTrace/" + fieldInfo.getId();
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("startTime", String.valueOf(fieldInfo.getConfigStartTime()));
            requestParams.put("endTime", String.valueOf(fieldInfo.getConfigEndTime()));
            showDialog();
            PelvaraRestClient.get(this, url, requestParams, new PelvaraRestClient.IHttpResult() {
                @Override
                public void onResult(String responseString, JSONObject response, JSONArray errorResponse, String errStr) {
                    // The dialog is dismissed on every response. With no JSON object, nothing is
                    // parsed or drawn and locationAll keeps its previous value.
                    dismissDialog();
                    if (null != response) {
                        locationAll = Convert.fromJson(response.toString(), FieldLocationAll.class);
                        showTotalDistance(locationAll);
                        List<FieldStay> target = filterStayPoints(locationAll);
                        List<FieldStay> data = new ArrayList<>();
                        for (FieldStay stay : target) {
                            // Each point's coordinate is overwritten with the result of
                            // parseAMapLatLng before drawing. Since the filtered list shares its
                            // objects with locationAll, those entries change too.
                            stay.coordinate = stay.parseAMapLatLng();
                            data.add(stay);
                        }
                        //画轨迹
                        drawRoute(data);
                        drawMarkers(data);
                    }
                }
            });
        }
    }

    private void showTotalDistance(FieldLocationAll locationAll) {
        if (null != locationAll) {
            // od_field_far is a format string filled with the total distance.
            farText.setText(getResources().getString(R.string.od_field_far, locationAll.getTotalDistance()));
        }
    }

    public static void runActivity(Context context, FieldInfo fieldInfo) {
        // A null context returns without starting anything; this launcher stores mode 1 under
        // typeExtraKey.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, ODFieldMapActivity.class);
        intent.putExtra("bundle_key", fieldInfo);
        intent.putExtra(typeExtraKey, 1);
        context.startActivity(intent);
    }

    public static void runMineActivity(Context context, FieldInfo fieldInfo) {
        // Same as runActivity except that it stores mode 0.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, ODFieldMapActivity.class);
        intent.putExtra("bundle_key", fieldInfo);
        intent.putExtra(typeExtraKey, 0);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_map_activity);
        fieldInfo = (FieldInfo) getIntent().getSerializableExtra("bundle_key");
        // A missing mode extra defaults to 0.
        traceMode = getIntent().getIntExtra(typeExtraKey, 0);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.od_map_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The list screen receives locationAll, which stays null until a trace response arrives;
        // the mode decides which of its launchers runs.
        if (id == R.id.list) {
            if (null != fieldInfo) {
                if (traceMode == 1) {
                    ODFieldListActivity.runActivity(this, fieldInfo, locationAll);
                } else {
                    ODFieldListActivity.runMineActivity(this, fieldInfo, locationAll);
                }
            } else {
                PelvaraLog.log(TAG, "参数为空");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and state saving are forwarded to the map view after the activity's own
        // handling.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceSate(outState);
    }
}
