package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.MessageInfoHolder;

import java.util.Comparator;

public class DateComparator implements Comparator<MessageInfoHolder> {

    @Override
    public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
        int result = object1.message.getSentDate().compareTo(object2.message.getSentDate());
        // Never returns 0: equal sent dates compare as 1, so later comparators in a
        // ComparatorChain are not reached.
        if (result == 0) {
            return 1;
        }
        return result;
    }
}
