/*
 * Binds a list of CrmCommentModel entries to comment rows. Each row shows the sender's avatar,
 * name, formatted time and text, up to eight attachment pictures in two collapsible rows, reply
 * and like counts, and a new-attachment marker. getView reuses a view holder kept in the row's
 * tag, hides every picture first, then fills each part and attaches fresh listener objects that
 * hold this adapter together with the model, position or holder. A Runnable posted to the content
 * view runs after layout and decides whether the attachment toggle is shown. notifyDataSetChanged
 * also reports to the CommentChangeCallBack.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

/**
 * 机会评论适配器
 */
public class OpportunityCommentAdapter extends BaseAdapter {
    Context context;
    List<CrmCommentModel> list;
    /**
     * Stored without a null check. notifyDataSetChanged calls it unconditionally, so it must be
     * non-null.
     */
    private CommentChangeCallBack callBack;

    public OpportunityCommentAdapter(List<CrmCommentModel> list, Context context, CommentChangeCallBack callBack) {
        this.list = list;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base class has notified its observers, so the callback sees the list
        // already refreshed.
        callBack.onDataChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when comments are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OpportunityCommentViewHolder holder;
        // Inflates and wires a holder only when there is no recycled row. Recycled rows reuse the
        // holder stored as the view's tag.
        if (convertView == null) {
            holder = new OpportunityCommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_opportunity_comment, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.opportunity_comment_item_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.comment_item_sender);
            holder.time = (TextView) convertView.findViewById(R.id.opportunity_comment_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
            holder.divider = convertView.findViewById(R.id.comment_divider_top);
            holder.indicator = (ImageView) convertView.findViewById(R.id.comment_indicator);
            holder.attachmentToggle = (LinearLayout) convertView.findViewById(R.id.attachment_toggle);
            holder.toggleArrow = (ImageView) convertView.findViewById(R.id.toggle_arrow);
            holder.attachmentCount = (TextView) convertView.findViewById(R.id.attachment_count);

            holder.attachmentLayout = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
            holder.pictureRow1 = (LinearLayout) convertView.findViewById(R.id.picture_container_1);
            holder.pictureRow2 = (LinearLayout) convertView.findViewById(R.id.picture_container_2);
            holder.picture1 = (ImageView) convertView.findViewById(R.id.picture_1);
            holder.picture2 = (ImageView) convertView.findViewById(R.id.picture_2);
            holder.picture3 = (ImageView) convertView.findViewById(R.id.picture_3);
            holder.picture4 = (ImageView) convertView.findViewById(R.id.picture_4);
            holder.picture5 = (ImageView) convertView.findViewById(R.id.picture_5);
            holder.picture6 = (ImageView) convertView.findViewById(R.id.picture_6);
            holder.picture7 = (ImageView) convertView.findViewById(R.id.picture_7);
            holder.picture8 = (ImageView) convertView.findViewById(R.id.picture_8);

            // This tag is set only when the row is created. On reuse, getView reads whatever value
            // is left on the recycled toggle view, and 0 means the picture rows start collapsed.
            holder.attachmentToggle.setTag(0);

            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.comment_reply_layout);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.comment_like_layout);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.comment_like_icon);
            holder.replyCount = (TextView) convertView.findViewById(R.id.comment_reply_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.comment_like_count);

            holder.newAttachmentIcon = (ImageView) convertView.findViewById(R.id.opportunity_comment_item_time_icon);
            convertView.setTag(holder);
        } else {
            holder = (OpportunityCommentViewHolder) convertView.getTag();
        }
        // 初始化图片显示区域
        initHideImageView(holder);
        // Only the first row shows the top divider and the header indicator. Every other row hides
        // the divider with INVISIBLE, so the space it takes stays the same.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(R.drawable.comment_header);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
            holder.indicator.setImageResource(R.drawable.comment_item);
        }
        // Listeners are rebuilt on every bind so that a recycled row acts on the comment now bound
        // to it, not on the one it held before.
        final CrmCommentModel model = list.get(position);
        // 注册内容控件长按点击事件
        holder.content.setOnLongClickListener(new OpportunityCommentLongClickListener(this, model));
        // The numeric creator id becomes a String through concatenation. The lookup can return
        // null, and the avatar listener is then given null.
        final User user = UserModel.getInstance(context).queryUserByUserId("" + model.getCreateBy());
        // 注册发送者头像点击事件
        holder.avatar.setOnClickListener(new OpportunityCommentAvatarClickListener(this, user));
        holder.content.setOnClickListener(new OpportunityCommentContentClickListener(this, position));
        // A new displayer and options object are built on every bind. Stub and empty-URI images
        // are both the default avatar, and RGB_565 uses 2 bytes per pixel instead of 4.
        BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        bitmapDisplayer.setRoundPixels(10);
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(bitmapDisplayer).showStubImage(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        if (null != user) {
            // Requests the small variant by appending "/small" to the stored avatar URL.
            ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", holder.avatar, options);
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.name.setText(model.getSenderName());
        holder.time.setText(ScreenTextUtils.formatTime(String.valueOf(model.getCreateDate())));
        // TextUtils.isEmpty treats null and "" alike, so a comment with no text hides its content
        // view entirely.
        if (TextUtils.isEmpty(model.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(model.getContent());
        }


        // getLayout is null before the TextView has been laid out, so the toggle is decided once
        // the row is laid out.
        final OpportunityCommentViewHolder laidOutHolder = holder;
        // A posted Runnable runs after the pending layout pass, which is when getLayout can report
        // line counts and ellipsis.
        holder.content.post(new Runnable() {
            @Override
            public void run() {
                boolean isFit = isEnough(laidOutHolder.content);
                // Counts attachments by comma-separated entries. "a.jpg,b.jpg,c.jpg,d.jpg" splits
                // into 4, which is more than 3, so the toggle is shown even when the text is
                // short.
                boolean isEnoughAttachmentCount = model.getAttachment().split(",").length <= 3;
                // The toggle is hidden only when the text fits in four lines and there are at most
                // three attachments.
                boolean isEnoughDisplay = isFit && isEnoughAttachmentCount;
                if (isEnoughDisplay) {
                    laidOutHolder.attachmentToggle.setVisibility(View.GONE);
                } else {
                    laidOutHolder.attachmentToggle.setVisibility(View.VISIBLE);
                }
            }
        });

        // 初始化控件点击事件
        initClickEvent(holder.attachmentToggle, holder.attachmentCount, holder.content, holder.toggleArrow, holder.pictureRow1, holder.pictureRow2);
        // 初始化列表状态
        int toggleStatus = (Integer) holder.attachmentToggle.getTag();
        // 设定图片附件部分
        if (!TextUtils.isEmpty(model.getAttachment())) {
            // 0 in the toggle tag means collapsed, so both picture rows are hidden. Any other
            // value shows them.
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            if (toggleStatus == 0) {
                // 初始状态为隐藏
                holder.pictureRow1.setVisibility(View.GONE);
                holder.pictureRow2.setVisibility(View.GONE);
            } else {
                // 初始状态为显示
                holder.pictureRow1.setVisibility(View.VISIBLE);
                holder.pictureRow2.setVisibility(View.VISIBLE);
            }

            // Pictures are loaded even when their rows are collapsed, so expanding needs no
            // rebinding.
            setPictures(holder, model);
        } else {
            // 没有图片附件
            holder.attachmentLayout.setVisibility(View.GONE);
            holder.pictureRow1.setVisibility(View.GONE);
            holder.pictureRow2.setVisibility(View.GONE);
        }
        // 设定底部控件
        if (model.getReplyCount() > 0) {
            // Shows the number when there are replies. Otherwise it shows the reply label.
            holder.replyCount.setText(model.getReplyCount() + "");
        } else {
            holder.replyCount.setText("回复");
        }
        // 设定赞
        showIsLike(holder, model);
        // 注册回复点击事件
        holder.replyLayout.setOnClickListener(new OpportunityCommentReplyClickListener(this, model));
        // The like listener gets the holder too, so it has the row's views and not only the model.
        holder.likeLayout.setOnClickListener(new LikeClickListener(this, model, holder));
        // A null or empty newAttachments list hides the marker.
        if (model.getNewAttachments() == null || model.getNewAttachments().size() == 0) {
            holder.newAttachmentIcon.setVisibility(View.GONE);
        } else {
            holder.newAttachmentIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Shows the liked toast for isLike 1 and the unliked toast for 0. Any other value shows
     * nothing. It is package-private so code in this package that holds the adapter can call it.
     */
    final void judgeIsLiked(CrmCommentModel model) {
        if (model.getIsLike() == 1) {
            Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
        } else if (model.getIsLike() == 0) {
            Toast.makeText(context, "已取消赞", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the highlighted icon only when there is at least one like and isLike is 1. For example,
     * likeCount 3 with isLike 1 shows "3" and reply_like_icon. With zero likes it shows the like
     * label and the normal icon, whatever isLike says.
     */
    final void showIsLike(OpportunityCommentViewHolder holder, CrmCommentModel model) {
        if (model.getLikeCount() > 0) {
            holder.likeCount.setText(model.getLikeCount() + "");
            if (model.getIsLike() == 1) {
                holder.likeIcon.setImageResource(R.drawable.reply_like_icon);
            } else {
                holder.likeIcon.setImageResource(R.drawable.reply_like_normal);
            }
        } else {
            holder.likeCount.setText("赞");
            holder.likeIcon.setImageResource(R.drawable.reply_like_normal);
        }
    }

    /**
     * A fresh listener per bind gets this row's views, so the toggle can change the arrow, count
     * and picture rows directly.
     */
    private void initClickEvent(View attachmentToggle, TextView attachmentCount, TextView content, ImageView toggleArrow, LinearLayout pictureRow1, LinearLayout pictureRow2) {

        attachmentToggle.setOnClickListener(new AttachmentToggleListener(
                this, attachmentCount, content, toggleArrow, pictureRow1,
                pictureRow2));
    }

    /**
     * Uses the DEFAULT shape and crm_image_default as the placeholder. Attachment i goes to
     * picture i+1, each with its own listener class and the model.
     */
    private void setPictures(OpportunityCommentViewHolder holder, CrmCommentModel model) {
        BitmapDisplayerImpl bitmapDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(bitmapDisplayer)
                .showStubImage(R.drawable.crm_image_default)
                .showImageForEmptyUri(R.drawable.crm_image_default).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        String[] pictures = model.getAttachment().split(",");
        // Entries after the eighth fall through to default and are not shown. With 10 URLs,
        // pictures 1–8 show and the last two are skipped. Pictures past the count stay hidden from
        // the reset in getView.
        for (int i = 0; i < pictures.length; i++) {
            switch (i) {
                case 0:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture1, options);
                    holder.picture1.setVisibility(View.VISIBLE);
                    holder.picture1.setOnClickListener(new FirstPictureClickListener(this, model));
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture2, options);
                    holder.picture2.setVisibility(View.VISIBLE);
                    holder.picture2.setOnClickListener(new SecondPictureClickListener(this, model));
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture3, options);
                    holder.picture3.setVisibility(View.VISIBLE);
                    holder.picture3.setOnClickListener(new ThirdPictureClickListener(this, model));
                    break;
                case 3:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture4, options);
                    holder.picture4.setVisibility(View.VISIBLE);
                    holder.picture4.setOnClickListener(new FourthPictureClickListener(this, model));
                    break;
                case 4:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture5, options);
                    holder.picture5.setVisibility(View.VISIBLE);
                    holder.picture5.setOnClickListener(new FifthPictureClickListener(this, model));
                    break;
                case 5:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture6, options);
                    holder.picture6.setVisibility(View.VISIBLE);
                    holder.picture6.setOnClickListener(new SixthPictureClickListener(this, model));
                    break;
                case 6:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture7, options);
                    holder.picture7.setVisibility(View.VISIBLE);
                    holder.picture7.setOnClickListener(new SeventhPictureClickListener(this, model));
                    break;
                case 7:
                    ImageLoader.getInstance().displayImage(pictures[i], holder.picture8, options);
                    holder.picture8.setVisibility(View.VISIBLE);
                    holder.picture8.setOnClickListener(new EighthPictureClickListener(this, model));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recycled rows may still show pictures from a comment with more attachments, so all eight are
     * hidden before setPictures shows only the needed ones.
     */
    private void initHideImageView(OpportunityCommentViewHolder holder) {
        holder.picture1.setVisibility(View.GONE);
        holder.picture2.setVisibility(View.GONE);
        holder.picture3.setVisibility(View.GONE);
        holder.picture4.setVisibility(View.GONE);
        holder.picture5.setVisibility(View.GONE);
        holder.picture6.setVisibility(View.GONE);
        holder.picture7.setVisibility(View.GONE);
        holder.picture8.setVisibility(View.GONE);
    }

    /**
     * 计算文字控件的显示结果是否显示完全
     */
    private boolean isEnough(TextView textView) {
        // A null layout means the view has not been measured yet, and it counts as fitting.
        Layout layout = textView.getLayout();
        if (null != layout) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // More than four lines never fits. Exactly four fits only if line index 3, the
                // fourth line, has no ellipsized characters. For example, an ellipsis count of 12
                // there returns false.
                if (lineCount > 4) {
                    return false;
                } else if (lineCount == 4) {
                    // 第四行有省略
                    if (layout.getEllipsisCount(3) > 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
