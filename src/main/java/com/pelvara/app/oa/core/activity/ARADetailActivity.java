/*
 * Shared base for detail screens whose header shows a work item's title, content, creator,
 * recipients, receipt status, attachments, an associate element and labels. createHeaderView
 * inflates that header and keeps its views in protected fields for subclasses to fill in. onCreate
 * then watches the comment list's scrolling so the floating attachment count is visible only while
 * the attachment grid is out of view. Subclasses pass receipt data through bindReceiptDialog and
 * setReceiptStatusText. The fields used here but not declared here (commentListView,
 * attachmentCountView, bottomLayout, appBarLayout, attachmentContainer, scrollOffset,
 * scrollToAttachment) are inherited.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;

public abstract class ARADetailActivity extends DetailActivity {

    protected TextView workTitleView;
    protected TextView workContentView;
    protected TextView createNameView;
    protected TextView accepterView;
    protected TextView moreButton;
    protected TextView hideButton;
    protected View moreInfoLayout;
    protected View hideInfoLayout;
    protected TextView moreCreaterView;
    protected View moreAccepterLayout;
    protected TextView moreAccepterView;
    protected View moreScoperLayout;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;
    protected TextView receiptContentView;
    protected View receiptLayout;
    protected LabelView labelView;

    /**
     * Created on the first click of the receipt layout and reused for later clicks.
     */
    protected ReceiptDialog receiptDialog;
    protected LinearLayout attachmentLayout;
    protected AssociateElement associateElement;
    protected VoteElement voteElement;

    @Override
    protected View createHeaderView() {
        // Inflated with a null parent, so the root's layout params are not applied until the
        // header is added to its list.
        View headerView = layoutInflater.inflate(R.layout.layout_report_detail_header, null);
        hideInfoLayout = headerView.findViewById(R.id.layout_hide_info);
        moreInfoLayout = headerView.findViewById(R.id.layout_more_info);
        workTitleView = headerView.findViewById(R.id.textview_work_title);
        workContentView = headerView.findViewById(R.id.textview_work_content);
        createNameView = headerView.findViewById(R.id.textview_create_name);
        moreButton = headerView.findViewById(R.id.textview_more_btn);
        accepterView = headerView.findViewById(R.id.textview_accepter);
        hideButton = headerView.findViewById(R.id.textview_hide_btn);
        moreCreaterView = headerView.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = headerView.findViewById(R.id.layout_more_accepter);
        moreAccepterView = headerView.findViewById(R.id.textview_more_accepter);
        moreScoperLayout = headerView.findViewById(R.id.layout_more_scoper);
        moreScoperView = headerView.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = headerView.findViewById(R.id.textview_more_createtime);
        receiptLayout = headerView.findViewById(R.id.layout_receipt);
        receiptContentView = headerView.findViewById(R.id.textview_receipt_content);
        // Clicks on the receipt text go to this activity's own onClick handler, not to a listener
        // defined here.
        receiptContentView.setOnClickListener(this);
        // The more and hide buttons work as a pair, so after either click exactly one of
        // moreInfoLayout and hideInfoLayout is visible.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        //附件
        attachmentContainer = new AttachmentContainer(this, false);
        // The attachment view goes into attachment_container first, and the associate element is
        // appended below it in the same LinearLayout.
        attachmentLayout = headerView.findViewById(R.id.attachment_container);
        attachmentLayout.addView(attachmentContainer.getContainer());

        //关联
        EModel associate = new EModel();
        associate.setName(getString(R.string.associate));
        associateElement = new AssociateElement(associate, associateProcessor);
        // Not editable, so on a detail screen the associate element only displays its links.
        associateElement.setEditable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp top gap separates the associate block from the attachments above it.
        params.setMargins(0, Utils.dp2px(10), 0, 0);
        attachmentLayout.addView(associateElement.createView(attachmentLayout), params);


        //label
        labelView = (LabelView) headerView.findViewById(R.id.label_view);

        return headerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 together with RESULT_OK reloads the detail and its comments;
        // every other result is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            refreshDetail();
            fetchComments();
        }
    }

    /**
     * Returns VISIBLE when the grid's top is below the screen bottom minus the bottom bar, or when
     * its bottom edge is above the status bar plus the app bar, and the count is positive.
     * Example: with a screen height of 1920 and a bottom bar of 120, a grid at y=1850 is past 1800
     * and counts as off screen.
     */
    private int getAttachCountVisibility(int fileGridY) {
        if (fileGridY > Utils.getScreenHeight(this) - bottomLayout.getHeight()
                || (attachmentContainer.getFileGridView() != null && (fileGridY + attachmentContainer.getFileGridView().getHeight() < Utils.getStatusBarHeight(this) + appBarLayout.getHeight()))) {
            //如果附件条数大于0，则显示
            String content = attachmentCountView.getText().toString().trim();//附件数
            // The trimmed count must be a non-empty, digits-only number above zero, so "", "0" or
            // text with letters keeps the count hidden.
            if (!TextUtils.isEmpty(content) && TextUtils.isDigitsOnly(content) && StringUtils.toInt(content) > 0) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with a scroll to attachments still pending and scrollOffset
                // still negative, the scroll is retried. Once the offset is zero or more, the
                // pending flag is cleared.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (scrollToAttachment && scrollOffset < 0) {
                        scrollToAttachments();
                    } else if (scrollOffset >= 0) {
                        scrollToAttachment = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll event, so the count appears and disappears as the
                // grid moves in and out of view.
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer.getFileGridView())));
            }
        });
        // 延迟一秒后刷新附件数的显示
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer.getFileGridView())));
            }
        }, 1000);
    }

    /**
     * 点击后显示接收状态对话框
     */
    protected void bindReceiptDialog(View receiptLayout, final ArrayList<UserMeta> receiptedList, final ArrayList<UserMeta> unReceiptList) {
        receiptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and then reused. Each time it opens, it gets the two
                // lists captured when this listener was bound. A click while it is already showing
                // does nothing.
                if (receiptDialog == null) {
                    receiptDialog = new ReceiptDialog(ARADetailActivity.this);
                    receiptDialog.setData(receiptedList, unReceiptList);
                    receiptDialog.show();
                } else if (!receiptDialog.isShowing()) {
                    receiptDialog.setData(receiptedList, unReceiptList);
                    receiptDialog.show();
                }
            }
        });
    }

    /**
     * 已读 未读的显示
     */
    protected void setReceiptStatusText(TextView receiptContentView, ArrayList<String> readed, ArrayList<String> unread) {
        String string;
        // 已读人数 等于 整个人数 显示全部已读
        if (readed.size() == (readed.size() + unread.size())) {
            string = String.format(getString(R.string.all_readed), String.valueOf(readed.size() + unread.size()));
        } else {
            string = String.format(getString(R.string.receiptstatus), String.valueOf(unread.size()), String.valueOf(readed.size() + unread.size()));
        }
        receiptContentView.setText(string);
    }
}
