// Stand-in for Tinker (hot-fix framework, not served by any registry): process and VM helpers.
package com.tencent.tinker.loader.shareutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ShareTinkerInternals {
    public static boolean isNullOrNil(String object) {
        return object == null || object.length() <= 0;
    }

    public static boolean isVmArt() {
        String version = System.getProperty("java.vm.version");
        // Compares as text, so "2.0.0" passes and "10.0" fails, unlike Tinker, which parses the
        // version and asks for 2.1 or above.
        return version != null && version.compareTo("2") >= 0;
    }

    public static void killAllOtherProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }

    public static void setTinkerDisableWithSharedPreferences(Context context) {
        context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("tinker_enable", false).commit();
    }
}
