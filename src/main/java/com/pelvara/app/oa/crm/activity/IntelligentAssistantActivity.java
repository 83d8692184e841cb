/*
 * Shows a follow-up screen after a field action, with the sections chosen by
 * assistantParams.route. Route 1 shows a nearby-customer map, a success-experience entry and
 * clues. Route 2 shows weather, a success-experience entry and the nearby-customer map. Route 3
 * shows only the success-experience entry. buildIntent stores the parameters in App's shared data
 * and onCreate reads them back, finishing at once if they are absent. Each section is inflated
 * into one of three ViewStubs picked per route by the inflate*Stub helpers. selectedCustomer and
 * selectedMarker hold the highlighted map marker and the customer card, and the map view receives
 * the activity's lifecycle calls.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.AssistantClueAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmMapUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能小助手
 */
public class IntelligentAssistantActivity extends RootActivity {

    @BindView(R.id.btn_setting)
    View btnSetting;
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_scroll_parent)
    ScrollView scrollView;
    /**
     * The three stubs are section slots whose content depends on route: route 1 puts
     * nearby/success/clues in stubs 1/2/3, route 2 puts weather/success/nearby in 1/2/3, and route
     * 3 puts success in stub 1.
     */
    @BindView(R.id.view_stub1)
    ViewStub viewStub1;
    @BindView(R.id.view_stub2)
    ViewStub viewStub2;
    @BindView(R.id.view_stub3)
    ViewStub viewStub3;

    /**
     * The customer shown on the card, whose marker is drawn orange. It starts as the first nearby
     * customer, changes on each marker click, and the card's detail and navigation actions read
     * it.
     */
    private CustomerModel selectedCustomer;
    /**
     * Read from App data in onCreate; past that point it is non-null, and its route field drives
     * every layout decision below.
     */
    private IntelligentAssistantParams assistantParams;
    /**
     * Backing list of clueAdapter, created once together with the RecyclerView and then cleared
     * and refilled in place so adapter notifications stay consistent.
     */
    private List<ClueModel> clues;
    private AssistantClueAdapter clueAdapter;
    private RecyclerView clueRecyclerView;
    /**
     * The orange marker currently on the map. On the next click on another customer it is hidden
     * and a blue copy is drawn in its place.
     */
    private Marker selectedMarker;
    /**
     * Kept only so the activity lifecycle can be forwarded to the map. It stays null when no
     * nearby section is inflated, and it is reset to null after onDestroy.
     */
    private TextureMapView nearbyMapView;


    /**
     * One listener serves the settings button and both actions on the customer card, which
     * bindCustomerCard attaches, and it dispatches on the clicked view's id.
     */
    private View.OnClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.btn_setting) {
                startActivity(IntelligentAssistantSettingActivity.buildIntent(IntelligentAssistantActivity.this));
            } else if (view.getId() == R.id.layout_customer_detail) {
                // selectedCustomer always matches the card, because every card bind in this class
                // goes with an update of selectedCustomer.
                CustomerDetailActivity.navToCustomerDetail(IntelligentAssistantActivity.this, selectedCustomer.getId());
            } else if (view.getId() == R.id.layout_navigation) {
                // Route 1 starts navigation from the current location to the customer's POI. Route
                // 2 opens a new outdoor plan for now, with this customer as its related customer.
                if (assistantParams.route == 1) {
                    CrmMapUtils.locateAndNavigate(IntelligentAssistantActivity.this, selectedCustomer.getPoiData());
                } else if (assistantParams.route == 2) {
                    // convertAssociate takes a list, so the single customer is wrapped in one.
                    List<CustomerModel> customers = new ArrayList<>();
                    customers.add(selectedCustomer);
                    RelateModel model = new RelateModel();
                    model.customer = CustomerModel.convertAssociate(customers);
                    ODPlanNewActivity.runActivity(IntelligentAssistantActivity.this, System.currentTimeMillis(), model);
                }
            }
        }
    };

    /**
     * 添加地图上的Poi标记
     */
    private void addPoiMarker(AMap aMap, PoiData poiData) {
        // clear() removes every marker on the map, so this must run before addCustomerMarkers, as
        // in showNearbyCustomers; otherwise the customer markers would be wiped.
        aMap.clear();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_blue));
        // A centered anchor puts the dot on the position itself, while customer pins use (0.5,
        // 1.0) so the pin tip sits on the location.
        options.anchor(0.5f, 0.5f);
        options.position(new LatLng(poiData.latitude, poiData.longitude));
        options.draggable(false);
        Marker marker = aMap.addMarker(options);
        marker.hideInfoWindow();
    }

    /**
     * 添加客户地图Marker
     */
    private void addCustomerMarkers(final View anchorView, AMap aMap, final List<CustomerModel> customers) {
        // One MarkerOptions is reused for all customers; icon, anchor, position and draggable are
        // set again on each pass, so nothing carries over between markers.
        MarkerOptions options = new MarkerOptions();
        for (int i = 0, len = customers.size(); i < len; i++) {
            CustomerModel customer = customers.get(i);
            // Each icon is a freshly inflated layout carrying the 1-based order, rendered to a
            // bitmap by captureView; the third customer's pin shows "3".
            View contentView = View.inflate(this, R.layout.marker_customer_map, null);
            ((TextView) contentView.findViewById(R.id.tv_customer_order)).setText(String.valueOf(i + 1));
            // Matched by id, then swapped for the list's own instance, so that
            // customers.indexOf(selectedCustomer) in the marker click listener finds it.
            if (selectedCustomer != null && selectedCustomer.getId() == customer.getId()) {
                selectedCustomer = customer;
                // This camera move is overridden by the moveCameraToPoi call that follows in
                // showNearbyCustomers.
                moveCameraToPoi(aMap, customer.getPoiData());
                ((ImageView) contentView.findViewById(R.id.iv_customer_marker))
                        .setImageResource(R.drawable.marker_customer_orange);
                bindCustomerCard(anchorView, customer);
            }
            // The bitmap is captured after the orange image is set, so only the selected
            // customer's pin comes out orange.
            options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.captureView(contentView)));
            options.anchor(0.5f, 1.0f);
            options.position(new LatLng(customer.getPoiData().latitude, customer.getPoiData().longitude));
            options.draggable(false);
            Marker marker = aMap.addMarker(options);
            if (selectedCustomer != null && selectedCustomer.getId() == customer.getId()) {
                selectedMarker = marker;
            }

            marker.hideInfoWindow();
            // The marker carries its customer so the click listener can read it back; the POI
            // marker has no object attached and passes through the listener's null check.
            marker.setObject(customer);
        }
    }



    /**
     * Builds the clue section on the first call, then on each call swaps its contents with
     * animated removal and insertion. A null or empty list returns early and keeps the current
     * clues.
     */
    private void showClues(List<ClueModel> clueList) {
        if (!ArrayUtils.isNotEmpty(clueList)) {
            return;
        }
        // inflateClueStub yields a view only for route 1, so other routes never show clues and
        // never touch viewStub3 here, which route 2 uses for the nearby map.
        if (clueRecyclerView == null) {
            View clueView = inflateClueStub(R.layout.layout_assistant_clue);
            if (clueView == null) {
                return;
            }

            clueRecyclerView = clueView.findViewById(R.id.rv_clue);
            clueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            clueRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            // 500 ms add and remove animations make the swap to a new batch visible.
            itemAnimator.setAddDuration(500);
            itemAnimator.setRemoveDuration(500);
            clueRecyclerView.setItemAnimator(itemAnimator);
            clues = new ArrayList<>();
            clueAdapter = new AssistantClueAdapter(this, clues);
            clueRecyclerView.setAdapter(clueAdapter);
            // The change button fetches a new batch through refreshClues, and that result comes
            // back into this method.
            clueView.findViewById(R.id.layout_change_clue).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    refreshClues();
                }
            });

        }
        if (clueRecyclerView != null) {
            // The old count is captured before clearing so the removal range is right: with 4 old
            // and 3 new clues, removed(0,4) is followed by inserted(0,3).
            int oldCount = clues.size();
            clues.clear();
            clueAdapter.notifyItemRangeRemoved(0, oldCount);
            clues.addAll(clueList);
            clueAdapter.notifyItemRangeInserted(0, clueList.size());
        }
    }


    /**
     * 生成附近的客户栏
     */
    private void showNearbyCustomers(final List<CustomerModel> nearbyCustomers, Bundle savedInstanceState) {
        // Treats the first entry as the nearest customer, both for the hint text and for the
        // initial selection.
        if (!ArrayUtils.isNotEmpty(nearbyCustomers)) {
            return;
        }


        final View nearbyCustomerView = inflateNearbyStub(R.layout.layout_assistant_nearby_customer);
        if (nearbyCustomerView == null) {
            return;
        }

        TextView nearbyHint = nearbyCustomerView.findViewById(R.id.tv_nearby_customer_hint);
        // The distance is read as kilometres: below 1 it is shown in metres, e.g. "0.35" gives
        // 350m, and otherwise with two decimals, e.g. "2.5" gives "2.50km".
        double coeffecient = StringUtils.toDouble(nearbyCustomers.get(0).getDistance());
        String value;
        if (coeffecient < 1d) {
            // The font tag, rendered by Html.fromHtml, colours only the number.
            value = "<font color=\"#FF6450\">" + (int) (coeffecient * 1000) + "</font>" + "m";
        } else {
            value = "<font color=\"#FF6450\">" + new DecimalFormat("#.00").format(coeffecient) + "</font>" + "km";
        }

        nearbyHint.setText(Html.fromHtml("附近5公里内有" + nearbyCustomers.size() + "名客户，其中最近的客户距你" + value + "，可以顺路做个拜访哦。"));

        TextureMapView mapView = nearbyCustomerView.findViewById(R.id.view_map);
        nearbyMapView = mapView;
        // The map view must get onCreate with the saved state before getMap. Its later lifecycle
        // calls come from the activity's callbacks through nearbyMapView.
        mapView.onCreate(savedInstanceState);
        final AMap aMap = mapView.getMap();
        // While a finger is down or moving on the map, the enclosing ScrollView is told not to
        // intercept, so drags pan the map instead of scrolling the page. ACTION_UP hands scrolling
        // back.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }

        });
        // Set before any markers are added so that addCustomerMarkers highlights this customer and
        // binds its card.
        selectedCustomer = nearbyCustomers.get(0);
        setupMap(nearbyCustomerView, aMap, nearbyCustomers);
        mapView.onResume();
        // The order matters: the POI marker clears the map, so it comes first, then the customer
        // pins, then the camera settles on the user's POI at zoom 13.
        addPoiMarker(aMap, assistantParams.poiData);
        addCustomerMarkers(nearbyCustomerView, aMap, nearbyCustomers);
        moveCameraToPoi(aMap, assistantParams.poiData);
    }

    /**
     * 生成成交经验栏
     */
    private void showSuccessExpCustomers(final List<SuccessExpCustomerModel> successExpCustomers) {
        // The section is only a tap target. A tap opens the comment screen with the full list and
        // a customer built from the params' customerId and customerName.
        if (!ArrayUtils.isNotEmpty(successExpCustomers)) {
            return;
        }
        View successExp = inflateSuccessStub(R.layout.layout_assistant_success_exp);
        if (successExp == null) {
            return;
        }
        successExp.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CustomerModel model = new CustomerModel();
                model.setId(assistantParams.customerId);
                model.setName(assistantParams.customerName);
                startActivity(SuccessExpCommentActivity.buildIntent(IntelligentAssistantActivity.this, successExpCustomers, model));
            }
        });
    }

    /**
     * 生成天气栏
     */
    private void showWeather(WeatherModel upWeather, WeatherModel downWeather) {
        // Both the start and end weather are required; if either is null the section is not shown.
        if (upWeather == null || downWeather == null) {
            return;
        }
        View toolbar = inflateWeatherStub(R.layout.layout_assistant_weather);
        if (toolbar == null) {
            return;
        }

        TextView sT = toolbar.findViewById(R.id.tv_start_temperature);
        // Both temperature views use the condensed font loaded from assets.
        sT.setTypeface(Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf"));
        TextView eT = toolbar.findViewById(R.id.tv_end_temperature);
        eT.setTypeface(Typeface.createFromAsset(getAssets(), "crm/fonts/DINCondensedC.otf"));
        TextView timeView = toolbar.findViewById(R.id.tv_time);
        TextView weatherView = toolbar.findViewById(R.id.tv_weather);
        TextView locationView = toolbar.findViewById(R.id.tv_location);
        TextView hintView = toolbar.findViewById(R.id.tv_hint);
        ImageView ivWeather = toolbar.findViewById(R.id.iv_weather);

        SparseArray<Weather> weatherSparseArray = IntelligentAssistantUtils.buildWeatherTable();

        // Start and end temperatures read as a pair; 12 and 20 give "12°" and "/ 20°".
        sT.setText(upWeather.temp + "°");
        eT.setText("/ " + downWeather.temp + "°");
        // The same weather text is shown once; different texts are joined with "转", e.g. "晴" and
        // "多云" give "晴转多云".
        if (TextUtils.equals(upWeather.weather, downWeather.weather)) {
            weatherView.setText(upWeather.weather);
        } else {
            weatherView.setText(upWeather.weather + "转" + downWeather.weather);
        }
        timeView.setText(DateUtils.formatDate(assistantParams.time) + " " + DateUtils.formatTime(assistantParams.time));
        locationView.setText(assistantParams.poiData.city);
        // The hint and icon come from the table keyed by the end weather's id. An unknown id
        // leaves both as the layout defines them.
        Weather weather = weatherSparseArray.get(downWeather.id);
        if (weather != null) {
            hintView.setText(weather.hint);
            ivWeather.setImageDrawable(getResources().getDrawable(weather.drawableId));
        }
    }

    /**
     * Requests a new batch for the params' POI and customer name and passes the first result, cast
     * to a clue list, to showClues. Errors are ignored, so the current clues stay on screen.
     */
    private void refreshClues() {
        TourcApiController.getNearbyCustomers(this, assistantParams.poiData, assistantParams.customerName, new CrmApiCallback() {
            @Override
            public void onResult(Object... params) {
                showClues((List<ClueModel>) params[0]);
            }

            @Override
            public void onError(String error) {

            }
        });
    }



    /**
     * Each inflate helper maps its section to a stub for the current route and returns null when
     * that route doesn't use the section, which callers take as "don't show". A ViewStub can be
     * inflated only once, so each helper must be called at most once per route; showClues guards
     * its helper with the clueRecyclerView check.
     */
    private View inflateClueStub(int layoutId) {
        View clueView = null;
        if (assistantParams.route == 1) {
            viewStub3.setLayoutResource(layoutId);
            clueView = viewStub3.inflate();
        }
        return clueView;
    }

    private View inflateNearbyStub(int layoutId) {
        View clueView = null;
        if (assistantParams.route == 1) {
            viewStub1.setLayoutResource(layoutId);
            clueView = viewStub1.inflate();
        } else if (assistantParams.route == 2) {
            viewStub3.setLayoutResource(layoutId);
            clueView = viewStub3.inflate();
        }
        return clueView;
    }

    private View inflateSuccessStub(int layoutId) {
        View successView = null;
        if (assistantParams.route == 3) {
            viewStub1.setLayoutResource(layoutId);
            successView = viewStub1.inflate();
        } else if (assistantParams.route == 1 || assistantParams.route == 2) {
            viewStub2.setLayoutResource(layoutId);
            successView = viewStub2.inflate();
        }
        return successView;
    }

    private View inflateWeatherStub(int layoutId) {
        View weatherView = null;
        if (assistantParams.route == 2) {
            viewStub1.setLayoutResource(layoutId);
            weatherView = viewStub1.inflate();
        }
        return weatherView;
    }

    /**
     * Hides the map's built-in location button, scale, zoom controls, compass and my-location dot,
     * then wires marker selection and the custom zoom buttons in the section.
     */
    private void setupMap(final View parentView, final AMap aMap, final List<CustomerModel> customers) {
        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        uiSettings.setScaleControlsEnabled(false);//控制比例尺控件是否显示
        uiSettings.setZoomControlsEnabled(false);//控制缩放按钮控件是否显示
        uiSettings.setCompassEnabled(false);//指南针
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);

        // Selection is done by hiding markers and adding recoloured copies rather than changing
        // icons. Clicks on the already selected customer, or on a marker with no customer, change
        // nothing. Returning false leaves the event unconsumed for the map's default handling.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                CustomerModel customerModel = (CustomerModel) marker.getObject();
                if (customerModel != null) {
                    if (selectedCustomer != null && customerModel.getId() == selectedCustomer.getId()) {
                        return false;
                    }
                    //绑定customer的数据
                    bindCustomerCard(parentView, customerModel);
                    // The same options object is used for the blue copy and then the orange one;
                    // every field is set again before the second addMarker.
                    MarkerOptions options = new MarkerOptions();
                    // selectedMarker is null only when no customer matched selectedCustomer in
                    // addCustomerMarkers.
                    if (selectedMarker != null) {
                        selectedMarker.setVisible(false);
                        View contentView = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                        ((TextView) contentView.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customers.indexOf(selectedCustomer) + 1));
                        ((ImageView) contentView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_blue);
                        options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.captureView(contentView)));
                        options.anchor(0.5f, 1.0f);
                        options.position(new LatLng(selectedCustomer.getPoiData().latitude, selectedCustomer.getPoiData().longitude));
                        options.draggable(false);
                        Marker marker1 = aMap.addMarker(options);
                        marker1.hideInfoWindow();
                        marker1.setObject(selectedCustomer);
                    }

                    marker.setVisible(false);
                    View contentView = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                    ((TextView) contentView.findViewById(R.id.tv_customer_order)).setText(String.valueOf(customers.indexOf(customerModel) + 1));
                    ((ImageView) contentView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                    options.icon(BitmapDescriptorFactory.fromBitmap(CrmUtils.captureView(contentView)));
                    options.anchor(0.5f, 1.0f);
                    options.position(new LatLng(customerModel.getPoiData().latitude, customerModel.getPoiData().longitude));
                    options.draggable(false);
                    Marker marker1 = aMap.addMarker(options);
                    marker1.hideInfoWindow();
                    marker1.setObject(customerModel);
                    // Updated last, so the next click compares against this customer and hides
                    // this new marker.
                    selectedCustomer = customerModel;
                    selectedMarker = marker1;
                }
                return false;
            }
        });

        //地图拉近放大
        parentView.findViewById(R.id.btn_zoomin).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each button steps the zoom by one level with an immediate, unanimated camera
                // move.
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });

        //地图拉远缩小
        parentView.findViewById(R.id.btn_zoomout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    /**
     * Sets the header icon and title for the route and fills the sections. An unknown route leaves
     * the header as in the layout and shows no sections, but the settings button is still wired.
     */
    private void bindRouteContent(Bundle savedInstanceState) {
        initToolbar();
        if (assistantParams.route == 1) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_attendance));
            tvTitle.setText("外勤签到成功");
            showNearbyCustomers(assistantParams.nearbyCustomerList, savedInstanceState);
            showSuccessExpCustomers(assistantParams.successExpCustomerList);
            showClues(assistantParams.clueList);
        } else if (assistantParams.route == 2) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_outdoor_plan));
            tvTitle.setText("外勤计划创建成功");
            showWeather(assistantParams.startWeatherModel, assistantParams.endWeatherModel);
            showSuccessExpCustomers(assistantParams.successExpCustomerList);
            showNearbyCustomers(assistantParams.nearbyCustomerList, savedInstanceState);
        } else if (assistantParams.route == 3) {
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_customer));
            tvTitle.setText("添加客户成功");
            showSuccessExpCustomers(assistantParams.successExpCustomerList);
        }
        btnSetting.setOnClickListener(singleClickListener);
    }

    /**
     * The parameters travel through App's shared data keyed by this class, not through intent
     * extras. onCreate reads them back, so they must be stored before the activity is created.
     */
    public static Intent buildIntent(Context context, IntelligentAssistantParams assistantParams) {
        Intent intent = new Intent(context, IntelligentAssistantActivity.class);
        App.putData(IntelligentAssistantActivity.class, assistantParams);
        return intent;
    }

    @Override
    protected boolean isElevationEnabled() {
        return false;
    }

    /**
     * A null POI leaves the camera where it is. Otherwise the camera centers on the POI at a fixed
     * zoom of 13.
     */
    private void moveCameraToPoi(AMap aMap, PoiData poiData) {
        if (poiData == null) {
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiData.latitude, poiData.longitude), 13));
    }


    /**
     * Fills the card in parentView for the given customer. The action label matches the click
     * listener's branches: "导航" for route 1, "计划" for route 2. The score is truncated, e.g. 87.6
     * shows "87".
     */
    private void bindCustomerCard(View parentView, CustomerModel customerModel) {
        TextView tvName = parentView.findViewById(R.id.tv_customer_name);
        TextView tvDealIndex = parentView.findViewById(R.id.tv_deal_index);
        TextView tvDistance = parentView.findViewById(R.id.tv_distance);
        TextView tvNavigation = parentView.findViewById(R.id.tv_navigation);
        if (assistantParams.route == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_navigation);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set
            // explicitly to 12dp square.
            drawable.setBounds(0, 0, Utils.dp2px(12), Utils.dp2px(12));
            tvNavigation.setCompoundDrawables(null, drawable, null, null);
            tvNavigation.setText("导航");
        } else if (assistantParams.route == 2) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_add_plan);
            drawable.setBounds(0, 0, Utils.dp2px(12), Utils.dp2px(12));
            tvNavigation.setCompoundDrawables(null, drawable, null, null);
            tvNavigation.setText("计划");
        }
        // Rebinding sets the same listener again, so repeated binds leave one handler per view.
        parentView.findViewById(R.id.layout_customer_detail).setOnClickListener(singleClickListener);
        parentView.findViewById(R.id.layout_navigation).setOnClickListener(singleClickListener);

        tvName.setText(customerModel.getName());
        tvDealIndex.setText(String.valueOf((int) customerModel.customerScore));
        tvDistance.setText("|  " + "距你 " + StringUtils.formatMeters(customerModel.getDistance()) + "m");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant);
        // Views are bound before the params are read, because bindRouteContent uses the bound
        // fields.
        ButterKnife.bind(this);
        assistantParams = (IntelligentAssistantParams) App.getData(IntelligentAssistantActivity.class);
        // Without params no section can be built, so the screen closes before anything touches
        // them.
        if (assistantParams == null) {
            finish();
            return;
        }
        bindRouteContent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded only when the nearby map was created; for route 3, or when
        // no nearby customers are shown, it stays null.
        if (nearbyMapView != null) {
            nearbyMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own pause.
        if (nearbyMapView != null) {
            nearbyMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (nearbyMapView != null) {
            // The map is destroyed and the field cleared, so no later callback reaches a destroyed
            // map.
            nearbyMapView.onDestroy();
            nearbyMapView = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // The menu's right-side text item is titled "完成" and serves as a Done action.
        MenuItem item = menu.findItem(R.id.tv_right);
        item.setTitle("完成");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done closes the screen; every item is also passed on to the superclass.
        if (item.getItemId() == R.id.tv_right) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
