/*
 * Runs a location request through LocationChange, writes the resolved street address into this
 * text view and reports the outcome to a LocationCallBack. startLocation registers the view as
 * listener. If the stored OutdoorConfig disallows rooted devices, it refuses and sends a
 * placeholder PoiData instead of locating; otherwise it resumes LocationChange when location
 * permission is granted. Results come back through onLocationChanged or onErrorLocation, and both
 * report onFinish. After a fix LocationChange is paused, so one start yields one result, and
 * onDestory releases LocationChange.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl.OnMapLocationListener;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationChange;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ApplicationPermissionUtil;
import com.pelvara.app.oa.outdoor.util.ODPreferences;
import com.pelvara.app.oa.outdoor.util.PoiUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.map.geolocation.TencentLocation;

public class LocationTextView extends AppCompatTextView implements OnMapLocationListener {
    private LocationChange mLocationChange;
    private LocationCallBack mLocationCallBack;
    /**
     * Cast to Activity in startLocation for the permission check, so a non-Activity context throws
     * there and lands in the catch block, which reports onFinish.
     */
    private Context mContext;
    /**
     * Fetched once in the constructor and not reloaded by this class; a null value skips the
     * rooted-device check in startLocation.
     */
    private OutdoorConfig mOutdoorConfig;
    /**
     * When true, a found address is not written to the text, but the PoiData is still passed on
     * and an empty address still shows the no-location text.
     */
    private boolean ifNotUpdateSite = false;

    public LocationTextView(Context context) {
        this(context, null);
    }

    public LocationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mOutdoorConfig = ODPreferences.getOutdoorConfig();
    }

    public void onDestory() {
        if (mLocationChange != null) {
            mLocationChange.release();
        }
    }

    @Override
    public void onErrorLocation(int locType, int errorCode, String locLog) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }
        setText(R.string.od_out_door_no_location);
    }

    /**
     * onFinish goes out before onPoiSelected here. The address and the PoiData both come from the
     * first non-null provider in the order Baidu, AMap, Tencent; if all three are null, only
     * onFinish is sent and the text shows the no-location message.
     */
    @Override
    public void onLocationChanged(BDLocation bdLocation, AMapLocation aMapLocation, TencentLocation tencentLocation) {
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }
        String address = "";
        if (bdLocation != null) {
            address = bdLocation.getAddrStr();
        } else if (aMapLocation != null) {
            address = aMapLocation.getAddress();
        } else if (tencentLocation != null) {
            address = tencentLocation.getAddress();
        }
        // TextUtils.isEmpty also treats a null address as empty, so a provider returning null
        // shows the no-location text.
        if (!TextUtils.isEmpty(address)) {
            if (!ifNotUpdateSite) {
                setText(address);
            }
        } else {
            setText(R.string.od_out_door_no_location);
        }
        if (mLocationCallBack != null) {
            if (bdLocation != null) {
                mLocationCallBack.onPoiSelected(PoiUtils.fromBDLocation(bdLocation));
            } else if (aMapLocation != null) {
                mLocationCallBack.onPoiSelected(PoiUtils.fromAMapLocation(aMapLocation));
            } else if (tencentLocation != null) {
                mLocationCallBack.onPoiSelected(PoiUtils.fromTencentLocation(tencentLocation));
            }
        }
        // Stops updates after the first fix; mLocationChange is non-null here because only
        // startLocation creates it and registers this view as its listener.
        mLocationChange.pause();
    }

    public void onLocationFinish() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onFinish();
        }
    }

    @Override
    public void onLocationStart() {
        if (mLocationCallBack != null) {
            mLocationCallBack.onStart();
        }
    }

    public void setIfNotUpdateSite(boolean ifNot) {
        this.ifNotUpdateSite = ifNot;
    }

    public void setLocationCallBack(LocationCallBack locationCallBack) {
        mLocationCallBack = locationCallBack;
    }

    /**
     * LocationChange is created on the first call and reused afterwards. Without location
     * permission nothing is resumed and no callback method is called.
     */
    public void startLocation() {
        try {
            if (mLocationChange == null) {
                mLocationChange = new LocationChange();
            }
            mLocationChange.setListener(this);
            if (mOutdoorConfig != null) {
                if (!OutdoorConfig.isAllowRoot(mOutdoorConfig.allowRoot)) {
                    setText(R.string.outside_root_text);
                    if (mLocationCallBack != null) {
                        // On this refusal path onPoiSelected comes before onFinish, the reverse of
                        // onLocationChanged, and onStart is never sent. Title and detail carry the
                        // same refusal string.
                        PoiData poiData = new PoiData();
                        poiData.addressTitle = mContext.getString(R.string.outside_root_forbid_text);
                        poiData.addressDetail = mContext.getString(R.string.outside_root_forbid_text);
                        mLocationCallBack.onPoiSelected(poiData);
                        mLocationCallBack.onFinish();
                    }
                    return;
                }
            }
            ApplicationPermissionUtil applicationPermissionUtil = new ApplicationPermissionUtil((Activity) mContext);
            if (applicationPermissionUtil.hasLocationPermission()) {
                mLocationChange.resume();
            }
        } catch (Exception e) {
            PelvaraLog.info("LocationActivity", e.getMessage() + "");
            if (mLocationCallBack != null) {
                mLocationCallBack.onFinish();
            }
            e.printStackTrace();
        }
    }

    public interface LocationCallBack {
        void onPoiSelected(PoiData poiData);

        void onStart();

        void onFinish();
    }
}
