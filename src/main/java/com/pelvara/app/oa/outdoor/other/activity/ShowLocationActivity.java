/*
 * Shows a single coordinate on an embedded map fragment and offers to open it in an external map
 * app. onCreate finds the logo view, then reads coordinates, label, zoom and vendor from the
 * intent, taking doubles normally or strings for deep links. Each onResumeFragments puts a new map
 * fragment in place, and its load callback centres the map on the stored point. The menu's jump
 * item passes the original coordinates and the vendor to MapJumpIntentUtils.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.other.fragment.GaoDeLocationShowFragment;
import com.pelvara.app.oa.outdoor.util.MapJumpIntentUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class ShowLocationActivity extends BaseActivity
        implements GaoDeLocationShowFragment.OnGaoDeMapLoadCompletedCallBack {
    private GaoDeLocationShowFragment mapFragment;
    private double longitude;
    private double latitude;
    /**
     * Copies of the starting coordinates, taken in initData and used for the external map jump.
     */
    private double originLongitude;
    private double originLatitude;
    private String place;
    /**
     * Vendor code as text. A blank value becomes "1" when the fragment is committed, and a
     * non-blank value picks the logo.
     */
    private String mapServiceVendor;
    private ImageView logoView;
    private float zoomScale;

    /**
     * Stores the coordinates as doubles, which the non-deep-link branch of initData reads back.
     */
    public static Intent getStartIntent(final Context context, final double latitude, final double longitude, final String place) {
        final Intent intent = new Intent(context, ShowLocationActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("place", place);
        return intent;
    }

    private void attachMapFragment() {
        commitMapFragment();
    }

    /**
     * Called on every onResumeFragments, so each resume replaces the previous fragment with a
     * fresh one whose load callback is this activity.
     */
    private void commitMapFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(mapServiceVendor)) {
            mapServiceVendor = String.valueOf(1);
        }
        mapFragment = new GaoDeLocationShowFragment();
        mapFragment.setMapLoadCallback(this);
        fragmentTransaction.replace(R.id.current_mapview, mapFragment);
        fragmentTransaction.commit();
    }

    private void initData() {
        // When offline, only a toast is shown and loading continues.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        }
        final Intent intent = getIntent();
        final boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        // Deep links carry the coordinates as strings. An empty string falls back to the same
        // default point that the double extras use.
        if (isDeepLinkFlag) {
            final String latStr = intent.getStringExtra("latitude");
            if (TextUtils.isEmpty(latStr)) {
                latitude = 39.904965;
            } else {
                latitude = StringUtils.toDouble(latStr);
            }
            final String lngStr = intent.getStringExtra("longitude");
            if (TextUtils.isEmpty(lngStr)) {
                longitude = 116.327764;
            } else {
                longitude = StringUtils.toDouble(lngStr);
            }
        } else {
            latitude = intent.getDoubleExtra("latitude", 39.904965);
            longitude = intent.getDoubleExtra("longitude", 116.327764);
        }
        originLatitude = latitude;
        originLongitude = longitude;
        place = intent.getStringExtra("place");
        mapServiceVendor = intent.getStringExtra("mapServiceVendor");
        // Zoom defaults to 16 unless the second runActivity overload supplied zoom_scale.
        zoomScale = intent.getFloatExtra("zoom_scale", 16);

        // setLocationLogo needs logoView, so initViews must have run first.
        if (!TextUtils.isEmpty(mapServiceVendor)) {
            final int serviceVendor = StringUtils.toInt(mapServiceVendor);
            setLocationLogo(serviceVendor);
        }

    }

    protected void initViews() {
        setTitle("地图位置");
        logoView = findViewById(R.id.imageview_location_logo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();
        setContentView(R.layout.location_show_layout);
        initToolbar();
        // initViews runs before initData because setLocationLogo uses the logoView it finds.
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map_jump, menu);
        return true;
    }

    @Override
    public void onGaoDeMapLoadCompleted(BaiduMap baiduMap) {
        // Runs only after the map has loaded, so the stored point and zoom are applied to a ready
        // map; a non-empty place is also shown as a toast.
        mapFragment.showLocation(latitude, longitude, place, zoomScale);
        if (!TextUtils.isEmpty(place)) {
            Toast.makeText(this, place, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mapJump) {
            // Uses the origin coordinates and the raw vendor string; when the builder returns
            // null, nothing is started.
            final Intent intent = MapJumpIntentUtils.buildMapIntentWithAmapFallback(this, mapServiceVendor, originLatitude, originLongitude, place);
            if (intent != null) {
                startActivity(intent);
            }
        }
        // Returns true for every item without calling super.
        return true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        attachMapFragment();
    }


    public void setLocationLogo(final int serviceVendor) {
        // Codes 2 and 3 share one drawable. Any other code leaves the image unchanged, but the
        // view is still made visible.
        switch (serviceVendor) {
            case 1: {
                logoView.setImageResource(R.drawable.location_logo_baidu);
            }
            break;
            case 2:
            case 3: {
                logoView.setImageResource(R.drawable.location_logo_gaode);
            }
            break;
            case 4: {
                logoView.setImageResource(R.drawable.location_logo_tencent);
            }
            break;
            default:
                break;
        }

        logoView.setVisibility(View.VISIBLE);
    }

    public static void runActivity(final Context context, final double latitude,
                                   final double longitude, final String place) {
        context.startActivity(getStartIntent(context, latitude, longitude, place));
    }

    public static void runActivity(final Context context, final double latitude,
                                   final double longitude, final String place, final float scrollScale) {
        final Intent intent = getStartIntent(context, latitude, longitude, place);
        intent.putExtra("zoom_scale", scrollScale);
        context.startActivity(intent);
    }
}
