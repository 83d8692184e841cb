/*
 * Checks AccountUtils.checkAccountStatus with an empty user bean for three company status values:
 * 1 passes, 2 is refused with the frozen-account toast, and 3 is refused as well.
 */
package com.pelvara.lib.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void onlyAnApprovedMemberPassesAndAFrozenOrUnknownOneIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Profile.ProfileBean user = new Profile.ProfileBean();
        Profile.CompanyBean company = new Profile.CompanyBean();

        company.status = 1;
        assertTrue(AccountUtils.checkAccountStatus(activity, user, company));
        // getNextStartedActivity takes the intent off Robolectric's queue, so these null checks
        // see only what the call just before them started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        company.status = 2;
        assertFalse(AccountUtils.checkAccountStatus(activity, user, company));
        assertEquals(activity.getString(R.string.account_freezed), ShadowToast.getTextOfLatestToast());

        company.status = 3;
        // The toast left by status 2 is not checked again here, only that no activity was started.
        assertFalse(AccountUtils.checkAccountStatus(activity, user, company));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
