/*
 * Compares with each comparator in list order and returns the first nonzero result. If every
 * comparator returns 0, or the list is empty, the result is 0.
 */
package com.pelvara.oa.mail.fragments;

import java.util.Comparator;
import java.util.List;

class ComparatorChain<T> implements Comparator<T> {

    private List<Comparator<T>> mChain;

    ComparatorChain(List<Comparator<T>> chain) { mChain = chain; }

    @Override
    public int compare(T object1, T object2) {
        int result = 0;
        for (Comparator<T> comparator : mChain) {
            result = comparator.compare(object1, object2);
            if (result != 0) {
                break;
            }
        }
        return result;
    }
}
