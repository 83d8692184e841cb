/*
 * A dialog that lists the ids of users with raised hands in the channel whose session id comes
 * from ChannelManager. loadHandUpList shows the activity's progress dialog, requests the list with
 * the channel id as a parameter, makes the response's list the current one, reports it to the
 * activity, passes it to the adapter and shows the dialog. onCreate builds the RecyclerView and
 * adapter. refresh re-notifies the adapter only while the dialog is visible. The context must be
 * an AgoraVideoChannelActivity, because the constructor casts it.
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
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelHandUpAdapter;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoHandUpDialog extends Dialog {
    private AgoraVideoChannelActivity activity;
    private List<Long> handUpIds;
    private boolean rightAligned;

    private VideoChannelHandUpAdapter adapter;

    public VideoHandUpDialog(@NonNull Context context, boolean rightAligned) {
        super(context, R.style.Theme_Agora_Dialog);
        // Creating the dialog from any other context throws ClassCastException here.
        activity = (AgoraVideoChannelActivity) context;
        this.rightAligned = rightAligned;
        handUpIds = new ArrayList<>();
    }

    public List<Long> getHandUpIds() {
        // The field is reassigned after each load, so a reference obtained earlier can point at an
        // older list.
        return handUpIds;
    }

    public void refresh() {
        // The adapter is null until onCreate has run, and calls made while the dialog is hidden do
        // nothing.
        if (isShowing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    public void loadHandUpList() {
        activity.showDialog();
        BaseRequest baseRequest = PelvaraRestClient.get("agora/broadcast/hand_up/list");
        baseRequest.tag(this);
        // The channel id is sent as a request parameter rather than in the path.
        baseRequest.param("channelId", ChannelManager.getInstance().getSessionId());
        ((GetRequest) baseRequest)
                .execute(new WbgResponseCallback<WbgResponse<VideoDataInfo>>() {
                    @Override
                    public void onError(String code, String message) {
                        activity.dismissDialog();
                        // On failure the dialog is not shown; only the message is toasted.
                        activity.showToast(message);
                    }

                    @Override
                    public void onSuccess(WbgResponse<VideoDataInfo> response) {
                        activity.dismissDialog();
                        // The field now refers to the response's own list, and that same list goes
                        // to the activity and the adapter.
                        handUpIds = response.data.handUpList;
                        activity.updateHandUp(handUpIds);
                        if (adapter != null) {
                            // Before the first show the adapter is null; show() below then runs
                            // onCreate, which reads the list just stored.
                            adapter.setUsers(handUpIds);
                        }
                        // Every successful load opens the dialog.
                        show();
                    }
                });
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
        setContentView(R.layout.agora_video_hand_up_dialog);
        setWindowLayout(rightAligned);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView recyclerView = findViewById(R.id.rv_hands);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelHandUpAdapter(activity);
        // Before any load this is the empty list from the constructor; after a load it is the
        // response's list.
        adapter.setUsers(handUpIds);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
