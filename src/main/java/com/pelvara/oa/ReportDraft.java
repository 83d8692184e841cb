package com.pelvara.oa;

import java.util.ArrayList;

/**
 * The unsent report of ReportActivity, stored as JSON under the screen's name: "a" the title or
 * period text, "b" the report type, "c" the body, "d" the chosen image paths.
 */
class ReportDraft {
    String a;
    int b;
    String c;
    ArrayList<String> d;

    ReportDraft(ReportActivity activity) {
    }
}
