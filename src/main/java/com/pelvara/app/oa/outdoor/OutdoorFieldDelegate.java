/*
 * Answers whether each outdoor form field (title, describe, report, relate, copy, tag) is hidden
 * or required, using a config cached in a static field. loadConfig must run first to copy the
 * stored config from ODPreferences. Until then, or when a field's entry is missing, no field is
 * hidden and only title and report count as required. A field is hidden only when show is 0, and
 * required only when show and mustFull are both 1, so show 1 with mustFull 0 means visible but
 * optional.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.model.OutdoorConfigExtra;
import com.pelvara.app.oa.outdoor.util.ODPreferences;

public class OutdoorFieldDelegate {
    /**
     * Shared by all callers and replaced as a whole by each loadConfig call.
     */
    public static OutdoorConfigExtra config;

    public static void loadConfig() {
        config = ODPreferences.getOutdoorConfigExtra();
    }

    public static boolean isTitleHidden() {
        return config != null && config.title != null && 0 == config.title.show;
    }
    // Without a title config the title counts as required
    public static boolean isTitleRequired() {
        return config == null || config.title == null || (1 == config.title.show
                && config.title.mustFull == 1);
    }

    public static boolean isDescribeHidden() {
        return config != null && config.describe != null && 0 == config.describe.show;
    }
    /**
     * Unlike title and report, a missing describe entry makes the field optional.
     */
    public static boolean isDescribeRequired() {
        return config != null && config.describe != null && 1 == config.describe.show
                && config.describe.mustFull == 1;
    }

    public static boolean isReportHidden() {
        return config != null && config.report != null && 0 == config.report.show;
    }
    // Without a report config the report counts as required
    public static boolean isReportRequired() {
        return config == null || config.report == null || (1 == config.report.mustFull
                && config.report.show == 1);
    }

    public static boolean isRelateHidden() {
        return config != null && config.relate != null && 0 == config.relate.show;
    }
    public static boolean isRelateRequired() {
        return config != null && config.relate != null && 1 == config.relate.mustFull
                && config.relate.show == 1;
    }

    public static boolean isCopyHidden() {
        return config != null && config.copy != null && 0 == config.copy.show;
    }
    public static boolean isCopyRequired() {
        return config != null && config.copy != null && 1 == config.copy.mustFull
                && config.copy.show == 1;
    }
    public static boolean isTagHidden() {
        return config != null && config.tag != null && 0 == config.tag.show;
    }
    public static boolean isTagRequired() {
        return config != null && config.tag != null && 1 == config.tag.mustFull
                && config.tag.show == 1;
    }

}
