// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): a parser hands each card and property
// to its interpreters.
package com.android.vcard;

import java.io.IOException;
import java.io.InputStream;

public interface VCardParser {
    void addInterpreter(VCardInterpreter interpreter);

    void parse(InputStream is) throws IOException;
}
