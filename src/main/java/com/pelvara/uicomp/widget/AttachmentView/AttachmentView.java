/*
 * Shows up to eight image thumbnails and up to eight file rows from an inflated layout, hiding any
 * slot that has no data. initView inflates the layout and collects the fixed slots, in id order,
 * into imageViews and fileViews. setImages and setFiles then walk these slots by index: the first
 * n slots are shown and bound, and the rest are set to gone. Every thumbnail is loaded through the
 * shared ImageLoader with one options object that is built once. Clickability is read only inside
 * setImages, so setImageClickable must be called before setImages to have any effect.
 */
package com.pelvara.uicomp.widget.AttachmentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.image.loader.assist.ImageScaleType;
import com.pelvara.uicomp.R;
import com.pelvara.uicomp.widget.DeleteableListView.CustomGridLayout;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AttachmentView extends FrameLayout {

    private static final String IMAGE_SMALL = "/small";
    /**
     * The order of these ids fixes the list index each slot shows, and their count of eight caps
     * how many items appear; items past the eighth in a list are never shown.
     */
    private static final int IMAGE_IDS[] = new int[]{R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4, R.id.image_5, R.id.image_6, R.id.image_7, R.id.image_8};
    private static final int FILE_IDS[] = new int[]{R.id.file_1, R.id.file_2, R.id.file_3, R.id.file_4, R.id.file_5, R.id.file_6, R.id.file_7, R.id.file_8};

    private LayoutInflater inflater;
    private View parent;
    private CustomGridLayout gridLayout;

    //字段
    private List<String> mPathList;
    /**
     * Kept so that notifyDateChanged can read each file's download state again by slot index.
     */
    private List<FileItem> mFileList;
    private BitmapDisplayerImpl mDisplayer;
    /**
     * Built in initView and shared by every thumbnail: memory and disk caching, RGB_565 bitmaps,
     * exact scaling, and a placeholder drawable for an empty URI.
     */
    private DisplayImageOptions mImageDisplayerOptions;
    private Context mContext;

    ArrayList<ImageView> imageViews = new ArrayList<>();
    ArrayList<View> fileViews = new ArrayList<>();

    //是否允许图片被点击 默认为true
    private boolean isImageClickable = true;

    public AttachmentView(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added explicitly, so parent is the inflated root
        // that the slot lookups below search.
        parent = inflater.inflate(R.layout.attachmentview_layout, this, false);
        gridLayout = parent.findViewById(R.id.gridlayout);
        addView(parent);

        mDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 500);
        mImageDisplayerOptions = new DisplayImageOptions.Builder().displayer(mDisplayer)
                .showImageForEmptyUri(R.drawable.friends_sends_pictures_no).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        // Slots are stored in IMAGE_IDS order, so imageViews.get(i) is the slot for path i.
        for (int imageId : IMAGE_IDS) {
            ImageView image = parent.findViewById(imageId);
            imageViews.add(image);
        }

        for (int fileId : FILE_IDS) {
            View fileView = parent.findViewById(fileId);
            fileViews.add(fileView);
        }
    }


    /**
     * These are null until the setters run; package visibility lets code in this package, such as
     * the click handlers that are given this view, reach them.
     */
    OnImageItemClickListener imageItemClickListener;
    OnFileItemClickListener fileItemClickListener;

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        imageItemClickListener = listener;
    }

    public void setOnFileItemClickListener(OnFileItemClickListener listener) {
        fileItemClickListener = listener;
    }


    public void setImageClickable(boolean imageClickable) {
        isImageClickable = imageClickable;
    }

    /**
     * 获取图片
     */
    public List<String> getPathList(){
        return mPathList;
    }


    public void setImages(List<String> pathList) {
        mPathList = pathList;
        // A null or empty list hides the whole grid, while each image slot keeps its earlier
        // visibility underneath.
        if (pathList != null && pathList.size() > 0) {
            setVisible(gridLayout);
            // With 3 paths, slots 0 to 2 are shown and loaded, and slots 3 to 7 are set to gone.
            for (int i = 0; i < imageViews.size(); i++) {
                if (i < pathList.size()) {
                    setVisible(imageViews.get(i));
                    if (isImageClickable) {
                        imageViews.get(i).setOnClickListener(new ImageClickHandler(this, i));
                    } else {
                        // A non-clickable slot gets no handler from this call.
                        imageViews.get(i).setClickable(false);
                    }
                    // "/small" is appended to each path, so the path "a/b" is requested as
                    // "a/b/small".
                    ImageLoader.getInstance().displayImage(pathList.get(i) + IMAGE_SMALL, imageViews.get(i), mImageDisplayerOptions);
                } else {
                    setGone(imageViews.get(i));
                }
            }
        } else {
            setGone(gridLayout);
        }
    }

    public void setImages(String[] imagePaths) {
        // The array is copied into a new list so that getPathList works after either overload; a
        // null array stores an empty list, not null.
        List<String> pargramList = new ArrayList<>();
        if (imagePaths != null) {
            for (String path : imagePaths) {
                pargramList.add(path);
            }
        }
        mPathList = pargramList;
        if (imagePaths != null && imagePaths.length > 0) {
            setVisible(gridLayout);
            for (int i = 0; i < imageViews.size(); i++) {
                if (i < imagePaths.length) {
                    setVisible(imageViews.get(i));
                    if (isImageClickable) {
                        // Same binding as the List overload, but it uses the String-based handler
                        // type.
                        imageViews.get(i).setOnClickListener(new StringImageClickHandler(this, i));
                    } else {
                        imageViews.get(i).setClickable(false);
                    }
                    ImageLoader.getInstance().displayImage(imagePaths[i] + IMAGE_SMALL, imageViews.get(i), mImageDisplayerOptions);
                } else {
                    setGone(imageViews.get(i));
                }
            }
        } else {
            setGone(gridLayout);
        }
    }

    /**
     * Unlike setImages, this never changes the grid's visibility; a null or empty list only hides
     * every file row.
     */
    public void setFiles(ArrayList<FileItem> files) {
        mFileList = files;
        if (files != null && files.size() > 0) {
            for (int i = 0; i < fileViews.size(); i++) {
                if (i < files.size()) {
                    setVisible(fileViews.get(i));
                    // Each handler receives this view, the slot index and the list itself.
                    fileViews.get(i).setOnClickListener(new FileClickHandler(this, i, files));
                    setFileData(files.get(i), fileViews.get(i));
                } else {
                    setGone(fileViews.get(i));
                }
            }
        } else {
            clearAllFiles();
        }
    }


    /**
     * Refreshes only the download marker, not the name, size or icon; call it after changing the
     * download state of items in the stored list.
     */
    public void notifyDateChanged() {
        if (mFileList != null && mFileList.size() > 0) {
            for (int i = 0; i < fileViews.size(); i++) {
                // setFiles makes rows 0 to size-1 visible, so a visible row i matches mFileList
                // item i.
                if (fileViews.get(i).getVisibility() == View.VISIBLE) {
                    ImageView image = (ImageView) fileViews.get(i).findViewById(R.id.list_item_del);
                    if (mFileList.get(i).isDownloaded()) {
                        image.setImageResource(R.drawable.filedownloaded_arrrow);
                    } else {
                        image.setImageResource(R.drawable.filedownloaded_normal);
                    }
                }
            }
        }
    }

    /**
     * All four ids are looked up inside the given row, so each row needs its own copies of these
     * ids.
     */
    private void setFileData(FileItem fileItem, View fileView) {
        TextView nameView = fileView.findViewById(R.id.list_item_name);
        TextView sizeView = fileView.findViewById(R.id.list_item_size);
        ImageView fileImage = fileView.findViewById(R.id.list_item_image);
        ImageView downImage = fileView.findViewById(R.id.list_item_del);
        nameView.setText(fileItem.getName());
        sizeView.setText(getSizeString(Long.valueOf(fileItem.getSize())));
        fileImage.setImageResource(fileItem.getIconRes());
        if (fileItem.isDownloaded()) {
            downImage.setImageResource(R.drawable.filedownloaded_arrrow);
        } else {
            downImage.setImageResource(R.drawable.filedownloaded_normal);
        }
    }


    private void setGone(View view) {
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    private void setVisible(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    private void clearAllFiles() {
        for (View file : fileViews) {
            setGone(file);
        }
    }

    /**
     * Hides the view but keeps its space in layout, unlike setGone.
     */
    private void setInvisible(View view) {
        if (view != null) {
            view.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses binary units, whole bytes below 1024 and one decimal place above; for example 1536
     * gives "1.5K" and 5242880 gives "5.0M".
     */
    private String getSizeString(long size) {
        String sizeString = "";
        // A negative size is shown as "0B"; 1024 * 1024 * 1024 is 1073741824, which still fits in
        // an int.
        if (size < 0) {
            sizeString = "0B";
        } else if (size < 1024) {
            sizeString = String.format("%dB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            sizeString = String.format("%.1fK", (size / 1024d));
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            sizeString = String.format("%.1fM", (size / (1024d * 1024d)));
        } else if (size >= 1024 * 1024 * 1024) {
            sizeString = String.format("%.1fG", (size / (1024d * 1024d * 1024d)));
        }
        return sizeString;
    }
}
