package com.pelvara.oa.views;

/**
 * One entry of an OptionMenu: an id the screen switches on and the title shown.
 */
public class MenuItem {

    public int id;
    public String title;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
