// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): receives what a parser reads.
package com.android.vcard;

public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
