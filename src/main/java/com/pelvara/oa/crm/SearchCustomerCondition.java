/*
 * Holds a customer search filter: a name, selected contacts, status, level, source and category
 * dictionary items, and the users derived from the contacts. Setters copy the given items into the
 * condition's own lists, while getters hand out those internal lists directly. confirm and the
 * copy constructor build a copy with fresh lists and recompute users from the contacts through
 * UserOrganizationsResolver. The Desc methods turn each list into a display string.
 */
package com.pelvara.oa.crm;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.crm.util.UserOrganizationsResolver;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来缓存用户的搜索条件
 */
public class SearchCustomerCondition implements Serializable {

    private ArrayList<ContactsModel> contacts = new ArrayList<ContactsModel>();
    private String customerName;
    private ArrayList<DictItem> statuses = new ArrayList<DictItem>();
    private ArrayList<DictItem> levels = new ArrayList<DictItem>();
    private ArrayList<DictItem> sources = new ArrayList<DictItem>();
    private ArrayList<DictItem> categories = new ArrayList<DictItem>();
    private ArrayList<User> users = new ArrayList<User>();

    public SearchCustomerCondition() {
    }

    /**
     * Copies every field from condition; users are not copied but resolved again from the copied
     * contacts.
     */
    public SearchCustomerCondition(SearchCustomerCondition condition) {
        setCustomerName(condition.customerName);
        setStatuses(condition.statuses);
        setContacts(condition.contacts);
        setUsers(UserOrganizationsResolver.resolve(PelvaraOAApplication.getAppContext(), condition.contacts));
        setCategories(condition.categories);
        setLevels(condition.levels);
        setSources(condition.sources);
    }

    /**
     * Empties the contact list and the four dictionary lists only; customerName and users keep
     * their values.
     */
    public void clear() {
        contacts.clear();
        statuses.clear();
        levels.clear();
        sources.clear();
        categories.clear();
    }

    /**
     * Adds to statuses only; the other dictionary lists are filled through their setters.
     */
    public void add(DictItem item) {
        statuses.add(item);
    }

    /**
     * Clearing and then adding keeps the same list instance, so a list obtained earlier from
     * getContacts reflects the new items.
     */
    public void setContacts(List<ContactsModel> items) {
        contacts.clear();
        contacts.addAll(items);
    }

    public void setStatuses(List<DictItem> items) {
        statuses.clear();
        statuses.addAll(items);
    }

    public void setLevels(List<DictItem> items) {
        levels.clear();
        levels.addAll(items);
    }

    public void setSources(List<DictItem> items) {
        sources.clear();
        sources.addAll(items);
    }

    public void setCategories(List<DictItem> items) {
        categories.clear();
        categories.addAll(items);
    }

    public ArrayList<ContactsModel> getContacts() {
        return contacts;
    }

    public ArrayList<DictItem> getStatuses() {
        return statuses;
    }

    public ArrayList<DictItem> getSources() {
        return sources;
    }

    public ArrayList<DictItem> getLevels() {
        return levels;
    }

    public ArrayList<DictItem> getCategories() {
        return categories;
    }

    /**
     * Joins full names with '、' and drops the trailing separator, so two contacts give
     * "name1、name2" and no contacts give an empty string.
     */
    public String getContactsDesc() {
        StringBuilder sb = new StringBuilder();
        for (ContactsModel model : contacts) {
            sb.append(model.getFullname()).append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String getStatusesDesc() {
        return getDictDesc(statuses);
    }

    public String getSourcesDesc() {
        return getDictDesc(sources);
    }

    public String getLevelsDesc() {
        return getDictDesc(levels);
    }

    public String getCategoriesDesc() {
        return getDictDesc(categories);
    }

    /**
     * Same joining as getContactsDesc, applied to each item's name: statuses A and B yield "A、B".
     */
    private String getDictDesc(List<DictItem> items) {
        StringBuilder sb = new StringBuilder();
        for (DictItem item : items) {
            sb.append(item.getName()).append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * customerName and users are not considered, so a condition with only a name set still counts
     * as empty.
     */
    public boolean isEmpty() {
        return statuses.isEmpty() && contacts.isEmpty() && categories.isEmpty() && levels.isEmpty() && sources.isEmpty();
    }

    /**
     * 创建搜索条件的副本
     */
    public SearchCustomerCondition confirm() {
        // The copy gets its own lists, so later edits to this condition's lists leave it
        // unchanged; the list elements themselves are shared, not cloned.
        SearchCustomerCondition condition = new SearchCustomerCondition();
        condition.setCustomerName(customerName);
        condition.setStatuses(statuses);
        condition.setContacts(contacts);
        // Users are derived from the contacts through the application context, so the copy's users
        // follow the contacts it holds at this moment.
        condition.setUsers(UserOrganizationsResolver.resolve(PelvaraOAApplication.getAppContext(), contacts));
        condition.setCategories(categories);
        condition.setLevels(levels);
        condition.setSources(sources);
        return condition;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> items) {
        users.clear();
        users.addAll(items);
    }
}
