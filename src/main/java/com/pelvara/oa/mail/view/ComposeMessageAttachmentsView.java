/*
 * Builds the compose screen's attachment area. Image attachments become fixed-width tiles in
 * horizontal row layouts, and a new row opens when the current one has no room. File attachments
 * are added below as full-width document cards. itemList and docViewList hold the tiles and cards
 * in display order, while lastLinearLayout and currLineWidth track the row being filled. Removing
 * a tile rebuilds the rows from itemList and then re-appends the listed cards, so after a removal
 * the cards follow the image rows. Taps and deletions reach the listener with the attachment Uri
 * taken from each view's tag.
 */
package com.pelvara.oa.mail.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.SizeFormatter;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.TextPaintWrapper;
import com.pelvara.oa.mail.utils.ThemeModeManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComposeMessageAttachmentsView extends LinearLayout {

    /**
     * Width a row may fill. It is set to the full screen width each time a tile is added, and
     * reAddAllItem reuses the last value set.
     */
    private int lineWidth;

    /**
     * Side margin of the compose screen in pixels; it is counted twice when the width is divided
     * into three tile columns.
     */
    private int HORIZONAL_MARGIN;

    /**
     * Gap in pixels left of every tile except the first in a row, and below every tile.
     */
    private int IMAGE_GAP;

    /**
     * Row being filled; new tiles go here until the width check opens a new row.
     */
    private LinearLayout lastLinearLayout;

    /**
     * Image tiles in display order; reAddAllItem rebuilds the rows from this list.
     */
    private List<View> itemList = new ArrayList<View>();

    /**
     * Document cards, kept apart from the rows so removeItem can append them again after
     * rebuilding.
     */
    private List<View> docViewList = new ArrayList<View>();

    private LocalImageLoadTask imageLoader;

    /**
     * Width used so far in the current row, counting each tile's width plus IMAGE_GAP.
     */
    private int currLineWidth = 0;

    IFAttachmentItemClickListener listener;

    /**
     * Index of the newest row. It starts at -1, so the first row made in init is numbered 0, and
     * rows carry their index as a tag.
     */
    private int lineLayoutIndex = -1;

    public ComposeMessageAttachmentsView(Context context) {
        super(context);
        init();
    }

    public ComposeMessageAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates the first empty row so addItem and addBitmapItem always have a row to append to,
     * reads the gap and margin sizes, and prepares the shared local image loader.
     */
    private void init() {
        lastLinearLayout = this.newSubLinearLayout();

        currLineWidth = 0;

        IMAGE_GAP = (int) getResources().getDimension(R.dimen.compose_message_attach_img_gap);


        HORIZONAL_MARGIN = (int) getResources().getDimension(R.dimen.compose_message_margin);

        this.addView(lastLinearLayout);
        imageLoader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getInstance());
        imageLoader.prepare();
    }

    /**
     * Builds a horizontal, vertically centred row that fills the parent's width. Each call also
     * advances lineLayoutIndex, and the caller must attach the row itself.
     */
    private LinearLayout newSubLinearLayout() {

        LinearLayout linearLayout = new LinearLayout(PelvaraOAApplication.getInstance());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        lineLayoutIndex++;
        return linearLayout;
    }

    /**
     * Places a caller-built tile into the current row or a new one. Tile width is a third of the
     * screen after both margins and two gaps: with a 1080 px screen, a 30 px margin and a 15 px
     * gap, (1080 - 60 - 30) / 3 = 330, so each tile uses 345 px of the row.
     */
    public void addItem(final View view) {
        lineWidth = GlobalField.screenWidth;
        int imageWidth = (GlobalField.screenWidth - HORIZONAL_MARGIN * 2 - IMAGE_GAP * 2) / 3;

        getResources().getDimension(
                R.dimen.attach_img_spliter_text_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = IMAGE_GAP;
        params.bottomMargin = IMAGE_GAP;
        params.width = imageWidth;
        // An empty row takes the tile with no left margin, so the first tile sits flush with the
        // row start.
        if (lastLinearLayout.getChildCount() == 0) {
            params.leftMargin = 0;
            lastLinearLayout.addView(view, params);
            currLineWidth += (imageWidth + IMAGE_GAP);
        } else if (lineWidth - currLineWidth < imageWidth + IMAGE_GAP) {
            // Here the room left is smaller than tile plus gap. Continuing the example, three
            // tiles bring currLineWidth to 1035 and 1080 - 1035 = 45 < 345, so the fourth tile
            // starts a new row and the count restarts at one tile.
            params.leftMargin = 0;
            lastLinearLayout = newSubLinearLayout();
            lastLinearLayout.addView(view, params);
            this.addView(lastLinearLayout);
            currLineWidth = imageWidth + IMAGE_GAP;
        } else {
            // Room remains, so the tile follows the previous one with a gap on its left.
            params.leftMargin = IMAGE_GAP;
            lastLinearLayout.addView(view, params);
            currLineWidth += (imageWidth + IMAGE_GAP);
        }
        // Tags the row with its index; only the row that received the tile is tagged again.
        lastLinearLayout.setTag(Integer.valueOf(lineLayoutIndex));
        itemList.add(view);
    }

    /**
     * Inflates an image tile for the picture at path and shows its thumbnail from uri. The tile is
     * named and sized from the file, tap and delete are wired to the listener, and the tile is
     * then placed with the same row logic as addItem.
     */
    public void addBitmapItem(final String path, final Uri uri) {

        final View view = View.inflate(getContext(), R.layout.compose_attach_img, null);

        ImageView img = view.findViewById(R.id.compose_document_attachment_img);

        TextView textTv = view.findViewById(R.id.compose_document_attachment_name);

        TextView sizeView = view.findViewById(R.id.compose_document_attachment_size);

        // Background and text colours are resolved through the theme mode, so the tile follows day
        // or night styling.
        view.findViewById(R.id.compose_document_attachment_body).setBackgroundColor(
                PelvaraOAApplication.getInstance().getResources().getColor(
                GlobalField.themeMode.getId(R.color.background_gray_f5f5f5)));
        textTv.setTextColor(PelvaraOAApplication.getInstance().getResources().getColor(
                GlobalField.themeMode.getId(R.color.text_color_9a9a9a)));
        sizeView.setTextColor(PelvaraOAApplication.getInstance().getResources().getColor(
                GlobalField.themeMode.getId(R.color.text_color_9a9a9a)));

        // Asks the shared loader to show the image for this Uri string in img, passing the 50dp
        // dimension as the size.
        imageLoader.displayImage(uri.toString(), img, (int) getResources().getDimension(
                R.dimen.size_50dp), false, false);
        // Night mode dims the thumbnail to alpha 155 of 255; day mode restores full opacity.
        if (GlobalField.themeMode == ThemeModeManage.ThemeMode.NIGHT) {
            img.getDrawable().setAlpha(155);
        } else {
            img.getDrawable().setAlpha(255);
        }
        // Name and size come from the file on disk at path, not from the Uri.
        File imgFile = new File(path);

        textTv.setText(imgFile.getName());
        sizeView
                .setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), imgFile.length()));

        ImageView deleteView = view.findViewById(R.id.compose_document_attachment_delete_view);
        deleteView.setImageResource(GlobalField.themeMode.getId(R.drawable.showpic_icon_cross));

        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tile is removed and the rows reflowed before the listener is told, so the
                // listener sees the view already gone.
                removeItem(view);
                if (listener != null) {
                    // The Uri is the one stored as the tile's tag when it was placed.
                    listener.onDeleteAttachment((Uri) view.getTag());
                }
            }
        });


        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAttachment((Uri) view.getTag());
                }
            }
        });

        // Same width and placement rules as addItem; the worked numbers there apply here too.
        lineWidth = GlobalField.screenWidth;
        int imageWidth = (GlobalField.screenWidth - HORIZONAL_MARGIN * 2 - IMAGE_GAP * 2) / 3;

        getResources().getDimension(
                R.dimen.attach_img_spliter_text_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = IMAGE_GAP;
        params.bottomMargin = IMAGE_GAP;
        params.width = imageWidth;
        if (lastLinearLayout.getChildCount() == 0) {
            params.leftMargin = 0;
            lastLinearLayout.addView(view, params);
            currLineWidth += (imageWidth + IMAGE_GAP);
        } else if (lineWidth - currLineWidth < imageWidth + IMAGE_GAP) {
            params.leftMargin = 0;
            lastLinearLayout = newSubLinearLayout();
            lastLinearLayout.addView(view, params);
            this.addView(lastLinearLayout);
            currLineWidth = imageWidth + IMAGE_GAP;
        } else {
            params.leftMargin = IMAGE_GAP;
            lastLinearLayout.addView(view, params);
            currLineWidth += (imageWidth + IMAGE_GAP);
        }
        lastLinearLayout.setTag(Integer.valueOf(lineLayoutIndex));
        // Stores the Uri that both click handlers read back. It is set after placement but before
        // any click can fire.
        view.setTag(uri);
        itemList.add(view);
    }


    /**
     * Adds a file attachment as a document card directly in this container, not in a row. The card
     * is 85% of the screen width (918 px on a 1080 px screen), with a fixed height and top margin.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void addFileItem(File file, Uri uri) {
        final View view = View.inflate(PelvaraOAApplication.getInstance(), R.layout.compose_attach_doc, null);

        view.findViewById(R.id.ll_attachment_first).setBackgroundResource(GlobalField.themeMode
                .getId(R.drawable.inbox_attachment_document_background));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView deleteView = view.findViewById(R.id.compose_document_attachment_delete_view);
        TextView typeView = view.findViewById(R.id.document_type);
        TextView docName = view.findViewById(R.id.document_name);
        TextView docSize = view.findViewById(R.id.document_size);

        deleteView.setImageResource(GlobalField.themeMode.getId(R.drawable.showpic_icon_cross));

        // View.setAlpha exists only from API 11, so older devices keep the type label at full
        // opacity.
        if (Build.VERSION.SDK_INT >= 11) {
            if (GlobalField.themeMode == ThemeModeManage.ThemeMode.NIGHT) {
                typeView.setAlpha(0.6f);
            } else {
                typeView.setAlpha(1.0f);
            }
        }

        docName.setText(file.getName());
        docSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), file.length()));
        docName
                .setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.text_color_333333)));
        docSize
                .setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.document_size_text_color)));

        // The type label's text and background are both derived from the file by
        // AttachmentViewUtils.
        TextPaintWrapper paintWrapper = AttachmentViewUtils.initImageType(file);

        typeView.setText(paintWrapper.charSequence);
        typeView.setBackgroundResource(paintWrapper.backgroundResID);

        // Night mode sets the label background to alpha 153, 60% of 255, matching the label's own
        // 0.6 alpha.
        if (GlobalField.themeMode == ThemeModeManage.ThemeMode.NIGHT) {
            typeView.getBackground().setAlpha(153);
        } else {
            typeView.getBackground().setAlpha(255);
        }
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The card must leave docViewList before removeItem runs, because removeItem
                // rebuilds the container and re-adds every card still listed.
                removeDocView(view);
                removeItem(view);
                if (listener != null) {
                    listener.onDeleteAttachment((Uri) view.getTag());
                }
            }
        });

        params.topMargin = (int) PelvaraOAApplication.getInstance().getResources()
                .getDimension(R.dimen.fl_inbox_title_to_icon);
        params.height = (int) PelvaraOAApplication.getInstance().getResources()
                .getDimension(R.dimen.attachment_document_view_height);
        params.width = (int) (GlobalField.screenWidth * 0.85);
        // Uri tag read back by the delete handler.
        view.setTag(uri);
        this.addView(view, params);
        docViewList.add(view);
    }

    /**
     * Empties every row and the container, forgets all tiles and cards, and starts over with one
     * empty row and zero width used.
     */
    public void removeAllItems() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            ((LinearLayout) getChildAt(i)).removeAllViews();
        }
        this.removeAllViews();
        itemList.clear();
        docViewList.clear();
        lastLinearLayout = newSubLinearLayout();
        currLineWidth = 0;
        this.addView(lastLinearLayout);
    }

    /**
     * Drops the view from itemList and rebuilds all rows from the rest, which also takes every
     * card off the container. The cards still in docViewList are then appended after the rows. A
     * view not in itemList leaves the list unchanged but still triggers the rebuild.
     */
    public void removeItem(View view) {
        itemList.remove(view);
        reAddAllItem(itemList);

        if (docViewList.size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);


            params.topMargin = (int) PelvaraOAApplication.getInstance().getResources()
                    .getDimension(R.dimen.fl_inbox_title_to_icon);
            params.height = (int) PelvaraOAApplication.getInstance().getResources()
                    .getDimension(R.dimen.attachment_document_view_height);
            params.width = (int) (GlobalField.screenWidth * 0.85);
            // All cards share one new params object with the same size and top margin as in
            // addFileItem.
            for (View v : docViewList) {
                this.addView(v, params);
            }
        }
    }


    /**
     * Only records the view; it appears in the layout the next time removeItem re-appends the
     * cards.
     */
    public void addDocView(View view) {
        docViewList.add(view);
    }

    /**
     * Only unlists the card; the view stays on screen until the container is next rebuilt.
     */
    public void removeDocView(View view) {
        docViewList.remove(view);
    }

    /**
     * Detaches every view from its row and from this container before re-adding, because a view
     * with a parent cannot be added elsewhere. The views keep their layout params, with the left
     * margin set again for their new place in a row.
     */
    private void reAddAllItem(List<View> list) {

        lastLinearLayout.removeAllViews();

        // The loop also clears lastLinearLayout, because that row is one of the container's
        // children.
        int lc = this.getChildCount();
        for (int i = 0; i < lc; i++) {
            View v = this.getChildAt(i);
            if (v instanceof LinearLayout) {

                ((LinearLayout) getChildAt(i)).removeAllViews();
            }
        }
        this.removeAllViews();

        lastLinearLayout = this.newSubLinearLayout();
        this.addView(lastLinearLayout);

        currLineWidth = 0;

        for (View view : list) {

            int lastLayoutCount = lastLinearLayout.getChildCount();
            // Width is the tile's measured width from its last layout, not the column formula used
            // by addItem.
            int viewWidth = view.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();

            // Branches mirror addItem: an empty row, no room (a new row whose count restarts at
            // this tile), or an append with a left gap.
            if (lastLayoutCount == 0) {
                lp.leftMargin = 0;
                // Index 0 and lastLayoutCount both equal the append position, so tiles keep their
                // list order.
                lastLinearLayout.addView(view, 0);
                currLineWidth += (viewWidth + IMAGE_GAP);
            } else if (lineWidth - currLineWidth < viewWidth + IMAGE_GAP) {
                lp.leftMargin = 0;
                lastLinearLayout = newSubLinearLayout();
                lastLinearLayout.addView(view);
                this.addView(lastLinearLayout);
                currLineWidth = viewWidth + IMAGE_GAP;
            } else {
                lp.leftMargin = IMAGE_GAP;
                lastLinearLayout.addView(view, lastLayoutCount);
                currLineWidth += (viewWidth + IMAGE_GAP);
            }
        }
    }

    public IFAttachmentItemClickListener getListener() {
        return listener;
    }

    /**
     * The listener gets tap and delete events for tiles and delete events for cards; null stops
     * this reporting.
     */
    public void setListener(IFAttachmentItemClickListener listener) {
        this.listener = listener;
    }
}
