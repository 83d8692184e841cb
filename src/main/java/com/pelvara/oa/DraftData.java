package com.pelvara.oa;

import java.util.ArrayList;

/**
 * The unsent text and photo paths of SignOutsideActivity, stored as JSON under the screen's name.
 */
class DraftData {
    String content;
    ArrayList<String> photoPaths;

    DraftData(SignOutsideActivity activity) {
    }
}
