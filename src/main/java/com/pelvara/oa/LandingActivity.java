/*
 * Shows the landing layout, runs one-time setup on the first launch, and after a delay moves on to
 * the main screen or the splash screen depending on login state.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.oa.model.YXUser;

public class LandingActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler = new NavigateHandler(this);
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        if (AppSettings.isFirstLaunch(this)) {
            // The flag is set before setup starts, so setup is attempted only on the first launch.
            AppSettings.setFirstLaunchDone(this);
            SetupThread setupThread = new SetupThread(this);
            setupThread.start();
        }
        handler.sendEmptyMessageDelayed(1000, 1000L);
    }

    public final void navigateNext() {
        if (YXUser.isLogin(this)) {
            intent = new Intent(this, OAActivity.class);
        } else {
            intent = new Intent(this, OASplashActivity.class);
        }
        startActivity(intent);
        // finish removes the landing screen, so back does not return to it.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
