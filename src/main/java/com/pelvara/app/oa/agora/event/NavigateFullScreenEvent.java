package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: bring the full-screen view to the front again.
 */
public class NavigateFullScreenEvent {
}
