/*
 * Builds the thread of mails around one message. initSessions strips reply and forward prefixes
 * from its subject and starts an asynchronous local search over inbox, sent and the current
 * folder; a nested listener collects the results into mailList. When the search finishes, the
 * listener drops mails whose stripped subject differs or whose sent date is over three days away,
 * removes Message-ID duplicates, sorts by date, stores the original's index and notifies the
 * caller. mListener marks the one search whose callbacks still count, so calling initSessions
 * again makes earlier results be ignored.
 */
package com.pelvara.oa.mail.mail;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.controller.MessageDateComparator;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 用来组织主题一致的邮件列表
 */
public class MailSession implements Serializable {
    private static final long serialVersionUID = -693790340391676857L;
    private static final String[] queryFields = new String[]{"subject"};

    /**
     * Built by initSessions; addMessages needs it non-null.
     */
    List<Message> mailList;
    /**
     * Listener of the search in progress; callbacks from any other listener instance are dropped.
     */
    MailSessionMessagingListener mListener;
    /**
     * The message the session was opened for; it and mSubject are the reference for subject and
     * date matching.
     */
    Message mMessage;
    String mSubject;
    private String mFolderName;
    private Account mAccount;
    /**
     * Index of mMessage in mailList after a search, or -1 when it ended up absent.
     */
    int currentSessionPosition;

    public MailSession(Account account, String folderName) {
        this.mAccount = account;
        this.mFolderName = folderName;
    }

    final void addMessages(List<Message> list) {
        for (Message message : list) {
            // Each message must be a LocalMessage or the cast throws; preview and quote are
            // blanked before the message is kept.
            LocalMessage localMessage = (LocalMessage) message;
            localMessage.setPreview("");
            localMessage.setQuote("");
            mailList.add(localMessage);
        }
    }

    public List<Message> getMailList() {
        if (mailList == null) {
            mailList = new ArrayList<>();
        }
        return mailList;
    }

    public void initSessions(Message message, MailSessionListener listener) {
        mMessage = message;
        // Cleared first so callbacks still arriving from a previous search fail the identity
        // check.
        mListener = null;
        mailList = new ArrayList<>();
        mSubject = mMessage.getSubject();
        // Without a subject there is nothing to match, so the session holds only this message and
        // the listener is called synchronously.
        if (StringUtils.isNullOrEmpty(mSubject)) {
            mailList.add(mMessage);
            listener.mailSessionInited();
            return;
        }

        // A subject made only of prefixes, such as "Re: ", strips to empty and takes the same
        // single-message path.
        mSubject = formateSubject(mSubject);
        if (StringUtils.isNullOrEmpty(mSubject)) {
            mailList.add(mMessage);
            listener.mailSessionInited();
            return;
        }
        String inboxFolderName = mAccount.getInboxFolderName();
        String sentFolderName = mAccount.getSentFolderName();
        String[] folders = null;
        // mFolderName must be non-null. From inbox or sent, only those two folders are searched;
        // from any other folder, that folder is added as a third.
        if (mFolderName.equalsIgnoreCase(inboxFolderName) ||
                mFolderName.equalsIgnoreCase(sentFolderName)) {
            folders = new String[]{inboxFolderName, sentFolderName};
        } else {
            folders = new String[]{inboxFolderName, sentFolderName, mFolderName};
        }
        // The leading % lets stored subjects with any prefix, such as "Re: Plan", match "Plan";
        // exact matching happens when the search finishes.
        String search = Util.escapeLikeString(mSubject);
        search = "%" + search;
        // Set before the search starts so this listener's own callbacks pass the mListener check.
        mListener = new MailSessionMessagingListener(this, listener);
        MessagingController.getInstance(PelvaraOAApplication.getInstance()).searchLocalMessages(new String[]{mAccount.getUuid()},
                folders, null, search, queryFields, false, null, null, mListener);
    }

