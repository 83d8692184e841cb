package com.pelvara.app.oa.agora.event;

/**
 * The latest network or audio quality rating reported by the engine.
 */
public class QualityEvent {
    public int quality;

    public QualityEvent(int quality) {
        this.quality = quality;
    }
}
