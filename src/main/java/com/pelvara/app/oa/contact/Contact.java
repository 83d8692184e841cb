/*
 * Models one address-book entry (a person, department or group, told apart by subclass) that is
 * identified only by its numeric id. It keeps lazily built pinyin forms of the name, which are
 * used for index letters, sorting and matching. The static helpers turn id lists into strings,
 * JSON arrays and split lists, and they resolve ids to contacts through ContactManager. Pinyin
 * conversion relies on a static table of fixed readings and one output format, both set up once
 * when the class loads. Any change to fullname must be followed by resetPinyin, as setName and
 * initWithData do, or the cached pinyin keeps describing the old name.
 */
package com.pelvara.app.oa.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.account.model.Account;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contact implements Serializable, Cloneable {
    /**
     * Type codes kept in the type field as strings and compared by exact text.
     */
    public static final String USER_TYPE_SECRETARY = "7";
    public static final String USER_TYPE_DEPARTMENT = "11";
    public static final String USER_TYPE_GROUP = "1";
    public static final String USER_TYPE_USER = "2";
    
    /**
     * Negative ids mark built-in entries; buildSpecialContact names four of them and builds a
     * department object for CONTACT_COMPANY.
     */
    public static final long CONTACT_ROOT = -1;                     //根目录id
    public static final long CONTACT_ROOT_FAVORITE = -2;            //我的最爱id
    public static final long CONTACT_ROOT_USERONLY = -3;            //成员id
    public static final long CONTACT_ROOT_NOGROUP = -4;             //没有群组的成员id

    public static final long CONTACT_DEPARTROOT = -5;           //部门根目录id
    public static final long CONTACT_GROUPROOT = -6;            //群组根目录id
    public static final long CONTACT_COMPANY = -7;              //公司id
    public static final long CONTACT_NAVI_COMPANY = -8;         //公司通讯录id
    public static final long CONTACT_NAVI_BOOK = -9;            //通讯录
    public static final int CONTACTVERSION = 2;

    private static final long serialVersionUID = 1364284962278546559L;

    /**
     * Equality and hashing depend on this field alone.
     */
    protected long id;
    protected String fullname;
    protected String avatar;
    protected String mobile;
    protected String type;    //1.组 2.个人

    /**
     * Zero means not computed yet; getIndexChar fills it on first use.
     */
    protected char indexChar = (char) 0; //目录
    /**
     * Not transient, so a serialized contact carries its computed pinyin; the two transient caches
     * below come back null and are rebuilt from it on demand.
     */
    protected String pinyinName;         //拼音，以空格分隔
    protected transient String pinyinNsName;       //拼音，以没空格
    protected transient String pinyinAbbrev;       //首字母缩写

    protected transient int nContactVersion;

    public static Contact buildSpecialContact(long id){
        JSONObject json;
        Contact contact = null;
        // The company entry becomes a DepartObj built from JSON that holds ContactManager's
        // company id and the organization name, so its id is the real company id rather than
        // CONTACT_COMPANY.
        if(id == CONTACT_COMPANY){
            json = new JSONObject();
            JsonUtils.put(json, "id",  ContactManager.getCompanyId());
            JsonUtils.put(json, "fullname", Account.getInstance().getOrganizationName());
            contact = new DepartObj();
            ((DepartObj) contact).initWithData(json);
        }else {
            // Every other id gives a plain Contact with empty mobile and type; an id outside the
            // four named cases keeps a null fullname and avatar.
            contact = new Contact();
            contact.id = id;
            contact.mobile = "";
            contact.type = "";
            if(CONTACT_DEPARTROOT == id){
                contact.fullname = "部门";
                contact.avatar = "";
            }
            else if (CONTACT_GROUPROOT == id){
                contact.fullname = "群组";
                contact.avatar = "";
            }
            else if(CONTACT_NAVI_COMPANY == id){
                contact.fullname = Account.getInstance().getOrganizationName();
                contact.avatar = "";
            }
            else if(CONTACT_NAVI_BOOK == id){
                contact.fullname = "通讯录";
                contact.avatar = "";
            }
            // Clears any derived pinyin so it is built from the name set just above.
            contact.resetPinyin();
        }
        return contact;
    }

    //////////////////////////////////获取拼音首字母////////////////////////////////////////////
    public static String getPolyChar(char ch){
        // Returns null for a character with no fixed reading, which tells callers to ask pinyin4j
        // instead.
        return polyChar.get(ch);
    }
    public static char getFirstIndexChar(String pinyin){
        // The argument is the display name, as getIndexChar passes it; empty text, or a first
        // character that is neither a Chinese character nor a Latin letter, gives '#'.
        if (pinyin.length() == 0)
            return '#';

        char target = '#';
        char ch = pinyin.charAt(0);
        // U+4E00 to U+9FA5 is the range treated as Chinese. The fixed table wins over pinyin4j,
        // only the library's first reading is used, and a lookup that throws or returns null
        // leaves '#'.
        if (ch >= '\u4E00' && ch <= '\u9FA5') {
            String poly = getPolyChar(ch);
            if (poly != null) {
                target = poly.charAt(0);
            } else {
                try {
                    String[] pinYinNames = PinyinHelper.toHanyuPinyinStringArray(ch, outputPinyinFormat);
                    if (pinYinNames != null) {
                        target = pinYinNames[0].charAt(0);
                    }
                } catch (Exception e) {}
            }
        } else if (ch >= 'A' && ch <= 'Z') {
            // Lowercases by adding the ASCII case gap, so 'B' becomes 'b'.
            target = (char)(ch + ('a' - 'A'));
        } else if (ch >= 'a' && ch <= 'z') {
            target = ch;
        }
        return target;
    }
    protected static HashMap<Character, String> polyChar;
    protected static HanyuPinyinOutputFormat outputPinyinFormat;

    static {
        // Runs once at class load; the configured format is passed to every pinyin4j call in this
        // class.
        if (outputPinyinFormat == null) {
            outputPinyinFormat = new HanyuPinyinOutputFormat();
            outputPinyinFormat.a(net.sourceforge.pinyin4j.format.a.b);
            outputPinyinFormat.a(net.sourceforge.pinyin4j.format.c.b);
        }
        if(polyChar == null) {
            polyChar = new HashMap<>();
            _initPolyChar();
        }
    }
    /**
     * Each Chinese character becomes its pinyin followed by a space unless it is the last
     * character, while every other character is copied as is. Tracing "曾A": '曾' gives "zeng" from
     * the fixed table plus a space, then 'A' is appended, giving "zeng A"; "A曾" gives "Azeng".
     */
    public static String converterToPinYin(String str) {
        String pinyin = "";
        try {
            StringBuilder sb = new StringBuilder(32);
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char ch = str.charAt(i);
                if (ch >= '\u4E00' && ch <= '\u9FA5') {
                    String poly = getPolyChar(ch);
                    if (poly != null) {
                        sb.append(poly);
                    } else {
                        String[] pinYinNames = PinyinHelper.toHanyuPinyinStringArray(ch, outputPinyinFormat);
                        if (pinYinNames != null) {
                            sb.append(pinYinNames[0]);
                        } else {
                            // "?" holds the place of a Chinese character that pinyin4j has no
                            // reading for.
                            sb.append("?");
                        }
                    }
                    if (i < length -1) sb.append(" ");
                } else {
                    sb.append(ch);
                }
            }

            pinyin = sb.toString();

        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin;
    }

    //////////////////////////////////创建////////////////////////////////////////////
    public static Contact fromId(long userId){
        return ContactManager.getInstance().getContact(userId);
    }
    /**
     * A null string is looked up as id 0.
     */
    public static Contact fromId(String userId){
        return fromId(IdParser.parseLong(userId==null?"0":userId));
    }



    public static boolean isValidContact(Contact info){
        // Id 0 marks an empty or unresolved contact.
        return info != null && info.id != 0;
    }

    /**
     * True for the three subclasses, and also for a plain Contact whose id equals the company id,
     * since isDepart accepts that.
     */
    public static boolean isNormalContact(Contact info){return info != null && (info.isUser() || info.isDepart() || info.isGroup()); }
    public static boolean isCompanyObj(Contact info){
        return info != null && info.getId() == ContactManager.getCompanyId();
    }

    /**
     * A Collator for Locale.CHINA orders text by that locale's rules; it is shared by the sorting
     * helpers below.
     */
    private static Comparator pinyinCmp = Collator.getInstance(Locale.CHINA);

    public static void sortByPinyinName(List<? extends Contact> list){
        if(list != null) {
            // Sorts in place by full name through the collator; the raw compare(Object, Object)
            // casts and forwards to the typed overload.
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compare((Contact)o1, (Contact)o2);
                }
                public int compare(Contact p1, Contact p2) {
                    String pinyinName1 = p1.getFullName();
                    String pinyinName2 = p2.getFullName();
                    return pinyinCmp.compare(pinyinName1, pinyinName2);
                }
            });
        }
    }


    public static void sortDepartByWeight(List<DepartObj> list){
        if(list != null){
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compare((DepartObj)o1, (DepartObj)o2);
                }

                public int compare(DepartObj ci1, DepartObj ci2){
                    int result = 0;
                    // Lower weight comes first; equal weights fall back to collator order of the
                    // full names.
                    if(ci1.weight != ci2.weight){
                        result = ci1.weight < ci2.weight ? -1 : 1;
                    }else{
                        String pinyinName1 = ci1.getFullName();
                        String pinyinName2 = ci2.getFullName();
                        result = pinyinCmp.compare(pinyinName1, pinyinName2);
                    }
                    return result;
                }
            });
        }
    }

    public static void sortDepartByMemberCount(List<DepartObj> list){
        if(list != null){
            Collections.sort(list, new Comparator<DepartObj>() {
                @Override
                public int compare(DepartObj o1, DepartObj o2) {
                    // Null entries go first. Larger member lists come next, so counts 3 and 5 sort
                    // as 5 then 3; equal counts return 0, and because Collections.sort is stable
                    // those keep their input order.
                    if(o1 == null && o2 == null){
                        return 0;
                    }else if(o1 == null){
                        return -1;
                    }else if(o2 == null){
                        return 1;
                    }else{
                        int rst = 0;
                        int c1 = o1.getMembers().size();
                        int c2 = o2.getMembers().size();
                        if(c1 != c2){
                            rst = (c1 < c2 ? 1 : -1);
                        }
                        return rst;
                    }
                }
            });
        }
    }

    public void initWithData(JSONObject data){
        // Reads the five fields from JSON, then resets the pinyin caches so a reused object does
        // not keep the pinyin of a previous name.
        id = JsonUtils.getLong(data, "id");
        fullname = JsonUtils.getString(data, "fullname");
        avatar = JsonUtils.getString(data, "avatar");
        mobile = JsonUtils.getString(data, "mobile");
        type = JsonUtils.getString(data, "type");
        resetPinyin();
    }

    /**
     * Writes the same five keys that initWithData reads, so the output can be fed back to it;
     * cached pinyin is not included.
     */
    public JSONObject toJSONObject(){
        JSONObject data = new JSONObject();
        JsonUtils.put(data, "id", id);
        JsonUtils.put(data, "fullname", fullname);
        JsonUtils.put(data, "avatar", avatar);
        JsonUtils.put(data, "mobile", mobile);
        JsonUtils.put(data, "type", type);
        return data;
    }

    public boolean equals(Object obj){
        if(this == obj) return true;
        if (!(obj instanceof Contact)) return false;

        Contact that = (Contact)obj;
        // Only ids are compared, so two contacts of different subclasses with the same id are
        // equal.
        return id == that.id;
    }

    public int hashCode(){
        // Folds the high and low 32 bits of the id together; for CONTACT_ROOT (-1) both halves are
        // all ones and cancel to 0.
        return (int)(id ^(id >>> 32));
    }

    public Object clone() {
        Object o = null;
        try {
            // Shallow copy via Object.clone; if it throws, null is returned.
            o = (Contact)super.clone();
        } catch (Exception e) {

        }
        return o;
    }

    public boolean isUser(){
        return (this instanceof UserObj);
    }

    public boolean isDepart(){
        // The company id counts as a department even when the object is not a DepartObj.
        return (this instanceof DepartObj) || getId() == ContactManager.getCompanyId();
    }
    public boolean isGroup(){
        return (this instanceof GroupObj);
    }
    public boolean isWeimi(){
        return "5".equals(type);
    }
    public final long getId(){
        return id;
    }
    public final String getSId(){return String.valueOf(getId());}
    public final String getFullName(){
        return fullname;
    }
    public final String getAvatar(){
        return avatar;
    }
    public final String getMobile() {
        return mobile;
    }

    public char getIndexChar() {
        // (char) 0 is the unset marker; the result stays cached until resetPinyin.
        if (indexChar == (char) 0) {
            indexChar = getFirstIndexChar(getFullName());
        }

        return indexChar;
    }

    // 全拼，以空格分隔
    public final String getFullPinyinName() {
        // Built once and kept, so a fullname change needs resetPinyin first.
        if (pinyinName == null)
            pinyinName = converterToPinYin(getFullName());

        return pinyinName;
    }
    // 全拼，去除空格
    public final String getPinyinNameNoSpace() {
        if (pinyinNsName == null) {
            // For "曾单" the full form "zeng shan" becomes "zengshan".
            pinyinNsName = getFullPinyinName().replace(" ", "");
        }

        return pinyinNsName;
    }
    // 获取全拼首字母的缩写
    public final String getFirstPinyinName() {
        // Keeps the first non-space character of each space-separated run: "zeng shan" gives "zs"
        // and "zeng A" gives "zA". Latin names keep their own spaces through conversion, so "Ann
        // Lee" gives "AL".
        if (pinyinAbbrev == null) {
            String pinyinName = getFullPinyinName();
            StringBuilder sb = new StringBuilder(8);
            boolean bFirst = true;
            for (int i = 0; i < pinyinName.length(); i++) {
                char ch = pinyinName.charAt(i);
                if (bFirst) {
                    if (ch != ' ') {
                        sb.append(ch);
                        bFirst = false;
                    }

                } else {
                    if (ch == ' ') {
                        bFirst = true;
                    }
                }
            }
            pinyinAbbrev = sb.toString();
        }

        return pinyinAbbrev;
    }
    //重置拼音
    protected final void resetPinyin() {
        // Resets all four caches together; each getter rebuilds its value from fullname on its
        // next call.
        indexChar = (char) 0;
        pinyinName = null;
        pinyinNsName = null;
        pinyinAbbrev = null;
    }

    public void setId(long id) {
        // Zero is ignored, so setId cannot turn a contact into an invalid one.
        if (id != 0) this.id = id;
    }

    public void setName(String name) {
        // Null or empty names are ignored, so the name cannot be cleared this way; an accepted
        // name resets the pinyin caches.
        if (name != null && name.length() > 0) {
            fullname = name;
            resetPinyin();
        }
    }

    public void setAvatar(String str) {
        // As with setName, null or empty values are ignored.
        if (str != null && str.length() > 0) {
            avatar = str;
        }
    }

    public void setMobile(String phone){
        if(phone != null && phone.length() > 0){
            mobile = phone;
        }
    }

    public static void setModifiedFlag(){
        // Posts a new ContactChangeEvent on the default EventBus; the event concerns no particular
        // contact.
        EventBus.getDefault().post(ContactChangeEvent.create());
    }


    //////////////////////////////////构造静态的数据////////////////////////////////////////////////////////////////////

    private static void _initPolyChar() {
        // These fixed readings take precedence over pinyin4j in both getFirstIndexChar and
        // converterToPinYin.
        polyChar.put('不', "fou");
        polyChar.put('么', "yao");
        polyChar.put('仇', "qiu");
        polyChar.put('会', "kuai");
        polyChar.put('区', "ou");
        polyChar.put('千', "jian");
        polyChar.put('单', "shan");
        polyChar.put('居', "gou");
        polyChar.put('可', "ku");
        polyChar.put('曾', "zeng");
        polyChar.put('查', "zha");
        polyChar.put('洗', "xian");
        polyChar.put('祭', "zhai");
        polyChar.put('种', "chong");
        polyChar.put('秘', "bi");
        polyChar.put('繁', "po");
        polyChar.put('莘', "shen");
        polyChar.put('解', "xie");
        polyChar.put('适', "kuo");
        polyChar.put('食', "si");
    }

    public static ArrayList<Long> extractIds(List<? extends Contact> contacts){
        ArrayList<Long> ids = new ArrayList<>();
        if (contacts != null){
            for (Contact c:contacts){
                // Null entries and id 0 are skipped; the rest keep their order.
                if (isValidContact(c))
                    ids.add(c.getId());
            }
        }
        return ids;
    }

    public static ArrayList<String> extractStringIds(List<? extends Contact> contacts){
        ArrayList<String> ids = new ArrayList<>();
        if (contacts != null){
            for (Contact c:contacts){
                if (isValidContact(c))
                    ids.add(c.getSId());
            }
        }
        return ids;
    }

    public static ArrayList<String> toStringIds(List<Long> longs){
        ArrayList<String> ids = new ArrayList<>();
        if(longs != null){
            for(Long c : longs){
                // A null list gives an empty list; each id becomes its decimal text.
                ids.add(String.valueOf(c.longValue()));
            }
        }
        return ids;
    }

    public static ArrayList<Long> toLongIds(List<String> strIds){
        ArrayList<Long> result;
        if(strIds == null){
            result = new ArrayList<>();
        }else{
            result = new ArrayList<>(strIds.size());
            for (String id : strIds) {
                // Each string is parsed by IdParser; a null list gives an empty list.
                result.add(IdParser.parseLong(id));
            }
        }
        return result;
    }

    public static void splitIdsToStrIds(List<Long> longids, List<String> userIds, List<String> deptIds,
                                        List<String> groupIds){
        // Output lists are cleared only when longids is non-null; passing null for an output list
        // just drops that category.
        if(longids != null){
            if (userIds != null){
                userIds.clear();
            }
            if(deptIds != null){
                deptIds.clear();
            }
            if (groupIds != null){
                groupIds.clear();
            }

            List<Contact> list = ContactManager.getInstance().getContacts(longids);
            for (Contact c : list){
                // Checks run user, then department, then group; a contact matching none is
                // dropped.
                if(c.isUser()){
                    if(userIds != null){
                        userIds.add(c.getSId());
                    }
                }else if ( c.isDepart()){
                    if(deptIds != null){
                        deptIds.add(c.getSId());
                    }
                }else if ( c.isGroup()){
                    if(groupIds != null){
                        groupIds.add(c.getSId());
                    }
                }
            }
        }
    }

    // 生成json串id数组
    public static JSONArray buildJsonIds(List<Long> longids){
        JSONArray jary = new JSONArray();
        if(longids != null){
            for (Long id :longids){
                // Ids are written as decimal strings, not numbers.
                JsonUtils.put(jary, (Object) String.valueOf(id.longValue()));
            }
        }
        return jary;
    }
    public static JSONArray buildUserJsonIds(List<Long> longids){
        JSONArray jary = new JSONArray();
        if(longids != null){
            for (Long id :longids){
                // Keeps only ids whose looked-up user UserObj.isValidUser accepts.
                if(UserObj.isValidUser(UserObj.fromId(id))){
                    JsonUtils.put(jary, (Object) String.valueOf(id.longValue()));
                }

            }
        }
        return jary;
    }
    public static JSONArray buildOrgJsonIds(List<Long> longids){
        JSONArray jary = new JSONArray();
        if(longids != null){
            for (Long id :longids){
                Contact c = Contact.fromId(id);
                // Keeps ids that resolve to a group or a department, the company id included.
                if(c.isGroup() || c.isDepart()){
                    JsonUtils.put(jary, (Object) String.valueOf(id.longValue()));
                }
            }
        }
        return jary;
    }



    /**
     * Same split as the four-list version, but departments and groups share orgIds.
     */
    public static void splitIdsToStrIds(List<Long> longids, List<String> userIds, List<String> orgIds) {
        if (longids != null) {
            if (userIds != null) {
                userIds.clear();
            }

            if (orgIds != null) {
                orgIds.clear();
            }

            List<Contact> list = ContactManager.getInstance().getContacts(longids);
            for (Contact c : list) {
                if (c.isUser()) {
                    if (userIds != null) {
                        userIds.add(c.getSId());
                    }
                } else if (c.isDepart() || c.isGroup()) {
                    if (orgIds != null) {
                        orgIds.add(c.getSId());
                    }
                }
            }
        }
    }

    /**
     * Never null: null or empty input gives an empty list, and "12,34" splits on commas into 12
     * and 34, each parsed by IdParser.
     */
    @NonNull
    public static ArrayList<Long> toIds(String userIds) {
        ArrayList<Long> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(userIds)){
            String[] ids0 = userIds.split(",");
            for (String id0 : ids0) {
                ids.add(IdParser.parseLong(id0));
            }
        }
        return ids;
    }

    // 构造人
    public static String buildContactsString(List<? extends Contact> objList, String sep){
        StringBuilder sbName = new StringBuilder(objList.size() * 10);
        for (Contact po : objList) {
            // Empty names are skipped and the separator goes only between two non-empty names, so
            // "A", "", "B" with "、" give "A、B"; a null sep joins the names directly.
            if (sbName.length() > 0 && sep != null && po.getFullName().length() > 0) sbName.append(sep);
            if (po.getFullName().length() > 0) sbName.append(po.getFullName());
        }
        return sbName.toString();
    }
    public static String buildContactsString(List<? extends Contact> objList){
        return buildContactsString(objList, "、");
    }

    public static String buildIdsString(List<Long> ids, String sep){
        if(ids == null) return "";
        // Resolves ids to contacts through ContactManager before joining their names.
        List<Contact> lst = ContactManager.getInstance().getContacts(ids);
        return buildContactsString(lst, sep);
    }

    public static String buildIdsString(List<Long> ids){
        return buildIdsString(ids, "、");
    }

    public static String buildIdsString(String[] ids){
        if(ids == null) return "";
        // Converts the strings with toLongIds and joins with the default separator.
        return buildIdsString(toLongIds(Arrays.asList(ids)), "、");
    }

    public static String buildJsonAryString(JSONArray ids) {
        String result = "";
        if(ids == null){
            result = "";
        }else{
            List<Long> idList = new ArrayList<>(ids.length());
            for(int i = 0; i < ids.length(); i++){
                // Each element is read with JsonUtils.getLong, using its index as a string key.
                idList.add(JsonUtils.getLong(ids, "" + i));
            }
            result = buildIdsString(idList);
        }
        return result;
    }
}
