/*
 * A FrameLayout that puts a Baidu map behind locate, help and vendor-switch buttons, and draws
 * markers and polylines on that map. Location fixes come from one ILocation provider, chosen by a
 * stored vendor code (1, 2 or 4). Each fix becomes a Baidu LatLng; the map is cleared, a dot is
 * drawn and the camera is centred on it, and then the fix goes on to an optional
 * OnMapLocationListener. The map itself is always the Baidu one, and only the provider changes.
 * The host must forward its lifecycle calls (onCreate, onSaveInstanceSate, onResume, onPause,
 * onDestory) to the embedded MapView, and map load and camera events reach the two listener
 * interfaces declared at the end.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.ILocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.IMapView;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图view
 */
public class ODMapView extends FrameLayout implements IMapView, OnMapLocationListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener {
    /**
     * Anchor fractions for the six-argument drawMarker; 0.5 and 0.5 put the icon's centre on the
     * coordinate.
     */
    public static final float DEFAULT_MARKER_U = 0.5f;
    public static final float DEFAULT_MARKER_V = 0.5f;
    /**
     * Width value for the draw methods, which pass it through Utils.dp2px before applying it to
     * the polyline.
     */
    public static final int DEFAULT_LINE_WIDTH = 10;
    @BindView(R.id.mapView)
    MapView mMapView;
    @BindView(R.id.locate_btn)
    ImageView mLocationBtn;
    @BindView(R.id.help_btn)
    ImageView mHelperBtn;
    @BindView(R.id.change_btn)
    ImageView mChangeMapBtn;

    /**
     * Taken from the first attribute of the LocationMapView styleable, defaulting to false, and
     * overwritten by setDraggable.
     */
    private boolean mDraggable;
    private Context mContext;
    private CustomDialog mHelpDialog = null;
    private CustomDialog mChangeDialog = null;
    private View mChangeMapView;
    /**
     * Baidu map controller, taken once from mMapView in setMapConfig; every camera and overlay
     * call in this class goes through it.
     */
    private BaiduMap mAMap;
    /**
     * Vendor code of the active provider: 1, 2 or 4. It stays 0 when the stored preference holds
     * any other value.
     */
    private int mLocationType;
    /**
     * Current location provider, with this view as its listener. It is null until one of the
     * vendor setters runs, and each switch stops the old one and replaces it.
     */
    private ILocation mILocation;
    private ImageView mBDMapImg;
    private ImageView mAMapImg, mTencentMapImg;
    private OnMapCameraChangeListener mOnMapCameraChangeListener;
    private OnMapLoadListener mOnMapLoadListener;
    private OnMapLocationListener mLocationListener;

    public ODMapView(Context context) {
        this(context, null);
    }

