/*
 * Binds each FieldInfo record to one list row. Avatar and name come from the record's embedded
 * creator info, the job title is looked up by creator id in the shared ContactDoc directory, and
 * the row shows either first/last time-and-place rows or a "none" text. onCreateViewHolder
 * inflates od_all_field_item and ViewHolder looks up its views once, so onBindViewHolder only sets
 * content. Holders are reused, so each branch of the bind gives every view it touches a definite
 * value. A tap on a row's content layout goes to the item click listener held by the base adapter,
 * which the hosting fragment sets.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

/**
 * 外勤签到列表Adapter
 */

public class AllFieldAdapter extends BaseRecyclerAdapter<FieldInfo, AllFieldAdapter.ViewHolder> {

    /**
     * The context goes to the base adapter, which also supplies the inflater used in
     * onCreateViewHolder.
     */
    public AllFieldAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is read from the holder and captured by the click listener below, so a tap
        // reports the position the row had when it was last bound.
        final int adapterPosition = holder.getAdapterPosition();
        FieldInfo fieldInfo = getItem(adapterPosition);

        // Avatar and name are cleared when creator info is absent.
        UserMeta userMeta = fieldInfo.getCreatedByIdInfo();
        if (userMeta != null) {
            // ImageUtil builds a small-size image URL from the avatar field, and the drawee view
            // loads it.
            holder.avatar.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.userName.setText(userMeta.fullname);
        } else {
            // The cast picks the Uri overload of setImageURI. It clears an avatar left over from
            // the holder's previous record.
            holder.avatar.setImageURI((Uri) null);
            holder.userName.setText("");
        }
        // The job title comes from the process-wide directory, not from the record. It can be
        // empty even when the name is shown, if the directory has no user for this id.
        UserObj userObj = ContactDoc.getInstance().getUser(fieldInfo.getCreatedById());
        if (userObj != null) {
            holder.jobTitle.setText(userObj.getJobTitle());
        } else {
            holder.jobTitle.setText("");
        }
        // Start/end rows, the arrow and a click listener are only set up for a record with a
        // non-zero id and a non-empty start place. Any other record shows the "none" text, and
        // this bind clears its listener.
        if (fieldInfo.getId() != 0 && !TextUtils.isEmpty(fieldInfo.getStartPlace())) {
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.startLayout.setVisibility(View.VISIBLE);
            holder.endLayout.setVisibility(View.VISIBLE);
            holder.noneText.setVisibility(View.GONE);

            // Times and addresses come from the config first/last fields. An empty address leaves
            // the text view empty.
            holder.startTime.setText(ODDateUtils.formatTimestamp(fieldInfo.getConfigFirstTime(), ODDateUtils.timeFormat));
            if (!TextUtils.isEmpty(fieldInfo.getConfigFirstPlace())) {
                holder.startAddress.setText(fieldInfo.getConfigFirstPlace());
            } else {
                holder.startAddress.setText("");
            }

            // The end row mirrors the start row, using the config last time and place with the
            // same time pattern.
            holder.endTime.setText(ODDateUtils.formatTimestamp(fieldInfo.getConfigLastTime(),ODDateUtils.timeFormat));
            if (!TextUtils.isEmpty(fieldInfo.getConfigLastPlace())) {
                holder.endAddress.setText(fieldInfo.getConfigLastPlace());
            } else {
                holder.endAddress.setText("");
            }
            // A new listener is made on every bind so that the captured position matches this
            // binding. The null check lets rows be tapped before the fragment has set a listener.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, adapterPosition);
                    }
                }
            });

        } else {
            holder.startLayout.setVisibility(View.GONE);
            holder.endLayout.setVisibility(View.GONE);
            holder.noneText.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled holder may still carry the listener
            // from an earlier clickable record.
            holder.contentLayout.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout's root parameters are resolved.
        View view = inflater.inflate(R.layout.od_all_field_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Public fields let onBindViewHolder set the views directly. Each id must exist in
     * od_all_field_item, or the matching field stays null and binding throws NullPointerException.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;
        public LinearLayout startLayout, endLayout;
        public SimpleDraweeView avatar;
        public TextView noneText, userName, jobTitle, startTime, startAddress, endTime, endAddress;
        public ImageView rightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.linear);
            startLayout = itemView.findViewById(R.id.mStartLinear);
            endLayout = itemView.findViewById(R.id.mEndLinear);
            avatar = itemView.findViewById(R.id.photo);
            noneText = itemView.findViewById(R.id.mNoneText);
            userName = itemView.findViewById(R.id.user_text);
            jobTitle = itemView.findViewById(R.id.title_text);
            startTime = itemView.findViewById(R.id.start_time_text);
            startAddress = itemView.findViewById(R.id.start_address_text);
            endTime = itemView.findViewById(R.id.end_time_text);
            endAddress = itemView.findViewById(R.id.end_address_text);
            rightArrow = itemView.findViewById(R.id.mRightArrow);
        }
    }
}
