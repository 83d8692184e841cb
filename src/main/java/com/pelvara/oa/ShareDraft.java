package com.pelvara.oa;

import java.util.ArrayList;

/**
 * The unsent share of ShareActivity, stored as JSON under the screen's name: "a" the text, "b"
 * the chosen image paths.
 */
class ShareDraft {
    String a;
    ArrayList<String> b;

    ShareDraft(ShareActivity activity) {
    }
}
