/*
 * Starts the picture viewer with a model's attachment array and a start position. Each constructor
 * sets one source: posts pass a fixed model, while field visits and reports pass their activity.
 * For those two, the detail is read from the activity at click time, so it may arrive after the
 * listener is made. The static open method is also called from AnnouncementDetailActivity's
 * picture listener.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;

import com.pelvara.oa.model.BasicDetailModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A picture of a detail screen's item opens the picture viewer there (PostDetailActivity,
 * AttendanceOutsideDetailActivity, ReportDetailActivity).
 */
class AttachmentClickListener implements View.OnClickListener {
    private final Context context;
    private final BasicDetailModel model;
    private final AttendanceOutsideDetailActivity attendanceActivity;
    private final ReportDetailActivity reportActivity;
    private final int index;

    AttachmentClickListener(PostDetailActivity activity, BasicDetailModel model, int index) {
        this.context = activity;
        this.model = model;
        this.attendanceActivity = null;
        this.reportActivity = null;
        this.index = index;
    }

    AttachmentClickListener(AttendanceOutsideDetailActivity activity, int index) {
        this.context = activity;
        this.model = null;
        this.attendanceActivity = activity;
        this.reportActivity = null;
        this.index = index;
    }

    AttachmentClickListener(ReportDetailActivity activity, int index) {
        this.context = activity;
        this.model = null;
        this.attendanceActivity = null;
        this.reportActivity = activity;
        this.index = index;
    }

    /**
     * A null or empty array starts nothing. Otherwise the urls are copied into an ArrayList so
     * they can travel as a serializable extra, and index is passed unchecked; for example, index 2
     * of three urls starts on the third picture.
     */
    static void open(Context context, String[] attachments, int index) {
        if (attachments == null || attachments.length == 0) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, ScanImagesActivity.class);
        intent.putExtra("image_url_list", new ArrayList<>(Arrays.asList(attachments)));
        intent.putExtra("initPosition", index);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        BasicDetailModel shown = model;
        // The activity's current detail replaces model, which those two constructors leave null.
        if (attendanceActivity != null) {
            shown = attendanceActivity.attendancesDetail;
        } else if (reportActivity != null) {
            shown = reportActivity.detailModel;
        }
        if (shown != null) {
            open(context, shown.attachments, index);
        }
    }
}
