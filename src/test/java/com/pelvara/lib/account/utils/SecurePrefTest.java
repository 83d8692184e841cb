/*
 * Checks that the safe token is returned while its expiry lies ahead, and is null once the expiry
 * has passed or is 0.
 */
package com.pelvara.lib.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefTest {

    @Test
    public void theSafeTokenHoldsUntilItsExpiryOnly() {
        SecurePref pref = SecurePref.getInstance();
        assertNull(pref.getSafeToken());
        pref.setSafeToken("t1", System.currentTimeMillis() + 60000);
        assertEquals("t1", pref.getSafeToken());
        pref.setSafeToken("t2", System.currentTimeMillis() - 1);
        assertNull(pref.getSafeToken());
        // Writing the two global keys directly gives a token with expiry 0, which reads as absent
        // just like one that has expired.
        pref.putGlobalString("_auth_safe_token", "t3");
        pref.putGlobalLong("_auth_token_expire_time", 0);
        assertNull(pref.getSafeToken());
    }
}
