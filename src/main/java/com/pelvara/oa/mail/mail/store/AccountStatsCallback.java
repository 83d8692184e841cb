/*
 * Computes unread and flagged message totals for an account by summing per-folder counters in the
 * folders table, and writes them into the supplied stats object instead of returning them. The
 * inbox is counted in every mode that reaches the query. Folders named as the trash, drafts, spam,
 * outbox or sent folder are always left out. The remaining folders are filtered by the display
 * mode given at construction, and LockableDatabase runs the callback with the open database.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.AccountStats;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//Implements LockableDatabase.DbCallback
class AccountStatsCallback implements LockableDatabase.DbCallback<Integer> {

    AccountStatsCallback(LocalStore store, Account.FolderMode displayMode, AccountStats stats) {
        this.store = store;
        this.displayMode = displayMode;
        this.stats = stats;
    }

    @Override
    public Integer doDbWork(final SQLiteDatabase db) {
        Cursor folderCursor = null;

        try {
            // Create the part of the query string that limits the folders to
            // be inspected.
            List<String> queryArgs = new ArrayList<>();
            // The first six bound values fill the six name placeholders in order: the inbox for
            // "name = ?", then the five excluded names for the NOT IN list. A null folder name is
            // replaced so that every placeholder still receives a string.
            queryArgs.add(store.mAccount.getInboxFolderName());
            queryArgs.add(
                    (store.mAccount.getTrashFolderName() != null) ?
                    (store.mAccount.getTrashFolderName()) : ""
            );
            queryArgs.add(
                    (store.mAccount.getDraftsFolderName() != null) ?
                    (store.mAccount.getDraftsFolderName()) : ""
            );
            queryArgs.add(
                    (store.mAccount.getSpamFolderName() != null) ?
                    (store.mAccount.getSpamFolderName()) : ""
            );
            queryArgs.add(
                    (store.mAccount.getOutboxFolderName() != null) ?
                    (store.mAccount.getOutboxFolderName()) : ""
            );
            queryArgs.add(
                    (store.mAccount.getSentFolderName() != null) ?
                    (store.mAccount.getSentFolderName()) : ""
            );
            // Each mode appends its condition inside the second parenthesised group, so it never
            // limits the inbox. For FIRST_AND_SECOND_CLASS the argument list grows to eight
            // values, the six names plus FIRST_CLASS and SECOND_CLASS, matching the two extra
            // placeholders.
            String folderLimitClause = "";
            switch (displayMode) {
                case FIRST_CLASS:
                    folderLimitClause = " AND (display_class = ?)";
                    queryArgs.add(
                            Folder.FolderClass.FIRST_CLASS.name()
                    );
                    break;
                case FIRST_AND_SECOND_CLASS:
                    folderLimitClause = " AND (display_class IN (?, ?))";
                    queryArgs.add(Folder.FolderClass.FIRST_CLASS.name());
                    queryArgs.add(Folder.FolderClass.SECOND_CLASS.name());
                    break;
                case NOT_SECOND_CLASS:
                    folderLimitClause = " AND (display_class != ?)";
                    queryArgs.add(
                            Folder.FolderClass.SECOND_CLASS.name()
                    );
                    break;
                // ALL adds no clause, so the six arguments match the six placeholders.
                case ALL:
                    break;
                // An unexpected mode zeroes both counters in stats before returning, so callers do
                // not see totals left from an earlier run.
                default: {
                    AppLogger.log("Acme-Mail", "asked to compute account statistics for an impossible folder mode " + displayMode);
                    stats.unreadMessageCount = 0;
                    stats.flaggedMessageCount = 0;
                    return null;
                }
            }

            // The %s receives folderLimitClause, and Locale.US keeps the formatting independent of
            // the device locale.
            folderCursor = db.rawQuery(
                    String.format(Locale.US,
                            "SELECT SUM(unread_count), SUM(flagged_count) FROM folders " +
                                    "WHERE (name = ?) OR " +
                                    "(name NOT IN (?, ?, ?, ?, ?)%s)",
                            folderLimitClause
                    ),
                    queryArgs.toArray(LocalStore.EMPTY_STRING_ARRAY)
            );

            // An aggregate query without GROUP BY returns exactly one row, so this positions the
            // cursor on the two sums.
            folderCursor.moveToFirst();
            stats.unreadMessageCount = folderCursor.getInt(0);
            stats.flaggedMessageCount = folderCursor.getInt(1);

            // The totals travel in stats, and the return value is always null.
            return null;
        } finally {
            // Runs on every exit, including the early return for an unexpected mode, where no
            // cursor was opened.
            Utility.closeQuietly(folderCursor);
        }
    }

    final LocalStore store;
    /**
     * Chooses which display classes are summed for folders other than the inbox.
     */
    final Account.FolderMode displayMode;
    /**
     * Output object whose two counters doDbWork overwrites on every path.
     */
    final AccountStats stats;
}
