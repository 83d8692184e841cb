package com.pelvara.oa.util;

import com.pelvara.oa.dao.Organization;

import java.util.Comparator;

/**
 * Orders departments by their sort key, as ContactComparator orders people.
 */
public class OrganizationComparator implements Comparator<Organization> {

    @Override
    public int compare(Organization lhs, Organization rhs) {
        return ContactComparator.compareKeys(lhs.getKey(), rhs.getKey());
    }
}
