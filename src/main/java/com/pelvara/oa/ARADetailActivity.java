/*
 * Shared base for detail screens that show a header of views for creator, scope, time, title,
 * content, image and file attachments, read receipts and a bottom row. createHeaderView inflates
 * that header once and keeps every view in fields, so subclasses can fill them later in their own
 * bind step. The new-attachment list passes through showComments, which also writes its size into
 * moreCommentsButton. getAttachmentCountVisibility reads that text back when deciding whether the
 * count shows during scrolling. onActivityResult reloads detail and comments after the edit screen
 * returns, and refreshes the attachment view after result code 101.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.dialog.BaseDialog;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.CustomGridLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ARADetailActivity extends DetailActivity {

    protected CustomGridLayout attachmentGrid;
    protected View receiptRow;
    protected TextView receiptView;
    protected TextView createdAtView;
    protected TextView countView;
    protected TextView remarkView;
    protected TextView creatorNameView;
    protected TextView scopeLabelView;
    protected TextView scopeTextView;
    protected TextView timeLabelView;
    protected TextView titleLabelView;
    protected View attachmentsRow;
    protected View headerView;
    protected View extraRow;
    protected View detailContainer;
    protected TextView titleView2;
    protected TextView contentView;
    protected TextView firstClickView;
    protected TextView secondClickView;
    protected TextView creatorNameSubView;
    protected View scopeEmptyView;
    public View bottomRow;
    protected BaseDialog dialog;
    /**
     * Filled in createHeaderView in slot order, so index i here is the view iv_attachment_(i+1).
     * Subclasses address attachment images by that index.
     */
    protected ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    protected CustomeDetailAttachmentView attachmentView;
    public TextView bottomTextView;
    public LinearLayout bottomLayout;
    public TextView bottomLabelView;
    public TextView bottomCountView;

    /**
     * Returns View.VISIBLE when the scroll offset passes the bounds below and the attachment
     * count holds a positive number, otherwise View.GONE.
     */
    static int getAttachmentCountVisibility(ARADetailActivity activity, int offset) {
        int visibility = View.GONE;
        // Two scroll cases count: the offset passes the screen height less the comment button
        // height (screen 1920 and button 120 need more than 1800), or the attachment view's bottom
        // edge, its height plus the offset, lies above the list header height plus
        // getHeaderOffset().
        if (offset > AppEnvironment.screenHeight - activity.commentButton.getHeight()
                || activity.attachmentView.getHeight() + offset < activity.listHeaderView.getHeight() + activity.getHeaderOffset()) {
            // This text comes from showComments, which writes the attachment list size here.
            String count = activity.moreCommentsButton.getText().toString().trim();
            // The digit regex is checked before parseInt, so text such as "" or "abc" gives GONE
            // and never reaches the parse. "0" parses but fails the > 0 test; "3" gives VISIBLE.
            if (!count.equals("") && count.matches("^\\d+$") && Integer.parseInt(count) > 0) {
                visibility = View.VISIBLE;
            }
        }
        return visibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatListView.setOnScrollListener(this.adapter);
        chatListView.setOnScrollListener(new DetailScrollListener(this));
    }

    @Override
    protected final View createHeaderView() {
        // Inflated with a null parent. Every field below is looked up from this header view, not
        // from the activity's content view.
        View v = layoutInflater.inflate(R.layout.view_option_detail_new, null);
        this.headerView = v.findViewById(R.id.detail_header);
        this.detailContainer = v.findViewById(R.id.detail_inner);
        this.titleView2 = v.findViewById(2131427846);
        this.contentView = v.findViewById(R.id.content);
        this.creatorNameView = v.findViewById(R.id.creator_name);
        this.firstClickView = v.findViewById(2131429059);
        this.scopeLabelView = v.findViewById(R.id.scope_label);
        this.secondClickView = v.findViewById(R.id.seal_usage);
        this.creatorNameSubView = v.findViewById(R.id.creator_name_sub);
        this.extraRow = v.findViewById(R.id.extra);
        this.countView = v.findViewById(R.id.count);
        this.remarkView = v.findViewById(R.id.remark);
        this.scopeEmptyView = v.findViewById(R.id.scope);
        this.timeLabelView = v.findViewById(R.id.time_label);
        this.scopeTextView = v.findViewById(R.id.scope_text);
        this.titleLabelView = v.findViewById(R.id.title_label);
        this.attachmentsRow = v.findViewById(R.id.attachments);
        this.createdAtView = v.findViewById(R.id.created);
        this.attachmentGrid = v.findViewById(R.id.attachment_images);
        this.receiptRow = v.findViewById(R.id.read_receipt);
        // Clicks on the read-receipt text go to this activity's own onClick. bindPersonListClick
        // can replace that listener with a PersonListClickListener.
        this.receiptView = (TextView) v.findViewById(R.id.read_person_receipt);
        receiptView.setOnClickListener(this);
        this.bottomRow = v.findViewById(R.id.foot_attendance);
        this.bottomTextView = v.findViewById(R.id.tv_attendance);
        this.bottomLayout = v.findViewById(R.id.ll_attendance);
        this.bottomLabelView = v.findViewById(R.id.attendance_label);
        this.bottomCountView = v.findViewById(R.id.attendance_count);
        this.attachmentView = v.findViewById(R.id.layout_attachment);
        // The two click views get their own listener objects, each holding this activity.
        firstClickView.setOnClickListener(new FirstClickListener(this));
        secondClickView.setOnClickListener(new FileItemClickListener(this));
        ImageView imageView1 = v.findViewById(R.id.iv_attachment_1);
        ImageView imageView2 = v.findViewById(R.id.iv_attachment_2);
        ImageView imageView3 = v.findViewById(R.id.iv_attachment_3);
        ImageView imageView4 = v.findViewById(R.id.iv_attachment_4);
        ImageView imageView5 = v.findViewById(R.id.iv_attachment_5);
        ImageView imageView6 = v.findViewById(R.id.iv_attachment_6);
        ImageView imageView7 = v.findViewById(R.id.iv_attachment_7);
        ImageView imageView8 = v.findViewById(R.id.iv_attachment_8);
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageViews.add(imageView5);
        imageViews.add(imageView6);
        imageViews.add(imageView7);
        imageViews.add(imageView8);
        return v;
    }

    /**
     * The listener keeps these same list objects, so later changes to the lists show up when it is
     * clicked.
     */
    protected final void bindPersonListClick(View view, ArrayList<String> readIds, ArrayList<String> unreadIds) {
        view.setOnClickListener(new PersonListClickListener(this, readIds, unreadIds));
    }

    protected final void setPersonCountText(TextView view, ArrayList<String> readIds, ArrayList<String> unreadIds) {
        // True only when unreadIds is empty. Sizes 3 and 0 give the all-read text with "3"; sizes
        // 3 and 2 pass "2" and "5".
        if (readIds.size() == readIds.size() + unreadIds.size()) {
            view.setText(String.format(getString(R.string.all_people_read),
                    String.valueOf(readIds.size() + unreadIds.size())));
        } else {
            // The first format argument is the unread count and the second is the total, not the
            // read count.
            view.setText(String.format(getString(R.string.read_people_count),
                    String.valueOf(unreadIds.size()), String.valueOf(readIds.size() + unreadIds.size())));
        }
    }

    @Override
    protected final void bindNames(String[] ids, TextView view, View row) {
        // An empty joined result hides row instead.
        String names = joinNames(ids).toString();
        if (!TextUtils.isEmpty(names)) {
            view.setText(names);
            return;
        }
        row.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the code onEditClicked in AnnouncementDetailActivity starts with. On
        // success the detail and comments are fetched again. Any pair not matched by either branch
        // is ignored here.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            initData();
            loadComments();
        } else if (requestCode == 1 && resultCode == 101 &&
                attachmentView.getVisibility() == View.VISIBLE && attachmentView.getChildCount() > 0) {
            attachmentView.notifyDateChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Despite its name, this shows the new-attachment list. A non-empty list sets commentsLoaded,
     * shows attachmentView and puts the list size as plain digits into moreCommentsButton.
     */
    protected final void showComments(List<BasicDetailModel$AttachmentNew> list) {
        if (list.size() > 0) {
            commentsLoaded = true;
            attachmentView.setVisibility(View.VISIBLE);
            moreCommentsButton.setText("" + list.size());
            // Old children are removed before the new list is set and the view is told to rebuild.
            attachmentView.removeAllViews();
            attachmentView.setmAttachmentNews(list);
            attachmentView.notifyDateChanged();
        } else {
            // An empty list hides the view but leaves the old moreCommentsButton text as it was.
            commentsLoaded = false;
            attachmentView.setVisibility(View.GONE);
        }
    }
}
