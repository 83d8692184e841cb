/*
 * Keeps the personal mail contacts in one shared instance. updateContacts takes the results array
 * of a server reply, stores its JSON text and rebuilds the in-memory data, while load rebuilds
 * that data from the stored text and clear empties memory only. Each rebuild sorts the contacts
 * and cuts them into letter sections, which getContactSections returns and search filters. Every
 * method that reads or replaces the two lists holds the instance lock.
 */
package com.pelvara.app.oa.mail.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.mail.activity.MailContactBookChanged;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 邮件个人通讯录：服务器返回的联系人保存在本地，按首字母分组并可搜索
 */
public class MailContactDoc {
    /**
     * Key under which the JSON text of the last update's results array is stored.
     */
    private static final String CACHE_KEY = "mail_personal_contacts_cache_key";
    private static MailContactDoc instance;

    /**
     * Sorted contacts that search walks. A rebuild or a clear replaces this list rather than
     * editing it.
     */
    private List<MailUserContactBean> contacts = new ArrayList<>();
    private ArrayList<MailContactBeanSetion> sections = new ArrayList<>();

    public static synchronized MailContactDoc getInstance() {
        if (instance == null) {
            instance = new MailContactDoc();
        }
        return instance;
    }

    /**
     * 读取本地保存的联系人
     */
    public synchronized void load() {
        String cache = SecurePref.getInstance().getUserString(CACHE_KEY);
        // When nothing is stored, the lists stay as they were, so a load after clear keeps them
        // empty.
        if (!TextUtils.isEmpty(cache)) {
            setContacts(parse(cache));
        }
    }

    /**
     * 清空内存中的联系人（切换邮箱账号时）
     */
    public synchronized void clear() {
        // New lists are assigned instead of clearing the old ones, so a sections list already
        // returned to a caller keeps its content.
        contacts = new ArrayList<>();
        sections = new ArrayList<>();
    }

    /**
     * entity 的 results 为联系人列表，保存后发出 {@link MailContactBookChanged}
     */
    public void updateContacts(JSONObject entity) {
        JSONArray results = entity.optJSONArray("results");
        // A reply without results counts as an empty book, so both memory and the stored text
        // become empty.
        String json = results == null ? "[]" : results.toString();
        synchronized (this) {
            setContacts(parse(json));
            SecurePref.getInstance().putUserString(CACHE_KEY, json);
        }
        // Posted after the lock is released, so subscribers don't run while holding it.
        EventBus.getDefault().post(new MailContactBookChanged());
    }

    public synchronized ArrayList<MailContactBeanSetion> getContactSections() {
        return sections;
    }

    /**
     * 按姓名、拼音或邮箱地址查找
     */
    public synchronized List<MailUserContactBean> search(String keyword) {
        List<MailUserContactBean> result = new ArrayList<>();
        // A null or empty keyword matches nothing rather than every contact.
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        String key = keyword.toLowerCase(Locale.getDefault());
        for (MailUserContactBean contact : contacts) {
            // Case-insensitive substring test over the name, address, pinyin without spaces and
            // first-letter pinyin, skipping null fields. For example, key "ll" matches
            // first-letter pinyin "LL", and "zh" matches pinyin "zhangsan".
            if (contains(contact.getContact_name(), key) || contains(contact.getContact_email(), key)
                    || contains(contact.getPinyinNameNoSpace(), key) || contains(contact.getFirstPinyinName(), key)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * 输入收件人时的联想
     */
    public List<PersonalContact> searchContacts(String keyword) {
        List<PersonalContact> result = new ArrayList<>();
        for (MailUserContactBean contact : search(keyword)) {
            PersonalContact personalContact = new PersonalContact(contact.getContact_name(), contact.getContact_email());
            personalContact.setContactId(contact.getContact_id());
            personalContact.setGroupId(contact.getCgroupid());
            result.add(personalContact);
        }
        return result;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    private static List<MailUserContactBean> parse(String json) {
        List<MailUserContactBean> list = Convert.fromJson(json, new TypeToken<List<MailUserContactBean>>() {
        }.getType());
        // A null parse result becomes an empty list, so a rebuild never sees null.
        return list == null ? new ArrayList<MailUserContactBean>() : list;
    }

    private void setContacts(List<MailUserContactBean> list) {
        MailContactUtils.sortContacts(list);
        ArrayList<MailContactBeanSetion> result = new ArrayList<>();
        MailContactBeanSetion current = null;
        for (MailUserContactBean contact : list) {
            String title = String.valueOf(contact.getFirstIndex());
            // A new section opens whenever the letter differs from the previous contact's, so only
            // the sort above keeps each letter in one section. For example, letters A, A, B, #
            // give sections A(2), B(1) and #(1).
            if (current == null || !current.showTitle.equals(title)) {
                current = new MailContactBeanSetion(title);
                result.add(current);
            }
            current.items.add(contact);
        }
        contacts = list;
        sections = result;
    }
}
