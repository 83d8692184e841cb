package com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.impl;

import android.os.Bundle;

/**
 * A map view that needs its host's lifecycle calls forwarded.
 */
public interface IMapView {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceSate(Bundle outState);

    void onResume();

    void onPause();

    void onDestory();
}
