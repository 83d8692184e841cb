/*
 * Carries the settings for one contact-book screen: what it shows (a parentId, or ready-made items
 * and sections), whether it searches globally, and whether and how people or departments can be
 * selected. Each static build method starts from the constructor's defaults, overrides a few
 * flags, and attaches the listener that receives the choice. isDepartData, isDepartManager and
 * isMultiSelect derive behaviour from those fields. isDepartManager caches a looked-up manager id
 * in managerId, which clone resets so that a copy looks it up again.
 */
package com.pelvara.app.oa.contact;

import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.mail.model.PersonalContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人查找参数
 */
public class ContactBookParam implements Serializable, Cloneable {
    public String title;

    // 部门data
    public long parentId;

    // search
    public ArrayList<Contact> sourceItems;
    /**
     * Ready-made data for the screen. buildSingleSelectForForword fills sourceSections and nulls
     * sourceItems, while the four-argument buildMultiSelectUserParam fills sourceItems.
     */
    public ArrayList<ContactSection> sourceSections;
    public boolean bGlobalSearch;
    public SearchListener search;

    public boolean bShowUserLikeGroup;

    // 选中
    public boolean bSelectMode;
    public boolean bMultiSelect;
    public boolean bDepartSelectable;
    public boolean bUserSelectable;

    /**
     * The factories store the caller's list objects as given, without copying, so the caller and
     * this object share them.
     */
    public List<Long> selectedIds; // 已经选择的或默认选择的
    public List<PersonalContact> selectedObj;
    public List<Long> selectedGrayIds; // 默认置灰选中
    public List<Long> excludeIds;      // 不可选中的ids

    /**
     * This field is transient, as are selectBack, navigateDepart and close, so after Java
     * serialization they come back null and must be set again.
     */
    public transient SelectListener selectDone;

    public int nCallerData;


    transient SelectListener selectBack;
    transient DepartNavigateListener navigateDepart;
    transient CloseListener close;
    public MailSelectListener mailSelectBack;

    /**
     * Multi-select at parentId -2 with departments selectable; allIds becomes the initial
     * selection by reference.
     */
    public static ContactBookParam buildMultiSelectParam(String title, List<Long> allIds, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -2;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.selectDone = selectDone;
        param.selectedIds = allIds;
        return param;
    }

    /**
     * 创建单选转发模式
     *
     * @param title    标题
     * @param datas    最近会话数据
     * @param callback 点击回调
     * @return 参数
     */
    public static ContactBookParam buildSingleSelectForForword(String title, List<ChatData> datas, SelectListener callback) {
        // Builds two sections: an expanded address-book entry first, then up to 50 recent chats.
        // parentId keeps the constructor default of -1.
        ArrayList<ContactSection> sections = new ArrayList<>();
        // common
        ContactSection csSection = ContactSection.create("通讯录", true);
        // The address-book entry is a GroupObj built here with id -1 and a fixed name and avatar
        // resource, not a contact looked up from the manager.
        GroupObj commonSection = new GroupObj();
        commonSection.setId(-1);
        commonSection.setName("通讯录");
        commonSection.setAvatar("res:///2130969482");
        csSection.items.add(commonSection);
        csSection.expanded = true;

        // recent
        ContactSection recentSection = ContactSection.create("最近聊天", true);

        int count = 0;
        for (ChatData data : datas) {
            Contact obj = Contact.fromId(data.targetId);
            // A target id that resolves to a department is read again as a group with the same id,
            // so department chats are added as GroupObj.
            if (DepartObj.isValidDepart(obj)) {
                obj = GroupObj.fromGroupId(data.targetId);
            }
            // Targets that resolve to no valid user, group or department are skipped and do not
            // count toward the limit. For example, from 60 chats containing 5 invalid ones, the
            // first 50 valid ones are kept.
            if (UserObj.isValidUser(obj) || GroupObj.isValidGroup(obj) || DepartObj.isValidDepart(obj)) {
                recentSection.items.add(obj);
                count++;
            }
            // Checked after the add, so the loop breaks as soon as the 50th entry lands. An empty
            // datas list leaves the recent section empty.
            if (count >= 50) {    // 最近聊天最多显示50个
                break;
            }
        }

        sections.add(csSection);
        sections.add(recentSection);
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        param.selectDone = callback;
        param.sourceItems = null;
        param.sourceSections = sections;
        return param;
    }

