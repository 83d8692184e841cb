/*
 * Shows one CRM follow-up record with its sender, time, text, attachments, likes and a list of
 * replies. The record arrives whole as the "model" extra. FollowUpDetailLoader fetches its detail,
 * and bindComment then fills the views and requests the replies. Likes are sent through
 * CrmLikeApi. updateLikeState then changes the local count, flag and liker list, and
 * updateLikeView redraws them. Replies are written in CrmCommentActivity, and the replies are
 * fetched again when it returns.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.CrmHeaderAdapter;
import com.pelvara.oa.crm.dialog.LikesDialog;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.CrmModel.CrmLikeModel;
import com.pelvara.oa.model.CrmModel.ReplyModel;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CrmLikeApi;
import com.pelvara.oa.net.CrmNet.GetCrmCommentsApi;
import com.pelvara.oa.net.CrmNet.GetCrmLikeUserApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.TimeFormatUtil;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrmFollowUpActivity extends RootActivity {
    /**
     * The record being shown. Every method here reads it, so a null extra leaves the screen
     * unbound after onCreate.
     */
    CrmCommentModel comment;

    TextView senderView;
    TextView timeView;
    TextView contentView;
    AttachmentView attachmentView;
    CrmHeaderAdapter adapter;
    LikesDialog likesDialog;
    /**
     * The adapter is given this very list in onCreate.
     */
    List<ReplyModel> replies = new ArrayList();
    /**
     * Users who liked the record. updateLikeState changes it locally and showLikesDialog displays
     * it.
     */
    ArrayList<User> likeUsers = new ArrayList();
    private DialogClickListener clickListener = new FollowUpClickListener(this);
    private TextView likeCountView;
    private ImageView likeIcon;

    // Helpers used by the listener and callback classes of this screen.
    static void replyTo(CrmFollowUpActivity activity, ReplyModel model) {
        activity.openReply(model);
    }

    static void loadLikeUsers(CrmFollowUpActivity activity) {
        activity.showLoading();
        // The record id goes as a string, with the object type "407" that toggleLike and
        // loadComments also use.
        GetCrmLikeUserApi api = new GetCrmLikeUserApi(String.valueOf(activity.comment.getId()), "407");
        new PelvaraHttpResponseHandler(activity, api, new FollowUpLikeUsersCallback(activity));
        PelvaraRestClient.execute(api);
    }

    static void showLikesDialog(CrmFollowUpActivity activity) {
        // The dialog is created on first use and then reused. If it is already showing, it is not
        // shown or filled again.
        if (activity.likesDialog == null) {
            activity.likesDialog = new LikesDialog(activity);
        }
        if (!activity.likesDialog.isShowing()) {
            activity.likesDialog.show();
            activity.likesDialog.showLikers(activity.likeUsers);
        }
    }

    static void toggleLike(CrmFollowUpActivity activity) {
        CrmLikeModel likeModel = new CrmLikeModel();
        // The like request names only the record and the type 407; whether it likes or unlikes is
        // not set here.
        likeModel.setObjectId(activity.comment.getId());
        likeModel.setObjectType(407);
        CrmLikeApi api = new CrmLikeApi(likeModel);
        activity.showLoading();
        new PelvaraHttpResponseHandler(activity, api, new FollowUpLikeCallback(activity));
        PelvaraRestClient.execute(api);
    }

    static void replyToComment(CrmFollowUpActivity activity) {
        activity.openReply(null);
    }

    static void bindComment(CrmFollowUpActivity activity) {
        activity.senderView.setText(activity.comment.getSenderName());
        // The creation time is passed to the formatter as a decimal string.
        activity.timeView.setText(TimeFormatUtil.formatTime(Long.toString(activity.comment.getCreateDate())));
        activity.updateLikeView();
        if (TextUtils.isEmpty(activity.comment.getContent())) {
            activity.contentView.setVisibility(View.GONE);
        } else {
            activity.contentView.setVisibility(View.VISIBLE);
            activity.contentView.setText(activity.comment.getContent());
        }
        TextView titleView = activity.findViewById(R.id.crm_follow_up_title);
        // Type 0 titles the screen with the customer name; any other type uses the opportunity
        // name.
        if (activity.comment.getType() == 0) {
            titleView.setText(activity.comment.getCustomerName());
        } else {
            titleView.setText(activity.comment.getOpportunityName());
        }
        ArrayList<com.pelvara.uicomp.widget.DeleteableListView.FileItem> files = new ArrayList<>();
        if (activity.comment.getNewAttachments() != null) {
            for (MyFile file : activity.comment.getNewAttachments()) {
                // Each file is marked downloaded only when its local copy exists and is a regular
                // file.
                File localFile = GlobalModel.getInst().attachmentDownloadManager.getLocalFile(new BasicDetailModel$AttachmentNew(file));
                boolean downloaded = localFile != null && localFile.isFile();
                files.add(new com.pelvara.uicomp.widget.DeleteableListView.FileItem(file.getFname(), file.getFsize(),
                        CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(),
                        file.getRemotesrc(), downloaded));
            }
        }
        activity.attachmentView.setFiles(files);
        // Image attachments come as one comma separated string.
        List<String> images = new ArrayList<>();
        if (activity.comment.getAttachment() != null) {
            // Empty pieces are dropped, so "a.jpg,,b.jpg," yields two images.
            String[] parts = activity.comment.getAttachment().split(",");
            for (int i = 0; i < parts.length; i++) {
                if (!TextUtils.isEmpty(parts[i])) {
                    images.add(parts[i]);
                }
            }
        }
        activity.attachmentView.setImages(images);
        activity.attachmentView.setVisibility(View.VISIBLE);
        activity.attachmentView.setOnFileItemClickListener(new FollowUpFileClickListener(activity));
        activity.attachmentView.setOnImageItemClickListener(new FollowUpImageClickListener(activity));
        // The replies are requested only after the record itself is bound.
        activity.loadComments(activity.comment.getId());
    }

    static void updateLikeState(CrmFollowUpActivity activity) {
        YXUser user = YXUser.currentUser(activity);
        // With no signed-in user, the id 0 is used when searching for the user's entry to remove.
        long userId = user == null ? 0L : Long.valueOf(user.getId()).longValue();
        // Flips the local like state to match a toggle. Liked: the count drops by one and every
        // liker entry with the current user's id is removed. Not liked: the current user is added
        // and the count rises by one. For example, isLike 1 with a count of 5 becomes isLike 0
        // with a count of 4.
        if (activity.comment.getIsLike() == 1) {
            activity.comment.setLikeCount(activity.comment.getLikeCount() - 1);
            Iterator<User> iterator = activity.likeUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().longValue() == userId) {
                    iterator.remove();
                }
            }
        } else {
            User likeUser = UserModel.getInstance(activity).queryUserByUserId(user.getId());
            activity.likeUsers.add(likeUser);
            activity.comment.setLikeCount(activity.comment.getLikeCount() + 1);
        }
        // The xor swaps 0 and 1.
        activity.comment.setIsLike(activity.comment.getIsLike() ^ 1);
        activity.updateLikeView();
    }

    static void showLikeToast(CrmFollowUpActivity activity) {
        // Like states other than 0 and 1 show no toast.
        if (activity.comment.getIsLike() == 1) {
            Toast.makeText(activity, "已赞", Toast.LENGTH_SHORT).show();
        } else if (activity.comment.getIsLike() == 0) {
            Toast.makeText(activity, "已取消赞", Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent newIntent(Context con, CrmCommentModel model) {
        Intent intent = new Intent(con, CrmFollowUpActivity.class);
        intent.putExtra("model", model);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crm_follow_up);
        this.findViewById(R.id.back_button).setOnClickListener(this.clickListener);
        ((TextView)this.findViewById(R.id.title_title)).setText("跟进记录");
        this.comment = (CrmCommentModel)this.getIntent().getSerializableExtra("model");
        if(this.comment != null) {
            this.likeCountView = this.findViewById(R.id.like_count);
            this.likeCountView.setOnClickListener(this.clickListener);
            this.likeIcon = this.findViewById(R.id.like_icon);
            this.likeIcon.setOnClickListener(this.clickListener);
            // Types 0 and 1 show a tappable target with the customer or opportunity icon and name.
            // Any other type hides the target.
            int type = this.comment.getType();
            if(type == 0 || type == 1) {
                ImageView iconView = this.findViewById(R.id.crm_follow_up_icon);
                TextView titleView = this.findViewById(R.id.crm_follow_up_title);
                if(type == 0) {
                    iconView.setImageResource(R.drawable.crm_customer_big);
                    titleView.setText(this.comment.getCustomerName());
                } else {
                    iconView.setImageResource(R.drawable.crm_opportunity_big);
                    titleView.setText(this.comment.getOpportunityName());
                }

                this.findViewById(R.id.crm_follow_up_target).setOnClickListener(this.clickListener);
            } else {
                this.findViewById(R.id.crm_follow_up_target).setVisibility(View.GONE);
            }

            this.senderView = this.findViewById(R.id.crm_follow_up_sender);
            this.timeView = this.findViewById(R.id.crm_follow_up_time);
            this.contentView = this.findViewById(R.id.crm_follow_up_text);
            this.attachmentView = this.findViewById(R.id.crm_follow_up_attachment);
            ListView replyListView = this.findViewById(R.id.crm_follow_up_list);
            this.adapter = new CrmHeaderAdapter(this);
            this.adapter.setChatList(this.replies);
            replyListView.setAdapter(this.adapter);
            this.adapter.setReplyClickListener(new FollowUpReplyClickListener(this));
            this.findViewById(R.id.create_reply).setOnClickListener(this.clickListener);
            this.showLoading();
            (new FollowUpDetailLoader(this, this)).load(this.comment.getId());
        }

    }

    final void updateLikeView() {
        // The like count is put into the like_count string resource as text.
        this.likeCountView.setText(this.getString(R.string.like_count, new Object[]{Integer.toString(this.comment.getLikeCount())}));
        if(this.comment.getIsLike() == 1) {
            this.likeIcon.setImageResource(R.drawable.icon_has_good);
        } else {
            this.likeIcon.setImageResource(R.drawable.account_good);
        }

    }

    private void loadComments(long commentId) {
        GetCrmCommentsApi api = new GetCrmCommentsApi(String.valueOf(commentId), "407");
        new PelvaraHttpResponseHandler(this, api, new FollowUpCommentsCallback(this));
        PelvaraRestClient.execute(api);
    }

    private void openReply(ReplyModel targetReply) {
        ReplyModel model = new ReplyModel();
        // A new reply is tied to this record with type 407.
        model.setObjectId(this.comment.getId());
        model.setObjectType(407);
        if(targetReply != null) {
            // Replying to a reply stores that reply's author as the recipient. A null target means
            // a reply to the record itself.
            model.setReplyToId(targetReply.getCreatedById());
        }

        Intent replyIntent = new Intent(this, CrmCommentActivity.class);
        replyIntent.putExtra("replyModel", model);
        this.startActivityForResult(replyIntent, 4099);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, cancel included, reloads the replies after the reply screen closes.
        if(requestCode == 4099) {
            this.loadComments(this.comment.getId());
        }

    }
}
