// Stand-in for Tinker (hot-fix framework, not served by any registry): its logger.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public static void e(String tag, String format, Object... obj) {
        Log.e(tag, obj == null || obj.length == 0 ? format : String.format(format, obj));
    }

    public static void i(String tag, String format, Object... obj) {
        Log.i(tag, obj == null || obj.length == 0 ? format : String.format(format, obj));
    }
}
