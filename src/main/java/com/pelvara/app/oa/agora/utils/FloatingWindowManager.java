/*
 * Lazily created singleton that shows a floating call window over other apps and keeps its status
 * text ticking. init must run first, since it stores the context and reads the session type once
 * as mode (0 for voice, otherwise video). showFloatingWindow creates the window only when overlay
 * permission is granted and none exists. It wires a tap to close the window and reopen the call
 * screen, and starts a one-second handler loop. Without permission it sends the user to grant it.
 * hideFloatingWindow stops the loop and dismisses the window.
 */
package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.activity.FloatingPermissionAlertActivity;
import com.pelvara.app.oa.agora.view.ConferenceFloatingWindow;
import com.pelvara.design.view.BaseFloatingWindow;

import java.lang.reflect.Field;

/**
 * 全局悬浮窗管理类<br/>
 * 管理通话的全局悬浮窗的业务类
 */
public class FloatingWindowManager {

    private static FloatingWindowManager instance;

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    private Context context;
    private int mode;

    private ConferenceFloatingWindow floatingWindow;

    /**
     * Message 1 sets the status text to the call's duration (the waiting text before the channel
     * has a creation time) every 1000 ms until hideFloatingWindow removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (floatingWindow != null) {
                    long createdAt = ChannelManager.getInstance().getChannelCreatedAt();
                    // Uses the same elapsed-time rule as the call notification. Unlike it, an
                    // elapsed time under one second shows "00:00:00" here, which setStatusText
                    // accepts because it is non-empty.
                    floatingWindow.setStatusText(createdAt > 0 ? AgoraUtils.formatDuration(SystemClock.elapsedRealtime()
                            + ChannelManager.getInstance().getTimeOffset() - createdAt) : "等待对方接听");
                }
                // Reposts even when no window exists, so only hideFloatingWindow ends the loop.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    private boolean hasFloatingWindow() {
        return floatingWindow != null;
    }

    public void hideFloatingWindow() {
        if (handler != null) {
            handler.removeMessages(1);
        }

        if (floatingWindow != null) {
            floatingWindow.dismiss();
            // Clearing the field lets the next showFloatingWindow build a fresh window.
            floatingWindow = null;
        }
    }

    public void init(Context context) {
        this.context = context;
        mode = ChannelManager.getInstance().getSessionType();
    }

    public void showFloatingWindow() {
        if (FloatingPermissionUtils.hasOverlayPermission(context)) {
            if (!hasFloatingWindow()) {
                floatingWindow = new ConferenceFloatingWindow(context, mode);
                floatingWindow.show();

                floatingWindow.setFloatWindowClickListener(new BaseFloatingWindow.FloatWindowClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides first, so the loop stops and a later show starts clean.
                        hideFloatingWindow();
                        // A tap returns to the call screen, as the call notification does.
                        context.startActivity(mode == 0 ? new Intent(context, AgoraAudioChannelActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : AgoraVideoChannelActivity.getIntent(context));
                    }
                });
                handler.sendEmptyMessage(1);
            }
        } else {
            jumpToSettingForPermission();
        }
    }

    /**
     * Requires user permission
     */
    private void jumpToSettingForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The settings action is read by reflection. NEW_TASK is set because the stored
                // context need not be an activity, and the package: URI opens this app's own
                // entry. Any failure is only printed.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent i = new Intent(field.get(null).toString());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before Android 6.0, the app's own alert screen is shown instead.
            FloatingPermissionAlertActivity.navFloatingPermissionAlertActivity(context);
        }
    }

}
