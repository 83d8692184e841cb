package com.pelvara.app.oa.core.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelvara.design.app.BaseActivity;

/**
 * Base of the screens that show in portrait only.
 */
public class BaseOrientationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
