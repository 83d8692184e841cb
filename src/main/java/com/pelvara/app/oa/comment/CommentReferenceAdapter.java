/*
 * Lays out one quoted comment as grid rows: a name/time header, the text, image thumbnails, file
 * attachments and a toggle row. The items list holds (view type, payload) pairs and is rebuilt
 * whenever the measured line count or the display mode changes. View types 1, 2, 4, 8 and 16
 * select the holder and layout, and the span lookup reads the same list to size cells. The first
 * bind of the text row posts a measurement of its line count. After that, the full layout is
 * built, with sizeTable capping how many images and attachments show while collapsed.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论引用Adapter
 */
public class CommentReferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private static final String TAG = CommentReferenceAdapter.class.getSimpleName();
    private static final int MODE_COLLAPSE = 0;
    private static final int MODE_EXPAND = 1;
    private Context context;
    private Comment comment;
    /**
     * Line count of the text at the view's width, where -1 means not yet measured. In that state
     * only the header and text rows exist. It is set to 0 at construction when the text is empty,
     * so no measurement is ever posted.
     */
    private int contentLines = -1;
    /**
     * Starts collapsed and is changed only by toggleDisplayMode.
     */
    private int displayMode = MODE_COLLAPSE;
    /**
     * Shared by the header, text and attachment rows. It forwards taps to nonClickListener with
     * this comment, so those rows never toggle the mode.
     */
    private View.OnClickListener expandClickListener;
    /**
     * The first value of each pair is the view type and the second is the payload: the name, the
     * text, an image entry, a CommonFileModel or the toggle label. The list is cleared and
     * refilled in place, so anyone holding it through getItems sees every rebuild.
     */
    private List<Pair<Integer, Object>> items;
    private OnItemNonClickEventListener nonClickListener;

    @Override
    public int getItemCount() {
        PelvaraLog.debug(TAG, "item size: %d", CollectionUtils.size(items));
        return CollectionUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the first value of the pair: 1, 2, 4, 8 or 16.
        return items.get(position).first;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to exactly one row layout and holder class, and onBindViewHolder
        // casts on the same values.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_name_time, parent, false);
            return new NameTimeViewHolder(rootView);
        }
        if (viewType == 2) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_content, parent, false);
            return new ContentViewHolder(rootView);
        }
        if (viewType == 4) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_image, parent, false);
            return new ImageViewHolder(rootView);
        }
        if (viewType == 8) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_attachment, parent, false);
            return new AttachmentViewHolder(rootView);
        }
        if (viewType == 16) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.comment_item_reference_view_all, parent, false);
            return new ViewAllViewHolder(rootView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        PelvaraLog.info(TAG, "pos: %d", position);
        int type = getItemViewType(position);
        Pair<Integer, Object> pair;
        switch (type) {
            case 1:
                NameTimeViewHolder nameTimeViewHolder = (NameTimeViewHolder) holder;
                nameTimeViewHolder.nameView.setText(UserMetaUtils.getDisplayName(comment.createdByIdInfo));
                nameTimeViewHolder.timeView.setText(DateUtils.formatDate(comment.createdAt));
                nameTimeViewHolder.itemView.setOnClickListener(expandClickListener);
                break;
            case 2:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                TextView textView = contentViewHolder.contentView;
                // Only an unmeasured text row posts the measurement. Posting defers it until the
                // TextView has been laid out and has a width. Once the runnable sets contentLines,
                // later binds skip this step.
                if (contentLines < 0) {
                    textView.post(new MeasureTextViewLinesRunnable(textView));
                }
                // Collapsed mode caps the text at two lines with an end ellipsis. This matches the
                // more-than-2-lines rule in rebuildItems that adds the toggle row.
                if (displayMode == MODE_COLLAPSE) {
                    contentViewHolder.contentView.setMaxLines(2);
                    // 要同时设置end属性
                    contentViewHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    // Integer.MAX_VALUE lifts the two-line limit set in collapsed mode.
                    contentViewHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                }
                // Passes the text, the user and group mention info and the reply colour to
                // AtUtils, which fills the view.
                AtUtils.showUserMetaText(context, contentViewHolder.contentView, context.getResources().getColor(R.color.replay_to_color),
                        comment.content, comment.atUserInfo, comment.atGroupInfo);
                contentViewHolder.itemView.setOnClickListener(expandClickListener);
                break;
            case 4:
                // The payload here is one entry of comment.attachments.
                final Pair<Integer, Object> imagePair = items.get(position);
                final SimpleDraweeView sdv = ((ImageViewHolder) holder).imageView;
                Uri uri = Uri.parse(ImageUtil.getImageUrl(imagePair.second.toString(),
                        ImageUtil.ImageType.IAMGAE_SMALL));
                // Thumbnails are decoded at about 13.3% of screen width per side. For example, on
                // a 1080 px wide screen, 1080 × 0.133 = 143.64, which is cast to 143 px.
                int px = (int) (Utils.getScreenWidth(context) * 0.133);
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                requestBuilder.setResizeOptions(new ResizeOptions(px, px));
                ImageRequest imageRequest = requestBuilder.build();
                PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder =
                        Fresco.newDraweeControllerBuilder()
                        .setOldController(sdv.getController());
                pipelineDraweeControllerBuilder.setImageRequest(imageRequest);
                PipelineDraweeController draweeController =
                        (PipelineDraweeController) pipelineDraweeControllerBuilder.build();
                sdv.setController(draweeController);
                sdv.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The preview opens on the comment's full image list at the tapped entry.
                        // indexOf finds the first equal entry, so duplicate entries open at the
                        // first copy.
                        List<String> urls = new ArrayList<String>(comment.attachments);
                        ScanImagesActivity.ActionForPreview(context, urls, urls.indexOf(imagePair.second.toString()));
                    }
                });
                break;
            case 8:
                pair = items.get(position);
                AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
                // Attachment rows carry the file model, and only its name is shown.
                CommonFileModel fileModel = (CommonFileModel) pair.second;
                attachmentViewHolder.attachmentView.setText(fileModel.name);
                attachmentViewHolder.itemView.setOnClickListener(expandClickListener);
                break;
            case 16:
                pair = items.get(position);
                ViewAllViewHolder viewAllViewHolder = (ViewAllViewHolder) holder;
                // The label comes from the pair, so it reads 查看全部 when collapsed and 收起 when
                // expanded. This row is the only one whose click goes to this adapter's onClick.
                viewAllViewHolder.displayAllView.setText(pair.second.toString());
                viewAllViewHolder.displayAllView.setOnClickListener(this);
                break;
        }
    }

    /**
     * init runs in the constructor, so getItems returns a filled list right after construction.
     */
    public CommentReferenceAdapter(Context context, Comment comment) {
        this.context = context;
        this.comment = comment;
        expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nonClickListener != null) {
                    nonClickListener.onItemNonClick(v, CommentReferenceAdapter.this.comment);
                }
            }
        };
        init();
    }

    /**
     * Flips the mode, rebuilds items and redraws all rows. Any value other than the two modes is
     * logged and reset to collapsed.
     */
    private synchronized void toggleDisplayMode() {
        if (displayMode == MODE_COLLAPSE) {
            displayMode = MODE_EXPAND;
        } else if (displayMode == MODE_EXPAND) {
            displayMode = MODE_COLLAPSE;
        } else {
            PelvaraLog.error(TAG, "display mode can only be set to MODE_EXPAND or MODE_COLLAPSE. Please check your parameter");
            displayMode = MODE_COLLAPSE;
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Empty text is marked as zero lines, so rebuildItems builds the full layout at once without
     * waiting for a measurement. Both branches then rebuild.
     */
    private void init() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (TextUtils.isEmpty(comment.content)) {
            contentLines = 0;
            rebuildItems();
        } else {
            rebuildItems();
        }
    }

    /**
     * Works in two phases. Before measurement it adds only the header and text rows. After
     * measurement it adds the header, the text if present, the capped or full image and attachment
     * rows, and possibly a toggle row.
     */
    private void rebuildItems() {
        if (contentLines < 0) {
            items.clear();
            items.add(Pair.create(1, UserMetaUtils.getDisplayName(this.comment.createdByIdInfo)));
            items.add(Pair.create(2, this.comment.content));
         } else {
            items.clear();
            items.add(Pair.create(1, UserMetaUtils.getDisplayName(this.comment.createdByIdInfo)));
            // Each count is reduced to a slot of 0, 1 or 2. Lines map as 0, 1–2, more than 2;
            // images as 0, 1–5, more than 5; attachments as 0, 1–2, more than 2. For example, 3
            // lines, 7 images and 1 attachment give indices [2][2][1].
            int contentSlot = contentLines == 0 ? 0 : (contentLines > 2 ? 2 : 1);
            int imgSlot = CollectionUtils.size(comment.attachments) == 0 ?
                    0 : (CollectionUtils.size(comment.attachments) > 5 ? 2 : 1);
            int attSlot = CollectionUtils.size(comment.newAttachments) == 0 ?
                    0 : (CollectionUtils.size(comment.newAttachments) > 2 ? 2 : 1);
            // The looked-up value packs the collapsed image cap in bits 4–7 and the attachment cap
            // in bits 0–3. For example, a value of 0x12 would give imgSize 1 and attSize 2.
            int slot = sizeTable[contentSlot][imgSlot][attSlot];
            int imgSize = (slot & 0xf0) >> 4;
            int attSize = slot & 0xf;
            boolean hasContent = !TextUtils.isEmpty(comment.content);
            int imgCount, attCount;
            // Expanded mode shows every image and attachment. Collapsed mode shows at most the
            // caps, and never more entries than exist.
            if (displayMode == MODE_EXPAND) {
                imgCount = CollectionUtils.size(comment.attachments);
                attCount = CollectionUtils.size(comment.newAttachments);
            } else {
                imgCount = Math.min(imgSize, CollectionUtils.size(comment.attachments));
                attCount = Math.min(attSize, CollectionUtils.size(comment.newAttachments));
            }
            // This checks the text itself, so empty text adds no text row.
            if (hasContent) {
                items.add(Pair.create(2, comment.content));
            }
            for (int i = 0; i < imgCount; i++) {
                items.add(Pair.create(4, comment.attachments.get(i)));
            }
            for (int i = 0; i < attCount; i++) {
                items.add(Pair.create(8, comment.newAttachments.get(i)));
            }
            // The toggle row appears only when something can be hidden: more than 2 lines, more
            // than 5 images or more than 2 attachments. It is always the last item, with its label
            // chosen by the mode.
            if (contentLines > 2 || CollectionUtils.size(comment.attachments) > 5 || CollectionUtils.size(comment.newAttachments) > 2) {
                Pair<Integer, Object> last = items.get(items.size() - 1);
                if (last.first == 16) {
                    items.remove(last);
                }
                if (displayMode == MODE_COLLAPSE) {
                    items.add(Pair.create(16, "查看全部"));
                } else {
                    items.add(Pair.create(16, "收起"));
                }
            }
        }
    }

    /**
     * Returns the live list, which stays the same object across rebuilds, so a span lookup built
     * from it keeps matching positions.
     */
    public List<Pair<Integer, Object>> getItems() {
        return items;
    }

    /**
     * Lays the text out in a StaticLayout using the TextView's paint and current width, and takes
     * the resulting line count. It stores that in contentLines, rebuilds items and notifies. It
     * runs through post, so it measures after the view has been laid out.
     */
    private class MeasureTextViewLinesRunnable implements Runnable {

        private TextView textView;

        MeasureTextViewLinesRunnable(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            TextPaint paint = textView.getPaint();
            StaticLayout staticLayout;
            staticLayout = new StaticLayout(comment.content, paint, textView.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int lines = staticLayout.getLineCount();
            PelvaraLog.debug(TAG, "static layout: %d", lines);
            contentLines = lines;
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    private static class NameTimeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;

        NameTimeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_comment_ref_name);
            timeView = itemView.findViewById(R.id.tv_comment_ref_time);
        }
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        ContentViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_comment_ref_content);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sdv_comment_ref_image);
        }
    }

    private static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        TextView attachmentView;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            attachmentView = itemView.findViewById(R.id.tv_comment_ref_attachment);
        }
    }

    private static class ViewAllViewHolder extends RecyclerView.ViewHolder {

        TextView displayAllView;

        ViewAllViewHolder(View itemView) {
            super(itemView);
            displayAllView = itemView.findViewById(R.id.tv_comment_ref_display_all);
        }
    }

    /**
     * Only the toggle row registers this adapter as its click listener, so this runs just for taps
     * on that row.
     */
    @Override
    public void onClick(View v) {
        toggleDisplayMode();
    }

    public void setOnItemNonClickEventListener(OnItemNonClickEventListener listener) {
        this.nonClickListener = listener;
    }

    /**
     * Receives taps on the header, text and attachment rows together with the comment shown.
     */
    public interface OnItemNonClickEventListener {
        void onItemNonClick(View view, Comment comment);
    }

    // 下标依次为行数、图片数、附件数的档位；值按十六进制位表示行数、图片数、附件数，折叠时只用后两位
    private static final int[][][] sizeTable = {
            {{0, 15, 2}, {240, 255, 241}, {80, 80, 80}},
            {{3840, 3855, 3842}, {4080, 4095, 4080}, {3920, 3920, 3920}},
            {{512, 513, 512}, {512, 512, 512}, {512, 512, 512}},
    };
}
