package com.pelvara.oa.mail.controller;

import com.pelvara.oa.mail.mail.Message;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders messages by sent date, newest first; messages without a date come last.
 */
public class MessageDateComparator implements Comparator<Message> {
    @Override
    public int compare(Message o1, Message o2) {
        Date d1 = o1.getSentDate();
        Date d2 = o2.getSentDate();
        if (d1 == null) {
            return d2 == null ? 0 : 1;
        } else if (d2 == null) {
            return -1;
        }
        return d2.compareTo(d1);
    }
}
