/*
 * Rewrites the local feed cache for the fragment's user. It deletes every row whose Record_id is
 * that user's id and whose Type matches. It then inserts the given list, converted with the same
 * type and user id.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.ContactFeedListDao;
import com.pelvara.oa.model.ContactFeedListModel;

import java.util.List;

/**
 * Replaces the cached feed rows of one user and type with the given page.
 */
class SaveFeedsRunnable implements Runnable {
    private final ContactFeedListFragment fragment;
    private final String type;
    private final List<ContactFeedListModel> list;

    SaveFeedsRunnable(ContactFeedListFragment fragment, String type, List<ContactFeedListModel> list) {
        this.fragment = fragment;
        this.type = type;
        this.list = list;
    }

    @Override
    public void run() {
        // Nothing is written without a user and a context.
        if (fragment.user == null || fragment.context == null) {
            return;
        }
        String userId = fragment.user.getUserId();
        try {
            ContactFeedListDao dao = PelvaraOAApplication.getDaoSession(fragment.context).getContactFeedListDao();
            // The old rows are removed first, so afterwards the cache holds only this page, not
            // earlier pages mixed in.
            dao.queryBuilder()
                    .where(ContactFeedListDao.Properties.Record_id.eq(userId), ContactFeedListDao.Properties.Type.eq(type))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // If this insert throws after the delete, the cache stays empty for that user and
            // type; the exception is only logged.
            dao.insertInTx(ContactFeedListModel.convertContactDataDaoList(list, type, userId));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
