/*
 * Shows one comment: the author's avatar and name, the time, the text with reply and @-mention
 * highlighting, its attachments, a quoted earlier comment, and a row of mentioned users. A caller
 * passes the comment and a map of comments to setComment, which stores both and runs
 * setUserInfoView and setContentInfoView again. The map is where the quoted comment is looked up
 * by commentToId. A click anywhere on the quoted block goes to the one OnCommentClickListener with
 * the quoted comment. The hosting Context must be an Activity, because the constructor builds the
 * attachment container from it.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.design.link.LinkConsumableTextView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import java.util.HashMap;

public class CommonCommentView extends FrameLayout {

    private Context mContext;
    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.photoView)
    SimpleDraweeView mPhotoView;
    @BindView(R.id.username)
    TextView mUserNameTV;
    @BindView(R.id.unread_tip)
    ImageView mUnreadTipIV;
    @BindView(R.id.comment_content)
    LinkConsumableTextView mCommentContentTV;
    @BindView(R.id.at_layout)
    View mAtLayout;
    @BindView(R.id.at_users)
    TextView mAtUsersTV;
    @BindView(R.id.creatTime)
    TextView mCreateTimeTV;
    @BindView(R.id.attachment_list)
    FrameLayout  mAttachmentFrameLayout;

    @BindView(R.id.imageview_reply)
    ImageView mReplyIV;
    @BindView(R.id.vs_reference)
    ViewStub mViewStub;
    /**
     * Null until the first comment that has a commentToId. The stub is inflated once, and after
     * that this view is shown or hidden for each later comment.
     */
    public View mRefereCommentView;
    private Comment mComment;
    /**
     * Comments that the quoted comment is looked up in through CommentUtils.getComment. It stays
     * null until setComment or setCommentMataData supplies a map.
     */
    private HashMap<String, Comment>  mCommentMataData;
    public AttachmentContainer mAttachmentContainer;


    public CommonCommentView(Context context) {
        this(context,null);
    }

    public CommonCommentView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public CommonCommentView(Context context, AttributeSet attrs, int defStyleAttrs){
        super(context,attrs,defStyleAttrs);
        this.mContext=context;
        View view=LayoutInflater.from(mContext).inflate(R.layout.comment_item,this,true);
        ButterKnife.bind(this,view);
        // The cast throws ClassCastException for a Context that is not an Activity, such as the
        // application context. The container's view is added only when the container returns one.
        mAttachmentContainer =new AttachmentContainer((Activity)mContext,false);
        if(mAttachmentContainer.getContainer()!=null){
            mAttachmentFrameLayout.addView(mAttachmentContainer .getContainer());
        }
        // mComment is still null at this point, so both setters return at once and nothing appears
        // until setComment runs.
        initView();
    }

    private void initView() {
         setUserInfoView(mComment);
        setContentInfoView(mComment);
    }


    /**
     * Connects the inflated quote layout to a recycler that shows the referenced comment. Three
     * listeners report referenceComment rather than the tapped item: one for an adapter item with
     * no click handling of its own, one for a tap on empty recycler space, and one for a tap on
     * the parent view. This makes the whole block act as one link to the quoted comment. Without a
     * listener these taps only log. Each call creates a new adapter and layout manager, replacing
     * those of the previous comment.
     */
    private void setCommentReferenceView(View convertView, final  Comment referenceComment) {

        final CommentReferenceViewHolder holder = new CommentReferenceViewHolder(convertView);
        final CommentReferenceAdapter adapter = new CommentReferenceAdapter(mContext, referenceComment);
        adapter.setOnItemNonClickEventListener(new CommentReferenceAdapter.OnItemNonClickEventListener() {
            @Override
            public void onItemNonClick(View view, Comment refComment) {
                if(mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.log("comment", "recycler view item which has no click event clicked");
            }
        });
        CommentReferenceGridLayoutManager manager = new CommentReferenceGridLayoutManager(mContext, 100);
        manager.setAutoMeasureEnabled(true);
        // The span lookup is built from the adapter's items, so it must be created after the
        // adapter and must match that list.
        manager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()));

        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(adapter);

        holder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {

            @Override
            public void onTapNonItem() {
                if(mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.log("comment", "recycler view no item area clicked");
            }

        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                PelvaraLog.log("comment", "recycler view parent clicked");
            }
        });


    }

    private void setContentInfoView(final  Comment comment) {
        if(comment==null)return;

        mCreateTimeTV.setText(DateUtils.formatTime(comment.createdAt));
        // The content line is shown for any reply, even one with empty text, and for a plain
        // comment with non-empty text. Otherwise it is hidden.
        if( comment.replyToIdInfo != null //回复评论
                || (comment.content != null && !TextUtils.isEmpty(comment.content))){ //普通评论
            mCommentContentTV.setVisibility(View.VISIBLE);
            if(comment.replyToIdInfo != null){
                SpannableStringBuilder spannableStringBuilder = getReplyBuilder(comment.replyToIdInfo.fullname, comment.content);
                AtUtils.showHighlightedUserMetas(mContext, mCommentContentTV, mContext.getResources().getColor(R.color.replay_to_color), spannableStringBuilder, comment.atUserInfo, comment.atGroupInfo);
            }else{
                AtUtils.showUserMetaText(mContext, mCommentContentTV, mContext.getResources().getColor(R.color.replay_to_color), comment.content, comment.atUserInfo, comment.atGroupInfo);
            }
        }else{
            mCommentContentTV.setVisibility(View.GONE);
        }
        // 设置附件列表
        mAttachmentContainer .setFileList(comment.newAttachments);
        // Both attachment setters are called for every comment, with or without attachments, so
        // the container is always handed the current comment's lists.
        mAttachmentContainer .setAttachmentPaths(comment.attachments);

        if(!TextUtils.isEmpty(comment.commentToId)){
            Comment refComment = CommentUtils.getComment(mCommentMataData, comment.commentToId);
            // A ViewStub can be inflated only once, and a second inflate throws. Keeping the
            // result here lets later comments reuse the same view.
            if(mRefereCommentView == null){
                mRefereCommentView = mViewStub.inflate();
            }
            // When the lookup finds no quoted comment, the block is hidden rather than left
            // showing a quote from an earlier comment.
            if(refComment == null){ //找不到引用的评论

                mRefereCommentView.setVisibility(View.GONE);
            }else {
                mRefereCommentView.setVisibility(View.VISIBLE);
                setCommentReferenceView(mRefereCommentView, refComment);
            }
        }else{
            // Without a commentToId the quote is hidden only if it was ever inflated. A stub that
            // was never inflated takes no space in the layout.
            if(mRefereCommentView != null){
                mRefereCommentView.setVisibility(View.GONE);
            }
        }

        if (comment.validAtInfo != null && comment.validAtInfo.size() > 0) {
            mAtLayout.setVisibility(View.VISIBLE);
            String commentObjectName = null;
            if (!TextUtils.isEmpty(comment.objectType))
            {
                // StringUtils.toInt turns objectType into a number. The values 101, 103, 106 and
                // 107 pick the copy_to label, and 104 and 105 pick scope_object. Any other value
                // leaves the name null, which hides the mention row.
                switch (StringUtils.toInt(comment.objectType))
                {
                    case 101:
                    case 103:
                    case 106:
                    case 107:
                        commentObjectName = mContext.getString(R.string.copy_to);
                        break;
                    case 104:
                    case 105:
                        commentObjectName = mContext.getString(R.string.scope_object);
                        break;
                }
            }
            // Passing the literal "%1$s" as the first argument keeps that placeholder in the
            // prefix, and the object name fills the second slot. For example, a resource of "%2$s:
            // %1$s" would become "label: %1$s".
            commentObjectName = commentObjectName != null ? String.format(mContext.getString(R.string.atuser_prefix), "%1$s", commentObjectName) : null;
            if(commentObjectName != null){
                // The prefix and validAtInfo go to AtUtils.formatWithUserMetas, and the text it
                // returns is shown in mAtUsersTV using the white colour resource.
                SpannableStringBuilder atPrefixBuilder = AtUtils.formatWithUserMetas(mContext.getResources().getColor(R.color.color_white), commentObjectName, comment.validAtInfo);
                mAtUsersTV.setText(atPrefixBuilder);
            }else{
                mAtLayout.setVisibility(View.GONE);
            }
        }else{
            mAtLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the reply text from the two-character 回复 prefix, then the name and a colon, then the
     * content, and highlights the range from 2 to position. position is the name's length plus 2.
     * For the name "Ann" the text begins "回复Ann:" and position is 5, which is where the colon
     * sits. With no name, position stays 0 and the content follows the prefix directly.
     */
    private SpannableStringBuilder getReplyBuilder(String replyToUserName, String content){
        StringBuilder sb = new StringBuilder();
        sb.append("回复");
        int position = 0;
        if(!TextUtils.isEmpty(replyToUserName)){
            sb.append(replyToUserName);
            sb.append(":");
            position = replyToUserName.length() + 2;
        }
        if(!TextUtils.isEmpty(content)){
            sb.append(content);
        }

        return StringUtils.highlight(mContext.getResources().getColor(R.color.replay_to_color), sb.toString(), 2, position);
    }

    /**
     * Fills in the avatar and name from createdByIdInfo, and a tap on the avatar opens that user's
     * contact page. Without creator info it clears the image, the name and the click listener, so
     * a view given a new comment keeps none of the previous author's data.
     */
    private void setUserInfoView(final Comment comment) {
        if(comment==null)return;
        if(comment.createdByIdInfo != null){
            mPhotoView.setImageURI(ImageUtil.getImageUrl(comment.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            mUserNameTV.setText(comment.createdByIdInfo.fullname);
            mPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserContactDetailActivity.runActivity(mContext, comment.createdByIdInfo.id);
                }
            });
        }else{
            mPhotoView.setImageURI((android.net.Uri) null);
            mUserNameTV.setText("");
            mPhotoView.setOnClickListener(null);
        }
    }

    /**
     * Holds the recycler found in the inflated quote layout. Each setCommentReferenceView call
     * makes a new holder.
     */
    private static class CommentReferenceViewHolder {
        CommentReferenceRecyclerView recyclerView;

        CommentReferenceViewHolder(View convertView) {
            recyclerView = convertView.findViewById(R.id.rv_comment_ref);
        }

    }

    /**
     * The main entry point: it stores the comment and the lookup map, then redraws every part of
     * the view. A null comment leaves the previous content on screen, because both setters return
     * early.
     */
    public void setComment(Comment comment,HashMap<String, Comment> commentHashMap){
        this.mComment=comment;
        this.mCommentMataData=commentHashMap;
        initView();
    }

    /**
     * Stores the map without redrawing. The map is read only on the next setContentInfoView, and
     * setComment overwrites it.
     */
    public void setCommentMataData(HashMap<String, Comment> commentMataData){
        this.mCommentMataData=commentMataData;
    }

    public interface OnCommentClickListener{
        void onCommentClick(Comment comment);
    }


    /**
     * Receives clicks on the quoted comment block. It may be null, in which case those clicks only
     * log.
     */
    private OnCommentClickListener mCommentClickListener;

    public void setOnCommentClickListener(OnCommentClickListener listener){
        this.mCommentClickListener =listener;
    }
}
