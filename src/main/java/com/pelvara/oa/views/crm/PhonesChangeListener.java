package com.pelvara.oa.views.crm;

/**
 * Told when the numbers of a PhonesSet change.
 */
public interface PhonesChangeListener {

    void onPhonesChanged();
}
