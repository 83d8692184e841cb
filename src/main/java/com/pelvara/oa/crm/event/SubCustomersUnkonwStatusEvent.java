/*
 * Carries a mode and a flag; CustomerFragment acts on it only when the mode equals its own.
 */
package com.pelvara.oa.crm.event;

public class SubCustomersUnkonwStatusEvent {
    public int mode;
    public boolean hasUnknowStatus;

    public SubCustomersUnkonwStatusEvent(int _m, boolean _hasUnknow) {
        mode = _m;
        hasUnknowStatus = _hasUnknow;
    }
}
