// Stand-in for org.webrtc.Logging of the WebRTC Android SDK: writes to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
