/*
 * Holds a menu item's id and label, with no setters, for the popup menu to read.
 */
package com.pelvara.app.oa.comment;

public class MyPopupMenuItem {

    private int id;
    private String text;

    public MyPopupMenuItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
