/*
 * Binds like notifications to notification_item rows, filling in title, author, content, time and
 * a circular avatar loaded through Fresco. It keeps the list passed in by the activity rather than
 * a copy, so rows reflect whatever the activity appends or clears. Row taps are forwarded to an
 * OnItemClickListener with the position captured at bind time. When no listener is set, the tap is
 * only logged.
 */
package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class NotificationLikeAdapter extends RecyclerView.Adapter<NotificationLikeAdapter.LikeViewHolder> {
    private List<LikeData> likes;
    private Context context;
    private NotificationLikeAdapter.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(NotificationLikeAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * Configured once in the constructor with a placeholder, fit-center scaling and circular
     * rounding; loadAvatar builds a fresh hierarchy from it on every bind.
     */
    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    public NotificationLikeAdapter(Activity activity, List<LikeData> likes) {
        this.likes = likes;
        this.context = activity;
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        hierarchyBuilder = new GenericDraweeHierarchyBuilder(activity.getResources());

        this.hierarchyBuilder = hierarchyBuilder.setPlaceholderImage(activity.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(roundingParams);
    }

    class LikeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView timeView;
        public TextView descView;
        public SimpleDraweeView avatarView;

        public LikeViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            titleView = v.findViewById(R.id.tv_title);
            authorView = v.findViewById(R.id.tv_author);
            timeView = v.findViewById(R.id.tv_time);
            descView = v.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Replaces the view's hierarchy and controller on each call. Passing the old controller lets
     * Fresco reuse it when a recycled row is rebound.
     */
    public void loadAvatar(String avatar, SimpleDraweeView view) {
        view.setHierarchy(hierarchyBuilder.build());

        // A null or empty string becomes a null URI instead of being parsed.
        Uri uri = TextUtils.isEmpty(avatar)?null:Uri.parse(avatar);

        ImageRequestBuilder imageRequestBuilder =  ImageRequestBuilder.newBuilderWithSource(uri);
        imageRequestBuilder.setProgressiveRenderingEnabled(true);

        ImageRequest imageRequest =imageRequestBuilder.build();

        PipelineDraweeControllerBuilder imagePipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        imagePipelineDraweeControllerBuilder.setOldController(view.getController());
        imagePipelineDraweeControllerBuilder.setAutoPlayAnimations(true);
        imagePipelineDraweeControllerBuilder.setImageRequest(imageRequest);

        DraweeController imagePipelineDraweeController = imagePipelineDraweeControllerBuilder.build();
        view.setController(imagePipelineDraweeController);
    }

    @Override
    public void onBindViewHolder(LikeViewHolder viewHolder, int i) {
        // Uses getAdapterPosition rather than the i parameter; the value is kept in position and
        // reused later by the click listener.
        final int position = viewHolder.getAdapterPosition();
        LikeData data = likes.get(position);
        // Colors are set on every bind so a recycled row never keeps styling from a previous item.
        viewHolder.titleView.setTextColor(0xFF8B9097);
        viewHolder.timeView.setTextColor(0xFF8B9097);
        viewHolder.authorView.setTextColor(0xFF8B9097);
        viewHolder.descView.setTextColor(0xFF1D1D1D);
        // A missing title, or a null sourceIdInfo, clears the fields that depend on it.
        if(!TextUtils.isEmpty(data.title)) {
            viewHolder.titleView.setText(data.title);
        } else {
            viewHolder.titleView.setText("");
        }
        if(null != data.sourceIdInfo) {
            viewHolder.authorView.setText(data.sourceIdInfo.fullname);
            viewHolder.descView.setText(data.content);
            // The raw avatar value goes through ImageUtil to get the small-image URL before
            // loading.
            loadAvatar(ImageUtil.getImageUrl(data.sourceIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL), viewHolder.avatarView);
        } else {
            viewHolder.authorView.setText("");
            viewHolder.descView.setText("");
            loadAvatar(null, viewHolder.avatarView);
        }
        // The time is filled in from createdAt whether or not sourceIdInfo is present.
        viewHolder.timeView.setText(DateUtils.formatDateTime(data.createdAt));

        // A new listener is attached on each bind, replacing the one left from the row's previous
        // item.
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(null != itemClickListener) {
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                } else {
                    PelvaraLog.log("NotificationLikeAdapter", "itemClickListener is null");
                }
            }
        });
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = mInflater.inflate(R.layout.notification_item, viewGroup, false);
        return new LikeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the adapter reports zero rows instead of throwing.
        return likes != null ? likes.size() : 0;
    }

    /**
     * Package-private, so only classes in this package, such as the activity, can implement it.
     */
    interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
