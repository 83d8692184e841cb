/*
 * Backs a photo grid in which each cell shows a local image by path and a tick control that
 * toggles its selection. Selection is kept in two stores. mSelectMap, keyed by grid position,
 * decides the tick drawn in getView, and selectPicPathStrings holds the chosen paths and feeds the
 * counter TextView. selectAction updates both stores together and caps new picks at maxSize minus
 * the photos already chosen before the grid opened. initSelectMap and setSelectPicPathStrings seed
 * the two stores from earlier picks.
 */
package com.pelvara.oa.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.image.loader.assist.ImageScaleType;
import com.pelvara.oa.sdk.image.loader.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildAdapter extends BaseAdapter {
    /**
     * Total pick limit shared with selectednum: with selectednum 3, at most 5 more paths can be
     * picked in this grid.
     */
    private final int maxSize = 8;
	private List<String> list;
    protected LayoutInflater mInflater;
    DisplayImageOptions options;
    ImageSize imageSize = new ImageSize(0, 0);
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private GridView mGridView;
    private ArrayList<String> selectPicPathStrings = new ArrayList<String>();
	private int selectednum = 0;
    private TextView picNumText;
    private Context context;

   
    /**
     * selected is the number of photos already chosen before this grid opened, and it lowers the
     * limit that selectAction checks.
     */
    public ChildAdapter(Context context, List<String> pathList,int selected, GridView mGridView,TextView picNumText) {
        this.list = pathList;
        this.mGridView = mGridView;
        this.picNumText=picNumText;
        this.context=context;
        this.selectednum=selected;
        mInflater=LayoutInflater.from(context);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one sixteenth of each dimension, so a photo 4000 pixels wide is decoded about
		// 250 pixels wide.
		options.inSampleSize = 16;
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
        this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.imageScaleType(ImageScaleType.EXACTLY)
		.decodingOptions(options)
		.cacheInMemory()
		.cacheOnDisc().build();
    }
    
    /**
     * Same setup as the other constructor, but selectednum stays 0, so all 8 picks are available.
     */
    public ChildAdapter(Context context, List<String> pathList, GridView mGridView,TextView picNumText) {
        this.list = pathList;
        this.mGridView = mGridView;
        this.picNumText=picNumText;
        this.context=context;
        mInflater=LayoutInflater.from(context);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
        this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.imageScaleType(ImageScaleType.EXACTLY)
		.decodingOptions(options)
		.cacheInMemory()
		.cacheOnDisc().build();
    }
	
	public void initSelectMap(ArrayList<String> mSelectItems) {
		for (String position : mSelectItems) {
			// Paths are matched to positions with indexOf, so a path listed twice ticks only its
			// first position, and paths not in this grid are skipped.
			int ind=list.indexOf(position);
			if(ind!=-1)
			mSelectMap.put(ind, true);
		}
	}

	/**
	 * Only appends to the path list and shows the counter, while the tick marks come from
	 * initSelectMap, so restoring a selection needs both calls.
	 */
	public void setSelectPicPathStrings(ArrayList<String> selecctmapList) {
		selectPicPathStrings.addAll(selecctmapList);
		picNumText.setVisibility(View.VISIBLE);
		picNumText.setText(""+selecctmapList.size());
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final String path = list.get(position);
        GridItemHolder item;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.album_grid_item, null);
            item = new GridItemHolder();
            item.imageView = convertView
            		.findViewById(R.id.grid_item_image);
            item.selectView = convertView
            		.findViewById(R.id.grid_item_select);
            item.imageView
    		.setOnMeasureListener(new ImageMeasureListener(this));
            convertView.setTag(item);
        }else {
            // A recycled cell still shows the image and tick of its previous position, so it is
            // reset to the placeholder and unticked before rebinding.
            item = (GridItemHolder) convertView.getTag();
            item.imageView.setImageResource(R.drawable.default_image);
            item.selectView.setBackgroundResource(R.drawable.pic_select_not);
            item.selectView.setVisibility(View.VISIBLE);
        }

        item.imageView.setTag(path);
        // Listeners are recreated on every bind so they carry this position and path rather than
        // those from the cell's earlier use.
        item.selectView.setOnClickListener(new SelectClickListener(this, position,item, path));
		item.imageView.setOnClickListener(new ImageClickListener(this, item, position, path));
		if(mSelectMap.containsKey(position)&&mSelectMap.get(position)){
			item.selectView.setBackgroundResource(R.drawable.pic_select_yes);
			
        }else{
	    	item.selectView.setBackgroundResource(R.drawable.pic_select_not);
        }
		ImageLoader.getInstance().displayImage("file://" + path, item.imageView, options);		
        return convertView;
    }

    final void selectAction(int position,
			GridItemHolder holder,String path) {
		// Deselect branch: clears the tick and drops the path, and no limit check applies.
		if(mSelectMap.containsKey(position)&&mSelectMap.get(position)){
			holder.selectView.setBackgroundResource(R.drawable.pic_select_not);
			mSelectMap.put(position, false);
			selectPicPathStrings.remove(path);
		}else{
			// With selectednum 3 the limit is 5. Once five paths are held, the next pick shows the
			// toast with 5 and changes nothing.
			if(selectPicPathStrings.size()>=maxSize-selectednum){
				Toast.makeText(context, String.format(context.getString(R.string.select_pic_at_most), maxSize-selectednum), Toast.LENGTH_SHORT).show();
				return;
			}
			holder.selectView.setBackgroundResource(R.drawable.pic_select_yes);
			mSelectMap.put(position, true);
			if(!selectPicPathStrings.contains(path))
			selectPicPathStrings.add(path);
		}
		// The counter is hidden when no path is picked here.
		if(selectPicPathStrings.size()>0){
			picNumText.setVisibility(View.VISIBLE);
			picNumText.setText(""+selectPicPathStrings.size());
		}else{
			picNumText.setVisibility(View.GONE);
		}
	}

	public List<Integer> getSelectItems() {
		List<Integer> items = new ArrayList<Integer>();
		// Positions come in HashMap iteration order, not grid order. Deselected ones are skipped
		// because they stay in the map as false.
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue()) {
				items.add(entry.getKey());
			}
		}
		return items;
	}

	public ArrayList<String> getSelectPhotoPaths() {
		// Returns the adapter's own list, so changes made by the caller affect later limit checks
		// and counts.
		return selectPicPathStrings;
	}
}
