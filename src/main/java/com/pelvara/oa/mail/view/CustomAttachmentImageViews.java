/*
 * Lays out a received mail's attachments as fixed-size tiles in horizontal rows. When the current
 * row lacks room, a new row opens with a 10 px top margin, and each tile is tagged with its
 * running position. Picture and document tiles are inflated per attachment and given the account,
 * click listener and the shared attachmentCallBack before their data is set. That callback relays
 * each download start or stop to every tile's response callback, and also to one optional document
 * callback when the cascade flag is set. initView creates the first row from onFinishInflate.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.utils.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomAttachmentImageViews extends LinearLayout {

    /**
     * Width a row may fill: the screen width less the inbox content padding, unless changed
     * through setLineWidth.
     */
    private int lineWidth;

    public Context mContext;

    private LinearLayout lastLinearLayout;

    /**
     * Width already used in the current row, counting tile size plus its spacing for each tile.
     */
    private int currLineWidth = 0;

    /**
     * Position tag for the next tile; it counts up per added tile and returns to 0 in
     * removeAllItems.
     */
    private int position = 0;

    private IFAttachmentItemClickListener listener;

    private MailAttachmentInfo info;

    /**
     * Attachments added so far. The list is created lazily, and addItem uses it to skip
     * duplicates.
     */
    private List<MailAttachmentInfo> infos;

    private MessagingListener mListener;

    public String accountuuid;

    /**
     * Optional receiver of relayed events; it is called only when an event asks for child
     * attachments to follow.
     */
    IAttachmentStateChangeCallBack  documentAttachmentCallBack = null;

    /**
     * Response callbacks of every added tile, notified of each relayed event in the order the
     * tiles were added.
     */
    List<IAttachmentStateChangeCallBack> childAttacgnetResponseCallBack = new LinkedList<IAttachmentStateChangeCallBack>();

    /**
     * Relay handed to every tile. A start or stop reported here fans out to all tiles.
     */
    IAttachmentStateChangeCallBack attachmentCallBack = new IAttachmentStateChangeCallBack() {

        @Override
        public void onAttachmentStopDownload(boolean willStopChildAttachment) {
            for( IAttachmentStateChangeCallBack iAttachmentStateChangeCallBack : childAttacgnetResponseCallBack ){
                iAttachmentStateChangeCallBack.onAttachmentStopDownload(willStopChildAttachment);
            }
            // Only a cascading stop reaches the document callback, and it is passed false in place
            // of the original true.
            if(documentAttachmentCallBack != null && willStopChildAttachment){
                documentAttachmentCallBack.onAttachmentStopDownload(false);
            }
        }

        @Override
        public void onAttachmentStartDownload(MailAttachmentInfo info,
                boolean willStartChildAttachment) {
            for( IAttachmentStateChangeCallBack iAttachmentStateChangeCallBack : childAttacgnetResponseCallBack ){
                iAttachmentStateChangeCallBack.onAttachmentStartDownload(info ,willStartChildAttachment);
            }
            if(documentAttachmentCallBack != null  && willStartChildAttachment){
                documentAttachmentCallBack.onAttachmentStartDownload(info ,false );
            }
        }
    };

    public CustomAttachmentImageViews(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomAttachmentImageViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Row setup waits for XML inflation. An instance built in code never gets this call, and
     * receives its first row only from removeAllItems.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        lastLinearLayout = newSubLinearLayout(0);
        currLineWidth = 0;
        lineWidth = GlobalField.screenWidth - (int) getResources().getDimension(R.dimen.inbox_content_padding);
        this.addView(lastLinearLayout);
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Only tiles added afterwards use the new width; rows already built are not reflowed.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Builds a horizontal, vertically centred, full-width row with the given top margin; the
     * caller attaches it.
     */
    private LinearLayout newSubLinearLayout(int margin) {

        LinearLayout linearLayout = new LinearLayout(PelvaraOAApplication.getInstance());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return linearLayout;
    }

    /**
     * Adds a square tile of the default attachment size with 10 px margins and registers its
     * response callback with the relay. The width check counts size plus 10: with a 1000 px line
     * and 200 px tiles, four tiles use 840 px, 160 < 210 leaves no room, and the fifth opens a new
     * row.
     */
    public void addBitmapItem(MailAttachmentInfoSet mailAttachmentInfoSet, MailAttachmentInfo infomes) {
        if (infos == null) {
            infos = new ArrayList<MailAttachmentInfo>();
        }
        // Unlike addItem, this method makes no duplicate check.
        info = infomes;

        infos.add(info);

        AttachmentManagementImageView attachmentView = (AttachmentManagementImageView) View.inflate(mContext,
                R.layout.smart_sdk_chat_content_img_item,
                null);
        attachmentView.accountuuid = accountuuid;
        attachmentView.setMessagingListener(mListener);
        attachmentView.setListener(listener);
        attachmentView.setAttachemntStateChangeCallback(attachmentCallBack);
        attachmentView.setData(mailAttachmentInfoSet, info);

        int imageWidth = GlobalField.DEFAULT_ATTACHMENT_IMG_WIDTH;
        int imageHeight = GlobalField.DEFAULT_ATTACHMENT_IMG_WIDTH;

        // Registered before placement, so the tile receives relayed events from then on.
        childAttacgnetResponseCallBack.add(attachmentView.getAttachmentResponseCallBack());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);
        params.setMargins(10, 10, 10, 10);
        attachmentView.setLayoutParams(params);
        // An empty row always accepts the tile, even one wider than the line.
        if(lastLinearLayout.getChildCount() == 0 || lineWidth - currLineWidth >= imageWidth + 10) {
            attachmentView.setTag(Integer.valueOf(position));
            lastLinearLayout.addView(attachmentView);
            position++;
            currLineWidth += (imageWidth + 10);
        } else {
            // Later rows get a 10 px top margin; the first row, from initView or removeAllItems,
            // has none.
            lastLinearLayout = newSubLinearLayout(10);
            attachmentView.setTag(Integer.valueOf(position));
            lastLinearLayout.addView(attachmentView);
            position++;
            this.addView(lastLinearLayout);
            currLineWidth = imageWidth + 10;
        }
    }

    /**
     * Clears all rows, the attachment list, the position counter and the registered tile
     * callbacks, then starts a new empty first row; the document callback is kept.
     */
    public void removeAllItems() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            ((LinearLayout) getChildAt(i)).removeAllViews();
        }
        this.removeAllViews();
        if (infos != null) {
            infos.clear();
        }
        lastLinearLayout = newSubLinearLayout(0);
        currLineWidth = 0;
        position = 0;
        this.addView(lastLinearLayout);
        childAttacgnetResponseCallBack.clear();
    }

    /**
     * Adds one attachment tile, choosing a picture or document view by file extension, and returns
     * it. An attachment equal to one already added returns null with no change. Spacing is a right
     * margin equal to padding: with a 1000 px line, 180 px tiles and 20 px padding, five tiles
     * fill exactly 1000 px and the sixth starts a new row.
     */
    public View addItem(MailAttachmentInfoSet mailAttachmentInfoSet, MailAttachmentInfo infomes) {
        View attachmentView = null;
        if (infos == null) {
            infos = new ArrayList<MailAttachmentInfo>();
        }
        // Equality here is decided by MailAttachmentInfo.equals through List.contains.
        if (infos.contains(infomes)) {
            return null;
        }
        info = infomes;
        String attachmentExtension = Util.getAttachmentExtension(info.name);
        infos.add(info);
        int padding = (int) getContext().getResources().getDimension(R.dimen.inbox_attachment_preview_photo_padding);
        int widthHeight = (int) getContext().getResources().getDimension(R.dimen.attachment_width_height);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);

        ((LinearLayout.LayoutParams) layoutParams).rightMargin = padding;
        // Both branches give the tile the same listener, relay and account, and size its progress
        // bar to the tile size.
        if (Util.isAttachmentPic(attachmentExtension)) {
            attachmentView = View.inflate(mContext,
                    R.layout.attachment_picture_item_view, null);
            ((InboxAttachmentImageView) attachmentView).setListener(listener);
            ((InboxAttachmentImageView) attachmentView).setAttachemntStateChangeCallback(attachmentCallBack);
            ((InboxAttachmentImageView) attachmentView).accountuuid = accountuuid;
            ((InboxAttachmentImageView) attachmentView).setData(mailAttachmentInfoSet, info);
            ((InboxAttachmentImageView) attachmentView).setProgressBarSize(widthHeight);
            childAttacgnetResponseCallBack
                    .add(((InboxAttachmentImageView) attachmentView).getAttachmentResponseCallBack());
        } else {
            attachmentView = View.inflate(PelvaraOAApplication.getInstance(),
                    R.layout.attachment_document_item_view, null);
            ((InboxAttachmentDocumentItemView) attachmentView).accountuuid = accountuuid;
            ((InboxAttachmentDocumentItemView) attachmentView).setListener(listener);
            ((InboxAttachmentDocumentItemView) attachmentView).setAttachemntStateChangeCallback(attachmentCallBack);
            ((InboxAttachmentDocumentItemView) attachmentView).setData(info);
            ((InboxAttachmentDocumentItemView) attachmentView).setProgressBarSize(widthHeight);
            childAttacgnetResponseCallBack
                    .add(((InboxAttachmentDocumentItemView) attachmentView).getAttachmentResponseCallBack());
        }

        // The check counts size plus padding, matching the right margin each tile carries.
        if(lastLinearLayout.getChildCount() == 0 || lineWidth - currLineWidth >= widthHeight + padding) {
            attachmentView.setTag(Integer.valueOf(position));
            lastLinearLayout.addView(attachmentView, (LinearLayout.LayoutParams) layoutParams);
            position++;
            currLineWidth += (padding + widthHeight);
        } else {
            lastLinearLayout = newSubLinearLayout(10);
            attachmentView.setTag(Integer.valueOf(position));
            lastLinearLayout.addView(attachmentView, (LinearLayout.LayoutParams) layoutParams);
            position++;
            currLineWidth = padding + widthHeight;
            this.addView(lastLinearLayout);
        }
        return attachmentView;
    }

    public IFAttachmentItemClickListener getListener() {
        return listener;
    }

    public void setListener(IFAttachmentItemClickListener listener) {
        this.listener = listener;
    }

    public MessagingListener getMessagingListener() {
        return mListener;
    }

    public void setMessagingListener(MessagingListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Sets the single receiver for cascading events; a later call replaces it.
     */
    public void setDocumentAttachemntStateChangeCallback(
            IAttachmentStateChangeCallBack documentAttachmentCallBack) {
        this.documentAttachmentCallBack = documentAttachmentCallBack;
    }

    /**
     * Lets other views feed start or stop events into the same relay the tiles use.
     */
    public IAttachmentStateChangeCallBack getAttachemntStateChangeCallback() {
        return attachmentCallBack;
    }

}
