package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for MapView of the Baidu map SDK, which no registry serves: an empty view holding one BaiduMap.
 * It takes the host's lifecycle calls and has nothing to draw.
 */
public class MapView extends FrameLayout {
    private BaiduMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }
}
