package com.obravex.mediasdk.connection;

import java.util.List;

/**
 * Receives the result of a local TURN detection. Either list may be null when nothing answered.
 */
public interface AMRTCDetectCompletionHandler {
    boolean onDetectComplete(List<AMRTCDetectPublicInfo> publicInfo, List<AMRTCDetectRelayInfo> relayInfo, String localIpAddr);
}
