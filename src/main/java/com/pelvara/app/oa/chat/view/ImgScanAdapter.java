/*
 * Lays out grouped images in one flat RecyclerView list: each group gives a header row followed by
 * one row per image, and a single footer row ends the list. Every position lookup walks the groups
 * in order, adding the group's image count plus 1 for its header. In scan mode, tapping an image
 * opens a preview. In choice mode, tapping toggles the item's isSelected flag, capped at
 * MAX_SELECTED, and the adapter keeps its own running count that it shows in selectedCountView.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.chat.model.ImgItemGroup;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ImgScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @TypeSupport
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private static final int MODE_SCAN = 0;
    private static final int MODE_CHOICE = 1;
    private static final int MAX_SELECTED = 8;

    @ModeType
    private int mode = 0;
    private Context context;
    private List<ImgItemGroup> groups;
    private TextView selectedCountView;

    /**
     * Counted separately from the items' isSelected flags; only the click handler and setMode
     * change it. getSelectedItems reads the flags instead.
     */
    private int selectedCount = 0;

    private String footerText = "";

    public ImgScanAdapter(Context context, List<ImgItemGroup> groups, TextView selectedCountView) {
        this.context = context;
        this.groups = groups;
        this.selectedCountView = selectedCountView;
    }

    /**
     * Returns the name of the group that owns a header or image row. Example: groups of 3 and 2
     * images use positions 0 to 3 and 4 to 6; position 5 fails 5 <= 3, moves currentPos to 4, then
     * passes 5 <= 6 and returns the second name. The footer (7) matches no group and gets "".
     */
    public String getHeaderName(int position) {
        int currentPos = 0;
        for (ImgItemGroup group : groups) {
            if (position <= currentPos + group.getAllList().size()) {
                return group.getHeadName();
            }
            currentPos += group.getAllList().size() + 1;//要加1
        }
        return "";
    }

    /**
     * The strict lower bound leaves out the header row, and the -1 skips it when indexing.
     * Example: position 5 in the second group (currentPos 4) gives get(0). Header and footer
     * positions return null.
     */
    @Nullable
    public ImgItem getImgItem(int position) {
        int currentPos = 0;
        for (ImgItemGroup group : groups) {
            if (currentPos < position && position <= currentPos + group.getAllList().size()) {
                return group.getAllList().get(position - currentPos - 1);
            }
            currentPos += group.getAllList().size() + 1;//要加1
        }
        return null;
    }

    /**
     * Rebuilds the list on every call from the items' own flags, in group order.
     */
    public List<ImgItem> getSelectedItems() {
        List<ImgItem> selected = new ArrayList<>();
        for (ImgItemGroup group : groups) {
            for (ImgItem item : group.getAllList()) {
                if (item.isSelected) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * The footer is always the last position, so only that row is rebound.
     */
    public void setFooterText(String text) {
        this.footerText = text;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Entering choice mode calls resetAll on every group, zeroes the counter and hides the count
     * view. Going back to scan mode keeps the flags and only hides the checkboxes when rows
     * rebind. Every row is rebound in both cases.
     */
    public void setMode(int mode) {
        this.mode = mode;
        //重置数据
        if (mode == MODE_CHOICE) {
            for (ImgItemGroup group : groups) {
                group.resetAll();
            }
            selectedCount = 0;
            selectedCountView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per group header plus one per image. Example: groups of 3 and 2 give 2 + 5 + 1 =
        // 8.
        int count = groups.size();
        for (ImgItemGroup group : groups) {
            count += group.getAllList().size();
        }
        //+1 for adding a footer view
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header only if it equals some group's start, found by the same running
        // sum used by the other lookups.
        int currentPosition = 0;
        for (ImgItemGroup group : groups) {
            if (currentPosition == position) {
                return TYPE_HEADER;
            }
            currentPosition += group.getAllList().size() + 1;  //要加1
        }

        // Checked after the header test. With no groups the count is 1, so position 0 is the
        // footer.
        if (getItemCount() == position + 1) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            String text = getHeaderName(position);
            ((HeaderViewHolder) holder).text.setText(text);
        } else if (type == TYPE_ITEM) {
            // getImgItem returns null only for positions with no image, so an empty row is left as
            // it is.
            final ImgItem imgItem = getImgItem(position);
            if (imgItem == null) {
                return;
            }
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.image.setImageURI(ImageUtil.getImageUrl(imgItem.getUrl(), ImageUtil.ImageType.IAMGAE_SMALL));

            if (imgItem.isSelected) {
                itemHolder.checkbox.setImageResource(R.drawable.im_pic_pressed);
            } else {
                itemHolder.checkbox.setImageResource(R.drawable.im_pic_normal);
            }

            if (mode == MODE_SCAN) {
                itemHolder.checkbox.setVisibility(View.GONE);
            } else if (mode == MODE_CHOICE) {
                itemHolder.checkbox.setVisibility(View.VISIBLE);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mode is read when the click happens, not when the row was bound, so rows
                    // bound before a setMode call still follow the current mode.
                    if (mode == MODE_SCAN) {
                        ScanImagesActivity.ActionForPreview(context, imgItem.getUrl());
                    } else if (mode == MODE_CHOICE) {
                        if (imgItem.isSelected) {
                            imgItem.isSelected = false;
                            selectedCount--;
                        } else {
                            // Only new selections are capped. Example: with 8 chosen, a ninth tap
                            // shows the toast and returns before any flag, checkbox or counter
                            // changes; deselecting is always allowed.
                            if (selectedCount >= MAX_SELECTED) {
                                App.showToast(context.getString(R.string.photo_max_select_tip, MAX_SELECTED));
                                return;
                            } else {
                                imgItem.isSelected = true;
                                selectedCount++;
                            }
                        }
                        // Updates this holder's checkbox directly instead of asking the adapter to
                        // rebind the row.
                        if (imgItem.isSelected) {
                            itemHolder.checkbox.setImageResource(R.drawable.im_pic_pressed);
                        } else {
                            itemHolder.checkbox.setImageResource(R.drawable.im_pic_normal);
                        }
                        // The counter view is hidden at zero, so it shows only while at least one
                        // image is chosen.
                        if (selectedCount > 0) {
                            selectedCountView.setVisibility(View.VISIBLE);
                            selectedCountView.setText(selectedCount + "");
                        } else {
                            selectedCountView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // An empty footer text hides the whole footer row, which is why setFooterText("")
            // removes it from view.
            if (TextUtils.isEmpty(footerText)) {
                footerViewHolder.itemView.setVisibility(View.GONE);
            } else {
                footerViewHolder.itemView.setVisibility(View.VISIBLE);
                footerViewHolder.text.setText(footerText);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(context).inflate(R.layout.img_scan_header, parent, false);
            holder = new HeaderViewHolder(header);
        } else if (viewType == TYPE_ITEM) {
            View item = LayoutInflater.from(context).inflate(R.layout.img_scan_item, parent, false);
            holder = new ItemViewHolder(item);
        } else {
            View item = LayoutInflater.from(context).inflate(R.layout.img_scan_footer, parent, false);
            holder = new FooterViewHolder(item);
        }
        return holder;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        HeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tvHeader);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        ImageView checkbox;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivPic);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }


    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        FooterViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tvFooter);
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    private @interface TypeSupport {
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ModeType {
    }

}
