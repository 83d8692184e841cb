package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;

/**
 * A platform layout item was added, deleted or moved; operateFlag is the
 * CrmPlatformSettingActivity OPERATION_* value.
 */
public class CrmPlatformLayoutChangedEvent {
    public CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel;
    public int operateFlag;

    public CrmPlatformLayoutChangedEvent(CrmPlatformLayoutApi.CrmPlatformLayoutModel layoutModel, int operateFlag) {
        this.layoutModel = layoutModel;
        this.operateFlag = operateFlag;
    }
}
