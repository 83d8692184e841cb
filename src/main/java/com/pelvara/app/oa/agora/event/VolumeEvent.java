package com.pelvara.app.oa.agora.event;

/**
 * New speaker volumes are stored on the users; views showing them redraw.
 */
public class VolumeEvent {
}
