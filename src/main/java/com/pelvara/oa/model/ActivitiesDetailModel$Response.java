/*
 * A ModelResponse subclass that keeps a reference to the ActivitiesDetailModel it was created for.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.sdk.model.ModelResponse;

public class ActivitiesDetailModel$Response extends ModelResponse {
    final ActivitiesDetailModel owner;

    public ActivitiesDetailModel$Response(ActivitiesDetailModel activitiesDetailModel) {
        owner = activitiesDetailModel;
    }
}
