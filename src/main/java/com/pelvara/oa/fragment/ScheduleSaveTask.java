/*
 * Subclasses supply the request through createApi, and run executes it synchronously, treating a
 * runtime failure as a null answer. It then posts the outcome to the UI thread, but only if the
 * fragment still has an activity. There pendingSave is cleared and the loading dialog dismissed
 * before the result is judged.
 */
package com.pelvara.oa.fragment;

import android.app.Activity;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a schedule of ScheduleCreateOrEditFragment to the server on the calendar worker thread,
 * then, on the UI thread, closes the loading dialog and either closes the form (RESULT_OK) or
 * tells the failure. The picture list holds uploaded picture ids, the file list MyFile rows.
 */
abstract class ScheduleSaveTask implements Runnable {
    final ScheduleCreateOrEditFragment fragment;
    final String tag;
    final ScheduleData data;
    final List<String> images;
    final List<MyFile> files;

    /**
     * The raw lists are copied into typed ones: null stays null, while a list is filtered, so
     * subclasses can tell an empty list from null.
     */
    ScheduleSaveTask(ScheduleCreateOrEditFragment fragment, String tag, ScheduleData data, List imageList, List fileList) {
        this.fragment = fragment;
        this.tag = tag;
        this.data = data;
        this.images = imageList == null ? null : strings(imageList);
        this.files = fileList == null ? null : files(fileList);
    }

    /**
     * Drops null entries and turns the others into text, e.g. [12, null, "a"] gives ["12", "a"].
     */
    private static List<String> strings(List<?> list) {
        List<String> result = new ArrayList<>();
        for (Object o : list) {
            if (o != null) {
                result.add(o.toString());
            }
        }
        return result;
    }

    /**
     * Only MyFile entries are kept; anything else is skipped without error.
     */
    private static List<MyFile> files(List<?> list) {
        List<MyFile> result = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof MyFile) {
                result.add((MyFile) o);
            }
        }
        return result;
    }

    /**
     * Called once per run, on the worker thread.
     */
    abstract PelvaraServerAPI createApi();

    @Override
    public void run() {
        BasicResponse response = null;
        try {
            // Blocks this thread until the server answers; a RuntimeException leaves response
            // null, which is handled as a failure below.
            response = new PelvaraSyncRestClient().executeSync(createApi());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        final BasicResponse result = response;
        Activity activity = fragment.getActivity();
        // No activity means the fragment has gone; the answer is dropped and nothing on screen
        // changes.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can detach between posting and running.
                Activity host = fragment.getActivity();
                if (host == null) {
                    return;
                }
                // Reset in both outcomes, before the result is judged.
                fragment.pendingSave = false;
                fragment.dismissLoading();
                if (result != null && result.status == 0) {
                    Toast.makeText(host, R.string.schedule_add_successfully, Toast.LENGTH_SHORT).show();
                    host.setResult(Activity.RESULT_OK);
                    host.finish();
                } else {
                    // A null, missing or empty server message falls back to the schedule_error
                    // string.
                    String msg = result != null && result.msg != null && result.msg.length() > 0
                            ? result.msg : host.getString(R.string.schedule_error);
                    Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
