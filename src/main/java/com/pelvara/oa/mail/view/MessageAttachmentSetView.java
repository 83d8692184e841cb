/*
 * Splits one message's attachments into a picture area (layoutPics) and a vertical list of
 * inflated document rows, and relays download start and stop events among them. After inflation,
 * `initView` connects the picture area to the shared `documentAttachmentCallBack`. Each document
 * row added later also gets that callback, so any row or the picture area can report a download
 * through one relay. That relay fans the event out to every registered document row. `setData`
 * only appends items, so call `removeAllViewItems` before loading another message.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.utils.Util;

import java.util.LinkedList;
import java.util.List;

public class MessageAttachmentSetView extends LinearLayout {
    private LinearLayout layoutDocuments;
    private CustomAttachmentImageViews layoutPics;
    /**
     * Passed to the picture area right away in `setListener`, and again to the picture area and
     * each new document row as items are added.
     */
    private IFAttachmentItemClickListener listener;
    private MessagingListener mListener;
    public String accountuuid;
    IAttachmentStateChangeCallBack customAttchmentImageViewCallback = null;
    /**
     * Holds the response callback of every document row added since the last `removeAllViewItems`,
     * in the order the rows were added.
     */
    List<IAttachmentStateChangeCallBack> childAttacgnetResponseCallBack = new LinkedList<IAttachmentStateChangeCallBack>();
    /**
     * Shared relay given to the picture area and to every document row; whichever of them reports
     * a download, all document rows hear it.
     */
    private IAttachmentStateChangeCallBack documentAttachmentCallBack = new IAttachmentStateChangeCallBack() {
        @Override
        public void onAttachmentStopDownload(boolean isChild) {
            for (IAttachmentStateChangeCallBack callback : childAttacgnetResponseCallBack) {
                callback.onAttachmentStopDownload(isChild);
            }
            if (customAttchmentImageViewCallback != null) {
                // Only events flagged as coming from a child reach the picture area, and they
                // arrive there with the flag set to false.
                if (isChild) {
                    customAttchmentImageViewCallback.onAttachmentStopDownload(false);
                }
            }
        }

        @Override
        public void onAttachmentStartDownload(MailAttachmentInfo info, boolean isChild) {
            for (IAttachmentStateChangeCallBack callback : childAttacgnetResponseCallBack) {
                callback.onAttachmentStartDownload(info, isChild);
            }
            if (customAttchmentImageViewCallback != null) {
                if (isChild) {
                    customAttchmentImageViewCallback.onAttachmentStartDownload(info, false);
                }
            }
        }
    };

    public MessageAttachmentSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children exist, because `initView` looks them up by id; `setListener`
        // and `addItem` dereference `layoutPics` and need this to have run first.
        initView();
    }

    private void initView() {
        layoutPics = findViewById(R.id.layout_pics);
        // Takes the picture area's own callback for the relay, then hands the relay back to it, so
        // the picture area and this view report to each other.
        customAttchmentImageViewCallback = layoutPics.getAttachemntStateChangeCallback();
        layoutPics.setDocumentAttachemntStateChangeCallback(documentAttachmentCallBack);
        layoutDocuments = findViewById(R.id.layout_documents);
    }

    /**
     * Appends one view per attachment without clearing the current ones; set the account id and
     * listeners before calling, since `addItem` copies them into each new view.
     */
    public void setData(MailAttachmentInfoSet info) {
        for (MailAttachmentInfo item : info.attachmentInfos) {
            addItem(info, item);
        }
    }

    private void addItem(MailAttachmentInfoSet messageInfo, MailAttachmentInfo attachmentInfo) {
        // Attachments with a null or empty name are skipped and get no view.
        if (!StringUtils.isNullOrEmpty(attachmentInfo.name)) {
            // The extension is the text after the last dot, e.g. "photo.JPG" gives "JPG"; with no
            // dot `index` is -1, so the whole name is tested.
            int index = attachmentInfo.name.lastIndexOf(".");
            if (Util.isAttachmentPic(attachmentInfo.name.substring(index + 1))) {
                // The picture area takes the current account id and listeners at each add, so
                // later changes reach it only through the next added picture or `setListener`.
                layoutPics.accountuuid = accountuuid;
                layoutPics.setMessagingListener(mListener);
                layoutPics.setListener(listener);
                layoutPics.addBitmapItem(messageInfo, attachmentInfo);
            } else {
                addDocumentItem(attachmentInfo);
            }
        }
    }

    private void addDocumentItem(MailAttachmentInfo attachmentInfo) {
        // Inflated with no parent, so the row gets its size from the `LayoutParams` built below
        // when it is added to `layoutDocuments`.
        InboxAttachmentDocumentItemView view = (InboxAttachmentDocumentItemView) View.inflate(PelvaraOAApplication.getContext(), R.layout.view_message_item_documents,
                null);
        // Registering the row's callback lets the relay notify this row when any other attachment
        // starts or stops downloading.
        childAttacgnetResponseCallBack.add(view.getAttachmentResponseCallBack());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A layout margin is in pixels, so the gap between rows varies with screen density.
        params.topMargin = 10;
        view.accountuuid = accountuuid;
        view.setListener(listener);
        view.setMessagingListener(mListener);
        view.setAttachemntStateChangeCallback(documentAttachmentCallBack);
        view.setData(attachmentInfo);
        layoutDocuments.addView(view, params);
    }

    public IFAttachmentItemClickListener getListener() {
        return listener;
    }

    public void setListener(IFAttachmentItemClickListener listener) {
        this.listener = listener;
        layoutPics.setListener(listener);
    }

    public MessagingListener getMessagingListener() {
        return mListener;
    }

    public void setMessagingListener(MessagingListener mListener) {
        // Unlike `setListener`, this does not update views already added; only attachments added
        // afterwards get the new listener.
        this.mListener = mListener;
    }

    public void removeAllViewItems() {
        layoutDocuments.removeAllViews();
        layoutPics.removeAllItems();
        // Dropping the callbacks along with the rows keeps the relay from notifying rows that are
        // no longer shown.
        childAttacgnetResponseCallBack.clear();
    }
}