    /**
     * Single select at parentId -1, the constructor default restated here; departments are not
     * selectable and selectedIds stays null.
     */
    public static ContactBookParam buildSingleSelectForMsg(String title, SelectListener callback) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -1;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        param.selectDone = callback;
        return param;
    }

    /**
     * Same as buildMultiSelectParam, but with parentId -4 and global search turned off.
     */
    public static ContactBookParam buildMultiSelectNoGroupParam(String title, List<Long> allIds, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -4;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.selectDone = selectDone;
        param.selectedIds = allIds;
        param.bGlobalSearch=false;
        return param;
    }
    /**
     * Users only: departments are not selectable, parentId is -3, global search is off, and allIds
     * is the initial selection.
     */
    public static ContactBookParam buildMultiSelectUserParam(String title, List<Long> allIds, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -3;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = false;
        param.selectDone = selectDone;
        param.selectedIds = allIds;
        param.bGlobalSearch=false;
        return param;
    }
    /**
     * Starts at parentId 0, which isDepartData reports as not department data, and keeps global
     * search on. At run time sourceData must be an ArrayList or null, otherwise the cast throws
     * ClassCastException.
     */
    public static ContactBookParam buildMultiSelectUserParam(String title, List<Long> allIds, List<Contact> sourceData, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = 0;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.selectDone = selectDone;
        param.selectedIds = allIds;
        param.bGlobalSearch=true;
        param.bUserSelectable=true;
        param.sourceItems=(ArrayList<Contact>) sourceData;
        return param;
    }

    /**
     * Mail variant: preselected entries go in selectedObj as PersonalContact objects, and
     * mailSelectBack is set while selectDone stays null.
     */
    public static ContactBookParam mailBuildMultiSelectParam(String title, List<PersonalContact> infos, MailSelectListener mailSelect) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -2;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = true;
        param.mailSelectBack = mailSelect;
        param.selectedObj = infos;
        return param;
    }

    /**
     * Same flags as the three-argument buildMultiSelectUserParam but with no preselected ids.
     * buildSingleUserSelectParam below differs only in setting bMultiSelect to false.
     */
    public static ContactBookParam buildMultiUserSelectParam(String title, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -3;
        param.bGlobalSearch = false;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        param.bDepartSelectable = false;
        param.selectDone = selectDone;
        return param;
    }


    public static ContactBookParam buildSingleUserSelectParam(String title, SelectListener selectDone) {
        ContactBookParam param = new ContactBookParam();
        param.title = title;
        param.parentId = -3;
        param.bGlobalSearch = false;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        param.selectDone = selectDone;
        return param;
    }

    /**
     * Browsing mode: selection is off, so isMultiSelect returns false even though bMultiSelect
     * keeps its default of true.
     */
    public static ContactBookParam buildDefaultParam() {
        ContactBookParam param = new ContactBookParam();
        param.title = "通讯录";
        param.parentId = -1;
        param.bGlobalSearch = true;
        param.bSelectMode = false;
        return param;
    }

    /**
     * Defaults every build method starts from: browse at parentId -1 with global search on and
     * selection mode off. Multi-select and department and user selection are all enabled, ready
     * for when selection mode is switched on.
     */
    public ContactBookParam() {
        title = "通讯录";
        parentId = -1;
        sourceItems = null;
        sourceSections = null;
        bGlobalSearch = true;
        search = null;
        bShowUserLikeGroup = false;
        bSelectMode = false;

        bMultiSelect = true;
        bDepartSelectable = true;
        bUserSelectable = true;
        selectedIds = null;
        selectedObj = null;
        selectedGrayIds = null;
        excludeIds = null;

        selectDone = null;
        nCallerData = 0;


        selectBack = null;
        navigateDepart = null;
        close = null;
    }

    /**
     * Example: -5 returns true without a lookup, and 0 returns false before any lookup. -1 is true
     * only if ContactManager.getDepart(-1) returns something isValidDepart accepts.
     */
    public boolean isDepartData() {
        if (parentId == 0)
            return false;
        if (-5 == parentId || DepartObj.isValidDepart(ContactManager.getInstance().getDepart(parentId)))
            return true;
        return false;
    }

    // 缓存的部门经理id，0 表示尚未查询
    long managerId = 0;

    /**
     * Returns true only for a positive parentId whose department manager id equals userId. The
     * manager id is fetched on the first call and kept in managerId, so it stays tied to the
     * parentId in use at that time; clone clears it.
     */
    public boolean isDepartManager(long userId) {
        boolean isManager = false;
        if (parentId > 0) {
            if (managerId == 0) {
                managerId = ContactManager.getInstance().getDepart(parentId).getManagerId();
            }
            if (managerId == userId)
                isManager = true;
        }
        return isManager;
    }

    public boolean isMultiSelect() {
        return bSelectMode ? bMultiSelect : false;
    }

    /**
     * A null selectedGrayIds means nothing is greyed out. contains compares with equals, so any
     * Long with the same value matches.
     */
    public boolean isGraySelected(Long userId) {
        return selectedGrayIds != null && selectedGrayIds.contains(userId);
    }

    /**
     * Object.clone makes a shallow copy, so the lists and listeners are shared with the original.
     * Only managerId is reset, to 0. Returns null if cloning throws.
     */
    @Override
    public Object clone() {
        ContactBookParam cloneParam;
        try {
            cloneParam = (ContactBookParam) super.clone();
            cloneParam.managerId=0;
        } catch (Exception e) {
            cloneParam = null;
        }
        return cloneParam;
    }

    public interface SelectListener {
        boolean onSelect(List<Long> allIds, int nCallerData);
    }
    public interface MailSelectListener{
        boolean onMailSelect(List<PersonalContact> list,int nCallerData);
    }
    public interface SearchListener {
        List<Contact> search(String keyword);
    }

    interface DepartNavigateListener {
        boolean onNavigate(long departId, List<Long> selectedDepartIds, List<Long> selectedUserIds);
    }

    interface CloseListener {
        void onClose();
    }
}
