package com.pelvara.uicomp.widget.DeleteableListView;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.image.loader.assist.ImageScaleType;
import com.pelvara.uicomp.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 可添加或删除列表项的列表(图片(网络或本地)，或文本标识的列表)。
 * 如果要让列表项显示，需要setDisplayable(true)，列表项在onMeasure里布局。
 * 1、如果要监听列表项的删除操作，要设置setListener(DeleteListener listener);
 * 2、addFileViewList(List<T> list)。如果要添加文本项,就在此方法添加其中：泛型<T>必须实现FileItem接口
 * 3、如果要显示图片：displayImage(List<String> paths);
 * 4、通过此方法public void setImageListener(OnImageClickListener listener);就会收到图片列表项点击事件.
 * */
public class DeleteableListView<T extends FileItem> extends LinearLayout {
    /**
     * Always this view itself, set in initView; every row and the grid are inserted through it.
     */
    LinearLayout parent;
    private boolean isDisplayable = false;
    private LayoutTransition layoutTransition;
    private CustomGridLayout gridLayout;
    private boolean isAnimation = true;
    private BitmapDisplayerImpl mDisplayer;
    private DisplayImageOptions mImageDisplayerOptions;
    /**
     * Set to the measured width plus PADDING (0) in onMeasure and in addGridView.
     */
    private int mGridLayoutWidth = 0;// 显示图片的网格布局宽度
    /**
     * Read only when addGridView creates the grid, so a later setColumNum has no effect until the
     * grid is created again.
     */
    private int mColumNum = 4;// 显示图片网格的列数
    public static final String URL_FILE_SCHEME = "http://";
    public static final String LOCAL_FILE_SCHEME = "file://";
    OnImageClickListener mImageListener;
    DeleteableListener mDeleteableListener;
    DeleteListener deleteListener;
    DeleteCustomerListener deleteCustomerListener;
    OnFileClickListener mFileListener;
    CustomerListener mCustomerListener;
    private boolean mDeletable = true;// 是否可以删除
    Context context;
    /**
     * When non-empty, child 0 of this view is treated as the customer row, so the grid is placed
     * at index 1 and clearFiles and clearCustomer keep or remove child 0.
     */
    public String selectCustomerId;// 关联客户的id
    /**
     * Paths of URL images in grid order, stored before any prefix or "/small" suffix is added;
     * resource images are not recorded.
     */
    private List<String> mPathlist = new ArrayList<String>();
    /**
     * Image paths staged by displayImage and turned into grid items on the next qualifying
     * onMeasure.
     */
    private List<String> mPrePathList = new ArrayList<String>();
    private List<T> mFilelist = new ArrayList<T>();
    private List<T> mPreFileList = new ArrayList<T>();// 待在onMeasure中布局的文件集合
    private ArrayList<Long> mSelectedFileId;
    private List<T> mFilesData = new ArrayList<T>();// 已添加的文件数据
    /**
     * Only URL images take a tag from this counter, starting at 0; the add button uses -1 instead,
     * which getImageNum, removeImageAt and removeAddImage depend on.
     */
    private int index = 0;// 每添加一个图片item，作为其tag的序号
    private static final int PADDING = 0;
    private static final int MARGIN = 5;
    private float density;
    private String mPath;
    private LayoutInflater layoutInflater;
    /**
     * Starts true so the first measure after setDisplayable(true) builds the staged items;
     * onMeasure can run many times, and the compare-and-set lets only one run consume the staged
     * lists per display call.
     */
    private AtomicBoolean isLayout = new AtomicBoolean(true);
    private boolean isPaddingBottom = true;
    private boolean isAddMode = false;
    private int mAddIconRes = R.drawable.default_image_add_icon;
    /**
     * Bottom margin given to the grid, read from a dimension resource in initView.
     */
    private int mImageGridpaddingBottom = 0;

    /**
     * 加载本地图片
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(8);
    Map<String, Bitmap> mBitmapCache = new Hashtable<String, Bitmap>();

    /**
     * Built from code, the view keeps the field defaults: animation on, bottom padding on and add
     * mode off.
     */
    public DeleteableListView(Context context) {
        super(context);
        initView(context);
    }

