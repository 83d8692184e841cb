/*
 * Builds an alert whose positive button opens the system location settings and whose negative
 * button only closes it. The texts and buttons are all set in the constructor, so callers only
 * create and show it.
 */
package com.pelvara.app.oa.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Tells that the location could not be found and offers the system's location settings.
 */
public class LocationFailedTipsDialog extends AlertDialog {

    public LocationFailedTipsDialog(final Context context) {
        super(context);
        setTitle("定位失败");
        setMessage("无法获取当前位置，请检查是否已打开定位服务，并允许应用使用定位权限。");
        setButton(BUTTON_POSITIVE, "去设置", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK lets the settings screen start even when the given context is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // A null listener leaves the button with the dialog's default dismissal only.
        setButton(BUTTON_NEGATIVE, "知道了", (OnClickListener) null);
    }
}
