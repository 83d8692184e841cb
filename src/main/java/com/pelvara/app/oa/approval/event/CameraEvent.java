/*
 * Carries a photo's file path and, optionally, the key of the form field it belongs to.
 */
package com.pelvara.app.oa.approval.event;

/**
 * 照相事件
 */

public class CameraEvent {
    public String path;
    public String fieldKey;

    public CameraEvent() {
    }

    public CameraEvent(String path) {
        this.path = path;
    }

    public CameraEvent(String path, String fieldKey) {
        this.path = path;
        this.fieldKey = fieldKey;
    }
}
