/*
 * Binds recent-file rows for a PinnedHeaderRecyclerView, drawing a section title on the first row
 * of each time section and answering the view's pinned-header queries. Section boundaries live in
 * two parallel lists owned by the caller and held by reference; getSectionForPosition maps a row
 * to its section by binary search over the start positions, and the header, pinned-header and
 * SectionIndexer methods build on it. In mode 801 each row shows a choose toggle whose clicks add
 * or remove the row's file metadata in checkedFiles, capped at maxChooseSize, and report the list
 * through OnCheckChangedListener.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentRecyclerAdapter extends
        BaseRecyclerAdapter<RecentFileModel, RecentRecyclerAdapter.ViewHolder> implements
        PinnedHeaderRecyclerView.PinnedHeaderAdapter, SectionIndexer {

    private static final String TAG = RecentRecyclerAdapter.class.getSimpleName();
    /**
     * Ascending start index of each section, parallel to sectionNames; both are the caller's
     * lists, not copies.
     */
    private List<Integer> sectionPositions;
    private List<String> sectionNames;
    private OnCheckChangedListener checkChangedListener;
    private IAction diskAction;
    /**
     * Starts at 0 and is set to -1 by getPinnedHeaderState; see the early return there.
     */
    private int pinnedPosition;
    private int maxChooseSize;

    /**
     * 801 turns on the choose toggle and its layout changes in onBindViewHolder.
     */
    private int mode;

    /**
     * The fourth argument holds the section start positions and is stored as sectionPositions.
     */
    public RecentRecyclerAdapter(Context context, List<RecentFileModel> dataSource,
                                 List<String> sectionNames, List<Integer> sectionNames2, int mode, int chooseSize) {
        super(context, dataSource);
        this.sectionNames = sectionNames;
        this.sectionPositions = sectionNames2;
        this.mode = mode;
        maxChooseSize = chooseSize;
    }

    /**
     * Receives the whole selection list after every toggle, not just the changed file.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(List<CommonFileModel> checkedFiles);
    }

    // 选择器用RecentFileModel代替
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's model comes from the tag set in onBindViewHolder. Membership is tested
            // with contains, so it relies on equals of the metadata objects.
            RecentFileModel data = (RecentFileModel) v.getTag();
            if (checkedFiles == null) {
                checkedFiles = new ArrayList<>();
            }
            boolean newState = !checkedFiles.contains(toFileMetaData(data));
            // Only adding is capped: with maxChooseSize 9 and 9 files chosen, a tenth tap shows
            // the warning and changes nothing, while unchecking always works. A limit of 0 blocks
            // every addition.
            if (newState && checkedFiles.size() >= maxChooseSize) {
                Toast.makeText(context, String.format(context.getString(R.string.selected_count_warning), String.valueOf(maxChooseSize)), Toast.LENGTH_SHORT).show();
                return;
            }

            NDRecentFileMetaDataDTO dto = toFileMetaData(data);
            if (newState) {
                checkedFiles.add(dto);
                PelvaraLog.debug(TAG, "add file carrierId %s", dto.carrierId);
            } else {
                checkedFiles.remove(dto);
            }
            if (checkChangedListener != null) {
                checkChangedListener.onCheckChanged(checkedFiles);
            }
            // Rebinds all rows so each toggle's selected state matches the updated list.
            notifyDataSetChanged();
        }
    };


    // 把RecentFileModel转化为CommonFileModel
    private NDRecentFileMetaDataDTO toFileMetaData(RecentFileModel model) {
        // Returns the model's own metadata object after writing the model's carrierId into it, so
        // each call changes that object and hands back the same instance.
        NDRecentFileMetaDataDTO result = model.fileMetaDataDTO;
        result.carrierId = model.carrierId; // carrierId来自model而不是fileMetaData
        return result;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        // Sets the pinned header's text to the name of the section containing the given row.
        int section = getSectionForPosition(position);
        String titleString = sectionNames.get(section);
        TextView headerText = v.findViewById(R.id.friends_list_header_text);
        headerText.setText(titleString);
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // By precedence this reads position < 0 || (pinnedPosition != -1 && pinnedPosition ==
        // position). pinnedPosition starts at 0, so position 0 yields 0 until a call for another
        // position resets it to -1.
        if (position < 0 || pinnedPosition != -1 && pinnedPosition == position)
            return 0;
        pinnedPosition = -1;
        int section = getSectionForPosition(position);
        // Returns 2 for the last row before the next section starts, otherwise 1. Example: with
        // starts [0, 3], row 2 gives 2; row 3, in the last section, finds no next start (-1) and
        // gives 1.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // On each scroll a PinnedHeaderRecyclerView is asked to reconfigure its pinned header
            // for the first visible row; other view types are ignored.
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                PinnedHeaderRecyclerView pinnedHeaderRecyclerView = (PinnedHeaderRecyclerView) recyclerView;
                ((PinnedHeaderRecyclerView) recyclerView).configureHeaderView(pinnedHeaderRecyclerView.getFirstVisiblePosition());
            }
        }
    };

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections, including the -1 that getSectionForPosition can return, map to
        // -1.
        if (section < 0 || section >= sectionNames.size()) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }
        // Needs sectionPositions ascending. A hit is the section starting at that row; a miss
        // returns -(insertion point) - 1, and -index - 2 turns that into insertion point - 1, the
        // last section starting before the row. Example: starts [0, 3, 7] and row 5 give -3, then
        // section 1. With no sections, or a row before the first start, the result is -1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public Object[] getSections() {
        return sectionNames.toArray();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The inline header shows only on the first row of a section; a row with no section gets
        // -1 here, which never equals a row index, so its header is hidden.
        int sectionPosition = getSectionForPosition(position);
        if (getPositionForSection(sectionPosition) == position) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(sectionNames.get(sectionPosition));
        } else {
            holder.headerText.setVisibility(View.GONE);
        }
        holder.chooseView.setFocusable(false);
        holder.chooseView.setFocusableInTouchMode(false);
        final RecentFileModel data = getItem(position);

        // The tag carries the model to selectClickListener, which has no other way to find the
        // row's data.
        holder.chooseView.setTag(data);
        // Mode 801 shows the choose toggle with no left inset; every other mode hides it and
        // indents the row by 16dp.
        if (mode == 801) {
            holder.chooseView.setVisibility(View.VISIBLE);
            holder.chooseView.setOnClickListener(selectClickListener);
            holder.moreButton.setImageResource(R.drawable.disk_move_arrow);
            holder.itemLayout.setPadding(Utils.dp2px(0), 0, 0, 0);
        } else {
            holder.chooseView.setVisibility(View.GONE);
            holder.moreButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.itemLayout.setPadding(Utils.dp2px(16), 0, 0, 0);
        }

        // 图片单独处理，其他放到FileTools处理
        if (data.fileMetaDataDTO == null) {
            // Without metadata the method stops here, so icon, texts, selection state and click
            // listeners keep whatever this holder showed before.
            return;
        }
        // Images load a small thumbnail from their URL with a placeholder for loading and failure;
        // other files get a local icon chosen from the name.
        if (NetDiskFileUtils.isImageFile(data.fileMetaDataDTO)) {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setPlaceholderImage(R.drawable.photo);
            loader.setFailureImage(R.drawable.photo);
            loader.setUriString(ImageUtil.getImageUrl(data.fileMetaDataDTO.url, ImageUtil.ImageType.IAMGAE_SMALL));
            loader.into(holder.fileImage);
            loader.load();
        } else {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setResourceId(FileTools.getFileIcon(data.fileMetaDataDTO.name));
            loader.into(holder.fileImage);
            loader.load();
        }
        // Editable files then load an office icon into the same view, replacing the one just set,
        // and show the editable tag.
        if (data.fileMetaDataDTO.editable) {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setResourceId(FileTools.getOfficeIcon(data.fileMetaDataDTO.name));
            loader.into(holder.fileImage);
            loader.load();
            holder.editableTag.setVisibility(View.VISIBLE);
        } else {
            holder.editableTag.setVisibility(View.GONE);
        }
        holder.nameView.setText(data.fileMetaDataDTO.name);

        List<ScopeItem> scopeList = data.scopeList;
        String createTime = data.createdAt;
        // A missing creation time is shown as the current time.
        if (createTime == null || TextUtils.isEmpty(createTime)) {
            createTime = String.valueOf(System.currentTimeMillis());
        }
        holder.timeView.setText(DateUtils.formatTime(createTime));
        holder.sourceView.setText(NetDiskFileUtils.buildSourceDescription(data.commentUsername, data.createdByMe, scopeList, data.carrierType, mode));
        holder.sizeView.setText(FileTools.formatFileSize(StringUtils.toLong(data.fileMetaDataDTO.length)));

        // Uses the same conversion as selectClickListener, so the object checked here is the very
        // instance a click adds or removes.
        CommonFileModel metaData = toFileMetaData(data);
        boolean isSelected;
        // The debug log is wrapped so a failure while building it cannot stop the binding.
        try {
            PelvaraLog.debug(TAG, "        RecentFileModel carrierId = %s NDRecentFileMetaDataDTO id = %s", data.carrierId, metaData.id);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        // A null selection list shows every row unselected.
        if (checkedFiles != null) {
            isSelected = checkedFiles.contains(metaData);
            holder.chooseView.setSelected(isSelected);
        } else {
            holder.chooseView.setSelected(false);
        }
        // 更多按钮点击
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DiskUserAccess(context, diskAction).showCommonFileMenu(data.fileMetaDataDTO);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position is read at click time, so it reflects moves since binding; it
                    // can be RecyclerView.NO_POSITION (-1), which the click handler must allow
                    // for.
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecentRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.net_disk_recent_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView headerText;
        public SimpleDraweeView fileImage;
        public ImageView chooseView;
        public TextView nameView;
        public TextView editableTag;
        public TextView timeView;
        public TextView sourceView;
        public TextView sizeView;
        public ImageView moreButton;

        public ViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item_linear);
            headerText = v.findViewById(R.id.filecenter_item_header_text);
            fileImage = v.findViewById(R.id.file_image);
            chooseView = v.findViewById(R.id.file_choose);
            nameView = v.findViewById(R.id.file_name);
            editableTag = v.findViewById(R.id.tv_yiqixie);
            timeView = v.findViewById(R.id.file_time);
            sizeView = v.findViewById(R.id.file_size);
            sourceView = v.findViewById(R.id.file_source);
            moreButton = v.findViewById(R.id.right_button);
        }
    }

    /**
     * Selection shared with the owner: setCheckedFiles stores the given list itself, and
     * selectClickListener adds to and removes from it directly, replacing it only when it is null.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();

    public void setCheckedFiles(List<CommonFileModel> checkedFiles) {
        this.checkedFiles = checkedFiles;
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnCheckChangedListener(OnCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }
}
