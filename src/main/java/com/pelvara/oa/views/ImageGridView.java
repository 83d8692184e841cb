/*
 * Grid of thumbnails for MyFileModel entries. Each new model is appended to mData and its URL to
 * mPath. Its ImageView is loaded through ImageLoader from the URL plus "/small", with a default
 * stub image and memory and disk caching. Views are tagged with a running index so
 * ImageItemClickListener can tell which one was tapped. Null models and models already present,
 * compared with equals, are skipped.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.MyFileModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.uicomp.widget.imagelayout.ImageGridLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends ImageGridLayout{

    Context mContext;

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageDisplayerOptions;
    private BitmapDisplayerImpl mDisplayer;

    /**
     * mData and mPath only grow, and always together, so position i in each refers to the same
     * model.
     */
    private List<MyFileModel> mData = new ArrayList<MyFileModel>();

    List<String> mPath=new ArrayList<String>();

    public ImageGridView(Context context) {
        super(context);
        initView(context);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 500);
        // RGB_565 stores thumbnails without an alpha channel.
        mImageDisplayerOptions = new DisplayImageOptions.Builder()
            .displayer(mDisplayer)
            .showStubImage(R.drawable.avatar_default_min)
            .showImageForEmptyUri(R.drawable.avatar_default_min)
            .cacheInMemory()
            .cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

        setBackgroundColor(Color.WHITE);
        setColumnMode(false);
    }

    /**
     * 获得图片数量
     */
    public int getImageCount(){
        return mData.size();
    }

    /**
     * Running counter used as each view's tag. It advances once per added model, so tag i matches
     * mData.get(i) and mPath.get(i).
     */
    private int index = 0;
    public void addImageView(MyFileModel model) {
        // Re-adding an equal model changes nothing and leaves the index unchanged.
        if (model != null && !mData.contains(model)) {
        	mData.add(model);
        	
        	mPath.add(model.getUrl());
        	
        	ImageView imgView = createImageView(model);
        	if (imgView != null) {
        		// 默认布局参数
        		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        		imgView.setLayoutParams(params);
        		addView(imgView);
        		imgView.setTag(index++);
        		imgView.setOnClickListener(new ImageItemClickListener(this));
        	}
        }
    }
	/**
	 * A null list is ignored. Each element follows the single-model rules, so nulls and duplicates
	 * inside it are skipped.
	 */
	public void addImageView(List<MyFileModel> files) {
        if (files != null) {
        	for (MyFileModel model : files) {
        		addImageView(model);
        	}
        }
    }

    /**
     * model must not be null, since its URL is read. The "/small" suffix is appended to the stored
     * URL, so a URL u is requested as u + "/small".
     */
    public ImageView createImageView(final MyFileModel model) {
        ImageView imgView = new ImageView(mContext);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setBackgroundResource(R.drawable.avatar_backgourd_default);
        
        ImageLoader.getInstance().displayImage(model.getUrl() + "/small", imgView, mImageDisplayerOptions);

        return imgView;
    }

}
