package com.pelvara.oa;

/**
 * Posted when the signed-in user's profile changed (MeDetailAcitvity); payload is the user's id.
 * The settings screen then reloads its header.
 */
public class ProfileUpdateEvent {
    public final Object source;
    public final String payload;

    public ProfileUpdateEvent(Object source, String payload) {
        this.source = source;
        this.payload = payload;
    }
}
