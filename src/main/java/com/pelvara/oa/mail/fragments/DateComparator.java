package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.MessageInfoHolder;

import java.util.Comparator;

public class DateComparator implements Comparator<MessageInfoHolder> {

    @Override
    public int compare(MessageInfoHolder object1, MessageInfoHolder object2) {
        int result = object1.message.getSentDate().compareTo(object2.message.getSentDate());
        // Equal sent dates are ordered by the local message id. The order stays consistent, and
        // two different messages never compare as 0, which addMessages needs to insert each one.
        if (result == 0) {
            return Long.compare(object1.message.getId(), object2.message.getId());
        }
        return result;
    }
}
