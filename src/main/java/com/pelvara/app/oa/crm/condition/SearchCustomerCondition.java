/*
 * Holds one set of customer search filters: free-text strings, start/end timestamp pairs in which
 * 0 means unset, contact and dictionary selections kept in private lists, and custom field models.
 * isEmpty reports whether any filter is set, clear resets the filters, and copy builds a new
 * instance whose selection lists are fresh containers holding the same elements. The list setters
 * replace a list's contents, not the list reference, and the getters hand out those same live
 * lists. The *Desc methods turn selections into strings, with dictionary names joined by '、'.
 */
package com.pelvara.app.oa.crm.condition;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.controller.CustomFieldUtils;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCustomerCondition implements Serializable{
    public String name;
    public String phone;
    public String qq;
    public String weChat;
    public String fax;
    public String zipCode;
    public String address;
    public String url;
    public String description;
    /**
     * The sort settings are copied by copy, but isEmpty ignores them and clear leaves them in
     * place.
     */
    public String orderField;
    public String orderDirection;
    /**
     * Every timestamp pair uses 0 as "not set": isEmpty tests each one against 0, and clear writes
     * 0 back.
     */
    public long updatedAtStart;
    public long updatedAtEnd;
    public long createdAtStart;
    public long createdAtEnd;
    public long followupAtStart;
    public long followupAtEnd;
    public long fallAtDealStart;
    public long fallAtDealEnd;
    public long fallAtCommentStart;
    public long fallAtCommentEnd;
    public long bindAtStart;
    public long bindAtEnd;
    /**
     * Public and filled in place; copy appends a model.copy() of each entry into the new
     * instance's own list rather than sharing this one.
     */
    public ArrayList<CrmCustomFieldModel> customFieldList = new ArrayList<>();
    /**
     * These selection lists are created once per instance and never reassigned; they change only
     * through the setters, clear, or callers mutating what the getters return.
     */
    private ArrayList<Contact> owner = new ArrayList<>();
    private ArrayList<Contact> createdById = new ArrayList<>();
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<DictItem> statuses = new ArrayList<>();
    private ArrayList<DictItem> levels = new ArrayList<>();
    private ArrayList<DictItem> sources = new ArrayList<>();
    private ArrayList<DictItem> categories = new ArrayList<>();
    private ArrayList<DictItem> dealStatus = new ArrayList<>();

    // 搜索项是否为空
    public boolean isEmpty() {
        // 文本框全为空
        if (TextUtils.isEmpty(name)
                && TextUtils.isEmpty(phone)
                && TextUtils.isEmpty(qq)
                && TextUtils.isEmpty(weChat)
                && TextUtils.isEmpty(fax)
                && TextUtils.isEmpty(zipCode)
                && TextUtils.isEmpty(address)
                && TextUtils.isEmpty(url)
                && TextUtils.isEmpty(description)
                // 起始日期为默认值
                && updatedAtStart == 0
                && updatedAtEnd == 0
                && createdAtStart == 0
                && createdAtEnd == 0
                && followupAtStart == 0
                && followupAtEnd == 0
                && fallAtDealStart == 0
                && fallAtDealEnd == 0
                && fallAtCommentStart == 0
                && fallAtCommentEnd == 0
                && bindAtStart == 0
                && bindAtEnd == 0

                // 列表为空
                && owner.isEmpty()
                && createdById.isEmpty()
                && dealStatus.isEmpty()
                && statuses.isEmpty()
                && contacts.isEmpty()
                && categories.isEmpty()
                && levels.isEmpty()
                && sources.isEmpty()
                // 筛选列表为空
                && CustomFieldUtils.isEmpty(customFieldList)) {
            // Reached only when every text field is null or empty, every timestamp is 0, every
            // selection list is empty and the custom field helper reports empty; orderField,
            // orderDirection and item play no part.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each setter call copies the elements into the new instance's own lists. Adding to or
     * removing from the copy's lists therefore leaves this instance unchanged, but both instances
     * refer to the same Contact and DictItem objects.
     */
    public SearchCustomerCondition copy() {
        SearchCustomerCondition condition = new SearchCustomerCondition();
        condition.setStatuses(statuses);
        condition.setContacts(contacts);
        condition.setCategories(categories);
        condition.setLevels(levels);
        condition.setSources(sources);
        condition.setOwner(owner);
        condition.setCreatedById(createdById);
        condition.setDealStatus(dealStatus);
        condition.name = name;
        condition.orderField = orderField;
        condition.orderDirection = orderDirection;
        condition.qq = qq;
        condition.weChat = weChat;
        condition.phone = phone;
        condition.fax = fax;
        condition.zipCode = zipCode;
        condition.address = address;
        condition.url = url;
        condition.description = description;
        condition.updatedAtStart = updatedAtStart;
        condition.updatedAtEnd = updatedAtEnd;
        condition.createdAtStart = createdAtStart;
        condition.createdAtEnd = createdAtEnd;
        condition.followupAtStart = followupAtStart;
        condition.followupAtEnd = followupAtEnd;
        condition.fallAtDealStart = fallAtDealStart;
        condition.fallAtDealEnd = fallAtDealEnd;
        condition.fallAtCommentStart = fallAtCommentStart;
        condition.fallAtCommentEnd = fallAtCommentEnd;
        condition.bindAtStart = bindAtStart;
        condition.bindAtEnd = bindAtEnd;
        // item has no public field access, so it is carried over through its setter.
        condition.setItem(item);
        // The new instance starts with an empty customFieldList, so after this loop it holds
        // exactly one copied model per entry here, in the same order.
        for(CrmCustomFieldModel model: customFieldList) {
            condition.customFieldList.add(model.copy());
        }
        return condition;
    }

    /**
     * Resets every filter that isEmpty checks; orderField, orderDirection and item keep their
     * values.
     */
    public void clear() {
        name = null;
        phone = null;
        qq = null;
        weChat = null;
        fax = null;
        zipCode = null;
        address = null;
        url = null;
        description = null;
        updatedAtStart = 0;
        updatedAtEnd = 0;
        createdAtStart = 0;
        createdAtEnd = 0;
        followupAtStart = 0;
        followupAtEnd = 0;
        fallAtDealStart = 0;
        fallAtDealEnd = 0;
        fallAtCommentStart = 0;
        fallAtCommentEnd = 0;
        bindAtStart = 0;
        bindAtEnd = 0;
        contacts.clear();
        owner.clear();
        createdById.clear();
        statuses.clear();
        levels.clear();
        sources.clear();
        categories.clear();
        dealStatus.clear();
        // The custom field list is reset through the helper rather than emptied with clear() here.
        CustomFieldUtils.clear(customFieldList);
    }

    /**
     * Empties this instance's own list, then copies in the argument's elements. A null argument
     * makes addAll throw a NullPointerException. The argument must not be the list returned by
     * getOwner, because the clear would empty it before anything is copied back.
     */
    public void setOwner(ArrayList<Contact> owner) {
        this.owner.clear();
        this.owner.addAll(owner);
    }

    /**
     * Same clear-then-copy rule as setOwner. Like setOwner, it takes an ArrayList, while the
     * remaining setters accept any List.
     */
    public void setCreatedById(ArrayList<Contact> createdById) {
        this.createdById.clear();
        this.createdById.addAll(createdById);
    }

    /**
     * Same clear-then-copy rule: the argument must be non-null and must not be this instance's own
     * list.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setStatuses(List<DictItem> statuses) {
        this.statuses.clear();
        this.statuses.addAll(statuses);
    }

    public void setLevels(List<DictItem> levels) {
        this.levels.clear();
        this.levels.addAll(levels);
    }

    public void setSources(List<DictItem> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public void setCategories(List<DictItem> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    public void setDealStatus(List<DictItem> dealStatus) {
        this.dealStatus.clear();
        this.dealStatus.addAll(dealStatus);
    }

    /**
     * Returns the live internal list, so a caller that changes it changes this condition's filter
     * directly.
     */
    public ArrayList<Contact> getOwner() {
        return owner;
    }

    public ArrayList<Contact> getCreatedById() {
        return createdById;
    }

    public ArrayList<Contact> getContacts() {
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
     * Reduces the selected contacts to their ids and then to a single string using the Contact
     * helpers. getOwnerDesc and getCreatedPersonDesc do the same for their own lists.
     */
    public String getContactsDesc() {
        return Contact.buildIdsString(Contact.extractIds(contacts));
    }

    public String getOwnerDesc() {
        return Contact.buildIdsString(Contact.extractIds(owner));
    }

    public String getCreatedPersonDesc() {
        return Contact.buildIdsString(Contact.extractIds(createdById));
    }

    public ArrayList<DictItem> getDealStatus() {
        return dealStatus;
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

    public String getDealStatusDesc() {
        return getDictDesc(dealStatus);
    }

    /**
     * Appends each item's name followed by '、' and then drops the final separator. For example,
     * items named A and B build "A、B、", which is returned as "A、B". An empty list returns "".
     */
    public String getDictDesc(List<DictItem> list) {
        StringBuilder sb = new StringBuilder();
        for (DictItem dictItem : list) {
            sb.append(dictItem.getName()).append('、');
        }
        // The length > 1 guard means a lone separator is kept: a single item with an empty name
        // yields "、".
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
    /**
     * Declared after the methods but still an ordinary instance field. copy carries it over; clear
     * and isEmpty ignore it.
     */
    private String item;
}
