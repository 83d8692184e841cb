/*
 * Sorts CRM entries first by sort letter, then by pinyin. A null letter counts as "#" and is
 * placed after every other letter; a null pinyin counts as empty. For example, "B" sorts before
 * "#", and two "Z" entries are ordered by their pinyin.
 */
package com.pelvara.oa.views.crm;

import com.pelvara.oa.model.CrmModel.CrmModel;

import java.util.Comparator;

/**
 * Orders CRM entries by their sort letter, with "#" (no letter) last, then by pinyin.
 */
public class PinyinComparator implements Comparator<CrmModel> {

    @Override
    public int compare(CrmModel a, CrmModel b) {
        String la = a.getSortLetters() == null ? "#" : a.getSortLetters();
        String lb = b.getSortLetters() == null ? "#" : b.getSortLetters();
        if (!la.equals(lb)) {
            if ("#".equals(la)) {
                return 1;
            }
            if ("#".equals(lb)) {
                return -1;
            }
            // Uses plain String ordering, so upper and lower case compare differently.
            return la.compareTo(lb);
        }
        String pa = a.getPinyin() == null ? "" : a.getPinyin();
        String pb = b.getPinyin() == null ? "" : b.getPinyin();
        return pa.compareTo(pb);
    }
}