    public DeleteableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read before initView because initView uses isAnimation,
        // isPaddingBottom and isAddMode.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.DeleteableListView);
        isAnimation = array.getBoolean(
                R.styleable.DeleteableListView_animationable, true);
        isPaddingBottom = array.getBoolean(
                R.styleable.DeleteableListView_isPaddingBottom, true);
        isAddMode = array.getBoolean(R.styleable.DeleteableListView_isAddMode,
                false);

        // The TypedArray must be recycled once the values are copied out.
        array.recycle();
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth below returns this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isDisplayable) {
            // Only one measure pass per displayImage or displayFile call gets past this check.
            if (isLayout.compareAndSet(true, false)) {
                mGridLayoutWidth = getMeasuredWidth() + PADDING;

                if (mPrePathList.size() > 0) {
                    // addImageView appends each path to mPathlist again, so the old entries are
                    // dropped first to avoid duplicates.
                    mPathlist.clear();
                    // With a null prefix, each staged path is passed to the single-path
                    // addImageView unchanged.
                    addImageView(mPrePathList, null);
                }
                if (mPreFileList.size() > 0) {
                    // 清空文件集合，出现重复数据
                    mFilelist.clear();
                    // addFileViewList shows a warning and keeps only the first MAX_FILE_NUM items
                    // when more are staged.
                    addFileViewList(mPreFileList);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bitmap cache is emptied before the view is detached; the image views keep their
        // bitmaps so they can still be drawn after a reattach.
        mBitmapCache.clear();
        // addLocalImage creates a new pool if a local image is added after this shutdown.
        fixedThreadPool.shutdown();
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display density converts dp values to pixels, as in the bottom padding below.
        manager.getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
        mImageGridpaddingBottom = context.getResources()
                .getDimensionPixelOffset(R.dimen.paddingbottom);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent = this;

        // A LayoutTransition is created only above Honeycomb, and the same instance is given to
        // the grid in addGridView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            layoutTransition = new LayoutTransition();
            // isAnimation can only be false when set from XML before this runs; the code-only
            // constructor leaves it true.
            if (isAnimation) {
                parent.setLayoutTransition(layoutTransition);
            }
        }
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setBackgroundColor(Color.WHITE);
        if (isPaddingBottom)
            parent.setPadding(0, 0, 0, (int) (50 * density));

        mDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT,
                DisplayAnim.NONE, 500);
        // The stub image is shown while loading and also for an empty URI; RGB_565 uses two bytes
        // per pixel.
        mImageDisplayerOptions = new DisplayImageOptions.Builder()
                .displayer(mDisplayer)
                .showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
                .showStubImage(R.drawable.friends_sends_pictures_no)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        if (isAddMode) {
            // In add mode from XML, the grid is created at once holding only the add button.
            addAddImage();
        }
    }

    /**
     * 设置点击图片或文本列表项，删除文件item,或图片item的监听
     */
    public void setListener(DeleteListener listener) {
        // The listener is dropped if deletion is already off, so the order of calls matters:
        // setDeletable(false), or displayFile, before this makes it a no-op.
        if (mDeletable) {
            this.deleteListener = listener;
        }
    }

    public void setAddMode(boolean isAddMode) {
        // Affects only later image calls; the initial add button from initView is not created by
        // this.
        this.isAddMode = isAddMode;
    }

    public void setAddIconRes(int resId) {
        this.mAddIconRes = resId;
    }

    /**
     * 设置删除客户项的监听器 CustomerDeleteListener
     */
    public void setCustomerDeleteListener(DeleteCustomerListener listener) {
        // Like setListener, this is ignored while deletion is off.
        if (mDeletable) {
            this.deleteCustomerListener = listener;
        }
    }

    /**
     * 设置图片item的监听器
     *
     * @param listener
     */
    public void setImageListener(OnImageClickListener listener) {
        mImageListener = listener;
    }

    /**
     * Told when the user removes a file (its name and file id) or an image (its id and url).
     */
    public interface DeleteableListener {
        void onFileChanged(String fname, String fid);

        void onImageChanged(String imageId, String remoteSrc);
    }

    /**
     * Overload of setImageListener chosen by argument type; it stores a DeleteableListener rather
     * than an OnImageClickListener.
     */
    public void setImageListener(DeleteableListener listener) {
        mDeleteableListener = listener;
    }

    /**
     * 设置客户item监听器
     *
     * @param listener
     */
    public void setCustomerListener(CustomerListener listener) {
        mCustomerListener = listener;
    }

    /**
     * 设置文件item监听器
     *
     * @param listener
     */
    public void setFileListener(OnFileClickListener listener) {
        mFileListener = listener;
    }

    /**
     * 展示图片链接(作用在onMeasure方法中进行)
     *
     * @param paths
     */
    public void displayImage(List<String> paths) {
        // A null list is ignored and leaves the current images in place.
        if (paths != null) {
            // The old images are cleared at once, but the new ones appear only after the next
            // measure consumes mPrePathList.
            clearImages();
            setDisplayable(true);
            isLayout.set(true);
            mPrePathList.clear();
            mPrePathList.addAll(paths);
        }
    }

    public void displayFile(List<T> list) {
        if (list != null) {
            clearFiles();
            setDisplayable(true);
            isLayout.set(true);
            // Displayed files are read-only: rows get no delete button, and later setListener
            // calls are ignored.
            setDeletable(false);
            mPreFileList.clear();
            mPreFileList.addAll(list);
        }
    }

    /**
     * remove the add image
     */
    public void removeAddImage() {
        // Only in add mode, and only if the last grid child is the add button, tagged -1.
        if (isAddMode && gridLayout != null) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                // The last child is removed only when its tag marks it as the add button.
                if (Integer.valueOf(-1).equals(gridLayout.getChildAt(count - 1).getTag())) {
                    gridLayout.removeViewAt(count - 1);
                }
            }
        }
    }

    public boolean containPath(String path) {
        // Matches the path as stored, without the prefix or the "/small" suffix added for loading.
        return mPathlist.contains(path);
    }

    public void setDisplayable(boolean isDisplayable) {
        this.isDisplayable = isDisplayable;
    }

    public void setDeletable(boolean isDeletable) {
        this.mDeletable = isDeletable;
    }

    /**
     * 移除网格布局，图片会全部消失，显示item会保留
     */
    public void removeGridlayou() {
        // Tags restart at 0, and the next image call creates a new grid through addGridView.
        if (gridLayout != null) {
            removeView(gridLayout);
            index = 0;
            mPathlist.clear();
            gridLayout = null;
        }
    }

    /**
     * get the total of image
     *
     * @return
     */
    public int getImageNum() {
        // Counts grid children, minus the add button. In add mode, 3 images plus the add button
        // give 4 children with last tag -1, so the result is 3. Five URL images without add mode
        // end with tag 4, giving 5. If the last child has no Integer tag, as a resource image
        // does, the result stays 0.
        int result = 0;
        if (gridLayout != null) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                View ivAdd = gridLayout.getChildAt(count - 1);
                if (ivAdd.getTag() instanceof Integer) {
                    int tag = ((Integer) ivAdd.getTag()).intValue();
                    result = (-1 == tag) ? count - 1 : count;
                }

            }
            return result;
        }
        return result;
    }

    /**
     * 添加文件项展示
     *
     * @param item
     */
    public void addFileView(final T item) {
        // Inflated with attachToRoot false; the layout params are replaced below before the row is
        // added.
        final View deletableView = layoutInflater.inflate(
                R.layout.deletablelist_item_layout, this, false);
        TextView name = (TextView) deletableView
                .findViewById(R.id.list_item_name);
        TextView size = (TextView) deletableView
                .findViewById(R.id.list_item_size);
        ImageView fileIcon = (ImageView) deletableView
                .findViewById(R.id.list_item_image);
        View deleView = deletableView.findViewById(R.id.list_item_del);
        // Deletability is read when the row is built, so changing it later does not affect
        // existing rows.
        if (mDeletable) {
            FileDeleteClickListener deleteListener = new FileDeleteClickListener(
                    this, deletableView, item);
            deleView.setOnClickListener(deleteListener);
        } else {
            deleView.setVisibility(View.GONE);
        }
        deletableView.setOnClickListener(new FileItemClickListener(this,
                deletableView, item));
        name.setText(item.getName());
        // The size is formatted by getSizeString, so a size of 1536 shows as "1.5K".
        size.setText(getSizeString(Long.valueOf(item.getSize())));
        fileIcon.setImageResource(item.getIconRes());

        int childCount = parent.getChildCount();
        // The count covers all children, including a customer row and the grid. With more than 8
        // children, the row is not added and not recorded in mFilesData.
        if (childCount > 8) {
            showText(R.string.max_file_num_waring);
        } else {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = 8;
            params.bottomMargin = 8;
            deletableView.setLayoutParams(params);
            mFilesData.add(item);
            parent.addView(deletableView);
        }
    }

    /**
     * 添加文件List集合
     *
     * @param list
     */
    public void addFileViewList(List<T> list) {
        // For a longer list, only the first MAX_FILE_NUM items are used; subList is a view of the
        // caller's list.
        if (list.size() > 8) {
            showText(R.string.max_file_num_waring);
            list = list.subList(0, MAX_FILE_NUM);
        }
        for (T t : list) {
            addFileView(t);
        }
    }

    /**
     * Builds a customer row from the same layout as a file row, with the size hidden and the name
     * prefixed.
     */
    public void addCustomerView(final T item) {
        final View deletableView = layoutInflater.inflate(
                R.layout.deletablelist_item_layout, this, false);
        TextView name = (TextView) deletableView
                .findViewById(R.id.list_item_name);
        TextView size = (TextView) deletableView
                .findViewById(R.id.list_item_size);
        ImageView fileIcon = (ImageView) deletableView
                .findViewById(R.id.list_item_image);
        fileIcon.setPadding(10, 10, 10, 10);
        name.setText("关联客户：" + item.getName());
        size.setVisibility(View.GONE);
        fileIcon.setImageResource(item.getIconRes());
        View deleView = deletableView.findViewById(R.id.list_item_del);
        if (mDeletable) {
            CustomerDeleteClickListener customerDeleteListener = new CustomerDeleteClickListener(
                    this, deletableView);
            deleView.setOnClickListener(customerDeleteListener);
        } else {
            deleView.setVisibility(View.GONE);
        }
        deletableView.setOnClickListener(new CustomerItemClickListener(this));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = 8;
        params.bottomMargin = 8;
        deletableView.setLayoutParams(params);
        // Inserted at index 0 so the customer row sits above the grid and the file rows.
        parent.addView(deletableView, 0);
    }

    /**
     * 添加客户List集合
     *
     * @param list
     */
    public void addCustomerViewList(List<T> list) {
        for (T t : list) {
            addCustomerView(t);
        }
    }

    /**
     * 下面一组addimageview方法可添加图片item 1、图片id 2、图片路径 3、图片id数组
     */

    /**
     * 添加资源图片
     *
     * @param resId
     */
    public void addImageView(int resId) {
        // Add mode picks the overload that moves the add button to the end.
        if (isAddMode) {
            addImage(IMAGE_TYPE_RES, null, resId, null, true);
        } else {
            addImage(IMAGE_TYPE_RES, null, resId, null);
        }
    }

    /**
     * 添加一张图片
     *
     * @param path
     * @param prePath 图片路径的前缀+ 图片url
     */
    public void addImageView(String path, String prePath) {
        // A null or empty path is ignored.
        if (path != null && path.length() > 0) {
            if (isAddMode) {
                addImage(IMAGE_TYPE_URL, path, 0, prePath, true);
            } else {
                addImage(IMAGE_TYPE_URL, path, 0, prePath);
            }
        }
    }

    /**
     * 添加本地图片
     *
     * @param imageView
     * @param path
     */
    private void addLocalImage(final ImageView imageView, String path) {
        if (path.startsWith(LOCAL_FILE_SCHEME)) {
            path = path.substring(LOCAL_FILE_SCHEME.length(), path.length());
        }
        Bitmap bm = null;
        if (mBitmapCache.containsKey(path)) {
            bm = mBitmapCache.get(path);
        } else {
            // Recreates the pool after onDetachedFromWindow has shut it down.
            if (fixedThreadPool.isShutdown()) {
                fixedThreadPool = Executors.newFixedThreadPool(8);
            }
            // On a cache miss, the image view is left as it is here and handed to the task with
            // the path.
            fixedThreadPool.execute(new LocalImageLoadTask(this, path,
                    imageView));
        }

        if (bm != null) {
            imageView.setImageBitmap(bm);
        }
    }

    public static final int IMAGE_TYPE_RES = 1;
    public static final int IMAGE_TYPE_URL = 2;
    public static final String END_FLAG_SMALL = "/small";
    /**
     * The image methods refuse a new item once the grid holds more children than this.
     */
    public static final int MAX_IMAGE_NUM = 8;
    public static final int MAX_FILE_NUM = 8;

    /**
     * Adds an image without the add button.
     */
    private void addImage(int imageType, String path, int res, String prePath) {
        if (gridLayout == null) {
            addGridView();
        }
        gridLayout.setVisibility(VISIBLE);

        final ImageView img = new ImageView(this.context);

        img.setScaleType(ScaleType.CENTER_CROP);
        img.setOnClickListener(new ImageItemClickListener(this));
        int childCount = gridLayout.getChildCount();
        // The check comes before adding, so a grid with 8 children still takes one more, and one
        // with 9 shows the warning.
        if (childCount > MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
        } else {
            switch (imageType) {
                case IMAGE_TYPE_RES:
                    img.setImageResource(res);
                    // Resource images get no tag and no mPathlist entry, so getImageNum and
                    // removeImageAt treat them differently from URL images.
                    img.setClickable(false);
                    break;
                case IMAGE_TYPE_URL:
                    img.setClickable(true);
                    String imageUri = null;
                    if (prePath != null) {
                        imageUri = prePath + path;
                    } else {
                        imageUri = path;
                    }
                    if (imageUri.startsWith(URL_FILE_SCHEME)
                            && !imageUri.endsWith(END_FLAG_SMALL)) {
                        imageUri = imageUri + END_FLAG_SMALL;
                    }
                    ImageLoader.getInstance().displayImage(imageUri, img,
                            mImageDisplayerOptions);

                    img.setTag(index++);
                    // The raw path is stored, not the prefixed URI, which is what containPath and
                    // getPathList return.
                    this.mPathlist.add(path);
                    break;
                default:
                    break;
            }
            gridLayout.addView(img);
        }
    }

    /**
     * 添加本地或网络图片item
     *
     * @param imageType 图片类型。资源id，网络图片，本地图片
     * @param path      图片路径。URl图片，res图片默认那个值为0
     */
    private void addImage(int imageType, String path, int res, String prePath,
                          boolean mode) {
        // Add-mode variant: the add button is kept last and appended again while there is room.
        if (gridLayout == null) {
            addGridView();
        }
        gridLayout.setVisibility(VISIBLE);
        int count = gridLayout.getChildCount();
        // The trailing add button is removed first so the new image goes before it.
        if (count > 0) {
            // 移除末尾的添加图片按钮（tag为-1）
            ImageView ivAdd = (ImageView) gridLayout
                    .getChildAt(count - 1);
            if (ivAdd.getTag() instanceof Integer
                    && -1 == ((Integer) ivAdd.getTag()).intValue()) {
                gridLayout.removeView(ivAdd);
            }
        }


        final ImageView img = new ImageView(this.context);

        img.setScaleType(ScaleType.CENTER_CROP);
        // ImageItemLongClickListener is set as the click listener here.
        img.setOnClickListener(new ImageItemLongClickListener(this));
        int childCount = gridLayout.getChildCount();
        if (childCount > MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
        } else {
            switch (imageType) {
                case IMAGE_TYPE_RES:
                    img.setImageResource(res);
                    img.setClickable(false);
                    break;
                case IMAGE_TYPE_URL:
                    img.setClickable(true);
                    String imageUri = null;
                    if (prePath != null) {
                        imageUri = prePath + path;
                    } else {
                        imageUri = path;
                    }
                    if (imageUri.startsWith(LOCAL_FILE_SCHEME)) {
                        addLocalImage(img, imageUri);
                    } else {
                        if (!imageUri.endsWith(END_FLAG_SMALL)) {
                            imageUri = imageUri + END_FLAG_SMALL;
                        }

                        ImageLoader.getInstance().displayImage(imageUri, img,
                                mImageDisplayerOptions);
                    }
                    img.setTag(index++);
                    this.mPathlist.add(path);
                    break;
                default:
                    break;
            }
            gridLayout.addView(img);
            // to add the add image
            if (gridLayout.getChildCount() < MAX_IMAGE_NUM) {
                addAddImage();
            }
        }
    }

    private void addAddImage() {
        ImageView ivAdd = new ImageView(context);
        ivAdd.setImageResource(mAddIconRes);
        ivAdd.setTag(-1);
        ivAdd.setScaleType(ScaleType.FIT_CENTER);
        ivAdd.setOnClickListener(new AddImageClickListener(this));
        if (gridLayout == null) {
            addGridView();
        }
        gridLayout.setVisibility(VISIBLE);
        gridLayout.addView(ivAdd);
    }

    ImageAddListener mImageAddListener;

    public void setImageAddListener(ImageAddListener listener) {
        // The listener is stored only if add mode is already on.
        if (isAddMode) {
            this.mImageAddListener = listener;
        }
    }

    public void addImageView(List<String> paths, String prePath) {
        int count = 0;
        if (paths != null) {
            count = paths.size();
            // An empty list in add mode gives an existing empty grid its add button; with no grid
            // yet, nothing is added.
            if (count == 0 && isAddMode) {
                if (gridLayout != null)
                    if (gridLayout.getChildCount() == 0) {
                        addAddImage();
                    }

            }
            // Extra paths beyond MAX_IMAGE_NUM are skipped after a warning.
            if (paths.size() > MAX_IMAGE_NUM) {
                showText(R.string.max_image_num_waring);
                count = MAX_IMAGE_NUM;
            }

            for (int i = 0; i < count; i++) {
                if (prePath != null && !paths.get(i).startsWith(URL_FILE_SCHEME)) {// 服务器端的图片只需要增加前缀，并通过addimageview的第二个参数加载就可以
                    addImageView(paths.get(i), prePath);
                } else {
                    addImageView(paths.get(i), null);
                }

            }
            invalidate();
        }
    }

    public void addImageView(int[] resIds) {
        int count = resIds.length;
        // Arrays longer than MAX_IMAGE_NUM are cut to that many ids after a warning.
        if (resIds.length > MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
            count = MAX_IMAGE_NUM;
        }
        for (int i = 0; i < count; i++) {
            addImageView(resIds[i]);
        }
    }

    /**
     * 删除最后添加的一张图片
     */
    public void deleteLastImageView() {
        // In add mode, with 3 images plus the add button (4 children), index 2, the last image, is
        // removed. At 8 children the last child may be an image or the add button, so the tag
        // decides which index to remove.
        if (isAddMode) {
            if (gridLayout != null && gridLayout.getChildCount() > 1
                    && gridLayout.getChildCount() < MAX_IMAGE_NUM) {
                removeImageAt(gridLayout.getChildCount() - 2);

            } else if (gridLayout != null
                    && gridLayout.getChildCount() == MAX_IMAGE_NUM) {
                int last = gridLayout.getChildCount() - 1;
                if (Integer.valueOf(-1).equals(gridLayout.getChildAt(last).getTag())) {
                    last--;
                }
                removeImageAt(last);
            }
        } else {
            if (gridLayout != null && gridLayout.getChildCount() > 0) {
                removeImageAt(gridLayout.getChildCount() - 1);
            }

        }
    }

    /**
     * Removes the grid child at the position, then pops the last mPathlist entry if the child had
     * a non-negative tag; callers only remove the last image, so the two stay aligned.
     */
    private void removeImageAt(int position) {
        View view = gridLayout.getChildAt(position);
        gridLayout.removeViewAt(position);
        if (view.getTag() instanceof Integer
                && ((Integer) view.getTag()).intValue() != -1
                && !mPathlist.isEmpty()) {
            mPathlist.remove(mPathlist.size() - 1);
        }
    }

    public void setColumNum(int colunm) {
        mColumNum = colunm;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addGridView() {
        // The width is read from the current measure, so before the first layout it is 0.
        mGridLayoutWidth = parent.getMeasuredWidth() + PADDING;

        LayoutParams gridlayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Leaves mImageGridpaddingBottom pixels below the grid.
        gridlayoutParams.setMargins(0, 0, 0, mImageGridpaddingBottom);

        gridLayout = new CustomGridLayout(context);
        gridLayout.setLayoutParams(gridlayoutParams);
        gridLayout.setColumnNum(mColumNum);
        // Spacing of 20 px between columns and between lines, not scaled by density.
        gridLayout.setColumnSpace(20);
        gridLayout.setLineSpace(20);
        gridLayout.setColumnMode(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && isAnimation) {
            gridLayout.setLayoutTransition(layoutTransition);
        }
        // With a customer row at index 0, the grid goes below it.
        if (!TextUtils.isEmpty(selectCustomerId)) {
            parent.addView(gridLayout, 1);
        } else {
            parent.addView(gridLayout, 0);
        }
    }

    public List<String> getPathList() {
        return mPathlist;
    }

    public List<T> getFilesData() {
        return mFilesData;
    }

    /**
     * 根据文件大小返回字符串
     *
     * @param size
     * @return
     */
    private String getSizeString(long size) {
        // Uses 1024-based units with one decimal: 500 gives "500B", 2097152 gives "2.0M", and a
        // negative size gives "0B". String.format uses the default locale, so the decimal
        // separator may be a comma.
        String length = "";
        if (size < 0) {
            length = "0B";
        } else if (size < 1024) {
            length = String.format("%dB", size);
        } else if (size >= 1024 && size < (1024 * 1024)) {
            length = String.format("%.1fK", (size / 1024.0));
        } else if (size >= 1024 * 1024 && size < (1024 * 1024 * 1024)) {
            length = String.format("%.1fM", (size / (1024.0 * 1024.0)));
        } else if (size >= (1024 * 1024 * 1024)) {
            length = String.format("%.1fG", (size / (1024.0 * 1024.0 * 1024.0)));
        }

        return length;
    }

    /**
     * Short toast with the text of the given string resource.
     */
    private void showText(int id) {
        Toast.makeText(this.context, this.context.getString(id),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除文件项，保留关联客户和图片网格
     */
    public void clearFiles() {
        // The customer row and the grid are saved before removing every child, then added back in
        // the same order, so only file rows and file data are dropped.
        View customerView = null;
        View gridView = null;
        if (!TextUtils.isEmpty(selectCustomerId)) {
            customerView = parent.getChildAt(0);
            if (gridLayout != null) {
                gridView = parent.getChildAt(1);
            }
        } else {
            if (gridLayout != null) {
                gridView = parent.getChildAt(0);
            }
        }
        parent.removeAllViews();
        mFilesData.clear();
        if (customerView != null) {
            parent.addView(customerView);
        }
        // The grid is added back only if the saved child really is the grid.
        if (gridView instanceof CustomGridLayout) {

            parent.addView(gridView);
        }
    }

    /**
     * 清除关联客户资源
     */
    public void clearCustomer() {
        // Removes child 0 only while selectCustomerId is set, then clears it so the grid goes to
        // index 0 next time.
        if (!TextUtils.isEmpty(selectCustomerId)) {
            parent.removeViewAt(0);
            selectCustomerId = null;
        }
    }

    /**
     * 清除图片资源
     */
    public void clearImages() {
        // Cached bitmaps are recycled before the grid's views are removed, and tags restart at 0;
        // the empty grid stays attached but hidden.
        if (gridLayout != null) {
            destory();
            mPathlist.clear();
            index = 0;
            gridLayout.removeAllViews();
            gridLayout.setVisibility(GONE);
        }
    }

    /**
     * 清除所有视图
     */
    public void clearAll() {
        // Only child views are removed; mPathlist, mFilesData and the gridLayout field keep their
        // values.
        parent.removeAllViews();
    }

    public void destory() {
        // Recycles each cached bitmap that is not recycled yet, then empties the map; any view
        // still showing one of these bitmaps must not draw it afterwards.
        for (String key : mBitmapCache.keySet()) {
            Bitmap bm = mBitmapCache.get(key);
            if (!bm.isRecycled()) {
                bm.recycle();
            }
        }
        mBitmapCache.clear();
    }
}