    /**
     * Counts dates within 3 calendar days of each other, across year boundaries. Days
     * 100 and 103 pass; days 100 and 104 do not.
     */
    final boolean isSameDay(Date d1, Date d2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        // Both dates are cut to local midnight, so only calendar days count: 23:59 and 00:01 the
        // next day are one day apart.
        for (Calendar c : new Calendar[]{cal, cal2}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs daylight-saving days: a 23-hour day gives 0.958, which rounds to 1.
        long days = Math.round(Math.abs(cal.getTimeInMillis() - cal2.getTimeInMillis()) / 86400000.0);
        if (days <= 3) {
            return true;
        }

        return false;
    }

    /**
     * Strips forward prefixes (FW, FWD, 转发), then reply prefixes (RE, 回复), each followed by a
     * colon, full-width colon or space, ignoring case. "Fwd: Re: Plan" becomes "Plan", while "Re:
     * Fwd: Plan" becomes "Fwd: Plan".
     */
    final String formateSubject(String subject) {
        String regex = "^((FWD?|转发)[:：\\s]\\s*)*";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        String srtipedSubject = pattern.matcher(subject).replaceFirst("");
        regex = "^((RE|回复)[:：\\s]\\s*)*";
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        srtipedSubject = pattern.matcher(srtipedSubject).replaceFirst("");
        // The prefix patterns are anchored at the start, so " Re: Plan" keeps its prefix and only
        // loses the leading space.
        srtipedSubject = srtipedSubject.replaceAll("^\\s+", "");
        return srtipedSubject;
    }

    public void setMailList(List<Message> mailList) {
        this.mailList = mailList;
    }

    public int getCurrentSessionPosition() {
        return currentSessionPosition;
    }

    public void setCurrentSessionPosition(int currentSessionPosition) {
        this.currentSessionPosition = currentSessionPosition;
    }

    /**
     * The direction of the last move through the session (0 when a mail was picked directly,
     * negative towards older, positive towards newer).
     */
    int directionNumber;

    public int getDirectionNumber() {
        return directionNumber;
    }

    public void setDirectionNumber(int directionNumber) {
        this.directionNumber = directionNumber;
    }

    /** Makes the mail at position the current one of the session. */
    public void setPosition(int position) {
        this.currentSessionPosition = position;
    }

    /**
     * The reference of the current mail of the session, or null when the position is outside the
     * list.
     */
    public com.pelvara.oa.mail.activity.MessageReference getMessageReferenceByPosition() {
        List<Message> list = getMailList();
        if (currentSessionPosition < 0 || currentSessionPosition >= list.size()) {
            return null;
        }
        return list.get(currentSessionPosition).makeMessageReference();
    }

    /**
     * 查找相关邮件完成后回调
     */
    public interface MailSessionListener {
        void mailSessionInited();
    }

    /**
     * Passes MessagingController callbacks to its MailSession and forwards completion to the
     * caller's MailSessionListener.
     */
    static class MailSessionMessagingListener extends MessagingListener {
        final MailSession mailSession;
        private MailSessionListener listener;

        public MailSessionMessagingListener(MailSession mailSession,
                                            MailSessionListener listener) {
            this.mailSession = mailSession;
            this.listener = listener;
        }

        @Override
        public void listLocalMessagesAddMessages(final Account account,
                                                 final String folder, List<Message> messages) {
            // Ignores batches from a search that initSessions has since replaced.
            if (mailSession.mListener != this) {
                return;
            }
            mailSession.addMessages(messages);
        }

        @Override
        public void listLocalMessagesFinished(final Account account,
                                              final String folder) {
            if (mailSession.mListener != this) {
                return;
            }
            List<Message> willDeleteSession = new ArrayList<>();
            for (Message item : mailSession.mailList) {
                // 主题一致且发送时间差在一定范围内的保留，否则从session中删掉
                String subject = mailSession.formateSubject(item.getSubject());
                if (!subject.equals(mailSession.mSubject)) {
                    willDeleteSession.add(item);
                    continue;
                }
                Date d1 = mailSession.mMessage.getSentDate();
                Date d2 = item.getSentDate();
                // A mail is kept only within three calendar days of the original's sent date; the
                // original itself passes with 0.
                if (!mailSession.isSameDay(d1, d2)) {
                    willDeleteSession.add(item);
                    continue;
                }
            }
            // Removal waits until after the scan, because removing from mailList while iterating
            // it would throw ConcurrentModificationException.
            for (Message item : willDeleteSession) {
                mailSession.mailList.remove(item);
            }
            List<Message> deleteList = new ArrayList<>();
            int length = mailSession.mailList.size();
            // Queues the earlier entry of each pair i < j with equal Message-IDs, once per match;
            // removal waits until after both loops so the indexes and length stay valid.
            for (int i = 0; i < length - 1; i++) {
                for (int j = i + 1; j < length; j++) {
                    try {
                        if (mailSession.mailList.get(i).getMessageId()
                                .equals(mailSession.mailList.get(j).getMessageId())) {
                            deleteList.add(mailSession.mailList.get(i));
                        }
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (int i = deleteList.size() - 1; i >= 0; i--) {
                mailSession.mailList.remove(deleteList.get(i));
            }
            Collections.sort(mailSession.mailList, new MessageDateComparator());
            // if nothing is left, keep at least the current message
            if (mailSession.mailList.size() == 0) {
                mailSession.mailList.add(mailSession.mMessage);
            }
            // Gives -1 when no entry equals mMessage, for example after it was removed as a
            // duplicate; getMessageReferenceByPosition then returns null.
            mailSession.currentSessionPosition = mailSession.mailList
                    .indexOf(mailSession.mMessage);
            if (mailSession.mListener == this) {
                listener.mailSessionInited();
            }
        }
    }
}
