/*
 * Maps deep-link URIs to targets for the deep link dispatcher: the single entry routes the contact
 * detail URI to UserContactDetailActivity, and parseUri returns the first matching entry or null.
 */
package com.lanritor.contact;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ContactDeepLinkModuleLoader implements Parser {
    public static final List<DeepLinkEntry> entries =
            Collections.unmodifiableList(Arrays.asList(new DeepLinkEntry[]{
                    new DeepLinkEntry("wbg://contact/detail", DeepLinkEntry.Type.CLASS,
                            UserContactDetailActivity.class, null)}));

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
