/*
 * Models an address-book entry (id, name, avatar, mobile, type) that user, group and department
 * subclasses extend. It also holds static helpers that turn id lists into contacts, display
 * strings and JSON arrays, resolving each id through the shared ContactDoc instance. Pinyin forms
 * of the name are cached lazily in fields, and initWithData and setName clear those caches so the
 * next getter rebuilds them from the current name. Kind checks use instanceof against UserObj,
 * GroupObj and DepartObj, plus a match against the organization id for departments. The sort
 * helpers reorder lists in place with a Chinese-locale Collator, and equality and hashing use the
 * id alone.
 */
package com.lanritor.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** 联系人。*/
public class Contact implements Cloneable, Serializable {
    /**
     * Makes a shallow field copy through Object.clone, so the copy shares every string and cache
     * value with the original; any exception produces null instead of propagating.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Transient fields are not serialized and come back as 0 or null after deserialization; the
     * pinyin getters rebuild their caches on first use.
     */
    private static final long serialVersionUID = 1364284962278546559L;

    /** 通讯录版本号。*/
    public static final int CONTACTVERSION = 2;

    /** 根目录。*/
    public static final long CONTACT_ROOT = -1L;

    /** 收藏。*/
    public static final long CONTACT_ROOT_FAVORITE = -2L;

    public static final long CONTACT_ROOT_NOGROUP = -4L;

    public static final long CONTACT_ROOT_USERDEPART = -7L;

    public static final long CONTACT_ROOT_USERONLY = -3L;

    public static final long CONTACT_ROOT_NOCOMPANY = -8L;

    /**
     * Holds the same value as CONTACT_ROOT_NOCOMPANY, -8.
     */
    public static final long CONTACT_ROOT_LAST = -8L;

    /** 组织虚拟根目录。*/
    public static final long CONTACT_COMPANY = -20L;

    /** 部门虚拟部门。*/
    public static final long CONTACT_DEPARTROOT = -21L;

    /** 群组虚拟根目录。*/
    public static final long CONTACT_GROUPROOT = -22L;

    /** 我的公司导航。*/
    public static final long CONTACT_NAVI_COMPANY = -101L;

    /** 通讯录导航。*/
    public static final long CONTACT_NAVI_BOOK = -102L;

    /**
     * String codes compared against the type field, which holds the raw type text copied from
     * AddressBookModel.
     */
    public static final String USER_TYPE_SECRETARY = "7"; //用户是秘书类型
    public static final String USER_TYPE_GROUP = "1";     //群
    public static final String USER_TYPE_USER = "2";      //用户
    public static final String USER_TYPE_DEPARTMENT = "11";   //部门

    /**
     * Zero means no contact: isValidContact rejects it and setId refuses to store it.
     */
    protected long id;
    protected String fullname;
    protected String avatar;

    /**
     * initWithData stores "" rather than null here when the source value is empty.
     */
    protected String mobile;
    protected String type; //对应数据里面 type

    /** 用于内存，通讯录版本号。*/
    protected transient int nContactVersion;

    /** 全拼音缓存。*/
    protected String pinyinName;

    /** 去除空格后的拼音缓存，用于内存。*/
    protected transient String pinyinNsName;
    /**
     * First letter of each pinyin syllable, e.g. "zhang san" gives "zs"; null means not built yet.
     */
    protected transient String pinyinAbbrev;

    /** 缓存联系人在列表中的索引字符。*/
    protected char indexChar='\0';

    /** 拼音比较器。*/
    private static Comparator pinyinCmp = Collator.getInstance(Locale.CHINA);

