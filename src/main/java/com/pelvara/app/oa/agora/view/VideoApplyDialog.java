/*
 * A dialog that lists pending applications for the channel whose session id comes from
 * ChannelManager. loadApplyList shows the host activity's progress dialog, fetches the list over
 * HTTP, copies each principal's id into applyIds, reports the ids to the activity, updates the
 * adapter and shows the dialog. onCreate builds the RecyclerView and adapter on that same list.
 * refresh only re-notifies the adapter, and only while the dialog is visible. The constructor
 * casts the context, so it must be an AgoraVideoChannelActivity.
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
import com.pelvara.app.oa.agora.adapter.VideoChannelApplyAdapter;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoApplyDialog extends Dialog {
    private AgoraVideoChannelActivity activity;
    private List<Long> applyIds;
    private boolean rightAligned;

    private VideoChannelApplyAdapter adapter;


    public VideoApplyDialog(@NonNull Context context, boolean rightAligned) {
        super(context, R.style.Theme_Agora_Dialog);
        // Creating the dialog from any other context throws ClassCastException here.
        activity = (AgoraVideoChannelActivity) context;
        this.rightAligned = rightAligned;
        // The same list instance is kept for the dialog's lifetime; onSuccess clears and refills
        // it rather than replacing it.
        applyIds = new ArrayList<>();
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public List<Long> getApplyIds() {
        return applyIds;
    }

    public void refresh() {
        // The adapter is null until onCreate has run, and calls made while the dialog is hidden do
        // nothing.
        if (isShowing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadApplyList() {
        activity.showDialog();
        // The session id is appended to the request path.
        BaseRequest baseRequest = PelvaraRestClient.get("agora/broadcast/apply_list/" + ChannelManager.getInstance().getSessionId());
        baseRequest.tag(this);
        ((GetRequest) baseRequest)
                .execute(new WbgResponseCallback<WbgResponse<List<Principal>>>() {
                    @Override
                    public void onError(String code, String msg) {
                        // On failure the dialog is not shown; only the error message is toasted.
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<Principal>> response) {
                        activity.dismissDialog();
                        applyIds.clear();
                        // A null payload leaves the list empty, so the dialog still opens and
                        // shows no entries.
                        if (response.data != null) {
                            for (Principal item : response.data) {
                                applyIds.add(item.principalId);
                            }
                        }
                        activity.updateApply(applyIds);
                        if (adapter != null) {
                            // The adapter is null before the first show. In that case show() below
                            // runs onCreate, which hands the adapter the list already filled here.
                            adapter.setUsers(applyIds);
                        }
                        // Every successful load opens the dialog, so calling loadApplyList is also
                        // how the dialog gets shown.
                        show();
                    }
                });
    }

    /**
     * Right-aligned mode docks a full-height panel 400dp wide on the right. Otherwise a full-width
     * sheet 400dp tall sits at the bottom. Both modes use the same window animation.
     */
    public void setWindowLayout(boolean rightAligned) {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams params = window.getAttributes();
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
        setContentView(R.layout.agora_video_apply_dialog);
        // Uses the alignment chosen at construction; calling setWindowLayout later switches it.
        setWindowLayout(rightAligned);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView recyclerView = findViewById(R.id.rv_apply);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelApplyAdapter(activity);
        // The adapter gets the same list instance that loadApplyList clears and refills.
        adapter.setUsers(applyIds);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
