/*
 * Shows the locations of one outdoor record or one outdoor plan, both as a list and as markers on
 * a Baidu map. The locationType extra picks the source: 100 builds entries from the OutdoorDetail
 * extra, 102 from the ODPlanModel extra, and any other value shows nothing. Entries are built only
 * after the map reports it has loaded, then fed to the adapter and drawn. Coordinates whose vendor
 * is not 1 are converted with gcj02ToBd09LatLng and relabelled as vendor 1. Tapping a row moves
 * the camera to its point, and the row's navigation icon opens an external map intent.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.ODShowMapModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.util.MapJumpIntentUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc  查看位置
 */

public class ODShowLocationActivity extends BaseOrientationActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mMapView)
    ODMapView mODMapView;

    private OutdoorDetail outdoorDetail;
    private ODPlanModel planModel;
    private LocationAdapter locationAdapter;
    // 100: outdoor record, 102: outdoor plan
    private int locationType = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_show_location_activity);
        ButterKnife.bind(this);
        // Both extras are read whatever the type; which one is used depends on locationType, which
        // stays 100 when the intent has none.
        outdoorDetail = (OutdoorDetail) getIntent().getSerializableExtra("outdoorDetail");
        locationType = getIntent().getIntExtra("locationType", locationType);
        planModel = (ODPlanModel) getIntent().getSerializableExtra("planModel");
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's lifecycle methods are called from the matching activity callbacks, and
        // onStop calls its onPause a second time.
        mODMapView.onDestory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mODMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mODMapView.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mODMapView.onSaveInstanceSate(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mODMapView.onPause();
    }

    private void initViews(Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        locationAdapter = new LocationAdapter(ODShowLocationActivity.this);
        mRecyclerView.setAdapter(locationAdapter);
        try {
            // A failure here is logged and swallowed, so the listeners below are still installed.
            mODMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "地图初始化失败");
            e.printStackTrace();
        }
        // Models are built inside the load callback, so neither the list nor the markers appear
        // until the map has loaded.
        mODMapView.setOnMapLoadListener(new ODMapView.OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                if (locationType == 100) {//外勤
                    // buildOutdoorModels returns null without a record; showOnMap returns early on
                    // null or empty input.
                    List<ODShowMapModel> models = buildOutdoorModels();
                    locationAdapter.setItems(models);
                    showOnMap(models);
                } else if (locationType == 102) {//外勤计划
                    if (planModel != null) {
                        List<ODShowMapModel> models = buildPlanModels();
                        locationAdapter.setItems(models);
                        showOnMap(models);
                    }
                }


            }
        });
        locationAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Recenters on the tapped entry's point and leaves the markers unchanged.
                ODShowMapModel model = locationAdapter.getItem(position);
                if (model != null) {
                    mODMapView.moveCamera(model.latLng);
                }
            }
        });
        findViewById(R.id.mBackLinear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Yields exactly one type 102 entry for the plan, with a fixed title. If the coordinate does
     * not parse, latLng stays null and the entry is listed but left out of the camera framing.
     */
    private List<ODShowMapModel> buildPlanModels() {
        if (planModel == null) {
            return null;
        }
        List<ODShowMapModel> models = new ArrayList<>();
        ODShowMapModel model = new ODShowMapModel();
        model.mapVendor = planModel.getMapServiceVendor();
        LatLng latLng = LocationUtil.parseCoordinate(planModel.getCoordinate());
        // For example, vendor 2 with a parsable coordinate gives a converted point with vendor 1;
        // vendor 1, or an unparsable coordinate, keeps the plan's own vendor.
        if (latLng != null && model.mapVendor != 1) {
            latLng = MapUtils.gcj02ToBd09LatLng(latLng.latitude, latLng.longitude);
            model.mapVendor = 1;
        }
        model.latLng = latLng;
        model.place = planModel.getPlace();
        model.title = "外勤计划位置";
        model.poi = planModel.getPoi();
        model.type = 102;
        models.add(model);
        return models;
    }

    /**
     * 封装外勤数据
     */
    private List<ODShowMapModel> buildOutdoorModels() {
        // Returns null without a record. When startToEnd is filled, the record gives a check-in
        // entry of type 1, or type 0 with the attended title when leaveException is 10 or 12.
        // Otherwise a type 2 check-out entry is added first when leaveCoordinate is present, so
        // the list reads out, then in. When startToEnd is empty, there is a single type 0 attended
        // entry.
        if (outdoorDetail == null) {
            return null;
        }
        List<ODShowMapModel> models = new ArrayList<>();
        if (!TextUtils.isEmpty(outdoorDetail.startToEnd)) {
            ODShowMapModel inModel = new ODShowMapModel();
            inModel.title = getString(R.string.od_location_in);
            inModel.place = outdoorDetail.place;
            inModel.poi = outdoorDetail.poi;
            inModel.type = 1;//签到
            // Parsed once and shared by the check-in and check-out entries, since the record has a
            // single vendor field.
            int mapVendor = StringUtils.toInt(outdoorDetail.mapServiceVendor);//地图类型
            inModel.mapVendor = mapVendor;//地图类型
            LatLng latLng = LocationUtil.parseCoordinate(outdoorDetail.coordinate);
            if (latLng != null && mapVendor != 1) {
                latLng = MapUtils.gcj02ToBd09LatLng(latLng.latitude, latLng.longitude);
                inModel.mapVendor = 1;
            }
            inModel.latLng = latLng;
            if (outdoorDetail.leaveException == 10 || outdoorDetail.leaveException == 12) {
                inModel.title = getString(R.string.od_location_attented);
                inModel.type = 0;
            } else {
                if (!TextUtils.isEmpty(outdoorDetail.leaveCoordinate)) {
                    ODShowMapModel outModel = new ODShowMapModel();
                    outModel.title = getString(R.string.od_location_out);
                    // The check-out entry uses leavePlace for both poi and place.
                    outModel.poi = outModel.place = outdoorDetail.leavePlace;
                    outModel.type = 2;//签出
                    outModel.mapVendor = mapVendor;
                    latLng = LocationUtil.parseCoordinate(outdoorDetail.leaveCoordinate);
                    if (latLng != null && mapVendor != 1) {
                        latLng = MapUtils.gcj02ToBd09LatLng(latLng.latitude, latLng.longitude);
                        outModel.mapVendor = 1;
                    }
                    outModel.latLng = latLng;
                    // When a leave distance is given, it is appended to a fixed prefix and shown
                    // as the warning line under the title.
                    if (!TextUtils.isEmpty(outdoorDetail.leaveExceptionDistance)) {
                        String titleWarm = "距离签入位置" + outdoorDetail.leaveExceptionDistance;
                        outModel.titleWarn = titleWarm;
                    }
                    models.add(outModel);
                }
            }

            // Check-in is appended after any check-out entry.
            models.add(inModel);
        } else {
            ODShowMapModel model = new ODShowMapModel();
            model.title = getString(R.string.od_location_attented);
            model.place = outdoorDetail.place;
            model.poi = outdoorDetail.poi;
            model.type = 0;
            // The same conversion rule: a parsed point with a vendor other than 1 is converted,
            // and the vendor becomes 1.
            model.mapVendor = StringUtils.toInt(outdoorDetail.mapServiceVendor);
            LatLng latLng = LocationUtil.parseCoordinate(outdoorDetail.coordinate);
            if (latLng != null && model.mapVendor != 1) {
                latLng = MapUtils.gcj02ToBd09LatLng(latLng.latitude, latLng.longitude);
                model.mapVendor = 1;
            }
            model.latLng = latLng;
            models.add(model);
        }
        return models;
    }

    /**
     * Draws every entry, then frames only the entries that have a point. One point centers on it,
     * two or more go to the list form of moveCamera with 300, and none leaves the camera as is.
     * For example, a check-in plus a check-out with both coordinates gives two points and the list
     * call.
     */
    private void showOnMap(List<ODShowMapModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        List<LatLng> fitLatlngs = new ArrayList<>();
        for (ODShowMapModel showMapModel : models) {
            drawMarkers(showMapModel);
            if (showMapModel.latLng != null) {
                fitLatlngs.add(showMapModel.latLng);
            }
        }

        PelvaraLog.debug(TAG, "经纬度:" + Convert.toJson(fitLatlngs));
        if (fitLatlngs.size() == 1) {
            mODMapView.moveCamera(fitLatlngs.get(0));
        } else if (fitLatlngs.size() > 1) {
            mODMapView.moveCamera(fitLatlngs, 300);
        }

    }

    /**
     * Picks markers by entry type. Types 0 and 1 draw a blue point plus od_show_attend_marker or
     * od_show_in_marker, type 2 draws a red point plus od_show_out_marker, and type 102 draws one
     * pin through the shorter drawMarker overload; other types draw nothing.
     */
    private void drawMarkers(ODShowMapModel model) {
        if (model == null) {
            return;
        }
        int type = model.type;
        if (type == 0 || type == 1) {
            mODMapView.drawMarker(model.latLng, R.drawable.od_ic_show_location_blue_point, null, 0.5f, 0, 0);
            // The switch picks only the second marker; the blue point drawn above is shared by
            // both types and is passed different trailing arguments than the marker on top.
            switch (model.type) {
                case 0:
                    mODMapView.drawMarker(model.latLng, R.drawable.od_show_attend_marker, null, 0.5f, 0.92f, 0);
                    break;
                case 1:
                    mODMapView.drawMarker(model.latLng, R.drawable.od_show_in_marker, null, 0.5f, 0.92f, 0);
                    break;
            }

        } else if (type == 2) {
            mODMapView.drawMarker(model.latLng, R.drawable.od_ic_show_location_red_point, null, 0.5f, 0, 0);
            mODMapView.drawMarker(model.latLng, R.drawable.od_show_out_marker, null, 0.5f, 0.92f, 0);
        } else if (type == 102) {
            mODMapView.drawMarker(model.latLng, R.drawable.pin_red_mark, null);
        }
    }

    /**
     * Binds ODShowMapModel entries to rows, each showing a title, an optional warning, a
     * description line, an optional place line and a navigation icon.
     */
    public class LocationAdapter extends BaseRecyclerAdapter<ODShowMapModel, LocationAdapter.ViewHolder> {

        public LocationAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.od_show_location_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ODShowMapModel item = getItem(position);
            holder.titleText.setText(item.title);
            holder.titleWarnText.setText(item.titleWarn);
            // The description falls back from poi to place to a fixed text; for example, an empty
            // poi with place set shows place here and again in the content line below.
            if (!TextUtils.isEmpty(item.poi)) {
                holder.messageText.setText(item.poi);
            } else if (!TextUtils.isEmpty(item.place)) {
                holder.messageText.setText(item.place);
            } else {
                holder.messageText.setText("该位置无地理信息描述");
            }
            // The content line is shown only when place is set, and removed from layout otherwise.
            if (!TextUtils.isEmpty(item.place)) {
                holder.contentText.setText(item.place);
                holder.contentText.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.titleWarn)) {
                holder.titleWarnText.setText(item.titleWarn);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.navigationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation needs a point. The vendor is passed as a string, which is 1 for
                    // converted points; a null intent or any exception leaves the screen as it is.
                    if (item.latLng != null) {
                        try {
                            Intent intent = MapJumpIntentUtils.buildMapIntentWithBaiduFallback(context, String.valueOf(item.mapVendor),
                                    item.latLng.latitude, item.latLng.longitude, item.place
                            );
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout container;
            public TextView titleText;
            public TextView messageText;
            public TextView contentText;
            public ImageView navigationImage;
            public TextView titleWarnText;

            /**
             * Looks up the row views by id once per holder, so binding only sets their values.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.rel);
                titleWarnText = itemView.findViewById(R.id.title_warn);
                titleText = itemView.findViewById(R.id.title);
                messageText = itemView.findViewById(R.id.message);
                contentText = itemView.findViewById(R.id.content);
                navigationImage = itemView.findViewById(R.id.mNavigationImg);
            }
        }
    }
}
