/*
 * A ModelResponse that records, in its owner field, which ActivitiesListModel produced it.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.sdk.model.ModelResponse;

public class ActivitiesListModel$Response extends ModelResponse {
    final ActivitiesListModel owner;
    public ActivitiesListModel$Response(ActivitiesListModel alistModel) {
        owner = alistModel;
    }

}
