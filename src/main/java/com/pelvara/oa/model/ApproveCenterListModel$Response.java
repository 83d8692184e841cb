/*
 * A ModelResponse that keeps, in its owner field, the ApproveCenterListModel it was created for.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.sdk.model.ModelResponse;

public class ApproveCenterListModel$Response extends ModelResponse {
    final ApproveCenterListModel owner;
    public ApproveCenterListModel$Response(ApproveCenterListModel approveCenterItem) {
        owner = approveCenterItem;
    }

}
