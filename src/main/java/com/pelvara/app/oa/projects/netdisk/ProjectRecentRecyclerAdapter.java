/*
 * Binds project file rows into a RecyclerView grouped into titled sections, with an optional
 * multi-select mode and a pinned section header. Sections come from two parallel lists, titles and
 * ascending start positions, which getSectionForPosition and getPositionForSection translate
 * between for binding, the pinned header and its state. Selection lives in selectedFiles and
 * changes through the row check control or toggleSelectAll; each change there is reported to the
 * OnCheckChangedListener and redrawn. The listener from getScrollListener must be attached for the
 * pinned header to follow scrolling.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectRecentRecyclerAdapter extends BaseRecyclerAdapter<RecentFileModel, ProjectRecentRecyclerAdapter.ViewHolder> implements PinnedHeaderRecyclerView.PinnedHeaderAdapter, SectionIndexer {
    /**
     * The title at index i pairs with the start position at the same index in sectionPositions;
     * both lists come from the caller and are held by reference.
     */
    private List<String> sectionTitles;
    /**
     * Adapter positions where each section begins. They must be ascending, because
     * getSectionForPosition binary-searches them.
     */
    private List<Integer> sectionPositions;
    private boolean selectionMode;
    /**
     * Holds the file metadata objects of the chosen rows. They are matched with contains and
     * remove, so matching relies on their equals; getSelectedFiles and the listener receive this
     * same live list.
     */
    private List<CommonFileModel> selectedFiles = new ArrayList<>();
    private OnCheckChangedListener checkChangedListener;
    private int pinnedPosition = -1;
    private IAction action;

    public List<CommonFileModel> getSelectedFiles() {
        return selectedFiles;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only a PinnedHeaderRecyclerView has a header to reposition, so scrolls on any other
            // RecyclerView are ignored; otherwise the header is reconfigured for the first visible
            // row on every scroll event.
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                PinnedHeaderRecyclerView phrv = (PinnedHeaderRecyclerView) recyclerView;
                phrv.configureHeaderView(phrv.getFirstVisiblePosition());
            }
        }
    };

    public ProjectRecentRecyclerAdapter(Context context, List<RecentFileModel> recentFiles, List<String> sectionTitles, List<Integer> sectionPositions) {
        super(context, recentFiles);
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int section = getSectionForPosition(position);

        // The header text shows only on the first row of a section. E.g. with section starts [0,
        // 3, 7], row 3 maps to section 1, whose start is 3, so it shows the title, while row 4
        // hides it.
        if (getPositionForSection(section) == position) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(sectionTitles.get(section));
        } else {
            holder.headerText.setVisibility(View.GONE);
        }
        holder.fileChoose.setFocusable(false);
        holder.fileChoose.setFocusableInTouchMode(false);
        holder.fileChoose.setImageResource(R.drawable.project_net_disk_file_img_selector);

        final RecentFileModel item = getItem(position);
        // The click listener shared by all rows reads the bound model back from this tag to know
        // which file was toggled.
        holder.fileChoose.setTag(item);
        if (selectionMode) {
            holder.fileChoose.setVisibility(View.VISIBLE);
            holder.fileChoose.setOnClickListener(checkClickListener);
            holder.rightButton.setImageResource(R.drawable.disk_move_arrow);
            holder.itemLayout.setPadding(Utils.dp2px(0.0F), 0, 0, 0);
        }
        else {
            holder.fileChoose.setVisibility(View.GONE);
            holder.rightButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.itemLayout.setPadding(Utils.dp2px(16.0F), 0, 0, 0);
        }

        // Rows without metadata stop here, after the header and selection-mode visuals are set but
        // before the icon, texts, check state and click handlers are updated.
        if (item.fileMetaDataDTO == null) return;

        if (NetDiskFileUtils.isImageFile(item.fileMetaDataDTO)) {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setPlaceholderImage(R.drawable.photo);
            loader.setFailureImage(R.drawable.photo);
            loader.setUriString(ImageUtil.getImageUrl(item.fileMetaDataDTO.url, ImageUtil.ImageType.IAMGAE_SMALL));
            loader.into(holder.fileImage);
            loader.load();
        } else {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setResourceId(FileTools.getFileIcon(item.fileMetaDataDTO.name));
            loader.into(holder.fileImage);
            loader.load();
        }

        // For an editable file, this load replaces the icon chosen above with the office icon for
        // the same name, and the tag label is shown.
        if (item.fileMetaDataDTO.editable) {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setResourceId(FileTools.getOfficeIcon(item.fileMetaDataDTO.name));
            loader.into(holder.fileImage);
            loader.load();
            holder.tagText.setVisibility(View.VISIBLE);
        } else
            holder.tagText.setVisibility(View.GONE);

        holder.fileName.setText(item.fileMetaDataDTO.name);

        // A null or empty creation time falls back to the current time in milliseconds, as a
        // string, before formatting.
        String updateTime = item.createdAt;
        if(updateTime == null || TextUtils.isEmpty(updateTime)){
            updateTime = String.valueOf(System.currentTimeMillis());
        }
        holder.fileTime.setText(DateUtils.formatTime(updateTime));

        if (item.createdByIdInfo != null) {
            holder.fileSource.setText("来自" + item.createdByIdInfo.fullname);
        } else {
            holder.fileSource.setText("");
        }
        holder.fileSize.setText(FileTools.formatFileSize(StringUtils.toLong(item.fileMetaDataDTO.length)));

        final NDRecentFileMetaDataDTO file = item.fileMetaDataDTO;
        // Check state is recomputed on every full bind so a recycled holder does not keep the
        // previous row's selection.
        if (null != selectedFiles) {
            holder.fileChoose.setSelected(selectedFiles.contains(file));
        } else {
            holder.fileChoose.setSelected(false);
        }

        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiskUserAccess access = new DiskUserAccess(context, action);
                access.showCommonFileMenu(item.fileMetaDataDTO);
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at click time, so it stays current after
                // rows shift without a rebind.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    //设置检查监听
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking a selected file removes it and clicking an unselected one adds it. The
            // listener then gets the updated list, and all rows are rebound to refresh their check
            // states.
            RecentFileModel recentFileModel = (RecentFileModel) v.getTag();
            boolean contains = selectedFiles.contains(recentFileModel.fileMetaDataDTO);
            NDRecentFileMetaDataDTO fileMetaDataDTO = recentFileModel.fileMetaDataDTO;
            if (contains) {
                selectedFiles.remove(fileMetaDataDTO);
            } else {
                selectedFiles.add(fileMetaDataDTO);
            }
            if (checkChangedListener != null) {
                checkChangedListener.onSelectionChanged(selectedFiles);

            }
            notifyDataSetChanged();
        }
    };

    @Override
    public ProjectRecentRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.net_disk_recent_item, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void configurePinnedHeader(View container, int position, int alpha) {
        // The container must hold the friends_list_header_text view, which receives the title of
        // the section containing the given position.
        int section = getSectionForPosition(position);
        String title = sectionTitles.get(section);

        TextView headerText = container.findViewById(R.id.friends_list_header_text);
        headerText.setText(title);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView fileImage;
        public ImageView fileChoose;
        public TextView fileName;
        public TextView tagText;
        public TextView fileTime;
        public TextView fileSize;
        public TextView fileSource;
        public ImageView rightButton;
        public TextView headerText;
        public RelativeLayout itemLayout;

        public ViewHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.item_linear);
            this.headerText = view.findViewById(R.id.filecenter_item_header_text);
            this.fileImage = view.findViewById(R.id.file_image);
            this.fileChoose = view.findViewById(R.id.file_choose);
            this.fileName = view.findViewById(R.id.file_name);
            this.tagText = view.findViewById(R.id.tv_yiqixie);
            this.fileTime = view.findViewById(R.id.file_time);
            this.fileSize = view.findViewById(R.id.file_size);
            this.fileSource = view.findViewById(R.id.file_source);
            this.rightButton = view.findViewById(R.id.right_button);
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    public interface OnCheckChangedListener {
        void onSelectionChanged(List<CommonFileModel> selectedFiles);
    }

    public void toggleSelectAll() {
        // Outside selection mode this does nothing. With nothing selected it adds every item's
        // metadata; with any selection, even a partial one, it clears all, so 2 of 5 selected
        // becomes 0.
        if (!selectionMode) return;

        if (selectedFiles.isEmpty()) {
            for (RecentFileModel recentFileModel : items) {
                selectedFiles.add(recentFileModel.fileMetaDataDTO);
            }
        } else
            selectedFiles.clear();

        if (null != checkChangedListener) {
            checkChangedListener.onSelectionChanged(selectedFiles);
        }

        notifyDataSetChanged();
    }

    public void toggleSelectionMode() {
        // Entering or leaving selection mode always empties the selection. The check listener is
        // not called here; only the rows are redrawn.
        selectionMode = !selectionMode;
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for a negative position. Otherwise it returns 2 when the position is the last
        // row before the next section starts, and 1 for any other row.
        if (position < 0 || (pinnedPosition != -1 && pinnedPosition == position)) {
            return 0;
        }

        pinnedPosition = -1;
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);

        // E.g. with section starts [0, 3, 7], position 2 is in section 0 and the next start is 3,
        // so 2 is returned; in the last section the next start is -1 and the result is 1.
        if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections, including one past the last, return -1, which
        // getPinnedHeaderState reads as no following section.
        if (section < 0 || section >= sectionTitles.size()) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }

        // A hit returns the section that starts exactly here. A miss gives -(insertion point)-1,
        // and -index-2 turns that into insertion point minus one, the section whose start precedes
        // the position. E.g. with starts [0, 3, 7], position 5 gives -3, and -(-3)-2 = 1. A
        // position before the first start yields -1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }
    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }
}
