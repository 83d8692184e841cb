/*
 * Shows one CRM follow-up record as a list header (author, time, content, attachments, linked
 * records, like state), with the record's comments listed below it. The screen can start from a
 * full model or from an id alone. Either way it fetches the detail from the server, binds the
 * header, and only then loads the comments. All header clicks go through one single-click
 * listener. Replies open a comment screen for a result, and a successful result reloads the
 * comments and posts a change event. The comment list starts collapsed to a subset and has a
 * toggle for the older history; the `expanded` flag survives reloads.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentUtils;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.dialog.LikesDialog;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.ViewUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowRecordDetailActivity extends RootActivity {

    /**
     * Extra keys for the two `getIntent` overloads; each overload puts only one of them, so
     * `onCreate` checks for the model first and falls back to the id.
     */
    public static final String REQUEST_MODEL = "model";
    public static final String COMMENT_ID="comment_id";

    private View headerView;
    private TextView likeCountView;
    private ImageView likeButton;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private SimpleDraweeView avatarView;
    private View association1Layout;
    private View association2Layout;
    RelativeLayout noCommentLayout;
    LinearLayout expendCommentLayout;
    TextView expendTipView;
    ImageView commentArrowView;
    /**
     * Replaced by every detail fetch; when launched by id only, it starts as a placeholder whose
     * only set field is the id.
     */
    private CrmCommentModel commentModel;
    private LikesDialog likesDialog;
    private HeaderAdapter adapter;
    /**
     * Built from the full comment list by `CommentUtils` and reassigned, not refilled, on each
     * `showComments`, so the adapter must be handed the new map after every rebuild.
     */
    private HashMap<String, Comment> commentMetaData = new HashMap<>();
    /**
     * Full comment list; the same instance is cleared and refilled so that the adapter, which may
     * hold this reference while expanded, sees the new contents.
     */
    private ArrayList<Comment> chatList = new ArrayList<Comment>();
    /**
     * Comments whose `unread` field is the string "1"; rebuilt on each `showComments` and used to
     * decide the collapsed subset.
     */
    private List<Comment> unreadComments = new ArrayList<>();
    /**
     * Collapsed subset given to the adapter when not expanded; cleared and refilled in place like
     * `chatList`.
     */
    private ArrayList<Comment> visibleComments = new ArrayList<Comment>();
    private FrameLayout attachmentsLayout;
    private AttachmentContainer attachmentContainer;
    private ListView commentListView;
    /**
     * -1 when the activity was started with neither a model nor an id extra.
     */
    private long commentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_follow_up);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("跟进记录");
        initView();
        Intent intent = getIntent();
        // When a model is passed, the header is bound from it at once so content shows before the
        // network call; `loadDetail` then replaces it with fresh server data.
        commentModel = (CrmCommentModel) intent.getSerializableExtra(REQUEST_MODEL);
        if(commentModel==null){
            commentId=intent.getLongExtra(COMMENT_ID,-1);
            commentModel=new CrmCommentModel();
            commentModel.setId(commentId);
        }else {
            commentId=commentModel.getId();
            bindHeader();
        }
        // Runs in both branches, so the server copy always wins over the model passed in.
        loadDetail();
        final View rootView = findViewById(android.R.id.content);
        // Posting defers the watermark until after layout, so the root view's measured height is
        // non-zero when it is read; it passes that height and 45dp converted to pixels.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(FollowRecordDetailActivity.this,rootView.getHeight(),Utils.dp2px(45));
            }
        });
    }

    /**
     * Creator info, when present, overrides the sender name and supplies the avatar; without it
     * the avatar URL is built from an empty string. Association, like-state and attachment binding
     * all read the current `commentModel`.
     */
    private void bindHeader() {
        String senderName = commentModel.getSenderName();
        String headImage = "";
        UserMeta user = commentModel.getCreatedByIdInfo();
        if (user != null) {
            senderName = user.fullname;
            headImage = user.avatar;
        }
        userNameView.setText(senderName);
        avatarView.setImageURI(ImageUtil.getImageUrl(headImage, ImageUtil.ImageType.IAMGAE_SMALL));
        timeView.setText(DateUtils.formatDateTime(commentModel.getCreatedAt()));

        bindAssociations();

        bindLikeState();

        if (TextUtils.isEmpty(commentModel.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(commentModel.getContent());
        }
        // Linkify runs even when the content view was just hidden for empty text.
        CommonFunc.linkify(contentView, this);

        bindAttachments();
    }

    /**
     * The attachment field is a comma-separated id string; empty pieces are skipped, so "a,,b"
     * yields [a, b]. The container is made visible even when both the id list and the
     * new-attachment list are empty.
     */
    private void bindAttachments() {
        List<String> oldAttachmentIds = new ArrayList<>();
        if (commentModel.getAttachment() != null) {
            String[] oids = commentModel.getAttachment().split(",");
            for (String oid : oids) {
                if (!TextUtils.isEmpty(oid)) {
                    oldAttachmentIds.add(oid);
                }
            }
        }
        attachmentsLayout.setVisibility(View.VISIBLE);
        attachmentContainer.setAttachmentPaths(oldAttachmentIds);
        attachmentContainer.setFileList(commentModel.getNewAttachments());
    }

    /**
     * Appends each contact name followed by a separator after a fixed prefix, then deletes the
     * last character to drop the trailing separator. For contacts A and B this gives prefix +
     * "A、B"; an empty or null list returns the bare prefix.
     */
    private String joinContactNames(List<ContactModel> contactModels) {
        StringBuilder builder = new StringBuilder("关联联系人-");
        if (ArrayUtils.isNotEmpty(contactModels)) {
            for (ContactModel contact : contactModels) {
                builder.append(contact.getName());
                builder.append('、');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * On error only a toast is shown and the current list stays as it was; on success `obj[0]` is
     * cast unchecked to a comment list.
     */
    private void loadComments(long orderId) {
        FollowupApiController.listCommentsWithLog(this, orderId, new CrmApiCallback() {
            @Override
            public void onError(String messages) {
                Toast.makeText(FollowRecordDetailActivity.this, messages, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... obj) {
                List<Comment> list = (List<Comment>) obj[0];
                showComments(list);
            }
        });
    }

    /**
     * The loading indicator is dismissed on both paths. Comments are requested only after the
     * detail succeeds, so a failed detail call leaves the comment list empty.
     */
    private void loadDetail() {
        showLoading();
        FollowupApiController.getCommentDetail(this, commentId, new CrmApiCallback() {
            @Override
            public void onError(String messages) {
                dismissLoading();
                Toast.makeText(FollowRecordDetailActivity.this, messages, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... obj) {
                dismissLoading();
                commentModel = (CrmCommentModel) obj[0];
                bindHeader();
                loadComments(commentId);
            }
        });
    }

    /**
     * Reads the state already refreshed from the server; 1 gives the liked toast, 0 the cancelled
     * toast, and any other value shows nothing.
     */
    private void showLikeToast() {
        if (commentModel.getIsLike() == 1) {
            Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
        } else if (commentModel.getIsLike() == 0) {
            Toast.makeText(this, "已取消赞", Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getIntent(Context context, CrmCommentModel model) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(REQUEST_MODEL, model);
        return intent;
    }

    public static Intent getIntent(Context context, long commentId) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(COMMENT_ID, commentId);
        return intent;
    }

    /**
     * One listener for the header views and the bottom bar, dispatched by view id. Guarding
     * against double taps matters here because several branches start activities or network calls.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_like) {
                // The likes dialog opens only when the like list is non-null and non-empty;
                // tapping a zero count does nothing.
                if (commentModel.getLikeList() != null && commentModel.getLikeList().size() != 0) {
                    showLikesDialog();
                }
            } else if (v.getId() == R.id.btn_like) {
                toggleLike();
            }else if(v.getId() == R.id.bottom_layout){
                openNewComment();
            }else if(v.getId() == R.id.layout_association1){
                // The target is chosen by which list is non-empty, checked in the order contract,
                // opportunity, customer, not by the sub-type `bindAssociations` uses for the
                // label; each opener uses the first element.
                Associations associations = commentModel.getAssociations();
                if (associations != null) {
                    if (ArrayUtils.isNotEmpty(associations.contract)) {
                        openContract();
                    } else if (ArrayUtils.isNotEmpty(associations.opportunity)) {
                        openOpportunity();
                    } else if (ArrayUtils.isNotEmpty(associations.customer)) {
                        openCustomer();
                    }
                }
            }else if (v.getId() == R.id.layout_association2) {
                Associations associations = commentModel.getAssociations();
                if (associations != null) {
                    ShowSelectedContactsActivity.runActivity(FollowRecordDetailActivity.this,associations.contacts,false,null);
                }
            } else if (v.getId() == R.id.sd_avatar) {
                // The creator info can be absent, so there is no user id to open.
                if (commentModel == null || commentModel.getCreatedByIdInfo() == null) {
                    return;
                }
                UserContactDetailActivity.runActivity(FollowRecordDetailActivity.this, commentModel.getCreatedByIdInfo().id);
            }
        }
    };

    /**
     * The server toggles the like; the code does not flip the state locally but re-fetches the
     * detail to get the new count and flag. The change event is posted as soon as the toggle
     * succeeds, without waiting for that re-fetch.
     */
    private void toggleLike() {
        FollowupApiController.likeComment(this, commentModel.getId(), new CrmApiCallback() {
            @Override
            public void onError(String messages) {
                Toast.makeText(FollowRecordDetailActivity.this, messages, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... obj) {
                FollowupApiController.getCommentDetail(FollowRecordDetailActivity.this, commentModel.getId(), new CrmApiCallback() {
                    @Override
                    public void onError(String messages) {
                        Toast.makeText(FollowRecordDetailActivity.this, messages, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(Object... obj) {
                        commentModel = (CrmCommentModel) obj[0];
                        bindLikeState();
                        showLikeToast();
                    }
                });
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
            }
        });
    }

    /**
     * The model carrying only the first contract's id is handed over through `App.putData`, keyed
     * by the target activity class, rather than as an intent extra.
     */
    private void openContract() {
        Intent intent = ContractDetailActivity.buildIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContractModel contractModel = new ContractModel();
        contractModel.id = commentModel.getAssociations().contract.get(0).id;
        App.putData(ContractDetailActivity.class, contractModel);
        startActivity(intent);
    }

    /**
     * Only the id of the first associated customer is used; the temporary `CustomerModel` just
     * carries it to the navigation call.
     */
    private void openCustomer() {
        CustomerModel customerModel = new CustomerModel();
        customerModel.setId(commentModel.getAssociations().customer.get(0).getId());
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    /**
     * The first opportunity's id goes in the "opportunityId" extra.
     */
    private void openOpportunity() {
        Intent intent = new Intent(this, OpportunityDetailActivity.class);
        intent.putExtra("opportunityId", commentModel.getAssociations().opportunity.get(0).getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openNewComment() {
        replyComment(null);
    }

    /**
     * The dialog is created once and reused; likers are rebound on each open from the current
     * model, so a like toggle between opens is reflected.
     */
    private void showLikesDialog() {
        if (likesDialog == null) {
            likesDialog = new LikesDialog(this);
        }
        if (!likesDialog.isShowing()) {
            likesDialog.show();
            likesDialog.bindLikers(commentModel.getLikeList());
        }
    }

    /**
     * Inflates the header without a parent and adds it as the list's header, so list position 0 is
     * always the header. Views from the header are found on `headerView`; `bottom_layout` and
     * `lv_comment` come from the activity layout.
     */
    private void initView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.crm_follow_up_header, null);

        likeCountView = headerView.findViewById(R.id.tv_like);
        likeCountView.setOnClickListener(clickListener);

        likeButton = headerView.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(clickListener);

        userNameView = headerView.findViewById(R.id.tv_user_name);
        timeView = headerView.findViewById(R.id.tv_time);
        contentView = headerView.findViewById(R.id.tv_content);

        avatarView = headerView.findViewById(R.id.sd_avatar);

        association1Layout = headerView.findViewById(R.id.layout_association1);
        association2Layout = headerView.findViewById(R.id.layout_association2);


        avatarView.setOnClickListener(clickListener);
        findViewById(R.id.bottom_layout).setOnClickListener(clickListener);

        ViewUtils.setupCopyable(this, contentView, contentView, "跟进记录内容");
        expendTipView = headerView.findViewById(R.id.textview_expend_tip);
        commentArrowView = headerView.findViewById(R.id.imageview_comment_arrow);
        expendCommentLayout = headerView.findViewById(R.id.layout_expend_comment);
        noCommentLayout = headerView.findViewById(R.id.tv_no_conment);

        attachmentsLayout = headerView.findViewById(R.id.view_attachments);
        attachmentContainer = new AttachmentContainer(this, false);
        attachmentsLayout.addView(attachmentContainer.getContainer());

        commentListView = findViewById(R.id.lv_comment);
        // The header is added before `setAdapter`, which older ListView implementations require.
        commentListView.addHeaderView(headerView);

        adapter = new HeaderAdapter(this);
        // The adapter starts with the still-empty `chatList` and map; `showComments` later swaps
        // in the real data.
        adapter.setChatList(chatList);
        adapter.setCommentMataData(commentMetaData);
        adapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                replyComment(comment);
            }
        });
        commentListView.setAdapter(adapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose adapter view type is 0 open a reply; the header row and any
                // other row types are ignored.
                final Comment comment = ((Comment) parent.getAdapter().getItem(position));
                if (parent.getAdapter().getItemViewType(position) != 0) {
                    return;
                }
                replyComment(comment);
            }
        });

    }

    /**
     * A null comment starts a new top-level comment; otherwise the reply targets that comment.
     * Request code 4099 is the one `onActivityResult` checks before reloading.
     */
    private void replyComment(Comment comment) {
        startActivityForResult(CommentActivity.getIntent(FollowRecordDetailActivity.this, comment, String.valueOf(commentModel.getId()), 407), 4099);
    }

    /**
     * Sub-types 3 and 4 need both a customer and contacts, which fills both rows (customer name,
     * then joined contact names), and otherwise hides both. Sub-types 0, 1 and 2 show one row with
     * the first customer, opportunity or contract name, provided that list is non-empty. Any other
     * combination hides both rows. The first row's click listener is attached whenever
     * associations exist, even if the row ends up hidden.
     */
    private void bindAssociations() {
        Associations associations = commentModel.getAssociations();
        ImageView iv1 = headerView.findViewById(R.id.iv_association1);
        TextView tv1 = headerView.findViewById(R.id.tv_association1);
        ImageView iv2 = headerView.findViewById(R.id.iv_association2);
        TextView tv2 = headerView.findViewById(R.id.tv_association2);
        if (associations != null) {
            association1Layout.setVisibility(View.VISIBLE);
            association1Layout.setOnClickListener(clickListener);
            if (commentModel.getSubType() == 3 || commentModel.getSubType() == 4) {
                if (ArrayUtils.isNotEmpty(associations.customer) && ArrayUtils.isNotEmpty(associations.contacts)) {
                    association2Layout.setVisibility(View.VISIBLE);
                    association2Layout.setOnClickListener(clickListener);
                    iv1.setImageResource(R.drawable.icon_associate_customer_display);
                    tv1.setText(associations.customer.get(0).getName());
                    iv2.setImageResource(R.drawable.icon_associate_crm_contact_display);
                    tv2.setText(joinContactNames(associations.contacts));
                } else {
                    association1Layout.setVisibility(View.GONE);
                    association2Layout.setVisibility(View.GONE);
                }
            } else if (commentModel.getSubType() == 0 && ArrayUtils.isNotEmpty(associations.customer)) {
                association2Layout.setVisibility(View.GONE);
                iv1.setImageResource(R.drawable.icon_associate_customer_display);
                tv1.setText(associations.customer.get(0).getName());
            } else if (commentModel.getSubType() == 1 && ArrayUtils.isNotEmpty(associations.opportunity)) {
                association2Layout.setVisibility(View.GONE);
                iv1.setImageResource(R.drawable.crm_outdoor_opportunity_icon);
                tv1.setText(associations.opportunity.get(0).getName());
            } else if (commentModel.getSubType() == 2 && ArrayUtils.isNotEmpty(associations.contract)) {
                association2Layout.setVisibility(View.GONE);
                iv1.setImageResource(R.drawable.icon_associate_contract_display);
                tv1.setText(associations.contract.get(0).name);
            } else {
                association1Layout.setVisibility(View.GONE);
                association2Layout.setVisibility(View.GONE);
            }
        } else {
            association1Layout.setVisibility(View.GONE);
            association2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * The count string is built from a resource format with the like count; the button image
     * depends only on whether `isLike` is exactly 1.
     */
    private void bindLikeState() {
        likeCountView.setText(getString(R.string.text_like_count, Integer.toString(commentModel.getLikeCount())));
        if (commentModel.getIsLike() == 1) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }
    }

    /**
     * Collapsed subset rules: with three or fewer comments all are shown; with more, all unread
     * comments are shown if there are over two, otherwise the last three. For example, 10 comments
     * with 1 unread shows the last 3 and hides 7, while 10 comments with 4 unread shows those 4
     * and hides 6.
     */
    protected void showComments(List<Comment> chatList) {
        if (chatList != null && chatList.size() > 0) {
            noCommentLayout.setVisibility(View.GONE);
            this.chatList.clear();
            this.chatList.addAll(chatList);
            commentMetaData.clear();
            // The cleared map is the one the adapter currently holds; the new map is passed to the
            // adapter further down.
            commentMetaData = CommentUtils.buildCommentMap(this.chatList);
            unreadComments.clear();
            visibleComments.clear();
            // The toggle is hidden by default and shown only when at least one comment is hidden.
            expendCommentLayout.setVisibility(View.GONE);
            for (int i = 0; i < this.chatList.size(); i++) {
                if ("1".equals(this.chatList.get(i).unread)) {
                    unreadComments.add(this.chatList.get(i));
                }
            }
            int visibleCount = 0;

            if (this.chatList.size() <= 3) {
                visibleComments.addAll(this.chatList);
            } else {
                if (unreadComments.size() > 2) {
                    visibleComments.addAll(unreadComments);
                } else {
                    for (int i = this.chatList.size() - 3; i < this.chatList.size(); i++) {
                        visibleComments.add(this.chatList.get(i));
                    }
                }
            }
            // Despite its name, this is the number of hidden comments; if every comment of a long
            // list is unread it is 0 and no toggle appears.
            visibleCount = this.chatList.size() - visibleComments.size();

            if (visibleCount > 0) {
                expendCommentLayout.setVisibility(View.VISIBLE);
                // The tip text follows the remembered `expanded` state, so a reload after replying
                // keeps the expanded wording.
                if (expanded) {
                    expendTipView.setText(getString(R.string.text_hide_history_comment));
                } else {
                    expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + visibleCount));
                }
                // The hidden count is copied to a final local so the click handler can reuse it in
                // the collapse text.
                final int finalVisibleCount = visibleCount;
                expendCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler decides direction by comparing the adapter's list size with
                        // the collapsed subset, not by reading `expanded`.
                        if (adapter.getChatList().size() == visibleComments.size()) {//展开
                            expanded = true;
                            commentArrowView.setImageResource(R.drawable.detail_icon_up);
                            expendTipView.setText(getString(R.string.text_hide_history_comment));

                            // Saves the comment at the first visible position as a scroll anchor.
                            // After the full list is swapped in, it finds the same comment there
                            // and selects `index + 1`, offsetting for the header row at position
                            // 0.
                            int first = commentListView.getFirstVisiblePosition();
                            Comment visibleFirstComment = (Comment) adapter.getChatList().get(first);


                            adapter.setChatList(FollowRecordDetailActivity.this.chatList);
                            adapter.notifyDataSetChanged();

                            int index = FollowRecordDetailActivity.this.chatList.indexOf(visibleFirstComment);
                            commentListView.setSelection(index + 1);
                        } else {
                            expanded = false;

                            commentArrowView.setImageResource(R.drawable.detail_icon_down);
                            expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + finalVisibleCount));

                            adapter.setChatList(visibleComments);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // Required because `commentMetaData` was reassigned above and the adapter still holds
            // the old, cleared map.
            adapter.setCommentMataData(commentMetaData);

            // Reloads keep the user's expanded or collapsed choice instead of always collapsing.
            if (expanded) {
                adapter.setChatList(this.chatList);
            } else {
                adapter.setChatList(visibleComments);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty result shows the placeholder and gives the adapter null; the fields
            // `chatList` and `visibleComments` keep their previous contents.
            noCommentLayout.setVisibility(View.VISIBLE);
            adapter.setChatList(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set only by the toggle's click handler and read by `showComments`, so it persists across
     * comment reloads for the life of the activity.
     */
    private boolean expanded = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the reply request triggers a reload; the change event lets
        // other screens refresh their comment data.
        if(resultCode==RESULT_OK&&requestCode==4099){
            if(commentModel!=null){
                loadComments(commentModel.getId());
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
            }
        }
    }
}
