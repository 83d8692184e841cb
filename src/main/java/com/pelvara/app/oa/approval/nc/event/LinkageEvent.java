/*
 * Carries one linkage change: a label, a string key, an item object and a refresh flag, plus a
 * target position set apart from the constructor. The string getters return empty text instead of
 * null.
 */
package com.pelvara.app.oa.approval.nc.event;

public class LinkageEvent {
    private String label;
    private String payload;
    private Object value;
    private boolean refresh;
    private String position;

    public LinkageEvent() {
    }

    public LinkageEvent(String label, String newKey, Object newItem, boolean refresh) {
        this.label = label;
        payload = newKey;
        value = newItem;
        this.refresh = refresh;
    }

    /**
     * Returns the object passed as newItem, not the string key.
     */
    public Object getPayload() {
        return value;
    }

    /**
     * Returns the string passed as newKey, or empty text when none was given.
     */
    public String getValue() {
        return payload == null ? "" : payload;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The position of the elements an event keyed "linkage_key_from_position" is meant for.
     */
    public void setTargetPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position == null ? "" : position;
    }
}
