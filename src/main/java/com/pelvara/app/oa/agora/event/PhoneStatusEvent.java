package com.pelvara.app.oa.agora.event;

/**
 * The phone's call state changed (TelephonyManager.CALL_STATE_*; 1 = an incoming call rings).
 */
public class PhoneStatusEvent {
    public int state;

    public PhoneStatusEvent(int state) {
        this.state = state;
    }
}
