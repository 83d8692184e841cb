/*
 * Converts contacts into UserMeta values and reads those values with fallbacks. toUserMeta copies
 * id, full name and avatar, plus status for UserObj, and the list and lookup helpers build on it.
 * When a meta is null or lacks the needed field, the getters return a fixed default avatar URI,
 * the placeholder name 佚名 or an empty string.
 */
package com.pelvara.app.oa.core.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserMetaUtils {

    /**
     * Every field is "", so getDisplayName returns 佚名 and getUserId returns "" for this object.
     */
    public static class EmptyUserMeta extends UserMeta {
        public EmptyUserMeta() {
            fullname = "";
            avatar = "";
            id = "";
            status = "";
        }
    }

    @NonNull
    public static UserMeta toUserMeta(Contact user) {
        UserMeta userMeta = new UserMeta();
        userMeta.id = user.getSId();
        userMeta.fullname = user.getFullName();
        userMeta.avatar = user.getAvatar();
        // Other Contact types leave status at the UserMeta default.
        if (user instanceof UserObj) {
            userMeta.status = ((UserObj) user).getStatus();
        }
        return userMeta;
    }

    public static List<UserMeta> toUserMetaList(List<Contact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            // Collections.emptyList is immutable, unlike the ArrayList returned in every other
            // case.
            return Collections.emptyList();
        }
        List<UserMeta> userMetas = new ArrayList<>(contacts.size());
        for (Contact user : contacts) {
            userMetas.add(toUserMeta(user));
        }
        return userMetas;
    }

    @NonNull
    public static UserMeta getUserMetaById(Long userId) {
        // userId is unboxed, so it must be non-null.
        Contact contact = Contact.fromId(userId.longValue());
        return toUserMeta(contact);
    }

    public static String getAvatarOrDefault(UserMeta userMeta) {
        if (userMeta != null && !TextUtils.isEmpty(userMeta.avatar)) {
            return userMeta.avatar;
        } else {
            return "res:///2131232536";
        }
    }

    public static String getDisplayName(UserMeta userMeta) {
        // The check is on id, not fullname. A meta with an id and an empty fullname returns that
        // empty fullname.
        if (userMeta != null && !TextUtils.isEmpty(userMeta.id)) {
            return userMeta.fullname;
        } else {
            return "佚名";
        }
    }

    public static String joinNames(List<UserMeta> userMetaList) {
        if (userMetaList == null || userMetaList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (UserMeta userMeta : userMetaList) {
            // Null entries are skipped. For example, [A, null, B] builds A、B、, and the trailing 、
            // is removed below to give A、B.
            if (userMeta == null) {
                continue;
            }
            builder.append(userMeta.fullname);
            builder.append('、');
        }

        if (builder.length() > 0) {
            if (builder.charAt(builder.length() - 1) == '、')
                builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static String getUserId(UserMeta userMeta) {
        if (userMeta != null && !TextUtils.isEmpty(userMeta.id)) {
            return userMeta.id;
        }
        return "";
    }
}