    /** 根据id构造联系人。 */
    public static Contact buildSpecialContact(long id) {
        // The organization root becomes a DepartObj carrying the real organization id from
        // ContactDoc instead of -20, so both isCompanyObj and isDepart hold for it.
        if (id == CONTACT_COMPANY) {
            AddressBookModel addressBook = new AddressBookModel();
            addressBook.id = ContactDoc.getOrgIdLong();
            addressBook.fullname = Account.getInstance().getOrganizationName();
            DepartObj depart = new DepartObj();
            depart.initWithData(addressBook);
            return depart;
        } else {
            // Every other id gets a plain Contact; ids outside the four named cases keep a null
            // fullname and avatar.
            Contact contact = new Contact();
            contact.id = id;
            contact.mobile = "";
            contact.type="";
            if (CONTACT_DEPARTROOT == id) {
                contact.fullname = "部门";
                contact.avatar = "";
            } else if (CONTACT_GROUPROOT == id) {
                contact.fullname = "群组";
                contact.avatar = "";
            } else if (CONTACT_NAVI_COMPANY == id) {
                contact.fullname = Account.getInstance().getOrganizationName();
                contact.avatar = "";
            } else if (CONTACT_NAVI_BOOK == id) {
                contact.fullname = "通讯录";
                contact.avatar = "";
            }
            contact.resetPinyin();
            return contact;
        }
    }

    /** 是否有效联系人。*/
    public static boolean isValidContact(Contact contact) {
        // Only id 0 counts as invalid; the negative special ids pass.
        return contact != null && contact.getId() != 0;
    }

    /** 是否普通联系人。*/
    public static boolean isNormalContact(Contact contact) {
        // Plain Contact objects such as virtual roots fail this, except one whose id equals the
        // organization id, which isDepart accepts.
        return contact != null
            && (contact.isUser() || contact.isDepart() || contact.isGroup());
    }

    /** 是否组织对象。*/
    public static boolean isCompanyObj(Contact contact) {
        return contact != null && contact.getId() == ContactDoc.getOrgIdLong();
    }

    /** 从联系人列表获得id列表。*/
    public static ArrayList<Long> extractIds(List<? extends Contact> contacts) {
        // Null entries and id-0 entries are skipped; order and duplicates are kept.
        ArrayList<Long> userIdList = new ArrayList<Long>();
        if (contacts == null) {
            return userIdList;
        }
        for (Object object : contacts) {
            Contact contact = (Contact)object;
            if (!isValidContact(contact)) {
                continue;
            }
            userIdList.add(contact.getId());
        }
        return userIdList;
    }

    /** 转联系人id列表为字符串显示。*/
    public static String buildIdsString(List<Long> idList, String sep) {
        if (idList == null) {
            return "";
        }
        // Names come from the contacts ContactDoc resolves for these ids, joined by
        // buildContactsString.
        return buildContactsString(ContactDoc.getInstance().getContactsFromCollection(idList), sep);
    }

    /** 转联系人list为字符串显示。*/
    public static String buildContactsString(List<? extends Contact> contactList, String sep) {
        // Capacity assumes about ten characters per name. The separator is added only between
        // non-empty names, so names "A", "", "B" with "、" give "A、B"; a null sep joins the names
        // with nothing between them.
        StringBuilder builder = new StringBuilder(contactList.size() * 10);
        for (Object contactObj : contactList) {
            Contact contact = (Contact)contactObj;
            if (contact.getFullName().length() > 0) {
                if (builder.length() > 0 && sep != null) {
                    builder.append(sep);
                }
                builder.append(contact.getFullName());
            }
        }
        return builder.toString();
    }

    /**
     * Parses the id with StringUtils.toLong, with null read as "0", and returns the name of the
     * contact ContactDoc holds for it.
     */
    public static String getUserNameById(String id) {
        Contact contact = fromId(id);
        return contact.getFullName();
    }

    /**
     * Applies the same filter as extractIds, but writes each id as decimal text through getSId.
     */
    public static ArrayList<String> extractStringIds(List<? extends Contact> contacts) {
        ArrayList<String> result = new ArrayList<String>();
        if (contacts == null) {
            return result;
        }
        for (Contact o : contacts) {
            if (isValidContact(o)) {
                result.add(o.getSId());
            }
        }
        return result;
    }

