package com.pelvara.app.oa.core.elements;

import com.pelvara.app.oa.core.elements.models.LabelModel;

import java.util.List;

/**
 * Helpers of the element views.
 */
public class EUtil {

    /**
     * The labels' ids joined with the separator, as the "tags" field takes them; "" for none.
     */
    public static String join(List<LabelModel> labels, String separator) {
        StringBuilder builder = new StringBuilder();
        if (labels != null) {
            for (LabelModel label : labels) {
                if (builder.length() > 0) builder.append(separator);
                builder.append(label.getId());
            }
        }
        return builder.toString();
    }

    public static String joinIds(List<LabelModel> labels, String separator) {
        return join(labels, separator);
    }

    public static String joinLabels(List<LabelModel> labels, String separator) {
        return join(labels, separator);
    }
}
