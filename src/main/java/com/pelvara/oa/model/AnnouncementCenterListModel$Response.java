/*
 * A ModelResponse that holds, in its owner field, a reference to the AnnouncementCenterListModel
 * that created it.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.sdk.model.ModelResponse;

public class AnnouncementCenterListModel$Response extends ModelResponse {
    final AnnouncementCenterListModel owner;
    public AnnouncementCenterListModel$Response(AnnouncementCenterListModel announcementCenterItem) {
        owner = announcementCenterItem;
    }

}
