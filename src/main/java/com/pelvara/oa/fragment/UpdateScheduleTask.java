/*
 * The base ScheduleSaveTask receives the fragment, tag, schedule data and attachment lists; this
 * subclass only supplies the API object that sends them as an edit.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.net.ScheduleEditApi;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

/**
 * Saves an edited schedule (ScheduleEditApi) from ScheduleCreateOrEditFragment.
 */
class UpdateScheduleTask extends ScheduleSaveTask {

    UpdateScheduleTask(ScheduleCreateOrEditFragment fragment, String tag, ScheduleData data, List imageList, List fileList) {
        super(fragment, tag, data, imageList, fileList);
    }

    @Override
    PelvaraServerAPI createApi() {
        return new ScheduleEditApi(data, images, files);
    }
}
