/*
 * Gives each attached BaseFragment, in fragment-manager order, a chance to consume the back press
 * before the default back behavior runs.
 */
package com.alibaba.alimeeting.uisdk.common;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity{

    @Override
    public void onBackPressed() {
        boolean handled = false;

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof BaseFragment)) {
                continue;
            }

            handled = ((BaseFragment) fragment).handleBackPressed();

            if (handled) {
                break;
            }
        }

        // Default back navigation runs only when no BaseFragment claimed the press, including when
        // none are attached.
        if (!handled) {
            super.onBackPressed();
        }

    }

}
