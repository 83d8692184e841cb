/*
 * Contract for list entries that can be made clickable or not clickable.
 */
package com.pelvara.oa.model;

public interface IListItem {

    void setClickable(boolean clickable);

    boolean isClickable();
}
