/*
 * Reverses a wrapped comparator's ordering by calling it with the two arguments swapped, so an
 * ascending sort becomes descending.
 */
package com.pelvara.oa.mail.fragments;

import java.util.Comparator;

class ReverseComparator<T> implements Comparator<T> {
    private Comparator<T> mDelegate;

    ReverseComparator(Comparator<T> delegate) {
        mDelegate = delegate;
    }

    @Override
    public int compare(T object1, T object2) {
        return mDelegate.compare(object2, object1);
    }
}