    /**
     * Converts each Long to its decimal text without filtering, e.g. 42L becomes "42".
     */
    public static ArrayList<String> toStringIds(List<Long> list) {
        ArrayList<String> result = new ArrayList<String>();
        if (list == null) {
            return result;
        }
        for (Long userId : list) {
            result.add(String.valueOf(userId.longValue()));
        }
        return result;
    }

    /**
     * Parses each string with StringUtils.toLong, giving one entry per input in the same order.
     */
    public static ArrayList<Long> toLongIds(List<String> list) {
        if (list == null) {
            return new ArrayList<Long>();
        }
        ArrayList<Long> result = new ArrayList<Long>(list.size());
        for (String userId : list) {
            long id = StringUtils.toLong(userId);
            result.add(id);
        }
        return result;
    }

    @NonNull
    public static ArrayList<Long> toIds(String ids) {
        ArrayList<Long> result = new ArrayList<Long>();
        if (TextUtils.isEmpty(ids)) {
            return result;
        }
        String[] strIds = ids.split(",");
        for (String id : strIds) {
            result.add(StringUtils.toLong(id));
        }
        return result;
    }

    /**
     * Reads each element by index through JsonHelp.getString, parses it with Long.valueOf, which
     * throws NumberFormatException on non-numeric text, and then joins the resolved names with
     * "、".
     */
    public static String buildJsonAryString(JSONArray idAry) {
        if (idAry == null) {
            return "";
        }
        ArrayList<Long> ids = new ArrayList<Long>(idAry.length());
        for (int i = 0, count = idAry.length(); i < count; ++i) {
            ids.add(Long.valueOf(JsonHelp.getString(idAry, String.valueOf(i))));
        }
        return buildIdsString(ids);
    }

    /**
     * Ids are written as JSON strings, not numbers, so [5, 7] becomes ["5","7"].
     */
    public static JSONArray buildJsonIds(List<Long> idList) {
        JSONArray ids = new JSONArray();
        if (idList == null) {
            return ids;
        }
        for (Long id : idList) {
            JsonHelp.append(ids, String.valueOf(id.longValue()));
        }
        return ids;
    }

    /** 取部门和群组的Id。*/
    public static JSONArray buildOrgJsonIds(List<Long> idList) {
        // Each id is resolved through fromId, and only groups and departments, including the
        // organization id, are kept, in input order.
        JSONArray ids = new JSONArray();
        if (idList == null) {
            return ids;
        }
        for (long id : idList) {
            Contact contact = fromId(id);
            if (contact.isGroup() || contact.isDepart()) {
                JsonHelp.append(ids, String.valueOf(id));
            }
        }
        return ids;
    }

