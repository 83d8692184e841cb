/*
 * Manages the attachment area of a form without being a view itself; getLayout builds a vertical
 * layout holding a NineGridView for images and a one-column grid for other attachments. Images
 * live in mFiles, with a matching mImageInfos list that the nine-grid reads, while attachments
 * live in mDisplayFiles, which AttachmentAdapter reads. The grids are created lazily, and setUrls,
 * setFiles, setEditable and refreshView need them to exist first. Edit mode decides whether
 * attachment rows can be deleted, which mode the image viewer opens in and whether the build
 * methods return real upload tasks. Those tasks are tagged with this instance's hash code so
 * clearUploadTags can cancel them.
 */
package com.pelvara.app.oa.core.views;

import android.app.Activity;
import android.content.Context;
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.AttachmentChooseActivity;
import com.pelvara.app.oa.core.model.CommonFileModel;
import com.pelvara.app.oa.core.model.LocalFileWrapper;
import com.pelvara.app.oa.core.views.ninegrid.ImageInfo;
import com.pelvara.app.oa.core.views.ninegrid.NineGridView;
import com.pelvara.app.oa.core.views.ninegrid.NineGridViewAdapter;
import com.pelvara.app.oa.file.handler.FileOpener;
import com.pelvara.app.oa.file.handler.FilePreviewer;
import com.pelvara.app.oa.file.model.FileSource;
import com.pelvara.app.oa.file.model.PreviewParam;
import com.pelvara.app.oa.file.upload.task.EmptyUploadTask;
import com.pelvara.app.oa.file.upload.task.UploadTask;
import com.pelvara.app.oa.file.upload.task.UploadTaskManager;
import com.pelvara.app.oa.networkdisk.util.DiskFileUtil;
import com.pelvara.app.oa.photo.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 如果需要显示缩略图，使用此类
 */
public class AttachmentContainer {
    /**
     * 图片压缩等级
     */
    public enum CompressLevel {
        ORIGIN,
        MEDIUM,
        HIGH,
    }

    private LinearLayout mLayout;
    /**
     * Attachments shown as rows by AttachmentAdapter, kept apart from the images in mFiles.
     */
    private List<CommonFileModel> mDisplayFiles;
    /**
     * Image files behind the nine-grid. addUrl, addUrls and addLocalFile append only here, so the
     * grid shows those entries once refreshView rebuilds mImageInfos.
     */
    private List<CommonFileModel> mFiles;
    /**
     * Index-aligned with mFiles after setUrls, setFiles or refreshView; the image viewer relies on
     * that alignment.
     */
    private List<ImageInfo> mImageInfos;

    private Activity mActivity;
    private MyGridView mGridView;
    private NineGridView mNineGridView;
    private NineGridViewAdapter mNineGridAdapter;// 显示图片的GridView
    private AttachmentAdapter mAttachAdapter;// 显示附件的GridView
    private CompressLevel mCompressLevel = CompressLevel.MEDIUM;// 默认图片压缩等级
    private boolean mEditable;

    /**
     * Construct Function
     *
     * @param activity     activity
     * @param isUpdateMode 如果在编辑页面，则设置为true
     */
    public AttachmentContainer(Activity activity, boolean isUpdateMode) {
        mActivity = activity;
        mEditable = isUpdateMode;

        // The lists are created here and never reassigned, so the getters hand out the live lists.
        mDisplayFiles = new ArrayList<>();
        mFiles = new ArrayList<>();
        mImageInfos = new ArrayList<>();
    }

    private LinearLayout createLayout() {
        mLayout = new LinearLayout(mActivity);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // The divider is drawn only between the two grids, never above or below them.
        mLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mLayout.setDividerDrawable(ImageUtil.createRectDrawable(0, ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(10.0F)));
        // 添加GridView
        mLayout.addView(getNineGridView());
        mLayout.addView(getGridView());

        return mLayout;
    }

    public LinearLayout getLayout() {
        // Built once; grids created earlier through getNineGridView or getGridView are reused
        // inside it.
        return mLayout == null ? (mLayout = createLayout()) : mLayout;
    }

    public NineGridView getNineGridView() {
        if (mNineGridView == null) {
            mNineGridView = new NineGridView(mActivity);
            mNineGridView.setGridSpacing(10);
            mNineGridAdapter = new NineGridViewClickAdapter(mActivity, null);
            // On first creation this empties mFiles and mImageInfos, so files added before the
            // grid existed are dropped.
            setUrls((List<String>) null);
        }
        return mNineGridView;
    }

