/*
 * Holds a picker row's name view and is stored as the row's tag, so a recycled row skips
 * findViewById.
 */
package com.pelvara.oa.mail.activity;

import android.widget.TextView;

class PickFromActivity$IdentityAdapter$AccountHolder {
    final PickFromActivity$IdentityAdapter adapter;

    PickFromActivity$IdentityAdapter$AccountHolder(PickFromActivity$IdentityAdapter identityadapter) {
        adapter = identityadapter;
    }

    public TextView name;
}