    /** 取人的Id。*/
    public static JSONArray buildUserJsonIds(List<Long> idList) {
        // Which ids count as users is decided by UserObj.isValidUser.
        JSONArray ids = new JSONArray();
        if (idList == null) {
            return ids;
        }
        for (long id : idList) {
            Contact contact = fromId(id);

            if (UserObj.isValidUser(contact)) {
                JsonHelp.append(ids, String.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Compares with the literal "5", which is not among the USER_TYPE constants; a null type gives
     * false because equals is called on the literal.
     */
    public boolean isWeimi() {
        return "5".equals(type);  //5表示微米用户，7表示企业秘书用户
    }

    /** 从id获得联系人记录。*/
    public static Contact fromId(long id) {
        // Every id lookup in this class goes through the shared ContactDoc instance.
        return ContactDoc.getInstance().getContact(id);
    }

    public static Contact fromId(String id) {
        // A null id is read as "0", the id that isValidContact rejects.
        return fromId(StringUtils.toLong(id == null ? "0" : id));
    }

    /** 按名字的拼音顺序排序。*/
    public static void sortByPinyinName(List<? extends Contact> members) {
        if (members == null) {
            return;
        }
        // Orders in place by the Chinese-locale Collator applied to the raw names, not to the
        // cached pinyin fields.
        Collections.sort(members, new Comparator<Contact>() {
            @Override
            public int compare(Contact obj1, Contact obj2) {
                String name1 = obj1.getFullName();
                String name2 = obj2.getFullName();
                return pinyinCmp.compare(name1, name2);
            }
        });
    }

    /** 按 权重 和 元素 名字排序。*/
    public static void sortDepartByWeight(List<DepartObj> departObj) {
        if (departObj == null) {
            return;
        }
        // Lower weight comes first, and only equal weights fall back to the collated name, so
        // weight 1 precedes weight 3 whatever their names.
        Collections.sort(departObj, new Comparator<DepartObj>() {
            @Override
            public int compare(DepartObj obj1, DepartObj obj2) {
                long weight1 = obj1.weight;
                long weight2 = obj2.weight;
                if (weight1 != weight2) {
                    return (weight1 < weight2 ? -1 : 1);
                }
                String name1 = obj1.getFullName();
                String name2 = obj2.getFullName();
                return pinyinCmp.compare(name1, name2);
            }
        });
    }

    /** 按成员数量从多到少排序。*/
    public static void sortDepartByMemberCount(List<DepartObj> departObj) {
        if (departObj == null) {
            return;
        }
        Collections.sort(departObj, new Comparator<DepartObj>() {
            // Nulls sort first, then larger member counts come first, e.g. counts 5 and 2 put the
            // 5 first. Equal counts compare as 0, and Collections.sort is stable, so those entries
            // keep their input order.
            @Override
            public int compare(DepartObj obj1, DepartObj obj2) {
                if (obj1 == null && obj2 == null) {
                    return 0;
                } else if (obj1 == null) {
                    return -1;
                } else if (obj2 == null) {
                    return 1;
                }

                int count01 = obj1.getMembers().size();
                int count02 = obj2.getMembers().size();

                if (count01 != count02) {
                    return (count01 < count02 ? 1 : -1);
                }
                return 0;
            }
        });
    }

    /** 如果改动了本记录，就调用此方法通知其他界面。*/
    public static void setModifiedFlag() {
        // Posts a new OnContactBookChanged event on the default EventBus for subscribers to react
        // to.
        EventBus.getDefault().post(OnContactBookChanged.create());
    }

    /**
     * 把一组按UserId给出的成员聚类为UserId和GroupId两类
     * @param idList 输入，用户和群的id列表。
     * @param userIdList 输出，可以为null，用户id列表。
     * @param groupIdList 输出，可以为null，群和部门id列表。
     */
    public static void splitIdsToStrIds(List<Long> idList, List<String> userIdList,
                                        List<String> groupIdList) {
        // A null input leaves the output lists untouched; otherwise each given list is cleared
        // before filling, so no earlier entries remain.
        if (idList == null) {
            return;
        }

        if (userIdList != null) {
            userIdList.clear();
        }
        if (groupIdList != null) {
            groupIdList.clear();
        }

        // Departments and groups share groupIdList here; contacts of any other kind are dropped.
        List<Contact> users = ContactDoc.getInstance().getContactsFromCollection(idList);
        for (Object o : users) {
            Contact user = (Contact) o;
            if (user.isUser()) {
                if (userIdList != null) {
                    userIdList.add(user.getSId());
                }
            } else if (user.isDepart() || user.isGroup()) {
                if (groupIdList != null) {
                    groupIdList.add(user.getSId());
                }
            }
        }
    }

    /**
     * 按照id列表把所有用户和部门分开。
     * @param idList 输入，需要聚类的列表。
     * @param userIdList 输出，用户id列表。可以为null
     * @param orgIdList 输出，部门列表。可以为null
     * @param groupIdList 输出，群记录ID列表。可以为null
     */
    public static void splitIdsToStrIds(List<Long> idList, List<String> userIdList,
                                        List<String> orgIdList, List<String> groupIdList) {
        if (idList == null) {
            return;
        }

        if (userIdList != null) {
            userIdList.clear();
        }
        if (orgIdList != null) {
            orgIdList.clear();
        }
        if (groupIdList != null) {
            groupIdList.clear();
        }

        // Unlike the three-list overload, departments and groups go to separate lists. Because
        // isDepart is checked before isGroup, a contact matching the organization id always lands
        // in orgIdList.
        List<Contact> users = ContactDoc.getInstance().getContactsFromCollection(idList);
        for (Object o : users) {
            Contact user = (Contact) o;
            if (user.isUser()) {
                if (userIdList != null) {
                    userIdList.add(user.getSId());
                }
            } else if (user.isDepart()) {
                if (orgIdList != null) {
                    orgIdList.add(user.getSId());
                }
            } else if (user.isGroup()) {
                if (groupIdList != null) {
                    groupIdList.add(user.getSId());
                }
            }
        }
    }

    /**
     * Built once from the full name with PinyinUtils and kept until resetPinyin clears it.
     */
    public final String getFullPinyinName() {
        if (pinyinName == null) {
            pinyinName = PinyinUtils.toPinyin(getFullName());
        }
        return pinyinName;
    }

    public final String getPinyinNameNoSpace() {
        if (pinyinNsName == null) {
            // Derived from the full pinyin cache, so it is rebuilt whenever that one is.
            pinyinNsName = getFullPinyinName().replace(" ", "");
        }
        return pinyinNsName;
    }

    /** 取pinyinName中每个音节的第一个字符。*/
    public final String getFirstPinyinName() {
        // Scans the full pinyin and keeps the first non-space character after each run of spaces,
        // so leading and repeated spaces add nothing; "zhang  san" gives "zs".
        if (pinyinAbbrev == null) {
            String pinyinName = getFullPinyinName();
            boolean bFirst = true;
            StringBuilder builder = new StringBuilder(8);
            for (int i = 0; i < pinyinName.length(); i++) {
                char ch = pinyinName.charAt(i);
                if (!bFirst) {
                    if (ch == ' ') {
                        bFirst = true;
                    }
                } else {
                    if (ch != ' ') {
                        bFirst = false;
                        builder.append(ch);
                    }
                }
            }
            pinyinAbbrev = builder.toString();
        }
        return pinyinAbbrev;
    }

    /** 缓存并返回名字的索引字符。*/
    public char getIndexChar() {
        // '\0' marks "not computed yet". resetPinyin does not clear this cache; setName clears it
        // when the name changes.
        if (indexChar == '\0') {
            // Computed from the raw name through getFirstIndexChar, not from the cached pinyin
            // fields.
            indexChar = getFirstIndexChar(getFullName());
        }
        return indexChar;
    }

    /** 取名字的索引字符。*/
    public static char getFirstIndexChar(String name) {
        // Only the first character decides. Characters in the CJK range 0x4E00 to 0x9FA5 map to
        // the first character of the whole name's pinyin, and ASCII letters become lowercase.
        // Anything else, including digits, becomes '#', and an empty name also gives '#'. For
        // example, "Bob" gives 'b' and "9lives" gives '#'.
        char ch = 0;
        if (name.length() == 0) {
            return '#';
        }
        ch = name.charAt(0);
        if (ch >= 0x4e00 && ch <= 0x9FA5) { //取汉字对应的拼音首字符
            ch = PinyinUtils.toPinyin(name).charAt(0);
        } else if (ch >= 'A' && ch <= 'Z') {
            // Adds the ASCII distance between the cases, 32, so 'B' becomes 'b'.
            ch += ('a' - 'A');
        } else if (ch >= 'a' && ch <= 'z') {
            //小写字母保持不变
        } else {
            ch = '#'; //所有其他字符，都置为 #
        }
        return ch;
    }

    /** 联系人id，通讯录ID。*/
    public final long getId() {
        return id;
    }

    /** 获取与string版本接口兼容的id为字符串。*/
    public final String getSId() {
        return String.valueOf(getId());
    }

    /** 是否是用户。*/
    public boolean isUser() {
        // Kind checks use the runtime class, so a plain Contact is neither a user nor a group.
        return this instanceof UserObj;
    }

    /** 是否是群组。*/
    public boolean isGroup() {
        return this instanceof GroupObj;
    }

    /** 是否是部门。*/
    public boolean isDepart() {
        // Besides DepartObj instances, any contact whose id equals the organization id counts as a
        // department, including a plain Contact.
        return (this instanceof DepartObj) || (this.getId() == ContactDoc.getOrgIdLong());
    }

    /** 联系人对象名字。*/
    public final String getFullName() {
        return this.fullname;
    }

    /** 联系人对象头像信息。*/
    public final String getAvatar() {
        // A non-empty avatar without "://" is treated as a relative path and prefixed with the
        // account's file URI. Full URLs and empty or null values are returned unchanged.
        if (!TextUtils.isEmpty(this.avatar) && this.avatar.indexOf("://") < 0) {
            return Account.getInstance().getFileUri() + this.avatar;
        }
        return this.avatar;
    }

    /** 联系人对象电话信息。*/
    public final String getMobile() {
        return this.mobile;
    }

    /** 用数据初始化，子类可重载。*/
    public void initWithData(AddressBookModel data) {
        // Null or empty fields from data are stored as "", so these getters return non-null
        // strings after this call; the pinyin caches are then cleared.
        id = data.id;
        fullname = TextUtils.isEmpty(data.fullname) ? "" : data.fullname;
        avatar = TextUtils.isEmpty(data.avatar) ? "" : data.avatar;
        mobile = TextUtils.isEmpty(data.mobile) ? "" : data.mobile;
        type = !TextUtils.isEmpty(data.type) ? data.type : "";
        resetPinyin();
    }

    /** 清除拼音缓存。*/
    protected final void resetPinyin() {
        pinyinName = null;
        pinyinNsName = null;
        pinyinAbbrev = null;
    }

    /** 保存头像URL。*/
    public void setAvatar(String avatar) {
        // Null or empty values are ignored, so this setter and setMobile can never clear a field.
        if (avatar == null || avatar.length() <= 0) {
            return;
        }
        this.avatar = avatar;
    }

    /** 设置ID。*/
    public void setId(long id) {
        // Zero is ignored, so the invalid-id marker cannot overwrite an existing id.
        if (id == 0) {
            return;
        }
        this.id = id;
    }

    /** 保存手机号码。*/
    public void setMobile(String mobile) {
        if (mobile == null || mobile.length() <= 0) {
            return;
        }
        this.mobile = mobile;
    }

    /** 设置名字。*/
    public void setName(String fullname) {
        // Null or empty names are ignored; otherwise every cache derived from the name is
        // invalidated.
        if (fullname == null || fullname.length() <= 0) {
            return;
        }
        this.fullname = fullname;
        resetPinyin();
        indexChar = '\0';
    }

    /** 转JSON。*/
    public JSONObject toJSONObject() {
        // Writes the raw avatar, not the URI-prefixed value getAvatar returns, and leaves out all
        // pinyin and index caches.
        JSONObject obj = new JSONObject();

        JsonHelp.put(obj, "id", id);
        JsonHelp.put(obj, "fullname", fullname);
        JsonHelp.put(obj, "avatar", avatar);
        JsonHelp.put(obj, "mobile", mobile);
        JsonHelp.put(obj, "type", type);
        return obj;
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on id, so a UserObj and a DepartObj with the same id are equal and
        // all other fields are ignored.
        if (this == other) {
            return true;
        }
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact that = (Contact)other;
        if (this.id != that.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves, the same result as Long.hashCode,
        // so equal ids always hash alike.
        return (int)(id ^ (id >>> 32));
    }

    /**
     * Uses the Chinese enumeration comma as the default separator.
     */
    public static String buildIdsString(List<Long> idList) {
        return buildIdsString(idList, "、");
    }

    /**
     * Parses the array entries through toLongIds before their names are looked up.
     */
    public static String buildIdsString(String[] ids) {
        if (ids == null) {
            return "";
        }
        return buildIdsString(toLongIds(Arrays.asList(ids)), "、");
    }

    public static String buildContactsString(List<? extends Contact> contactList) {
        return buildContactsString(contactList, "、");
    }

}
