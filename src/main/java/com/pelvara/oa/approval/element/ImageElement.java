/*
 * Manages image attachments shown in a DeleteableListView. mData holds the image ids that form the
 * element's value, mUrls holds the matching urls, and mAttachments shows the thumbnails. Values
 * come from setDefaultImageData and from ImageDataEvent and PreviewItemsEvent keyed by mKey.
 * ImagePathsEvent adds file paths to the view only, and ImagePathEvent is matched by picture path.
 * Unlike the other elements it extends AbsElementImpl and keeps its own key, title, required flag
 * and views, inflating item_image_view once in the constructor. It listens on the EventBus only
 * while attached.
 */
package com.pelvara.oa.approval.element;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.PreviewAdapter;
import com.pelvara.oa.approval.element.event.ImagePathEvent;
import com.pelvara.oa.approval.element.event.ImageDataEvent;
import com.pelvara.oa.approval.element.event.ImagePathsEvent;
import com.pelvara.oa.approval.element.event.PreviewItemsEvent;
import com.pelvara.oa.dialog.CommentDialog;
import com.pelvara.oa.dialog.MessageDialog;
import com.pelvara.oa.model.CommonFileModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ImageElement extends AbsElementImpl<List<String>> {
    private static final String TAG = "_Images";
    private static final String URL_SCHEME = "http://";
    private static final String SCHEME = "file://";
    private static final String DEFAULT_TITLE = "图片";
    private static final String IMAGEURL = "";
    private static final int BASE_ERROR_TEXT = R.string.pic_face;

    protected String mKey;
    protected TextView mTitleView;
    protected TextView mRequiredView;
    protected float mDensity;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View mView;
    /**
     * Holds the element's value, which is image ids, not paths. setData refills this list in
     * place, while setDefaultData replaces the reference with the caller's list.
     */
    protected List<String> mData = new ArrayList();
    protected List<String> mPath = new ArrayList<>();
    protected DeleteableListView<FileItem> mAttachments;


    protected int mScreenWidth;
    protected int mScreenHeight;

    protected String mTitle = "";
    protected boolean isRequired = false;
    /**
     * Holds urls for the current value. The list is reassigned as a whole rather than edited.
     */
    protected List<String> mUrls = new ArrayList();
    String mPicPath;
    CommentDialog mDialog;
    /**
     * initView reads this flag, so it must already be set when initView runs; only the
     * three-argument constructor sets it first.
     */
    boolean isEidt = true;

    public ImageElement(Context context, String key) {
        super(context);
        mKey = key;
        mDensity = context.getResources().getDisplayMetrics().density;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        initView(context);
    }

    /**
     * Sets isEidt before initView so that a read-only element is inflated without the add-image
     * entry.
     */
    public ImageElement(Context context, String key, boolean isEdit) {
        super(context);
        mKey = key;
        isEidt = isEdit;
        mDensity = context.getResources().getDisplayMetrics().density;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setDefaultData(List<String> path) {
        // Keeps the caller's list itself, so a later setData clears and refills that same list.
        mData = path;
    }

    @Override
    protected void setViewData(List<String> result) {

    }

    private void initView(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added once below with match-parent width and
        // wrap-content height.
        mView = mInflater.inflate(R.layout.item_image_view, this, false);
        mAttachments = (DeleteableListView) mView.findViewById(R.id.photoes);
        mTitleView = mView.findViewById(R.id.title_title);
        mTitleView.setText(DEFAULT_TITLE);
        mRequiredView = mView.findViewById(R.id.required);
        // Read-only elements lose the add-image entry and add mode here. A later setEidtable call
        // only changes the flag and does not add or remove the entry.
        if (!isEidt) {
            mAttachments.removeAddImage();
            mAttachments.setAddMode(false);
        }
        mAttachments.setImageListener(new ImageElementPreviewListener(this));
        mAttachments.setImageAddListener(new ImageAddListener(this));
        mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mView);
    }

    public void setBottomLineVisiable(int visiable) {
        mView.findViewById(R.id.bottomLine).setVisibility(visiable);
    }


    private void addImageView(List<String> pathArray) {
    }

    public String getPath() {

        return mPicPath;
    }

    public List<String> getPathList() {

        return mAttachments.getPathList();
    }

    public List<String> getUrls() {
        return mUrls;
    }

    public void setDefaultImageData(List<CommonFileModel> attachments) {
        List<String> list = new ArrayList();
        List<String> urls = new ArrayList<>();
        for (CommonFileModel attachment : attachments) {
            // Attachments without an id are skipped entirely, so their url goes into neither mPath
            // nor mUrls.
            if (attachment.id != null && !TextUtils.isEmpty(attachment.id)) {
                list.add(attachment.id);
                // mPath keeps entries from earlier calls. ImagePathEvent checks it for
                // duplicates.
                mPath.add(attachment.url);
                urls.add(attachment.url);
            }
        }
        setDefaultData(list);
        mUrls = urls;
        // The view receives all of mPath, including urls kept from earlier calls.
        mAttachments.addImageView(mPath, null);
    }

    public void setDefaultImageData(List<String> urls, List<String> ids) {

        // Both lists are required; if either is null nothing changes, not even the view.
        if (urls != null && ids != null) {
            setDefaultData(ids);
            mUrls = urls;
            mAttachments.addImageView(mUrls, null);
        }

    }

    @Override
    public String checkElement() {

        // A required element with no ids fails with the required text; otherwise checkLegal gives
        // the result. A null mData on an optional element returns the same string resource that
        // checkLegal uses.
        if (isRequired) {
            if (mData == null || mData.isEmpty()) {
                return getRequiredText();
            } else
                return checkLegal();
        } else {
            if (mData == null)
                return mContext.getString(2131231107);
            else
                return checkLegal();
        }
    }

    protected String getRequiredText() {
        // For the title Receipt this gives the quoted word "Receipt" followed by the can_not_null
        // string.
        return "\"" + mTitle + "\"" + mContext.getString(R.string.can_not_null);
    }

    protected String checkLegal() {
        return mContext.getString(2131231107);
    }

    @Override
    public List<String> getData() {
        return mData;
    }

    @Override
    public void setData(List<String> result) {
        // Clears first, so passing mData itself would empty it before addAll. Null and empty
        // results both leave mData empty and show the required marker.
        mData.clear();
        if (result != null && result.size() > 0) {
            mRequiredView.setVisibility(GONE);
            mData.addAll(result);
        } else {
            mRequiredView.setVisibility(VISIBLE);

        }
    }

    @Override
    public void setRequired(boolean required) {
        if (required) {
            isRequired = true;
            mRequiredView.setText("");
        } else {
            isRequired = false;
            mRequiredView.setText(R.string.item_required);
        }
    }

    @Override
    public String getType() {
        return "img";
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setEidtable(boolean isEdit) {
        isEidt = isEdit;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    public void onEvent(ImageDataEvent event) {
        // Ids become the value and urls replace mUrls; the thumbnails in mAttachments are left as
        // they are.
        if (event.getKey().equals(mKey)) {
            setData(event.getIds());
            mUrls = event.getUrls();

        }
    }

    public void onEvent(ImagePathEvent event) {
        // Matched by picture path rather than by key. A path already in mPath is not added again.
        if (event.picPath.equals(mPicPath)) {
            if (!mPath.contains(event.path))
                addImageView(event.path);
        }
    }

    public void onEvent(ImagePathsEvent event) {
        if (event.key.equals(mKey)) {
            // Passes SCHEME as the second argument, where the other addImageView calls pass null.
            mAttachments.addImageView(event.paths, SCHEME);
        }

    }

    public void onEvent(PreviewItemsEvent event) {
        if (event.key.equals(mKey)) {
            // The list is rebuilt from the selected preview items only; unselected items drop out.
            mAttachments.clearImages();
            List<String> datas = new ArrayList();
            List<String> urls = new ArrayList();
            List<String> data = new ArrayList();
            for (PreviewAdapter.PreviewItem item : event.items) {
                if (item.selected) {
                    String temp = item.newPath;
                    // A non-empty newPath from an edited item takes precedence over the original
                    // path.
                    if (TextUtils.isEmpty(temp))
                        temp = item.path;
                    // Remote images keep the full string in the view and in mUrls, and the last
                    // path segment becomes an id: a path ending in /img/a.jpg gives the id a.jpg.
                    if (temp.startsWith(URL_SCHEME)) {
                        data.add(temp);
                        datas.add(temp);

                        String[] split = temp.split("/");
                        if (split.length > 1)
                            urls.add(split[split.length - 1]);
                    } else if (temp.startsWith(SCHEME)) {

                        data.add(temp);
                    } else if (temp.startsWith("/")) {

                        data.add(SCHEME + temp);
                    }
                }
            }

            // Only remote images give ids, so a selection of local files sets empty data and shows
            // the required marker.
            setData(urls);
            mUrls = datas;
            mAttachments.addImageView(data, null);
        }
    }

    @Override
    public void onClick(View v) {

    }


    private void addImageView(String path) {
        // The placeholder drawable goes into the list at once, before the background thread for
        // the path starts. The thread starts even when mAttachments is null.
        if (mAttachments != null)
            mAttachments.addImageView(R.drawable.fff);
        new Thread(new AddImageRunnable(this, path)).start();
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
        mTitleView.setText(mTitle);
    }

    @Override
    public void setConditionner(Conditionner condition) {

    }

    protected void showAttachmentAlermDialog(int res) {
        MessageDialog dialog = new MessageDialog(mContext, mContext.getString(res));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    final void showPicPhotoDialog(int type) {
        // mContext is cast to Activity, so the element must be built with an Activity context or
        // this throws ClassCastException.
        mDialog = new CommentDialog((Activity) mContext, mPicPath, type, mKey);
        mDialog.setOnDismissListener(new PicDismissListener(this));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void destory() {
        mAttachments.destory();
    }
}
