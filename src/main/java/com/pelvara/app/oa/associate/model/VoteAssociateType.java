/*
 * Association type "vote". It uses the same green icon in both the select and detail views. A
 * click opens the first attached vote's page in a hybrid web screen. In edit mode the right icon
 * becomes a close button, which clears the type's data and broadcasts the change.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

public class VoteAssociateType extends AssociateType {

    public VoteAssociateType() {
        super("vote");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public String getSelectTitle() {
        return "关联投票";
    }

    @Override
    public String getDetailTitle() {
        StringBuilder titleBuilder = new StringBuilder("关联投票").append(" - ");
        for (AssociateData associateData : getData()) {
            titleBuilder.append(associateData.title).append("、");
        }
        // Removes the trailing "、". Two votes "X" and "Y" give "关联投票 - X、Y".
        return titleBuilder.substring(0, titleBuilder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean from) {
        // Without this guard, get(0) below would throw on an empty list.
        if (getData().isEmpty()) {
            return;
        }
        // Only the first attached vote is opened, even when several are present.
        AssociateData vote = getData().get(0);
        // The page address comes from the "url" key of the item's meta JSON, not from its id.
        String url = JsonHelp.getString(vote.meta, "url");
        HybridActivity.runActivity(context, "投票问卷", url);
    }

    @Override
    public void onRightIconClick(Context context, AssociateType type, boolean from) {
        // Clears the type passed in, not necessarily this instance. Posting the event afterwards
        // lets subscribers react to the now-empty type.
        type.clearData();
        AssociateEvent event = new AssociateEvent(type);
        EventBus.getDefault().post(event);
    }

    @Override
    public int getRightIcon(boolean isEditMode) {
        // Edit mode shows a close icon, which fits onRightIconClick clearing the data. Otherwise
        // an arrow is shown.
        if (isEditMode) {
            return R.drawable.icon_close_guide_dialog;
        } else {
            return R.drawable.right_arrow_approval;
        }
    }
}
