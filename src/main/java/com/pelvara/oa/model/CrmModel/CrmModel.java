/*
 * Gives its subclasses two string properties, sortLetters and pinyin, with getters and setters.
 * Implementing Serializable makes every subclass serializable as well.
 */
package com.pelvara.oa.model.CrmModel;

import java.io.Serializable;

public class CrmModel implements Serializable {
    private String sortLetters;
    private String pinyin;

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return this.sortLetters;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }
}
