package com.obravex.mediasdk.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sample of stats: the ssrc reports of audio and video, and the video bandwidth report.
 */
class AMRTCStats {
    final List<Map<String, Object>> audioStats = new ArrayList<>();
    final List<Map<String, Object>> videoStats = new ArrayList<>();
    final Map<String, Object> videoBwe = new HashMap<>();
}
