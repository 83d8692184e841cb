/*
 * Holds the settings for a contact book screen: its title, the starting parentId, where the list
 * comes from, search and filter options, selection flags, preselected and excluded ids, and
 * callbacks. Each static builder starts from a fresh instance with the field defaults and
 * overrides only the fields that scenario needs. Several builders also build their section lists
 * up front from ContactDoc, DepartObj, GroupObj and UserObj lookups. The callbacks are transient
 * fields, and clone returns a shallow copy. The query methods at the end read parentId and the
 * selection fields, and isDepartManager caches its lookup in managerId.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactBookParam implements Cloneable, Serializable {

    interface IClose {
        void onClose();
    }

    interface INavigateDepart {
        boolean navigate(long nDepartmentId, List<Long> selectIds, List<Long> excludeIds);
    }

    public interface IFilter {
        boolean test(Contact obj);
    }

    public interface ISearch {
        List<Contact> search(String keyword);
    }

    public interface ISelect {
        boolean onSelect(List<Long> selectIds, int nCallerData);
    }

    /**
     * Every builder starts from these defaults and changes only the fields it assigns, so
     * buildSingleSelectForMsg, for example, keeps bGlobalSearch and bUserSelectable true.
     */
    public String title = "通讯录";
    public long parentId = -1;
    /**
     * sourceItems and sourceSections are two separate ways of supplying the list; both start null
     * and no builder sets both.
     */
    public ArrayList<Contact> sourceItems = null;
    public ArrayList<ContactSection> sourceSections = null;
    public boolean bGlobalSearch = true;
    public int nSearchOption = 7;
    public ISearch search = null;
    public IFilter filter = null;
    public boolean bShowUserLikeGroup = false;
    public boolean bSelectMode = false;
    public boolean bMultiSelect = true;
    public boolean bDepartSelectable = true;
    public boolean bUserSelectable = true;
    public boolean bShowDepartNavigate = true;
    /**
     * Builders store the caller's list itself rather than a copy, so later changes the caller
     * makes to that list show up here.
     */
    public List<Long> selectedIds = null;
    /**
     * Read only by isGraySelected; no builder fills it, so it stays null unless a caller sets it
     * directly.
     */
    public List<Long> selectedGrayIds = null;
    public List<Long> excludeIds = null;
    /**
     * Transient, like the three package-private callbacks below, so after Java deserialization all
     * four are null and must be assigned again.
     */
    public transient ISelect selectDone = null;
    public int nCallerData = 0;
    transient ISelect selectBack = null;
    transient INavigateDepart navigateDepart = null;
    transient IClose close = null;

    /**
     * Cache for isDepartManager, where 0 means not loaded yet; clone resets it to 0.
     */
    long managerId = 0;

    /**
     * Assigns the values these fields already default to, so the result matches a plain new
     * instance.
     */
    public static ContactBookParam buildDefaultParam() {
        ContactBookParam params = new ContactBookParam();
        params.title = "通讯录";
        params.parentId = -1;
        params.bGlobalSearch = true;
        params.bSelectMode = false;
        return params;
    }

    /**
     * Single selection of users only: departments are not selectable, parentId stays -1 and global
     * search keeps its default of true.
     */
    public static ContactBookParam buildSingleSelectForMsg(
            String title, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -1;
        params.bSelectMode = true;
        params.bMultiSelect = false;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        return params;
    }

    public static ContactBookParam buildSingleUserSelectParam(
            String title, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -3;
        params.bGlobalSearch = false;
        params.bSelectMode = true;
        params.bMultiSelect = false;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        return params;
    }

    /**
     * Same as buildSingleUserSelectParam except that parentId is -7 and multiple selection is on;
     * the overload below also preselects the given ids.
     */
    public static ContactBookParam buildMultiUserSelectParam(
            String title, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -7;
        params.bGlobalSearch = false;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        return params;
    }

    public static ContactBookParam buildMultiUserSelectParam(
            String title,
            List<Long> selecedtIds,
            ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -7;
        params.bGlobalSearch = false;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        params.selectedIds = selecedtIds;
        return params;
    }

    /**
     * Differs from the three-argument buildMultiUserSelectParam only in parentId, which is -3 here
     * instead of -7.
     */
    public static ContactBookParam buildMultiSelectUserParam(
            String title,
            List<Long> selectedIds,
            ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -3;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.bGlobalSearch = false;
        return params;
    }

    /**
     * items is cast to ArrayList, so the caller must pass an ArrayList instance. It becomes
     * sourceItems under parentId 0, with departments and users both selectable and global search
     * on.
     */
    public static ContactBookParam buildMultiSelectUserParam(
            String title,
            List<Long> selectedIds,
            List<Contact> items,
            ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = 0;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = true;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.bGlobalSearch = true;
        params.bUserSelectable = true;
        params.sourceItems = (ArrayList<Contact>) items;
        return params;
    }

    /**
     * parentId -2, departments selectable, and bGlobalSearch keeps its default of true.
     */
    public static ContactBookParam buildMultiSelectParam(
            String title, List<Long> selectedIds, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -2;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = true;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        return params;
    }

    /**
     * Installs an IFilter whose test returns obj.isDepart(); parentId stays -1 and
     * bDepartSelectable keeps its default of true.
     */
    public static ContactBookParam buildMultiSelectNoDepartment(
            String title, List<Long> selectedIds, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -1;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.filter = new IFilter() {
            @Override
            public boolean test(Contact obj) {
                return obj.isDepart();
            }
        };
        return params;
    }

    /**
     * Like buildMultiSelectParam but with parentId -4 and global search off.
     */
    public static ContactBookParam buildMultiSelectNoGroupParam(
            String title, List<Long> selectedIds, ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -4;
        params.bSelectMode = true;
        params.bMultiSelect = true;
        params.bDepartSelectable = true;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.bGlobalSearch = false;
        return params;
    }

    public static ContactBookParam buildSingleSelectForForword(
            String title, List<String> items, final ISelect selectDone) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        ContactSection section = ContactSection.create("通讯录", true);
        Contact obj = new Contact();
        obj.setId(-1L);
        obj.setName("通讯录");
        obj.setAvatar("res:///" + R.drawable.contact_forward);
        section.contacts.add(obj);
        section.pinned = true;

        // at most 50 recent chats are listed
        ContactSection chatSection = ContactSection.create("最近聊天", true);
        int nCount = 0;
        // Each id is resolved with Contact.fromId. If that resolves to a valid department, it is
        // resolved again as a group id, and the second result is the one tested. Items that pass
        // none of the user, group or department checks are skipped.
        for (String item : items) {
            Contact org = Contact.fromId(item);
            if (DepartObj.isValidDepart(org))
                org = GroupObj.fromGroupId(item);
            if (UserObj.isValidUser(org) || GroupObj.isValidGroup(org) || DepartObj.isValidDepart(org)) {
                chatSection.contacts.add(org);
                nCount++;
            }
            // The check runs after each item, and skipped items are not counted, so invalid ids do
            // not use up the 50 slots.
            if (nCount >= 50) {
                break;
            }
        }

        // This order keeps the pinned entry section above the chat list.
        sections.add(section);
        sections.add(chatSection);

        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.bSelectMode = true;
        params.bMultiSelect = false;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        // parentId keeps its default of -1, and the screen reads only sourceSections.
        params.sourceItems = null;
        params.sourceSections = sections;
        return params;
    }

    public static ContactBookParam buildSelectFrom(
            String title, List<Long> items, List<Long> selectedIds,
            boolean bMultiSelect, final ISelect selectDone) {
        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.bSelectMode = true;
        params.bDepartSelectable = true;
        params.bMultiSelect = bMultiSelect;
        params.selectedIds = selectedIds;
        params.selectDone = selectDone;
        // The organization id of the current account; an item equal to it is shown as the
        // whole-company entry.
        final Long ownerId = Long.valueOf(Account.getInstance().getOrganizationId());

        ArrayList<ContactSection> sections = new ArrayList<>();
        ContactSection choose = ContactSection.create("可选部门", true);
        sections.add(choose);
        List<Contact> users = new ArrayList<>();
        // Department is tested before group and group before user, so an id that passes the
        // department check never reaches the later branches. Ids that pass none of the checks are
        // dropped.
        for (Long item : items) {
            Contact org = Contact.fromId(item.longValue());
            if (DepartObj.isValidDepart(org)) {
                // For items [org, d1, u1], where org is the organization id, the first section
                // becomes [entry -21, d1] under the new title, a section holding org follows it,
                // and u1 goes into the user sections.
                if (ownerId.equals(item)) {
                    Contact forward = new Contact();
                    // -21 is the id that isDepartData accepts without a ContactDoc lookup.
                    forward.setId(-21L);
                    forward.setName("部门");
                    forward.setAvatar("res:///" + R.drawable.contact_forward);
                    choose.title = "组织架构";
                    choose.contacts.add(0, forward);

                    DepartObj corp = DepartObj.fromDepartId(item.longValue());
                    ContactSection section = ContactSection.create("全公司", true);
                    section.contacts.add(corp);
                    sections.add(section);
                } else {
                    DepartObj depart = DepartObj.fromDepartId(item.longValue());
                    choose.contacts.add(depart);
                }
            } else if (GroupObj.isValidGroup(org)) {
                GroupObj group = GroupObj.fromGroupId(item.longValue());
                choose.contacts.add(group);
            } else if (UserObj.isValidUser(org)) {
                users.add(org);
            }
        }
        ArrayList<ContactSection> userSections = new ArrayList<>();
        // Users are grouped into their own sections by ContactDoc.buildSections, and these are
        // appended after all department sections.
        ContactDoc.buildSections(users, userSections);
        sections.addAll(userSections);
        params.sourceSections = sections;
        return params;
    }

    public static ContactBookParam buildSingleSelectForPlan(
            String title,
            List<Long> selectedIds,
            List<DepartObj> allDeparts,
            List<Contact> users,
            ISelect selectDone) {

        ArrayList<ContactSection> sections = new ArrayList<>();
        // Departments are sorted by weight first and go into a pinned section that comes before
        // the user sections.
        Contact.sortDepartByWeight(allDeparts);
        ContactSection departSection = ContactSection.create("部门", true);
        departSection.contacts.addAll(allDeparts);
        departSection.pinned = true;
        ArrayList<ContactSection> userSections = new ArrayList<>();
        ContactDoc.buildSections(users, userSections);
        sections.add(departSection);
        sections.addAll(userSections);

        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -1;
        params.bMultiSelect = false;
        params.bSelectMode = true;
        params.bDepartSelectable = false;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.bGlobalSearch = false;
        params.bUserSelectable = true;
        params.sourceSections = sections;
        return params;
    }

    /**
     * Builds the same sections as buildSingleSelectForPlan; only bMultiSelect and
     * bDepartSelectable differ, and both are true here.
     */
    public static ContactBookParam buildMultiSelectForPlan(
            String title,
            List<Long> selectedIds,
            List<DepartObj> allDeparts,
            List<Contact> users,
            ISelect selectDone) {

        ArrayList<ContactSection> sections = new ArrayList<>();
        Contact.sortDepartByWeight(allDeparts);
        ContactSection departSection = ContactSection.create("部门", true);
        departSection.contacts.addAll(allDeparts);
        departSection.pinned = true;
        ArrayList<ContactSection> userSections = new ArrayList<>();
        ContactDoc.buildSections(users, userSections);
        sections.add(departSection);
        sections.addAll(userSections);

        ContactBookParam params = new ContactBookParam();
        params.title = title;
        params.parentId = -1;
        params.bMultiSelect = true;
        params.bSelectMode = true;
        params.bDepartSelectable = true;
        params.selectDone = selectDone;
        params.selectedIds = selectedIds;
        params.bGlobalSearch = false;
        params.bUserSelectable = true;
        params.sourceSections = sections;
        return params;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the lists and callbacks are shared with the
            // original. managerId is cleared so the copy looks up its manager again for its own
            // parentId.
            ContactBookParam ret = (ContactBookParam) super.clone();
            ret.managerId = 0;
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDepartData() {
        // 0 is rejected first and -21 is accepted directly; any other id counts only if ContactDoc
        // resolves it to a valid department.
        return parentId != 0 && (-21 == parentId || DepartObj.isValidDepart(ContactDoc.getInstance().getDepart(parentId)));
    }

    public boolean isDepartManager(long userId) {
        // Zero and negative parentIds never name a department here, so they never have a manager.
        if (parentId <= 0) {
            return false;
        } else {
            // manager id is looked up once and cached
            if (0 == managerId) {
                DepartObj depart = ContactDoc.getInstance().getDepart(parentId);
                managerId = depart.getManagerId();
            }
            return managerId == userId;
        }
    }

    public boolean isGraySelected(Long id) {
        // With no gray list, every id reads as not gray; contains compares Long values with
        // equals.
        if (null != selectedGrayIds)
            return selectedGrayIds.contains(id);
        return false;
    }

    public boolean isMultiSelect() {
        // bMultiSelect defaults to true, so this also checks bSelectMode to report single-list
        // browsing as not multi-select.
        return bSelectMode && bMultiSelect;
    }

}
