/*
 * Builds pager pages for local image files, replacing the parent's page creation. Each page hides
 * its content view. The file is loaded only when its path is non-empty, and the photo view is then
 * registered in photoViews under the page position.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.uicomp.widget.photoview.PhotoView;

import java.util.List;

public class OpenLocalFileScanImageAdapter extends ScanImageAdapter {

	public OpenLocalFileScanImageAdapter(Activity context, List<String> imgPaths) {
		super(context, imgPaths);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String imagePath = imagePaths.get(position);
		// currentHolder is overwritten on each call, so it refers to the page created last, not
		// necessarily the one on screen.
		currentHolder = new PhotoViewHolder(this);
		View view = layoutInflater.inflate(R.layout.item_image_layout, null);
		view.setTag(currentHolder);
		currentHolder.position = position;
		currentHolder.photoView = (PhotoView) view.findViewById(R.id.iv_photo);
		currentHolder.contentView = view.findViewById(R.id.view_content);
		currentHolder.contentView.setVisibility(View.GONE);
		// An empty path gets no image and no photoViews entry.
		if (!TextUtils.isEmpty(imagePath)) {
			loadImage(imagePath, currentHolder.photoView);
			photoViews.put(position, currentHolder.photoView);
		}

		container.addView(view);
		return view;
	}
}
