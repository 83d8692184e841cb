package com.pelvara.oa;

import android.text.TextUtils;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds what the contact book screens' fillData takes from sorted contacts: "datas", the rows
 * with a section title (String) before the first contact of each section, and "sectionsPos", the
 * row index of each title. Sections follow PinnedHeaderAdapter: types 1 and 2 go under "常用",
 * type 3 under "组织架构", the rest under the first letter of the sort key when it is one of the
 * index letters, else "#".
 */
final class ContactSections {
    private ContactSections() {
    }

    static String sectionOf(ContactsModel model, List<String> letters) {
        if (model.getType() == 1 || model.getType() == 2) {
            return "常用";
        }
        if (model.getType() == 3) {
            return "组织架构";
        }
        String key = model.getKey();
        String letter = TextUtils.isEmpty(key) ? "#" : key.substring(0, 1).toUpperCase(Locale.getDefault());
        return letters != null && letters.contains(letter) ? letter : "#";
    }

    static HashMap<String, Object> build(List<ContactsModel> contacts, List<String> letters) {
        ArrayList<Object> rows = new ArrayList<>();
        ArrayList<Integer> sections = new ArrayList<>();
        String last = null;
        if (contacts != null) {
            for (ContactsModel model : contacts) {
                String section = sectionOf(model, letters);
                if (!section.equals(last)) {
                    sections.add(rows.size());
                    rows.add(section);
                    last = section;
                }
                rows.add(model);
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("datas", rows);
        map.put("sectionsPos", sections);
        return map;
    }

    /**
     * The contacts whose name contains the text (any case), or whose sort key or the pinyin of
     * whose name starts with it; all of them for empty text.
     */
    static List<ContactsModel> filter(List<ContactsModel> contacts, String text) {
        List<ContactsModel> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }
        if (TextUtils.isEmpty(text)) {
            result.addAll(contacts);
            return result;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        for (ContactsModel model : contacts) {
            String name = model.getFullname() != null ? model.getFullname() : model.getName();
            if (name == null) {
                continue;
            }
            String key = model.getKey();
            if (name.toLowerCase(Locale.getDefault()).contains(lower)
                    || (key != null && key.toLowerCase(Locale.getDefault()).startsWith(lower))
                    || ScreenTextUtils.toPinyin(name).toLowerCase(Locale.getDefault()).startsWith(lower)) {
                result.add(model);
            }
        }
        return result;
    }
}
