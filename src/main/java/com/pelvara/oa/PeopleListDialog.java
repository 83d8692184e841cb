/*
 * Builds a plain AlertDialog list: an unread header with its count, one indented name per unread
 * id, then a read header and the read names. A null list counts as zero and adds no rows.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Context;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who has read an item and who has not yet (read receipts of reports, announcements and
 * tasks).
 */
final class PeopleListDialog {
    private PeopleListDialog() {
    }

    static void show(Context context, List<String> readIds, List<String> unreadIds) {
        List<String> rows = new ArrayList<>();
        // For example, two unread ids give the header "未读 (2)", and an empty list gives "未读 (0)".
        int unread = unreadIds == null ? 0 : unreadIds.size();
        int read = readIds == null ? 0 : readIds.size();
        rows.add("未读 (" + unread + ")");
        addNames(context, rows, unreadIds);
        rows.add("已读 (" + read + ")");
        addNames(context, rows, readIds);
        new AlertDialog.Builder(context)
                .setTitle("阅读情况")
                .setItems(rows.toArray(new String[rows.size()]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Each id is looked up in the local user store. An id with no user shows as the raw id, so an
     * unknown "u42" appears as "    u42".
     */
    private static void addNames(Context context, List<String> rows, List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            User user = UserModel.getInstance(context).queryUserByUserId(id);
            rows.add("    " + (user != null ? user.getFullname() : id));
        }
    }
}