    public GridView getGridView() {
        if (mGridView == null) {
            mGridView = new MyGridView(mActivity);
            mGridView.setNumColumns(1);
            mGridView.setVerticalSpacing(20);

            mGridView.setSelector(R.drawable.transparent);

            mGridView.setCacheColorHint(0);
            mGridView.setFocusable(false);

            mAttachAdapter = new AttachmentAdapter();
            mGridView.setAdapter(mAttachAdapter);
            // Stays hidden until display files exist; setDisplayFiles and refreshView make it
            // visible again.
            if (mDisplayFiles == null || mDisplayFiles.isEmpty())
                mGridView.setVisibility(View.GONE);
        }
        return mGridView;
    }

    public List<CommonFileModel> getFiles() {
        return mFiles;
    }

    /**
     * 获取已上传的附件
     *
     * @return List<CommonFileModel>
     */
    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(mFiles);
    }

    public List<String> getUrlList() {
        return CommonFileModel.convert2UrlList(mFiles);
    }

    private List<String> getUriList() {
        return CommonFileModel.convert2URIList(mFiles);
    }

    public void setCompressLevel(CompressLevel level) {
        mCompressLevel = level;
    }

    public CompressLevel getCompressLevel() {
        return mCompressLevel;
    }

    /**
     * 填充图片，此时单个文件的url等同于其id
     *
     * @param files 图片文件
     */
    public void setUrls(List<String> files) {
        // Both lists are cleared first, so the call replaces the current images rather than adding
        // to them; null leaves the grid empty.
        mFiles.clear();
        mImageInfos.clear();
        if (files == null) {
            mNineGridAdapter.setImageInfoList(mImageInfos);
            mNineGridView.setAdapter(mNineGridAdapter);
        } else {
            for (String url : files) {
                ImageInfo info = new ImageInfo();
                // The same string serves as thumbnail and full image, and it is also turned into a
                // file model so that mFiles and mImageInfos stay in step.
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                mImageInfos.add(info);

                CommonFileModel model = CommonFileModel.fromConfusePath(url);
                mFiles.add(model);
            }

            // Setting the adapter again makes the grid redraw from the new list.
            mNineGridAdapter.setImageInfoList(mImageInfos);
            mNineGridView.setAdapter(mNineGridAdapter);
        }
    }

    /**
     * 填充文件，注意此时对于图片类型的文件,url属性应当是id,而不是素材路径
     */
    public void setFiles(List<? extends CommonFileModel> files) {
        mFiles.clear();
        mImageInfos.clear();
        if (files == null) {
            mNineGridAdapter.setImageInfoList(mImageInfos);
            mNineGridView.setAdapter(mNineGridAdapter);
        } else {
            for (CommonFileModel file : files) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(file.url);
                info.setBigImageUrl(file.url);
                mImageInfos.add(info);
                // The caller's objects are stored as they are, and the grid reads each one's url.
                mFiles.add(file);
            }

            mNineGridAdapter.setImageInfoList(mImageInfos);
            mNineGridView.setAdapter(mNineGridAdapter);
        }
    }

    public void addUrl(String path) {
        // Null or empty paths are ignored; the nine-grid is not updated until refreshView.
        if (TextUtils.isEmpty(path))
            return;

        CommonFileModel model = CommonFileModel.fromConfusePath(path);
        mFiles.add(model);
    }

    public void addUrls(List<String> paths) {
        if (paths == null)
            return;

        for (String path : paths) {
            addUrl(path);
        }
    }

    public void addLocalFile(String path) {
        if (TextUtils.isEmpty(path))
            return;

        LocalFileWrapper model = CommonFileModel.fromLocalPath(path);
        model.setFileFrom(1);
        mFiles.add(model);
    }

    public List<String> getImageUrls() {
        List<String> items = new ArrayList<>();
        for (CommonFileModel file : mFiles) {
            // One result per mFiles entry, in the same order.
            String url = ImageUtil.getImageUrl(file.url);
            items.add(url);
        }
        return items;
    }

    /**
     * 是否有新的图片数据
     *
     * @return boolean
     */
    public boolean hasLocalFiles() {
        return CommonFileModel.filterLocalFileWrapper(mFiles).isEmpty() == false;
    }

    /**
     * 设置需要显示的附件列表
     */
    public void setDisplayFiles(@Nullable List<CommonFileModel> files) {
        mDisplayFiles.clear();
        // Entries are copied into the internal list, so later changes to the caller's list do not
        // show up here.
        if (files != null)
            mDisplayFiles.addAll(files);
        // Visibility is only updated if the grid exists; getGridView sets it when the grid is
        // created.
        if (mGridView != null) {
            if (mDisplayFiles.isEmpty())
                mGridView.setVisibility(View.GONE);
            else
                mGridView.setVisibility(View.VISIBLE);
        }
        if (mAttachAdapter != null)
            mAttachAdapter.notifyDataSetChanged();
    }

    /**
     * 获取已上传的附件列表
     *
     * @return List<CommonFileModel>
     */
    public List<CommonFileModel> getUploadedDisplayFiles() {
        return CommonFileModel.filterUploadedFileModel(mDisplayFiles);
    }

    /**
     * 增加一个新的附件
     */
    public void addDisplayFile(CommonFileModel newFile) {
        // Does not notify the adapter or show the grid; refreshView is needed to display the new
        // row.
        mDisplayFiles.add(newFile);
    }

    /**
     * 清空附件列表
     *
     * @param removeFromList 是否在列表中删除,如果需要调用该方法之前存在附件，可以选择true，否则，请选择false。
     */
    public void clearDisplayFiles(boolean removeFromList) {
        mDisplayFiles.clear();
        // With false, the list is emptied but the grid keeps its old rows until the adapter is
        // next notified.
        if (removeFromList && mAttachAdapter != null && mGridView != null) {
            mGridView.setVisibility(View.GONE);
            mAttachAdapter.notifyDataSetChanged();
        }
    }

    public List<CommonFileModel> getDisplayFiles() {
        return mDisplayFiles;
    }

    /**
     * 是否有新的传入新的附件列表
     *
     * @return boolean
     */
    public boolean hasLocalDisplayFiles() {
        return CommonFileModel.filterLocalFileWrapper(mDisplayFiles).isEmpty() == false;
    }

    /**
     * 重置上传标签
     */
    public void clearUploadTags() {
        // The tags match those given in buildAttachmentUpload and buildImagesUpload, and hashCode
        // ties them to this container.
        UploadTaskManager.cancelUpload("_upload_attachments_tag_" + hashCode());
        UploadTaskManager.cancelUpload("_upload_images_tag_" + hashCode());
    }

    public boolean isEditable() {
        return mEditable;
    }

    public boolean isEmpty2() {

        // True only when there are neither attachments nor images.
        return (mDisplayFiles == null || mDisplayFiles.isEmpty()) && (mFiles == null || mFiles.isEmpty());
    }

    public boolean hasCameraFile(String path) {
        for (CommonFileModel file : mFiles) {
            // Matches only local files taken by the camera whose path equals the given one.
            if (file instanceof LocalFileWrapper && ((LocalFileWrapper) file).getPath().equals(path) && ((LocalFileWrapper) file).isFromCamera())
                return true;
        }

        return false;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        // mAttachAdapter exists only after getGridView or getLayout, so one of them must be called
        // first.
        mAttachAdapter.notifyDataSetChanged();
    }

    public void refreshView() {
        // A copy is passed because setFiles clears mFiles before iterating; passing mFiles itself
        // would iterate an emptied list and lose every image.
        setFiles(new ArrayList<CommonFileModel>(mFiles));

        if (mGridView != null) {
            if (null == mDisplayFiles || mDisplayFiles.isEmpty()) {
                mGridView.setVisibility(View.GONE);
            } else {
                mGridView.setVisibility(View.VISIBLE);
            }
            if (mAttachAdapter != null)
                mAttachAdapter.notifyDataSetChanged();
        }
    }

    public UploadTask buildAttachmentUpload() {
        // A read-only container, or one with no attachments, gets an EmptyUploadTask.
        if (!isEditable() || mDisplayFiles == null || mDisplayFiles.isEmpty())
            return new EmptyUploadTask();
        else {
            return UploadTaskManager.createUploadTask("_upload_attachments_tag_" + hashCode(), mDisplayFiles);
        }
    }

    public UploadTask buildImagesUpload() {
        // Only a null list is rejected, so an empty mFiles in edit mode still gets a task from
        // createUploadTask.
        if (!isEditable() || mFiles == null)
            return new EmptyUploadTask();
        else {
            return UploadTaskManager.createUploadTask("_upload_images_tag_" + hashCode(), mFiles);
        }

    }

    /**
     * Lists mDisplayFiles as rows showing name, formatted size and a type icon. The right-hand
     * icon deletes the row in edit mode and is an inert preview icon otherwise.
     */
    private class AttachmentAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public AttachmentAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDisplayFiles == null ? 0 : mDisplayFiles.size();
        }

        public CommonFileModel getFileAt(int position) {
            // Returns null for positions past the end instead of throwing.
            return position < mDisplayFiles.size() ? mDisplayFiles.get(position) : null;
        }

        @Override
        public Object getItem(int i) {
            return getFileAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            CommonFileModel fileInfo = getFileAt(position);
            // A new row is inflated on every call; the recycled view is not reused.
            view = mInflater.inflate(R.layout.attach_list_item, viewGroup, false);
            TextView itemName = (TextView) view.findViewById(R.id.item_info_name);
            TextView itemExtra = (TextView) view.findViewById(R.id.item_info_extra);
            ImageView iconView = (ImageView) view.findViewById(R.id.item_type_icon);
            ImageView enterView = (ImageView) view.findViewById(R.id.item_enter_icon);

            if (isEditable()) {
                enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the row's index when it was bound; notifyDataSetChanged
                        // rebinds all rows, so the remaining rows get their new indexes.
                        mDisplayFiles.remove(position);
                        AttachmentAdapter.this.notifyDataSetChanged();
                        // Lets the choosing screen react to the removal when it hosts this
                        // container.
                        if (mActivity instanceof AttachmentChooseActivity) {
                            ((AttachmentChooseActivity) mActivity).afterFilesChange();
                        }
                    }
                });
            } else {
                enterView.setImageResource(R.drawable.attachment_preview_icon);
                enterView.setClickable(false);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonFileModel model = getFileAt(position);
                    // URLs starting with file: are opened from local storage; everything else,
                    // including an empty url, goes to the previewer.
                    if (!TextUtils.isEmpty(model.url) && model.url.startsWith("file:"))
                        FileOpener.openLocalFile(mActivity, model);
                    else
                        FilePreviewer.preview(mActivity, PreviewParam.newInstance().addFile(model));
                }
            });

            itemName.setText(fileInfo.name);
            itemExtra.setText(DiskFileUtil.formatFileSize(fileInfo.length));
            iconView.setImageResource(DiskFileUtil.getFileIconRes(fileInfo.name));

            return view;
        }
    }

    public class NineGridViewClickAdapter extends NineGridViewAdapter {

        private int statusHeight;

        public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
            // Subtracted from each window Y coordinate in onImageItemClick.
            statusHeight = ScreenUtils.getStatusBarHeight(context);
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfos) {
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageInfo imageInfo = imageInfos.get(i);
                View imageView;
                // Images past the grid's visible maximum take the last cell's bounds; with a
                // maximum of 9 and 12 images, images 9 to 11 use child 8.
                if (i < nineGridView.getMaxSize())
                    imageView = nineGridView.getChildAt(i);
                else
                    imageView = nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
                // Stores each cell's size and window position on the image info passed to the
                // viewer, with Y shifted up by the status bar height.
                imageInfo.imageViewWidth = imageView.getWidth();
                imageInfo.imageViewHeight = imageView.getHeight();

                int[] points = new int[2];
                imageView.getLocationInWindow(points);
                imageInfo.imageViewX = points[0];
                imageInfo.imageViewY = points[1] - statusHeight;
            }

            int mode;
            // Mode 2 in edit mode and 1 otherwise, passed to the viewer as is.
            if (isEditable())
                mode = 2;
            else
                mode = 1;
            // The uris come from mFiles and the infos from mImageInfos, so they match by index
            // only once the two lists are in step.
            ScanImagesActivity.ActionStart(context, getUriList(), imageInfos, index, mode, null,
                    FileSource.NORMAL, false, false);
            ((Activity) context).overridePendingTransition(0, 0);
            // The cast above requires an Activity context and turns off the default transition
            // animation; a TransitionEvent with zeros is then posted on the default EventBus.
            EventBus.getDefault().post(new BaseActivity.TransitionEvent(0, 0));
        }
    }
}
