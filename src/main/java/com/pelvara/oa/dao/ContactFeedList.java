/*
 * Plain serializable holder for one CONTACT_FEED_LIST row, written and read by ContactFeedListDao;
 * every field may be null and no setter checks its input.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table CONTACT_FEED_LIST.
 */
public class ContactFeedList implements java.io.Serializable {

    /**
     * Row key; stays null until an insert, after which ContactFeedListDao copies the new row id
     * here.
     */
    private Long id;
    private String record_id;
    private String type;
    private String json_text;

    public ContactFeedList() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson_text() {
        return json_text;
    }

    public void setJson_text(String json_text) {
        this.json_text = json_text;
    }
}
