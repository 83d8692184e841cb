/*
 * Lists the kinds of template fields and maps the lowercase type strings used in template data
 * onto them.
 */
package com.pelvara.app.oa.report.templates.model;

public enum EType {
    TEXTAREA, DATE, AMOUNT, NUMBER, DATETIME, SELECT, CHECKBOX, RADIO, CONTACT, ASSOCIATE, UNKNOWN;


    /**
     * Matching is exact and case-sensitive, so "Date" or "contact" yields UNKNOWN. CONTACT and
     * ASSOCIATE are never returned here, and a null argument throws NullPointerException from the
     * string switch.
     */
    public static EType map(String type) {
        EType value = UNKNOWN;
        switch (type) {
            case "textarea":
                value = TEXTAREA;
                break;
            case "date":
                value = DATE;
                break;
            case "amount":
                value = AMOUNT;
                break;
            case "number":
                value = NUMBER;
                break;
            case "datetime":
                value = DATETIME;
                break;
            case "select":
                value = SELECT;
                break;
            case "checkbox":
                value = CHECKBOX;
                break;
            case "radio":
                value = RADIO;
                break;
        }
        return value;

    }
}
