/*
 * Holds five selection lists (contacts, statuses, levels, sources, categories) for a customer
 * search condition; each list object is created once and never replaced.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCustomerCondition implements Serializable {
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<DictItem> statuses = new ArrayList<>();
    private ArrayList<DictItem> levels = new ArrayList<>();
    private ArrayList<DictItem> sources = new ArrayList<>();
    private ArrayList<DictItem> categories = new ArrayList<>();

    /**
     * Getters return the internal list itself, so changes made through it alter this condition.
     */
    public ArrayList<DictItem> getCategories() {
        return categories;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public ArrayList<DictItem> getLevels() {
        return levels;
    }

    public ArrayList<DictItem> getSources() {
        return sources;
    }

    public ArrayList<DictItem> getStatuses() {
        return statuses;
    }

    /**
     * Setters copy the given items into the existing list. Passing null throws, and passing the
     * list this object's getter returned empties it, because it is cleared before the copy.
     */
    public void setCategories(List<DictItem> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setLevels(List<DictItem> levels) {
        this.levels.clear();
        this.levels.addAll(levels);
    }

    public void setSources(List<DictItem> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public void setStatuses(List<DictItem> statuses) {
        this.statuses.clear();
        this.statuses.addAll(statuses);
    }
}
