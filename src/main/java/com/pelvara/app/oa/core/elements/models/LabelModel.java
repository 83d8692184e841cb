package com.pelvara.app.oa.core.elements.models;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A label (tag) of the "tag" list. Two labels are equal when their ids are equal; checked is the
 * selection state of SelectLabelActivity and is not sent.
 */
public class LabelModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String color;
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The color as an int; a missing or unreadable value gives gray.
     */
    public int getColorInt() {
        if (TextUtils.isEmpty(color)) {
            return Color.GRAY;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LabelModel && ((LabelModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
