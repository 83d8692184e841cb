package com.pelvara.app.oa.agora.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvara.app.oa.agora.event.CloseScreenEvent;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.agora.utils.FloatingPermissionUtils;
import com.pelvara.app.oa.agora.view.ConferenceFloatingWindow;
import com.pelvara.design.view.BaseFloatingWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * Older conference stack: the floating window of a minimized call. It shows the call time once a
 * second; a tap brings the full-screen view of the shown user back (CloseScreenEvent type 1,
 * which MessageHandlerService handles) and removes the window.
 */
public class CallSession {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConferenceFloatingWindow window;

    private int callingType;
    private AgoraUserData targetUser;
    private ArrayList<AgoraUserData> inviteUsers;
    private Map<String, Boolean> userMuteStates;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (window != null) {
                window.setStatusText(AgoraUtils.formatDuration(
                        System.currentTimeMillis() - AgoraManager.getInstance().getStartTime()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CallSession(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * callingType 0 = audio (voice window), otherwise video; the users are those handed back when
     * the full-screen view is reopened. The channel and invite type are the service's.
     */
    public void setup(int callingType, String channelId, int inviteType, AgoraUserData targetUser,
                      ArrayList<AgoraUserData> inviteUsers, Map<String, Boolean> userMuteStates) {
        this.callingType = callingType;
        this.targetUser = targetUser;
        this.inviteUsers = inviteUsers;
        this.userMuteStates = userMuteStates;
    }

    /**
     * Builds the window; without the overlay permission there is no window and show does nothing.
     */
    public void attach() {
        if (window != null || !FloatingPermissionUtils.hasOverlayPermission(context)) {
            return;
        }
        window = new ConferenceFloatingWindow(context, callingType);
        window.setFloatWindowClickListener(new BaseFloatingWindow.FloatWindowClickListener() {
            @Override
            public void onClick(View view) {
                CloseScreenEvent event = new CloseScreenEvent(1);
                event.callingType = callingType;
                event.targetUser = targetUser;
                event.inviteUsers = inviteUsers;
                event.userMuteStates = userMuteStates;
                dismiss();
                EventBus.getDefault().post(event);
            }
        });
    }

    public void show() {
        if (window != null && !window.isShowing()) {
            window.show();
            handler.post(tick);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(tick);
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
