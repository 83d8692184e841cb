package com.lanritor.libzxing;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Deep-link entries of the scanner module; it declares none. parseUri returns the first entry
 * matching the uri, or null when none matches.
 */
public final class ZXingDeepLinkModuleLoader implements Parser {
    public static final List<DeepLinkEntry> entries = Collections.emptyList();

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
