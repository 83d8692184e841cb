/*
 * Builds and runs a vertical attachment panel for an activity. The panel holds a nine-cell image
 * grid bound to the attachments list and a one-column file list bound to fileList. Callers get the
 * views through getContainer. They fill images through setAttachments, setAttachmentPaths or the
 * addPicture family, and files through setFileList or addFile, then call refreshViews to push
 * pending changes to both grids. The editable flag decides whether file rows offer removal and
 * which mode image preview opens in. Tapping a file or image hands it to the shared FileConfig
 * instance to open or preview.
 */
package com.lanritor.file.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.MyGridView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.AttachmentView.NineGridViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentContainer {

    /**
     * Only stored and returned through getCompressLevel and setCompressLevel. It starts at MEDIUM.
     */
    public enum CompressLevel {
        ORIGIN,
        MEDIUM,
        HIGH
    }

    /**
     * Called after a row has been removed from the file list in editable mode, once the list and
     * its adapter are already updated.
     */
    public interface EditListener {
        void onFileRemoved();
    }

    private boolean editable;
    private Activity activity;
    private CompressLevel compressLevel = CompressLevel.MEDIUM;

    /**
     * FileAdapter reads this list directly. Changes show on screen only after
     * notifyDataSetChanged, which setFileList, refreshViews, setEditable and clearFileList(true)
     * trigger.
     */
    private final List<CommonFileModel> fileList;
    private LinearLayout container;
    private NineGridView nineGridView;
    private MyGridView fileGridView;
    private FileAdapter fileAdapter;
    private EditListener editListener;

    private NineGridViewAdapter nineGridAdapter;

    /**
     * setAttachments and addAttachments keep this list and imageInfos parallel: entry i of
     * imageInfos carries attachment i's url as both thumbnail and big image. addPicture and
     * addPictureFromCamera append only here, and imageInfos catches up when refreshViews rebuilds
     * it.
     */
    private final List<CommonFileModel> attachments;
    private final List<ImageInfo> imageInfos;

    public AttachmentContainer(Activity activity, boolean editable) {
        this.activity = activity;
        this.editable = editable;

        this.fileList = new ArrayList<>();

        this.attachments = new ArrayList<>();
        this.imageInfos = new ArrayList<>();
    }

    /**
     * Each call builds a new layout and stores it. getContainer calls this only while no container
     * exists. Both grids are created once and reused.
     */
    public LinearLayout createContainer() {

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // Dividers go only between children. A transparent drawable 10dp tall sets the gap between
        // the image grid and the file list.
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable divider = Utils.createRoundDrawable(0, Color.TRANSPARENT);
        divider.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dp2px(10.0f));
        container.setDividerDrawable(divider);

        // The image grid is added first, so images sit above the file list.
        container.addView(getNineGridView());
        container.addView(getFileGridView());


        return container;
    }

    private List<String> getAttachmentUris() {
        return CommonFileModel.convert2URIList(attachments);
    }

    public boolean hasFiles() {
        return !CommonFileModel.filterLocalFileWrapper(fileList).isEmpty();
    }

    public boolean hasAttachments() {
        return !CommonFileModel.filterLocalFileWrapper(attachments).isEmpty();
    }

    /**
     * Rebuilds imageInfos and the grid adapter from a copy of attachments. The copy is required
     * because setAttachments clears attachments before reading its argument, so passing the same
     * list would leave both lists empty.
     */
    public void refreshViews() {
        setAttachments(new ArrayList<>(attachments));
        if (null != fileGridView) {
            if (fileList != null && !fileList.isEmpty()) {
                fileGridView.setVisibility(View.VISIBLE);
            } else {
                fileGridView.setVisibility(View.GONE);
            }

            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces contents in place instead of swapping the list, because FileAdapter and callers of
     * getFileList hold this same instance. Null elements are dropped, and if removeNulls yields
     * null the list stays empty.
     */
    public void setFileList(@Nullable List<CommonFileModel> list) {
        this.fileList.clear();

        list = CollectionUtils.removeNulls(list);
        if (list != null) {
            this.fileList.addAll(list);
        }

        if (null != fileGridView) {
            if (fileList.isEmpty()) {
                fileGridView.setVisibility(View.GONE);
            } else {
                fileGridView.setVisibility(View.VISIBLE);
            }
        }

        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list. Changes made through it reach the screen only after refreshViews or
     * another call that notifies the adapter.
     */
    public List<CommonFileModel> getFileList() {
        return fileList;
    }

    public CompressLevel getCompressLevel() {
        return this.compressLevel;
    }

    public void setCompressLevel(CompressLevel compressLevel) {
        this.compressLevel = compressLevel;
    }

    public LinearLayout getContainer() {
        if (container == null) {
            container = createContainer();
        }
        return container;
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    /**
     * Builds the file list once, with one column, 20px vertical spacing, a transparent selector
     * and no focus. It stays hidden while fileList is empty.
     */
    public GridView getFileGridView() {
        if (this.fileGridView == null) {
            this.fileGridView = new MyGridView(activity);
            fileGridView.setNumColumns(1);
            fileGridView.setVerticalSpacing(20);
            fileGridView.setSelector(R.drawable.transparent);
            fileGridView.setCacheColorHint(Color.TRANSPARENT);
            fileGridView.setFocusable(false);
            fileAdapter = new FileAdapter();
            fileGridView.setAdapter(fileAdapter);

            if (fileList.isEmpty()) {
                fileGridView.setVisibility(View.GONE);
            }
        }

        return this.fileGridView;
    }

    /**
     * Binds rows from the enclosing fileList. isEditable and editListener are read at bind time,
     * so a change to either takes effect on the next notifyDataSetChanged.
     */
    private class FileAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public FileAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public CommonFileModel getItem(int position) {
            // A position at or past the end yields null instead of throwing.
            return position < fileList.size() ? fileList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommonFileModel fileModel = getItem(position);

            // Every bind inflates a fresh row and ignores convertView, so no row carries over
            // listeners or icons from an earlier binding.
            convertView = inflater.inflate(com.pelvara.lib.design.R.layout.attach_list_item, parent, false);

            TextView itemName = convertView.findViewById(com.pelvara.lib.design.R.id.item_info_name);
            TextView itemInfo = convertView.findViewById(com.pelvara.lib.design.R.id.item_info_extra);
            ImageView fileIcon = convertView.findViewById(com.pelvara.lib.design.R.id.item_type_icon);
            ImageView enterIcon = convertView.findViewById(com.pelvara.lib.design.R.id.item_enter_icon);
            if (isEditable()) {
                enterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when this row was bound. The immediate
                        // notifyDataSetChanged rebinds the rows, so each captured position matches
                        // the shortened list again.
                        fileList.remove(position);
                        notifyDataSetChanged();
                        if (editListener != null) {
                            editListener.onFileRemoved();
                        }
                    }
                });
            } else {
                // In read-only mode, the trailing icon becomes a preview glyph and is made
                // unclickable, which leaves opening the file to the row click below.
                enterIcon.setImageResource(R.drawable.attachment_preview_icon);
                enterIcon.setClickable(false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time. A position past the current end
                    // yields null, and then nothing opens.
                    CommonFileModel fileModel = getItem(position);
                    if (null != fileModel) {
                        FileConfig.getInstance().openFile(fileModel, FileSource.NORMAL);
                    }
                }
            });
            itemName.setText(fileModel.name);
            itemInfo.setText(FileUtils.formatLengthText(fileModel.length));
            fileIcon.setImageResource(FileUtils.getFileIconRes(fileModel.name));

            return convertView;
        }
    }

    public NineGridViewAdapter getNineGridAdapter() {
        return nineGridAdapter;
    }

    public List<String> getAttachmentUrls() {
        return CommonFileModel.convert2UrlList(attachments);
    }

    /**
     * Creates the grid and its click adapter on the first call. It then calls setAttachments with
     * a copy, so images added before the view existed are bound to the new adapter.
     */
    public NineGridView getNineGridView() {
        if (nineGridView == null) {
            nineGridView = new NineGridView(activity);
            nineGridView.setGridSpacing(10);

            // The adapter starts with a null image list. setAttachments on the next line supplies
            // imageInfos.
            nineGridAdapter = new NineGridViewClickAdapter(activity, null);
            setAttachments(new ArrayList<>(attachments));
        }

        return nineGridView;
    }

    public List<CommonFileModel> getUploadedAttachments() {
        return CommonFileModel.filterUploadedFileModel(attachments);
    }

    /**
     * Maps each attachment url through ImageUtil.urlToPath. Order and size match attachments.
     */
    public List<String> getAttachmentPaths() {
        List<String> list = new ArrayList<>();
        for (CommonFileModel imageItem : attachments) {
            list.add(ImageUtil.urlToPath(imageItem.url));
        }
        return list;
    }

    /**
     * Returns the live list, so changes through it bypass imageInfos until refreshViews.
     */
    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(fileList);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * True only for a LocalFileWrapper whose path equals absolutePath exactly and whose
     * isFromCamera returns true. addPictureFromCamera marks its entries with setFileFrom(1).
     */
    public boolean hasCameraPhoto(String absolutePath) {
        for (CommonFileModel fileModel : attachments) {
            if (fileModel instanceof LocalFileWrapper && fileModel.getPath().equals(absolutePath) && ((LocalFileWrapper) fileModel).isFromCamera()) {
                return true;
            }
        }

        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds each model with fromConfusePath and replaces all attachments. A null or empty list
     * clears the grid.
     */
    public void setAttachmentPaths(List<String> paths) {
        List<CommonFileModel> fileModels = new ArrayList<>();
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                fileModels.add(CommonFileModel.fromConfusePath(path));
            }
        }
        setAttachments(fileModels);
    }

    /**
     * Clears both parallel lists, then adds one ImageInfo per non-null model. The adapter and grid
     * are updated only if getNineGridView has already created them. Do not pass attachments
     * itself: it is cleared before the loop reads it.
     */
    public void setAttachments(@Nullable List<? extends CommonFileModel> list) {
        attachments.clear();
        imageInfos.clear();

        list = CollectionUtils.removeNulls(list);

        if (CollectionUtils.isEmpty(list)) {
            // An empty input still rebinds the adapter, so the grid shows no images.
            if (nineGridAdapter != null && nineGridView != null) {
                nineGridAdapter.setImageInfoList(imageInfos);
                nineGridView.setAdapter(nineGridAdapter);
            }

            return;
        }

        for (CommonFileModel fileModel : list) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setThumbnailUrl(fileModel.url);
            imageInfo.setBigImageUrl(fileModel.url);
            imageInfos.add(imageInfo);
            attachments.add(fileModel);
        }

        if (nineGridAdapter != null && nineGridView != null) {
            nineGridAdapter.setImageInfoList(imageInfos);
            nineGridView.setAdapter(nineGridAdapter);
        }
    }

    /**
     * Only appends. The list view stays unchanged until refreshViews or setFileList.
     */
    public void addFile(CommonFileModel fileModel) {
        this.fileList.add(fileModel);
    }

    /**
     * Resolves the path through PhotoUtils.ensureLocalPath, and falls back to the given path when
     * that yields empty. The result goes to attachments only, so the grid shows it after the next
     * refreshViews.
     */
    public void addPicture(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return;
        }

        String resolved = PhotoUtils.ensureLocalPath(activity, absolutePath);
        if (TextUtils.isEmpty(resolved)) {
            resolved = absolutePath;
        }
        if (TextUtils.isEmpty(resolved)) {
            PelvaraLog.error("AttachmentContainer", "addPicture failed to resolve path -> " + absolutePath);
            App.showToast("无法读取图片，请重新选择");
            return;
        }
        File file = new File(resolved);
        PelvaraLog.error("Tobin", "addFile: " + file.getName());
        attachments.add(CommonFileModel.fromConfusePath(resolved));
    }

    public void addPictures(List<String> absolutePaths) {
        if (absolutePaths == null) {
            return;
        }
        for (String absolutePath : absolutePaths) {
            addPicture(absolutePath);
        }
    }

    /**
     * Same resolution as addPicture, but stores a LocalFileWrapper from fromLocalPath so the entry
     * can be marked as a camera capture and found later by hasCameraPhoto.
     */
    public void addPictureFromCamera(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return;
        }

        String resolved = PhotoUtils.ensureLocalPath(activity, absolutePath);
        if (TextUtils.isEmpty(resolved)) {
            resolved = absolutePath;
        }
        if (TextUtils.isEmpty(resolved)) {
            PelvaraLog.error("AttachmentContainer", "addPictureFromCamera failed -> " + absolutePath);
            App.showToast("无法读取图片，请重新拍摄");
            return;
        }

        LocalFileWrapper localFile = CommonFileModel.fromLocalPath(resolved);
        // 1 表示来自相机
        localFile.setFileFrom(1);
        attachments.add(localFile);
    }

    /**
     * Appends to both parallel lists without clearing them or dropping nulls, and leaves the grid
     * adapter alone. The list must not be null, because the for-each would throw.
     */
    public void addAttachments(List<? extends CommonFileModel> list) {
        for (CommonFileModel imageItem : list) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setThumbnailUrl(imageItem.url);
            imageInfo.setBigImageUrl(imageItem.url);
            imageInfos.add(imageInfo);
            attachments.add(imageItem);
        }
    }

    public void openAttachment(CommonFileModel fileModel) {
        if (fileModel != null) {
            FileConfig.getInstance().openFile(fileModel, FileSource.NORMAL);
        }
    }

    /**
     * With shouldUpdateAdapter false, the view keeps showing the old rows until something notifies
     * the adapter. With true, the grid is hidden and refreshed, provided it has been created.
     */
    public void clearFileList(boolean shouldUpdateAdapter) {
        fileList.clear();
        if (shouldUpdateAdapter && fileAdapter != null && fileGridView != null) {
            fileGridView.setVisibility(View.GONE);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click adapter for the image grid. It records every image's on-screen bounds, then opens the
     * preview at the tapped index.
     */
    public class NineGridViewClickAdapter extends NineGridViewAdapter {
        private int statusHeight;

        public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfoList) {
            super(context, imageInfoList);
            statusHeight = Utils.getStatusBarHeight(context);
        }

        @Override
        public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfoList) {
            // Fills geometry for every image, including those past the grid's visible cells.
            for (int i = 0, size = imageInfoList.size(); i < size; i++) {

                ImageInfo imageInfo = imageInfoList.get(i);

                View imgView;
                // Images past the last visible cell borrow that cell's bounds. Example: with
                // getMaxSize 9 and 12 images, indexes 9 to 11 all use child 8.
                if (i < nineGridView.getMaxSize()) {
                    imgView = nineGridView.getChildAt(i);
                } else {
                    imgView = nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
                }

                imageInfo.imageViewWidth = imgView.getWidth();
                imageInfo.imageViewHeight = imgView.getHeight();

                int[] location = new int[2];
                imgView.getLocationInWindow(location);
                imageInfo.imageViewX = location[0];
                // The window y coordinate minus the status bar height, which the constructor
                // measures once.
                imageInfo.imageViewY = location[1] - statusHeight;
            }

            // The mode is 2 when the panel is editable and 1 otherwise. The uri list comes from
            // attachments, while geometry comes from imageInfoList.
            int mode = isEditable() ? 2 : 1;

            FileConfig.getInstance().previewImages(context, getAttachmentUris(), imageInfoList, index, mode, null, FileSource.NORMAL, false, false);

            ((Activity) context).overridePendingTransition(0, 0);
            // Together with the overridePendingTransition call above, this event requests a
            // transition with no animation. The cast requires the click context to be an Activity.
            EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(0, 0));
        }
    }
}