    public ODMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LocationMapView);
        // Index 0 refers to the first attribute declared in the LocationMapView styleable array.
        mDraggable = typedArray.getBoolean(0, mDraggable);
        // A TypedArray must be recycled once read.
        typedArray.recycle();
        initView();
    }

    private void initView() {
        // Attaching to this layout before binding lets ButterKnife find mMapView and the buttons.
        // setMapConfig needs mMapView bound, and setDefaultMap needs mChangeMapBtn bound to set
        // its icon.
        View view = LayoutInflater.from(mContext).inflate(R.layout.od_field_map_view, this, true);
        ButterKnife.bind(this, view);
        setMapConfig();
        setDefaultMap();
        // Inflated without a parent and kept so it can be reused as the switch dialog's content.
        // Its three vendor icons get their click listeners only once, here.
        mChangeMapView = LayoutInflater.from(mContext).inflate(R.layout.change_mapview_dialog_layout, null);
        mBDMapImg = mChangeMapView.findViewById(R.id.img_baidu);
        mAMapImg = mChangeMapView.findViewById(R.id.img_gaode);
        mTencentMapImg = mChangeMapView.findViewById(R.id.img_tencent);
        mBDMapImg.setOnClickListener(mOnSingleClickListener);
        mAMapImg.setOnClickListener(mOnSingleClickListener);
        mTencentMapImg.setOnClickListener(mOnSingleClickListener);
    }

    private void setDefaultMap() {
        int defaultMap = ODPreferences.getMapServiceVendor();
        // Codes 1, 2 and 4 pick the Baidu, AMap and Tencent providers. Any other stored value
        // leaves mILocation null and mLocationType at 0, but the buttons are still wired below.
        switch (defaultMap) {
            case 1:
                setBDLocation();
                break;
            case 2:
                setAMapLocation();
                break;
            case 4:
                setTencentLocation();
                break;
        }
        mLocationBtn.setOnClickListener(mOnSingleClickListener);
        mChangeMapBtn.setOnClickListener(mOnSingleClickListener);
        mHelperBtn.setOnClickListener(mOnSingleClickListener);
    }

    private void setAMapLocation() {
        // The three vendor setters follow the same steps: record the code, swap the switch button
        // icon, stop and drop any previous provider so it does not keep running next to the new
        // one, then create the new provider and register this view.
        mLocationType = 2; // 高德地图
        if (null != mChangeMapBtn) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
        }
        if (null != mILocation) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OAAMapLocation();
        mILocation.setListener(this);
    }

    private void setBDLocation() {
        mLocationType = 1; // 百度地图
        if (null != mChangeMapBtn) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
        }
        if (null != mILocation) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OABDLocation();
        mILocation.setListener(this);
    }

    private void setTencentLocation() {
        mLocationType = 4; // 腾讯地图
        if (null != mChangeMapBtn) {
            mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
        }
        if (null != mILocation) {
            mILocation.stop();
            mILocation = null;
        }
        mILocation = new OATencentLocation();
        mILocation.setListener(this);
    }

    /**
     * Acts as a toggle. The first call creates and shows the dialog. Later calls dismiss it if it
     * is showing and show it again if it is not.
     */
    private void showChangeDialog() {
        if (null == mChangeDialog) {
            mChangeDialog = new CustomDialog(mContext);
            mChangeDialog.show();
            mChangeDialog.setCustomView(mChangeMapView);
            // The cancel listener is attached only when the dialog is created, because the same
            // mChangeMapView is reused every time.
            mChangeMapView.findViewById(R.id.img_cancle).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mChangeDialog.dismiss();
                }
            });
        } else if (null != mChangeDialog && mChangeDialog.isShowing()) {
            mChangeDialog.dismiss();
        } else if (null != mChangeDialog && !mChangeDialog.isShowing()) {
            mChangeDialog.show();
        }
        // The stored vendor's icon gets the highlight background and the other two are cleared.
        // This runs even when the call has just dismissed the dialog.
        int defaultMap = ODPreferences.getMapServiceVendor();
        if ((null == mBDMapImg) || (null == mAMapImg) || null == mTencentMapImg) {
            return;
        }
        if (defaultMap == 1) {
            mBDMapImg.setBackgroundResource(R.drawable.location_icon_bg);
            mAMapImg.setBackgroundDrawable(null);
            mTencentMapImg.setBackgroundDrawable(null);
        } else if (defaultMap == 2) {
            mAMapImg.setBackgroundResource(R.drawable.location_icon_bg);
            mBDMapImg.setBackgroundDrawable(null);
            mTencentMapImg.setBackgroundDrawable(null);
        } else if (defaultMap == 4) {
            mTencentMapImg.setBackgroundResource(R.drawable.location_icon_bg);
            mAMapImg.setBackgroundDrawable(null);
            mBDMapImg.setBackgroundDrawable(null);
        }
    }

    /**
     * Same toggle pattern as showChangeDialog. Here the close button goes through
     * mOnSingleClickListener, whose img_cancle branch dismisses mHelpDialog.
     */
    private void showHelperDialog() {
        if (null == mHelpDialog) {
            mHelpDialog = new CustomDialog(mContext);
            mHelpDialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_location_failed_tips, null);
            mHelpDialog.setCustomView(view);
            view.findViewById(R.id.img_cancle).setOnClickListener(mOnSingleClickListener);
        } else if (null != mHelpDialog && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        } else if (null != mHelpDialog && !mHelpDialog.isShowing()) {
            mHelpDialog.show();
        }
    }

    /**
     * One click handler shared by the three map buttons, the vendor icons in the switch dialog and
     * the help dialog's close button, dispatching by view id.
     */
    OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.change_btn) {
                showChangeDialog();
            } else if (v.getId() == R.id.help_btn) {
                showHelperDialog();
            } else if (v.getId() == R.id.locate_btn) {
                // The locate button calls init on the current provider, not startLocation.
                mILocation.init();
            } else if (v.getId() == R.id.img_baidu) {
                // Choosing a vendor saves it first, so setDefaultMap and showChangeDialog read the
                // new code later. It then swaps the provider, starts it at once and closes the
                // switch dialog.
                ODPreferences.setMapServiceVendor(1);
                setBDLocation();
                startLocation();
                if (null != mChangeDialog) mChangeDialog.dismiss();
            } else if (v.getId() == R.id.img_gaode) {
                ODPreferences.setMapServiceVendor(2);
                setAMapLocation();
                startLocation();
                if (null != mChangeDialog) mChangeDialog.dismiss();
            } else if (v.getId() == R.id.img_tencent) {
                ODPreferences.setMapServiceVendor(4);
                setTencentLocation();
                startLocation();
                if (null != mChangeDialog) mChangeDialog.dismiss();
            } else if (v.getId() == R.id.img_cancle) {
                if (null != mHelpDialog) mHelpDialog.dismiss();
            }
        }
    };

    /**
     * The host screen must call this and the lifecycle methods that follow from its own matching
     * callbacks, because the embedded MapView relies on them.
     */
    public void onCreate(Bundle saveInstanceState) {
        if (null != mMapView) {
            mMapView.onCreate(mContext, saveInstanceState);
        }
    }

    public void onSaveInstanceSate(Bundle outState) {
        if (null != mMapView) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    public void onResume() {
        if (null != mMapView) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (null != mMapView) {
            mMapView.onPause();
        }
    }

    public void onDestory() {
        if (null != mMapView) {
            // Location is stopped before the map is destroyed, so a late fix does not arrive while
            // the MapView is being torn down.
            stopLocation();
            mMapView.onDestroy();
        }
        mHelpDialog = null;
        mChangeDialog = null;
        mOnMapCameraChangeListener = null;
        mOnMapLoadListener = null;
    }

    public int getLocationType() {
        return mLocationType;
    }

    /**
     * Runs only while mAMap is null. The built-in my-location layer is switched off because
     * onLocationChanged draws its own dot, and the starting zoom level is 14. Any exception is
     * printed and swallowed, so setup stops at the step that failed.
     */
    private void setMapConfig() {
        if (mAMap == null) {
            try {
                mAMap = mMapView.getMap();
                mAMap.setMyLocationEnabled(false);
                mAMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
                mAMap.getUiSettings().setCompassEnabled(false);
                mAMap.setOnMapLoadedCallback(this);
                mAMap.setOnMarkerClickListener(this);
                mAMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                    }

                    // Sent while the map is still moving, with the current centre target. A null
                    // status is ignored.
                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        if (mapStatus == null)
                            return;
                        if (mOnMapCameraChangeListener != null) {
                            mOnMapCameraChangeListener.onCameraChange(mapStatus.target);
                        }
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (mapStatus == null)
                            return;
                        if (mOnMapCameraChangeListener != null) {
                            mOnMapCameraChangeListener.onCameraChangeFinish(mapStatus.target);
                        }
                    }
                });
                // Registered with empty bodies, so marker drags cause nothing in this class.
                mAMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recentres on the point without changing zoom; a null point is ignored.
     */
    public void moveCamera(LatLng latLng) {
        if (null == latLng)
            return;
        mAMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /**
     * Fits every point into view; a null or empty list does nothing. Padding shrinks the fitting
     * area: a 1080x1920 map with padding 100 fits the bounds into 880x1720. With padding of 0 or
     * less, or a view too small (width 150 is not above 2*100), the plain bounds fit is used
     * instead. An unmeasured view with width 0 also takes the plain fit.
     */
    public void moveCamera(List<LatLng> latLngs, int padding) {
        if (!CollectionUtils.isEmpty(latLngs)) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            int mapWidth = mMapView.getWidth();
            int mapHeight = mMapView.getHeight();
            if (padding > 0 && mapWidth > 2 * padding && mapHeight > 2 * padding) {
                mAMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, mapWidth - 2 * padding, mapHeight - 2 * padding));
            } else {
                mAMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
            }
        }
    }

    public void setCameraZoom(float targetZoom) {
        // Sets an absolute zoom level and keeps the current centre.
        mAMap.setMapStatus(MapStatusUpdateFactory.zoomTo(targetZoom));
    }

    public void drawMarker(LatLng latLng, int resId, Object tag) {
        // Delegates with allowDrag false.
        drawMarker(latLng, resId, tag, false);
    }

    /**
     * A null position draws nothing. zIndex is truncated to an int, so 2.9 becomes 2.
     */
    public void drawMarker(LatLng latLng, int resId, Object tag, float u, float v, float zIndex) {
        if (null == latLng)
            return;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // Any resId of 0 or below falls back to the red pin drawable.
        if (resId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
        } else {
            // 默认定位点样式
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        }
        markerOptions.anchor(u, v);
        markerOptions.zIndex((int) zIndex);
        mAMap.addOverlay(markerOptions);
    }

    /**
     * Same as the anchored overload but sets the draggable flag instead of anchor and zIndex.
     */
    public void drawMarker(LatLng latLng, int resId, Object tag, boolean allowDrag) {
        if (null == latLng)
            return;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        if (resId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
        } else {
            // 默认定位点样式
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_mark));
        }
        markerOptions.draggable(allowDrag);
        mAMap.addOverlay(markerOptions);
    }

    /**
     * Points are set only when both ends are non-null. The width goes through Utils.dp2px, so
     * width 10 is applied as dp2px(10).
     */
    public void drawLine(LatLng start, LatLng end, int color, int width, boolean dashLine) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (null != start && null != end) {
            List<LatLng> latLngs = new ArrayList<LatLng>();
            latLngs.add(start);
            latLngs.add(end);
            polylineOptions.points(latLngs);
        }
        polylineOptions.color(color).width(Utils.dp2px(width));
        polylineOptions.dottedLine(dashLine);
        mAMap.addOverlay(polylineOptions);
    }

    /**
     * Like drawLine, but with a custom texture from getBitmapDescriptor instead of a dotted flag,
     * so a resId of 0 gives the default arrow texture.
     */
    public void drawLineWithArrow(LatLng start, LatLng end, int color, int width, @DrawableRes int resId) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (null != start && null != end) {
            List<LatLng> latLngs = new ArrayList<LatLng>();
            latLngs.add(start);
            latLngs.add(end);
            polylineOptions.points(latLngs);
        }
        polylineOptions.color(color).width(Utils.dp2px(width));
        polylineOptions.customTexture(getBitmapDescriptor(resId));
        mAMap.addOverlay(polylineOptions);
    }

    /**
     * A resource id of 0 selects the default arrow drawable.
     */
    public BitmapDescriptor getBitmapDescriptor(@DrawableRes int arrowResId) {
        if (arrowResId != 0) {
            return BitmapDescriptorFactory.fromResource(arrowResId);
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.od_ic_map_field_arrow);
        }
    }

    /**
     * The list is passed through as given; null leaves the options without points. Width is
     * converted as in drawLine.
     */
    public void drawLines(List<LatLng> latLngs, int color, int width, boolean dashLine) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (null != latLngs) {
            polylineOptions.points(latLngs);
        }
        polylineOptions.color(color).width(Utils.dp2px(width));
        polylineOptions.dottedLine(dashLine);
        mAMap.addOverlay(polylineOptions);
    }

    /**
     * Does nothing when no provider is set, for example when the stored vendor code is not 1, 2 or
     * 4.
     */
    public void startLocation() {
        if (null != mILocation) {
            mILocation.start();
        }
    }

    public void stopLocation() {
        if (null != mILocation) {
            mILocation.stop();
        }
    }

    @Override
    public void onLocationStart() {

    }

    public void onLocationFinish() {

    }

    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        LatLng newLatLng = null;
        if (null != bdLocation) {
            newLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        } else if (null != aMapLocation) {
            newLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        } else if (null != tencentLocation) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));
            newLatLng = converter.convert();
        }
        // Removes every overlay, including markers and lines drawn by callers, before the new dot
        // is drawn. If all three fixes are null, newLatLng stays null: the map is still cleared,
        // but drawMarker and moveCamera return early.
        mAMap.clear();
        drawMarker(newLatLng, R.drawable.attend_blue_dot, null);
        moveCamera(newLatLng);
        if (mLocationListener != null) {
            // The outer listener receives the raw provider objects, not the converted LatLng.
            mLocationListener.onLocationChanged(bdLocation, aMapLocation, tencentLocation);
        }
    }

    @Override
    public void onErrorLocation(int type, int status, String errorMsg) {
        if (mLocationListener != null) {
            mLocationListener.onErrorLocation(type, status, errorMsg);
        }
    }

    public BaiduMap getAMap() {
        return mAMap;
    }

    public void setChangeMapBtnVisible(boolean visible) {
        mChangeMapBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLocationBtnVisible(boolean visible) {
        mLocationBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHelperBtnVisible(boolean visible) {
        mHelperBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLocationListener(OnMapLocationListener listener) {
        mLocationListener = listener;
    }

    @Override
    public void onMapLoaded() {
        if (null != mOnMapLoadListener) {
            mOnMapLoadListener.onMapLoaded();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener l) {
        mOnMapCameraChangeListener = l;
    }

    public void setOnMapLoadListener(OnMapLoadListener l) {
        mOnMapLoadListener = l;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    /**
     * Notified from onMapLoaded once the Baidu map reports it has loaded.
     */
    public interface OnMapLoadListener {
        void onMapLoaded();
    }

    /**
     * Receives the map centre during a camera move and when the move finishes.
     */
    public interface OnMapCameraChangeListener {
        void onCameraChange(LatLng target);

        void onCameraChangeFinish(LatLng target);
    }
}
