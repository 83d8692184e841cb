package com.pelvara.app.oa.crm.model;

/**
 * Display entry of one weather code: its name, icon and a visiting hint.
 */
public class Weather {
    public int id;
    public String name;
    public int drawableId;
    public String hint;

    public Weather(int id, String name, int drawableId, String hint) {
        this.id = id;
        this.name = name;
        this.drawableId = drawableId;
        this.hint = hint;
    }
}
