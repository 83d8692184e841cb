package com.pelvara.oa.views;

import com.pelvara.oa.dao.Organization;

/**
 * Told which organization of a DepNavView path was tapped.
 */
public interface NavOnClickListener {

    void onNavItemClick(Organization organization);
}
