package com.pelvara.lib.account;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.lib.account.activity.PwdAuthActivity;
import com.pelvara.lib.account.activity.SecretActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Deep links of the account module: the account-security entry and the password check before a
 * password change. parseUri returns the first entry matching the uri, or null when none matches.
 */
public final class AccountDeepLinkModuleLoader implements Parser {
    public static final List<DeepLinkEntry> entries = Collections.unmodifiableList(Arrays.asList(
            new DeepLinkEntry("wbg://setting/account", DeepLinkEntry.Type.CLASS, SecretActivity.class, null),
            new DeepLinkEntry("wbg://setting/changepwd", DeepLinkEntry.Type.CLASS, PwdAuthActivity.class, null)));

    @Override
    public DeepLinkEntry parseUri(String uri) {
        for (DeepLinkEntry entry : entries) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}
