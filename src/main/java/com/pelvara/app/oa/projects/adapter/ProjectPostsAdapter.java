/*
 * Binds project feed entries to a ListView in three row layouts: ordinary posts with text, images,
 * likes and replies; system activity lines; and rows that link to another record such as a report
 * or contract. getView asks getItemViewType, which reads each ProjectPost's version, and then
 * hands the row to setPostInfo, setSystemComment or setRelationItem. Each of these reuses a
 * recycled view through a holder kept in the view's tag. The posts live in an internal list filled
 * by the constructor and setData, and the like callback edits a post in that list and then calls
 * notifyDataSetChanged to redraw it. The current user id is read once at construction, while the
 * permission and principal ids come from setters and are read only when a reply is tapped.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.link.TouchableMovementMethod;
import com.pelvara.design.widget.AttachmentView.ImageGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.CommonFileModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectPostsAdapter extends BaseAdapter {
    /**
     * View-type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * minus one, as ListView requires for recycling.
     */
    public static final int TYPE_COMMETN = 0;
    public static final int TYPE_SYSTEM_COMMENT = 1;
    public static final int TYPE_RELATION = 2;

    /**
     * Activity rather than plain Context, because the reply path calls startActivityForResult on
     * it.
     */
    private Activity mContext;
    /**
     * Private copy of the rows; the list passed in is copied, not kept, so later changes go
     * through setData.
     */
    private List<ProjectPost> mPosts = new ArrayList<>();
    private final LayoutInflater mInflater;

    /**
     * Captured once in the constructor and used to tag a new like and to remove the user's own
     * likes on unlike.
     */
    private String mUserID;
    /**
     * Permission bits checked by ProjectUtils.canReplyProjectPosts when the reply count is tapped;
     * it stays 0 until setUserPermission is called.
     */
    private long userPermission;
    /**
     * Passed through to CommentActivity when a first reply is started; null until setPrincipalIds
     * is called.
     */
    private Long[] principalIds;


    /**
     * A null list yields an empty adapter rather than an error.
     */
    public ProjectPostsAdapter(Activity context, List<ProjectPost> posts) {
        mContext = context;
        if (posts != null) {
            mPosts.addAll(posts);
        }
        mUserID = Account.getInstance().getUserId();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Maps a relatedType code (1 to 6) to the tag label of a relation row; any other code gives an
     * empty string, which setRelationItem treats as "leave the tag text alone".
     */
    private String getTypeNameByType(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = mContext.getString(R.string.work_notice);
                break;
            case 2:
                result = mContext.getString(R.string.work_outside);
                break;
            case 3:
                result = mContext.getString(R.string.work_schedule);
                break;
            case 4:
                result = mContext.getString(R.string.plus_approval);
                break;
            case 5:
                result = mContext.getString(R.string.project_custom);
                break;
            case 6:
                result = mContext.getString(R.string.contract_title);
                break;
        }
        return result;
    }

    /**
     * Builds the action line of a relation row; for contracts (type 6) the second argument picks
     * the wording, so "1" uses the payment title and any other value the receive title, formatted
     * into the contract string.
     */
    private String getDesByType(int type, String content) {
        String result = "";
        switch (type) {
            case 1:
                result = mContext.getString(R.string.project_relation_report);
                break;
            case 2:
                result = mContext.getString(R.string.project_relation_field);
                break;
            case 3:
                result = mContext.getString(R.string.project_relation_schedule);
                break;
            case 4:
                result = mContext.getString(R.string.project_relation_approval);
                break;
            case 5:
                result = mContext.getString(R.string.project_relation_custom);
                break;
            case 6:
                String payedTitle = TextUtils.equals(content, "1") ? mContext.getString(R.string.contract_payment_title) : mContext.getString(R.string.contract_receive_title);
                result = mContext.getString(R.string.project_relation_contract, payedTitle);
                break;
        }
        return result;
    }

    /**
     * Returns a color resource id, not a color; callers resolve it with getColor. Type 1 and any
     * unknown type fall back to the report tag color, and type 6 is green-toned for "1" and
     * orange-toned otherwise, mirroring getDesByType.
     */
    private int getBgColorByType(int type, String content) {
        int result = R.color.project_relation_report_tag;
        switch (type) {
            case 1:
                break;
            case 2:
                result = R.color.project_relation_field_tag;
                break;
            case 3:
                result = R.color.project_relation_schedule_tag;
                break;
            case 4:
                result = R.color.project_relation_approval_tag;
                break;
            case 5:
                result = R.color.project_relation_custom_tag;
                break;
            case 6:
                result = TextUtils.equals(content, "1") ? R.color.color_2cb694 : R.color.color_ff6324;
                break;
        }
        return result;
    }

    /**
     * Fills a system activity row: version 2 shows only the title and a bottom date, while other
     * versions show a right-hand date plus new and struck-through old values.
     */
    private View setSystemComment(int position, View convertView, final ViewGroup parent) {
        ComentViewHodler holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_system_post, parent, false);
            holder = ComentViewHodler.bindViews(convertView);
        } else {
            holder = (ComentViewHodler) (convertView.getTag());
        }
        // A null entry leaves the recycled view untouched and returns it as is.
        final ProjectPost system_comment = mPosts.get(position);
        if (system_comment == null) {
            return convertView;
        }

        // Both date views get the same text below; only one is visible, so the version decides the
        // layout position.
        boolean flag = system_comment.version == 2;

        holder.rightDate.setVisibility(flag ? View.GONE : View.VISIBLE);
        holder.bottomDate.setVisibility(flag ? View.VISIBLE : View.GONE);

        holder.newDesc.setVisibility(flag ? View.GONE : View.VISIBLE);
        holder.oldDesc.setVisibility(flag ? View.GONE : View.VISIBLE);

        holder.rightDate.setText(DateUtils.formatTime(system_comment.createdAt));
        holder.bottomDate.setText(DateUtils.formatTime(system_comment.createdAt));

        // Descriptions are filled only when visible; version 2 rows keep whatever text they had,
        // but it is hidden.
        if (!flag) {
            holder.newDesc.setText(TextUtils.isEmpty(system_comment.content) ? mContext.getString(R.string.task_no_data) : system_comment.content);
            if (!TextUtils.isEmpty(system_comment.oldContent)) {
                SpannableString spannableString = new SpannableString(system_comment.oldContent);
                // Strikes through the whole old value to show it was replaced; an empty old value
                // shows the "no data" text without a strike.
                spannableString.setSpan(new StrikethroughSpan(), 0, system_comment.oldContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.oldDesc.setText(spannableString);
            } else {
                holder.oldDesc.setText(mContext.getString(R.string.task_no_data));
            }
        }

        // 按首个附加信息高亮标题中的片段
        List<AdditionModel> additions = system_comment.addition;
        if (additions != null && additions.size() > 0 && !TextUtils.isEmpty(system_comment.title)) {
            final AdditionModel addition = system_comment.addition.get(0);
            // The highlighted range is from up to from plus len, exclusive; for example from 3 and
            // len 4 give the range 3 to 7.
            int from = addition.from;
            int to = addition.from + addition.len;
            // Bounds check before any span is set: with a title of length 10 the range 3 to 7
            // passes, but with length 6 the end 7 fails and the plain title is shown. from equal
            // to length is allowed and gives an empty range.
            if (from >= 0 && from <= system_comment.title.length()
                    && to >= 0 && to <= system_comment.title.length()) {
                switch (addition.type) {
                    // Types 53 and 405 only recolor the range in grey; they are not clickable.
                    case 53:
                    case 405:
                        SpannableStringBuilder builder =
                                StringUtils.highlight(mContext.getResources().getColor(R.color.color_666666), system_comment.title, from, to);
                        holder.title.setText(builder);
                        break;
                    // Type 59 makes the range a tappable link to a task, colored and underlined.
                    case 59:
                        SpannableStringBuilder builder1 =
                                StringUtils.highlight(mContext.getResources().getColor(R.color.replay_to_color), system_comment.title, from, to);

                        builder1.setSpan(new UnderlineSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Tapping opens the task whose id is in the addition's link; without a
                        // link the tap does nothing.
                        builder1.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (null != addition.link) {
                                    ProjectInvokeHelper.openTaskDetail(mContext, addition.link.id);
                                }
                            }

                            // Forces the link color and underline so the span does not take the
                            // TextView's default link color.
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                                ds.setUnderlineText(true);
                            }
                        }, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A transparent highlight removes the colored box that TextView draws
                        // behind a pressed ClickableSpan.
                        holder.title.setHighlightColor(0x00000000);
                        // Without a movement method the TextView would not send touches to the
                        // ClickableSpan, so the link could not be tapped.
                        holder.title.setMovementMethod(TouchableMovementMethod.getInstance());
                        holder.title.setText(builder1);
                        break;
                    // Unknown addition types show the title without styling, as do rows with no
                    // additions.
                    default:
                        holder.title.setText(system_comment.title);
                        break;
                }
            } else {
                holder.title.setText(system_comment.title);
            }
        } else {
            holder.title.setText(system_comment.title);
        }
        return convertView;
    }

    /**
     * Fills an ordinary post row: author, time, text or an "uploaded" hint, images, attachment
     * count, like state and reply count, and wires each tap target.
     */
    private View setPostInfo(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_post, parent, false);
            holder = ViewHolder.bindViews(convertView);
        } else {
            holder = (ViewHolder) (convertView.getTag());
        }
        final ProjectPost post = mPosts.get(position);
        if (post == null) {
            return convertView;
        }
        // With an empty creation time the recycled view keeps its previous time text.
        if (!TextUtils.isEmpty(post.createdAt)) {
            holder.createTime.setText(DateUtils.formatTime(post.createdAt));
        }
        // Tapping the avatar opens the author's contact page.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, post.createdById);
            }
        });

        // Name and avatar come from the contact store by author id; an empty avatar sets an empty
        // URI so a recycled row does not keep another user's picture.
        Contact contact = Contact.fromId(post.createdById);
        holder.username.setText(contact.getFullName());
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            holder.photoView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.photoView.setImageURI("");
        }

        // newAttachments counts files, while the attachments array holds image URLs; the two are
        // checked separately by hasAttachments and hasImages.
        if (hasAttachments(post)) {
            holder.attachmentDesc.setVisibility(View.VISIBLE);
            holder.attachmentDesc.setText(post.newAttachments.size() + "个附件");
        } else {
            holder.attachmentDesc.setVisibility(View.GONE);
        }

        // A post without text shows a hint instead, chosen by what was uploaded: both images and
        // files, only files, or only images.
        if (TextUtils.isEmpty(post.content)) {
            holder.content.setVisibility(View.GONE);
            holder.helpTitle.setVisibility(View.VISIBLE);
            if (hasAttachments(post) && hasImages(post)) {
                holder.helpTitle.setText("上传了图片和附件");
            } else if (hasAttachments(post)) {
                holder.helpTitle.setText("上传了附件");
            } else if (hasImages(post)) {
                holder.helpTitle.setText("上传了图片");
            }
        } else {
            holder.content.setText(post.content);
            // Redraws the text so mentioned users and groups appear in the reply color, using the
            // mention data carried on the post.
            AtUtils.showUserMetaText(mContext, holder.content,
                    mContext.getResources().getColor(R.color.replay_to_color), post.content, post.atUserInfo, post.atGroupInfo);
            holder.content.setVisibility(View.VISIBLE);
            holder.helpTitle.setVisibility(View.GONE);
        }

        if (hasImages(post)) {
            // One image gets a single larger view, and two or more go to the grid; each path hides
            // the other view so recycled rows do not show both.
            if (post.attachments.length == 1) {
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.imageGrid.setVisibility(View.GONE);
                holder.singleImage.setImageURI(ImageUtil.getImageUrl(post.attachments[0], ImageUtil.ImageType.IAMGAE_SMALL));
                // Copied into a final local so the click listener previews exactly this URL at
                // index 0.
                final String imageUrl = post.attachments[0];
                holder.singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> imageUrls = new ArrayList<>();
                        imageUrls.add(imageUrl);
                        ScanImagesActivity.ActionForPreview(mContext, imageUrls, 0);
                    }
                });
            } else {
                holder.singleImage.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.VISIBLE);
                if (post.attachments != null && post.attachments.length > 0) {
                    holder.imageGrid.setImageUrls(Arrays.asList(post.attachments));
                }
                // The grid reports the tapped index, so the preview opens at that image within the
                // full list.
                holder.imageGrid.setOnImageClickListener(new ImageGridView.OnImageItemClickListener() {
                    @Override
                    public void onImageItemClick(View view, List<String> imageUrls, int position) {
                        ScanImagesActivity.ActionForPreview(mContext, imageUrls, position);
                    }
                });
            }
        } else {
            holder.singleImage.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
        }

        // The icon shows a filled state when the current user id is among the post's likers.
        if (isLikedByMe(post.likeList)) {
            holder.praiseIcon.setImageResource(R.drawable.project_praised_icon);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.project_praise_icon);
        }
        // A zero count shows the word "like" instead of the number 0; the reply count below
        // follows the same rule.
        if (post.likeCount != 0) {
            holder.praiseCount.setText(String.valueOf(post.likeCount));
        } else {
            holder.praiseCount.setText("赞");
        }
        holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a like or an unlike, chosen by the current state, for this post under
                // object type code 602, the same code the reply path uses. The result comes back
                // through the callback.
                LikeUtils.sendLike(mContext, isLikedByMe(post.likeList), post.id,
                        Integer.toString(602),
                        new LikeUtils.LikeActionCallBack() {
                            @Override
                            public void onLikeResult(String emptyTip, boolean isLike) {
                                if (isLike) {
                                    Toast.makeText(mContext, R.string.like_success,
                                            Toast.LENGTH_SHORT).show();
                                    // The post is edited in place, so the next bind reflects the
                                    // new count and liker without a reload.
                                    post.likeCount++;
                                    BasicDetailModel.Liker like = new BasicDetailModel.Liker();
                                    like.createdById = mUserID;
                                    // A post that had no likes may have a null list, so one is
                                    // created before the first liker is added.
                                    if (post.likeList == null) {
                                        post.likeList = new ArrayList<>();
                                    }
                                    post.likeList.add(like);
                                } else {
                                    Toast.makeText(mContext, R.string.unliked,
                                            Toast.LENGTH_SHORT).show();
                                    // The count never drops below zero on unlike.
                                    if (post.likeCount != 0) {
                                        post.likeCount--;
                                    } else {
                                        post.likeCount = 0;
                                    }
                        	        // 当前名单的 创建者中 有没有 自己的ID
                        	        Integer len    = post.likeList != null ? post.likeList.size() : 0;
                                    // Walks backwards so each removal does not shift entries still
                                    // to be visited; for example, if the user's id is at indices 0
                                    // and 2 of three, i = 2 removes one, i = 1 is kept and i = 0
                                    // removes the other.
                                    for (int i = len - 1; i >= 0; i--){
                                        String curID = post.likeList.get(i).createdById;
                                        if (mUserID.equals(curID)){
                                          	post.likeList.remove(i);
                                        }
                                    }
                                }
                                // Redraws every row so this post's icon and count pick up the
                                // edited fields.
                                notifyDataSetChanged();
                            }
                        });
            }
        });

        if (post.commentCount != 0) {
            holder.commentCount.setText(String.valueOf(post.commentCount));
        } else {
            holder.commentCount.setText("回复");
        }
        holder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no replies yet and reply permission, the reply editor opens directly, and
                // its result returns to the Activity's onActivityResult with request code 1000.
                // Otherwise the tap opens the post detail.
                if (post.commentCount == 0 && ProjectUtils.canReplyProjectPosts(userPermission)) {
                    Comment comment = new Comment();
                    comment.id = post.id;
                    mContext.startActivityForResult(CommentActivity.getIntent(mContext, null, post.id, 602, true, principalIds),
                            1000);
                } else {
                    ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
                }
            }
        });

        // Tapping anywhere else on the row opens the post detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
            }
        });

        return convertView;
    }

    /**
     * Fills a row that points to another record: author, time, title, a colored type tag, an
     * action line, and a content line whose form depends on the related type.
     */
    private View setRelationItem(int position, View convertView, final ViewGroup parent) {
        RelationViewHodler holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_project_relation, parent, false);
            holder = RelationViewHodler.bindViews(convertView);
        } else {
            holder = (RelationViewHodler) (convertView.getTag());
        }
        final ProjectPost post = mPosts.get(position);
        if (post == null) {
            return convertView;
        }
        if (!TextUtils.isEmpty(post.createdAt)) {
            holder.createTime.setText(DateUtils.formatTime(post.createdAt));
        }
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(mContext, post.createdById);
            }
        });

        Contact contact = Contact.fromId(post.createdById);
        holder.username.setText(contact.getFullName());
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            holder.photoView.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.photoView.setImageURI("");
        }

        holder.content.setText(post.title);
        // The post's type field is passed as the second argument, which for contracts picks the
        // payment or receive wording.
        holder.helpTitle.setText(getDesByType(post.relatedType, post.type));
        if (!TextUtils.isEmpty(getTypeNameByType(post.relatedType))) {
            holder.relationTag.setText(getTypeNameByType(post.relatedType));
        }
        // 获取背景资源
        Drawable backgroundDrawable = holder.relationTag.getBackground();
        // Only a GradientDrawable background is recolored; any other background keeps its own
        // color.
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) backgroundDrawable;
            drawable.setColor(mContext.getResources().getColor(getBgColorByType(post.relatedType, post.type)));
        }
        // Visibility and raw text are set first; the type-specific branches below only add an icon
        // or reformat the text.
        holder.relationContent.setVisibility(TextUtils.isEmpty(post.content) ? View.GONE : View.VISIBLE);
        holder.relationContent.setText(post.content);

        if (post.relatedType == 2) {    // 外勤显示地址图片
            // The icon's bounds must be set because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing without them.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.project_relation_outdoor_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.relationContent.setCompoundDrawables(drawable, null, null, null);
            holder.relationContent.setCompoundDrawablePadding(Utils.dp2px(5));
        } else if (post.relatedType == 3) {
            holder.relationContent.setCompoundDrawables(null, null, null, null);
            if (!TextUtils.isEmpty(post.content)) {
                String[] times = post.content.split("#");
                StringBuilder builder = new StringBuilder();
                // With no "#" there is a single part, and the raw content set above is kept
                // unchanged.
                if (times.length > 1) {
                    builder.append("开始时间: ").append(DateUtils.formatDate(times[0]))
                            .append(" ").append(DateUtils.getWeekDay(StringUtils.toLong(times[0]))).append(" ").append(DateUtils.format(times[0], "HH:mm"))
                            .append("\n").append("结束时间: ").append(DateUtils.formatDate(times[1]))
                            .append(" ").append(DateUtils.getWeekDay(StringUtils.toLong(times[1]))).append(" ").append(DateUtils.format(times[1], "HH:mm"));
                    holder.relationContent.setText(builder.toString());
                }
            }
        } else {
            holder.relationContent.setCompoundDrawables(null, null, null, null);
        }

        // Single-click handling opens the related record by type and id.
        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickRelated(post.relatedType, post.objectId);
            }
        });
        return convertView;
    }

    /**
     * Opens the detail screen for a related record; approvals (type 4) and unknown types do
     * nothing on tap.
     */
    private void onClickRelated(int type, String id) {
        switch (type) {
            case 1:
                ProjectInvokeHelper.openReportDetail(mContext, id);
                break;
            case 2:
                ProjectInvokeHelper.openOutdoorDetail(mContext, id);
                break;
            case 3:
                ProjectInvokeHelper.openScheduleDetail(mContext, id);
                break;
            case 5:
                ProjectInvokeHelper.openCustomerDetail(mContext, id);
                break;
            case 4:
                break;
            case 6:
                ProjectInvokeHelper.openContractDetail(mContext, id);
                break;
        }
    }

    /**
     * Scans the likers until one matches the current account; a null or empty list means not
     * liked.
     */
    private boolean isLikedByMe(List<BasicDetailModel.Liker> likeList) {
        int count = likeList == null ? 0 : likeList.size();
        boolean result = false;
        String createdId;
        for (int i = 0; i < count; i++) {
            createdId = likeList.get(i).createdById;
            if (Account.getInstance().isCurrentUserId(createdId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when the post has at least one file attachment.
     */
    private boolean hasAttachments(ProjectPost post) {
        return post.newAttachments != null && !post.newAttachments.isEmpty();
    }

    /**
     * True when the post has at least one image URL.
     */
    private boolean hasImages(ProjectPost post) {
        return post.attachments != null && post.attachments.length > 0;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return mPosts.get(position);
    }

    /**
     * Positions double as ids, so ids are not stable when rows are added or the list is cleared.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three recycling pools, one per row layout, matching the three codes from getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 在需要添加新类型子项时，请维护最后一个int型值
     * 0为发布帖子，1为系统动态，2为关联
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProjectNewsType {
    }

    /**
     * Maps version 0 to a post, 1 and 2 to a system line, and 3 to a relation. Null entries and
     * any other version fall back to the post layout.
     */
    @Override
    public int getItemViewType(int position) {
        ProjectPost post = mPosts.get(position);
        if (post != null) {
            if (post.version == 0) {
                return TYPE_COMMETN;
            } else if (post.version == 1 || post.version == 2) {
                return TYPE_SYSTEM_COMMENT;
            } else if (post.version == 3) {
                return TYPE_RELATION;
            }
        }

        return TYPE_COMMETN;
    }

    /**
     * ListView passes back only a recycled view of the same type, so each fill method can cast the
     * tag to its own holder type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if (type == TYPE_COMMETN) {
            convertView = setPostInfo(position, convertView, parent);
        } else if (type == TYPE_SYSTEM_COMMENT) {
            convertView = setSystemComment(position, convertView, parent);
        } else if (type == TYPE_RELATION) {
            convertView = setRelationItem(position, convertView, parent);
        }
        return convertView;
    }

    /**
     * Caches the post row's child views so each bind avoids findViewById.
     */
    private static class ViewHolder {
        public SimpleDraweeView photoView;
        public TextView username;
        public TextView createTime;
        public TextView content;
        public TextView praiseCount;
        public ImageView praiseIcon;
        public View praiseBtn;
        public TextView commentCount;
        public SimpleDraweeView singleImage;
        public ImageGridView imageGrid;
        public TextView attachmentDesc;
        public TextView helpTitle;

        /**
         * The holder is stored in the view's tag, which is how the fill methods get it back on
         * reuse.
         */
        public static ViewHolder bindViews(View v) {
            ViewHolder holder = new ViewHolder();
            holder.photoView = v.findViewById(R.id.photoView);
            holder.username = v.findViewById(R.id.username);
            holder.createTime = v.findViewById(R.id.creatTime);
            holder.content = v.findViewById(R.id.content);
            holder.praiseCount = v.findViewById(R.id.praiseCount);
            holder.praiseBtn = v.findViewById(R.id.praise_btn);
            holder.praiseIcon = v.findViewById(R.id.praise_icon);
            holder.commentCount = v.findViewById(R.id.commentCount);
            holder.singleImage = v.findViewById(R.id.single_image);
            holder.imageGrid = v.findViewById(R.id.content_image_grid);
            holder.attachmentDesc = v.findViewById(R.id.main_att_desc);
            holder.helpTitle = v.findViewById(R.id.helpTitle);
            v.setTag(holder);
            return holder;
        }
    }

    /**
     * Caches the system row's title, two date positions and the old and new value views.
     */
    private static class ComentViewHodler {
        public TextView title;
        public TextView rightDate;
        public TextView bottomDate;
        public TextView oldDesc;
        public TextView newDesc;

        public static ComentViewHodler bindViews(View v) {
            ComentViewHodler holder = new ComentViewHodler();
            holder.title = v.findViewById(R.id.titleStr);
            holder.rightDate = v.findViewById(R.id.right_date);
            holder.bottomDate = v.findViewById(R.id.bottom_date);
            holder.oldDesc = v.findViewById(R.id.old_desc);
            holder.newDesc = v.findViewById(R.id.new_desc);
            v.setTag(holder);
            return holder;
        }
    }

    /**
     * Caches the relation row's views, including the tag whose background is recolored on each
     * bind.
     */
    private static class RelationViewHodler {
        public SimpleDraweeView photoView;
        public TextView username;
        public TextView createTime;
        public TextView helpTitle;
        public TextView content;
        public TextView relationTag;
        public TextView relationContent;

        public static RelationViewHodler bindViews(View v) {
            RelationViewHodler holder = new RelationViewHodler();
            holder.photoView = v.findViewById(R.id.photoView);
            holder.username = v.findViewById(R.id.username);
            holder.helpTitle = v.findViewById(R.id.helpTitle);
            holder.createTime = v.findViewById(R.id.creatTime);
            holder.relationTag = v.findViewById(R.id.relation_tag);
            holder.relationContent = v.findViewById(R.id.relation_content);
            holder.content = v.findViewById(R.id.content);
            v.setTag(holder);
            return holder;
        }
    }

    /**
     * Adds a page of posts, replacing the current ones when clearFirst is true. The list must not
     * be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void setData(boolean clearFirst, List<ProjectPost> data) {
        if (clearFirst) {
            mPosts.clear();
        }
        mPosts.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Read only when a first reply is started, so it can be set at any time before that tap.
     */
    public void setPrincipalIds(Long[] principalIds) {
        this.principalIds = principalIds;
    }

    /**
     * Read at tap time by the reply handler, not at bind time, so no redraw is needed after
     * setting it.
     */
    public void setUserPermission(long userPermission) {
        this.userPermission = userPermission;
    }
}
