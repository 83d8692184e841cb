/*
 * Holds the views of one activity row so a recycled row can be rebound without looking its views
 * up again. create does every lookup once and ties the holder to the row; the row-data fields are
 * left for the binding code.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

import org.json.JSONArray;

/**
 * Views of one row of ActivitiesListFragment (R.layout.activity_list_item), kept as the row's tag.
 */
class ViewHolder {
    /**
     * create leaves these four at their defaults (0 and null); they hold per-row values assigned
     * after the holder exists.
     */
    int position;
    String objectType;
    String activityId;
    JSONArray coordinates;

    TextView headerView, creatorView, createdAtView, subtitleView, scopeView;
    TextView titleView, contentView;
    TextView likeCountView, commentCountView;
    TextView poiView, placeView;
    ImageView likeIconView, attachmentIconView;
    View likeButton, commentButton, footerView;
    View attachmentsContainer, moreAttachmentsView, locationContainer;
    /**
     * Nine separate image slots, photo1 to photo9, each looked up by its own id in create.
     */
    ImageView photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8, photo9;

    /**
     * Call once per newly inflated row. Each cast assumes the layout gives the id a view of that
     * type; an id absent from the layout leaves its field null rather than failing here, so
     * binding code must expect nulls for optional parts.
     */
    static ViewHolder create(View view) {
        ViewHolder holder = new ViewHolder();
        holder.headerView = (TextView) view.findViewById(R.id.header);
        holder.creatorView = (TextView) view.findViewById(R.id.creator);
        holder.createdAtView = (TextView) view.findViewById(R.id.created_at);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        holder.scopeView = (TextView) view.findViewById(R.id.scope);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.likeCountView = (TextView) view.findViewById(R.id.like_count);
        holder.commentCountView = (TextView) view.findViewById(R.id.comment_count);
        holder.poiView = (TextView) view.findViewById(R.id.poi);
        holder.placeView = (TextView) view.findViewById(R.id.place);
        holder.likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        holder.attachmentIconView = (ImageView) view.findViewById(R.id.attachment_icon);
        holder.likeButton = view.findViewById(R.id.like_button);
        holder.commentButton = view.findViewById(R.id.comment_button);
        holder.footerView = view.findViewById(R.id.footer);
        holder.attachmentsContainer = view.findViewById(R.id.attachments_container);
        holder.moreAttachmentsView = view.findViewById(R.id.more_attachments);
        holder.locationContainer = view.findViewById(R.id.location_container);
        holder.photo1 = (ImageView) view.findViewById(R.id.photo1);
        holder.photo2 = (ImageView) view.findViewById(R.id.photo2);
        holder.photo3 = (ImageView) view.findViewById(R.id.photo3);
        holder.photo4 = (ImageView) view.findViewById(R.id.photo4);
        holder.photo5 = (ImageView) view.findViewById(R.id.photo5);
        holder.photo6 = (ImageView) view.findViewById(R.id.photo6);
        holder.photo7 = (ImageView) view.findViewById(R.id.photo7);
        holder.photo8 = (ImageView) view.findViewById(R.id.photo8);
        holder.photo9 = (ImageView) view.findViewById(R.id.photo9);
        // Setting the tag lets a recycled row return its holder through getTag instead of running
        // create again.
        view.setTag(holder);
        return holder;
    }
}
