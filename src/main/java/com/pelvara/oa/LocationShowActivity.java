/*
 * Shows a single map location passed through the intent, and shows the place name as a long toast
 * once the map reports ready. Coordinates, place and vendor are read in onCreate. onResume puts a
 * new map fragment into location_content, and the fragment's ready callback, onReady, shows the
 * stored coordinates.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.fragment.GaoDeLocationShowFragment;
import com.pelvara.oa.fragment.LocationReadyCallback;
import com.pelvara.oa.util.BaiduLocator;
import com.pelvara.oa.util.ToastUtil;

public class LocationShowActivity extends FragmentActivity implements View.OnClickListener, LocationReadyCallback {

    private View backButton;
    private TextView titleView;
    private GaoDeLocationShowFragment locationFragment;
    private double latitude;
    private double longitude;
    private String place;
    private String mapServiceVendor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_show);

        // //////////////////// Title　////////////////////
        backButton = findViewById(R.id.titlebar_back_btn);
        titleView = findViewById(R.id.activity_title);
        titleView.setText("地图位置");
        backButton.setOnClickListener(this);

        //////////////////// 数据 ////////////////////
        latitude = getIntent().getDoubleExtra("latitude", 39.904965);
        longitude = getIntent().getDoubleExtra("longitude", 116.327764);
        place = getIntent().getStringExtra("place");
        mapServiceVendor = getIntent().getStringExtra("mapServiceVendor");
        // A vendor that is present must be a numeric string, or parseInt throws. Vendor 1
        // coordinates are converted once, here, before display. Other vendors are shown as given.
        if (null != mapServiceVendor && !TextUtils.isEmpty(mapServiceVendor)) {
            switch (Integer.parseInt(mapServiceVendor)) {
                case 1: // 百度坐标需转换
                    // convertCoordinate returns latitude at index 0 and longitude at index 1, as
                    // the assignments below take them.
                    final double[] values = BaiduLocator.convertCoordinate(latitude, longitude);
                    latitude = values[0];
                    longitude = values[1];
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume builds a new fragment, registers this activity as its ready callback, and
        // replaces whatever was in location_content.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Without a vendor value no map is shown.
        if (null != mapServiceVendor && !TextUtils.isEmpty(mapServiceVendor)) {
            locationFragment = new GaoDeLocationShowFragment();
            locationFragment.setCallback(this);
            transaction.replace(R.id.location_content, locationFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back_btn:
                finish();
                break;
        }
    }

    @Override
    public final void onReady() {
        // Uses the coordinates as adjusted in onCreate and the fragment instance created in the
        // latest onResume.
        locationFragment.showLocation(latitude, longitude);
        ToastUtil.makeText(LocationShowActivity.this, place, Toast.LENGTH_LONG).show();
    }

}
