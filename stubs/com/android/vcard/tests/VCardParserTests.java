// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): the library's parser test suite; the
// app only creates one, so it holds nothing.
package com.android.vcard.tests;

public class VCardParserTests {
}
