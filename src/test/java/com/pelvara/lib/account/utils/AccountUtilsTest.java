package com.pelvara.lib.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.SuccessfulApplicationInfoActivity;
import com.pelvara.lib.account.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void onlyAnApprovedMemberPassesAPendingOneSeesTheApplicationAndAFrozenOneIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Profile.ProfileBean user = new Profile.ProfileBean();
        user.loginAccount = "13800000001";
        Profile.CompanyBean company = new Profile.CompanyBean();
        company.fullname = "王小明";
        company.organization = new Profile.OrganizationBean();
        company.organization.fullname = "试用科技";
        company.organization.id = "1001";

        company.status = 1;
        assertTrue(AccountUtils.checkAccountStatus(activity, user, company));
        assertNull(shadowOf(activity).getNextStartedActivity());

        company.status = 2;
        assertFalse(AccountUtils.checkAccountStatus(activity, user, company));
        assertEquals(activity.getString(R.string.account_freezed), ShadowToast.getTextOfLatestToast());

        company.status = 0;
        assertFalse(AccountUtils.checkAccountStatus(activity, user, company));
        Intent pending = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessfulApplicationInfoActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("1001", pending.getStringExtra("organizationId"));
        assertEquals("13800000001", pending.getStringExtra("loginAccount"));

        company.status = 3;
        assertFalse(AccountUtils.checkAccountStatus(activity, user, company));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
