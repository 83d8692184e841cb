package com.pelvara.app.oa.agora.event;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine's periodic statistics of the current call.
 */
public class RtcStatsEvent {
    public IRtcEngineEventHandler.RtcStats stats;

    public RtcStatsEvent(IRtcEngineEventHandler.RtcStats stats) {
        this.stats = stats;
    }
}
