/*
 * Overrides only createApi, building a ScheduleCreateApi from the superclass's data, images and
 * files fields. Everything else comes from ScheduleSaveTask.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.net.ScheduleCreateApi;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

/**
 * Creates a new schedule (ScheduleCreateApi) from ScheduleCreateOrEditFragment.
 */
class CreateScheduleTask extends ScheduleSaveTask {

    CreateScheduleTask(ScheduleCreateOrEditFragment fragment, String tag, ScheduleData data, List imageList, List fileList) {
        super(fragment, tag, data, imageList, fileList);
    }

    @Override
    PelvaraServerAPI createApi() {
        return new ScheduleCreateApi(data, images, files);
    }
}
