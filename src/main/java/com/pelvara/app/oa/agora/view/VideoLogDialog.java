/*
 * A dialog that shows a list of channel log entries. The entries are supplied by the caller
 * through showLogs rather than fetched here. showLogs stores them, passes them to the adapter if
 * one exists and shows the dialog. On the first show the adapter does not exist yet, so onCreate
 * creates it and hands it the stored logs. Window placement uses the same right-hand or bottom
 * panel as the other dialogs.
 */
package com.pelvara.app.oa.agora.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.adapter.VideoChannelLogAdapter;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class VideoLogDialog extends Dialog {
    /**
     * Null until showLogs is first called.
     */
    private List<LogInfo.LogModel> logs;
    private boolean rightAligned;

    private VideoChannelLogAdapter adapter;


    public VideoLogDialog(@NonNull Context context, boolean rightAligned) {
        super(context, R.style.Theme_Agora_Dialog);
        this.rightAligned = rightAligned;
    }

    public void showLogs(LogInfo logInfo) {
        // logInfo must be non-null; its logs field is stored and handed on to the adapter.
        logs = logInfo.logs;
        if (adapter != null) {
            adapter.setLogs(logs);
        }
        // When the dialog has not been created yet, this show runs onCreate, which picks up the
        // logs stored above.
        show();
    }

    public void setWindowLayout(boolean rightAligned) {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        // Right-aligned mode docks a full-height panel 400dp wide on the right. Otherwise a
        // full-width sheet 400dp tall sits at the bottom.
        if (rightAligned) {
            params.gravity = Gravity.RIGHT;
            params.width = Utils.dp2px(400.0F);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = Utils.dp2px(400.0F);
        }
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_log_dialog);
        setWindowLayout(rightAligned);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView recyclerView = findViewById(R.id.rv_logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelLogAdapter(getContext());
        // If the dialog is shown before showLogs has been called, the adapter receives null here.
        adapter.setLogs(logs);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
