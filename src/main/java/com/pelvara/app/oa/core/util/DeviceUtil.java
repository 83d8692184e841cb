/*
 * Picks and stores the push channel type, and detects vendor ROMs. A static int holds the type. It
 * is loaded from the SimplePrefences key "PUSHTYPE" on first use and rewritten by setPushType.
 * When nothing is stored, the ROM checks choose the default. MIUI detection reads the system
 * build.prop once and caches the result as "1" or "0" under "isMIUI".
 */
package com.pelvara.app.oa.core.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvara.app.oa.app.BaiduPushMessageReceiver;
import com.pelvara.lib.sdk.utils.HuaweiUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class DeviceUtil {
    /**
     * 0 means not yet loaded. 1 is set explicitly. 2 and 3 are the defaults, with 3 used when
     * isHuaweiRom holds.
     */
    private static int pushType = 0;

    public static void setPushType(boolean isTypeOne) {
        // Passing false does not keep the old value. It recomputes the default, so the stored type
        // becomes 3 or 2 depending on the ROM.
        pushType = isTypeOne ? 1 : chooseDefaultPushType();
        SimplePrefences.putString("PUSHTYPE", pushType + "");
        // 重新上传token
        BaiduPushMessageReceiver.clearTokenUploadFlag();
    }

    private static int chooseDefaultPushType() {
        return isHuaweiRom() ? 3 : 2;
    }

    private static int loadPushType() {
        // Only the first query in a process reads preferences. An empty stored value is replaced
        // by the default, which is written back so later launches agree.
        if (pushType == 0) {
            String pushTypeStr = SimplePrefences.getString("PUSHTYPE");
            if (TextUtils.isEmpty(pushTypeStr)) {
                pushType = chooseDefaultPushType();
                SimplePrefences.putString("PUSHTYPE", pushType + "");
            } else {
                pushType = StringUtils.toInt(pushTypeStr);
            }
        }
        return pushType;
    }

    public static boolean isHuaweiRom() {
        return !TextUtils.isEmpty(HuaweiUtils.getEmuiVersion()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isPushEnabledType() {
        // True for type 1 and for the ROM default 3. The default 2 counts as not enabled.
        return loadPushType() == 1 || loadPushType() == 3;
    }

    public static boolean isPushTypeOne() {
        return loadPushType() == 1;
    }

    public static boolean isMiuiRom() {
        String s = SimplePrefences.getString("isMIUI");
        if(!TextUtils.isEmpty(s)){
            return "1".equals(s);
        }
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns false without caching anything, so the next call reads the
            // file again.
            return false;
        }
        boolean isMIUI = prop.getProperty("ro.miui.ui.version.code", null) != null
                || prop.getProperty("ro.miui.ui.version.name", null) != null
                || prop.getProperty("ro.miui.internal.storage", null) != null;
        SimplePrefences.putString("isMIUI", isMIUI?"1":"0");
        return isMIUI;
    }
}
