/*
 * Turns a list of saved favorites into RecyclerView rows, choosing one of several row layouts from
 * each item's numeric object-type code. getItemViewType maps that code through a fixed table to a
 * view type. onCreateViewHolder inflates the matching layout and holder for that view type, and
 * onBindViewHolder casts the holder back to the same class. Every holder shares a creator header
 * of avatar, name and time, which is filled before the per-type fields. The list comes in through
 * setModels and is read on each count and bind. Click and long-click events are forwarded to
 * listeners held by the base adapter, along with the row's current position.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two view-type ranges must stay aligned: the values in typeMap, and the cases in both
 * onCreateViewHolder and the bind switch. A row whose view type is created as one holder class but
 * bound under a case expecting another fails at the cast.
 */
public class FavoritesAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * Holds the list given to setModels by reference, not a copy, and is null until that call.
     * Changes the caller makes to the list afterwards show up only after a notify call.
     */
    private List<CollectionModel> models;

    /**
     * Used for layout inflation and for reading the fallback string shown for unsupported types.
     */
    private Context context;

    // favorite object type -> view type
    private static final SparseIntArray typeMap = new SparseIntArray() {
        {
            // Keys are favorite object-type codes and values are view types. The values must stay
            // a gapless run from 0 to size()-1, because getItemViewType uses size() as its "not
            // found" result. A value equal to size() would make an unknown code look like a real
            // type.
            put(101, 0);
            put(103, 1);
            put(104, 2);
            put(105, 3);
            put(106, 4);
            put(108, 5);
            put(109, 6);
            put(110, 7);
            put(111, 8);
            put(112, 9);
            put(113, 10);
            put(114, 11);
            put(602, 12);
        }
    };

    /**
     * Package-private, so only code in this package creates the adapter. The models list stays
     * null until setModels is called.
     */
    FavoritesAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // Before setModels runs, models is null, and the count is taken through
        // CollectionUtils.size rather than models.size().
        return CollectionUtils.size(models);
    }

    @Override
    public int getItemViewType(int position) {
        // Mapped codes give a value in 0..12. Every value in that range has a case in
        // onCreateViewHolder and in the bind switch. Unmapped codes give a value outside that range.
        CollectionModel model = models.get(position);
        // Example: a code of "104" is a key, so the result is 2 (announcement). A code of "107" is
        // not a key, so the default, typeMap.size() = 13, comes back and later selects the
        // fallback holder and the default bind case.
        return typeMap.get(StringUtils.toInt(model.favoriteObjectType), typeMap.size());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CollectionModel model = models.get(position);
        // The type is recomputed from the model instead of being read from the holder. The casts
        // in the switch below assume it equals the view type this holder was created with.
        int type = getItemViewType(position);

        // The cast holds because every holder returned by onCreateViewHolder, including the
        // fallback, extends BaseViewHolderCollection. The header fields it exposes are assigned in
        // every subclass constructor.
        BaseViewHolderCollection baseHolder = (BaseViewHolderCollection) holder;
        // The three header helpers skip null creator info or empty time. In those cases the
        // recycled view keeps whatever it showed for an earlier row.
        bindCreatorAvatar(baseHolder.avatar, model.objectCreatedByIdInfo);
        bindCreatorName(baseHolder.creatorName, model.objectCreatedByIdInfo);
        bindCreatedTime(baseHolder.createdTime, model.createdAt);

        // Listeners are attached only when set on the adapter at bind time. Setting a listener
        // after rows are bound has no effect until those rows bind again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the click happens, not captured at bind time, so
                    // it follows later inserts and removals. RecyclerView returns NO_POSITION (-1)
                    // for a holder no longer tied to an item, and the listener receives that value
                    // as is.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });
        }


        switch (type) {
            case 0:     //report
                // Report rows show a title and optional text content. The image and attachment
                // areas are bound on this holder but always hidden here.
                ViewHolderReport holderReport = (ViewHolderReport) holder;
                if (model.favoriteWorkObject != null) {
                    holderReport.title.setVisibility(View.VISIBLE);
                    // bindNonEmptyText leaves the title unchanged when the object's title is
                    // empty. The title is still made visible in that case.
                    bindNonEmptyText(holderReport.title, model.favoriteWorkObject.title);
                } else {
                    holderReport.title.setVisibility(View.GONE);
                    // Passing "" makes no change, so the hidden title keeps the text of any row
                    // this holder showed before.
                    bindNonEmptyText(holderReport.title, "");
                }

                // A null object and empty content are treated the same. Both hide the content
                // along with the image and attachment areas.
                if (model.favoriteWorkObject == null || TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                    holderReport.attachmentLayout.setVisibility(View.GONE);
                    holderReport.imageLayout.setVisibility(View.GONE);
                    holderReport.content.setVisibility(View.GONE);
                } else {
                    // The image and attachment areas are hidden in this branch too. Only the
                    // content view differs between the two branches.
                    holderReport.attachmentLayout.setVisibility(View.GONE);
                    holderReport.imageLayout.setVisibility(View.GONE);
                    holderReport.content.setVisibility(View.VISIBLE);
                    holderReport.content.setText(model.favoriteWorkObject.content);
                }
                break;

            case 1:     //task
                // Task rows show a title and a deadline line. The deadline line is always written,
                // even when there is no work object.
                ViewHolderTask holderTask = (ViewHolderTask) holder;

                if (model.favoriteWorkObject != null) {
                    holderTask.title.setVisibility(View.VISIBLE);
                    bindNonEmptyText(holderTask.title, model.favoriteWorkObject.title);
                } else {
                    holderTask.title.setVisibility(View.GONE);
                    bindNonEmptyText(holderTask.title, "");
                }

                if (model.favoriteWorkObject == null || TextUtils.isEmpty(model.favoriteWorkObject.dueDate)) {
                    // A fixed label is used when there is no work object or no due date, so the
                    // deadline line is never left blank.
                    holderTask.deadline.setText("截止时间: 未限制");
                } else {
                    // The due date string goes through DateUtils.formatDate and is prefixed with
                    // the same label text as the no-deadline case.
                    holderTask.deadline.setText("截止时间: " + DateUtils.formatDate(model.favoriteWorkObject.dueDate));
                }
                break;

            case 2:     //announcement
                // Announcement rows follow the same title and content rules as report rows, using
                // their own view ids.
                ViewHolderAnnouncement holderAnnouncement = (ViewHolderAnnouncement) holder;

                if (model.favoriteWorkObject != null) {
                    holderAnnouncement.title.setVisibility(View.VISIBLE);
                    bindNonEmptyText(holderAnnouncement.title, model.favoriteWorkObject.title);
                } else {
                    holderAnnouncement.title.setVisibility(View.GONE);
                    bindNonEmptyText(holderAnnouncement.title, "");
                }

                if (model.favoriteWorkObject == null || TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                    holderAnnouncement.attachmentLayout.setVisibility(View.GONE);
                    holderAnnouncement.imageLayout.setVisibility(View.GONE);
                    holderAnnouncement.content.setVisibility(View.GONE);
                } else {
                    holderAnnouncement.attachmentLayout.setVisibility(View.GONE);
                    holderAnnouncement.imageLayout.setVisibility(View.GONE);
                    holderAnnouncement.content.setVisibility(View.VISIBLE);
                    holderAnnouncement.content.setText(model.favoriteWorkObject.content);
                }
                break;

            case 3:     //post, same layout as 12
            case 12:
                // Codes 105 and 602 (view types 3 and 12) both bind here and share the post layout
                // created in onCreateViewHolder.
                ViewHolderPost holderPost = (ViewHolderPost) holder;

                if (model.favoriteWorkObject != null) {
                    // Content is made visible only when it is non-empty. When it is empty, its
                    // visibility and text are left as they were.
                    if (!TextUtils.isEmpty(model.favoriteWorkObject.content)) {
                        holderPost.content.setVisibility(View.VISIBLE);
                        holderPost.content.setText(model.favoriteWorkObject.content);
                    }
                    // The image count comes from attachmentSize(), and attachments[0] is read only
                    // after that count is checked to be positive.
                    if (model.attachmentSize() > 0) {
                        holderPost.imageLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(model.favoriteWorkObject.attachments[0])) {
                            // The first attachment is the only one shown, loaded at the small
                            // image size from ImageUtil. The text below states the full count.
                            holderPost.imageView.setImageURI(
                                    ImageUtil.getImageUrl(
                                            model.favoriteWorkObject.attachments[0],
                                            ImageUtil.ImageType.IAMGAE_SMALL));
                        } else {
                            holderPost.imageView.setImageURI(Uri.parse("res:///2131231758"));
                        }
                        // Example: attachmentSize() of 3 gives "包含3张图片".
                        holderPost.imageCount.setText("包含" + model.attachmentSize() + "张图片");
                    } else {
                        holderPost.imageLayout.setVisibility(View.GONE);
                    }
                    // File attachments are counted separately through newAttachmentSize(). So a
                    // post can show both the image area and the attachment area at once.
                    if (model.newAttachmentSize() > 0) {
                        holderPost.attachmentLayout.setVisibility(View.VISIBLE);
                        holderPost.attachmentCount.setText("包含" + model.newAttachmentSize() + "个附件");
                    } else {
                        holderPost.attachmentLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Without a work object, all three optional areas are hidden and only the
                    // creator header remains.
                    holderPost.content.setVisibility(View.GONE);
                    holderPost.attachmentLayout.setVisibility(View.GONE);
                    holderPost.imageLayout.setVisibility(View.GONE);
                }
                break;

            case 4:     //outdoor
                ViewHolderOutdoor holderOutdoor = (ViewHolderOutdoor) holder;
                // Outdoor rows hide the title when the object is null or the title is empty. The
                // text is also cleared so a hidden view holds no earlier value.
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.title)) {
                    holderOutdoor.title.setVisibility(View.VISIBLE);
                    holderOutdoor.title.setText(model.favoriteWorkObject.title);
                } else {
                    holderOutdoor.title.setVisibility(View.GONE);
                    holderOutdoor.title.setText("");
                }
                // The place line, unlike the title, stays visible in both branches.
                if (model.favoriteWorkObject != null && !TextUtils.isEmpty(model.favoriteWorkObject.place)) {
                    holderOutdoor.place.setVisibility(View.VISIBLE);
                    holderOutdoor.place.setText(model.favoriteWorkObject.place);
                } else {
                    // A fixed message is shown whenever the object or its place is missing.
                    holderOutdoor.place.setText("无法获取被破解设备的位置信息");
                    holderOutdoor.place.setVisibility(View.VISIBLE);
                }
                break;


            case 5:    //imtext
                // IM text rows set the message text only when it is present. Otherwise the
                // recycled view keeps its earlier text.
                ViewHolderIMText holderIMText = (ViewHolderIMText) holder;
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.text)) {
                    holderIMText.text.setText(model.msgObject.text);
                }
                break;

            case 6:    //imaudio
                ViewHolderIMAudio holderIMAudio = (ViewHolderIMAudio) holder;
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.duration)) {
                    // The duration string is passed to StringUtils.formatDuration before display,
                    // and only when it is non-empty.
                    holderIMAudio.duration.setText(StringUtils.formatDuration(model.msgObject.duration));
                }
                break;

            case 7:    //picture
                // Picture rows always set an image. Either the message URL at small size or the
                // same fixed resource URI used by posts is shown.
                ViewHolderPicture holderPicture = (ViewHolderPicture) holder;
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.url)) {
                    holderPicture.image.setImageURI(ImageUtil.getImageUrl(
                            model.msgObject.url,
                            ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    holderPicture.image.setImageURI(Uri.parse("res:///2131231758"));
                }
                break;

            case 8:    //attachment
                ViewHolderAttachment holderAttachment = (ViewHolderAttachment) holder;
                // Name and size are checked separately, so either one can be updated without the
                // other.
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.name)) {
                    holderAttachment.name.setText(model.msgObject.name);
                }
                if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.length)) {
                    // The length string becomes a long through StringUtils.toLong, then size text
                    // through FileUtils.formatSizeInt. The result goes into the view named
                    // duration.
                    holderAttachment.duration.setText(FileUtils.formatSizeInt(StringUtils.toLong(model.msgObject.length)));
                }
                break;

            case 9:    //links
            case 10:
            case 11:
                // Links (9), message cards (10) and positions (11) share one holder class and
                // layout. They differ only in the title source and the icon drawables.
                ViewHolderLinks holderLinks = (ViewHolderLinks) holder;
                if (type == 9) {
                    // Links change nothing unless a link object with a non-empty title exists, so
                    // the icon is also left as it was in that case.
                    if (model.linksObject != null && !TextUtils.isEmpty(model.linksObject.title)) {
                        holderLinks.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                        holderLinks.icon.setImageResource(R.drawable.collection_links_img);
                        holderLinks.title.setText(model.linksObject.title);
                    }
                } else if (type == 10) {        //msgcard
                    holderLinks.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                    holderLinks.icon.setImageResource(R.drawable.collection_links_img);
                    // Card rows always set the icon and take their title from
                    // model.getMsgCardTitle() without an emptiness check here.
                    holderLinks.title.setText(model.getMsgCardTitle());
                } else {       //position
                    holderLinks.title.setText(model.getPositionTitle());
                    // Position rows use their own background shape and image, so a recycled links
                    // or card holder gets both icon settings replaced.
                    holderLinks.icon.setBackgroundResource(R.drawable.shape_f76c6c_radius_4_left);
                    holderLinks.icon.setImageResource(R.drawable.collection_position_img);
                }
                break;


            default:
                // The default case covers view types outside 0..12. It relies on
                // onCreateViewHolder returning its fallback ViewHolderLinks for those same values.
                ViewHolderLinks holderDefaultIcon = (ViewHolderLinks) holder;
                // Only the title is set, to the localized "not supported" string. The icon keeps
                // whatever the layout or an earlier bind gave it.
                holderDefaultIcon.title.setText(context.getString(R.string.not_support_collection_type));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout with attachToRoot false, and RecyclerView adds
        // the view itself. The returned holder class must match the cast used for the same type in
        // onBindViewHolder.
        switch (viewType) {

            case 0://report

                View reportView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_report, parent, false);
                return new ViewHolderReport(reportView);

            case 1://task

                View taskView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_task, parent, false);
                return new ViewHolderTask(taskView);

            case 2://announcement

                View announcementView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_announcement, parent, false);
                return new ViewHolderAnnouncement(announcementView);

            // Types 3 and 12 share the post layout and holder, matching the shared bind case.
            case 3://post
            case 12:

                View postView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_post, parent, false);
                return new ViewHolderPost(postView);

            case 4://outdoor

                View outdoorView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_outdoor, parent, false);
                return new ViewHolderOutdoor(outdoorView);


            case 5://imtext

                View imTextView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_imtext, parent, false);
                return new ViewHolderIMText(imTextView);

            case 6://imaudio

                View imAudioView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_imaudio, parent, false);
                return new ViewHolderIMAudio(imAudioView);

            case 7://picture

                View pictureView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_picture, parent, false);
                return new ViewHolderPicture(pictureView);

            case 8://attachment

                View attachmentView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_attachment, parent, false);
                return new ViewHolderAttachment(attachmentView);

            case 9://links

                View linksView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_links, parent, false);
                return new ViewHolderLinks(linksView);

            // Cards and positions reuse the links layout and holder. They return the same kind of
            // holder as case 9, just from a separate branch.
            case 10://card
            case 11://position

                View cardView = LayoutInflater.from(context).inflate(
                        R.layout.collection_layout_item_links, parent, false);
                return new ViewHolderLinks(cardView);

        }

        // Reached for view types outside 0..12, which getItemViewType returns for unmapped codes.
        // The default bind case casts to ViewHolderLinks.
        return new ViewHolderLinks(LayoutInflater.from(context).inflate(
                R.layout.collection_layout_item_links, parent, false));
    }

    /**
     * Replaces the whole list and triggers a full rebind with notifyDataSetChanged. No per-item
     * change events are sent, so no item animations run.
     */
    public void setModels(ArrayList<CollectionModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

//    -------------------------------------------- binds ---------------------------------------------

    private void bindCreatorAvatar(SimpleDraweeView view, UserMeta objectCreatedByIdInfo) {
        // When creator info is null the avatar is not touched, so a recycled row keeps the
        // previous creator's image.
        if (objectCreatedByIdInfo != null) {
            view.setImageURI(ImageUtil.getImageUrl(
                    objectCreatedByIdInfo.avatar,
                    ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }

    private void bindCreatorName(TextView view, UserMeta objectCreatedByIdInfo) {
        // Like the avatar, the name is left as it was when creator info is null.
        if (objectCreatedByIdInfo != null) {
            view.setText(objectCreatedByIdInfo.fullname);
        }
    }

    private void bindCreatedTime(TextView view, String createdAt) {
        // The timestamp string is shown through DateUtils.formatTime, while task deadlines use
        // DateUtils.formatDate instead.
        if (!TextUtils.isEmpty(createdAt)) {
            view.setText(DateUtils.formatTime(createdAt));
        }
    }

    private void bindNonEmptyText(TextView view, String content) {
        // An empty or null string makes no change, which is why callers set visibility themselves
        // before calling this.
        if (!TextUtils.isEmpty(content)) {
            view.setText(content);
        }
    }





//    -------------------------------------------- ViewHolder --------------------------------------------

    private static class BaseViewHolderCollection extends RecyclerView.ViewHolder {
        /**
         * The three header fields are assigned by every subclass constructor. The bind code reads
         * them for all rows through the base class.
         */
        SimpleDraweeView avatar;
        TextView creatorName;
        TextView createdTime;
        /**
         * The image and attachment fields are assigned only by the report, announcement and post
         * holders and stay null in the other holders. Only the bind cases for those three types
         * read them.
         */
        LinearLayout imageLayout;
        SimpleDraweeView imageView;
        TextView imageCount;
        LinearLayout attachmentLayout;
        TextView attachmentCount;

        BaseViewHolderCollection(View itemView) {
            super(itemView);
        }
    }


    // --------------------------------------- report ---------------------------------------------

    private class ViewHolderReport extends BaseViewHolderCollection {
        /**
         * Fields specific to this row type; the shared header and the image and attachment fields
         * live in the base class.
         */
        private TextView title;
        private TextView content;

        ViewHolderReport(View view) {
            super(view);
            // Each layout uses its own id suffix, so a holder must be built from the layout
            // inflated for its type, or these lookups find nothing.
            avatar = view.findViewById(R.id.avatar_collection_report);
            creatorName = view.findViewById(R.id.createrName_collection_report);
            createdTime = view.findViewById(R.id.creatTime_collection_report);
            title = view.findViewById(R.id.title_collection_report);
            content = view.findViewById(R.id.content_collection_report);
            imageLayout = view.findViewById(R.id.layout_imgs_collection_report);
            imageView = view.findViewById(R.id.imageview_collection_report);
            imageCount = view.findViewById(R.id.textview_img_num_collection_report);
            attachmentLayout = view.findViewById(R.id.layout_attachment_collection_report);
            attachmentCount = view.findViewById(R.id.textview_attachment_num_collection_report);
        }
    }

    // --------------------------------------- task ---------------------------------------------

    private class ViewHolderTask extends BaseViewHolderCollection {
        private TextView title;
        private TextView deadline;

        ViewHolderTask(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_task);
            creatorName = view.findViewById(R.id.createrName_collection_task);
            createdTime = view.findViewById(R.id.creatTime_collection_task);
            title = view.findViewById(R.id.title_collection_task);
            // Filled by the task case with either the formatted due date or the fixed no-deadline
            // text.
            deadline = view.findViewById(R.id.deadtime_collection_task);
        }
    }


    // --------------------------------------- announcement ---------------------------------------------

    private class ViewHolderAnnouncement extends BaseViewHolderCollection {
        private TextView title;
        private TextView content;

        ViewHolderAnnouncement(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_announcement);
            creatorName = view.findViewById(R.id.createrName_collection_announcement);
            createdTime = view.findViewById(R.id.creatTime_collection_announcement);
            title = view.findViewById(R.id.title_collection_announcement);
            content = view.findViewById(R.id.content_collection_announcement);
            imageLayout = view.findViewById(R.id.layout_imgs_collection_announcement);
            imageView = view.findViewById(R.id.imageview_collection_announcement);
            imageCount = view.findViewById(R.id.textview_img_num_collection_announcement);
            attachmentLayout = view.findViewById(R.id.layout_attachment_collection_announcement);
            attachmentCount = view.findViewById(R.id.textview_attachment_num_collection_announcement);
        }
    }

    // --------------------------------------- post ---------------------------------------------

    private class ViewHolderPost extends BaseViewHolderCollection {
        private TextView content;

        ViewHolderPost(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_post);
            creatorName = view.findViewById(R.id.createrName_collection_post);
            createdTime = view.findViewById(R.id.creatTime_collection_post);
            content = view.findViewById(R.id.content_collection_post);
            imageLayout = view.findViewById(R.id.layout_imgs_collection_post);
            imageView = view.findViewById(R.id.imageview_collection_post);
            imageCount = view.findViewById(R.id.textview_img_num_collection_post);
            attachmentLayout = view.findViewById(R.id.layout_attachment_collection_post);
            attachmentCount = view.findViewById(R.id.textview_attachment_num_collection_post);
        }
    }

    // --------------------------------------- outdoor ---------------------------------------------

    private class ViewHolderOutdoor extends BaseViewHolderCollection {
        private TextView title;
        private TextView place;

        ViewHolderOutdoor(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_outdoor);
            creatorName = view.findViewById(R.id.createrName_collection_outdoor);
            createdTime = view.findViewById(R.id.creatTime_collection_outdoor);
            title = view.findViewById(R.id.title_collection_outdoor);
            place = view.findViewById(R.id.place_collection_outdoor);
        }
    }


    // --------------------------------------- imtext ---------------------------------------------

    private class ViewHolderIMText extends BaseViewHolderCollection {
        /**
         * An EmoticonsTextView is used rather than a plain TextView, and the bind code calls
         * setText on it.
         */
        private EmoticonsTextView text;

        ViewHolderIMText(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_imtext);
            creatorName = view.findViewById(R.id.createrName_collection_imtext);
            createdTime = view.findViewById(R.id.creatTime_collection_imtext);
            text = view.findViewById(R.id.textview_collection_imtext);
        }
    }

    // --------------------------------------- imaudio ---------------------------------------------

    private class ViewHolderIMAudio extends BaseViewHolderCollection {
        private TextView duration;

        ViewHolderIMAudio(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_imaudio);
            creatorName = view.findViewById(R.id.createrName_collection_imaudio);
            createdTime = view.findViewById(R.id.creatTime_collection_imaudio);
            // Shows the output of StringUtils.formatDuration for audio messages.
            duration = view.findViewById(R.id.textview_collection_audio_duration);
        }
    }

    // --------------------------------------- picture ---------------------------------------------

    private class ViewHolderPicture extends BaseViewHolderCollection {
        private SimpleDraweeView image;

        ViewHolderPicture(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_picture);
            creatorName = view.findViewById(R.id.createrName_collection_picture);
            createdTime = view.findViewById(R.id.creatTime_collection_picture);
            image = view.findViewById(R.id.imageview_collection_picture);
        }
    }

    // --------------------------------------- attachment ---------------------------------------------

    private class ViewHolderAttachment extends BaseViewHolderCollection {
        private TextView name;
        /**
         * Despite its name, this view shows the formatted file size from msgObject.length.
         */
        private TextView duration;

        ViewHolderAttachment(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_attachment);
            creatorName = view.findViewById(R.id.createrName_collection_attachment);
            createdTime = view.findViewById(R.id.creatTime_collection_attachment);
            name = view.findViewById(R.id.textview_collection_attachment);
            duration = view.findViewById(R.id.textview_collection_attachment_duration);
        }
    }

    // --------------------------------------- links / card / position ---------------------------------------------

    private class ViewHolderLinks extends BaseViewHolderCollection {
        private TextView title;
        /**
         * Its background and image are set per row type in the links, card and position branches
         * of the bind switch.
         */
        private ImageView icon;

        ViewHolderLinks(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar_collection_links);
            creatorName = view.findViewById(R.id.createrName_collection_links);
            createdTime = view.findViewById(R.id.creatTime_collection_links);
            // Used for the link title, the card title, the position title, and the
            // unsupported-type message.
            title = view.findViewById(R.id.textview_collection_links);
            icon = view.findViewById(R.id.imageview_collection_links);
        }
    }


}
